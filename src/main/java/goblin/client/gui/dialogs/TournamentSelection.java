/*
 * Modal dialog in which the user either loads one tournament from a supplied list or describes a
 * new one in an embedded info panel. The list must be handed in with setTournaments before the
 * dialog is shown, because it is only read when the window first opens. At that point the list
 * fills the combo box and decides which radio choice starts selected. Every radio or combo action
 * goes through updateElements, which fills the date, location and rounds labels from the chosen
 * entry and enables only the controls of the active choice. isNewSelected and getSelectedInfo
 * report the outcome, and only OK marks it approved.
 */
package goblin.client.gui.dialogs;

import goblin.client.Controller;
import goblin.client.gui.components.dialogs.PanelTournamentInfo;
import goblin.client.i18n.GuiMessages;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class TournamentSelection extends AutoClosableDialog {

	private JRadioButton jRadioOpen;
	private JLabel jLabelTournament;
	private JPanel jPanel1;
	private JButton jButtonCancel;
	private JLabel jLabelMode;
	private JButton jButtonOk;
	private JPanel jPanel2;
	private ButtonGroup buttonGroup1;
	private JRadioButton jRadioNew;
	private JLabel jLabelLocation;
	private JLabel jLabelDate;
	private JComboBox jComboTournament;
	/**
	 * Entries offered for loading; null or empty leaves only the new-tournament choice available.
	 */
	private Collection<TournamentInfo> tournaments;
	private PanelTournamentInfo panelTournamentInfo1;

	/**
	 * pack follows initGUI so the size fits the built components. The updateElements call here
	 * runs before either radio is selected, so the load controls and the info panel all start
	 * disabled until the window opens.
	 */
	public TournamentSelection(Controller controller, JFrame mainframe) {
		super(controller, mainframe);
		initGUI();
		pack();
		updateElements();
		setLocationRelativeTo(mainframe);
	}

	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			// Only rows 0 to 4 get weights and minimum heights; the bottom one (weight 0.1, at
			// least 7 pixels) takes spare vertical space. Rows 5 to 7 used below get neither from
			// these arrays.
			thisLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.1 };
			thisLayout.rowHeights = new int[] { 0, 0, 0, 0, 7 };
			getContentPane().setLayout(thisLayout);
			setTitle(GuiMessages.getString("TournamentSelection.SelectCreate")); //$NON-NLS-1$
			setModal(true);
			// Filling is deferred to the first opening so that a list passed to setTournaments
			// after construction is still picked up.
			addWindowListener(new WindowAdapter() {

				@Override
				public void windowOpened(WindowEvent arg0) {
					// With nothing to load, Open is disabled and New preselected, so the only
					// possible result is a new tournament.
					if (tournaments == null || tournaments.isEmpty()) {
						jRadioOpen.setEnabled(false);
						jRadioNew.setSelected(true);
					} else {
						for (TournamentInfo info : tournaments) {
							jComboTournament.addItem(info);
						}
						// setSelected fires no ActionEvent, so the radio listener does not run and
						// updateElements is called explicitly below. Selecting index 0 gives
						// updateElements an item to read.
						jRadioOpen.setSelected(true);
						jComboTournament.setSelectedIndex(0);
					}
					updateElements();
				}
			});
			{
				// The group keeps the two radio buttons mutually exclusive; neither is selected
				// until windowOpened runs.
				buttonGroup1 = new ButtonGroup();
			}
			{
				jRadioOpen = new JRadioButton();
				getContentPane().add(jRadioOpen, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
								15, 15, 0, 15), 0, 0));
				jRadioOpen.setText(GuiMessages.getString("TournamentSelection.Load")); //$NON-NLS-1$
				buttonGroup1.add(jRadioOpen);
				jRadioOpen.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent arg0) {
						updateElements();
					}
				});
			}
			{
				jLabelTournament = new JLabel();
				getContentPane().add(jLabelTournament, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(10, 15, 0, 0), 0, 0));
				jLabelTournament.setText(GuiMessages.getString("TournamentSelection.Tournament")); //$NON-NLS-1$
			}
			setResizable(false);
			{
				jComboTournament = new JComboBox();
				getContentPane().add(jComboTournament, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10,
								0, 15), 0, 0));
				jComboTournament.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent arg0) {
						updateElements();
					}
				});
			}
			{
				jLabelDate = new JLabel();
				getContentPane().add(jLabelDate, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10,
								0, 15), 0, 0));
				jLabelDate.setText(GuiMessages.getString("TournamentSelection.FromToEmpty")); //$NON-NLS-1$
			}
			{
				jLabelLocation = new JLabel();
				getContentPane().add(jLabelLocation, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0,
								15), 0, 0));
				jLabelLocation.setText(GuiMessages.getString("TournamentSelection.InEmpty")); //$NON-NLS-1$
			}
			{
				jRadioNew = new JRadioButton();
				getContentPane().add(jRadioNew, new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 15,
								0, 15), 0, 0));
				jRadioNew.setText(GuiMessages.getString("TournamentSelection.New")); //$NON-NLS-1$
				buttonGroup1.add(jRadioNew);
				jRadioNew.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent arg0) {
						updateElements();
					}
				});
			}
			{
				// Fixed-width spacer in column 0, so the tournament label and combo in columns 1
				// and 2 sit indented under the radio buttons that span all three columns.
				jPanel1 = new JPanel();
				getContentPane().add(jPanel1, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
						0, 0));
				jPanel1.setPreferredSize(new java.awt.Dimension(21, 10));
			}
			{
				jPanel2 = new JPanel();
				GridBagLayout jPanel2Layout = new GridBagLayout();
				getContentPane().add(jPanel2, new GridBagConstraints(2, 7, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 0,
								15, 15), 0, 0));
				jPanel2.setLayout(jPanel2Layout);
				{
					jButtonOk = new JButton();
					jPanel2.add(jButtonOk, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
					jButtonOk.setText(GuiMessages.getString("TournamentSelection.Ok")); //$NON-NLS-1$
					jButtonOk.setPreferredSize(new java.awt.Dimension(110, 26));
					jButtonOk.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent arg0) {
							// Only this path sets approved; Cancel just hides the dialog.
							setApproved(true);
							setVisible(false);
						}
					});
				}
				{
					jButtonCancel = new JButton();
					jPanel2.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0),
							0, 0));
					jButtonCancel.setText(GuiMessages.getString("TournamentSelection.Cancel")); //$NON-NLS-1$
					jButtonCancel.setPreferredSize(new java.awt.Dimension(110, 26));
					jButtonCancel.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent arg0) {
							setVisible(false);
						}
					});
				}
			}
			{
				// The new-tournament panel is offered the modes the controller's sub-tournaments
				// support and starts from an empty TournamentInfo.
				panelTournamentInfo1 = new PanelTournamentInfo(getController()
						.getSubTournaments().getSupportedModes());
				getContentPane().add(panelTournamentInfo1, new GridBagConstraints(1, 6, 2, 1, 0.0,
						0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 15,
								0, 15), 0, 0));
				panelTournamentInfo1.setInfo(new TournamentInfo());
				panelTournamentInfo1.setEditing(false);
			}
			{
				jLabelMode = new JLabel();
				getContentPane().add(jLabelMode, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10,
								0, 15), 0, 0));
				jLabelMode.setText(GuiMessages.getString("TournamentSelection.RoundsEmpty")); //$NON-NLS-1$
				jLabelMode.setEnabled(false);
			}
			// Enter triggers OK.
			getRootPane().setDefaultButton(jButtonOk);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whenever Open is selected, a combo item must be selected, since its fields are read without
	 * a null check.
	 */
	private void updateElements() {
		boolean open = false;
		if (jRadioOpen.isSelected()) {
			open = true;
			TournamentInfo info = (TournamentInfo) jComboTournament.getSelectedItem();
			jLabelLocation.setText(String.format(GuiMessages
					.getString("TournamentSelection.In"), info.getLocation())); //$NON-NLS-1$
			jLabelMode.setText(String.format(GuiMessages
					.getString("TournamentSelection.Rounds"), //$NON-NLS-1$
					info.getRounds(), info.getProperties().getModeName()));
			// A one-day event, with equal start and end dates, gets the DateSingle text with one
			// date; any other range fills both dates into DateFromTo. Dates use the default
			// locale's date format.
			if (info.getStartDate().equals(info.getEndDate())) {
				jLabelDate
						.setText(String
								.format(
										GuiMessages
												.getString("TournamentSelection.DateSingle"), //$NON-NLS-1$
										DateFormat.getDateInstance().format(info.getStartDate())));
			} else {
				jLabelDate.setText(String
						.format(
								GuiMessages.getString("TournamentSelection.DateFromTo"), //$NON-NLS-1$
								DateFormat.getDateInstance().format(info.getStartDate()),
								DateFormat.getDateInstance().format(info.getEndDate())));
			}
		}
		// When Open is not selected the labels keep their last text and are only greyed out.
		jLabelTournament.setEnabled(open);
		jComboTournament.setEnabled(open);
		jLabelDate.setEnabled(open);
		jLabelLocation.setEnabled(open);
		jLabelMode.setEnabled(open);
		// This follows New rather than the negation of open, so before either radio is selected
		// both sides stay disabled.
		panelTournamentInfo1.setEnabled(jRadioNew.isSelected());
	}

	public void setTournaments(Collection<TournamentInfo> tournaments) {
		this.tournaments = tournaments;
	}

	public boolean isNewSelected() {
		return jRadioNew.isSelected();
	}

	/**
	 * Open returns the chosen existing entry; otherwise the info typed into the new-tournament
	 * panel is returned.
	 */
	public TournamentInfo getSelectedInfo() {
		if (jRadioOpen.isSelected()) {
			return (TournamentInfo) jComboTournament.getSelectedItem();
		} else {
			return panelTournamentInfo1.getInfo();
		}
	}

}
