package goblin.client.actions;

import goblin.client.gui.dialogs.FileChooser;
import goblin.client.i18n.GuiMessages;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Goblin action with file save selection.
 */
public abstract class GoblinSaveAction extends GoblinAction {

    /**
     * Selected file.
     */
    private File selectedFile;

    /**
     * Construct action.
     * 
     * @param callback action callback
     * @param key action key
     * @param keyStroke accelerator key
     */
    public GoblinSaveAction(final GoblinActionCallback callback,
            final String key, final KeyStroke keyStroke) {
        super(callback, key, keyStroke);
    }

    /**
     * Construct action.
     * 
     * @param callback action callback
     * @param key action key
     */
    public GoblinSaveAction(final GoblinActionCallback callback,
            final String key) {
        super(callback, key);
    }

    /**
     * Gets default for export tournament file.
     * 
     * @param extension file extension
     * @return default tournament file
     */
    protected File getDefaultFile(final String extension) {
        // The default file is the tournament name plus the extension, in the chooser's last
        // directory. For example, name "Cup" with "xml" gives "Cup.xml".
        return new File(FileChooser.getLastDirectory(), String.format("%s.%s",
                getController().getSubTournaments().getInfo().getName(),
                extension));
    }

    /**
     * Gets file to save. Prompts user for confirmation if file exists.
     * 
     * @param title file choose dialog title
     * @param defaultFile default file to select in dialog
     * @return <code>true</code> if approved, <code>false</code> otherwise
     */
    protected boolean selectFile(final String title, final File defaultFile) {

        // Repeats until the user picks a file that does not exist, confirms an overwrite or
        // cancels. A null from the chooser ends the loop and leaves selectedFile null.
        while ((selectedFile =
                FileChooser.getFile(getFrame(), false, defaultFile, title)) != null) {

            if (!selectedFile.exists()) {
                return true;
            }
            final String question =
                    String.format(GuiMessages
                            .getString("GoblinSaveAction.Overwrite"),
                            selectedFile.getName());
            // Yes overwrites, Cancel aborts the whole save, and No or closing the dialog reopens
            // the chooser.
            switch (JOptionPane.showConfirmDialog(getFrame(), question)) {
                case JOptionPane.YES_OPTION:
                    return true;
                case JOptionPane.CANCEL_OPTION:
                    return false;
                default:
                    // ask for another file
            }
        }
        return false;
    }

    /**
     * Gets dir to export tournament. Prompts user for confirmation if not empty
     * (for non-db dir).
     * 
     * @param database if true - database directory
     * @return <code>true</code> if approved, <code>false</code> otherwise
     */
    protected boolean selectDirectory(final boolean database) {

        while ((selectedFile = FileChooser.getDir(getFrame())) != null) {

            // A directory that does not exist is accepted without asking; an existing one is
            // accepted silently only if checkSelectedDir passes.
            if (!selectedFile.exists() || checkSelectedDir(database)) {
                return true;
            }
            // Database mode asks a different question from the one used for a non-empty directory.
            final String question =
                    String.format(GuiMessages.getString(database ? "GoblinSaveAction.NotDBDir"
                            : "GoblinSaveAction.NotEmpty"), selectedFile
                            .getName());
            // Yes accepts the directory, Cancel aborts, and No or closing the dialog reopens the
            // chooser.
            switch (JOptionPane.showConfirmDialog(getFrame(), question)) {
                case JOptionPane.YES_OPTION:
                    return true;
                case JOptionPane.CANCEL_OPTION:
                    return false;
                default:
                    // ask for another directory
            }
        }
        return false;
    }

    /**
     * Check selected directory.
     * 
     * @param database if true - database directory
     * @return <code>true</code> if not a database directory and empty
     */
    private boolean checkSelectedDir(final boolean database) {

        // For a database export an existing directory never passes silently, so the user is always
        // asked.
        if (database) {
            return false;
        }
        // For other exports only an empty directory passes without a question.
        return selectedFile.listFiles().length == 0;
    }

    /**
     * Gets selected file.
     * 
     * @return selected file
     */
    protected File getSelectedFile() {
        return selectedFile;
    }

}
