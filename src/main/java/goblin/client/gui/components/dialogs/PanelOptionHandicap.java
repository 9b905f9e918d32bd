/*
 * Edits a tournament's Handicap object through Swing controls laid out in an 11-row grid of labels
 * and controls. setHandicap keeps the given object and fills every control from it, and
 * getHandicap copies the controls back into that same object and returns it, so a caller edits a
 * tournament's settings by calling setHandicap first. The global-strategy combo decides which
 * strategy panels are enabled: the all-same panel or the five per-pairing panels. Enum values are
 * shown through I18nComboBoxModel and read back by unwrapping the selected I18nContainer.
 */
package goblin.client.gui.components.dialogs;

import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18nContainer;
import goblin.client.models.I18nComboBoxModel;
import goblin.common.objects.Tournament.Handicap;
import goblin.common.objects.Tournament.Handicap.GlobalStrategy;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.RoundingMode;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel that represents a {@link Handicap}: the global strategy, one strategy for all games or
 * one per kind of pairing, komi, rounding and SOS.
 */
public class PanelOptionHandicap extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Replaced by setHandicap. getHandicap writes the controls into it and returns it.
	 */
	private Handicap handicap = new Handicap();

	private JComboBox jComboGlobal;
	private PanelStrategy panelAllSame;
	/**
	 * Indexed by Handicap.STRATEGY_TOP_TOP (0) to STRATEGY_OTHER_OTHER (4).
	 */
	private PanelStrategy[] panelDifferent = new PanelStrategy[5];
	private JSpinner jSpinKomi;
	private JSpinner jSpinKomiHandicap;
	private JComboBox jComboRounding;
	private JCheckBox jCheckSos;

	public PanelOptionHandicap() {
		super();
		initGUI();
	}

	private void initGUI() {
		setLayout(new GridBagLayout());
		jComboGlobal = new JComboBox(new I18nComboBoxModel<GlobalStrategy>(GlobalStrategy.values()));
		addRow(0, "PanelOptionHandicap.GlobalStrategy", jComboGlobal);
		jComboGlobal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateEnabledState();
			}
		});
		panelAllSame = new PanelStrategy();
		addRow(1, "PanelOptionHandicap.AllSame", panelAllSame);
		// The labels must follow the order of the Handicap strategy indices, because label i is
		// placed beside panelDifferent[i], and that panel is saved as strategy i.
		String[] kinds = { "TopTop", "TopOther", "BottomBottom", "BottomOther", "OtherOther" };
		for (int i = 0; i < panelDifferent.length; i++) {
			panelDifferent[i] = new PanelStrategy();
			addRow(2 + i, "PanelOptionHandicap." + kinds[i], panelDifferent[i]);
		}
		// The komi rows start at 7, after the per-pairing rows 2 to 6. The double model makes
		// getValue return a Double, which getHandicap casts.
		jSpinKomi = new JSpinner(new SpinnerNumberModel(0.0, -100.0, 100.0, 0.5));
		addRow(7, "PanelOptionHandicap.Komi", jSpinKomi);
		jSpinKomiHandicap = new JSpinner(new SpinnerNumberModel(0.0, -100.0, 100.0, 0.5));
		addRow(8, "PanelOptionHandicap.KomiWithHandicap", jSpinKomiHandicap);
		jComboRounding = new JComboBox(new I18nComboBoxModel<RoundingMode>(new RoundingMode[] { RoundingMode.UNNECESSARY,
				RoundingMode.CEILING, RoundingMode.FLOOR }));
		addRow(9, "PanelOptionHandicap.Rounding", jComboRounding);
		jCheckSos = new JCheckBox(GuiMessages.getString("PanelOptionHandicap.SosRespectsHandicap"));
		// The SOS box spans both columns and is the only cell with vertical weight, so extra
		// height collects below it and the rows stay packed at the top.
		add(jCheckSos, new GridBagConstraints(0, 10, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(10, 10, 0, 10), 0, 0));
	}

	/**
	 * Puts a translated label in column 0 and the control in column 1. Only column 1 has
	 * horizontal weight and neither cell fills, so widening the panel adds space to the right of
	 * the controls.
	 */
	private void addRow(int row, String key, JComponent component) {
		add(new JLabel(GuiMessages.getString(key)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(component, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 10, 0, 10), 0, 0));
	}

	@SuppressWarnings("unchecked")
	private GlobalStrategy getGlobalStrategy() {
		// Unwraps the enum from the selected I18nContainer. The model holds only GlobalStrategy
		// containers, which is what makes the unchecked cast hold.
		return ((I18nContainer<GlobalStrategy>) jComboGlobal.getSelectedItem()).getObject();
	}

	/**
	 * Only the strategies that the chosen global strategy uses can be edited.
	 */
	private void updateEnabledState() {
		// With a global strategy other than AllSame or Different, all six panels end up disabled.
		panelAllSame.setEnabled(getGlobalStrategy() == GlobalStrategy.AllSame);
		for (PanelStrategy panel : panelDifferent)
			panel.setEnabled(getGlobalStrategy() == GlobalStrategy.Different);
	}

	@SuppressWarnings("unchecked")
	public Handicap getHandicap() {
		// The strategies of both modes are written, whichever panels are enabled, so switching the
		// global strategy later still finds the values last shown in the other panels.
		handicap.setGlobalStrategy(getGlobalStrategy());
		handicap.setStrategy(Handicap.STRATEGY_ALL_SAME, panelAllSame.getStrategy());
		for (int i = 0; i < panelDifferent.length; i++)
			handicap.setStrategy(i, panelDifferent[i].getStrategy());
		handicap.setKomi((Double) jSpinKomi.getValue());
		handicap.setKomiWithHandicap((Double) jSpinKomiHandicap.getValue());
		// The rounding combo holds only the three modes listed in initGUI, so the value read here
		// is UNNECESSARY, CEILING or FLOOR.
		handicap.setRoundHandicap(((I18nContainer<RoundingMode>) jComboRounding.getSelectedItem()).getObject());
		handicap.setSosRespectsHandicap(jCheckSos.isSelected());
		return handicap;
	}

	/**
	 * @param useRating the strategies' strength limits are shown as ratings if true
	 */
	public void setHandicap(Handicap handicap, boolean useRating) {
		// The given object is kept, so a later getHandicap writes into and returns the caller's
		// instance rather than a fresh one.
		this.handicap = handicap;
		// Only the all-same strategy has a strength limit.
		panelAllSame.setStrategy(handicap.getStrategy(Handicap.STRATEGY_ALL_SAME), true, useRating);
		for (int i = 0; i < panelDifferent.length; i++)
			panelDifferent[i].setStrategy(handicap.getStrategy(i), false, useRating);
		jSpinKomi.setValue(handicap.getKomi());
		jSpinKomiHandicap.setValue(handicap.getKomiWithHandicap());
		// A fresh container wrapping the value is passed, so the match against the model's entries
		// rests on I18nContainer's equality.
		jComboRounding.setSelectedItem(new I18nContainer<RoundingMode>(handicap.getRoundHandicap()));
		jCheckSos.setSelected(handicap.isSosRespectsHandicap());
		// The global strategy is selected last and the enabled state is then set explicitly, so
		// the panels follow the loaded strategy once all of them have been filled.
		jComboGlobal.setSelectedItem(new I18nContainer<GlobalStrategy>(handicap.getGlobalStrategy()));
		updateEnabledState();
	}
}
