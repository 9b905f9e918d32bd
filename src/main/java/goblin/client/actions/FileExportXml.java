/*
 * Exports the ranking as XML: after a file is chosen, saveTransformedXml is called with no
 * stylesheet, UTF-8 encoding and US-locale texts.
 */
package goblin.client.actions;

import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18N;

import java.awt.event.ActionEvent;
import java.util.Locale;

/**
 * Exportiert Ranking als XML-Tabelle.
 */
public class FileExportXml extends GoblinSaveFileAction
{
	public final static String KEY = "Action.ExportXml";

	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public FileExportXml(GoblinActionCallback callback)
	{
		super(callback, KEY);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (selectFile(
			GuiMessages.getString("Action.FileFilter.xml"),
			getDefaultFile("xml"))) { 
			saveTransformedXml(
				null,
				"UTF-8",
				new I18N(Locale.US));
		}
	}
}
