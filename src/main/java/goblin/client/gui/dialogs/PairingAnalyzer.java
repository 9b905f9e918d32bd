/*
 * Modal dialog that shows the pairings of the selected round in two tabbed tables, one listing
 * games and one listing players, plus a label with the top-group score border. The constructor
 * builds both table models from the controller's selected round and rating and fills them in
 * setupModels. Only then does it call initGUI, so topBarMessage already holds its text when the
 * label is created. Two checkboxes push the same filter flag into both models at once, and the OK
 * button only hides the dialog. Without a controller or tournament info, empty round-0 models are
 * used and setupModels is skipped.
 */
package goblin.client.gui.dialogs;

import goblin.client.Controller;
import goblin.client.gui.TableUtil;
import goblin.client.gui.components.renderer.BorderCellRenderer;
import goblin.client.gui.components.renderer.PairingVisualizationCellRenderer;
import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18N;
import goblin.client.models.PairingAnalyzerGamesTableModel;
import goblin.client.models.PairingAnalyzerPlayerTableModel;
import goblin.common.format.ScoreFormat;
import goblin.common.helper.CollectionsHelper;
import goblin.common.helper.PairingInformation;
import goblin.common.objects.Tournament.Rating;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PairingAnalyzer extends AutoClosableDialog {

	/**
	 * Passes no controller and no parent, which takes the empty-model branch of the constructor,
	 * so the dialog can be built without any tournament data.
	 */
	public static Object getGUIBuilderInstance() {
		return new PairingAnalyzer(null, null);
	}

	private JTabbedPane jTabbedPane1;
	private JCheckBox jCheckBoxUpDown;
	private JButton jButton1;
	private JTable jXTableGames;
	private JLabel jLabelTopGroup;
	private JTable jXTablePlayers;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane1;
	private JCheckBox jCheckBoxBadBW;

	private PairingAnalyzerGamesTableModel gamesModel;
	private PairingAnalyzerPlayerTableModel playerModel;

	/**
	 * Text for the top-group label. It is set by setupModels and read once by initGUI, so it stays
	 * null when setupModels was skipped.
	 */
	private String topBarMessage;

	public PairingAnalyzer(Controller controller, JFrame parent) {
		super(controller, parent, true);
		Rating rating;
		int round;
		// The || short-circuits, so getSubTournaments is only called on a non-null controller.
		// Both branches must leave the two models non-null, because initGUI binds the tables to
		// them.
		if (controller == null||
				controller.getSubTournaments().getInfo() == null) {
			playerModel = new PairingAnalyzerPlayerTableModel(0, null, null);
			gamesModel = new PairingAnalyzerGamesTableModel(0, null, null);
		} else {
			round = controller.getSubTournaments().getSelectedRound();
			rating = controller.getSubTournaments().getInfo().getProperties()
					.getRating();
			playerModel = new PairingAnalyzerPlayerTableModel(round, rating,
					I18N.getDefault());
			gamesModel = new PairingAnalyzerGamesTableModel(round, rating, I18N
					.getDefault());
			// Must run before initGUI, since initGUI copies topBarMessage into the label a single
			// time and nothing updates the label later.
			setupModels();
		}
		initGUI();
		setLocationRelativeTo(parent);
	}

	private void initGUI() {
		try {
			{
				GridBagLayout thisLayout = new GridBagLayout();
				// Only row 0, the tab pane, takes extra vertical space. The checkbox rows and the
				// button row keep their preferred heights.
				thisLayout.rowWeights = new double[] { 1.0, 0.0, 0.0, 0.0 };
				thisLayout.rowHeights = new int[] { 7, 7, 7, 7 };
				thisLayout.columnWeights = new double[] { 0.1 };
				thisLayout.columnWidths = new int[] { 7 };
				getContentPane().setLayout(thisLayout);
				{
					{
						setTitle(GuiMessages.getString("Analyzer.Title")); //$NON-NLS-1$
					}
				}
				{
					jTabbedPane1 = new JTabbedPane();
					getContentPane().add(
							jTabbedPane1,
							new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(20, 10,
											0, 10), 0, 0));
					{
						jScrollPane1 = new JScrollPane();
						jTabbedPane1.addTab(GuiMessages
								.getString("Analyzer.Pairings"), null,
								jScrollPane1, null); //$NON-NLS-1$
						{
							jXTableGames = new JTable();
							jScrollPane1.setViewportView(jXTableGames);
							// Renderers are installed after setModel because the column count and
							// the table's columns come from gamesModel.
							jXTableGames.setModel(gamesModel);
							// Columns 0 and 1 are left aligned and every later column is centered.
							// With six columns, for example, 0 and 1 go left and 2 to 5 are
							// centered.
							for (int i = 0; i < jXTableGames.getColumnCount(); i++) {
								DefaultTableCellRenderer r = new DefaultTableCellRenderer();
								r
										.setHorizontalAlignment(i < 2 ? DefaultTableCellRenderer.LEFT
												: DefaultTableCellRenderer.CENTER);
								jXTableGames.getColumnModel().getColumn(i)
										.setCellRenderer(r);
							}
						}
					}
					{
						jScrollPane2 = new JScrollPane();
						jTabbedPane1.addTab(GuiMessages
								.getString("Analyzer.Player"), null, //$NON-NLS-1$
								jScrollPane2, null);
						{
							jXTablePlayers = new JTable();
							jScrollPane2.setViewportView(jXTablePlayers);
							jXTablePlayers.setModel(playerModel);
							// Grid lines and intercell spacing are turned off, so the cells are
							// drawn edge to edge and any separation comes from the renderers.
							jXTablePlayers.setShowGrid(false);
							jXTablePlayers.setIntercellSpacing(new Dimension(0,
									0));
							// Columns 1 and 7 are left aligned, and 2 to 6 are centered; column 0
							// gets the visualization renderer below. The player model must have at
							// least eight columns, since getColumn throws for an index past the
							// last column.
							for (int i = 1; i <= 7; i++) {
								BorderCellRenderer r = new BorderCellRenderer();
								r
										.setHorizontalAlignment(i == 1 || i == 7 ? DefaultTableCellRenderer.LEFT
												: DefaultTableCellRenderer.CENTER);
								jXTablePlayers.getColumnModel().getColumn(i)
										.setCellRenderer(r);
							}
							jXTablePlayers.getColumnModel().getColumn(0)
									.setCellRenderer(
											new PairingVisualizationCellRenderer());
						}
					}
				}
				{
					jCheckBoxUpDown = new JCheckBox();
					getContentPane().add(
							jCheckBoxUpDown,
							new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(10, 10,
											0, 10), 0, 0));
					jCheckBoxUpDown
							.setText(GuiMessages
									.getString("Analyzer.ShowUpDownOnly")); //$NON-NLS-1$
					jCheckBoxUpDown
							.addActionListener(new java.awt.event.ActionListener() {
								public void actionPerformed(
										java.awt.event.ActionEvent e) {
									jCheckBoxUpDownActionPerformed(e);
								}
							});
				}
				{
					jCheckBoxBadBW = new JCheckBox();
					getContentPane().add(
							jCheckBoxBadBW,
							new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(10, 10,
											0, 10), 0, 0));
					jCheckBoxBadBW
							.setText(GuiMessages
									.getString("Analyzer.ShowBadBwOnly")); //$NON-NLS-1$
					jCheckBoxBadBW
							.addActionListener(new java.awt.event.ActionListener() {
								public void actionPerformed(
										java.awt.event.ActionEvent e) {
									jCheckBoxBadBWActionPerformed(e);
								}
							});
				}
				{
					jButton1 = new JButton();
					getContentPane()
							.add(
									jButton1,
									new GridBagConstraints(0, 3, 2, 1, 0.0,
											0.0, GridBagConstraints.CENTER,
											GridBagConstraints.NONE, new Insets(
													20, 10, 20, 10), 0, 0));
					jButton1.setText(GuiMessages
							.getString("PairingAnalyzer.Ok")); //$NON-NLS-1$
					jButton1.setPreferredSize(new java.awt.Dimension(110, 27));
					jButton1.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							setVisible(false);
						}
					});
				}
				{
					jLabelTopGroup = new JLabel();
					// The label shares row 1 with the up/down checkbox, placed in column 1, right
					// aligned and with a 100-pixel left inset.
					getContentPane().add(
							jLabelTopGroup,
							new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(10,
											100, 0, 10), 0, 0));
					jLabelTopGroup.setText(topBarMessage);
				}
			}
			// The fixed size is set before adjustTableWidth so that doLayout distributes the
			// column widths within this window size.
			this.setSize(744, 571);
			adjustTableWidth();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears both models and then fills them from one shared PairingInformation built from
	 * getPlayers(false) and all games, converted to raw Object lists. It then formats the
	 * top-group border of the selected round's state with the tournament rating and the default
	 * locale. The result is inserted into the localized TopGroupStart pattern. The method needs a
	 * non-null controller and tournament info, which is why it is only called from the
	 * constructor's else branch.
	 */
	private void setupModels() {
		gamesModel.clear();
		playerModel.clear();

		List players = CollectionsHelper.convertToObjectList(getController()
				.getSubPlayers().getPlayers(false));
		List games = CollectionsHelper.convertToObjectList(getController()
				.getSubGames().getAllGames());
		PairingInformation information = new PairingInformation(players, games);
		gamesModel.addGames(information);
		playerModel.addPlayers(information);
		TournamentInfo info = getController().getSubTournaments().getInfo();

		String topGroupBorder = ScoreFormat
				.formatScore(
						info
								.getState(
										getController().getSubTournaments()
												.getSelectedRound())
								.getTopGroupBorder(), info.getProperties()
								.getRating(), false, I18N.getDefault());
		// The Object[] is passed as the varargs array itself, so topGroupBorder becomes the
		// pattern's first argument.
		topBarMessage = String.format(GuiMessages
				.getString("PairingAnalyzer.TopGroupStart"),
				new Object[] { topGroupBorder });
	}

	/**
	 * Sets games columns 2 to 5 and player columns 2 to 6 through TableUtil. Player column 0 is
	 * given an extra argument of 6. Each doLayout applies the new widths under
	 * AUTO_RESIZE_ALL_COLUMNS.
	 */
	private void adjustTableWidth() {
		if (gamesModel == null || playerModel == null)
			return;
		jXTableGames.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		for (int i = 2; i <= 5; i++)
			TableUtil.autoResizeColumn(jXTableGames, i, true);
		jXTableGames.doLayout();

		jXTablePlayers.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		TableUtil.autoResizeColumn(jXTablePlayers, 0, 6, true);
		for (int i = 2; i <= 6; i++)
			TableUtil.autoResizeColumn(jXTablePlayers, i, true);
		jXTablePlayers.doLayout();
	}

	/**
	 * Both models receive the same flag so the two tabs filter alike. This flag and the bad-BW
	 * flag are independent and can be combined.
	 */
	private void jCheckBoxUpDownActionPerformed(ActionEvent evt) {
		playerModel.setShowingUpDownOnly(jCheckBoxUpDown.isSelected());
		gamesModel.setShowingUpDownOnly(jCheckBoxUpDown.isSelected());
	}

	private void jCheckBoxBadBWActionPerformed(ActionEvent evt) {
		playerModel.setShowingBadBWOnly(jCheckBoxBadBW.isSelected());
		gamesModel.setShowingBadBWOnly(jCheckBoxBadBW.isSelected());
	}

}
