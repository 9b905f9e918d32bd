/*
 * Connect action bound to Ctrl+D: it shows the connection dialog with the application settings and
 * connects the controller unless the dialog ended with CANCEL.
 */
package goblin.client.actions;

import goblin.client.gui.dialogs.ConnectionDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Verbindung mit Datenbank herstellen
 */
public class FileConnect extends GoblinAction
{
	public static final String KEY = "Action.Connect";

	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public FileConnect(GoblinActionCallback callback)
	{
		super(callback, KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK));
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		ConnectionDialog dialog = new ConnectionDialog(getFrame());
		dialog.setAppSettings(getController().getAppSettings());
		dialog.setVisible(true);
		// Every result other than CANCEL leads to connect(), not only one particular confirming
		// value.
		if (dialog.getResult() != ConnectionDialog.Result.CANCEL) {
			getController().connect();
		}
	}
}
