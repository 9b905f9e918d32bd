/*
 * Stand-in for the JDNC incubator's JTableComboBox, which no registry serves. Written from its
 * only caller, goblin.client.gui.dialogs.PlayerEdit: a combo box over the rows of a table model,
 * each row shown by one of its columns, whose selected index is the selected table row.
 */
package org.jdesktop.jdnc.incubator.jxcombobox;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.TableModel;

public class JTableComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;

	/**
	 * Offers one item per row of the table; an item reads as the value in displayColumn.
	 */
	@SuppressWarnings("unchecked")
	public void setModel(TableModel tableModel, int displayColumn) {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (int row = 0; row < tableModel.getRowCount(); row++)
			model.addElement(new Row(tableModel, row, displayColumn));
		setModel(model);
	}

	/** One table row; rows are told apart by identity, so equal names stay separate items. */
	private static class Row {
		private final TableModel tableModel;
		private final int row;
		private final int column;

		Row(TableModel tableModel, int row, int column) {
			this.tableModel = tableModel;
			this.row = row;
			this.column = column;
		}

		@Override
		public String toString() {
			return String.valueOf(tableModel.getValueAt(row, column));
		}
	}
}
