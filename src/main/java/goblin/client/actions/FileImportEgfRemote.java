/*
 * Downloads the EGF rating database once the user approves the download dialog. The URL comes from
 * the EgfDatabase application setting. The download runs on a new thread through the same
 * anonymous DataReciever pattern as the local import, which passes the received bytes to the
 * controller's EGF import.
 */
package goblin.client.actions;

import goblin.client.gui.dialogs.EGFDownload;
import goblin.client.tools.DataReciever;
import goblin.common.messages.MessageError;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Dialog öffnen um Datei auf EGF Download Seite zu laden.
 */
public class FileImportEgfRemote extends GoblinAction
{
	public final static String KEY = "Action.ImportEgfRemote";

	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public FileImportEgfRemote(GoblinActionCallback callback)
	{
		super(callback, KEY);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		EGFDownload dwnldDlg = new EGFDownload(getController(), getFrame());
		dwnldDlg.setVisible(true);
		if (dwnldDlg.isApproved()) {
			try {
				// The URL is read from the settings only after approval, so a malformed
				// EgfDatabase value is caught here and reported as a read error rather than when
				// the dialog opens.
				URL url = new URL(getController().getAppSettings().getString("EgfDatabase"));
				new Thread(new DataReciever(url, getController(), getFrame()) {
					protected void processRecievedData(byte[] data)
					{
						getController().getSubEgf().importEgfDatabase(data);
					}
				}).start();
			} catch (MalformedURLException ex) {
				getLogger().warn(ex);
				getController().publishLocalMessage(new MessageError(
					"controller.egf.error.readError",
					MessageError.ErrorType.EXCEPTION));
			}
		}
	}
}
