/*
 * Reads GUI labels from the gui resource bundle, which is loaded once when the class initializes,
 * and turns their ampersand markers into Swing mnemonics. A label such as "Save &As" gives the
 * text "Save As" and the mnemonic 'A'. setButtonText and setActionText apply both, and actions can
 * also get a tooltip and an icon.
 */
package goblin.client.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;

public class GuiMessages
{
    private static final String                   BUNDLE_NAME     = "goblin.client.i18n.gui"; //$NON-NLS-1$

    private static final ResourceBundle           RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key)
    {
        return getString(key, false);
    }

    /**
     * With replaceMnomonic set, every ampersand is removed, escaped ones included. A missing key
     * returns the key wrapped in exclamation marks, e.g. "!menu.file!", so it shows in the GUI
     * instead of throwing.
     */
    public static String getString(String key, boolean replaceMnomonic)
    {
        try
        {
            if (replaceMnomonic)
            {
                return RESOURCE_BUNDLE.getString(key).replace("&", "");
            }
            else
            {
                return RESOURCE_BUNDLE.getString(key);
            }
        }
        catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }

    /**
     * Unlike getString, a missing key gives null, so an action without a ".tooltip" entry gets a
     * null short description.
     */
    private static String getStringEmpty(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }

    public static char getMnemonic(String key)
    {
        String s = getString(key);
        int i = 0;

        // an ampersand preceded by a backslash is escaped and skipped
        while ((i = s.indexOf('&', i)) != -1)
        {
            // Only the first unescaped ampersand counts: the char after it is the mnemonic, or 0
            // if the ampersand ends the string.
            if (i == 0 || s.charAt(i - 1) != '\\')
            {
                if (i + 1 < s.length())
                    return s.charAt(i + 1);

                return 0;
            }
            i++;
        }

        return 0;
    }

    public static String getButtonText(String key)
    {
        // Removes only the first ampersand that is unescaped and followed by a char, which is the
        // one getMnemonic picks. Backslashes and any later ampersands stay in the text.
        return getString(key).replaceFirst("(?<!\\\\)&(?=.)", "");
    }

    public static void setButtonText(AbstractButton button, String key)
    {
        char c = getMnemonic(key);
        button.setText(getButtonText(key));
        if (c != 0)
            button.setMnemonic(getMnemonic(key));
    }

    public static void setActionText(AbstractAction action, String key)
    {
        char c = getMnemonic(key);
        action.putValue(Action.NAME, getButtonText(key));
        action.putValue(Action.SHORT_DESCRIPTION, getStringEmpty(key + ".tooltip"));
        if (c != 0)
            action.putValue("CustomMnemonicKey", (int) getMnemonic(key));
    }
    
    public static void setActionText(AbstractAction action, String key, String iconFile)
    {
        setActionText(action, key);
        // The icon path is resolved as a classpath resource through the system class loader.
        action.putValue(Action.SMALL_ICON, new ImageIcon(ClassLoader.getSystemClassLoader().getResource(iconFile)));
    }
}
