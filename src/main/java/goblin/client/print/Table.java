package goblin.client.print;

import goblin.client.models.ShortInfoTableModel;
import goblin.common.objects.Tournament.Printing;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * Print extension of general table.
 */
public abstract class Table<E extends ShortInfoTableModel> implements Printable, Pageable {
	
	/**
	 * Default large font size.
	 */
	private static final int FONT_SIZE_LARGE = 18;
	
	/**
	 * Default big font size.
	 */
	private static final int FONT_SIZE_BIG = 16;	
	
	/**
	 * Default printing font name.
	 */
	private static final String FONT_NAME = "SansSerif";
	
	/**
	 * Fonts used for the header and the table.
	 */
	private final Font headerFontLarge, headerFontBig, defaultFont;
	
	/**
	 * Padding space for the texts in the columns.
	 */
	private static final float PADDING = 5.0f;
	
	/**
	 * Tournament printing options.
	 */
	protected Printing printingOptions;

	/**
	 * Used page format.
	 */
	private PageFormat pageFormat;
	
	/**
	 * Information about the tournament.
	 */
	private TournamentInfo info;
	
	/**
	 * Table model containing the data to be printed.
	 */
	private E model;

	/**
	 * List of columns.
	 */
	private List<Column> columns;
	
	/**
	 * Date of printing.
	 */
	private Date date;

	/**
	 * Caption that should be printed.
	 */
	private String caption;
	
	/**
	 * The main constructor for the new print class.
	 * @param info Information about printed tournament.
	 * @param pageFormat Base imageable area dimensions.
	 */
	public Table(TournamentInfo info, PageFormat pageFormat) {
		this.info = info;
		this.pageFormat = pageFormat;
		date = new Date();
		columns = new ArrayList<>();
		// Without tournament info, default printing options supply the font size.
		printingOptions = info != null ? info.getProperties().getMisc().getPrinting() : new Printing();
		headerFontLarge = new Font(FONT_NAME, Font.BOLD, FONT_SIZE_LARGE);
		headerFontBig = new Font(FONT_NAME, Font.PLAIN, FONT_SIZE_BIG);
		defaultFont = new Font(FONT_NAME, Font.PLAIN, printingOptions.getDefaultFontSize());
	}
	
	/* (non-Javadoc)
	 * @see java.awt.print.Pageable#getPageFormat(int)
	 */
	@Override
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		// Every page uses the same format, and the index is not checked.
		return pageFormat;
	}

	/* (non-Javadoc)
	 * @see java.awt.print.Pageable#getPrintable(int)
	 */
	@Override
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		// This object prints every page itself.
		return this;
	}

	/**
	 * Returns the default font that should be used for the table.
	 * @return The default font that should be used for the table.
	 */
	protected Font getDefaultFont() {
		return defaultFont;
	}

	/**
	 * Returns the header height.
	 * @return Header height.
	 */
	protected float getHeaderHeight() {
		// With the 16 and 18 point header fonts this is 16*1.6 + 18*2.6 = 25.6 + 46.8 = 72.4
		// units.
		return headerFontBig.getSize2D() * 1.6f + headerFontLarge.getSize2D() * 2.6f;
	}

	/**
	 * Prints header.
	 * @param caption Caption of the print.
	 * @param graphics Graphics.
	 * @param pageFormat Base imageable area dimensions.
	 * @param pageIndex Index of the printed page.
	 */
	protected void printHeader(String caption, Graphics graphics, PageFormat pageFormat, int pageIndex) {
		// Paint, font, stroke and clip are saved here and restored at the end, so the caller's
		// graphics state is unchanged.
		Graphics2D g2 = (Graphics2D) graphics;
		Paint p = g2.getPaint();
		Font f = g2.getFont();
		Stroke s = g2.getStroke();
		Shape clip = g2.getClip();
		float l = (float) pageFormat.getImageableX();
		float u = (float) pageFormat.getImageableY();
		float r = (float) (l + pageFormat.getImageableWidth());
		// Inset by one unit on each side so the outline stroke stays inside the imageable area.
		Rectangle2D rectangle = new Rectangle2D.Float(l+1, u+1, r-l-2, getHeaderHeight());
		// header background
		g2.setPaint(Color.decode("0x00e0e0e0"));
		g2.fill(rectangle);
		// header contours
		g2.setPaint(Color.BLACK);
		g2.setStroke(new BasicStroke(0.2f));
		g2.draw(rectangle);
		// tournament name
		float txl = (float) rectangle.getMinX() + headerFontLarge.getSize2D();
		float txw = (float) rectangle.getMaxX() - headerFontLarge.getSize2D() - txl;
		float y = u + headerFontLarge.getSize2D() * 1.6f;
		FontMetrics fontMetrics = g2.getFontMetrics(headerFontLarge);
		g2.setFont(headerFontLarge);
		Shape textBound = new Rectangle2D.Float(txl, y - fontMetrics.getMaxAscent(), txw, fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent());
		g2.clip(textBound);
		g2.drawString(info != null ? info.getName() : "", txl, y);
		// caption
		y = u + getHeaderHeight() - headerFontLarge.getSize2D();
		fontMetrics = g2.getFontMetrics(headerFontBig);
		g2.setFont(headerFontBig);
		// clip() intersects with the current clip, so the caller's clip is restored first;
		// otherwise the caption would be clipped to the tournament name's box as well.
		g2.setClip(clip);					
		textBound = new Rectangle2D.Float(txl, y - fontMetrics.getMaxAscent(), txw, fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent());
		g2.clip(textBound);
		g2.setFont(headerFontBig);
		g2.drawString(caption, txl, y);
		
		g2.setPaint(p);
		g2.setFont(f);
		g2.setStroke(s);
		g2.setClip(clip);		
	}
	
	/**
	 * Returns the footer height.
	 * @return Footer height.
	 */
	protected float getFooterHeight() {
		return defaultFont.getSize2D() * 1.6f;
	}
	
	/**
	 * Prints footer.
	 * @param graphics Graphics.
	 * @param pageFormat Base imageable area dimensions.
	 * @param pageIndex Index of the printed page.
	 */
	protected void printFooter(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		Graphics2D g2 = (Graphics2D) graphics;
		Paint p = g2.getPaint();
		Font f = g2.getFont();
		Stroke s = g2.getStroke();		
		float l = (float) pageFormat.getImageableX();
		float u = (float) pageFormat.getImageableY();
		float r = (float) (l + pageFormat.getImageableWidth());
		float b = (float) (u + pageFormat.getImageableHeight());	
		float y = b - g2.getFontMetrics(defaultFont).getMaxDescent() - 1;
		g2.setPaint(Color.BLACK);
		g2.setStroke(new BasicStroke(0.75f));
		g2.setFont(defaultFont);
		g2.draw(new Line2D.Float(l, b - getFooterHeight(), r, b - getFooterHeight()));
		g2.drawString(getTimeStamp(), l, y);
		// Pages are shown starting from 1. The localized format takes the current page and the
		// total.
		String pageInfo = String.format(model.getI18n().get("print.table.page"), pageIndex + 1, getNumberOfPages());
		g2.drawString(pageInfo, r - g2.getFontMetrics().stringWidth(pageInfo), y);	

		g2.setPaint(p);
		g2.setFont(f);
		g2.setStroke(s);
	}
	
	/**
	 * Returns text representation of the print date (used for footer).
	 * @return Text representation of the print date (used for footer).
	 */
	protected String getTimeStamp() {
		return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, model.getI18n().getLocale()).format(date);
	}

	/**
	 * Returns the date the print was requested.
	 * @return Date when the print was requested.
	 */
	public Date getDate() {
		// Date is mutable, so copies are returned and stored rather than the shared instance.
		return new Date(date.getTime());
	}

	/**
	 * Sets the date the print was requested.
	 * @param date Date when the print was requested.
	 */
	public void setDate(Date date) {
		this.date = new Date(date.getTime());
	}

	/**
	 * Returns basic information about the tournament.
	 * @return Basic information about the tournament.
	 */
	public TournamentInfo getInfo() {
		return info;
	}

	/**
	 * Sets basic information about the tournament.
	 * @param info Basic information about the tournament.
	 */
	public void setInfo(TournamentInfo info) {
		this.info = info;
	}

	/**
	 * Returns the table model containing the data to be printed.
	 * @return Table model containing the data to be printed.
	 */
	public E getModel() {
		return model;
	}

	/**
	 * Sets the table model containing the data to be printed.
	 * @param model Table model containing the data to be printed.
	 */
	public void setModel(E model) {
		this.model = model;
		// Every model column starts centered with weight 0, so its width follows its content.
		// Subclasses adjust alignment or weight after this call.
		columns.clear();
		if (model != null) {
			while (columns.size() < model.getColumnCount())
				columns.add(new Column(SwingConstants.CENTER, 0));
		}
	}
	
	/**
	 * Returns list of columns with correct column widths.
	 * @return List of columns with correct column widths.
	 */
	protected List<Column> getColumns() {
		return columns;
	}

	/**
	 * Returns the base imageable area dimensions.
	 * @return Base imageable area dimensions.
	 */
	public PageFormat getPageFormat() {
		return pageFormat;
	}

	/**
	 * Sets the base imageable area dimensions.
	 * @param pageFormat Base imageable area dimensions.
	 */
	public void setPageFormat(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
	}

	/**
	 * Returns the height of a row.
	 * @return Height of a row.
	 */
	protected float getLineHeight() {
		return getDefaultFont().getSize2D() * 1.5f;
	}
	
	/**
	 * Returns the space between the first row and header.
	 * @return Space between the first row and header.
	 */
	protected float getFirstRowToHeaderSpace() {
		return 4 * getDefaultFont().getSize2D();
	}

	/**
	 * Returns the space between the last row and footer.
	 * @return Space between the last row and footer.
	 */
	protected float getLastRowToFooterSpace() {
		return 2 * getDefaultFont().getSize2D();
	}
	
	/**
	 * Returns the number of pages needed to print the entire table.
	 * @return Number of pages needed to print the entire table.
	 */
	@Override
	public int getNumberOfPages() {
		int numberOfLines = model.getRowCount();
		// An empty model yields zero pages.
		if (numberOfLines == 0)
			return 0;
		// The first page holds fewer rows because of the header. With 100 rows, 30 on the first
		// page and 40 per later page this gives 1 + ceil(70/40) = 3. When all rows fit on the
		// first page, the negative fraction rounds up to 0 and the result is 1.
		return 1 + (int) Math.ceil(((double) numberOfLines - getLinesForFirstPage()) / getLinesPerPage());
	}

	/**
	 * Returns the top line of the table.
	 * @param y Y coordinate of the top of the imageable area.
	 * @param pageIndex Index of the printed page.
	 * @return Top line of a table.
	 */
	protected float getTopLine(float y, int pageIndex) {
		if (pageIndex == 0)
			return y + getHeaderHeight() + getFirstRowToHeaderSpace();	
		// Later pages keep the same space for the column titles above the top line.
		return y + getFirstRowToHeaderSpace();
	}
	
	/**
	 * Returns the number of lines per page.
	 * @return Number of lines that can be written on one page.
	 */
	protected int getLinesPerPage() {
		// Later pages have no header, so only the column titles' space and the footer with its
		// spacing are subtracted.
		return (int) (((float) (pageFormat.getImageableHeight() - getFooterHeight()) - getFirstRowToHeaderSpace() - getLastRowToFooterSpace()) / getLineHeight());
	}
	
	/**
	 * Returns the number of lines that will fit on the first page.
	 * @return Number of lines that will fit on the first page.
	 */
	protected int getLinesForFirstPage() {
		// The first page also loses the header and the gap below it.
		return (int) (((float) (pageFormat.getImageableHeight() - getHeaderHeight() - getFooterHeight()) - getFirstRowToHeaderSpace() - getLastRowToFooterSpace()) / getLineHeight());
	}
	
	/**
	 * Sets the width of columns with fixed width, and the x coordinate of all columns.
	 * @param fontMetrics Used font metrics.
	 * @param l X coordinate of the left edge.
	 * @param r X coordinate of the right edge.
	 * @throws PrinterException When there's not enough space for the table.
	 */
	protected void setupColumns(FontMetrics fontMetrics, float l, float r) throws PrinterException {
		// Columns with weight 0 get the width of their widest content. Weighted columns share the
		// width that is left, in proportion to their weights. Example: 100 units left with weights
		// 1 and 3 gives 25 and 75.
		float remainingSpace = r - l;
		float remainingWeight = 0;
		for (int i = 0; i < columns.size(); ++i) {
			Column column = columns.get(i);
			if (column.getWeight() == 0) {
				float width = getColumnMaxWidth(fontMetrics, i);
				column.setWidth(width);
				remainingSpace -= width; 
			} else
				remainingWeight += column.getWeight();
		}
		// Also thrown when the fixed-width columns fill the printable width exactly, since nothing
		// would be left for weighted columns.
		if (remainingSpace <= 0)
			throw new PrinterException(model.getI18n().get("print.error.landscape"));
		else if (remainingWeight == 0 && remainingSpace != 0)
			l += remainingSpace / 2;		
		for (Column column: columns) {
			if (column.getWeight() != 0 && remainingWeight != 0)
				column.setWidth(column.getWeight() * remainingSpace / remainingWeight);
			column.setLeft(l);
			l += column.getWidth();
		}
	}
	
	/**
	 * Returns the maximum width of the column.
	 * @param fontMetrics Used font metrics.
	 * @param columnIndex Index of the column being processed.
	 * @return Maximum width of the column.
	 */
	private float getColumnMaxWidth(FontMetrics fontMetrics, int columnIndex) {
		float width = fontMetrics.stringWidth(model.getShortColumnName(columnIndex)); 
		for (int i = 0; i < model.getRowCount(); ++i)
			if (model.getValueAt(i, columnIndex) != null)
				width = Math.max(width, fontMetrics.stringWidth(model.getValueAt(i, columnIndex).toString()));
		// The extra 10 equals 2 * PADDING, so the clip area in drawClippedString is exactly as
		// wide as the widest text.
		return width + 10;
	}
	/**
	 * Print the table header.
	 * @param g2 Graphics.
	 * @param fontMetrics Used font metrics.
	 * @param u Y coordinate of the header text baseline.
	 */
	protected void printTableHeader(Graphics2D g2, FontMetrics fontMetrics, float u) {
		for (int i = 0; i < columns.size(); ++i)
			columns.get(i).drawString(model.getShortColumnName(i), g2, fontMetrics, u);
	}


	/**
	 * Print the table row.
	 * @param index The index of the row being printed.
	 * @param g2 Graphics.
	 * @param fontMetrics Used font metrics.
	 * @param u Y coordinate of the row text baseline.
	 */
	protected void printTableRow(int index, Graphics2D g2, FontMetrics fontMetrics, float u) {
		for (int i = 0; i < columns.size(); ++i)
			if (model.getValueAt(index, i) != null) {
				// Each cell's color comes from getColor so subclasses can highlight cells. Null
				// cells are skipped and the color is reset to black after the row.
				g2.setColor(getColor(index, i));
				columns.get(i).drawString(model.getValueAt(index, i).toString(), g2, fontMetrics, u);
			}
		g2.setColor(Color.BLACK);
	}

	/**
	 * Returns the color used for the text of the given cell.
	 * @param rowIndex Index of the row being processed.
	 * @param columnIndex Index of the column being processed.
	 * @return Color used for the text of the given cell.
	 */
	protected Color getColor(int rowIndex, int columnIndex) {
		return Color.BLACK; 
	}


	/**
	 * Draws the vertical delimiters in the table.
	 * @param g2 Graphics.
	 * @param fontMetrics Used font metrics.
	 * @param l X coordinate of the left edge.
	 * @param r X coordinate of the right edge.
	 * @param u Y coordinate of the top line.
	 * @param b Y coordinate of the bottom line.
	 */
	protected void drawLines(Graphics2D g2, FontMetrics fontMetrics, float l, float r, float u, float b) {
		// Requires at least one column. The first and last columns give the table's horizontal
		// extent.
		float left = columns.get(0).getLeft();
		float right = columns.get(columns.size() - 1).getLeft() + columns.get(columns.size() - 1).getWidth();
		g2.setStroke(new BasicStroke(0.25f));
		g2.draw(new Line2D.Float(left, u, right, u));
		for (int i = 1; i < columns.size(); ++i)
			g2.draw(new Line2D.Float(columns.get(i).getLeft(), u - 2.0f - fontMetrics.getHeight(), columns.get(i).getLeft(), b + 4.0f));
		}

	/**
	 * Draws a gray line under the table row.
	 * @param g2 Graphics.
	 * @param fontMetrics Used font metrics.
	 * @param u Y coordinate of the row text baseline.
	 */
	protected void drawLine(Graphics2D g2, FontMetrics fontMetrics, float u) {
		float x1 = columns.get(0).getLeft();
		float x2 = columns.get(columns.size() - 1).getLeft() + columns.get(columns.size() - 1).getWidth();
		// The line is placed midway in the gap between this row's descent and where the next row's
		// ascent would start.
		float y = u + fontMetrics.getMaxDescent() + (getLineHeight() - fontMetrics.getMaxAscent() - fontMetrics.getMaxDescent()) / 2;
		Color color = g2.getColor(); 
		g2.setStroke(new BasicStroke(0.125f));
		g2.setColor(new Color(64, 64, 64));
		g2.draw(new Line2D.Float(x1, y, x2, y));
		g2.setColor(color);
		
	}
	
	/* (non-Javadoc)
	 * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		Graphics2D g2 = (Graphics2D) graphics;

		if (pageIndex == 0)
			printHeader(getCaption(), graphics, pageFormat, pageIndex);
		printFooter(graphics, pageFormat, pageIndex);

		float l = (float) pageFormat.getImageableX();
		float r = (float) (l + pageFormat.getImageableWidth());

		g2.setFont(getDefaultFont());
		FontMetrics fontMetrics = g2.getFontMetrics();

		float u = getTopLine((float) pageFormat.getImageableY(), pageIndex);
		// The column titles sit above the top line. The 2 units plus the descent keep descenders
		// clear of that line.
		float row = u - 2.0f - fontMetrics.getMaxDescent();

		setupColumns(fontMetrics, l, r);
		printTableHeader(g2, fontMetrics, row);

		row = u;
		// Index of the first row on this page. Page 0 starts at row 0. Later pages follow the
		// first page's rows. With 30 lines on the first page and 40 per page, page 2 starts at row
		// 30 + 40*1 = 70.
		int first = pageIndex == 0 ? 0 : getLinesForFirstPage() + getLinesPerPage() * (pageIndex - 1);
		int last = first + (pageIndex == 0 ? getLinesForFirstPage() : getLinesPerPage());
		for (int index = first; index < last && index < getModel().getRowCount(); ++index) {
			// The baseline advances before drawing, so the first row sits one line height below
			// the top line.
			row += getLineHeight();
			printTableRow(index, g2, fontMetrics, row);
			// A gray separator goes after every fifth row of the page, but not when three or fewer
			// row slots remain before this page's limit.
			if ((index - first + 1) % 5 == 0 && last - index > 3)
				drawLine(g2, fontMetrics, row);
		}
		drawLines(g2, fontMetrics, l, r, u, row);
		return pageIndex < getNumberOfPages() ? PAGE_EXISTS : NO_SUCH_PAGE;
	}
	
	/**
	 * Returns the caption that should be printed.
	 * @return Caption that should be printed.
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * Sets the caption that should be printed.
	 * @param caption Caption that should be printed.
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * A printed column. left and width are recomputed by setupColumns on each print call.
	 */
	protected class Column {
		
		/**
		 * Position of the left edge of the column.
		 */
		private float left;
		
		/**
		 * Column width.
		 */
		private float width;
		
		/**
		 * Column width weight.
		 */
		private float weight;
		
		/**
		 * Text alignment in the column.
		 */
		private int alignment;
		
		/**
		 * Constructor of the class.
		 * @param alignment Alignment of the text in the column.
		 * @param weight Weight of the column width.
		 */
		public Column(int alignment, float weight) {
			this.alignment = alignment;
			this.weight = weight;
		}

		
		/**
		 * Displays text in a column.
		 * @param text Printed text.
		 * @param g2 Graphics.
		 * @param fontMetrics Used font metrics.
		 * @param u Y coordinate of the text baseline.
		 * */
		public void drawString(String text, Graphics2D g2, FontMetrics fontMetrics, float u) {
			float x;
			switch (alignment) {
			case SwingConstants.CENTER:
				// The offset is negative when the text is wider than the column. The clip then
				// cuts the text at both ends.
				x = (width - fontMetrics.stringWidth(text)) / 2;
				drawClippedString(text, g2, fontMetrics, left + x, u);
				break;			
			case SwingConstants.RIGHT:
				drawClippedString(text, g2, fontMetrics, left + width - PADDING - fontMetrics.stringWidth(text), u);
				break;
			default:
				drawClippedString(text, g2, fontMetrics, left + PADDING, u);
				break;
			}
		}
		
		/**
		 * Draws a clipped text.
		 * @param text Text to be printed.
		 * @param g2 Graphics.
		 * @param fontMetrics Used font metrics.
		 * @param x X coordinate of the text.
		 * @param y Y coordinate of the text.
		 */
		private void drawClippedString(String text, Graphics2D g2, FontMetrics fontMetrics, float x, float y) {
			Shape oldClip = g2.getClip();
			// The clip leaves PADDING free on both sides, so text never runs into neighbouring
			// columns.
			Shape newClip = new Rectangle2D.Float(left + PADDING, y - fontMetrics.getMaxAscent(), width - 2 * PADDING, fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent());
			g2.clip(newClip);
			g2.drawString(text, x, y);
			g2.setClip(oldClip);
		}
		
		/**
		 * Returns the text alignment in the column.
		 * @return Text alignment in the column.
		 */
		public int getAlignment() {
			return alignment;
		}
		
		/**
		 * Sets the text alignment in the column.
		 * @param alignment Text alignment in the column.
		 */
		public void setAlignment(int alignment) {
			this.alignment = alignment;
		}
		
		/**
		 * Returns the x coordinate of the left edge of the column.
		 * @return X coordinate of the left edge of the column.
		 */
		public float getLeft() {
			return left;
		}
		
		/**
		 * Sets the x coordinate of the left edge of the column.
		 * @param left X coordinate of the left edge of the column.
		 */
		public void setLeft(float left) {
			this.left = left;
		}
		
		/**
		 * Returns the weight of the column.
		 * @return Weight of the column.
		 */
		public float getWeight() {
			return weight;
		}
		
		/**
		 * Sets the weight of the column.
		 * @param weight Weight of the column.
		 */
		public void setWeight(float weight) {
			this.weight = weight;
		}
		
		/**
		 * Returns the width of the column.
		 * @return Width of the column.
		 */
		public float getWidth() {
			return width;
		}
		
		/**
		 * Sets the width of the column.
		 * @param width Width of the column.
		 */
		public void setWidth(float width) {
			this.width = width;
		}
		
	}
	

	
}
