package goblin.client.actions;

import au.com.bytecode.opencsv.CSVWriter;

import goblin.client.gui.dialogs.CsvExport;
import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18N;
import goblin.client.models.ShortInfoTableModel;
import goblin.common.messages.MessageError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.swing.KeyStroke;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * Goblin action with file save.
 */
public abstract class GoblinSaveFileAction extends GoblinSaveAction {

    /**
     * Construct action.
     * 
     * @param callback action callback
     * @param key action key
     * @param keyStroke action keystroke
     */
    public GoblinSaveFileAction(final GoblinActionCallback callback,
            final String key, final KeyStroke keyStroke) {
        super(callback, key, keyStroke);
    }

    /**
     * Construct action.
     * 
     * @param callback action callback
     * @param key action key
     */
    public GoblinSaveFileAction(final GoblinActionCallback callback,
            final String key) {
        super(callback, key);
    }

    /**
     * Transform XML of current tournament with xslt.
     * 
     * @param xsltFile xslt file, no tranformation if null
     * @param i18n i18n engine
     */
    protected String getTranformedXml(final String xsltFile, final I18N i18n) {

        // Returns the transformed text, or null when there is no DOM or any transformation step
        // fails. Failures are logged and published as an export error message.
        try {
            final Document dom =
                    getController().getSubTournaments().exportToXml(i18n);

            if (dom == null) {
                return null;
            }
            final TransformerFactory factory = TransformerFactory.newInstance();
            InputStream is = null;
            final Transformer transformer;

            // With no xslt file, the default transformer copies the DOM to text unchanged.
            if (xsltFile != null) {
                is = getClass().getResourceAsStream(xsltFile);
                // getClass() is the concrete action class, so a resource path without a leading
                // slash is resolved relative to that class's package.
                transformer = factory.newTransformer(new StreamSource(is));
                // The stylesheet is compiled by now.
                is.close();

            } else {
                transformer = factory.newTransformer();
            }
            final StringWriter writer = new StringWriter();
            final DOMSource source = new DOMSource(dom);
            final StreamResult result = new StreamResult(writer);

            transformer.transform(source, result);

            // Translation runs on the finished text, after the XSLT transform.
            return i18n.translate(writer.toString());
        } catch (final ParserConfigurationException ex) {
            getLogger().error(ex);
            getController().publishLocalMessage(
                    new MessageError(GuiMessages.getString("Action.ErrorExport"),
                            MessageError.ErrorType.EXCEPTION));
        } catch (final TransformerConfigurationException ex) {
            getLogger().error(ex);
            getController().publishLocalMessage(
                    new MessageError(GuiMessages.getString("Action.ErrorExport"),
                            MessageError.ErrorType.EXCEPTION));
        } catch (final TransformerFactoryConfigurationError ex) {
            getLogger().error(ex);
            getController().publishLocalMessage(
                    new MessageError(GuiMessages.getString("Action.ErrorExport"),
                            MessageError.ErrorType.EXCEPTION));
        } catch (final TransformerException | IOException ex) {
            getLogger().error(ex);
            getController().publishLocalMessage(
                    new MessageError(GuiMessages.getString("Action.ErrorExport"),
                            MessageError.ErrorType.EXCEPTION));
        }
        return null;
    }

    /**
     * Transforms XML with xslt and then saves transformed XML to selected file.
     * 
     * @param xslt xslt
     * @param encoding output encoding (KOI8-R, cp866, cp1251, ISO8859-1, ...)
     * @param i18n i18n engine
     */
    protected void
            saveTransformedXml(final String xslt, final String encoding,
                    final I18N i18n) {
        // Writes to the file chosen earlier through selectFile, so a file must already be selected
        // when this is called.
        final String transformedXml = getTranformedXml(xslt, i18n);

        // A failed transform has been reported already and gives null; nothing is written then.
        if (transformedXml != null) {
            save(getSelectedFile(), transformedXml, encoding);
        }
    }

    /**
     * Saves string to file.
     * 
     * @param file file
     * @param data data
     * @param encoding file encoding (KOI8-R, cp866, cp1251, ISO8859-1, ...)
     */
    protected void save(final File file, final String data,
            final String encoding) {
        save(file, data, null, encoding);
    }

    /**
     * Saves string to file.
     * 
     * @param file file
     * @param data data
     * @param prefix optional prefix
     * @param encoding file encoding (KOI8-R, cp866, cp1251, ISO8859-1, ...)
     */
    protected void save(final File file, final String data,
            final String prefix, final String encoding) {

        // The same encoding is used for the prefix and the data, so the whole file has one
        // encoding.
        try {
            // The file is created before any bytes are encoded. An unknown encoding name can
            // therefore leave an empty file, or one holding only the prefix.
            final FileOutputStream fos = new FileOutputStream(file);

            try {
                // The prefix, when given, is written ahead of the data.
                if (prefix != null) {
                    fos.write(prefix.getBytes(encoding));
                }
                fos.write(data.getBytes(encoding));
            } finally {
                // Closed in finally, so the handle is released even when a write throws.
                fos.close();
            }
        } catch (final UnsupportedEncodingException ex) {
            getLogger().error(ex);
            getController().publishLocalMessage(
                    new MessageError(GuiMessages.getString("Action.ErrorExport"),
                            MessageError.ErrorType.EXCEPTION));
        } catch (final IOException ex) {
            getLogger().error(ex);
            getController().publishLocalMessage(
                    new MessageError(GuiMessages.getString("Action.ErrorExport"),
                            MessageError.ErrorType.EXCEPTION));
        }
    }

    /**
     * Save CSV data.
     * 
     * @param dataModel data model to export
     */
    protected void saveCsvData(final ShortInfoTableModel dataModel) {
        // The CSV dialog supplies the separator, quote character and charset; cancelling it writes
        // nothing.
        final CsvExport dlgCsv = new CsvExport(getController(), getFrame());

        dlgCsv.setVisible(true);

        if (!dlgCsv.isApproved()) {
            return;
        }
        final char separator = dlgCsv.getCsvFilter().getFieldSeparator();
        final char charDelim = dlgCsv.getCsvFilter().getQuoteCharacter();

        try {
            final Writer fos =
                    new OutputStreamWriter(new FileOutputStream(
                            getSelectedFile()), dlgCsv.getCsvFilter()
                            .getCharset());

            try {
                // The quote character doubles as the escape character, so a quote inside a field
                // is written twice. For example, with '"', the value a"b becomes "a""b".
                final CSVWriter writer =
                        new CSVWriter(fos, separator, charDelim, charDelim);

                // A header row of column names comes first, then one line per model row in model
                // order.
                writer.writeNext(dataModel.getColumnNames());
                for (int i = 0; i < dataModel.getRowCount(); i++) {
                    writer.writeNext(dataModel.getRow(i));
                }
                // Closing the CSV writer flushes its buffered rows to the file.
                writer.close();
            } finally {
                fos.close();
            }
        } catch (final IOException ex) {
            getLogger().error(ex);
            getController().publishLocalMessage(
                    new MessageError(GuiMessages.getString("Action.ErrorExport"),
                            MessageError.ErrorType.EXCEPTION));
        }
    }
}
