/*
 * Table cell renderer that draws the normal cell and then outlines it in the table's grid colour.
 * getTableCellRendererComponent stores the table before each paint, so paintComponent can read
 * that table's grid colour.
 */
package goblin.client.gui.components.renderer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BorderCellRenderer extends DefaultTableCellRenderer {
	
	private JTable table;
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		this.table = table;
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
	
	
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		g.setColor(table.getGridColor());
		g.drawRect(0, 0, getSize().width, getSize().height);
	}

}
