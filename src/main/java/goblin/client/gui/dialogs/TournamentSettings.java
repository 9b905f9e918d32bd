/*
 * Settings dialog for a tournament. A vertical bar of five toggle buttons on the left swaps one
 * option panel at a time into the central area and names it in a coloured heading.
 * setTournamentInfo spreads a TournamentInfo across the general, ranking, handicap, weightings and
 * printing panels, and getTournamentInfo gathers their current values back into one object. The
 * three message hooks run the dialog's own handling and then pass on to the ranking panel.
 * Components and panels are only built when a controller is given, and the panel-backed methods
 * depend on them.
 */
package goblin.client.gui.dialogs;

import com.l2fprod.common.swing.JButtonBar;

import goblin.client.Controller;
import goblin.client.gui.MainFrame;
import goblin.client.gui.components.dialogs.PanelOptionHandicap;
import goblin.client.gui.components.dialogs.PanelOptionPrinting;
import goblin.client.gui.components.dialogs.PanelOptionRanking;
import goblin.client.gui.components.dialogs.PanelOptionWeightings;
import goblin.client.gui.components.dialogs.PanelTournamentInfo;
import goblin.client.i18n.GuiMessages;
import goblin.common.messages.Message;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class TournamentSettings extends AutoClosableDialog {

	private JButtonBar jButtonBar1;
	private JToggleButton jButtonGeneral;
	private JPanel jPanel1;
	private JButton jButtonCancel;
	private JButton jButtonOk;
	private JPanel jPanelSelection;
	private JLabel jLabelSelection;
	private JPanel jPanel2;
	private JToggleButton jButtonWeightings;
	private JToggleButton jButtonPrinting;
	private JToggleButton jButtonHandicap;
	private JToggleButton jButtonRating;
	private PanelTournamentInfo panelInfo;
	private PanelOptionRanking panelOptions;
	private PanelOptionHandicap panelHandicap;
	private PanelOptionWeightings panelWeightings;
	private PanelOptionPrinting panelPrinting;

	/**
	 * Makes the five toggle buttons exclusive, so exactly the button of the visible panel stays
	 * pressed.
	 */
	private ButtonGroup group;
	/**
	 * Last info passed in or gathered; starts as an empty TournamentInfo.
	 */
	private TournamentInfo tournamentInfo;

	/**
	 * Returns an instance made without controller or frame, so only the button group and empty
	 * info exist and no components are built.
	 */
	public static Object getGUIBuilderInstance() {
		return new TournamentSettings(false);
	}

	/**
	 * The argument is never read; it delegates with a null controller and frame.
	 */
	public TournamentSettings(Boolean ignored) {
		this(null, null);
	}

	public TournamentSettings(Controller controller, MainFrame mainframe) {
		super(controller, mainframe, true);
		group = new ButtonGroup();
		tournamentInfo = new TournamentInfo();
		// initGUI must come before setupCustomPanels, whose doClick needs the General button and
		// the selection area.
		if (controller != null) {
			initGUI();
			setupCustomPanels();
			setLocationRelativeTo(mainframe);
		}
	}

	private void initGUI() {
		try {
			setTitle(GuiMessages.getString("TournamentSettings.Options")); //$NON-NLS-1$
			{
				jButtonBar1 = new JButtonBar();
				// Button bar from the l2fprod library, turned vertical and docked on the left.
				getContentPane().add(jButtonBar1, BorderLayout.WEST);
				jButtonBar1.setOrientation(SwingConstants.VERTICAL);
				jButtonBar1.setPreferredSize(new java.awt.Dimension(93, 294));
				{
					jButtonGeneral = new JToggleButton();
					jButtonBar1.add(jButtonGeneral);
					jButtonGeneral.setText(GuiMessages.getString("TournamentSettings.General")); //$NON-NLS-1$
					jButtonGeneral.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"goblin/client/gui/images/48x48/gohome.png"))); //$NON-NLS-1$
					group.add(jButtonGeneral);
					// Each listener passes its own panel and its button's text, which becomes the
					// heading.
					jButtonGeneral.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent arg0) {
							showCustomPanel(panelInfo, jButtonGeneral.getText());
						} // actionPerformed
					}); // addActionListener
				}
				{
					jButtonRating = new JToggleButton();
					jButtonBar1.add(jButtonRating);
					jButtonRating.setText(GuiMessages.getString("TournamentSettings.Rating")); //$NON-NLS-1$
					jButtonRating.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"goblin/client/gui/images/48x48/table.png"))); //$NON-NLS-1$
					group.add(jButtonRating);
					jButtonRating.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent arg0) {
							showCustomPanel(panelOptions, jButtonRating.getText());
						} // actionPerformed
					}); // addActionListener
				}
				{
					jButtonHandicap = new JToggleButton();
					jButtonBar1.add(jButtonHandicap);
					jButtonHandicap.setText(GuiMessages.getString("TournamentSettings.Handicap")); //$NON-NLS-1$
					jButtonHandicap.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"goblin/client/gui/images/48x48/handicap.png"))); //$NON-NLS-1$
					group.add(jButtonHandicap);
					jButtonHandicap.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent arg0) {
							showCustomPanel(panelHandicap, jButtonHandicap.getText());
						} // actionPerformed
					}); // addActionListener
				}
				{
					jButtonWeightings = new JToggleButton();
					jButtonBar1.add(jButtonWeightings);
					jButtonWeightings.setText(GuiMessages.getString("TournamentSettings.Matching")); //$NON-NLS-1$
					jButtonWeightings.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"goblin/client/gui/images/48x48/weightings.png"))); //$NON-NLS-1$
					group.add(jButtonWeightings);
					jButtonWeightings.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent arg0) {
							showCustomPanel(panelWeightings, jButtonWeightings.getText());
						} // actionPerformed
					}); // addActionListener
				}
				{
					jButtonPrinting = new JToggleButton();
					jButtonBar1.add(jButtonPrinting);
					jButtonPrinting.setText(GuiMessages.getString("TournamentSettings.Printing")); //$NON-NLS-1$
					jButtonPrinting.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"goblin/client/gui/images/48x48/printer.png"))); //$NON-NLS-1$
					group.add(jButtonPrinting);
					jButtonPrinting.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent arg0) {
							showCustomPanel(panelPrinting, jButtonPrinting.getText());
						}
					});
				}
			}
			{
				jPanel1 = new JPanel();
				getContentPane().add(jPanel1, BorderLayout.CENTER);
				GridBagLayout jPanel1Layout = new GridBagLayout();
				jPanel1.setLayout(jPanel1Layout);
				{
					jPanel2 = new JPanel();
					BorderLayout jPanel2Layout = new BorderLayout();
					jPanel2.setLayout(jPanel2Layout);
					// Heading row spans both columns above the content area.
					jPanel1.add(jPanel2, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(15,
									15, 0, 15), 0, 0));
					jPanel2.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
					jPanel2.setPreferredSize(new java.awt.Dimension(10, 30));
					// Blue heading bar with white text; font style 1 is Font.BOLD, at 18 points.
					jPanel2.setBackground(new Color(128, 128, 255));
					{
						jLabelSelection = new JLabel();
						jPanel2.add(jLabelSelection, BorderLayout.CENTER);
						jLabelSelection.setText(GuiMessages
								.getString("TournamentSettings.General")); //$NON-NLS-1$
						jLabelSelection.setHorizontalAlignment(SwingConstants.CENTER);
						jLabelSelection.setForeground(new Color(255, 255, 255));
						jLabelSelection.setFont(new java.awt.Font("Dialog", 1, 18));
						jLabelSelection.setPreferredSize(new java.awt.Dimension(477, 26));
					}
				}
				{
					jPanelSelection = new JPanel();
					BorderLayout jPanelSelectionLayout = new BorderLayout();
					jPanelSelection.setLayout(jPanelSelectionLayout);
					// Weights of 1.0 in both directions let the content area absorb all extra
					// space of the dialog.
					jPanel1.add(jPanelSelection, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 15,
									15, 15), 0, 0));
				}
				{
					jButtonOk = new JButton();
					// weightx 1.0 with an EAST anchor pushes OK to the right, next to Cancel.
					jPanel1.add(jButtonOk, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 0, 15, 0), 0, 0));
					jButtonOk.setText(GuiMessages.getString("TournamentSettings.Ok")); //$NON-NLS-1$
					jButtonOk.setPreferredSize(new java.awt.Dimension(110, 26));
					jButtonOk.setMaximumSize(new java.awt.Dimension(110, 26));
					jButtonOk.setMinimumSize(new java.awt.Dimension(110, 26));
					jButtonOk.setSize(110, 26);
					jButtonOk.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent arg0) {
							// Only OK sets approved; Cancel just hides the dialog.
							setApproved(true);
							setVisible(false);
						} // actionPerformed
					}); // addActionListener
				}
				{
					jButtonCancel = new JButton();
					jPanel1.add(jButtonCancel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 15,
									15, 15), 0, 0));
					jButtonCancel.setText(GuiMessages.getString("TournamentSettings.Cancel")); //$NON-NLS-1$
					jButtonCancel.setPreferredSize(new java.awt.Dimension(110, 26));
					jButtonCancel.setMinimumSize(new java.awt.Dimension(110, 26));
					jButtonCancel.setMaximumSize(new java.awt.Dimension(110, 26));
					jButtonCancel.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent arg0) {
							setVisible(false);
						}
					});
				}
			}
			getRootPane().setDefaultButton(jButtonOk);

			// A fixed 900 by 700 size replaces packing; the preferred sizes above only guide the
			// layout inside it.
			setSize(900, 700);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each panel is created once and reused on every switch, so edits survive moving between
	 * sections.
	 */
	private void setupCustomPanels() {
		panelInfo = new PanelTournamentInfo(getController() != null ? getController()
				.getSubTournaments().getSupportedModes() : null);
		panelOptions = new PanelOptionRanking();
		panelHandicap = new PanelOptionHandicap();
		panelWeightings = new PanelOptionWeightings();
		panelPrinting = new PanelOptionPrinting();
		// The tournament mode is shown but cannot be changed in this dialog.
		panelInfo.setModeChangeable(false);
		// doClick presses General within the group and fires its listener, so the dialog opens on
		// the general panel. The panels must exist first, or showCustomPanel receives null and
		// leaves the area empty.
		jButtonGeneral.doClick();
	}

	private void showCustomPanel(JPanel panel, String title) {
		jLabelSelection.setText(title);
		// Clearing first keeps exactly one panel in the area, since BorderLayout.CENTER holds only
		// one component.
		jPanelSelection.removeAll();
		if (panel != null) {
			jPanelSelection.add(panel, BorderLayout.CENTER);
		}
		// The content changes after the dialog is shown, so it must be laid out and painted again
		// or the new panel may not appear.
		jPanelSelection.revalidate();
		jPanelSelection.repaint();
	}

	/**
	 * Starts from the general panel's info, then overwrites rating, handicap, weightings, printing
	 * and the board-numbering flag with the other panels' current values. The result is also
	 * stored in tournamentInfo.
	 */
	public TournamentInfo getTournamentInfo() {
		tournamentInfo = panelInfo.getInfo();
		tournamentInfo.getProperties().setRating(panelOptions.getRating());
		tournamentInfo.getProperties().setHandicap(panelHandicap.getHandicap());
		tournamentInfo.getProperties().setWeightings(panelWeightings.getWeightings());
		tournamentInfo.getProperties().getMisc().setPrinting(panelPrinting.getPrinting());
		tournamentInfo.getProperties().getMisc().setBoardNumberingStrengthFirst(
				panelWeightings.isBoardNumberingStrengthFirst());
		return tournamentInfo;
	}

	/**
	 * Read straight from the ranking panel; these ids are not part of the returned TournamentInfo.
	 */
	public List<Id<Player>> getSuperBarMembers() {
		return panelOptions.getSuperBarMembers();
	}

	/**
	 * Requires a controller-built dialog, since every panel is written and the controller supplies
	 * the page format.
	 */
	public void setTournamentInfo(TournamentInfo newInfo) {
		this.tournamentInfo = newInfo;
		this.panelInfo.setInfo(this.tournamentInfo);
		// The handicap panel is also told whether rating is in use, taken from the rating
		// settings.
		this.panelHandicap.setHandicap(tournamentInfo.getProperties().getHandicap(),
				tournamentInfo.getProperties().getRating().isUseRating());
		this.panelOptions.setRating(tournamentInfo.getProperties().getRating());
		this.panelWeightings.setWeightings(tournamentInfo.getProperties().getWeightings());
		this.panelWeightings.setBoardNumberingStrengthFirst(tournamentInfo.getProperties()
				.getMisc().isBoardNumberingStrengthFirst());
		// The printing panel also receives the controller's page format alongside the stored
		// printing settings.
		this.panelPrinting.setData(tournamentInfo.getProperties().getMisc().getPrinting(),
				getController().getPageFormat());
	}

	@Override
	public void postProcessMessages() {
		// Each message hook runs the dialog's own handling first, then the ranking panel's; the
		// other panels receive no messages.
		super.postProcessMessages();
		panelOptions.postProcessMessages();
	}

	@Override
	public void preProcessMessages() {
		super.preProcessMessages();
		panelOptions.preProcessMessages();
	}

	@Override
	public void processMessages(Collection<Message> messages) {
		super.processMessages(messages);
		panelOptions.processMessages(messages);
	}

	/**
	 * Player ids go only to the ranking panel.
	 */
	public void setPlayers(Collection<Id<Player>> players) {
		panelOptions.setPlayers(players);
	}

}
