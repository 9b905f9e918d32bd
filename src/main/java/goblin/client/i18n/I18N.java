/*
 * Looks up messages for a locale and caches one bundle per locale in a static map that all
 * instances share, so each locale's bundle loads only once. get falls back to the key itself, and
 * translate also expands {$key} placeholders inside the looked-up message. A default instance for
 * the JVM default locale is created when the class loads.
 */
package goblin.client.i18n;

import goblin.common.interfaces.I18NIntf;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18N implements I18NIntf
{
    private static final String                        BUNDLE_NAME = "goblin.client.i18n.messages";               //$NON-NLS-1$

    private static HashMap<Locale, ResourceBundle>     bundles     = new HashMap<Locale, ResourceBundle>();

    private static I18N                                defaultI18n;

    private Locale                                     locale;

    /**
     * Static initializers run in textual order, so this block runs after the bundles map exists;
     * placed above it, setLocale would hit a null map.
     */
    static
    {
        defaultI18n = new I18N();
    }

    public I18N()
    {
        this(Locale.getDefault());
    }

    public I18N(Locale locale)
    {
        setLocale(locale);
    }

    public String get(String key)
    {
        try
        {
            return bundles.get(locale).getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }

    public String translate(String str)
    {
        try
        {
            str = get(str);
            int idx;
            // Each pass replaces every copy of the first placeholder with its lookup, e.g. "Round
            // {$r}" with r giving "R" becomes "Round R". A placeholder with no closing brace
            // throws, and the catch then returns the text as translated so far.
            while ((idx = str.indexOf("{$")) != -1)
            {
                String tmp = str.substring(idx + 2);
                String key = tmp.substring(0, tmp.indexOf('}'));
                String v = get(key);
                str = str.replace("{$" +  key + "}", v);
            }
        }
        catch (Exception e)
        {
            //do nothing
        }
        return str;
    }
    
    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
        if (!bundles.containsKey(locale))
        {
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
            bundles.put(locale, bundle);
        }
    }
    
    public static I18N getDefault()
    {
        return defaultI18n;
    }
}
