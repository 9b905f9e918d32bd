package goblin.common.interfaces;

import java.util.Locale;

/**
 * Lookup of display strings; get maps a key to its text for getLocale().
 */
public interface I18NIntf {
	/**
	 * Return the locale of this I18N
	 */
	public Locale getLocale();
	
	/**
	 * Return the localized string for a key.
	 */
	public String get(String key);
}
