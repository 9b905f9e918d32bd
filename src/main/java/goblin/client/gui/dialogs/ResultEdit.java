/*
 * Swing modal dialog in which the user sets a game's result: still open, missing, or ended with a
 * result type and either a winner colour or a points score for each side. setResult must be called
 * before getResult, because it stores the Result object and loads its values into the widgets, and
 * getResult writes the user's choices back into that same object. The three winner radios switch
 * the colour panel on or off. The type combo, together with the tournament's isAllowEditWeight
 * rating setting, decides whether colour radios or point spinners are shown. OK marks the dialog
 * approved and hides it, while Cancel only hides it.
 */
package goblin.client.gui.dialogs;

import goblin.client.Controller;
import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18nContainer;
import goblin.client.models.I18nComboBoxModel;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Game.Result.Type;
import goblin.common.objects.Game.Result.Winner;
import goblin.common.objects.Identifiable;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Dialog for editing the result of a game.
 * 
 */
public class ResultEdit extends AutoClosableDialog {

	/**
	 * Uses the private constructor with no controller or parent, so initGUI is not run and every
	 * widget field stays null.
	 */
	public static Object getGUIBuilderInstance() {
		return new ResultEdit(null, null, false);
	}

	private JLabel jLabelGame;
	private JRadioButton jRadioOpen;
	private JRadioButton jRadioResult;
	private JPanel jPanelColor;
	private JPanel jPanelHahn;
	private JPanel jPanelNormal;
	private JSpinner jSpinnerBlack;
	private JPanel jPanel1;
	private ButtonGroup groupColor;
	private ButtonGroup groupWinner;
	private JButton jButtonCancel;
	private JButton jButtonOk;
	private JPanel jPanel2;
	private JRadioButton jRadioMissing;
	private JComboBox jComboType;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JSpinner jSpinnerWhite;
	private JLabel jLabelWhite;
	private JLabel jLabelBlack;
	private JRadioButton jRadioJigo;
	private JRadioButton jRadioWhite;
	private JRadioButton jRadioBlack;

	/**
	 * Set only by setResult; getResult mutates and returns this same instance rather than building
	 * a new one.
	 */
	private Result result;

	private ResultEdit(Controller controller, JFrame parent, boolean modal) {
		super(controller, parent, modal);
	}

	/**
	 * Always modal; widgets are built before the dialog is centred on the parent.
	 */
	public ResultEdit(Controller controller, JFrame parent) {
		this(controller, parent, true);
		initGUI();
		setLocationRelativeTo(parent);
	}

	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			this.setTitle(GuiMessages.getString("ResultEdit.Title"));
			getContentPane().setLayout(thisLayout);
			// groupWinner will hold Open, Ended (jRadioResult) and Missing; groupColor holds
			// Black, White and Jigo, so one choice at most is selected within each group.
			groupWinner = new ButtonGroup();
			groupColor = new ButtonGroup();
			{
				jLabelGame = new JLabel();
				this.getContentPane().add(jLabelGame,
						new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets(10, 15, 0, 15), 0, 0));
				jLabelGame.setText(GuiMessages.getString("ResultEdit.ResultFor"));
			}

			{
				jRadioOpen = new JRadioButton();
				this.getContentPane().add(jRadioOpen, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
				groupWinner.add(jRadioOpen);
				jRadioOpen.setText(GuiMessages.getString("ResultEdit.Open"));
				jRadioOpen.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						jRadioWinnerActionPerformed(evt);
					}
				});
			}

			{
				// Holds two alternative panels side by side: jPanelNormal with the colour radios
				// and jPanelHahn with the point spinners; jComboTypeActionPerformed shows one and
				// hides the other.
				jPanelColor = new JPanel();
				GridBagLayout jPanel3Layout = new GridBagLayout();
				jPanel3Layout.columnWidths = new int[] { -1 };
				jPanelColor.setLayout(jPanel3Layout);
				this.getContentPane().add(jPanelColor, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 50, 0, 15), 0, 0));
				{
					jPanelNormal = new JPanel();
					GridBagLayout jPanel4Layout = new GridBagLayout();
					jPanelNormal.setLayout(jPanel4Layout);
					jPanelColor.add(jPanelNormal, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					{
						jRadioBlack = new JRadioButton();
						jPanelNormal.add(jRadioBlack, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
						jRadioBlack.setText(GuiMessages.getString("ResultEdit.Black"));
						groupColor.add(jRadioBlack);
					}
					{
						jRadioWhite = new JRadioButton();
						jPanelNormal.add(jRadioWhite, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
						jRadioWhite.setText(GuiMessages.getString("ResultEdit.White"));
						groupColor.add(jRadioWhite);
					}
					{
						jRadioJigo = new JRadioButton();
						jPanelNormal.add(jRadioJigo, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
								GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
						jRadioJigo.setText(GuiMessages.getString("ResultEdit.Jigo"));
						groupColor.add(jRadioJigo);
					}
				}
				{
					jPanelHahn = new JPanel();
					GridBagLayout jPanel2Layout = new GridBagLayout();
					jPanelColor.add(jPanelHahn, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					jPanelHahn.setLayout(jPanel2Layout);
					{
						jLabelBlack = new JLabel();
						jPanelHahn.add(jLabelBlack, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
						jLabelBlack.setText(GuiMessages.getString("ResultEdit.Black"));
					}
					{
						jLabelWhite = new JLabel();
						jPanelHahn.add(jLabelWhite, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
						jLabelWhite.setText(GuiMessages.getString("ResultEdit.White"));
					}
					{
						jSpinnerBlack = new JSpinner();
						jPanelHahn.add(jSpinnerBlack, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
						// Double model from -999.5 to 999.5 in half-point steps, e.g. 6.5 or 7.0;
						// getResult casts the value to Double, so the model must stay
						// double-based.
						jSpinnerBlack.setModel(new SpinnerNumberModel(0d, -999.5d, 999.5d, 0.5d));
						jSpinnerBlack.setMinimumSize(new java.awt.Dimension(60, 20));
						jSpinnerBlack.setPreferredSize(new java.awt.Dimension(60, 20));
						// The handler registers itself on the spinner's text field in its
						// constructor, so no reference to it needs to be kept.
						new FocusHandler(jSpinnerBlack);
					}
					{
						jSpinnerWhite = new JSpinner();
						jPanelHahn.add(jSpinnerWhite, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
						jSpinnerWhite.setModel(new SpinnerNumberModel(0d, -999.5d, 999.5d, 0.5d));
						jSpinnerWhite.setMinimumSize(new java.awt.Dimension(60, 20));
						jSpinnerWhite.setPreferredSize(new java.awt.Dimension(60, 20));
						new FocusHandler(jSpinnerWhite);
					}
					{
						jLabel1 = new JLabel();
						jPanelHahn.add(jLabel1, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
						jLabel1.setText(GuiMessages.getString("ResultEdit.Points"));
					}
					{
						jLabel2 = new JLabel();
						jPanelHahn.add(jLabel2, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
						jLabel2.setText(GuiMessages.getString("ResultEdit.Points"));
					}
				}
			}

			{
				jRadioMissing = new JRadioButton();
				this.getContentPane().add(jRadioMissing, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
				groupWinner.add(jRadioMissing);
				jRadioMissing.setText(GuiMessages.getString("ResultEdit.Missing"));
				jRadioMissing.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						jRadioWinnerActionPerformed(evt);
					}
				});
			}

			{
				jPanel2 = new JPanel();
				GridBagLayout jPanel2Layout1 = new GridBagLayout();
				this.getContentPane().add(jPanel2, new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
						GridBagConstraints.NONE, new Insets(10, 40, 15, 15), 0, 0));
				jPanel2.setLayout(jPanel2Layout1);
				{
					jButtonOk = new JButton();
					jPanel2.add(jButtonOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
					jButtonOk.setText(GuiMessages.getString("ResultEdit.Ok"));
					jButtonOk.setPreferredSize(new java.awt.Dimension(110, 25));
					jButtonOk.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							jButtonOkActionPerformed(evt);
						}
					});
				}
				{
					jButtonCancel = new JButton();
					jPanel2.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(10, 20, 0, 0), 0, 0));
					jButtonCancel.setText(GuiMessages.getString("ResultEdit.Cancel"));
					jButtonCancel.setPreferredSize(new java.awt.Dimension(110, 25));
					jButtonCancel.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							jButtonCancelActionPerformed(evt);
						}
					});
				}
			}

			{
				jPanel1 = new JPanel();
				GridBagLayout jPanel1Layout = new GridBagLayout();
				this.getContentPane().add(jPanel1, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				jPanel1.setLayout(jPanel1Layout);
				{
					jComboType = new JComboBox();
					jPanel1.add(jComboType, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
					jComboType.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							jComboTypeActionPerformed(evt);
						}
					});
					// Each Result.Type is wrapped in an I18nContainer; getSelectedResultType
					// unwraps the selected one again.
					jComboType.setModel(new I18nComboBoxModel(Result.Type.values()));
				}
				{
					jRadioResult = new JRadioButton();
					jPanel1.add(jRadioResult, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
					groupWinner.add(jRadioResult);
					jRadioResult.setBounds(89, -2, 21, 21);
					jRadioResult.setText(GuiMessages.getString("ResultEdit.Ended"));
					jRadioResult.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							jRadioWinnerActionPerformed(evt);
						}
					});
				}
			}
			this.setResizable(false);
			this.setPreferredSize(new java.awt.Dimension(450, 376));

			// Pressing Enter anywhere in the dialog triggers OK.
			getRootPane().setDefaultButton(jButtonOk);
			jSpinnerBlack.requestFocusInWindow();
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recurses into nested JPanels, so disabling jPanelColor also disables the radios and spinners
	 * inside jPanelNormal and jPanelHahn; children of other container types are not visited.
	 */
	private void enablePanel(JPanel panel, boolean enable) {
		for (Component component : panel.getComponents()) {
			component.setEnabled(enable);
			if (component instanceof JPanel)
				enablePanel((JPanel) component, enable);
		}
	}

	/**
	 * Jigo's enabled state follows Black's, which enablePanel and the combo handler have already
	 * set.
	 */
	private void enableRadios() {
		if (jRadioBlack.isEnabled())
			jRadioJigo.setEnabled(true);
		else {
			jRadioJigo.setEnabled(false);
			jRadioJigo.setSelected(false);
		}
		// If no colour is chosen, getResult falls through to JIGO; auto-selecting Black while the
		// radios are usable keeps an empty group from silently becoming a draw.
		if (!jRadioBlack.isSelected() && !jRadioWhite.isSelected() && !jRadioJigo.isSelected()
				&& jRadioBlack.isEnabled())
			jRadioBlack.setSelected(true);
	}

	/**
	 * Shared by Open, Ended and Missing: the colour panel is enabled only when the click came from
	 * Ended.
	 */
	private void jRadioWinnerActionPerformed(ActionEvent evt) {
		enablePanel(jPanelColor, evt.getSource().equals(jRadioResult));
		enableRadios();
	}

	private void jComboTypeActionPerformed(ActionEvent evt) {
		// Read from the tournament's rating properties on every change, so the dialog follows the
		// current setting.
		boolean allowEditWeight = getController().getSubTournaments().getInfo().getProperties().getRating()
				.isAllowEditWeight();
		// NORMAL with editable weight shows the spinners; NORMAL without it shows the colour
		// radios, where Jigo is allowed if the radios are enabled.
		if (Result.Type.NORMAL.equals(getSelectedResultType())) {
			jPanelNormal.setVisible(!allowEditWeight);
			jPanelHahn.setVisible(allowEditWeight);
			jRadioJigo.setEnabled(jRadioBlack.isEnabled());
		} else {
			jPanelNormal.setVisible(true);
			jPanelHahn.setVisible(false);
			jRadioJigo.setEnabled(false);
			// A jigo chosen before gives way to Black, as a colour must stay chosen.
			if (jRadioJigo.isSelected())
				jRadioBlack.setSelected(true);
		}
	}

	private Result.Type getSelectedResultType() {
		if (jComboType.getSelectedItem() != null)
			return (Result.Type) ((I18nContainer) jComboType.getSelectedItem()).getObject();
		// Null when the combo has no selection; getResult then stores a null type.
		return null;
	}

	/**
	 * Checks Open, then Missing, then treats anything else as ended; for Open and Missing only the
	 * winner is changed, and type and points keep their earlier values.
	 */
	public Result getResult() {
		boolean allowEditWeight = getController().getSubTournaments().getInfo().getProperties().getRating()
				.isAllowEditWeight();
		if (jRadioOpen.isSelected())
			result.setWinner(Winner.OPEN);
		else if (jRadioMissing.isSelected())
			result.setWinner(Winner.MISSING);
		else {
			// Set before the winner test, because the points branch tests the stored type rather
			// than the combo.
			result.setResultType(getSelectedResultType());

			if (allowEditWeight && Type.NORMAL.equals(result.getResultType())) {
				// Example: Black 6.5 and White 7.0 gives WHITE; 7.0 and 7.0 gives JIGO. The winner
				// is derived from the points, and the colour radios are ignored.
				result.setPointsBlack((Double) jSpinnerBlack.getValue());
				result.setPointsWhite((Double) jSpinnerWhite.getValue());
				if (result.getPointsBlack() > result.getPointsWhite())
					result.setWinner(Winner.BLACK);
				else if (result.getPointsBlack() < result.getPointsWhite())
					result.setWinner(Winner.WHITE);
				else
					result.setWinner(Winner.JIGO);
			} else if (jRadioBlack.isSelected())
				result.setWinner(Winner.BLACK);
			else if (jRadioWhite.isSelected())
				result.setWinner(Winner.WHITE);
			else
				result.setWinner(Winner.JIGO);
		}
		return result;
	}

	/**
	 * Loads the given Result into the widgets; result.getGame() and its players must be non-null,
	 * as they are dereferenced directly.
	 */
	public void setResult(Result result) {
		this.result = result;

		Identifiable black = result.getGame().getBlack().getObject();
		Identifiable white = result.getGame().getWhite().getObject();
		jLabelGame.setText(GuiMessages.getString("ResultEdit.ResultFor") + result.getGame());

		jLabelBlack.setText(String.format(GuiMessages.getString("ResultEdit.BlackName"), black));
		jLabelWhite.setText(String.format(GuiMessages.getString("ResultEdit.WhiteName"), white));

		jRadioBlack.setText(String.format(GuiMessages.getString("ResultEdit.BlackName"), black));
		jRadioWhite.setText(String.format(GuiMessages.getString("ResultEdit.WhiteName"), white));

		// JComboBox looks for a model item equal to the given object, so a fresh wrapper selects
		// the matching type only through I18nContainer's equals; the action event this fires runs
		// jComboTypeActionPerformed, which switches between the radio and spinner panels.
		jComboType.setSelectedItem(new I18nContainer<Result.Type>(result.getResultType()));
		// Spinners are filled even when hidden, so switching the type later shows the stored
		// points.
		jSpinnerBlack.setValue(result.getPointsBlack());
		jSpinnerWhite.setValue(result.getPointsWhite());

		// doClick fires the same action listeners as a user click, so clicking Ended runs
		// jRadioWinnerActionPerformed and enables the colour panel.
		switch (result.getWinner()) {
		case BLACK:
			jRadioResult.doClick();
			jRadioBlack.doClick();
			break;
		case WHITE:
			jRadioWhite.doClick();
			jRadioResult.doClick();
			break;
		case JIGO:
			jRadioJigo.doClick();
			jRadioResult.doClick();
			break;
		case OPEN:
			jRadioOpen.doClick();
			break;
		case MISSING:
			jRadioMissing.doClick();
			break;
		}
		// Run again after the clicks so that Jigo's state and the default Black selection match
		// the final enabled state.
		enableRadios();
		jSpinnerBlack.requestFocusInWindow();
	}

	/**
	 * Hides the dialog without calling setApproved.
	 */
	private void jButtonCancelActionPerformed(ActionEvent evt) {
		setVisible(false);
	}

	/**
	 * Approval is set before hiding, so whatever code continues once the modal dialog closes
	 * already sees it approved.
	 */
	private void jButtonOkActionPerformed(ActionEvent evt) {
		setApproved(true);
		setVisible(false);
	}

	/**
	 * Selects the whole text of a spinner's field whenever it gains focus, so typing replaces the
	 * number instead of inserting into it.
	 */
	private static class FocusHandler implements FocusListener {

		private final JTextField field;
		private Runnable selector;

		public FocusHandler(JSpinner spinner) {
			JTextField field = null;
			// Only a JSpinner.DefaultEditor exposes a text field; for any other editor the cast
			// fails, field stays null and no listener is registered.
			try {
				field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
				field.addFocusListener(this);
			} catch (RuntimeException e) {
			}
			this.field = field;
		}

		@Override
		public void focusGained(FocusEvent e) {
			// The Runnable is created on first focus and then reused for every later focus event.
			if (selector == null) {
				selector = new Runnable() {
					@Override
					public void run() {
						field.selectAll();
					}
				};
			}
			// Deferred with invokeLater so the selection runs after the current focus event has
			// been handled.
			SwingUtilities.invokeLater(selector);
		}

		@Override
		public void focusLost(FocusEvent e) {
		}
	}
}
