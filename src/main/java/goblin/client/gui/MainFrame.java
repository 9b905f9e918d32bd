/*
 * Builds and runs the client's main window: a menu bar, a toolbar, a vertical button bar that
 * picks one of four panels, a round selector combo and a two-part status bar. All menus and the
 * toolbar share the GoblinAction instances held in actionMap, so one setEnabled call in
 * updateEnabledState changes every control bound to that action. Once the window opens it
 * registers with the controller as a MessageProcessor. It then receives batches of messages,
 * routes them to edit dialogs, error dialogs or status labels, and recomputes enabled state after
 * each batch. The constructor's order matters: actions must exist before the menus and toolbar
 * look them up, and the panel selectors need the toggle buttons and View menu that initialize
 * creates.
 */
package goblin.client.gui;

import com.l2fprod.common.swing.JButtonBar;

import goblin.client.Controller;
import goblin.client.actions.About;
import goblin.client.actions.Debug;
import goblin.client.actions.FileConnect;
import goblin.client.actions.FileDisconnect;
import goblin.client.actions.FileExportCsv;
import goblin.client.actions.FileExportEgf;
import goblin.client.actions.FileExportGamesCsv;
import goblin.client.actions.FileExportHtml;
import goblin.client.actions.FileExportTur;
import goblin.client.actions.FileExportXml;
import goblin.client.actions.FileImportEgfFile;
import goblin.client.actions.FileImportEgfRemote;
import goblin.client.actions.FileImportPlayers;
import goblin.client.actions.FilePrintPairings;
import goblin.client.actions.FilePrintPlaceCards;
import goblin.client.actions.FilePrintRanking;
import goblin.client.actions.FilePrintRegisteredPlayers;
import goblin.client.actions.FilePrintSetup;
import goblin.client.actions.FilePrintVictories;
import goblin.client.actions.FileTournamentDelete;
import goblin.client.actions.FileTournamentOpen;
import goblin.client.actions.GoblinAction;
import goblin.client.actions.PairingAdd;
import goblin.client.actions.PairingAnalyze;
import goblin.client.actions.PairingDelete;
import goblin.client.actions.PairingEdit;
import goblin.client.actions.PairingResult;
import goblin.client.actions.PlayerAdd;
import goblin.client.actions.PlayerDelete;
import goblin.client.actions.PlayerDeletePreliminaries;
import goblin.client.actions.PlayerEdit;
import goblin.client.actions.PlayerPreliminarySwitch;
import goblin.client.actions.TournamentAccount;
import goblin.client.actions.TournamentOptions;
import goblin.client.actions.TournamentPairing;
import goblin.client.actions.TournamentRenumberBoards;
import goblin.client.connector.ConnectionInfo;
import goblin.client.gui.components.mainframe.BasePanel;
import goblin.client.gui.components.mainframe.PanelGames;
import goblin.client.gui.components.mainframe.PanelInformation;
import goblin.client.gui.components.mainframe.PanelPlayers;
import goblin.client.gui.components.mainframe.PanelRanking;
import goblin.client.gui.dialogs.GameEdit;
import goblin.client.gui.dialogs.ResultEdit;
import goblin.client.gui.dialogs.TournamentSettings;
import goblin.client.i18n.GuiMessages;
import goblin.client.messaging.LocalMessage;
import goblin.client.messaging.MessageProcessor;
import goblin.common.messages.Message;
import goblin.common.messages.MessageConnection;
import goblin.common.messages.MessageError;
import goblin.common.messages.MessageItemChanged;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Score;
import goblin.common.objects.Tournament.State;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.apache.log4j.Logger;

/**
 * Acts as the callback for every GoblinAction it registers, giving the actions the controller, the
 * frame and the current player or game selection.
 */
public class MainFrame extends JFrame implements MessageProcessor, GoblinAction.GoblinActionCallback {

	private static final Logger logger = Logger.getLogger(MainFrame.class);
	private JMenuBar jJMenuBar = null;

	private Controller controller;
	private ActionPanelSelect actionPanelPlayers;
	private ActionPanelSelect actionPanelRanking;
	private ActionPanelSelect actionPanelGames;
	private ActionPanelSelect actionPanelTournament;

	private ButtonGroup buttonGroup;
	private ButtonGroup menuItemGroup;

	private JToggleButton jTogglePlayers;
	private JToggleButton jToggleRanking;
	private JToggleButton jToggleGames;
	private JToggleButton jToggleTournament;
	private JMenu jMenuPlayer;
	private JMenu jMenuGames;
	private JMenu jMenuPrint;
	private JMenu jMenuTournament;
	private JMenu jMenuFile;
	private JMenu jMenuView;
	private JMenu jMenuDebug;
	private JMenu jMenuInfo;
	private JMenu export;
	private JPanel jPanelSelection;
	private JPanel jPanel3;
	private JPanel jPanel2;
	private JButtonBar jButtonBar1;
	private JToolBar jJToolBarBar;
	private JLabel jStateConnection;
	private JPanel jPanel1;
	private JLabel jStateInfo;
	private JPanel jPanel;
	private JPanel jStatusPanel;
	private JPanel jContentPane;
	/**
	 * The panel now shown in the centre area, or null. It is compared by identity with panelGames
	 * and panelPlayers to decide which panel's selection drives the game actions.
	 */
	private BasePanel activePanel;
	private JComboBox jComboSelection;
	private JMenu jMenuImportEgf;

	/**
	 * Set while updateComboSelection rebuilds the combo, so the combo's listener ignores the
	 * events that addItem and setSelectedIndex fire.
	 */
	private boolean panelUpdating;
	/**
	 * The last status line written to the debug log; updateEnabledState logs only when its new
	 * line differs, so repeated identical states are logged once.
	 */
	private String lastLogMessage;
	/**
	 * Actions keyed by their getKey value; a second action with the same key would replace the
	 * first.
	 */
	private Map<String, GoblinAction> actionMap;
	private PanelPlayers panelPlayers;
	private PanelGames panelGames;
	private PanelRanking panelRanking;
	private PanelInformation panelInformation;
	/**
	 * Caption of the panel last selected, used as the text of each round entry in the combo; null
	 * until a panel is first shown.
	 */
	private String customPanelCaption;

	/**
	 * Actions are registered first because initialize and the menu bar fetch them from actionMap,
	 * and custom panels are created after initialize because they bind to its toggle buttons and
	 * View menu.
	 */
	public MainFrame(Controller controller) {
		this.controller = controller;
		actionMap = new TreeMap<String, GoblinAction>();
		registerActions();
		initialize();
		initializeCustomPanels();
		updateEnabledState();
		setLocationRelativeTo(null);
	}

	/**
	 * Delegates with no controller.
	 */
	public MainFrame() {
		this(null);
	}

	/**
	 * Lays out the content pane: status bar SOUTH, toolbar NORTH, panel button bar WEST and, in
	 * CENTER, the round combo above the panel slot jPanelSelection.
	 */
	private void initialize() {
		buttonGroup = new ButtonGroup();
		menuItemGroup = new ButtonGroup();

		setSize(900, 700);
		setJMenuBar(getJJMenuBar());
		setTitle(GuiMessages.getString("MainFrame.Title"));
		setIconImage(
				new ImageIcon(this.getClass().getClassLoader().getResource("goblin/client/gui/images/16x16/goblin.png"))
						.getImage());
		jContentPane = new JPanel();
		this.setContentPane(jContentPane);
		BorderLayout borderLayout1 = new BorderLayout();
		jContentPane.setLayout(borderLayout1);

		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.fill = GridBagConstraints.BOTH;
		gridBagConstraints3.weightx = 6D;
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 2;
		gridBagConstraints4.weightx = 4D;
		gridBagConstraints4.fill = GridBagConstraints.BOTH;
		gridBagConstraints4.gridy = 1;

		jStatusPanel = new JPanel();
		jContentPane.add(jStatusPanel, BorderLayout.SOUTH);
		GridBagLayout gridBagLayout = new GridBagLayout();
		jStatusPanel.setLayout(gridBagLayout);

		jPanel = new JPanel();
		// The info label takes weight 0.4 of spare width and the connection label 0.3, so the info
		// part grows faster when the window is widened.
		jStatusPanel.add(jPanel,
				new GridBagConstraints(0, 0, 1, 1, 0.4, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new java.awt.Insets(0, 0, 0, 0), 0, 0));
		BorderLayout borderLayout2 = new BorderLayout();
		jPanel.setLayout(borderLayout2);
		jPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
				BorderFactory.createEmptyBorder(1, 5, 1, 5)));

		jStateInfo = new JLabel();
		jPanel.add(jStateInfo, BorderLayout.CENTER);
		// Three spaces give the label a line of text height before any status is set.
		jStateInfo.setText("   ");

		jPanel1 = new JPanel();
		jStatusPanel.add(jPanel1,
				new GridBagConstraints(1, 0, 1, 1, 0.3, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new java.awt.Insets(0, 0, 0, 0), 0, 0));
		BorderLayout borderLayout3 = new BorderLayout();
		jPanel1.setLayout(borderLayout3);
		jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
				BorderFactory.createEmptyBorder(1, 5, 1, 5)));
		jStateConnection = new JLabel();
		jPanel1.add(jStateConnection, BorderLayout.CENTER);
		jStateConnection.setText("   ");

		jJToolBarBar = new JToolBar();
		jContentPane.add(jJToolBarBar, BorderLayout.NORTH);

		// These are the same action objects the Player and Games menus use, so toolbar buttons and
		// menu items are enabled and disabled together.
		jJToolBarBar.add(actionMap.get("Action.PlayerAdd"));
		jJToolBarBar.add(actionMap.get("Action.PlayerRemove"));
		jJToolBarBar.add(actionMap.get("Action.PlayerEdit"));
		jJToolBarBar.addSeparator();
		jJToolBarBar.add(actionMap.get("Action.GameAdd"));
		jJToolBarBar.add(actionMap.get("Action.GameRemove"));
		jJToolBarBar.add(actionMap.get("Action.GameEdit"));
		jJToolBarBar.add(actionMap.get("Action.GameResult"));
		// Clears the toolbar's window-wide input map, so the toolbar itself registers no
		// keystrokes while the window has focus.
		jJToolBarBar.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, null);

		jButtonBar1 = new JButtonBar();
		jContentPane.add(jButtonBar1, BorderLayout.WEST);
		jButtonBar1.setOrientation(javax.swing.JToolBar.VERTICAL);
		jButtonBar1.setPreferredSize(new java.awt.Dimension(93, 294));
		jButtonBar1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		// The toggle buttons are grouped so only one is selected; their text, icon and behaviour
		// come later from ActionPanelSelect.
		jToggleTournament = new JToggleButton();
		jButtonBar1.add(jToggleTournament);
		jToggleTournament.setFont(new java.awt.Font("Dialog", 0, 12));
		buttonGroup.add(jToggleTournament);

		jTogglePlayers = new JToggleButton();
		jButtonBar1.add(jTogglePlayers);
		jTogglePlayers.setFont(new java.awt.Font("Dialog", 0, 12));
		buttonGroup.add(jTogglePlayers);

		jToggleGames = new JToggleButton();
		jButtonBar1.add(jToggleGames);
		jToggleGames.setFont(new java.awt.Font("Dialog", 0, 12));
		buttonGroup.add(jToggleGames);

		jToggleRanking = new JToggleButton();
		jButtonBar1.add(jToggleRanking);
		jToggleRanking.setFont(new java.awt.Font("Dialog", 0, 12));
		buttonGroup.add(jToggleRanking);

		jPanel2 = new JPanel();
		jContentPane.add(jPanel2, BorderLayout.CENTER);
		GridBagLayout gridBagLayout1 = new GridBagLayout();
		jPanel2.setLayout(gridBagLayout1);

		jPanel3 = new JPanel();
		jPanel2.add(jPanel3,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new java.awt.Insets(10, 15, 0, 15), 0, 0));
		BorderLayout borderLayout5 = new BorderLayout();
		jPanel3.setLayout(borderLayout5);
		jPanel3.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		jPanel3.setBackground(new java.awt.Color(128, 128, 255));

		// Combo for choosing the round shown by the current panel; it is refilled by
		// updateComboSelection on every enabled-state update.
		jComboSelection = new JComboBox();
		jPanel3.add(jComboSelection, BorderLayout.NORTH);
		jComboSelection.setFont(new java.awt.Font("Dialog", 1, 18));
		jComboSelection.setOpaque(false);
		jComboSelection.setBackground(new java.awt.Color(128, 128, 255));
		jComboSelection.setForeground(new java.awt.Color(255, 255, 255));
		jComboSelection.setRenderer(new CenterListCellRenderer());
		jComboSelection.setFocusable(false);
		jComboSelection.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				jComboSelectionActionPerformed(e);
			}
		});

		jPanelSelection = new JPanel();
		jPanel2.add(jPanelSelection,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new java.awt.Insets(15, 15, 15, 15), 0, 0));
		BorderLayout borderLayout6 = new BorderLayout();
		jPanelSelection.setLayout(borderLayout6);

		// Messages start flowing only after the window opens, because that is when the frame
		// registers with the controller; closing runs the disconnect action with a null event and
		// then deregisters.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				GoblinAction disconnect = actionMap.get("Action.Disconnect");
				disconnect.actionPerformed(null);
				controller.deleteProcessor(MainFrame.this);
			}

			@Override
			public void windowOpened(WindowEvent e) {
				updateEnabledState();
				controller.addProcessor(MainFrame.this);
			}
		});
	}

	/**
	 * This method initializes jJMenuBar
	 * 
	 * @return javax.swing.JMenuBar
	 */
	private JMenuBar getJJMenuBar() {

		// Builds the menu bar once and returns the cached bar on later calls. Every item wraps a
		// shared action in CustJMenuItem so a custom mnemonic can be applied. The View menu is
		// left empty here and is filled by initializeCustomPanels and rebuilt by updateViewMenu.
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jMenuFile = new JMenu();
			jJMenuBar.add(jMenuFile);
			GuiMessages.setButtonText(jMenuFile, "MainFrame.File");
			jMenuFile.add(new CustJMenuItem(actionMap.get("Action.Connect")));
			jMenuFile.add(new CustJMenuItem(actionMap.get("Action.Disconnect")));
			jMenuFile.add(new CustJMenuItem(actionMap.get("Action.Open")));
			jMenuFile.addSeparator();
			jMenuFile.add(new CustJMenuItem(actionMap.get("Action.TournamentDelete")));
			jMenuFile.addSeparator();
			jMenuFile.add(new CustJMenuItem(actionMap.get("Action.PageSetup")));
			jMenuPrint = new JMenu();
			jMenuFile.add(jMenuPrint);
			GuiMessages.setButtonText(jMenuPrint, "MainFrame.Print");
			jMenuPrint.add(new CustJMenuItem(actionMap.get("Action.PrintRanking")));
			jMenuPrint.add(new CustJMenuItem(actionMap.get("Action.PrintPairing")));
			jMenuPrint.add(new CustJMenuItem(actionMap.get("Action.PrintPlaceCards")));
			jMenuPrint.add(new CustJMenuItem(actionMap.get("Action.PrintRegistered")));
			jMenuPrint.add(new CustJMenuItem(actionMap.get("Action.PrintVictories")));
			export = new JMenu();
			GuiMessages.setButtonText(export, "MainFrame.ExportResults");
			jMenuFile.add(export);

			export.add(new CustJMenuItem(actionMap.get("Action.ExportHtml")));
			export.add(new CustJMenuItem(actionMap.get("Action.ExportEgf")));
			export.add(new CustJMenuItem(actionMap.get("Action.ExportCsv")));
			export.add(new CustJMenuItem(actionMap.get("Action.ExportXml")));
			jMenuFile.add(new CustJMenuItem(actionMap.get("Action.ExportGamesCsv")));
			jMenuFile.add(new CustJMenuItem(actionMap.get("Action.ExportTur")));
			jMenuFile.addSeparator();
			jMenuFile.add(new CustJMenuItem(actionMap.get("Action.ImportData")));
			jMenuImportEgf = new JMenu();
			jMenuFile.add(jMenuImportEgf);
			GuiMessages.setButtonText(jMenuImportEgf, "MainFrame.ImportEgf");
			jMenuImportEgf.add(new CustJMenuItem(actionMap.get("Action.ImportEgfFile")));
			jMenuImportEgf.add(new CustJMenuItem(actionMap.get("Action.ImportEgfRemote")));

			jMenuView = new JMenu();
			jJMenuBar.add(jMenuView);
			GuiMessages.setButtonText(jMenuView, "MainFrame.View");

			jMenuPlayer = new JMenu();
			jJMenuBar.add(jMenuPlayer);
			GuiMessages.setButtonText(jMenuPlayer, "MainFrame.Player");
			jMenuPlayer.add(new CustJMenuItem(actionMap.get("Action.PlayerAdd")));
			jMenuPlayer.add(new CustJMenuItem(actionMap.get("Action.PlayerEdit")));
			jMenuPlayer.add(new CustJMenuItem(actionMap.get("Action.PlayerRemove")));
			jMenuPlayer.add(new CustJMenuItem(actionMap.get("Action.PlayerPreliminarySwitch")));
			jMenuPlayer.addSeparator();
			jMenuPlayer.add(new CustJMenuItem(actionMap.get("Action.PlayerRemovePreliminary")));
			jMenuGames = new JMenu();
			jJMenuBar.add(jMenuGames);
			GuiMessages.setButtonText(jMenuGames, "MainFrame.Games");
			jMenuGames.add(new CustJMenuItem(actionMap.get("Action.GameAdd")));
			jMenuGames.add(new CustJMenuItem(actionMap.get("Action.GameEdit")));
			jMenuGames.add(new CustJMenuItem(actionMap.get("Action.GameRemove")));
			jMenuGames.addSeparator();
			jMenuGames.add(new CustJMenuItem(actionMap.get("Action.GameResult")));
			jMenuTournament = new JMenu();
			jJMenuBar.add(jMenuTournament);
			GuiMessages.setButtonText(jMenuTournament, "MainFrame.Tournament");
			jMenuTournament.add(new CustJMenuItem(actionMap.get("Action.DoAccountEmpty")));
			jMenuTournament.add(new CustJMenuItem(actionMap.get("Action.DrawPairing")));
			jMenuTournament.add(new CustJMenuItem(actionMap.get("Action.RenumberBoard")));
			jMenuTournament.addSeparator();
			jMenuTournament.add(new CustJMenuItem(actionMap.get("Action.Options")));

			jMenuDebug = new JMenu();
			// The Debug menu appears only when the resource string is not exactly "true". Its
			// actions are created directly rather than through actionMap, so updateEnabledState
			// never changes them.
			String isRelease = GuiMessages.getString("MainFrame.IsRelease"); //$NON-NLS-1$

			if (!isRelease.equals("true")) { //$NON-NLS-1$
				jJMenuBar.add(jMenuDebug);
				jMenuDebug.setText("Debug"); //$NON-NLS-1$
				jMenuDebug.add(new CustJMenuItem(new Debug(this, Debug.Type.SHOW_LOG)));
				jMenuDebug.add(new CustJMenuItem(new Debug(this, Debug.Type.LOG_WEIGHT)));
				jMenuDebug.add(new CustJMenuItem(new Debug(this, Debug.Type.COMPUTE)));
				jMenuDebug.addSeparator();
				jMenuDebug.add(new CustJMenuItem(new Debug(this, Debug.Type.EXPORT)));
				jMenuDebug.add(new CustJMenuItem(new Debug(this, Debug.Type.READ_TEST)));
				jMenuDebug.addSeparator();
				jMenuDebug.add(new CustJMenuItem(new Debug(this, Debug.Type.SIMULATE)));
				jMenuDebug.add(new CustJMenuItem(new Debug(this, Debug.Type.CHECK_UPDOWN)));
				jMenuDebug.addSeparator();
				jMenuDebug.add(new CustJMenuItem(new Debug(this, Debug.Type.CONNECT_NEW)));
				jMenuDebug.add(new CustJMenuItem(new Debug(this, Debug.Type.SQL)));
			}

			jMenuInfo = new JMenu();
			jJMenuBar.add(jMenuInfo);
			GuiMessages.setButtonText(jMenuInfo, "MainFrame.Info");
			jMenuInfo.add(new CustJMenuItem(actionMap.get("Action.About")));
		}
		return jJMenuBar;
	}

	/**
	 * Required by MessageProcessor; the frame does no work before a batch.
	 */
	@Override
	public void preProcessMessages() {

	}

	/**
	 * Required by MessageProcessor; enabled state is already refreshed at the end of
	 * processMessages.
	 */
	@Override
	public void postProcessMessages() {

	}

	/**
	 * Creates every action that the menus, toolbar and updateEnabledState look up by key; a key
	 * used there but not produced by one of these actions would yield null from actionMap.
	 */
	private void registerActions() {
		registerAction(new FileConnect(this));
		registerAction(new FileDisconnect(this));
		registerAction(new FileTournamentOpen(this));
		registerAction(new FileTournamentDelete(this));
		registerAction(new FilePrintSetup(this));
		registerAction(new FilePrintRanking(this));
		registerAction(new FilePrintPairings(this));
		registerAction(new FilePrintPlaceCards(this));
		registerAction(new FilePrintRegisteredPlayers(this));
		registerAction(new FilePrintVictories(this));
		registerAction(new FileExportHtml(this));
		registerAction(new FileExportEgf(this));
		registerAction(new FileExportCsv(this));
		registerAction(new FileExportXml(this));
		registerAction(new FileExportGamesCsv(this));
		registerAction(new FileExportTur(this));
		registerAction(new FileImportPlayers(this));
		registerAction(new FileImportEgfFile(this));
		registerAction(new FileImportEgfRemote(this));
		registerAction(new PlayerAdd(this));
		registerAction(new PlayerEdit(this));
		registerAction(new PlayerDelete(this));
		registerAction(new PlayerPreliminarySwitch(this));
		registerAction(new PlayerDeletePreliminaries(this));
		registerAction(new PairingAdd(this));
		registerAction(new PairingEdit(this));
		registerAction(new PairingDelete(this));
		registerAction(new PairingResult(this));
		registerAction(new PairingAnalyze(this));
		registerAction(new TournamentAccount(this));
		registerAction(new TournamentPairing(this));
		registerAction(new TournamentRenumberBoards(this));
		registerAction(new TournamentOptions(this));
		registerAction(new About(this));
	}

	private void registerAction(GoblinAction action) {
		actionMap.put(action.getKey(), action);
	}

	/**
	 * Dispatches each message by its class; a class not listed in the switch is ignored. For
	 * errors the text is translated through the controller's i18n, and any params are filled into
	 * its format specifiers. For example, a translated text "Round %d" with params {3} becomes
	 * "Round 3". The text is then shown in a dialog whose icon matches the error type.
	 */
	@Override
	public void processMessages(Collection<Message> messages) {
		for (Message msg : messages) {
			switch (msg.getMessageClass()) {
			case MessageItemChanged.MESSAGE_CLASS:
				handleItemMessage((MessageItemChanged) msg);
				break;
			case MessageError.MESSAGE_CLASS:
				MessageError error = (MessageError) msg;
				String message = controller.getI18n().translate(error.getMessage());
				if (error.getParams() != null) {
					message = String.format(message, error.getParams());
				}
				switch (error.getErrorType()) {
				case EXCEPTION:
					JOptionPane.showMessageDialog(this, message, null, JOptionPane.ERROR_MESSAGE);
					break;
				case WARNING:
					JOptionPane.showMessageDialog(this, message, null, JOptionPane.WARNING_MESSAGE);
					break;
				case INFO:
					JOptionPane.showMessageDialog(this, message, null, JOptionPane.INFORMATION_MESSAGE);
					break;
				default:
					// Only reached for an ErrorType not listed above, and it only fails when
					// assertions are enabled.
					assert false : "unknown ErrorType";
					break;
				}
				break;
			case MessageConnection.MESSAGE_CLASS:
				handleMessageConnection((MessageConnection) msg);
				break;
			case LocalMessage.MESSAGE_CLASS:
				handleLocalMessage((LocalMessage) msg);
			}
		}
		// Enabled state is recomputed once per batch, after all messages are handled, so dialogs
		// opened above finish before the controls are refreshed.
		updateEnabledState();
	}

	/**
	 * Only EDIT changes open a dialog. The dialog is chosen by the requested object's type, and a
	 * Result edit receives the Game that owns the result. Other change types and types are
	 * ignored.
	 */
	private void handleItemMessage(MessageItemChanged msg) {
		if (msg.getChangeType() == MessageItemChanged.ChangeType.EDIT) {
			if (msg.getRequestedObject().getType().equals(Player.class)) {
				editPlayer((Player) msg.getIdentifiable());
			} else if (msg.getRequestedObject().getType().equals(Game.class)) {
				editGame((Game) msg.getIdentifiable());
			} else if (msg.getRequestedObject().getType().equals(Result.class)) {
				editResult((Game) msg.getIdentifiable());
			} else if (msg.getRequestedObject().getType().equals(TournamentInfo.class)) {
				editSettings((TournamentInfo) msg.getIdentifiable());
			}
		}
	}

	/**
	 * The dialog edits a clone, so cancelling leaves the original untouched. isApproved is read
	 * right after setVisible, so the code relies on the dialog blocking until it closes. Approval
	 * sends the edited game to the controller; cancelling releases the lock on the original game's
	 * id.
	 */
	public void editGame(Game game) {
		GameEdit dialog = new GameEdit(controller, this);
		dialog.setGame(game.clone(), game.isUnwanted());
		dialog.setVisible(true);
		if (dialog.isApproved()) {
			controller.updateObject(dialog.getGame(), null);
		} else {
			controller.releaseLock(game.getId());
		}
	}

	/**
	 * Before the result is sent or unlocked, its id is linked to its game's id as parent, both on
	 * the approved copy and on the original when cancelled.
	 */
	public void editResult(Game game) {
		ResultEdit dialog = new ResultEdit(controller, this);
		dialog.setResult(game.getResult().clone());
		dialog.setVisible(true);
		if (dialog.isApproved()) {
			Result result = dialog.getResult();
			result.getId().setParent(result.getGame().getId());
			controller.updateObject(result, null);
		} else {
			game.getResult().getId().setParent(game.getId());
			controller.releaseLock(game.getResult().getId());
		}
	}

	/**
	 * Clones one score per round from 1 to the tournament's round count, so a tournament with zero
	 * rounds gives an empty list. Player and scores go to the dialog as copies, and the approved
	 * player and scores are sent together in one updateObject call.
	 */
	public void editPlayer(Player player) {
		goblin.client.gui.dialogs.PlayerEdit dialog = new goblin.client.gui.dialogs.PlayerEdit(controller, this);
		Collection<Score> scores = new ArrayList<Score>();
		for (int i = 1; i <= controller.getSubTournaments().getInfo().getRounds(); i++) {
			scores.add(player.getScore(i).clone());
		}
		dialog.setEgfPlayers(controller.getSubEgf().getPlayers(true));
		dialog.setPlayer(player.clone());
		dialog.setScores(scores);
		dialog.setPlayerEditable(true);
		dialog.setVisible(true);
		if (dialog.isApproved()) {
			controller.updateObject(dialog.getPlayer(), dialog.getScores());
		} else {
			controller.releaseLock(player.getId());
		}
	}

	/**
	 * The tournament info is passed to the dialog as is, not cloned. On approval the dialog's
	 * super bar member ids are resolved to their objects and sent with the info as the second
	 * argument of updateObject.
	 */
	public void editSettings(TournamentInfo info) {
		TournamentSettings dialog = new TournamentSettings(controller, this);
		dialog.setTournamentInfo(info);
		dialog.setPlayers(controller.getSubPlayers().getPlayers(true));
		dialog.setVisible(true);
		if (dialog.isApproved()) {
			List<Identifiable> superbar = new ArrayList<Identifiable>();
			for (Id id : dialog.getSuperBarMembers()) {
				superbar.add(id.getObject());
			}
			controller.updateObject(dialog.getTournamentInfo(), superbar);
		} else {
			controller.releaseLock(info.getId());
		}
	}

	/**
	 * The label text comes from the controller's current state, not from the message. A connected
	 * state also runs the open-tournament action at once. The blocked state writes to the info
	 * label instead, and states not listed leave both labels unchanged.
	 */
	private void handleMessageConnection(MessageConnection msg) {
		switch (controller.getState()) {
		case diconnected:
			jStateConnection.setText(GuiMessages.getString("MainFrame.NotConnected"));
			break;
		case connecting:
			jStateConnection.setText(GuiMessages.getString("MainFrame.Connecting"));
			break;
		case connected:
			ConnectionInfo info = controller.getConnectionInfo();
			if (info.isLocal()) {
				jStateConnection.setText(String.format(GuiMessages.getString("MainFrame.ConnectedLocal"), info.getPort()));
			} else {
				jStateConnection.setText(String.format(GuiMessages.getString("MainFrame.ConnectedWith"), info.getServer(), info
						.getPort()));
			}
			actionMap.get("Action.Open").actionPerformed(null);
			break;
		case blocked:
			jStateInfo.setText(GuiMessages.getString("MainFrame.ComputingPairing"));
			break;
		}
	}

	/**
	 * A failed or finished debug test clears the running flag and publishes a local warning or
	 * info error message. A round change calls update on the account and pairing actions.
	 */
	private void handleLocalMessage(LocalMessage msg) {
		switch (msg.getMessageType()) {
		case TEST_FAILED:
			Debug.setTestRunning(this, false);
			controller.publishLocalMessage(new MessageError("Test abgebrochen", MessageError.ErrorType.WARNING));
			break;
		case TEST_FINISHED:
			Debug.setTestRunning(this, false);
			controller.publishLocalMessage(new MessageError("Test beendet", MessageError.ErrorType.INFO));
			break;
		case ROUND_CHANGE:
			actionMap.get("Action.DoAccountEmpty").update();
			actionMap.get("Action.DrawPairing").update();
			break;
		}
	}

	/**
	 * Derives every action's enabled flag from the controller state, the selected round's
	 * tournament state and the active panel's selection. The log line is built step by step and
	 * written in finally, so even when an exception stops the method part-way the part built so
	 * far is logged if it changed.
	 */
	private void updateEnabledState() {

		String logMessage = "";

		try {
			Controller.State contr = controller.getState();
			logMessage = String.format("con: %16s", contr);

			TournamentInfo info = controller.getSubTournaments().getInfo();
			logMessage = String.format("%s, info: %4s", logMessage, (info != null ? "set" : "null"));
			int selectedRound = controller.getSubTournaments().getSelectedRound();
			logMessage = String.format("%s, round: %2d", logMessage, selectedRound);

			State tstate = info != null ? info.getState(selectedRound) : null;
			logMessage = String.format("%s, state: %4s", logMessage, (tstate != null ? "set" : "null"));

			// Loaded means a tournament is loaded and the selected round has a state. Paired and
			// accounted default to false when there is no round state.
			boolean loaded = contr == Controller.State.tournamentLoaded && tstate != null;
			boolean paired = tstate != null ? tstate.isPaired() : false;
			boolean account = tstate != null ? tstate.isAccounted() : false;
			logMessage = String.format("%s, l/p/a: %s/%s/%s", logMessage, loaded, paired, account);

			// Connection actions depend only on whether the controller is disconnected; EGF import
			// is also possible without a loaded tournament once connected.
			actionMap.get("Action.Connect").setEnabled(contr == Controller.State.diconnected);
			actionMap.get("Action.Disconnect").setEnabled(contr != Controller.State.diconnected);
			actionMap.get("Action.Open").setEnabled(contr != Controller.State.diconnected);
			actionMap.get("Action.TournamentDelete").setEnabled(loaded);
			actionMap.get("Action.Options").setEnabled(loaded);
			actionMap.get("Action.ImportData").setEnabled(loaded);
			actionMap.get("Action.ImportEgfFile").setEnabled(contr != Controller.State.diconnected);
			actionMap.get("Action.ImportEgfRemote").setEnabled(contr != Controller.State.diconnected);
			jMenuImportEgf.setEnabled(contr != Controller.State.diconnected);
			// for player actions, the player must be selected
			boolean playerEdit = loaded && activePanel == panelPlayers && panelPlayers.getSelectedPlayer() != null;
			actionMap.get("Action.PlayerAdd").setEnabled(loaded);
			actionMap.get("Action.PlayerEdit").setEnabled(playerEdit);
			actionMap.get("Action.PlayerRemove").setEnabled(playerEdit);
			actionMap.get("Action.PlayerPreliminarySwitch").setEnabled(playerEdit);
			actionMap.get("Action.PlayerRemovePreliminary").setEnabled(loaded);
			actionMap.get("Action.DoAccountEmpty").update();
			actionMap.get("Action.DrawPairing").update();
			// Example: round 2 paired but not accounted leaves accounting, renumbering and drawing
			// a pairing enabled, while the HTML, EGF, CSV and XML exports and the export menu stay
			// disabled until the round is accounted.
			actionMap.get("Action.DoAccountEmpty").setEnabled(loaded && paired);
			actionMap.get("Action.DrawPairing").setEnabled(loaded && !account);
			actionMap.get("Action.RenumberBoard").setEnabled(loaded && paired);
			boolean addGameEnabled = loaded;
			// When the games panel is not shown, the players panel decides game edit and delete,
			// even while the information or ranking panel is displayed.
			boolean editGameEnabled = loaded
					&& (activePanel == panelGames ? panelGames.isGameEditable() : panelPlayers.isGameEditable());
			boolean deleteGameEnabled = loaded
					&& (activePanel == panelGames ? panelGames.isGameDeletable() : panelPlayers.isGameDeletable());
			// Result entry is possible only from the games panel, and it does not check loaded.
			boolean resultEnabled = activePanel == panelGames && panelGames.isResultEditable();
			actionMap.get("Action.GameAdd").setEnabled(addGameEnabled);
			actionMap.get("Action.GameEdit").setEnabled(editGameEnabled);
			actionMap.get("Action.GameRemove").setEnabled(deleteGameEnabled);
			actionMap.get("Action.GameResult").setEnabled(resultEnabled);
			actionMap.get("Action.GameAnalyze").setEnabled(loaded && paired);
			jMenuPrint.setEnabled(loaded);
			actionMap.get("Action.PrintRanking").setEnabled(loaded);
			actionMap.get("Action.PrintPairing").setEnabled(loaded && paired);
			actionMap.get("Action.PrintPlaceCards").setEnabled(loaded && paired);
			actionMap.get("Action.PrintRegistered").setEnabled(loaded);
			actionMap.get("Action.PrintVictories").setEnabled(loaded);
			actionMap.get("Action.ExportHtml").setEnabled(loaded && account);
			actionMap.get("Action.ExportEgf").setEnabled(loaded && account);
			actionMap.get("Action.ExportCsv").setEnabled(loaded && account);
			actionMap.get("Action.ExportXml").setEnabled(loaded && account);
			actionMap.get("Action.ExportGamesCsv").setEnabled(loaded && paired);
			actionMap.get("Action.ExportTur").setEnabled(loaded);
			export.setEnabled(loaded && account);
			// Rebuilds the round combo and the View menu on every call, so they follow changes in
			// round count and selected round.
			updateComboSelection();
		} finally {
			if (!logMessage.equals(lastLogMessage)) {
				lastLogMessage = logMessage;
				logger.debug(logMessage);
			}
		}
	}

	/**
	 * One listener serves the players and games panels. Four named property events run the
	 * matching action with a null event, and any other property change from these panels
	 * recomputes enabled state. The information and ranking panels get no listener.
	 */
	private void initializeCustomPanels() {

		PropertyChangeListener pcl = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("RequestResultEdit")) {
					actionMap.get("Action.GameResult").actionPerformed(null);
				} else if (evt.getPropertyName().equals("RequestPlayerEdit")) {
					actionMap.get("Action.PlayerEdit").actionPerformed(null);
				} else if (evt.getPropertyName().equals("RequestGamesAnalyzer")) {
					actionMap.get("Action.GameAnalyze").actionPerformed(null);
				} else if (evt.getPropertyName().equals("PlayerPreliminarySwitch")) {
					actionMap.get("Action.PlayerPreliminarySwitch").actionPerformed(null);
				} else {
					updateEnabledState();
				}
			}
		};

		panelPlayers = new PanelPlayers(controller);
		panelPlayers.addPropertyChangeListener(pcl);
		panelGames = new PanelGames(controller);
		panelGames.addPropertyChangeListener(pcl);
		panelInformation = new PanelInformation(controller);
		panelRanking = new PanelRanking(controller);

		// Each selector binds a toggle button and a new View radio item to one action, with F1 to
		// F4 as accelerators in the order tournament, participants, games, table.
		actionPanelTournament = new ActionPanelSelect("MainFrame.Tournament", new ImageIcon(getClass().getClassLoader()
				.getResource("goblin/client/gui/images/48x48/goblin.png")), panelInformation, KeyEvent.VK_F1, jToggleTournament,
				(JRadioButtonMenuItem) jMenuView.add(new JRadioButtonMenuItem()));

		actionPanelPlayers = new ActionPanelSelect("MainFrame.Participants", new ImageIcon(getClass().getClassLoader()
				.getResource("goblin/client/gui/images/48x48/player.png")), panelPlayers, KeyEvent.VK_F2, jTogglePlayers,
				(JRadioButtonMenuItem) jMenuView.add(new JRadioButtonMenuItem()));

		actionPanelGames = new ActionPanelSelect("MainFrame.Games", new ImageIcon(getClass().getClassLoader().getResource(
				"goblin/client/gui/images/48x48/board.png")), panelGames, KeyEvent.VK_F3, jToggleGames,
				(JRadioButtonMenuItem) jMenuView.add(new JRadioButtonMenuItem()));

		actionPanelRanking = new ActionPanelSelect("MainFrame.Table", new ImageIcon(getClass().getClassLoader().getResource(
				"goblin/client/gui/images/48x48/table.png")), panelRanking, KeyEvent.VK_F4, jToggleRanking,
				(JRadioButtonMenuItem) jMenuView.add(new JRadioButtonMenuItem()));

		// Shows the tournament information panel at start and selects its button and menu item.
		actionPanelTournament.actionPerformed(null);
	}

	/**
	 * Swaps the centre panel and focuses its default component. The combo is rebuilt here before
	 * the new caption is set, and rebuilt again with the new caption through updateEnabledState at
	 * the end.
	 */
	private void showCustomPanel(BasePanel basePanel, String title) {
		jPanelSelection.removeAll();
		updateComboSelection();

		customPanelCaption = title;
		if (basePanel != null) {
			jPanelSelection.add(basePanel, BorderLayout.CENTER);
		}
		activePanel = basePanel;
		jPanelSelection.revalidate();
		jPanelSelection.repaint();

		if (activePanel != null && activePanel.getDefaultComponent() != null) {
			activePanel.getDefaultComponent().requestFocusInWindow();
		}
		updateEnabledState();
	}

	/**
	 * With a loaded tournament, the combo gets one entry per round and selects the current round.
	 * For example, 5 rounds with round 3 selected gives five entries and index 2 selected. Without
	 * a tournament the combo shows only the caption, and with no caption it stays empty.
	 */
	private void updateComboSelection() {
		panelUpdating = true;
		jComboSelection.setModel(new DefaultComboBoxModel<Object>());
		TournamentInfo ti = controller.getSubTournaments().getInfo();
		if (ti != null && customPanelCaption != null) {
			for (int i = 1; i <= ti.getRounds(); i++) {
				jComboSelection.addItem(String.format(GuiMessages.getString("MainFrame.RoundSelection"), customPanelCaption, i));
			}
			jComboSelection.setSelectedIndex(controller.getSubTournaments().getSelectedRound() - 1);
		} else if (customPanelCaption != null) {
			jComboSelection.addItem(customPanelCaption);
		}
		panelUpdating = false;
		updateViewMenu();
	}

	/**
	 * Removes and re-adds the four panel items, which stay in menuItemGroup, then adds one radio
	 * item per round in a fresh group and selects the current round.
	 */
	private void updateViewMenu() {
		jMenuView.removeAll();
		jMenuView.add(actionPanelTournament.menuItem);
		jMenuView.add(actionPanelPlayers.menuItem);
		jMenuView.add(actionPanelGames.menuItem);
		jMenuView.add(actionPanelRanking.menuItem);
		ButtonGroup bg = new ButtonGroup();
		TournamentInfo ti = controller.getSubTournaments().getInfo();
		if (ti != null) {
			jMenuView.addSeparator();
			for (int i = 1; i <= ti.getRounds(); i++) {
				JRadioButtonMenuItem item = new JRadioButtonMenuItem(new RoundSelector(i));
				item.getModel().setGroup(bg);
				jMenuView.add(item);
				if (i == controller.getSubTournaments().getSelectedRound()) {
					item.setSelected(true);
				}
			}
		}
	}

	/**
	 * Converts the zero-based combo index to a one-based round and changes the round only when it
	 * differs; an empty combo gives index -1 and so round 0.
	 */
	private void jComboSelectionActionPerformed(java.awt.event.ActionEvent e) {

		if (panelUpdating) {
			return;
		}

		int index = jComboSelection.getSelectedIndex() + 1;
		if (index != controller.getSubTournaments().getSelectedRound()) {
			controller.getSubTournaments().setSelectedRound(index);
		}
	}

	@Override
	public Controller getController() {
		return controller;
	}

	@Override
	public JFrame getFrame() {
		return this;
	}

	/**
	 * Always reads the players panel, whichever panel is shown.
	 */
	@Override
	public Player getSelectedPlayer() {
		return panelPlayers.getSelectedPlayer();
	}

	/**
	 * Uses the games panel's selection only while it is the active panel, otherwise the players
	 * panel's selection.
	 */
	@Override
	public Game getSelectedGame() {
		return activePanel == panelGames ? panelGames.getSelectedGame() : panelPlayers.getSelectedGame();
	}

	/**
	 * Reads the action's "CustomMnemonicKey" value as an Integer key code and applies it as the
	 * item's mnemonic when present.
	 */
	private static class CustJMenuItem extends JMenuItem {
		public CustJMenuItem(AbstractAction action) {
			super(action);
			Integer mnemKey = (Integer) action.getValue("CustomMnemonicKey");
			if (mnemKey != null) {
				setMnemonic(mnemKey);
			}
		}
	}

	/**
	 * View menu action that selects one round in the controller.
	 */
	private class RoundSelector extends AbstractAction {
		private int round;

		public RoundSelector(int round) {
			super(String.format(GuiMessages.getString("MainFrame.RoundSelect"), round));
			this.round = round;
			// Rounds 1 to 9 get Alt plus their digit, and round 10 wraps to Alt+0 through round %
			// 10; rounds above 10 get no accelerator or mnemonic.
			if (round <= 10) {
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_0 + round % 10, InputEvent.ALT_DOWN_MASK));
				putValue(MNEMONIC_KEY, KeyEvent.VK_0 + round % 10);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			controller.getSubTournaments().setSelectedRound(round);
		}
	}

	/**
	 * Centres each combo entry's text after the basic renderer sets it up.
	 */
	private static class CenterListCellRenderer extends BasicComboBoxRenderer implements ListCellRenderer<Object> {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			setHorizontalAlignment(BasicComboBoxRenderer.CENTER);
			return this;
		}
	}

	/**
	 * One action per panel is shared by its toggle button and its View radio item, so both show
	 * the same text and run the same code. The radio item joins menuItemGroup, so only one panel
	 * item is selected even after updateViewMenu re-adds the items.
	 */
	private class ActionPanelSelect extends AbstractAction {

		private BasePanel panel;
		private JRadioButtonMenuItem menuItem;
		private JToggleButton button;

		public ActionPanelSelect(String key, Icon icon, BasePanel panel, int accelerator, JToggleButton button,
				JRadioButtonMenuItem item) {
			super(GuiMessages.getButtonText(key));
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator, 0));
			button.setAction(this);
			button.setIcon(icon);
			item.setAction(this);
			item.getModel().setGroup(menuItemGroup);
			this.panel = panel;
			menuItem = item;
			this.button = button;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Shows the panel under this action's name, then selects both controls so the button
			// bar and the View menu stay in step whichever one was clicked or whichever F-key was
			// pressed.
			showCustomPanel(panel, (String) getValue(NAME));
			menuItem.setSelected(true);
			button.setSelected(true);
		}
	}
}
