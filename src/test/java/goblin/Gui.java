package goblin;

import static org.junit.Assert.fail;

import goblin.client.gui.MainFrame;
import goblin.client.gui.dialogs.TournamentSelection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives Swing components from a test the way a user's clicks do, on the event thread.
 */
public final class Gui {
	private Gui() {
	}

	public interface Action {
		void run() throws Exception;
	}

	public static void onEdt(Action action) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				action.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
	}

	public static <T> T call(Callable<T> callable) throws Exception {
		Object[] result = new Object[1];
		onEdt(() -> result[0] = callable.call());
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Starts something that opens a modal dialog; the call returns while the dialog is open. */
	public static void later(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	/** Closes every window a test left open. */
	public static void closeWindows() throws Exception {
		for (Window window : Window.getWindows())
			onEdt(window::dispose);
	}

	/** Waits until a window of the type is showing and returns it. */
	public static <T extends Window> T window(Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing())
					return type.cast(window);
			Thread.sleep(50);
		}
		fail("no " + type.getSimpleName() + " showed");
		return null;
	}

	public static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		Component[] components = container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents();
		for (Component component : components) {
			if (type.isInstance(component))
				found.add(type.cast(component));
			if (component instanceof Container)
				found.addAll(all((Container) component, type));
		}
		return found;
	}

	public static <T> T first(Container container, Class<T> type) {
		List<T> found = all(container, type);
		if (found.isEmpty())
			fail("no " + type.getSimpleName() + " in " + container.getClass().getSimpleName());
		return found.get(0);
	}

	/** The plain text fields in the container, not those inside combo boxes. */
	public static List<JTextField> fields(Container container) {
		List<JTextField> fields = new ArrayList<JTextField>();
		for (JTextField field : all(container, JTextField.class))
			if (field.getClass() == JTextField.class && !(field.getParent() instanceof JComboBox))
				fields.add(field);
		return fields;
	}

	public static AbstractButton button(Container container, String text) {
		for (AbstractButton button : all(container, AbstractButton.class))
			if (text.equals(button.getText()))
				return button;
		fail("no button " + text);
		return null;
	}

	/** Shows the main window of the client, not yet connected. */
	public static MainFrame mainFrame(ClientFixture client) throws Exception {
		return call(() -> {
			MainFrame mainFrame = new MainFrame(client.controller);
			mainFrame.setVisible(true);
			return mainFrame;
		});
	}

	/** Opens the main window on the client and connects it to a new local database. */
	public static MainFrame mainFrame(ClientFixture client, File database) throws Exception {
		MainFrame frame = mainFrame(client);
		client.connectLocal(ClientFixture.freePort(), database);
		// The main window offers the tournaments as soon as it is connected.
		onEdt(window(TournamentSelection.class)::dispose);
		return frame;
	}

	/** Chooses the file or directory in the file chooser that an action opened. */
	public static void chooseFile(File file) throws Exception {
		JDialog dialog = window(JDialog.class);
		onEdt(() -> {
			JFileChooser chooser = first(dialog, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Reads and closes the next message box. */
	public static String message() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				List<JOptionPane> panes = call(() -> all(window, JOptionPane.class));
				if (window.isShowing() && !panes.isEmpty()) {
					onEdt(window::dispose);
					return String.valueOf(panes.get(0).getMessage());
				}
			}
			Thread.sleep(50);
		}
		fail("no message box showed");
		return null;
	}

	/** Clicks the menu item at the path of texts in the frame's menu bar. */
	public static void menu(JFrame frame, String... path) throws Exception {
		onEdt(() -> {
			JMenuItem item = null;
			Container menu = frame.getJMenuBar();
			for (String text : path) {
				item = null;
				for (Component component : menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents())
					if (component instanceof JMenuItem && text.equals(((JMenuItem) component).getText()))
						item = (JMenuItem) component;
				if (item == null)
					fail("no menu item " + text);
				menu = item;
			}
			JMenuItem target = item;
			later(() -> target.doClick());
		});
	}
}
