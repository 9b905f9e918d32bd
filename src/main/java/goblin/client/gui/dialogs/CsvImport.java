/*
 * Shows a modal dialog that previews CSV player data, lets the user map each column to a player
 * field, and turns the rows into Player objects. setFile reads the whole file into memory once;
 * each filter change re-parses those bytes into CsvTableModel, then validate refreshes the problem
 * list and enables OK only when no problem is found. Row 0 of the table is an editable row of
 * ColumnType values that drives validation and import, while RowModel keeps the row-number header
 * in step with the table's row count. getPlayers is meant to be read after the dialog closes with
 * OK.
 */
package goblin.client.gui.dialogs;

import au.com.bytecode.opencsv.CSVReader;

import goblin.client.Controller;
import goblin.client.gui.TableUtil;
import goblin.client.gui.components.dialogs.CsvFilter;
import goblin.client.i18n.GuiMessages;
import goblin.common.objects.ObjectFactory;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Strength;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Holds the raw CSV bytes, the shared table model and the row-header model; the filter panel, the
 * type row edits and the problem list all feed back through updatePreview or updateProblems.
 */
public class CsvImport extends AutoClosableDialog {
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTable jTable;

    private JButton jButtonOk;

    private JButton jButtonCancel;

    private JPanel jPanel3;
    private JPanel jPanel2;

    private JList jListProblems;
    private JCheckBox jCheckPreliminary;

    private JLabel jLabel5;
    private JPanel jPanel4;

    /**
     * Whole file content, kept so that charset, separator or start-line changes can re-parse it
     * without reopening the file; null until setFile is called.
     */
    private byte[] csvData;
    private JList rowHeader;

    private RowModel rowModel;

    private CsvTableModel tableModel;
    private CsvFilter csvFilter;

    /**
     * for the GUI builder
     */
    public static Object getGUIBuilderInstance() {
        return new CsvImport();
    }

    /**
     * Passes null to the superclass, so no controller or parent is set; initGUI is not run here.
     */
    private CsvImport() {
        super(null);
    }

    /**
     * Creates an instance of the panels
     * 
     * @param frame parent
     */
    public CsvImport(Controller controller, JFrame frame) {
        super(controller, frame, true);
        // The table model must exist before RowModel, which registers itself as its listener, and
        // both must exist before initGUI binds them to the table and row header.
        tableModel = new CsvTableModel();
        rowModel = new RowModel(tableModel);
        this.initGUI();
    }

    /**
     * Initializes the GUI.
     */
    private void initGUI() {
        try {
            GridBagLayout thisLayout = new GridBagLayout();
            // Content pane rows from top to bottom: filter panel at gridy 0, preliminary checkbox
            // at 3, preview at 4, problems at 5, buttons at 6.
            getContentPane().setLayout(thisLayout);
            {
                jPanel4 = new JPanel();
                GridBagLayout jPanel4Layout = new GridBagLayout();
                // Weighty 1.0 here against 0.25 for the problems panel gives the preview most of
                // any extra height.
                getContentPane().add(
                        jPanel4,
                        new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
                jPanel4.setLayout(jPanel4Layout);
                jPanel4.setBorder(BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                        GuiMessages.getString("CsvImport.Preview"), TitledBorder.LEADING,
                        TitledBorder.TOP));
                {
                    jScrollPane1 = new JScrollPane();
                    jPanel4.add(
                            jScrollPane1,
                            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(0, 10, 5, 10), 0, 0));
                    {
                        jTable = new JTable() {
                            @Override
                            public TableCellRenderer getCellRenderer(int row, int column) {
                                Object valueAt = getModel().getValueAt(row, column);
                                if (valueAt != null) {
                                    TableCellRenderer defaultRenderer = getDefaultRenderer(valueAt
                                            .getClass());
                                    if (defaultRenderer != null) {
                                        return defaultRenderer;
                                    }
                                }
                                return super.getCellRenderer(row, column);
                            }
                        };
                        jScrollPane1.setViewportView(jTable);
                        jTable.setModel(tableModel);
                        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                        // Columns report the default Object class, so this combo box edits every
                        // cell the model allows, which is only row 0; the choices come from
                        // getAvailableColumnTypes in that order.
                        jTable.setDefaultEditor(
                                Object.class,
                                new DefaultCellEditor(new JComboBox(ColumnType
                                        .getAvailableColumnTypes())));
                        jTable.setDefaultRenderer(ColumnType.class,
                                new HeaderRenderer(jTable));
                        // Row-number list shown left of the table; it scrolls with the rows
                        // because it is the scroll pane's row header.
                        rowHeader = new JList();
                        jScrollPane1.setRowHeaderView(rowHeader);
                        rowHeader.setModel(rowModel);
                        rowHeader.setFixedCellWidth(50);
                        // Matches the table's row height so each number lines up with its row.
                        rowHeader.setFixedCellHeight(jTable.getRowHeight());
                        rowHeader.setCellRenderer(new HeaderRenderer(jTable));
                    }
                }
                {
                    jLabel5 = new JLabel();
                    jPanel4.add(
                            jLabel5,
                            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.NONE, new Insets(0, 10, 5, 0), 0, 0));
                    jLabel5.setText(GuiMessages.getString("CsvImport.TypeSelection"));
                }
            }
            {
                jPanel2 = new JPanel();
                GridBagLayout jPanel2Layout = new GridBagLayout();
                jPanel2.setLayout(jPanel2Layout);
                // Takes a quarter of the weight the preview gets, so it grows less when the dialog
                // is resized.
                getContentPane().add(
                        jPanel2,
                        new GridBagConstraints(0, 5, 1, 1, 0.0, 0.25, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
                jPanel2.setBorder(BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                        GuiMessages.getString("CsvImport.Problems"), TitledBorder.LEADING,
                        TitledBorder.TOP));
                {
                    jScrollPane2 = new JScrollPane();
                    jPanel2.add(
                            jScrollPane2,
                            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(0, 10, 5, 10), 0, 0));
                    {
                        jListProblems = new JList();
                        jScrollPane2.setViewportView(jListProblems);
                        jListProblems.setModel(new DefaultListModel());
                        jListProblems.addListSelectionListener(new ListSelectionListener() {
                            public void valueChanged(ListSelectionEvent evt) {
                                problemSelected();
                            }
                        });
                    }
                }
            }
            {
                jPanel3 = new JPanel();
                FlowLayout jPanel3Layout = new FlowLayout();
                jPanel3Layout.setHgap(10);
                jPanel3Layout.setVgap(20);
                jPanel3Layout.setAlignment(FlowLayout.RIGHT);
                jPanel3.setLayout(jPanel3Layout);
                getContentPane().add(
                        jPanel3,
                        new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                {
                    jButtonOk = new JButton();
                    jPanel3.add(jButtonOk);
                    jButtonOk.setText(GuiMessages.getString("CsvImport.Ok"));
                    jButtonOk.setPreferredSize(new java.awt.Dimension(110, 26));
                    // OK marks the dialog approved before hiding it; Cancel only hides it and
                    // leaves the approved flag untouched.
                    jButtonOk.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            setApproved(true);
                            setVisible(false);
                        }
                    });
                }
                {
                    jButtonCancel = new JButton();
                    jPanel3.add(jButtonCancel);
                    jButtonCancel.setText(GuiMessages.getString("CsvImport.Cancel"));
                    jButtonCancel.setPreferredSize(new java.awt.Dimension(110, 26));
                    jButtonCancel.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            setVisible(false);
                        }
                    });
                }
            }
            {
                jCheckPreliminary = new JCheckBox();
                getContentPane().add(
                        jCheckPreliminary,
                        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
                jCheckPreliminary.setText(GuiMessages.getString("CsvImport.Preliminary"));
                // The starting checkbox state comes from the controller's default, and only when a
                // controller is present.
                if (getController() != null) {
                    jCheckPreliminary.setSelected(getController().getSubTournaments().getInfo()
                            .isPreliminaryDefault());
                }
            }
            {
                csvFilter = new CsvFilter();
                getContentPane().add(
                        csvFilter,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
                // Any change in the filter panel, such as charset, separator, quote or start line,
                // rebuilds the whole preview.
                csvFilter.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent evt) {
                        csvFilter1StateChanged(evt);
                    }
                });
            }
            pack();
            // Overrides the packed size with a fixed starting size.
            this.setSize(712, 651);
            // Enter presses OK, which only has effect while validation has enabled it.
            getRootPane().setDefaultButton(jButtonOk);
            setLocationRelativeTo(getOwner());
        } catch (Exception e) {

        }
    }

    /**
     * Sets the data to be converted
     * 
     * @param file
     * @throws IOException
     */
    public void setFile(File file) throws IOException {
        // Reads the whole file into csvData and then builds the preview from it; an IOException
        // from opening or reading propagates to the caller.
        FileInputStream fis = new FileInputStream(file);
        try {
            csvData = new byte[fis.available()];
            fis.read(csvData);
        } finally {
            fis.close();
        }
        updatePreview();
    }

    /**
     * refresh the preview table
     */
    private void updatePreview() {
        // Empties the model first, so each refresh starts from no header, rows or column types.
        tableModel.clear();
        if (csvData != null) {
            // The filter's start line counts from 1, while the CSVReader argument is the number of
            // lines to skip; a start line of 3 skips 2 lines.
            int firstLine = csvFilter.getLineFrom() - 1;
            InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(csvData),
                    csvFilter.getCharset());
            CSVReader reader = new CSVReader(isr, csvFilter.getFieldSeparator(),
                    csvFilter.getQuoteCharacter(), firstLine);

            String[] line;
            try {
                // With a header, the first line after the skipped ones becomes column names and
                // guessed column types instead of a data row.
                if (csvFilter.isHavingHeader()) {
                    tableModel.setHeader(reader.readNext());
                }
                while ((line = reader.readNext()) != null) {
                    tableModel.addRow(line);
                }
                reader.close();
            } catch (IOException e) {
            }

        }
        // Runs even without data, so an empty dialog still shows the missing-column problems and
        // keeps OK disabled.
        updateProblems();
    }

    private void updateProblems() {
        // Rebuilds the problem list from the current column types and data; OK is enabled only
        // when validation found nothing.
        tableModel.validate();
        jButtonOk.setEnabled(tableModel.valid);
        DefaultListModel problemList = ((DefaultListModel) jListProblems.getModel());
        problemList.clear();
        for (int i = 0; i < tableModel.problems.size(); i++) {
            // Copies in model order, so duplicate-column and missing-column problems come before
            // the per-row parse errors.
            problemList.add(i, tableModel.problems.get(i));
        }
    }

    private void problemSelected() {
        try {
            // When nothing is selected the value is null and the catch absorbs the resulting
            // exception.
            Problem selectedValue = (Problem) jListProblems.getSelectedValue();
            // Row 0 selects the type row, which is where column problems point; the data row
            // numbers match the row header.
            if (selectedValue.row >= 0) {
                TableUtil.selectRow(jTable, selectedValue.row);
            }
        } catch (RuntimeException e) {
            // ignore all errors
        }
    }

    /**
     * Reads the current column mapping and the preliminary checkbox at call time, so call it after
     * the dialog is approved.
     */
    public List<Player> getPlayers() {
        return tableModel.getPlayers();
    }

    /**
     * Notifier, if the filter panel is modified.
     */
    private void csvFilter1StateChanged(ChangeEvent evt) {
        updatePreview();
    }

    /**
     * A problem within the players' list.
     */
    private static class Problem {
        /**
         * Table row index: 0 is the column-type row, and 1 and up are data rows in the same
         * numbering as the row header.
         */
        int row;
        private String message;

        public Problem(int row, String message) {
            this.row = row;
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }

        public int getRow() {
            return row;
        }
    }

    /**
     * renderer for headers of tables and lists.
     * 
     */
    class HeaderRenderer extends JLabel implements ListCellRenderer, TableCellRenderer {

        HeaderRenderer(JTable table) {
            JTableHeader header = table.getTableHeader();
            setOpaque(true);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setHorizontalAlignment(CENTER);
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            setText((value == null) ? "" : value.toString());
            return this;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            setText((value == null) ? "" : value.toString());
            return this;
        }

    }

    /**
     * Table model containing the CSV data.
     * 
     */
    class CsvTableModel extends AbstractTableModel {

        private String[] header;
        private List<String[]> data;
        /**
         * One entry per column, indexed by column position; entries are created as OTHER when row
         * 0 is first read or when a header is set.
         */
        private List<ColumnType> columnTypes;
        /**
         * Width of the widest data row seen since the last clear; shorter rows show empty cells.
         */
        private int columnCount;
        private List<Problem> problems;
        private boolean valid;

        public CsvTableModel() {
            super();
            data = new ArrayList<String[]>();
            columnTypes = new ArrayList<ColumnType>();
            problems = new ArrayList<Problem>();
        }

        @Override
        public String getColumnName(int column) {
            // With no header, columns are named by their 1-based position, so column index 0 shows
            // as 1.
            if (header == null) {
                return Integer.toString(column + 1);
            }
            return (header.length > column) ? header[column] : null;
        }

        public int getColumnCount() {
            return columnCount;
        }

        public int getRowCount() {
            // The extra row is the column-type row at index 0.
            return data.size() + 1;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (rowIndex > 0) {
                // Data row n of the table is list entry n - 1; a cell past the end of its line
                // reads as null.
                String[] line = data.get(rowIndex - 1);
                if (columnIndex < line.length) {
                    return line[columnIndex];
                } else {
                    return null;
                }
            } else {
                // The type row is filled lazily: a column with no type yet gets OTHER the first
                // time row 0 is read.
                if (columnTypes.size() <= columnIndex) {
                    columnTypes.add(columnIndex, ColumnType.OTHER);
                }
                return columnTypes.get(columnIndex);
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Every type change from the combo box revalidates and refreshes the problem list and
            // the OK button.
            setValueAtInternal(aValue, rowIndex, columnIndex);
            updateProblems();
        }

        /**
         * Ignores anything that is not a ColumnType on row 0; an index at the end of the list
         * appends, so types are filled in column order.
         */
        public void setValueAtInternal(Object aValue, int rowIndex, int columnIndex) {
            if (rowIndex == 0 && aValue instanceof ColumnType) {
                if (columnIndex < columnTypes.size()) {
                    columnTypes.set(columnIndex, (ColumnType) aValue);
                } else {
                    columnTypes.add(columnIndex, (ColumnType) aValue);
                }
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return rowIndex == 0;
        }

        /**
         * Forgets column names, rows, width and types alike, so the next parse starts with no type
         * choices from before.
         */
        public void clear() {
            header = null;
            data.clear();
            columnCount = 0;
            columnTypes.clear();
        }

        /**
         * If the data contains a header, header strings are analyzed
         * automatically. Columns names have to be mapped into
         * {@link ColumnType}. All columns not recognized are marked as
         * {@link ColumnType#OTHER}.
         */
        public void setHeader(String[] names) {
            if (names != null) {
                header = names.clone();
                for (int i = 0; i < names.length; i++) {
                    // Each header column first becomes OTHER and is then overwritten when its text
                    // exactly matches, case-sensitively, one of the localized field names; for
                    // example, a second cell equal to the localized last-name text makes column 2
                    // LAST_NAME.
                    setValueAtInternal(ColumnType.OTHER, 0, i);
                    if (names != null) {
                        if (names[i].equals(GuiMessages.getString("CsvImport.LastName"))) {
                            setValueAtInternal(ColumnType.LAST_NAME, 0, i);
                        } else if (names[i].equals(GuiMessages.getString("CsvImport.FirstName"))) {
                            setValueAtInternal(ColumnType.FIRST_NAME, 0, i);
                        } else if (names[i].equals(GuiMessages.getString("CsvImport.Country"))) {
                            setValueAtInternal(ColumnType.COUNTRY, 0, i);
                        } else if (names[i].equals(GuiMessages.getString("CsvImport.Town"))) {
                            setValueAtInternal(ColumnType.TOWN, 0, i);
                        } else if (names[i].equals(GuiMessages.getString("CsvImport.Strength"))) {
                            setValueAtInternal(ColumnType.STRENGTH, 0, i);
                        }
                    }
                }
            }
        }

        /**
         * adds a new row
         * 
         * @param row strings of the row
         */
        public void addRow(String[] row) {
            // Announces the new row, then widens the model when the row is longer than any before;
            // the structure change makes the table rebuild its columns.
            data.add(row);
            fireTableRowsInserted(data.size() - 1, data.size() - 1);
            if (row.length > columnCount) {
                columnCount = row.length;
                fireTableStructureChanged();
            }
        }

        /**
         * returns a map from the type of column to the number of that column.
         * 
         * @param report if true, appropriate problems will be generated
         */
        private Map<ColumnType, Integer> getColumnMap(boolean report) {
            // The first column of each type wins, so for types [LAST_NAME, OTHER, LAST_NAME] the
            // map keeps LAST_NAME at 0, and with report set a double-column problem is added with
            // the numbers 3 and 1.
            Map<ColumnType, Integer> columnMap = new HashMap<ColumnType, Integer>();
            for (int i = 0; i < columnTypes.size(); i++) {
                ColumnType columnType = columnTypes.get(i);
                // OTHER is never reported as a duplicate; its map entry is simply overwritten by
                // each later OTHER column.
                if (columnMap.containsKey(columnType)
                        && !columnType.equals(ColumnType.OTHER)) {
                    if (report) {
                        problems.add(new Problem(0, String.format(GuiMessages
                                .getString("Problem.DoubleColumn"), (i + 1), columnMap
                                .get(columnType) + 1)));
                    }
                } else {
                    columnMap.put(columnType, i);
                }
            }
            return columnMap;
        }

        public List<Player> getPlayers() {
            List<Player> players = new ArrayList<Player>();
            // Uses the same first-column-wins mapping as validation but adds no problems.
            Map<ColumnType, Integer> columns = getColumnMap(false);
            // A single preliminary flag, read once, applies to every imported player.
            boolean preliminary = jCheckPreliminary.isSelected();
            // Starts at 1 to skip the column-type row; each data row becomes one new Player.
            for (int i = 1; i < getRowCount(); i++) {
                Player player = ObjectFactory.newInstance(Player.class);
                // A field missing from a shorter row is imported as empty text.
                player.setLastName(Objects.toString(getValueAt(i, columns.get(ColumnType.LAST_NAME)), ""));
                player.setFirstName(Objects.toString(getValueAt(i, columns.get(ColumnType.FIRST_NAME)), ""));
                player.setCountry(Objects.toString(getValueAt(i, columns.get(ColumnType.COUNTRY)), ""));
                player.setCity(Objects.toString(getValueAt(i, columns.get(ColumnType.TOWN)), ""));
                // The strength text goes through the same parseStrength call that validate uses as
                // a check, so a table that passed validation has strength values that parsed.
                player.setStrength(Strength.parseStrength(getValueAt(i,
                        columns.get(ColumnType.STRENGTH)).toString()));
                player.setPreliminary(preliminary);
                players.add(player);
            }

            return players;
        }

        public void validate() {
            // Starts from an empty list, so problems reflect only the current types and data.
            problems.clear();
            Map<ColumnType, Integer> columnMap = getColumnMap(true);
            checkForColumn(ColumnType.LAST_NAME, columnMap);
            checkForColumn(ColumnType.FIRST_NAME, columnMap);
            checkForColumn(ColumnType.COUNTRY, columnMap);
            checkForColumn(ColumnType.TOWN, columnMap);
            checkForColumn(ColumnType.STRENGTH, columnMap);
            // Parse checks run only when a strength column is mapped, and then on every data row.
            if (columnMap.containsKey(ColumnType.STRENGTH)) {
                int col = columnMap.get(ColumnType.STRENGTH);
                for (int i = 0; i < data.size(); i++) {
                    // A row too short to reach the column reads as empty text, which does not parse.
                    String strength = Objects.toString(getValueAt(i + 1, col), "");
                    try {
                        Strength.parseStrength(strength); // only for
                                                          // check!
                    } catch (IllegalArgumentException e) {
                        // Reports the 1-based data row, the same number as its row header,
                        // together with the text that failed.
                        problems.add(new Problem(i + 1, String.format(GuiMessages
                                .getString("Problem.ParseError"), i + 1, strength)));
                    }
                }
            }

            // On success a single no-problem entry is added, so the list is never empty after
            // validation; valid alone tells success from failure.
            if (problems.size() == 0) {
                valid = true;
                problems.add(new Problem(0, GuiMessages.getString("Problem.NoProblem")));
            } else {
                valid = false;
            }
        }

        private void checkForColumn(ColumnType columnType, Map<ColumnType, Integer> columnMap) {
            // Adds a missing-column problem naming the type through its localized toString.
            if (!columnMap.containsKey(columnType)) {
                problems.add(new Problem(0, String.format(GuiMessages
                        .getString("Problem.MissingColumn"), columnType.toString())));
            }
        }
    }

    /**
     * list model for row headers.
     * 
     */
    class RowModel extends AbstractListModel implements TableModelListener {
        private TableModel tableModel;
        /**
         * Last known row count, used to work out which interval to announce when the table
         * changes.
         */
        private int size;

        public RowModel(TableModel tableModel) {
            super();
            this.tableModel = tableModel;
            size = tableModel.getRowCount();
            tableModel.addTableModelListener(this);
        }

        public Object getElementAt(int index) {
            // Index 0 sits beside the type row and shows no number; index 3 shows "3", the same
            // number problems use for that data row.
            return (index > 0) ? Integer.toString(index) : null;
        }

        public int getSize() {
            return tableModel.getRowCount();
        }

        /**
         * Compares the new row count with the stored one and fires a matching interval event; for
         * example, going from 3 to 5 rows fires added for 3 to 4, and from 5 to 2 fires removed
         * for 2 to 4.
         */
        public void tableChanged(TableModelEvent e) {
            int currentSize = tableModel.getRowCount();
            if (currentSize < size) {
                fireIntervalRemoved(this, currentSize, size - 1);
            } else if (currentSize > size) {
                fireIntervalAdded(this, size, currentSize - 1);
            }
            size = currentSize;
        }
    }

    /**
     * The columntype for a specific column may be edited in a combo box.
     * 
     */
    private static class ColumnType {
        public static final ColumnType LAST_NAME = new ColumnType("ColumnType.LastName");
        public static final ColumnType FIRST_NAME = new ColumnType("ColumnType.FirstName");
        public static final ColumnType COUNTRY = new ColumnType("ColumnType.Country");
        public static final ColumnType TOWN = new ColumnType("ColumnType.Town");
        public static final ColumnType STRENGTH = new ColumnType("ColumnType.Strength");
        public static final ColumnType OTHER = new ColumnType("ColumnType.Other");

        private final String key;

        public ColumnType(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            // The localized name is what the combo box, the type row and the missing-column
            // messages show.
            return GuiMessages.getString(key);
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof ColumnType) ? key.equals(((ColumnType) obj).key) : false;
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        public static Object[] getAvailableColumnTypes() {
            // This order sets the order of choices in the column-type combo box.
            return new Object[] { LAST_NAME, FIRST_NAME, COUNTRY, TOWN, STRENGTH, OTHER };
        }

    }

}
