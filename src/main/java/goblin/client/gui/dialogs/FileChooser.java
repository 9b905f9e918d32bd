package goblin.client.gui.dialogs;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File and directory choice for imports and exports. It starts in the directory of the last
 * choice and answers null when the user cancels.
 */
public final class FileChooser {
	private static final Pattern EXTENSION = Pattern.compile("\\*\\.(\\w+)");
	private static final Pattern FILE_EXTENSION = Pattern.compile("\\.(\\w+)$");

	private static File lastDirectory = new File(System.getProperty("user.home"));

	private FileChooser() {
	}

	public static File getLastDirectory() {
		return lastDirectory;
	}

	/**
	 * @param open an open dialog if true, a save dialog otherwise
	 * @param defaultFile preselected file, may be null; its extension names the offered files
	 * @param description text of the file filter; without a default file a "*.ext" in it names
	 *            the offered files
	 */
	public static File getFile(JFrame parent, boolean open, File defaultFile, String description) {
		JFileChooser chooser = new JFileChooser(lastDirectory);
		String name = defaultFile != null ? defaultFile.getName() : description;
		Matcher matcher = defaultFile != null ? FILE_EXTENSION.matcher(name) : EXTENSION.matcher(name);
		if (matcher.find())
			chooser.setFileFilter(new FileNameExtensionFilter(description, matcher.group(1)));
		if (defaultFile != null)
			chooser.setSelectedFile(defaultFile);
		int answer = open ? chooser.showOpenDialog(parent) : chooser.showSaveDialog(parent);
		if (answer != JFileChooser.APPROVE_OPTION)
			return null;
		lastDirectory = chooser.getSelectedFile().getAbsoluteFile().getParentFile();
		return chooser.getSelectedFile();
	}

	/**
	 * The chosen directory exists: one typed in that is new is created.
	 */
	public static File getDir(JFrame parent) {
		JFileChooser chooser = new JFileChooser(lastDirectory);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		File dir = chooser.getSelectedFile();
		dir.mkdirs();
		lastDirectory = dir;
		return dir;
	}
}
