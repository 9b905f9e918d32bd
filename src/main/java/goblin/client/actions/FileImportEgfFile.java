/*
 * Imports a local H9 file into the EGF data. The chosen file is turned into a file URL and read on
 * a new thread by an anonymous DataReciever. Its processRecievedData hands the bytes to the
 * controller's EGF import. Cancelling the chooser returns without doing anything.
 */
package goblin.client.actions;

import goblin.client.tools.DataReciever;
import goblin.common.messages.MessageError;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;

import javax.swing.JFileChooser;

/**
 * Liest lokales H9 File ein und speichert die Daten.
 */
public class FileImportEgfFile extends GoblinAction
{
	public final static String KEY = "Action.ImportEgfFile";

	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public FileImportEgfFile(GoblinActionCallback callback)
	{
		super(callback, KEY);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		JFileChooser fc = new JFileChooser();
		if (fc.showOpenDialog(getFrame()) != JFileChooser.APPROVE_OPTION) return;
		try {
			new Thread(new DataReciever(
				fc.getSelectedFile().toURI().toURL(),
				getController(),
				getFrame()) {
				protected void processRecievedData(byte[] data)
				{
					getController().getSubEgf().importEgfDatabase(data);
				}
			}).start();
		} catch (MalformedURLException ex) {
			// A file URL that cannot be formed is logged as a warning and reported to the user
			// with the read-error message key.
			getLogger().warn(ex);
			getController().publishLocalMessage(new MessageError(
				"controller.egf.error.readError",
				MessageError.ErrorType.EXCEPTION));
		}
	}
}
