package goblin.common.objects.Tournament;

import java.io.Serializable;
import java.util.Locale;

public class Printing implements Serializable {
	private static final long serialVersionUID = 2L;

	/**
	 * Field initializers do not run on deserialization, so this reads as 0 from streams that lack
	 * it. readResolve then sets it to 2.
	 */
	private long version = 2L;

	private static final int DEFAULT_FONT_SIZE = 8;

	private Locale locale;

	/**
	 * Defaults for new objects: two columns and one block per page.
	 */
	private int columns = 2;
	private int paperBlockSize = 1;
	private boolean horizontalPrinting = true;
	private boolean useBoardersForPlaceCards = true;
	
	private int defaultFontSize;

	private boolean showColorInRatingList;

	public Printing() {
		super();
		locale = Locale.ENGLISH;
		// New objects start at 8 points.
		defaultFontSize = DEFAULT_FONT_SIZE;
		showColorInRatingList = false;
	}

	/**
	 * Streams older than version 2 get showColorInRatingList false before being stamped with 2.
	 */
	private Object readResolve() {
		if (version < 2) {
			showColorInRatingList = false;
		}
		version = 2L;
		return this;
	}

	/**
	 * Return the number of columns to print the players list on for player lists
	 * and cards.
	 * 
	 * @return number of columns
	 */
	public int getColumns() {
		return columns;
	}

	/**
	 * Set the number of columns to print the players list on for player lists
	 * and cards.
	 * 
	 * @param columns
	 */
	public void setColumns(int columns) {
		this.columns = columns;
	}

	public boolean isHorizontalPrinting() {
		return horizontalPrinting;
	}

	public void setHorizontalPrinting(boolean horizontalPrinting) {
		this.horizontalPrinting = horizontalPrinting;
	}

	/**
	 * Return the number of lines to subdivide the players on one page into. Default = 1.
	 * @return
	 */
	public int getPaperBlockSize() {
		return paperBlockSize;
	}

	/**
	 * Set the number of lines to subdivide the players on one page into. Default = 1.
	 * @param paperBlockSize
	 */
	public void setPaperBlockSize(int paperBlockSize) {
		this.paperBlockSize = paperBlockSize;
	}

	/**
	 * Return the font size used in all kinds of player lists (without cut off)
	 * or in place cards (for 4 columns).
	 * 
	 * @return the default font size
	 */
	public int getDefaultFontSize() {
		return defaultFontSize;
	}

	/**
	 * Set the font size used in all kinds of player lists (without cut off)
	 * or in place cards (for 4 columns).
	 * 
	 * @param defaultFontSize
	 *            the default font size
	 */
	public void setDefaultFontSize(int defaultFontSize) {
		this.defaultFontSize = defaultFontSize;
	}

	public boolean isUseBoardersForPlaceCards() {
		return useBoardersForPlaceCards;
	}

	public void setUseBoardersForPlaceCards(boolean useBoardersForPlaceCards) {
		this.useBoardersForPlaceCards = useBoardersForPlaceCards;
	}

	/**
	 * Return the locale used to print cards and lists.
	 * 
	 * @return locale
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Set the locale to be used to print cards and lists.
	 * 
	 * @param locale
	 */
	public void setLocale(Locale locale) {
		// null is accepted here. Misc.readResolve refills a null locale on load.
		this.locale = locale;
	}

	public boolean isShowColorInRatingList() {
		return showColorInRatingList;
	}

	public void setShowColorInRatingList(boolean showColorInRatingList) {
		this.showColorInRatingList = showColorInRatingList;
	}
}
