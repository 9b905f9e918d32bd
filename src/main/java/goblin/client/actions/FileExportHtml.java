/*
 * Exports the standings as several HTML pages into a chosen directory. A single stylesheet
 * transform yields every page, and its parts are used as follows: the first is a prefix written
 * with each page, the second becomes both index.html and results.html, and the rest come in pairs
 * of a file-name suffix and a page body. The CSS and script resources are copied beside the pages
 * first, and a copy error stops the export with a localized error message.
 */
package goblin.client.actions;

import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18N;
import goblin.common.messages.MessageError;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Exportiert Tabellenstand als HTML.
 */
public class FileExportHtml extends GoblinSaveFileAction
{
	public final static String KEY = "Action.ExportHtml";

	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public FileExportHtml(GoblinActionCallback callback)
	{
		super(callback, KEY);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (selectDirectory(false)) {
			// The stylesheet output is one string whose parts are separated by ":token:". A failed
			// transform has been reported already and gives null.
			String transformed = getTranformedXml(
				"/goblin/client/resources/table-html.xsl",
				new I18N(getController().
					getSubTournaments().
					getInfo().
					getProperties().
					getMisc().
					getPrinting().
					getLocale()));
			if (transformed == null) return;
			String[] array = transformed.split(":token:");
			List<String> html = Arrays.asList(array);
			String prefix = html.get(0);
			try {
				copyFile("/goblin/client/resources/style.css", new File(getSelectedFile(), "style.css"));
				copyFile("/goblin/client/resources/functions.js", new File(getSelectedFile(), "functions.js"));
			} catch (IOException ex) {
				getLogger().error(ex);
				getController().publishLocalMessage(new MessageError(
					GuiMessages.getString("Action.ErrorExport"),
					MessageError.ErrorType.EXCEPTION));
				return;
			}
			save(new File(getSelectedFile(), "index.html"), html.get(1), prefix, "UTF-8");
			save(new File(getSelectedFile(), "results.html"), html.get(1), prefix, "UTF-8");
			// From index 2 on, parts come in pairs where html[i-1] is the name suffix and html[i]
			// the page. For example, [prefix, table, 7, page7, 12, page12] gives player7.html and
			// player12.html; a final unpaired part is not written.
			for (int i = 3; i < html.size(); i += 2) {
				save(
					new File(getSelectedFile(), "player" + html.get(i - 1).trim() + ".html"),
					html.get(i),
					prefix,
					"UTF-8");
			}
		}
	}
	
	/**
	 * Datei kopieren
	 * 
	 * @param src Quelle
	 * @param dst Ziel
	 * @throws IOException
	 */
	private void copyFile(String src, File dst) throws IOException
	{
		// An existing file is kept as it is, so a style.css or functions.js already in the
		// directory survives a repeated export.
		if (dst.exists()) return;
		InputStream in = getClass().getResourceAsStream(src);
		OutputStream out = new FileOutputStream(dst);
		try {
			// Copies one byte at a time until read() returns -1 at end of stream; the finally
			// block closes both streams even when a write fails.
			for (int i = in.read(); i != -1; i = in.read()) {
				out.write(i);			
			}
		} finally {
			in.close();
			out.close();
		}
	}	
}
