package goblin.client.actions;

import goblin.client.i18n.GuiMessages;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Confirmed goblin client action.
 */
public abstract class GoblinConfirmAction extends GoblinAction {

    /**
     * Construct action.
     * 
     * @param callback action callback
     * @param key action key
     * @param keyStroke keystroke
     * @param icon action icon resource path
     */
    public GoblinConfirmAction(final GoblinActionCallback callback,
            final String key, final KeyStroke keyStroke, final String icon) {
        // The constructors only pass through to GoblinAction; subclasses ask the question
        // themselves by calling confirm().
        super(callback, key, keyStroke, icon);
    }

    /**
     * Construct action.
     * 
     * @param callback action callback
     * @param key action key
     * @param keyStroke keystroke
     */
    public GoblinConfirmAction(final GoblinActionCallback callback,
            final String key, final KeyStroke keyStroke) {
        super(callback, key, keyStroke);
    }

    /**
     * Construct action.
     * 
     * @param callback action callback
     * @param key action key
     */
    public GoblinConfirmAction(final GoblinActionCallback callback,
            final String key) {
        super(callback, key);
    }

    /**
     * Construct action.
     * 
     * @param callback action callback
     * @param key action key
     * @param icon action icon resource path
     */
    public GoblinConfirmAction(final GoblinActionCallback callback,
            final String key, final String icon) {
        super(callback, key, icon);
    }

    /**
     * Confirms action.
     * 
     * @param titleKey title message key
     * @param question confirmation question
     * @return true if confirmed
     */
    protected boolean confirm(final String titleKey, final String question) {
        // Only an explicit Yes counts as confirmation; No or closing the dialog gives false. The
        // title is looked up from titleKey, while the question is shown as given, so callers
        // format it themselves.
        return JOptionPane.showConfirmDialog(getFrame(), question,
                GuiMessages.getString(titleKey), JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

}
