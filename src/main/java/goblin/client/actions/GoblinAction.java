package goblin.client.actions;

import goblin.client.Controller;
import goblin.client.i18n.GuiMessages;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Player.Player;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Base Goblin client action.
 */
public abstract class GoblinAction extends AbstractAction {

    /**
     * Action callback.
     */
    public interface GoblinActionCallback {

        /**
         * Get parent controller.
         * 
         * @return parent controller
         */
        Controller getController();

        /**
         * Get parent frame.
         * 
         * @return parent frame
         */
        JFrame getFrame();

        /**
         * Gets selected player from players table.
         * 
         * @return selected player, <code>null</code> if no single player
         *         selected
         */
        Player getSelectedPlayer();

        /**
         * Gets selected game from games table.
         * 
         * @return selected game, <code>null</code> if no single game selected
         */
        Game getSelectedGame();
    }

    /**
     * Logger.
     */
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Action key.
     */
    private String key;

    /**
     * Action callback.
     */
    private GoblinActionCallback callback;

    /**
     * Construct action.
     * 
     * @param callback action callback
     * @param key action key
     */
    public GoblinAction(final GoblinActionCallback callback, final String key) {
        // Key and callback are stored before the text lookup, so every constructor ends with both
        // set.
        this.key = key;
        this.callback = callback;
        // The name and other display text come from the GUI messages under this key, not from the
        // subclass.
        GuiMessages.setActionText(this, key);
    }

    /**
     * Construct action with keystroke.
     * 
     * @param callback action callback
     * @param key action key
     * @param keyStroke accelerator key
     */
    public GoblinAction(final GoblinActionCallback callback,
            final String key, final KeyStroke keyStroke) {

        this(callback, key);
        // The accelerator is added after the shared constructor has set the key, callback and
        // text.
        putValue(Action.ACCELERATOR_KEY, keyStroke);
    }

    /**
     * Construct action with keystroke and icon.
     * 
     * @param callback action callback
     * @param key action key
     * @param keyStroke accelerator key
     * @param icon action icon resourcepath
     */
    public GoblinAction(final GoblinActionCallback callback,
            final String key, final KeyStroke keyStroke, final String icon) {

        this(callback, key, keyStroke);
        // The icon path is a system class path resource such as
        // "goblin/client/gui/images/24x24/board-plus.png", written without a leading slash.
        putValue(Action.SMALL_ICON, new ImageIcon(ClassLoader
                .getSystemResource(icon)));
    }

    /**
     * Construct action with icon.
     * 
     * @param callback action callback
     * @param key action key
     * @param icon action icon resourcepath
     */
    public GoblinAction(final GoblinActionCallback callback,
            final String key, final String icon) {

        this(callback, key);
        putValue(Action.SMALL_ICON, new ImageIcon(ClassLoader
                .getSystemResource(icon)));
    }

    /**
     * Gets action callback.
     * 
     * @return action callback
     */
    public GoblinActionCallback getCallback() {
        return callback;
    }

    /**
     * Gets action controller.
     * 
     * @return action controller
     */
    protected Controller getController() {
        // The controller and the frame are fetched through the callback on every call rather than
        // cached, so they always follow what the callback currently returns.
        return callback.getController();
    }

    /**
     * Get parent frame.
     * 
     * @return parent frame
     */
    protected JFrame getFrame() {
        return callback.getFrame();
    }

    /**
     * Gets message key.
     * 
     * @return message key
     */
    public String getKey() {
        return key;
    }

    /**
     * Gets logger.
     * 
     * @return logger
     */
    public Logger getLogger() {
        return logger;
    }

    /**
     * Updates action state before its use (menu item/toolbar button show).
     */
    public void update() {
    }
}
