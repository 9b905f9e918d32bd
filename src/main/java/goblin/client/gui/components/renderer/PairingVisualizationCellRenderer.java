/*
 * Paints connection lines in a table cell from the cell text, giving each character a 6-pixel
 * column laid out from the right edge. The background is filled first, with the constructor's
 * colour or else the normal background. Each box-drawing character then becomes line segments.
 * Horizontal pieces share one colour chosen from the level ConnectionVisualizationHelper reports
 * for the whole string, and vertical pieces get a colour chosen by the character's position.
 */
package goblin.client.gui.components.renderer;

import goblin.client.models.helper.ConnectionVisualizationHelper;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.table.DefaultTableCellRenderer;

public class PairingVisualizationCellRenderer extends DefaultTableCellRenderer {
	private Color color;
	
	public final static int charWidth = 6;
	
	/**
	 * Both colour lookups cycle through this palette, so with four entries level 5 wraps back to
	 * the first colour.
	 */
	private static final Color[] lineColors = {
		new Color(255, 0, 0),
		new Color(0, 195, 0),
		new Color(195, 0, 195),
		new Color(0, 128, 255),
	};
	
	public PairingVisualizationCellRenderer() {
		this(null);
	}
	
	public PairingVisualizationCellRenderer(Color color) {
		this.color = color;
	}
	
	protected void paintComponent(Graphics g) {
		int height = getSize().height;
		int halfHeight = height / 2;
		int charWidth = PairingVisualizationCellRenderer.charWidth;
		
		g.setColor((color != null) ? color : getBackground());
		g.fillRect(0, 0, getSize().width, height);
		
		String str = this.getText();
		Color horizontalColor = getHorizontalColor(str);
		
		// Characters are drawn from right to left
		for (int idx=0, len=str.length(); idx<len; idx++) {
			// Index 0 takes the rightmost column: in a 60-pixel cell idx 2 spans 42 to 48 with
			// centre 45.
			int right =  getSize().width - idx * charWidth;
			int left = right - charWidth;
			int center = (left + right) / 2;
			
			switch(str.charAt(idx)) {
				case '─':
					g.setColor(horizontalColor);
					g.drawLine(right, halfHeight, left, halfHeight);
					break;
					
				case '│':
					g.setColor(getVerticalColor(idx));
					g.drawLine(center, 0, center, height);
					break;
					
				case '┐':
					g.setColor(horizontalColor);
					g.drawLine(right, halfHeight, center, halfHeight);
					g.setColor(getVerticalColor(idx));
					g.drawLine(center, halfHeight, center, height);
					break;
					
				case '┘':
					g.setColor(horizontalColor);
					g.drawLine(right, halfHeight, center, halfHeight);
					g.setColor(getVerticalColor(idx));
					g.drawLine(center, halfHeight, center, 0);
					break;
					
				case '┼':
					g.setColor(horizontalColor);
					g.drawLine(right, halfHeight, left, halfHeight);
					g.setColor(getVerticalColor(idx));
					g.drawLine(center, 0, center, height);
					break;
					
				// No colour is set here, so the cross uses whatever colour the graphics context
				// last held.
				case 'X':
					g.drawLine(right, 0, left, height);
					g.drawLine(right, height, left, 0);
					break;
			}
		}
	}
	
	private Color getHorizontalColor(String str) {
		int level = ConnectionVisualizationHelper.getLevel(str);
		// Level 1 maps to the first colour; any level below 1 gives null.
		return (level > 0) ? lineColors[(level - 1) % lineColors.length] : null;
	}
	
	private Color getVerticalColor(int idx) {
		// Adjacent positions share a colour: idx 1 and 2 map to entry 0, idx 3 and 4 to entry 1,
		// and idx 0 also gives 0 because integer division truncates toward zero.
		return lineColors[(((idx - 1) / 2) % lineColors.length)];
	}
}
