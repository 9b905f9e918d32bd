/*
 * Modal confirmation for deleting a tournament, where the answer is the state of a checkbox rather
 * than which button was pressed. showDialog blocks in setVisible(true) because the dialog is
 * modal, and it reads the checkbox once the dialog is hidden. OK hides the dialog and leaves the
 * checkbox as it is, while Cancel unchecks it first. Pressing OK with the box ticked returns true,
 * and Cancel always returns false.
 */
package goblin.client.gui.dialogs;

import goblin.client.Controller;
import goblin.client.i18n.GuiMessages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class QueryTournamentDelete extends AutoClosableDialog {
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JButton jButtonCancel;
	private JButton jButtonOk;
	private JCheckBox jCheckBox1;

	/**
	 * Relies on modality: setVisible(true) returns only after the dialog is hidden, so the
	 * checkbox holds the user's final choice.
	 */
	public static boolean showDialog(Controller controller, JFrame parent) {
		QueryTournamentDelete dialog = new QueryTournamentDelete(controller,
				parent);
		dialog.setVisible(true);
		return dialog.jCheckBox1.isSelected();
	}

	public QueryTournamentDelete(Controller controller, JFrame parent) {
		super(controller, parent, true);
		initGUI();
		setLocationRelativeTo(parent);
	}

	private void initGUI() {
		try {
			{
				GridBagLayout thisLayout = new GridBagLayout();
				// Four equally weighted rows and columns share any extra space, so the content
				// stays spread out when the dialog is resized.
				thisLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
				thisLayout.rowHeights = new int[] { 7, 7, 7, 7 };
				thisLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
				thisLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				getContentPane().setLayout(thisLayout);
				{
					{
						jLabel1 = new JLabel();
						getContentPane().add(
								jLabel1,
								new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
										GridBagConstraints.WEST,
										GridBagConstraints.NONE, new Insets(20,
												0, 0, 20), 0, 0));
						jLabel1
								.setText(GuiMessages
										.getString("QueryTournamentDelete.Question"));
					}
					{
						jLabel2 = new JLabel();
						// The question icon spans rows 0 and 1 of column 0, beside both the
						// question text and the checkbox.
						getContentPane().add(
								jLabel2,
								new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0,
										GridBagConstraints.NORTH,
										GridBagConstraints.NONE, new Insets(20,
												20, 0, 20), 0, 0));
						jLabel2
								.setIcon(UIManager
										.getIcon("OptionPane.questionIcon"));
					}
					{
						jCheckBox1 = new JCheckBox();
						getContentPane().add(
								jCheckBox1,
								new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
										GridBagConstraints.WEST,
										GridBagConstraints.NONE, new Insets(10,
												0, 0, 20), 0, 0));
						jCheckBox1
								.setText(GuiMessages
										.getString("QueryTournamentDelete.Confirmation"));
					}
					{
						jButtonOk = new JButton();
						getContentPane().add(
								jButtonOk,
								new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
										GridBagConstraints.WEST,
										GridBagConstraints.NONE, new Insets(20,
												0, 20, 20), 0, 0));
						jButtonOk
								.setText(GuiMessages
										.getString("QueryTournamentDelete.OK")); //$NON-NLS-1$
						jButtonOk.setPreferredSize(new Dimension(110,
								27));
						jButtonOk
								.addActionListener(new ActionListener() {
									public void actionPerformed(
											ActionEvent evt) {
										jButtonOkActionPerformed(evt);
									}
								});
					}
					{
						jButtonCancel = new JButton();
						// Cancel is the only cell with weightx 1.0, so it absorbs the horizontal
						// slack and both buttons stay left aligned.
						getContentPane()
								.add(
										jButtonCancel,
										new GridBagConstraints(2, 2, 1, 1,
												1.0, 0.0,
												GridBagConstraints.WEST,
												GridBagConstraints.NONE,
												new Insets(20, 0, 20, 20), 0, 0));
						jButtonCancel
								.setText(GuiMessages
										.getString("QueryTournamentDelete.Cancel")); //$NON-NLS-1$
						jButtonCancel.setPreferredSize(new Dimension(
								110, 27));
						jButtonCancel
								.addActionListener(new ActionListener() {
									public void actionPerformed(
											ActionEvent evt) {
										jButtonCancelActionPerformed(evt);
									}
								});
					}
				}
			}
			pack();
			// Pressing Enter triggers OK, which leaves the checkbox unchanged.
			getRootPane().setDefaultButton(jButtonOk);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Cancelling clears the confirmation so showDialog reports false
	private void jButtonCancelActionPerformed(
			ActionEvent evt) {
		jCheckBox1.setSelected(false);
		setVisible(false);
	}

	/**
	 * Hides the dialog without touching the checkbox, so showDialog returns whatever the user
	 * ticked.
	 */
	private void jButtonOkActionPerformed(ActionEvent evt) {
		setVisible(false);
	}

}
