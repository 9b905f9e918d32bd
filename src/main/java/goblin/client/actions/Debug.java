/*
 * Debug menu actions, where one class serves every debug command and the Type fixed at
 * construction picks both the menu label and what actionPerformed does. Most types forward to the
 * controller or to its server's debug call, passing the listener info and a command string. The
 * test and simulation types first set the frame title through setTestRunning and then run on a new
 * thread. An exception from any branch is caught at the end and only logged. One LogView instance
 * is shared by every Debug action.
 */
package goblin.client.actions;

import com.thoughtworks.xstream.XStream;

import goblin.client.gui.dialogs.LogView;
import goblin.client.i18n.GuiMessages;
import goblin.client.test.GoblinSimulator;
import goblin.client.test.GoblinTester;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Debugaktionen
 */
public class Debug extends GoblinAction
{
	/**
	 * Aktionstypen
	 */
	public static enum Type { CONNECT_NEW, COMPUTE, LOG_WEIGHT, READ_TEST, SIMULATE, CHECK_UPDOWN, SHOW_LOG, SQL, EXPORT }
	
	private Type type;
	/**
	 * Created once with the class and shared by all instances, so SHOW_LOG shows the same window
	 * on every call instead of building a new one.
	 */
	private static LogView logView = new LogView(null);

	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 * @param type <code>Type</code> Typ
	 */
	public Debug(GoblinActionCallback callback, Type type)
	{
		// An empty key is passed, so the label comes from the switch below. Each Type has its own
		// German name; the default branch is reached only by an enum value that has no case here.
		super(callback, "");
		this.type = type;
		switch (type) {
		case CONNECT_NEW :
			putValue(NAME, "Zu neuer DB verbinden");
			break;
		case COMPUTE :
			putValue(NAME, "Punkte neu berechnen");
			break;
		case LOG_WEIGHT :
			putValue(NAME, "Wichtung in Log schreben");
			break;
		case READ_TEST :
			putValue(NAME, "Test einlesen");
			break;
		case SIMULATE :
			putValue(NAME, "Turnier simulieren");
			break;
		case CHECK_UPDOWN :
			putValue(NAME, "Hoch-/Runterlosungen prüfen");
			break;
		case SHOW_LOG :
			putValue(NAME, "Log anzeigen");
			break;
		case SQL :
			putValue(NAME, "Befehl Datenbank");
			break;
		case EXPORT :
			putValue(NAME, "Einstellungen exportieren");
			break;
		default :
			putValue(NAME, "?????");			
		}
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Every branch runs inside this try, so a failing server call, file operation or
		// serialization is logged and does not propagate out of the action.
		try {
			switch (type) {
			case CONNECT_NEW :
				// Deletes every file whose name starts with "goblin" in the configured database
				// directory before reconnecting, so connect() starts from an empty database. An open
				// connection is closed first, so a local server lets go of those files.
				getController().disconnect();
				File[] files = new File(getController().getAppSettings().getString("Database")).listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].getName().startsWith("goblin")) files[i].delete();
				}
				getController().connect();
				break;
			case COMPUTE :
				getController().getServer().debug(getController().getListenerInfo(), "compute scores", null);
				break;
			case LOG_WEIGHT :
				getController().getServer().debug(
					getController().getListenerInfo(),
					"show weights",
					getController().getSubTournaments().getSelectedRound());
				break;
			case READ_TEST :
				JFileChooser fc = new JFileChooser();
				File file = null;
				String[] names = new String[] {
					"F:\\projects\\goblin\\data\\Test\\BBC 2005.txt",
					"D:\\projects\\goblin\\data\\Test\\BBC 2005.txt",
					"/home/jdoe/programmierung/goblin/data/Test/BBC 2005.txt" };
				// The first listed path that exists is preselected in the chooser. If none exists,
				// file is left null and the chooser opens at its default location.
				for (String name : names) {
					file = new File(name);
					if (file.exists()) break;
					else file = null;
				}
				if (file != null && file.exists()) fc.setSelectedFile(file);
				// Cancelling returns before the title is changed, so no tester thread is started.
				if (fc.showOpenDialog(getFrame()) != JFileChooser.APPROVE_OPTION) return;
				file = fc.getSelectedFile();
				// The title shows the running-test text before the tester thread starts; this
				// method only ever sets it to the running state.
				setTestRunning(getFrame(), true);
				new Thread(new GoblinTester(getController(), file)).start();
				break;
			case SIMULATE :
				setTestRunning(getFrame(), true);
				new Thread(new GoblinSimulator(getController())).start();
				break;
			case CHECK_UPDOWN :
				// Unlike SIMULATE, this check runs on the calling thread, so the action returns
				// only after it finishes.
				new GoblinSimulator(getController()).checkAllUpDown();
				break;
			case SHOW_LOG :
				logView.setVisible(true);
				break;
			case SQL :
				String sql = JOptionPane.showInputDialog("Anzahl der Stunden");
				// The entered text is passed unchanged as the debug command string.
				getController().getServer().debug(getController().getListenerInfo(), sql, null);
				break;
			case EXPORT :
				fc = new JFileChooser();
				if (fc.showSaveDialog(getFrame()) != JFileChooser.APPROVE_OPTION) return;
				// The stream is closed in finally even when serialization throws; that exception
				// then reaches the outer catch and is logged.
				FileOutputStream out = new FileOutputStream(fc.getSelectedFile());
				try {
					new XStream().toXML(getController().getSubTournaments().getInfo(), out);
				} finally {
					out.close();
				}
			}
		} catch (Exception e2) {
			getLogger().error(e2);
		}
	}
	
	/**
	 * Fenstertitel während eines Testlaufs setzen
	 * 
	 * @param frame
	 * @param test
	 */
	public static void setTestRunning(JFrame frame, boolean test)
	{
		// With test false the title goes back to the localized main-frame title from GuiMessages.
		frame.setTitle(test ?
			"Test läuft" :
			GuiMessages.getString("MainFrame.Title"));
	}
}
