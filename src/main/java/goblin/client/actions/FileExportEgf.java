/*
 * Exports the results as an H9 file for the EGF: after a file is chosen, saveTransformedXml
 * applies the table-egf stylesheet and writes the output in ISO-8859-1 with US-locale texts.
 */
package goblin.client.actions;

import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18N;

import java.awt.event.ActionEvent;
import java.util.Locale;

/**
 * Exportiert Ergebnisse als H9 für EGF. 
 */
public class FileExportEgf extends GoblinSaveFileAction
{
	public final static String KEY = "Action.ExportEgf";

	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public FileExportEgf(GoblinActionCallback callback)
	{
		super(callback, KEY);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (selectFile(
			GuiMessages.getString("Action.FileFilter.h9"),
			getDefaultFile("h9"))) { 
			saveTransformedXml(
				"/goblin/client/resources/table-egf.xsl",
				"ISO-8859-1",
				new I18N(Locale.US));
		}
	}
}
