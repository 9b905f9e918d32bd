/*
 * Edits a tournament's Printing settings. setData keeps the given object and fills a language
 * combo, three number spinners and three check boxes from it; getPrinting writes the controls back
 * into that object and returns it. The language combo's list is rebuilt on each setData call from
 * English plus the tournament's own locale.
 */
package goblin.client.gui.components.dialogs;

import goblin.client.i18n.GuiMessages;
import goblin.common.objects.Tournament.Printing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel that represents the {@link Printing} settings of the printouts and the HTML export.
 */
public class PanelOptionPrinting extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Replaced by setData. getPrinting writes the controls into it and returns it.
	 */
	private Printing printing = new Printing();

	private JComboBox jComboLocale;
	private JSpinner jSpinColumns;
	private JSpinner jSpinBlockSize;
	private JSpinner jSpinFontSize;
	private JCheckBox jCheckHorizontal;
	private JCheckBox jCheckBorders;
	private JCheckBox jCheckColor;

	public PanelOptionPrinting() {
		super();
		initGUI();
	}

	private void initGUI() {
		setLayout(new GridBagLayout());
		jComboLocale = new JComboBox();
		addRow(0, "PanelOptionPrinting.Language", jComboLocale);
		// Integer models make getValue return an Integer, which getPrinting casts. Columns range
		// from 1 to 10, block size from 1 to 20 and font size from 4 to 30.
		jSpinColumns = new JSpinner(new SpinnerNumberModel(2, 1, 10, 1));
		addRow(1, "PanelOptionPrinting.Columns", jSpinColumns);
		jSpinBlockSize = new JSpinner(new SpinnerNumberModel(1, 1, 20, 1));
		addRow(2, "PanelOptionPrinting.PaperBlockSize", jSpinBlockSize);
		jSpinFontSize = new JSpinner(new SpinnerNumberModel(8, 4, 30, 1));
		addRow(3, "PanelOptionPrinting.FontSize", jSpinFontSize);
		jCheckHorizontal = new JCheckBox(GuiMessages.getString("PanelOptionPrinting.Horizontal"));
		// A null key puts the check box in column 0, spanning both columns, with no label beside
		// it.
		addRow(4, null, jCheckHorizontal);
		jCheckBorders = new JCheckBox(GuiMessages.getString("PanelOptionPrinting.Borders"));
		addRow(5, null, jCheckBorders);
		jCheckColor = new JCheckBox(GuiMessages.getString("PanelOptionPrinting.ShowColor"));
		addRow(6, null, jCheckColor);
	}

	private void addRow(int row, String key, JComponent component) {
		if (key != null)
			add(new JLabel(GuiMessages.getString(key)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		// Row 6 is the last row and the only one with vertical weight, so extra height collects
		// below it. A row added after it must take over that weight, or the rows will no longer
		// stay packed at the top.
		add(component, new GridBagConstraints(key != null ? 1 : 0, row, key != null ? 1 : 2, 1, 1.0, row == 6 ? 1.0 : 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
	}

	public Printing getPrinting() {
		// The combo holds raw Locale objects, so the selected item casts directly to Locale.
		printing.setLocale((Locale) jComboLocale.getSelectedItem());
		printing.setColumns((Integer) jSpinColumns.getValue());
		printing.setPaperBlockSize((Integer) jSpinBlockSize.getValue());
		printing.setDefaultFontSize((Integer) jSpinFontSize.getValue());
		printing.setHorizontalPrinting(jCheckHorizontal.isSelected());
		printing.setUseBoardersForPlaceCards(jCheckBorders.isSelected());
		printing.setShowColorInRatingList(jCheckColor.isSelected());
		return printing;
	}

	/**
	 * @param pageFormat the page set up in File > Page setup; this panel does not change it
	 */
	public void setData(Printing printing, PageFormat pageFormat) {
		this.printing = printing;
		// The texts of printouts exist in English; a tournament's other language is kept.
		DefaultComboBoxModel locales = new DefaultComboBoxModel(new Locale[] { Locale.ENGLISH });
		if (!Locale.ENGLISH.equals(printing.getLocale()))
			locales.addElement(printing.getLocale());
		jComboLocale.setModel(locales);
		// The tournament's locale is always in the list just built, so it becomes the selection.
		jComboLocale.setSelectedItem(printing.getLocale());
		jSpinColumns.setValue(printing.getColumns());
		jSpinBlockSize.setValue(printing.getPaperBlockSize());
		jSpinFontSize.setValue(printing.getDefaultFontSize());
		jCheckHorizontal.setSelected(printing.isHorizontalPrinting());
		jCheckBorders.setSelected(printing.isUseBoardersForPlaceCards());
		jCheckColor.setSelected(printing.isShowColorInRatingList());
	}
}
