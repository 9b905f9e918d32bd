package goblin.client.print;

import goblin.client.models.GamesTableModel;
import goblin.common.format.GameFormat;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Tournament.Printing;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Prints one card per board of a round in a grid of columns and rows scaled to the page; without a
 * model it prints numbered demo cards.
 */
public class PlaceCards extends Table<GamesTableModel> {

    /**
     * card width in points
     */
    private static final float COLUMN_WIDTH = 261;
    /**
     * padding in points
     */
    private static final float PADDING = 5;
    /**
     * line spacing in points
     */
    private static final float DEFAULT_LINE_HEIGHT = 12;
    /**
     * right column width in points
     */
    private static final float RIGHT_COLUMN = 48;
    /**
     * font size normal in points
     */
    private static final float FONT_SIZE_NORMAL = 8;
    /**
     * font size large in points
     */
    private static final float FONT_SIZE_LARGE = 12;
    /**
     * font size small in points
     */
    private static final float FONT_SIZE_SMALL = 5;
    /**
     * huge font for demo in points
     */
    private static final float FONT_SIZE_HUGE = 101.200005F;

    /**
     * key default normal font in map
     */
    private static final int KEY_FONT_NORMAL = 0;
    /**
     * key for large font on place card
     */
    private static final int KEY_FONT_LARGE = 1;
    /**
     * key for small font (top line)
     */
    private static final int KEY_FONT_SMALL = 2;
    /**
     * key for huge font (demo card)
     */
    private static final int KEY_FONT_HUGE = 3;

    /**
     * print options
     */
    private Printing printingOptions;
    /**
     * card width
     */
    private final float card_width;
    /**
     * card height
     */
    private final float card_height;

    /**
     * round in which place cards are printed
     */
    private int round;
    /**
     * comment printed on each card
     */
    private String comment;
    /**
     * black stone
     */
    private Image black;
    /**
     * white stone
     */
    private Image white;
    /**
     * model row indices to print as place cards
     */
    private List<Integer> cardsToPrint = new ArrayList<Integer>();

    /**
     * constructor
     *
     * @param info information
     * @param round round
     * @param model models
     * @param format page format
     * @param comment comment
     * @param printingOptions print options
     */
    public PlaceCards(TournamentInfo info, int round, GamesTableModel model,
                      PageFormat format, String comment, Printing printingOptions) {
        super(info, format);
        setModel(model);
        this.round = round;
        // An empty comment counts as no comment, so the layout only has to test for null.
        this.comment = (comment == null || comment.equals("")) ? null : comment;
        this.printingOptions = printingOptions;
        black = new ImageIcon(getClass().getClassLoader().getResource("goblin/client/gui/images/64x64/stone-black.png")).getImage();
        white = new ImageIcon(getClass().getClassLoader().getResource("goblin/client/gui/images/64x64/stone-white.png")).getImage();
        card_width = COLUMN_WIDTH;
        // The comment needs one extra line: 2*5 + 12*8.5 = 112 points without it, 2*5 + 12*9.5 =
        // 124 points with it.
        card_height = 2 * PADDING + DEFAULT_LINE_HEIGHT * (this.comment == null ? 8.5f : 9.5f);
    }

    /**
     * renders place cards
     */
    public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException {

        // Printing stops at the first NO_SUCH_PAGE, so pages past the count must return it before
        // anything is drawn.
        if (pageIndex >= getNumberOfPages()) {
            return Printable.NO_SUCH_PAGE;
        }
        setPageFormat(format);

        float x = (float) format.getImageableX();
        float y = (float) format.getImageableY();
        Graphics2D g2d = (Graphics2D) g;

        g2d.setStroke(new BasicStroke(0.25f));

        float zoom = getZoom();
        Map<Integer, Font> fonts = getFonts(zoom);

        int columns = printingOptions.getColumns();
        int rowsPerPage = getRowsPerPage(zoom);
        int colRowsPerPage = columns * rowsPerPage;

        // Pages are grouped in blocks of getPaperBlockSize sheets. Inside a block, consecutive
        // cards go to the same slot on consecutive sheets, so a cut stack of sheets stays in card
        // order.
        int subPageIndex = pageIndex % printingOptions.getPaperBlockSize();
        // Without a model every slot holds a demo card; getNumberOfPages then reports a single
        // page.
        int listSize = getModel() != null ? cardsToPrint.size() : Integer.MAX_VALUE;
        // First card index of this block. countUpper is the number of sheets the block really has,
        // because the last block can be shorter.
        int rangeUpper = (pageIndex - subPageIndex) * colRowsPerPage;
        int countUpper = Math.min((listSize - rangeUpper - 1) / colRowsPerPage + 1, printingOptions.getPaperBlockSize());
        if (printingOptions.isUseBoardersForPlaceCards()) {
            printBoarders(g2d, y, x, zoom);
        } else {
            printMarkers(g2d, y, x, zoom);
        }

        for (int row = 0; row < rowsPerPage; row++) {
            for (int col = 0; col < columns; col++) {
                // Horizontal printing fills slots row by row, otherwise column by column.
                int countColumn = printingOptions.isHorizontalPrinting() ? row * columns + col : col * rowsPerPage + row;
                // Example: 8 slots per page, block size 3, 20 cards. Page 0 gets cards 0, 3, 6,
                // ..., page 1 gets 1, 4, 7, ..., and slot 6 on page 2 would be card 20, which does
                // not exist and is skipped.
                int cardIndex = countColumn * countUpper + (subPageIndex + rangeUpper);
                if (cardIndex < listSize) {
                    if (getModel() != null) {
                        printCard(cardsToPrint.get(cardIndex), g2d, y + row * card_height * zoom, x + col * card_width * zoom, fonts, zoom);
                    } else {
                        printDemoCard(cardIndex, g2d, y + row * card_height * zoom, x + col * card_width * zoom, fonts, zoom);
                    }
                }
            }
        }

        return Printable.PAGE_EXISTS;
    }

    /**
     * prints boarders
     *
     * @param shape graphics 2d
     * @param y top
     * @param x left
     * @param zoom zoom
     */
    private void printBoarders(Graphics2D shape, float y, float x, float zoom) {
        int rowsPerPage = getRowsPerPage(zoom);
        float yMax = y + card_height * zoom * rowsPerPage;
        float xMax = x + card_width * zoom * printingOptions.getColumns();

        // columns + 1 vertical and rowsPerPage + 1 horizontal lines close the grid on every side;
        // only complete rows are framed.
        for (int column = 0; column <= printingOptions.getColumns (); column++) {
            float xPos = x + column * card_width * zoom;
            shape.draw(new Line2D.Float(xPos, y, xPos, yMax));
        }
        for (int row = 0; row <= rowsPerPage; row++) {
            float yPos = y + row * card_height * zoom;
            shape.draw(new Line2D.Float(x, yPos, xMax, yPos));
        }
    }

    /**
     * prints markers at corners
     *
     * @param g2 graphics 2d
     * @param y top
     * @param x left
     * @param zoom zoom
     */
    private void printMarkers(Graphics2D g2, float y, float x, float zoom) {

        // 1.25 mm / 25.4 mm per inch * 72 points per inch is about 3.543 points.
        final float markerSize = 3.5433073f; //1.25 mm

        int rowsPerPage = getRowsPerPage(zoom);
        int columns = printingOptions.getColumns();

        float deltaMarkerX = card_width * zoom;
        float deltaMarkerY = card_height * zoom;

        g2.setStroke(new BasicStroke(0.125f));
        g2.setColor(Color.DARK_GRAY);

        //vertical markers printed on horizontal lines
        for (int iSafeX = 0; iSafeX <= columns; iSafeX++)
            for (int iSafeY = 0; iSafeY < rowsPerPage; iSafeY++) {
                // On each vertical card edge, a short tick from the top and from the bottom corner
                // of every card row.
                g2.draw(new Line2D.Float(x + iSafeX * deltaMarkerX, y + iSafeY * deltaMarkerY, x + iSafeX * deltaMarkerX, y + iSafeY * deltaMarkerY + markerSize));
                g2.draw(new Line2D.Float(x + iSafeX * deltaMarkerX, y + (iSafeY + 1) * deltaMarkerY - markerSize, x + iSafeX * deltaMarkerX, y + (iSafeY + 1) * deltaMarkerY));
            }
        //horizontal markers printed on vertical lines
        for (int iSafeX = 0; iSafeX < columns; iSafeX++) {
            for (int iSafeY = 0; iSafeY <= rowsPerPage; iSafeY++) {
                // On each horizontal card edge, a short tick from the left and from the right
                // corner of every card column.
                g2.draw(new Line2D.Float(x + iSafeX * deltaMarkerX, y + iSafeY * deltaMarkerY, x + iSafeX * deltaMarkerX + markerSize, y + iSafeY * deltaMarkerY));
                g2.draw(new Line2D.Float(x + (iSafeX + 1) * deltaMarkerX - markerSize, y + iSafeY * deltaMarkerY, x + (iSafeX + 1) * deltaMarkerX, y + iSafeY * deltaMarkerY));
            }
        }
    }

    /**
     * prints card with given data
     *
     * @param nBoard row index in model
     * @param g2 graphics 2d
     * @param y top
     * @param x left
     * @param fonts fonts map
     * @param zoom zoom
     */
    private void printCard(int nBoard, Graphics2D g2, float y, float x, Map<Integer, Font> fonts, float zoom) {

        // All parts of a card are placed relative to its top-left corner inset by the padding.
        float deltaX = x + PADDING * (zoom);
        float deltaY = y + PADDING * (zoom);

        printInformation(nBoard, g2, deltaY, deltaX, fonts, zoom);
        printResultBox(nBoard, g2, deltaY, deltaX, fonts, zoom);
        printNames(nBoard, g2, deltaY, deltaX, fonts, zoom);
    }

    /**
     * prints demo card
     *
     * @param board card index
     * @param g2 graphics 2d
     * @param y top
     * @param x left
     * @param fonts fonts map
     * @param zoom zoom
     */
    private void printDemoCard(int board, Graphics2D g2, float y, float x, Map<Integer, Font> fonts, float zoom) {

        // Demo cards are numbered from 1 and centred horizontally in the card.
        String number = Integer.toString(board + 1);
        g2.setFont(fonts.get(KEY_FONT_HUGE));
        FontMetrics metrics = g2.getFontMetrics();
        int nWidth = metrics.stringWidth(number);
        // getTop with centre 0 is negative, so the baseline lands (size + ascent - descent) / 2
        // below the card top.
        float yPos = y - getTop(0, (int) (FONT_SIZE_HUGE * zoom), metrics);
        g2.drawString(number, x + (card_width * zoom - nWidth) / 2, yPos);
    }

    /**
     * print data at top
     *
     * @param nBoard row index in model
     * @param g2 graphics 2d
     * @param y top
     * @param x left
     * @param mapFonts fonts map
     * @param zoom zoom
     */
    private void printInformation(int nBoard, Graphics2D g2,
                                  float y, float x, Map<Integer, Font> mapFonts, float zoom) {
        Shape clip = g2.getClip();
        // Clip to the padded card so long texts cannot run into the neighbouring card; the
        // previous clip is restored at the end.
        g2.clip(new Rectangle2D.Float(x, y, (card_width - 2 * PADDING) * zoom,
                (card_height - 2 * PADDING) * zoom));
        g2.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION,
                java.awt.RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setFont(mapFonts.get(KEY_FONT_NORMAL));
        float yPos = y - getTop(0, FONT_SIZE_NORMAL * zoom, g2.getFontMetrics());
        g2.drawString(String.format(getModel().getI18n().get("print.placecard.round"), round),
                x, yPos);
        // 72 * zoom is one inch at zoom 1, the second text column on the top line and on the
        // handicap line.
        g2.drawString(String.format(getModel().getI18n().get("print.placecard.board"),
                    getModel().getValueAt(nBoard, 0)),
                x + 72 * zoom, yPos);
        // Handicap and komi sit 7.5 lines (90 points at zoom 1) below the top, under the name
        // rows.
        yPos = y + 7.5f * DEFAULT_LINE_HEIGHT * zoom;
        g2.setFont(mapFonts.get(KEY_FONT_NORMAL));
        g2.drawString(String.format(getModel().getI18n().get("print.placecard.handicap"),
                GameFormat.formatHandicap(getModel().getGame(nBoard), false, getModel().getI18n())),
                x, yPos);
        g2.drawString(String.format(getModel().getI18n().get("print.placecard.komi"),
                GameFormat.formatKomi(getModel().getGame(nBoard), false, getModel().getI18n())),
                x + 72 * zoom, yPos);
        if (comment != null) {
            yPos = y + 8.5f * DEFAULT_LINE_HEIGHT * zoom;
            g2.setFont(mapFonts.get(KEY_FONT_NORMAL));
            g2.drawString(comment, x, yPos);
        }
        // The footer is always the last line, one line lower when a comment is present; this
        // matches the extra line in card_height.
        yPos = y + (DEFAULT_LINE_HEIGHT * (comment != null ? 9.5f : 8.5f)) * zoom;
        g2.setFont(mapFonts.get(KEY_FONT_SMALL));
        g2.drawString(String.format("%s (%s)", getInfo ().getName(), getTimeStamp()), x, yPos);

        g2.setClip(clip);
    }

    /**
     * prints names on card 
     *
     * @param nBoard row index in model
     * @param g2 graphics 2d
     * @param y top
     * @param x left
     * @param mapFonts fonts map
     * @param zoom zoom
     */
    private void printNames(int nBoard, Graphics2D g2, float y, float x, Map<Integer, Font> mapFonts, float zoom) {
        Shape clip = g2.getClip();
        // Names stop before the result column and its gap: 261 - 15 - 48 = 198 points wide at zoom
        // 1.
        g2.clip(new Rectangle2D.Float(x, y,
                (card_width - 3 * PADDING - RIGHT_COLUMN) * zoom,
                (card_height - 2 * PADDING) * zoom));
        g2.setFont(mapFonts.get(KEY_FONT_LARGE));

        float yPos = y + (3f * DEFAULT_LINE_HEIGHT) * zoom;
        // Stones are square, two lines (24 points) high, centred on the name baseline; names start
        // 2.5 lines (30 points) from the left edge.
        g2.drawImage(black, (int) x, (int) getTop(yPos, 2 * DEFAULT_LINE_HEIGHT * zoom, g2.getFontMetrics()), (int) (2 * DEFAULT_LINE_HEIGHT * zoom), (int) (2 * DEFAULT_LINE_HEIGHT * zoom), null);
        g2.drawString(getModel().getValueAt(nBoard, 1).toString(),
                x + 2.5f * DEFAULT_LINE_HEIGHT * zoom, yPos);
        // Black at 3 lines and white at 5.5 lines share their baselines with the two result boxes.
        yPos = y + (5.5f * DEFAULT_LINE_HEIGHT) * zoom;
        g2.drawImage(white, (int) x, (int) getTop(yPos, 2 * DEFAULT_LINE_HEIGHT * zoom, g2.getFontMetrics()), (int) (2 * DEFAULT_LINE_HEIGHT * zoom), (int) (2 * DEFAULT_LINE_HEIGHT * zoom), null);
        g2.drawString(getModel().getValueAt(nBoard, 2).toString(),
                x + 2.5f * DEFAULT_LINE_HEIGHT * zoom, yPos);
        g2.setClip(clip);
    }

    /**
     * prints result box
     *
     * @param nBoard row index in model
     * @param g2 graphics 2d
     * @param y top
     * @param x left
     * @param mapFonts fonts map
     * @param zoom zoom
     */
    private void printResultBox(int nBoard, Graphics2D g2, float y, float x, Map<Integer, Font> mapFonts, float zoom) {
        // At zoom 1 the right column starts 261 - 10 - 48 = 203 points from the padded left edge.
        // Boxes are 47 by 30 points, and the circle is min(47, 30) - 12 = 18 points wide.
        float x2 = x + (card_width - 2 * PADDING - RIGHT_COLUMN) * zoom;
        float x1 = x2;
        float height = 2.5f * DEFAULT_LINE_HEIGHT * zoom;
        float width = (RIGHT_COLUMN - 1) * zoom;
        float dimension = Math.min(width, height) - DEFAULT_LINE_HEIGHT * zoom;
        float yPos;
        float yPos2;
        Game game = getModel().getGame(nBoard);

        /*** first line: black, points ***/
        g2.setFont(mapFonts.get(KEY_FONT_LARGE));
        yPos = getTop(y + (3f * DEFAULT_LINE_HEIGHT) * zoom, height, g2.getFontMetrics());
        g2.drawRect((int) x2, (int) yPos, (int) width, (int) height);
        // A circle is drawn only when weights are not editable, matching the winner header;
        // otherwise the header reads points.
        if (!getInfo().getProperties().getRating().isAllowEditWeight()) {
            g2.drawOval(
                    (int) (x1 + 0.5f * (width - dimension)),
                    (int) (yPos + 0.5f * (height - dimension)),
                    (int) dimension,
                    (int) dimension);
        }

        /*** second line: white, points ***/
        yPos = y + (5.5f * DEFAULT_LINE_HEIGHT) * zoom;
        yPos2 = getTop(yPos, height, g2.getFontMetrics());
        g2.drawRect((int) x2, (int) getTop(yPos, height, g2.getFontMetrics()), (int) width, (int) height);
        if (!getInfo().getProperties().getRating().isAllowEditWeight()) {
            g2.drawOval(
                    (int) (x1 + 0.5f * (width - dimension)),
                    (int) (yPos2 + 0.5f * (height - dimension)),
                    (int) dimension,
                    (int) dimension);
        } else if (game.getKomi() != 0) {
            // With editable weights a non-zero komi is printed small in the lower right of white's
            // box; the trailing spaces keep it off the border.
            g2.setFont(mapFonts.get(KEY_FONT_SMALL));
            String strKomi = GameFormat.formatKomi(getModel().getGame(nBoard), false, getModel().getI18n(), true) + "   ";
            g2.drawString(strKomi, x1 + width - g2.getFontMetrics().stringWidth(strKomi), yPos2 + height - DEFAULT_LINE_HEIGHT * 0.5f * zoom);
        }

        /*** header: winner/points ***/
        yPos = y + (15) * zoom;
        g2.setFont(mapFonts.get(KEY_FONT_NORMAL));
        // Grey filled header, then the colour is set back to black for everything drawn after it.
        g2.setColor(java.awt.Color.LIGHT_GRAY);
        g2.fillRect(
                (int) x2, (int) (yPos - DEFAULT_LINE_HEIGHT * 0.8f * zoom),
                (int) width, (int) (DEFAULT_LINE_HEIGHT * 1.05f * zoom));
        g2.setColor(java.awt.Color.BLACK);
        g2.drawRect(
                (int) x2, (int) (yPos - DEFAULT_LINE_HEIGHT * 0.8f * zoom),
                (int) width, (int) (DEFAULT_LINE_HEIGHT * 1.05f * zoom));
        g2.drawString(
                getInfo().getProperties().getRating().isAllowEditWeight() ?
                getModel().getI18n().get("print.placecard.points") :
                getModel().getI18n().get("print.placecard.winner"),
                x1, yPos - 1 * zoom);

        /*** result: no fight checkbox ***/
        float dimensionResult = 7.5f * zoom;
        // The no-fight checkbox sits 87 points (zoom 1) below the top, with its label to the right
        // of the box.
        yPos = y + 87 * zoom;
        g2.setFont(mapFonts.get(KEY_FONT_SMALL));
        g2.drawString(getModel().getI18n().get("print.placecard.result.noFight"), x1 + 1.5f * dimensionResult, yPos);
        g2.drawRect(
                (int) x1, (int) getTop(yPos, dimensionResult, g2.getFontMetrics()),
                (int) dimensionResult, (int) dimensionResult);
        yPos += dimensionResult * 1.5f * zoom;
    }

    /**
     * gets fonts map
     *
     * @param zoom zoom
     * @return fonts map
     */
    private Map<Integer, Font> getFonts(float zoom) {
        Font font = getDefaultFont();
        Map<Integer, Font> map = new HashMap<Integer, Font>();
        // Sizes are rounded to the nearest whole point: 8 * 2.1 + 0.5 = 17.3 gives 17. All fonts
        // are bold in the default font's family.
        map.put(KEY_FONT_NORMAL, new Font(font.getName(), Font.BOLD, (int) (FONT_SIZE_NORMAL * zoom + 0.5f)));
        map.put(KEY_FONT_LARGE, new Font(font.getName(), Font.BOLD, (int) (FONT_SIZE_LARGE * zoom + 0.5f)));
        map.put(KEY_FONT_SMALL, new Font(font.getName(), Font.BOLD, (int) (FONT_SIZE_SMALL * zoom + 0.5f)));
        map.put(KEY_FONT_HUGE, new Font(font.getName(), Font.BOLD, (int) (FONT_SIZE_HUGE * zoom + 0.5f)));
        return map;
    }

    /**
     * gets top of font
     *
     * @param center center y coordinate
     * @param height size
     * @param metrics font metrics
     * @return the y coordinate of top of font for currently zoom
     */
    private float getTop(float center, float height, FontMetrics metrics) {
        // center is a baseline. The result is the top of a box of the given height, centred on the
        // middle of the glyphs, which lies (ascent - descent) / 2 above the baseline.
        return center - (height + metrics.getAscent() - metrics.getDescent()) / 2;
    }

    /**
     * gets rows per page
     *
     * @param zoom zoom
     * @return rows per page
     */
    private int getRowsPerPage(float zoom) {
        // Whole rows only: an imageable height of 770 points with 112-point cards at zoom 1 gives
        // 6 rows.
        return (int) (getPageFormat(0).getImageableHeight() / (card_height * zoom));
    }

    /**
     * {@inheritDoc}
     */
    public int getNumberOfPages() {
        if (getModel() != null) {
            float zoom = getZoom();
            // Rounds up: 20 cards with 8 per page need 3 pages. Pages come from the filtered card
            // list, not the raw row count.
            return (int) Math.ceil((double) (cardsToPrint.size()) / ((double) (printingOptions.getColumns() * getRowsPerPage(zoom))));
        } else {
            return 1;
        }
    }

    /**
     * gets zoom to fit paper size
     *
     * @return zoom
     */
    private float getZoom() {
        //zoom depending on columns
        double zoom = getPageFormat(0).getImageableWidth() / (card_width * printingOptions.getColumns());
        //if we cannot fit height zoom is depending on card height and height page
        if (card_height * zoom > getPageFormat(0).getImageableHeight()) {
            // Example: a width of 523 points for 2 columns of 261 gives a zoom of about 1.002. If
            // that makes a card taller than the page, the zoom is fitted to one card's height
            // instead, and the columns then no longer fill the width.
            zoom = getPageFormat(0).getImageableHeight() / card_height;
        }
        return (float) zoom;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setModel(GamesTableModel model) {
        super.setModel(model);
        // The card list is rebuilt on each model change; only rows with a non-null value in column
        // 0 become cards, and entries are model row indices.
        cardsToPrint.clear();
        if (getModel() != null) {
            for (int index = 0; index < getModel().getRowCount(); index++) {
                if (getModel().getValueAt(index, 0) != null) {
                    cardsToPrint.add(index);
                }
            }
        }
    }
}
