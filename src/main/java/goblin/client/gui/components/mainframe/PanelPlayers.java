/*
 * Swing panel that lists players on the left and, for the selected player, shows name, place,
 * strength and status, a table of that player's games, and a second single-selection table of the
 * same player's games. Change messages from the controller update the list model and both table
 * models; postProcessMessages then runs updateDetails, which clears both tables and refills them
 * from the controller's games for the selected player. Display depends on the controller's
 * selected round and current TournamentInfo. Listeners learn about changes through property-change
 * events ("selectedPlayer", "GameSelected", "RequestPlayerEdit", "PlayerPreliminarySwitch"). The
 * joker checkbox writes a cloned TournamentInfo back through the controller.
 */
package goblin.client.gui.components.mainframe;

import goblin.client.Controller;
import goblin.client.gui.TableUtil;
import goblin.client.i18n.GuiMessages;
import goblin.client.models.CustomGamesTableModel;
import goblin.client.models.GamesTableModel;
import goblin.client.models.IdComboBoxModel;
import goblin.common.messages.MessageError;
import goblin.common.messages.MessageItemChanged;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

public class PanelPlayers extends BasePanel {

	private static final Logger logger = Logger.getLogger(PanelPlayers.class);

	private JSplitPane jSplitPane1;
	private JList jList1;
	private JScrollPane jPanel4;
	private JTable jTable1;
	private JScrollPane jPanel3;
	private JPanel jPanel1;
	private JLabel jLabelStrength;
	private JLabel jLabelPlace;
	private JLabel jLabelName;
	private JLabel jLabelState;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JPanel jPanel2;
	private JTable jTable2;
	private IdComboBoxModel<Player> model;
	private GamesTableModel games;
	private JCheckBox jCheckHidePreliminary;
	private JPanel jPanel5;
	private JCheckBox jCheckJoker;
	private JScrollPane jScrollPane1;
	private CustomGamesTableModel customGames;
	private JCheckBox jCheckPlayerPreliminary;

	/**
	 * Returns a panel made by the private no-argument constructor, which creates no models and no
	 * components, so every field of that instance stays null.
	 */
	public static Object getGUIBuilderInstance() {
		return new PanelPlayers();
	}

	private PanelPlayers() {
	}

	/**
	 * The three models must exist before initGUI, because initGUI attaches them to the list and
	 * tables. updateDetails must come after initGUI, because it writes to the labels and
	 * checkboxes; with nothing selected yet, it blanks the labels and disables both checkboxes.
	 */
	public PanelPlayers(Controller controller) {
		super(controller);
		// The visibility callback reads jCheckHidePreliminary, which initGUI creates later, so the
		// model must not ask for visibility before initGUI has run.
		model = new IdComboBoxModel<Player>(Player.SORT_NAME, new TestVisibilityCallBackImpl());
		games = new GamesTableModel(true, controller.getSubTournaments().getInfo(), controller.getI18n());
		customGames = new CustomGamesTableModel(controller.getSubTournaments().getInfo(), controller.getI18n());
		initGUI();
		updateDetails();
		setDefaultComponent(jList1);
	}

	/**
	 * Any exception while building the components is only printed, and construction then continues
	 * with whatever parts were built.
	 */
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.setLayout(thisLayout);
			{
				jSplitPane1 = new JSplitPane();
				this.add(jSplitPane1, BorderLayout.CENTER);
				jSplitPane1.setContinuousLayout(true);
				jSplitPane1.setDividerSize(5);
				{
					jPanel1 = new JPanel();
					GridBagLayout jPanel1Layout = new GridBagLayout();
					jSplitPane1.add(jPanel1, JSplitPane.RIGHT);
					jPanel1.setLayout(jPanel1Layout);
					{
						jPanel2 = new JPanel();
						GridBagLayout jPanel2Layout = new GridBagLayout();
						jPanel1.add(jPanel2, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL, new Insets(15, 15, 15, 15), 0, 0));
						jPanel2.setLayout(jPanel2Layout);
						jPanel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED), GuiMessages
								.getString("PanelPlayers.General"), TitledBorder.LEADING, TitledBorder.TOP));
						{
							jLabel1 = new JLabel();
							jPanel2.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
									new Insets(5, 10, 0, 0), 0, 0));
							jLabel1.setText(GuiMessages.getString("PanelPlayers.Name"));
						}
						{
							jLabel2 = new JLabel();
							jPanel2
									.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
											new Insets(5, 10, 0, 0), 0, 0));
							jLabel2.setText(GuiMessages.getString("PanelPlayers.Town"));
						}
						{
							jLabel3 = new JLabel();
							jPanel2
									.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
											new Insets(5, 10, 0, 0), 0, 0));
							jLabel3.setText(GuiMessages.getString("PanelPlayers.Strength"));
						}
						{
							jLabelState = new JLabel();
							// The state label spans both columns, so preliminary and sleeping
							// notices can use the full width of the box.
							jPanel2
									.add(jLabelState, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
											GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
							jLabelState.setText("");
						}
						{
							jLabelName = new JLabel();
							jPanel2.add(jLabelName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
							jLabelName.setText("");
						}
						{
							jLabelPlace = new JLabel();
							jPanel2.add(jLabelPlace, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
							jLabelPlace.setText("");
						}
						{
							jLabelStrength = new JLabel();
							jPanel2.add(jLabelStrength, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
							jLabelStrength.setText("");
						}
						{
							jCheckJoker = new JCheckBox();
							jPanel2.add(jCheckJoker, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 0, 0));
							jCheckJoker.setText(GuiMessages.getString("PanelPlayers.Joker"));
							jCheckJoker.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									jCheckJokerActionPerformed(e);
								}
							});
						}
					}
					{
						jPanel3 = new JScrollPane();
						jPanel1.add(jPanel3, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
								0, 15, 15, 15), 0, 0));
						jPanel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED), GuiMessages
								.getString("PanelPlayers.Games"), TitledBorder.LEADING, TitledBorder.TOP));
						{
							jTable1 = new JTable();
							custumizeInputMap(jTable1);
							jPanel3.setViewportView(jTable1);
							jTable1.setModel(games);
							// Columns 1 and 2 are left-aligned and the rest centered; useColor is
							// true here, so games from rounds after the selected one are drawn
							// faded.
							for (int i = 0; i < jTable1.getColumnCount(); i++) {
								jTable1.getColumnModel().getColumn(i).setCellRenderer(
										new FutureGamesCellRenderer(((i != 1) && (i != 2)) ? SwingConstants.CENTER : SwingConstants.LEFT, true));
							}
						}
					}
					{
						jPanel4 = new JScrollPane();
						jPanel1.add(jPanel4, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
								0, 15, 15, 15), 0, 0));
						jPanel4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED), GuiMessages
								.getString("PanelPlayers.ForcesUnwanted"), TitledBorder.LEADING, TitledBorder.TOP));
						{
							jTable2 = new JTable();
							custumizeInputMap(jTable2);
							jPanel4.setViewportView(jTable2);
							jTable2.setModel(customGames);
							jTable2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
							// Columns 2 and 3 are left-aligned and the rest centered; useColor is
							// false, so this table never fades future games.
							for (int i = 0; i < jTable2.getColumnCount(); i++) {
								jTable2.getColumnModel().getColumn(i).setCellRenderer(
										new FutureGamesCellRenderer(((i != 2) && (i != 3)) ? SwingConstants.CENTER : SwingConstants.LEFT, false));
							}
							jTable2.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
								public void valueChanged(ListSelectionEvent e) {
									// Only the final event of a selection change passes, so
									// dragging across rows fires "GameSelected" once and not once
									// per row.
									if (!e.getValueIsAdjusting()) {
										firePropertyChange("GameSelected", null, null);
									}
								}
							});
						}
					}
				}
				{
					jPanel5 = new JPanel();
					GridBagLayout jPanel5Layout = new GridBagLayout();
					jPanel5Layout.columnWidths = new int[] { 7 };
					jPanel5Layout.rowHeights = new int[] { 7, 7 };
					jPanel5Layout.columnWeights = new double[] { 0.1 };
					// Row weights 1.0 and 0.0 give all extra height to the player list; the
					// checkboxes keep their natural height.
					jPanel5Layout.rowWeights = new double[] { 1.0, 0.0 };
					jSplitPane1.add(jPanel5, JSplitPane.LEFT);
					jPanel5.setLayout(jPanel5Layout);
					jPanel5.setPreferredSize(new java.awt.Dimension(210, 10));
					{
						jScrollPane1 = new JScrollPane();
						jPanel5.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 0), 0, 0));
						jScrollPane1.setPreferredSize(new Dimension(210, 3));
						jScrollPane1.getHorizontalScrollBar().setEnabled(true);
						{
							jList1 = new JList();
							jScrollPane1.setViewportView(jList1);
							jList1.setModel(model);
							jList1.setCellRenderer(new PreliminaryCellRenderer());
							jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
							jList1.addFocusListener(new FocusAdapter() {
								public void focusGained(FocusEvent e) {
									// When the list gains focus with nothing selected and at least
									// one entry, the first player is selected; the selection
									// listener then runs updateDetails for that player.
									if (jList1.getSelectedIndex() == -1) {
										if (model.getSize() > 0) {
											jList1.setSelectedIndex(0);
										}
									}
								}
							});
							jList1.addListSelectionListener(new ListSelectionListener() {
								public void valueChanged(ListSelectionEvent evt) {
									jList1ValueChanged(evt);
								}
							});
							jList1.addMouseListener(new MouseAdapter() {
								public void mouseClicked(MouseEvent evt) {
									jList1MouseClicked(evt);
								}
							});
						}
					}
					{
						jCheckPlayerPreliminary = new JCheckBox();
						jPanel5.add(jCheckPlayerPreliminary, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						jCheckPlayerPreliminary.setText(GuiMessages.getString("PanelPlayers.PlayerPreliminary"));
						jCheckPlayerPreliminary.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// The checkbox stays disabled until updateDetails runs with a
								// selected player and enables it again, so repeated clicks cannot
								// fire the switch more than once in between.
								jCheckPlayerPreliminary.setEnabled(false);
								firePropertyChange("PlayerPreliminarySwitch", null, null);
							}
						});
					}
					{
						jCheckHidePreliminary = new JCheckBox();
						jPanel5.add(jCheckHidePreliminary, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						jCheckHidePreliminary.setText(GuiMessages.getString("PanelPlayers.HidePreliminary"));
						jCheckHidePreliminary.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								jCheckHidePreliminaryActionPerformed(e);
							}
						});
					}
				}
				// The divider sits just right of the wider checkbox label, plus the 5-pixel
				// divider size. For example, widths of 150 and 180 place it at 185.
				int width = Math.max(jCheckHidePreliminary.getPreferredSize().width, jCheckPlayerPreliminary.getPreferredSize().width);
				jSplitPane1.setDividerLocation(width + 5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void jList1MouseClicked(MouseEvent evt) {
		// Only a double click on a selected player requests editing; a double click on an empty
		// list fires nothing.
		if (evt.getClickCount() == 2) {
			if (getSelectedPlayer() != null) {
				firePropertyChange("RequestPlayerEdit", null, null);
			}
		}
	}

	@Override
	protected void processItemChanged(MessageItemChanged m) {
		super.processItemChanged(m);
		// Dispatches on the changed item's type; items of other types are ignored here after the
		// base class has processed them.
		switch (m.getIdentifiable().getType()) {
		case Player.TYPE: {
			// player
			switch (m.getChangeType()) {
			case NEW:
			// A requested player is added to the list the same way as a new one.
			case REQUESTED: {
				model.addId(m.getIdentifiable().getId());
				break;
			}
			case DELETE: {
				model.removeId(m.getIdentifiable().getId());
				break;
			}
			case CHANGE: {
				// The currently selected wrapper is captured before updateId, so that if the
				// changed player was the selected one, the selection can be restored and scrolled
				// into view afterwards.
				IdComboBoxModel.Wrapper index = (IdComboBoxModel.Wrapper) jList1.getSelectedValue();
				boolean wasSelected = m.getIdentifiable().getId().equals(index != null ? index.getObject() : null);
				model.updateId(m.getIdentifiable().getId());
				if (wasSelected) {
					jList1.setSelectedValue(index, true);
				}
				break;
			}
			}
			break;
		}
		case TournamentInfo.TYPE: {
			// tournament info
			if (m.getChangeType() != MessageItemChanged.ChangeType.DELETE) {
				TournamentInfo info = (TournamentInfo) m.getIdentifiable();
				model.setTournamentInfo(info);
				games.setTournamentInfo(info);
				customGames.setTournamentInfo(info);
				// Joker status and player colours depend on the info, so the checkbox is
				// recomputed and the list repainted.
				updateCheckJoker();

				jList1.invalidate();
				jList1.repaint();
			}
			break;
		}
		case Game.TYPE: {
			// game
			switch (m.getChangeType()) {
			case NEW: {
				Game game = (Game) m.getIdentifiable().getId().getObject();
				// A new game is added only if it involves the selected player, using the same
				// filters as updateDetails: games not drawn go to the second table, games not
				// unwanted go to the first, and a game can go into both.
				if ((getSelectedPlayer() != null) && game.isPlayersGame(getSelectedPlayer().getId())) {
					if (!game.isDrawed()) {
						customGames.addGame(game.getId());
					}
					if (!game.isUnwanted()) {
						games.addGame(game.getId());
					}
				}
				break;
			}
			case CHANGE: {
				// Changes and deletions are passed to both models without checking which player
				// the game belongs to.
				games.updateGame(m.getIdentifiable().getId());
				customGames.updateGame(m.getIdentifiable().getId());
				break;
			}
			case DELETE: {
				games.removeGame(m.getIdentifiable().getId());
				customGames.removeGame(m.getIdentifiable().getId());
				break;
			}
			}
			break;
		}
		}
	}

	@Override
	public void postProcessMessages() {
		super.postProcessMessages();
		// After a batch of messages, the details and both tables are rebuilt for the selected
		// player, so they match the controller even if single-message updates missed something.
		updateDetails();
		adjustTableWidth();
	}

	@Override
	protected void roundChange() {
		super.roundChange();
		jList1.invalidate();
		jList1.repaint();
		jTable1.invalidate();
		jTable1.repaint();
		jTable2.invalidate();
		jTable2.repaint();
	}

	/**
	 * The columns passed to TableUtil.autoResizeColumn are exactly the centered ones; the
	 * left-aligned text columns (1 and 2 in the games table, 2 and 3 in the other) are left for
	 * AUTO_RESIZE_ALL_COLUMNS to share.
	 */
	private void adjustTableWidth() {
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		TableUtil.autoResizeColumn(jTable1, 0, true);
		TableUtil.autoResizeColumn(jTable1, 3, true);
		TableUtil.autoResizeColumn(jTable1, 4, true);
		TableUtil.autoResizeColumn(jTable1, 5, true);
		jTable1.doLayout();

		jTable2.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		TableUtil.autoResizeColumn(jTable2, 0, true);
		TableUtil.autoResizeColumn(jTable2, 1, true);
		TableUtil.autoResizeColumn(jTable2, 4, true);
		TableUtil.autoResizeColumn(jTable2, 5, true);
		jTable2.doLayout();
	}

	@Override
	protected void clear() {
		model.clear();
		games.clear(true);
		customGames.clear(true);
		updateDetails();
	}

	private void updateDetails() {
		int selectedRound = getController().getSubTournaments().getSelectedRound();
		// A selected round of zero or less is treated as no selection, even if a player is
		// highlighted in the list.
		Player player = selectedRound > 0 ? getSelectedPlayer() : null;
		if (player != null) {
			jLabelName.setText(player.toString());
			jLabelPlace.setText(player.getCountry() + ", " + player.getCity());
			jLabelStrength.setText(player.getStrength().toString());
			if (player.isPreliminary()) {
				jLabelState.setText(GuiMessages.getString("PanelPlayers.Preliminary"));
				jLabelState.setForeground(Color.RED);
			} else if (!player.getScore(selectedRound).isSleeping()) {
				jLabelState.setText(" ");
				jLabelState.setForeground(null);
			} else {
				jLabelState.setText(GuiMessages.getString("PanelPlayers.Sleeping"));
				jLabelState.setForeground(Color.RED);
			}
			// The tables are cleared and then refilled from the controller's games for this
			// player, rather than patched, so they always mirror that collection.
			Collection<? extends Id> playerGames = getController().getSubGames().getGames(player.getId());
			games.clear(false);
			games.setPlayer(player.getId());
			customGames.clear(false);

			for (Id id : playerGames) {
				Game game = (Game) id.getObject();
				if (!game.isDrawed()) {
					customGames.addGame(id);
				}
				if (!game.isUnwanted()) {
					games.addGame(id);
				}
			}
			jCheckPlayerPreliminary.setEnabled(true);
			jCheckPlayerPreliminary.setSelected(player.isPreliminary());
		} else {
			jLabelName.setText("");
			jLabelPlace.setText("");
			jLabelStrength.setText("");
			jLabelState.setText("");
			jCheckPlayerPreliminary.setEnabled(false);
			jCheckPlayerPreliminary.setSelected(false);
			games.clear(false);
			customGames.clear(false);
		}
		adjustTableWidth();

		// Component.firePropertyChange skips equal non-null old and new values, but null, null
		// always fires, so listeners are notified on every call.
		firePropertyChange("selectedPlayer", null, null);
		updateCheckJoker();
	}

	/**
	 * Unwraps the list entry twice: the wrapper holds an Id, and the Id holds the Player. Any
	 * failure is logged and reported as no selection.
	 */
	public Player getSelectedPlayer() {
		try {
			IdComboBoxModel.Wrapper wrapper = (IdComboBoxModel.Wrapper) jList1.getSelectedValue();
			Id<Player> index = wrapper != null ? (Id<Player>) wrapper.getObject() : null;
			return index != null ? index.getObject() : null;
		} catch (Exception e) {
			logger.warn(e);
			return null;
		}
	}

	/**
	 * With no row selected, getSelectedRow returns -1; whatever getGame does with that index, any
	 * exception becomes null.
	 */
	public Game getSelectedGame() {
		try {
			return customGames.getGame(jTable2.getSelectedRow());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * updateDetails already fires "selectedPlayer" with null values, which always reaches
	 * listeners.
	 */
	private void jList1ValueChanged(ListSelectionEvent evt) {
		updateDetails();

		firePropertyChange("selectedPlayer", 0, 0);
	}

	/**
	 * A game counts as editable only when tournament info exists and a row is selected in the
	 * second table.
	 */
	public boolean isGameEditable() {
		if (getController().getSubTournaments().getInfo() == null) {
			return false;
		}
		if (getSelectedGame() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Deletion follows exactly the same rule as editing.
	 */
	public boolean isGameDeletable() {
		return isGameEditable();
	}

	private void jCheckJokerActionPerformed(ActionEvent ae) {
		TournamentInfo oldInfo = getController().getSubTournaments().getInfo();
		if (getSelectedPlayer() != null) {
			Player player = getSelectedPlayer();
			Id<Player> jokerId = oldInfo.getJoker();
			// Only one joker is allowed. The change goes ahead only if no one is joker yet or this
			// player already is; otherwise a warning is published and the info is left unchanged.
			if (jokerId.getObject().isNobody() || player.getId().equals(jokerId)) {
				// The existing info is cloned and passed to quickUpdate together with the old one,
				// instead of being edited in place. The checkbox stays disabled until
				// updateCheckJoker runs again on the next info change or detail refresh.
				TournamentInfo newInfo = oldInfo.clone();
				if (jCheckJoker.isSelected()) {
					newInfo.setJoker(player.getId());
				} else {
					newInfo.setJoker(Player.NOBODY.getId());
				}
				jCheckJoker.setEnabled(false);
				getController().getSubTournaments().quickUpdate(newInfo, oldInfo);
			} else {
				getController().publishLocalMessage(
						new MessageError(GuiMessages.getString("PanelPlayers.ToManyJoker"), MessageError.ErrorType.WARNING));
			}
		}
	}

	private void updateCheckJoker() {
		Player player = getSelectedPlayer();
		if (player != null) {
			TournamentInfo info = getController().getSubTournaments().getInfo();
			boolean isJoker = isJoker(player);
			// Enabled only for players who are not preliminary, and only if they are the current
			// joker or the info shows no joker yet. For example, a preliminary player who is the
			// joker sees the box ticked but cannot clear it.
			jCheckJoker.setEnabled(!player.isPreliminary() && (isJoker || (info != null && info.getJoker().getObject().isNobody())));
			jCheckJoker.setSelected(isJoker);
		} else {
			jCheckJoker.setSelected(false);
			jCheckJoker.setEnabled(false);
		}
	}

	/**
	 * Compares by Id with the info's joker; a null player or missing info counts as not the joker.
	 */
	private boolean isJoker(Player player) {
		if (player != null) {
			TournamentInfo info = getController().getSubTournaments().getInfo();
			return info != null ? player.getId().equals(info.getJoker()) : false;
		} else {
			return false;
		}
	}

	private void jCheckHidePreliminaryActionPerformed(ActionEvent evt) {
		// Re-runs the model's visibility filter, which reads the new checkbox state through
		// TestVisibilityCallBackImpl.
		model.updateVisbility();
	}

	/**
	 * Table renderer that handles selection colours itself and can fade games that start after the
	 * selected round.
	 */
	private class FutureGamesCellRenderer extends DefaultTableCellRenderer {

		private final Color NORMAL = Color.BLACK;
		private final Color FUTURE = Color.LIGHT_GRAY;

		private boolean useColor;

		public FutureGamesCellRenderer(int align, boolean useColor) {
			this.setHorizontalAlignment(align);
			this.useColor = useColor;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Passes false for selection and focus, so the base class adds no selection colours or
			// focus border; the lines below set them instead.
			super.getTableCellRendererComponent(table, value, false, false, row, column);
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			int selectedRound = getController().getSubTournaments().getSelectedRound();
			// games of later rounds are drawn in a faded colour
			if (useColor && games.getGame(row).getRoundFrom() > selectedRound) {
				if (isSelected) {
					setForeground(getBright(jTable1.getSelectionForeground(), jTable1.getSelectionBackground(), 30));
				} else {
					setForeground(getBright(jTable1.getForeground(), jTable1.getBackground(), 30));
				}
			} else {
				setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			}
			return this;
		}

		/**
		 * Blends percent of c1 into 100 - percent of c2 with integer division. For example, black
		 * text on white at 30 gives (70*255 + 30*0)/100 = 178, a mid grey of (178, 178, 178).
		 */
		private Color getBright(Color c1, Color c2, int percent) {
			int red = ((100 - percent) * c2.getRed() + percent * c1.getRed()) / 100;
			int green = ((100 - percent) * c2.getGreen() + percent * c1.getGreen()) / 100;
			int blue = ((100 - percent) * c2.getBlue() + percent * c1.getBlue()) / 100;
			return new Color(red, green, blue);
		}
	}

	/**
	 * List renderer colouring each player by status, marking neighbouring entries with identical
	 * names, and showing the joker in its own colour.
	 */
	private class PreliminaryCellRenderer extends DefaultListCellRenderer {

		private final Color PRELIMINARY = Color.RED;
		private final Color REGISTERED = Color.BLACK;
		private final Color SLEEPING = Color.LIGHT_GRAY;
		private final Color SLEEPING_SELECTED = Color.WHITE;
		private final Color JOKER = Color.BLUE;
		private final Color JOKER_SELECTED = Color.WHITE;
		private final Color DOUBLE = new Color(255, 255, 127);

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			int selectedRound = getController().getSubTournaments().getSelectedRound();
			Player player = (Player) ((IdComboBoxModel.Wrapper) value).getObject().getObject();
			// Preliminary status takes precedence over sleeping; sleeping is checked against the
			// score for the selected round.
			if (player.isPreliminary()) {
				setForeground(PRELIMINARY);
			} else if (player.getScore(selectedRound).isSleeping()) {
				setForeground(isSelected ? SLEEPING_SELECTED : SLEEPING);
			} else {
				setForeground(REGISTERED);
			}
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			// highlight neighbouring entries with the same name
			if (index > 0) {
				Player player2 = (Player) model.getElementAt(index - 1).getObject().getObject();
				if (player.getLastName().equals(player2.getLastName()) && player.getFirstName().equals(player2.getFirstName())) {
					setBackground(DOUBLE);
				}
			}
			if (index < model.getSize() - 1) {
				Player player2 = (Player) model.getElementAt(index + 1).getObject().getObject();
				if (player.getLastName().equals(player2.getLastName()) && player.getFirstName().equals(player2.getFirstName())) {
					setBackground(DOUBLE);
				}
			}
			// The joker check runs last, so a joker is shown blue (white when selected) even if
			// preliminary or sleeping.
			if (isJoker(player)) {
				setForeground(isSelected ? JOKER_SELECTED : JOKER);
			}
			return this;
		}
	}

	private class TestVisibilityCallBackImpl implements IdComboBoxModel.TestVisibilityCallBack<Player> {
		public boolean isVisible(Id<Player> id) {
			// A player is hidden only when the hide checkbox is ticked and the player is
			// preliminary; with the box unticked, every player is visible.
			return !jCheckHidePreliminary.isSelected() || !id.getObject().isPreliminary();
		}
	}
}
