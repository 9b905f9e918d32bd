/*
 * Exports the whole tournament as a tur file through TournamentExport. After a file is chosen, the
 * tournament info, players and all games are gathered and written to a file stream. An I/O failure
 * is reported to the user as a localized export error.
 */
package goblin.client.actions;

import goblin.client.export.macmahon.TournamentExport;
import goblin.client.i18n.GuiMessages;
import goblin.common.messages.MessageError;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Exportiert Turnier als Turnierdatei.
 */
public class FileExportTur extends GoblinSaveAction
{
	public final static String KEY = "Action.ExportTur";
	
	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public FileExportTur(GoblinActionCallback callback)
	{
		super(callback, KEY);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e)
	{
		if (selectFile(
			GuiMessages.getString("Action.FileFilter.tur"),
			getDefaultFile("tur"))) {
			TournamentExport export = new TournamentExport();
			TournamentInfo info = getController().getSubTournaments().getInfo();
			// Players are fetched with getPlayers(true), while the ranking exports use false. Both
			// collections are copied into raw ArrayLists, which is why unchecked warnings are
			// suppressed.
			List players = new ArrayList(getController().getSubPlayers().getPlayers(true));
			List games = new ArrayList(getController().getSubGames().getAllGames());
			try {
				FileOutputStream os = new FileOutputStream(getSelectedFile());
				try {
					export.writeTournament(os, info, players, games);
				} finally {
					// Closing in finally releases the file even when writing fails; that
					// IOException then reaches the catch below.
					os.close();
				}
			} catch (IOException ioe) {
				getController().publishLocalMessage(new MessageError(GuiMessages.getString("Action.ErrorExport"), MessageError.ErrorType.EXCEPTION));
			}
		}
	}
}
