package goblin.client.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

public class TableUtil
{
  // Default column padding in pixels
  private final static int DEFAULT_COLUMN_PADDING = 5;

  /**
   * Automatically resize the columns in the table to fit the contents of the cells in the column. Use a padding value of
   * 5 pixels.
   * 
   * @param table
   *          table component
   * @param includeHeader
   *          unused, the column header is always included in the width calculation
   * @return the total table width, this can be used to set the preferred size of the table
   */
  public static int autoResizeTable(JTable table, boolean includeHeader)
  {
    return autoResizeTable(table, includeHeader, DEFAULT_COLUMN_PADDING);
  }

  /**
   * Automatically resize the columns in the table to fit the contents of the cells in the column. Add padding to each
   * column.
   * 
   * @param table
   *          table component
   * @param includeHeader
   *          unused, the column header is always included in the width calculation
   * @param padding
   *          the increase of the column width in pixels
   * @return the total table width, this can be used to set the preferred size of the table
   */
  public static int autoResizeTable(JTable table, boolean includeHeader, int padding)
  {
    int columnCount = table.getColumnCount();
    int totalWidth = 0;

    // get spacing between columns
    Dimension intercellSpacing = table.getIntercellSpacing();

    // With no columns, nothing is resized and 0 is returned.
    if (columnCount > 0)
    {
      int[] width = new int[columnCount];

      // loop over all columns and collect the maximum width
      for (int col = 0; col < columnCount; col++)
      {
        width[col] = getMaxColumnWidth(table, col, true, padding);
        totalWidth += width[col];
      }

      // add padding for the column division
      totalWidth += (columnCount - 1) * intercellSpacing.width;

      // get the table column model
      TableColumnModel columnModel = table.getColumnModel();

      // set the calculated width for all columns
      for (int col = 0; col < columnCount; col++)
      {
        // Widths are applied only after every column has been measured, so the totals above match
        // what is set.
        setColumnWidth(columnModel.getColumn(col), width[col]);
      }

      // Lays the table out so the columns take their new widths.
      table.doLayout();
    }

    return totalWidth;
  }

  /**
   * Automatically resize the column to fit the contents of the cells in the column. Use a padding value of 5 pixels.
   * 
   * @param table
   *          table component
   * @param col
   *          the column to resize
   * @param includeHeader
   *          unused, the column header is always included in the width calculation
   * @return the width of the column
   */
  public static int autoResizeColumn(JTable table, int col, boolean includeHeader)
  {
    return autoResizeColumn(table, col, includeHeader, DEFAULT_COLUMN_PADDING);
  }

  /**
   * Automatically resize the column to fit the contents of the cells in the column.
   * 
   * @param table
   *          table component
   * @param col
   *          the column to resize
   * @param includeHeader
   *          unused, the column header is always included in the width calculation
   * @param padding
   *          the increase of the column width in pixels
   * @return the width of the column
   */
  public static int autoResizeColumn(JTable table, int col, boolean includeHeader, int padding)
  {
    // get table column model
    TableColumnModel columnModel = table.getColumnModel();

    // get the maximum width column for this column
    int maxWidth = getMaxColumnWidth(table, col, true, padding);

    // set the width
    setColumnWidth(columnModel.getColumn(col), maxWidth);

    return maxWidth;
  }

  /**
   * Automatically resize the column to fit the text length of the cell values in the column. Use a padding value of 5
   * pixels.
   * 
   * @param table
   *          table component
   * @param col
   *          the column to resize
   * @param charWidth
   *          width of one character in pixels
   * @param includeHeader
   *          unused, the column header is always included in the width calculation
   * @return the width of the column
   */
  public static int autoResizeColumn(JTable table, int col, int charWidth, boolean includeHeader)
  {
    // get table column model
    TableColumnModel columnModel = table.getColumnModel();

    // get the maximum width column for this column
    int maxWidth = getMaxColumnWidth(table, col, true, charWidth, DEFAULT_COLUMN_PADDING);

    // set the width
    setColumnWidth(columnModel.getColumn(col), maxWidth);

    return maxWidth;
  }

  /**
   * Set the column width for a given table column.
   * 
   * @param column
   *          column to set the width
   * @param width
   *          the pixel width of the column
   */
  private static void setColumnWidth(TableColumn column, int width)
  {
    // Equal min, max and preferred widths pin the column, so neither the user nor the table's
    // resize mode can change its width.
    column.setMinWidth(width);
    column.setMaxWidth(width);

    column.setPreferredWidth(width);
  }

  /**
   * Sets the minimum, maximum and preferred width of the column to 0.
   * 
   * @param column
   *          to reset
   */
  public static void resetColumn(TableColumn column)
  {
    // A width of 0 for all three hides the column while it stays in the column model.
    column.setMinWidth(0);
    column.setMaxWidth(0);

    column.setPreferredWidth(0);
  }

  /**
   * Resets the width of every column in the table.
   * 
   * @param table
   *          The table to reset
   */
  public static void resetWidth(JTable table)
  {
    Enumeration<TableColumn> columns = table.getColumnModel().getColumns();

    while (columns.hasMoreElements())
    {
      resetColumn(columns.nextElement());
    }
  }

  /**
   * Gets maximum of required widths for a table column.
   * 
   * @param table
   *          table component
   * @param col
   *          table column
   * @param includeHeader
   *          consider header in width calculation
   * @param padding
   *          the increase of the column width in pixels
   * @return maximum width required for table column
   */
  private static int getMaxColumnWidth(JTable table, int col, boolean includeHeader, int padding)
  {
    // get the table column for column position
    TableColumn tableColumn = table.getColumnModel().getColumn(col);

    // initial width is 0
    int maxWidth = 0;
    int cellWidth = 0;

    // the default rendered component
    Component rendComp = null;

    // initial string used to measure the width in case we
    // need to use a text field to measure (used in compute string width later).
    String initString = null;

    // start with the header cell width in case we want to include the header width
    if (includeHeader)
    {
      // get the header renderer from the column in case null
      TableCellRenderer headerRender = tableColumn.getHeaderRenderer();
      if (headerRender != null)
      {
        // use the header renderer to get the component
        rendComp = headerRender.getTableCellRendererComponent(table,
            tableColumn.getHeaderValue(), false, false, 0, col);

        if (rendComp instanceof JTextComponent)
        {
          JTextComponent textComp = (JTextComponent) rendComp;
          initString = textComp.getText();
          // Text components are measured by their text in their own font, so their borders and
          // insets are not counted. Other renderers use their preferred size, which does count
          // them.
          cellWidth = SwingUtilities.computeStringWidth(textComp.getFontMetrics(textComp.getFont()), initString);
        }
        else
        {
          cellWidth = rendComp.getPreferredSize().width;
        }
      }
      else
      {
        // no header renderer, so use a default, we assume that the initString is a String
        // and use a label as component renderer.
        try
        {
          // A header value that is not a String throws here, and the header then contributes a
          // width of 0.
          initString = (String) tableColumn.getHeaderValue();
          rendComp = new JLabel(initString);
          // The width uses a new JLabel's font, which need not match the font the header is drawn
          // with.
          cellWidth = SwingUtilities.computeStringWidth(rendComp.getFontMetrics(rendComp.getFont()), initString);
        }
        catch (ClassCastException e)
        {
          // just use 0 as initial width
          cellWidth = 0;
        }
      }

      maxWidth = cellWidth;
    }

    // loop the column
    for (int row = 0; row < table.getRowCount(); row++)
    {
      // search wether a preferred renderer is defined
      TableCellRenderer cellRender = table.getCellRenderer(row, col);

      // get the value of the cell at this position
      Object value = table.getValueAt(row, col);

      // return the rendered component
      rendComp = cellRender
          .getTableCellRendererComponent(table, value, false, false, row, col);

      // set the initial string to the object value
      if (rendComp instanceof JTextComponent)
      {
        JTextComponent textComp = (JTextComponent) rendComp;
        initString = textComp.getText();

        // determine a font width which is based on the initial string
        cellWidth = SwingUtilities.computeStringWidth(textComp.getFontMetrics(textComp.getFont()), initString);
      }
      else
      {
        // determine the component width
        cellWidth = rendComp.getPreferredSize().width;
      }

      // The result is the widest of the header and all rendered cells. Each cell uses the renderer
      // the table picks for it.
      maxWidth = Math.max(maxWidth, cellWidth);
    }

    // Padding is added once, after the maximum is found. A widest cell of 80 with padding 5 gives
    // 85.
    return maxWidth + padding;
  }

  /**
   * Gets maximum of required widths for a table column.
   * 
   * @param table
   *          table component
   * @param col
   *          table column
   * @param includeHeader
   *          consider header in width calculation
   * @param charWidth
   *          Character width.
   * @param padding
   *          the increase of the column width in pixels
   * @return maximum width required for table column
   */
  private static int getMaxColumnWidth(JTable table, int col, boolean includeHeader,
      int charWidth, int padding)
  {
    // get the table column for column position
    TableColumn tableColumn = table.getColumnModel().getColumn(col);

    // initial width is 0
    int maxWidth = 0;

    // the default rendered component
    Component rendComp = null;

    // initial string used to measure the width in case we
    // need to use a text field to measure (used in compute string width later).
    String initString = null;

    // start with the header cell width in case we want to include the header width
    if (includeHeader)
    {
      // get the header renderer from the column in case null
      TableCellRenderer headerRender = tableColumn.getHeaderRenderer();
      // The header is measured as in the renderer-based variant. Only the cell widths below are
      // estimated from text length.
      if (headerRender != null)
      {
        // use the header renderer to get the component
        rendComp = headerRender.getTableCellRendererComponent(table,
            tableColumn.getHeaderValue(), false, false, 0, col);

        if (rendComp instanceof JTextComponent)
        {
          JTextComponent textComp = (JTextComponent) rendComp;
          initString = textComp.getText();
          maxWidth = SwingUtilities.computeStringWidth(textComp.getFontMetrics(textComp.getFont()), initString);
        }
        else
        {
          maxWidth = rendComp.getPreferredSize().width;
        }
      }
      else
      {
        // no header renderer, so use a default, we assume that the initString is a String
        // and use a label as component renderer.
        try
        {
          initString = (String) tableColumn.getHeaderValue();
          rendComp = new JLabel(initString);
          maxWidth = SwingUtilities.computeStringWidth(rendComp.getFontMetrics(rendComp.getFont()), initString);
        }
        catch (ClassCastException e)
        {
          // just use 0 as initial width
          maxWidth = 0;
        }
      }
    }

    // loop the column
    int cellWidth = 0;
    for (int row = 0; row < table.getRowCount(); row++)
    {
      // get the value of the cell at this position
      Object value = table.getValueAt(row, col);

      // The width is estimated from text length alone. "Hello" with charWidth 7 gives 35, plus
      // padding 5 makes 40. An empty cell gives 0.
      cellWidth = value != null ? value.toString().length() * charWidth : 0;

      maxWidth = Math.max(maxWidth, cellWidth);
    }

    return maxWidth + padding;
  }

  /**
   * Select the given row in the table and scroll to it so that it becomes visible in the view port.
   * 
   * @param table
   *          The table to select and scroll in.
   * @param row
   *          The row number
   */
  public static void selectRow(JTable table, int row)
  {
    // Replaces any existing selection with this single row, then scrolls to the row's first
    // column.
    table.getSelectionModel().setSelectionInterval(row, row);
    scrollToVisible(table, row, 0);
  }

  /**
   * Scroll the view port of a JTable containing the table so that the given cell becomes visible.
   * 
   * @param table
   *          The table to scroll in.
   * @param rowIndex
   *          The row of the cell.
   * @param vColIndex
   *          The view column of the cell.
   */
  private static void scrollToVisible(JTable table, int rowIndex, int vColIndex)
  {
    // Scrolling happens only when the table sits directly in a JViewport, as inside a JScrollPane.
    // Otherwise the row is selected but not scrolled into view.
    if (!(table.getParent() instanceof JViewport))
    {
      return;
    }

    JViewport viewport = (JViewport) table.getParent();

    // This rectangle is relative to the table where the
    // northwest corner of cell (0,0) is always (0,0).
    Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);

    // The location of the viewport relative to the table
    Point pt = viewport.getViewPosition();

    // Translate the cell location so that it is relative
    // to the view, assuming the northwest corner of the
    // view is (0,0)
    rect.setLocation(rect.x - pt.x, rect.y - pt.y);

    // Scroll the area into view
    viewport.scrollRectToVisible(rect);
  }
}
