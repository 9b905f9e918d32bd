package goblin.client.gui.components.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * Shows one page of a Pageable. With fixedSize the page is fitted to the component; otherwise the
 * preferred size follows scale.
 */
public class Preview extends JComponent {
	
	private static final double MININUM_FACTOR=0.01;
	
	private Pageable document;
	private int page;
	private double scale;
	private boolean fixedSize;
	
	public Preview() {
		this(null, true);
	}
	
	public Preview(Pageable aDocument, boolean fixedSize) {
		this.fixedSize=fixedSize;
		setDocument(aDocument);
	}
	
	public void setDocument(Pageable pageable) {
		if (pageable!=null) {
			this.document=pageable;
		} else {
			// Used when no document is given: one empty page in the printer job's default format.
			class BlankDocument implements Pageable,Serializable {
				
				public int getNumberOfPages() {
					return 1;
				}
				
				public PageFormat getPageFormat(int pos) throws IndexOutOfBoundsException {
					return PrinterJob.getPrinterJob().defaultPage();
				}
				
				public Printable getPrintable(int pos) throws IndexOutOfBoundsException {
					return new Printable() {
						
						public int print(Graphics g, PageFormat format, int pos) throws PrinterException {
							return PAGE_EXISTS;
						}
					};
				}
			};
			this.document=new BlankDocument();
		}
		page=0;
		scale=1;
		resize();
	}
	
	public Pageable getDocument() {
		return document;
	}
	
	private void resize() {
		if (!fixedSize) {
			PageFormat pageFormat=document.getPageFormat(page);
			setPreferredSize(new Dimension((int)(scale*pageFormat.getWidth()), (int)(scale*pageFormat.getHeight())));
			invalidate();
			repaint();
		}
	}
	
	/**
	 * The page index is clamped to the page range; a document with zero pages leaves page at -1.
	 */
	public void turn(boolean forward) {
		int old=page;
		// turn page
		if (forward) page=Math.min(page+1, document.getNumberOfPages()-1);
		else page=Math.max(page-1, 0);
		// adjust panel if necessary
		resize();
		// a page of the same size changes no other property, so the page counter listens for this
		firePropertyChange("page", old, page);
	}

	public void jump(boolean toEnd) {
		int old=page;
		// jump to index 0 (first page) or (length - 1) (last page)
		page=toEnd ? document.getNumberOfPages()-1 : 0;
		// adjust panel if necessary
		resize();
		firePropertyChange("page", old, page);
	}
	
	/**
	 * The floor keeps scale positive, so at 0.05 zooming out gives 0.01. With fixedSize,
	 * paintComponent overwrites scale, so zoom has no lasting effect.
	 */
	public void zoom(boolean zoomIn) {
		// zoom in/ out aka adjusting scale
		scale=Math.max(scale+(zoomIn ? 0.1 : -0.1), MININUM_FACTOR);
		// adjust panel if necessary
		resize();
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		PageFormat pageFormat=document.getPageFormat(page);
		Graphics2D g2=(Graphics2D)g;
		// Example: a 612 by 792 page in a 306 by 600 component gives min(0.5, 0.76) = 0.5.
		if (fixedSize) {
			// get biggest scale possible filling panel's space
			scale=Math.min(getSize().getWidth()/pageFormat.getWidth(), getSize().getHeight()/pageFormat.getHeight());
		}
		// scale page
		g2.scale(scale, scale);
		// paint white background
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, (int)pageFormat.getWidth(), (int)pageFormat.getHeight());
		// paint a black border
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, (int)pageFormat.getWidth()-1, (int)pageFormat.getHeight()-1);
		
		try {
			// print current page onto the graphics object
			document.getPrintable(page).print(g, pageFormat, page);
		} catch (IndexOutOfBoundsException noNextPage) {
			// no next page - shouldn't be possible by regular use of this viewer
		} catch (PrinterException e) {
			// unknown exception while printing that page
		}
	}

	public int getPage() {
		// One-based for display; page is stored zero-based.
		return page+1;
	}
	
	public int getPageCount() {
		return document.getNumberOfPages();
	}
	
	public boolean isFixedSize() {
		return fixedSize;
	}

	public void setFixedSize(boolean fixedSize) {
		// No resize or repaint follows; the change applies at the next paint or page change.
		this.fixedSize = fixedSize;
	}
}
