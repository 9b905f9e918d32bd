/*
 * Edits a tournament's pairing Weightings plus one board-numbering flag. setWeightings keeps the
 * given object and fills every spinner and the top-group combo from it; getWeightings writes them
 * back into that object and returns it. The board-numbering check box is not part of Weightings
 * and is read and set on its own through isBoardNumberingStrengthFirst and
 * setBoardNumberingStrengthFirst. The top-group combo enables the rank spinner only for automatic
 * selection.
 */
package goblin.client.gui.components.dialogs;

import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18nContainer;
import goblin.client.models.I18nComboBoxModel;
import goblin.common.objects.Tournament.Weightings;
import goblin.common.objects.Tournament.Weightings.TopBarSelectionType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel that represents the pairing {@link Weightings} and the order of the board numbers.
 */
public class PanelOptionWeightings extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * The largest factor offered. A factor multiplies values of up to a few hundred, and the
	 * pairing scales each cost by 4, so a pair's cost stays below 1e10, the range in which the
	 * matching is exact.
	 */
	private static final long MAX_FACTOR = 1000000L;

	/**
	 * The largest repeat factor offered. It is the cost of each earlier game of a pair and caps
	 * the group difference cost, which at the default factor and power reaches 1e8 only at a
	 * score gap of 79 points. A pair that played ten times still costs below 1e10.
	 */
	private static final long MAX_REPEAT_FACTOR = 100000000L;

	/**
	 * Replaced by setWeightings. getWeightings writes the controls into it and returns it.
	 */
	private Weightings weightings = new Weightings();

	private JSpinner jSpinRepeat;
	private JSpinner jSpinGroupFactor;
	private JSpinner jSpinGroupPower;
	private JSpinner jSpinPercentageScore;
	private JSpinner jSpinOddManTop;
	private JSpinner jSpinOddManOther;
	private JSpinner jSpinOddManRepeat;
	private JSpinner jSpinSeedTop;
	private JSpinner jSpinSeedOther;
	private JSpinner jSpinBlackWhite;
	private JSpinner jSpinSameCountry;
	private JSpinner jSpinSameClub;
	private JSpinner jSpinStrengthFor;
	private JSpinner jSpinStrengthDiff;
	private JComboBox jComboTopBar;
	private JSpinner jSpinTopBarRank;
	private JCheckBox jCheckStrengthFirst;

	public PanelOptionWeightings() {
		super();
		initGUI();
	}

	private void initGUI() {
		setLayout(new GridBagLayout());
		// row advances once per control, placing the controls in rows 0 to 15 in the order below,
		// with the check box at row 16.
		int row = 0;
		// The bounds are Long objects, so the model holds Longs and getValue returns a Long,
		// matching the Long casts in getWeightings. Plain int literals would give Integer values,
		// and those casts would throw ClassCastException.
		jSpinRepeat = addRow(row++, "Repeat", new SpinnerNumberModel(Long.valueOf(0), Long.valueOf(0), Long.valueOf(MAX_REPEAT_FACTOR), Long.valueOf(1)));
		jSpinGroupFactor = addFactor(row++, "NotSameGroupFactor");
		// The power runs from 0.0 to 4.0 in steps of 0.1 and is read back as a Double. Percentage
		// score, strength-for and top-group rank use int models and are read as Integer.
		jSpinGroupPower = addRow(row++, "NotSameGroupPower", new SpinnerNumberModel(0.0, 0.0, 4.0, 0.1));
		jSpinPercentageScore = addRow(row++, "PercentageScore", new SpinnerNumberModel(0, 0, 100, 1));
		jSpinOddManTop = addFactor(row++, "OddManTop");
		jSpinOddManOther = addFactor(row++, "OddManOther");
		jSpinOddManRepeat = addFactor(row++, "OddManRepeat");
		jSpinSeedTop = addFactor(row++, "SeedTop");
		jSpinSeedOther = addFactor(row++, "SeedOther");
		jSpinBlackWhite = addFactor(row++, "BlackWhiteBalance");
		jSpinSameCountry = addFactor(row++, "SameCountry");
		jSpinSameClub = addFactor(row++, "SameClub");
		jSpinStrengthFor = addRow(row++, "ToBigStrengthFor", new SpinnerNumberModel(0, 0, 100, 1));
		jSpinStrengthDiff = addFactor(row++, "ToBigStrengthDiff");
		// Manual selection of the top group is not implemented by the pairing, so it is not
		// offered.
		jComboTopBar = new JComboBox(new I18nComboBoxModel<TopBarSelectionType>(new TopBarSelectionType[] {
				TopBarSelectionType.TOPBAR, TopBarSelectionType.AUTO }));
		addRow(row++, "TopBarSelection", jComboTopBar);
		// The listener reads jSpinTopBarRank, which is created only below. Adding a listener fires
		// nothing, and initGUI never changes the selection, so the spinner exists before the
		// listener first runs.
		jComboTopBar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jSpinTopBarRank.setEnabled(getTopBarSelectionType() == TopBarSelectionType.AUTO);
			}
		});
		jSpinTopBarRank = addRow(row++, "TopBarRank", new SpinnerNumberModel(1, 1, 10000, 1));
		jCheckStrengthFirst = new JCheckBox(GuiMessages.getString("PanelOptionWeightings.BoardNumberingStrengthFirst"));
		add(jCheckStrengthFirst, new GridBagConstraints(0, row, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
	}

	private JSpinner addFactor(int row, String name) {
		// Every factor row shares the range 0 to MAX_FACTOR with step 1, held as Longs.
		return addRow(row, name, new SpinnerNumberModel(Long.valueOf(0), Long.valueOf(0), Long.valueOf(MAX_FACTOR), Long.valueOf(1)));
	}

	private JSpinner addRow(int row, String name, SpinnerNumberModel model) {
		JSpinner spinner = new JSpinner(model);
		// A fixed preferred size gives all spinners the same width, whichever model they hold.
		spinner.setPreferredSize(new java.awt.Dimension(110, 20));
		addRow(row, name, spinner);
		return spinner;
	}

	private void addRow(int row, String name, JComponent component) {
		// name is the suffix of the translation key, so "Repeat" looks up
		// PanelOptionWeightings.Repeat.
		add(new JLabel(GuiMessages.getString("PanelOptionWeightings." + name)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
		add(component, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 10, 0, 10), 0, 0));
	}

	@SuppressWarnings("unchecked")
	private TopBarSelectionType getTopBarSelectionType() {
		return ((I18nContainer<TopBarSelectionType>) jComboTopBar.getSelectedItem()).getObject();
	}

	public Weightings getWeightings() {
		// Each cast must match the model type chosen in initGUI: Long for the factor rows and the
		// repeat factor, Double for the power, and Integer for percentage, strength-for and rank.
		weightings.setRepeatFactor((Long) jSpinRepeat.getValue());
		weightings.setNotSameGroupFactor((Long) jSpinGroupFactor.getValue());
		weightings.setNotSameGroupPower((Double) jSpinGroupPower.getValue());
		weightings.setPercentageScore((Integer) jSpinPercentageScore.getValue());
		weightings.setOddManTop((Long) jSpinOddManTop.getValue());
		weightings.setOddManOther((Long) jSpinOddManOther.getValue());
		weightings.setOddManRepeat((Long) jSpinOddManRepeat.getValue());
		weightings.setSeedTop((Long) jSpinSeedTop.getValue());
		weightings.setSeedOther((Long) jSpinSeedOther.getValue());
		weightings.setBlackWhiteBalance((Long) jSpinBlackWhite.getValue());
		weightings.setSameCountry((Long) jSpinSameCountry.getValue());
		weightings.setSameClub((Long) jSpinSameClub.getValue());
		weightings.setToBigStrengthFor((Integer) jSpinStrengthFor.getValue());
		weightings.setToBigStrengthDiff((Long) jSpinStrengthDiff.getValue());
		weightings.setTopBarSelectionType(getTopBarSelectionType());
		// The rank is written even while its spinner is disabled, so a rank chosen under AUTO
		// survives switching to TOPBAR.
		weightings.setTopBarSelectionOption((Integer) jSpinTopBarRank.getValue());
		return weightings;
	}

	public void setWeightings(Weightings weightings) {
		this.weightings = weightings;
		jSpinRepeat.setValue(weightings.getRepeatFactor());
		jSpinGroupFactor.setValue(weightings.getNotSameGroupFactor());
		jSpinGroupPower.setValue(weightings.getNotSameGroupPower());
		jSpinPercentageScore.setValue(weightings.getPercentageScore());
		jSpinOddManTop.setValue(weightings.getOddManTop());
		jSpinOddManOther.setValue(weightings.getOddManOther());
		jSpinOddManRepeat.setValue(weightings.getOddManRepeat());
		jSpinSeedTop.setValue(weightings.getSeedTop());
		jSpinSeedOther.setValue(weightings.getSeedOther());
		jSpinBlackWhite.setValue(weightings.getBlackWhiteBalance());
		jSpinSameCountry.setValue(weightings.getSameCountry());
		jSpinSameClub.setValue(weightings.getSameClub());
		jSpinStrengthFor.setValue(weightings.getToBigStrengthFor());
		jSpinStrengthDiff.setValue(weightings.getToBigStrengthDiff());
		// A fresh container around the stored type is selected, so the match with the combo's
		// entries rests on I18nContainer's equality.
		jComboTopBar.setSelectedItem(new I18nContainer<TopBarSelectionType>(weightings.getTopBarSelectionType()));
		jSpinTopBarRank.setValue(weightings.getTopBarSelectionOption());
		// The rank spinner's enabled state is set from the combo directly, so it is right after
		// loading whether or not the selection change fired the listener.
		jSpinTopBarRank.setEnabled(getTopBarSelectionType() == TopBarSelectionType.AUTO);
	}

	/**
	 * The flag is read straight from the check box; it is never stored in the weightings object.
	 */
	public boolean isBoardNumberingStrengthFirst() {
		return jCheckStrengthFirst.isSelected();
	}

	public void setBoardNumberingStrengthFirst(boolean boardNumberingStrengthFirst) {
		jCheckStrengthFirst.setSelected(boardNumberingStrengthFirst);
	}
}
