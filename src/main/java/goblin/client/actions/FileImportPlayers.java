/*
 * Imports players from a CSV table: the user picks a file, the CsvImport dialog receives it and is
 * shown, and on approval the players it returns are passed to the controller's player import.
 */
package goblin.client.actions;

import goblin.client.gui.dialogs.CsvImport;
import goblin.client.gui.dialogs.FileChooser;
import goblin.client.i18n.GuiMessages;
import goblin.common.messages.MessageError;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

/**
 * Spielerdaten aus Tabelle lesen
 */
public class FileImportPlayers extends GoblinAction
{
	public static final String KEY = "Action.ImportData";

	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public FileImportPlayers(GoblinActionCallback callback)
	{
		super(callback, KEY);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		File file = FileChooser.getFile(
			getFrame(),
			true,
			null,
			GuiMessages.getString("Action.FileFilter.csv"));
		// When no file comes back (null), nothing is read and no dialog is shown.
		if (file != null) {
			try {
				CsvImport csvImportDlg = new CsvImport(getController(), getFrame());
				csvImportDlg.setFile(file);
				csvImportDlg.setVisible(true);
				if (csvImportDlg.isApproved()) {
					getController().getSubPlayers().importPlayers(csvImportDlg.getPlayers());
				}
			} catch (IOException ex) {
				// A read failure in the import dialog is published as a warning, unlike the
				// exports, which report the EXCEPTION error type.
				getController().publishLocalMessage(new MessageError(GuiMessages.getString("Action.Error.read"), MessageError.ErrorType.WARNING));
			}
		}
	}
}
