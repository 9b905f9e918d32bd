/*
 * Holds miscellaneous tournament settings: a locale, the Printing settings object and a
 * board-numbering flag. The constructor picks the locale from the JVM default, but the new
 * Printing keeps its own initial locale. Only readResolve copies this locale into printing, and
 * only when printing is missing or has no locale. The deprecated locale accessors bypass the field
 * here and read or write the locale held by printing.
 */
package goblin.common.objects.Tournament;

import java.io.Serializable;
import java.util.Locale;

/**
 * Miscellaneous settings
 * 
 *
 */
public class Misc implements Serializable {
	private static final long serialVersionUID = 3L;

	/**
	 * Has no initializer. The constructor sets 3, and data saved before the field existed reads as
	 * 0.
	 */
	private long version;

	private Locale locale;

	private Printing printing;

	private boolean boardNumberingStrengthFirst;

	public Misc() {
		super();
		setDefaultLocale();
		printing = new Printing();
		version = 3L;
		boardNumberingStrengthFirst = false;
	}

	/**
	 * Steps run in order. The locale is settled first (English for version 0, the default-locale
	 * choice if still null), so that a Printing created or patched afterwards receives a non-null
	 * locale.
	 */
	private Object readResolve() {
		if (version == 0) {
			locale = Locale.ENGLISH;
		}
		if (version < 3) {
			boardNumberingStrengthFirst = false;
		}
		if (locale == null) {
			setDefaultLocale();
		}
		if (printing == null) {
			printing = new Printing();
			printing.setLocale(locale);
		}
		if (printing.getLocale() == null) {
			printing.setLocale(locale);
		}
		version = 3L;
		return this;
	}

	/**
	 * Stamps the current version just before writing, so the stream always records format 3.
	 */
	private Object writeReplace() {
		version = 3L;
		return this;
	}

	/**
	 * Return the locale used to print cards.
	 * 
	 * @return locale
	 */
	@Deprecated
	public Locale getLocale() {
		return printing.getLocale();
	}

	/**
	 * Set the locale to be used to print cards.
	 * 
	 * @param locale
	 */
	@Deprecated
	public void setLocale(Locale locale) {
		printing.setLocale(locale);
	}

	/**
	 * Only the country is checked. For example, a default of de_DE (country "DE") gives
	 * Locale.GERMANY, while en_GB or a locale with no country gives Locale.US.
	 */
	private void setDefaultLocale() {
		locale = Locale.getDefault();
		if (locale.getCountry().equals(Locale.GERMANY.getCountry())) {
			locale = Locale.GERMANY;
		}
		else {
			locale = Locale.US;
		}
	}

	/**
	 * Print dialog settings.
	 * @return Print dialog settings.
	 */
	public Printing getPrinting() {
		return printing;
	}

	/**
	 * Set print dialog settings.
	 * @param printing
	 */
	public void setPrinting(Printing printing) {
		this.printing = printing;
	}

	public boolean isBoardNumberingStrengthFirst() {
		return boardNumberingStrengthFirst;
	}

	public void setBoardNumberingStrengthFirst(boolean boardNumberingStrengthFirst) {
		this.boardNumberingStrengthFirst = boardNumberingStrengthFirst;
	}

	

}
