/*
 * Modal dialog that creates or edits a single tournament game: its pairing type, the two players,
 * the round range, the board number, and handicap, komi and colour choice. setGame installs the
 * game, keeps a clone as original, and fills every control while doNotTouch is set, so the round,
 * board and handicap handlers it triggers do not write back. After that, each combo, spinner and
 * radio handler writes directly into the same game object and ends in updateElementStates.
 * updateElementStates recomputes which controls are shown and editable, and enables Ok only when
 * isDataValid passes. Ok marks the dialog approved and hides it; processMessages rebuilds the
 * lists when tournament data arrives, and cell renderers grey out players and rounds that would
 * clash.
 */
package goblin.client.gui.dialogs;

import goblin.client.Controller;
import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18nContainer;
import goblin.client.models.I18nComboBoxModel;
import goblin.client.models.IdComboBoxModel;
import goblin.common.messages.Message;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.ObjectFactory;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GameEdit extends AutoClosableDialog
{

    private JLabel              jLabelType;
    private JComboBox           jComboGameType;
    private JLabel              jLabelBlack;
    private JComboBox           jComboBlack;
    private JLabel              jLabelWhite;
    private JComboBox           jComboWhite;
    private JLabel              jLabelPanelHandicap;
    private JPanel              jPanel3;
    private JButton             jButtonCancel;
    private JButton             jButtonOk;
    private JPanel              jPanel2;
    private JSpinner            jSpinnerBoard;
    private JLabel              jLabelBoard;
    private JSpinner            jSpinnerKomi;
    private JLabel              jLabelKomi;
    private JButton             jButtonSwap;
    private ButtonGroup         buttonGroup1;
    private JComboBox           jComboRoundTo;
    private JComboBox           jComboRoundFrom;
    private JLabel              jLabelRoundFrom;
    private JLabel              jLabelRoundTo;
    private JLabel              jLabelHandicap;
    private JSpinner            jSpinnerHandicap;
    private JPanel              jPanel1;
    private JPanel              jPanel4;
    private JRadioButton        jRadioAutomatic;
    private JRadioButton        jRadioCustom;
    private JLabel              jLabelAutomatic;
    /**
     * The game being edited. Handlers mutate this object directly, so the instance passed to
     * setGame changes as the user works.
     */
    private Game                game;
    /**
     * Clone taken in setGame. isPlayerAvailable uses it so the game's own players and its own id
     * never count as a clash with itself.
     */
    private Game                original;
    /**
     * Player list models. They are created before initGUI because initGUI attaches them to the
     * combos; setupPlayerCombos adds the NOBODY entry to the white model only.
     */
    private IdComboBoxModel<Player> modelBlack;
    private IdComboBoxModel<Player> modelWhite;
    /**
     * True when adding rather than editing. It decides which pairing types are offered, whether
     * colours start automatic, and which controls are visible or editable.
     */
    private boolean             newGame;
    /**
     * Set only by the builder constructor; initGUI then fixes a preferred size.
     */
    private boolean             isDesigner;
    /**
     * While true, the round, board and handicap handlers skip writing to the game and isDataValid
     * reports invalid, so Ok stays disabled. setGame and setupRoundCombos set it while they fill
     * controls programmatically.
     */
    private boolean             doNotTouch;

    /**
     * Entry point for a visual GUI builder; returns a bare instance with no controller, built by
     * the no-argument constructor.
     */
    public static Object getGUIBuilderInstance()
    {
        return new GameEdit();
    }

    /**
     * Constructor for the Visual Beans Builder
     */
    public GameEdit()
    {
        super(null);
        isDesigner = true;
    }

    /**
     * Builds the controls, then starts a fresh FORCED game in the round currently selected in the
     * tournament view. The game gets the tournament's default komi and the next free board of that
     * round, and is installed as a new game.
     */
    public GameEdit(Controller controller, JFrame owner)
    {
        super(controller, owner, true);
        isDesigner = false;
        TournamentInfo tournInfo = controller.getSubTournaments().getInfo();
        // Both models must exist before initGUI, which attaches them to the player combos.
        modelBlack = new IdComboBoxModel<Player>(Player.SORT_NAME);
        modelWhite = new IdComboBoxModel<Player>(Player.SORT_NAME);
        initGUI();
        pack();
        setLocationRelativeTo(owner);
        Game game = ObjectFactory.newInstance(Game.class);
        game.setPairingType(Game.PairingType.FORCED);
        game.setKomi(tournInfo.getProperties().getHandicap().getKomi());
        int round = controller.getSubTournaments().getSelectedRound();
        game.setRoundFrom(round);
        game.setRoundTo(round);
        // The field game is still null here because the local variable shadows it, so
        // getNextFreeBoard skips its unwanted-game check and looks only at whether the round is
        // paired.
        game.setBoard(getNextFreeBoard(round));
        setGame(game, true);
    }

    /**
     * Lays out a four-column grid: row 0 holds the pairing type, row 1 the two players, row 2 the
     * round range and board, row 3 the handicap panel, and row 4 the Swap, Ok and Cancel buttons.
     * Any exception during construction is printed, and the dialog keeps whatever was built so
     * far.
     */
    private void initGUI()
    {
        try
        {
            GridBagLayout thisLayout = new GridBagLayout();
            // Columns 1 and 3 hold the combos and get at least 200 pixels each, so both player
            // lists line up.
            thisLayout.columnWidths = new int[] { 0, 200, 0, 200 };
            getContentPane().setLayout(thisLayout);
            if (isDesigner)
                setPreferredSize(new Dimension(535, 260));
            buttonGroup1 = new ButtonGroup();
            {
                jLabelType = new JLabel();
                getContentPane().add(
                        jLabelType,
                        new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 10), 0, 0));
                jLabelType.setText(GuiMessages.getString("GameEdit.GameType"));
            }
            {
                jComboGameType = new JComboBox();
                getContentPane().add(
                        jComboGameType,
                        new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 0, 0, 0), 0, 0));
                jComboGameType.setPreferredSize(new Dimension(200, 25));
                jComboGameType.setMinimumSize(new Dimension(130, 25));
                jComboGameType.setSize(130, 25);
                jComboGameType.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt)
                    {
                        jComboGameTypeActionPerformed(evt);
                    }
                });
                // This full list of pairing types is temporary; setGame replaces the model with
                // the subset allowed for a new or an existing game.
                jComboGameType.setModel(new I18nComboBoxModel<Game.PairingType>(Game.PairingType.values()));
            }
            {
                jLabelBlack = new JLabel();
                getContentPane().add(
                        jLabelBlack,
                        new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 10), 0, 0));
                jLabelBlack.setText(GuiMessages.getString("GameEdit.Player1"));
            }
            {
                jComboBlack = new JComboBox();
                getContentPane().add(
                        jComboBlack,
                        new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
                jComboBlack.setModel(modelBlack);
                jComboBlack.setPreferredSize(new Dimension(200, 25));
                jComboBlack.setMinimumSize(new Dimension(130, 25));
                jComboBlack.setSize(130, 25);
                jComboBlack.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt)
                    {
                        jComboPlayerActionPerformed(evt);
                    }
                });
            }
            {
                jLabelWhite = new JLabel();
                getContentPane().add(
                        jLabelWhite,
                        new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 20, 0, 0), 0, 0));
                jLabelWhite.setText(GuiMessages.getString("GameEdit.Player2"));
            }
            {
                jComboWhite = new JComboBox();
                getContentPane().add(
                        jComboWhite,
                        new GridBagConstraints(3, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 15), 0, 0));
                jComboWhite.setModel(modelWhite);
                jComboWhite.setPreferredSize(new Dimension(200, 25));
                jComboWhite.setMinimumSize(new Dimension(130, 25));
                jComboWhite.setSize(130, 25);
                jComboWhite.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt)
                    {
                        jComboPlayerActionPerformed(evt);
                    }
                });
            }
            {
                jLabelRoundFrom = new JLabel();
                getContentPane().add(
                        jLabelRoundFrom,
                        new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 10), 0, 0));
                jLabelRoundFrom.setText(GuiMessages.getString("GameEdit.Round"));
            }
            {
                // The round range sits in a nested panel: the From combo, the 'to' label, the To
                // combo, then an empty jPanel3 whose weight takes up spare width so the combos
                // stay left.
                jPanel1 = new JPanel();
                GridBagLayout jPanel1Layout = new GridBagLayout();
                jPanel1.setLayout(jPanel1Layout);
                getContentPane().add(
                        jPanel1,
                        new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                {
                    jLabelRoundTo = new JLabel();
                    jPanel1.add(
                            jLabelRoundTo,
                            new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
                    jLabelRoundTo.setText(GuiMessages.getString("GameEdit.To"));
                }
                {
                    jPanel3 = new JPanel();
                    jPanel1.add(jPanel3,
                            new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    jComboRoundFrom = new JComboBox();
                    jPanel1.add(
                            jComboRoundFrom,
                            new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
                    jComboRoundFrom.setPreferredSize(new Dimension(50, 25));
                    // Both round combos share one handler, which tells them apart by event source.
                    jComboRoundFrom.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt)
                        {
                            jComboRoundActionPerformed(evt);
                        }
                    });
                }
                {
                    jComboRoundTo = new JComboBox();
                    jPanel1.add(
                            jComboRoundTo,
                            new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
                    jComboRoundTo.setPreferredSize(new Dimension(50, 25));
                    jComboRoundTo.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt)
                        {
                            jComboRoundActionPerformed(evt);
                        }
                    });
                }
            }
            {
                jLabelBoard = new JLabel();
                getContentPane().add(
                        jLabelBoard,
                        new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 20, 0, 0), 0, 0));
                jLabelBoard.setText(GuiMessages.getString("GameEdit.Board"));
            }
            {
                jSpinnerBoard = new JSpinner();
                getContentPane().add(
                        jSpinnerBoard,
                        new GridBagConstraints(3, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 15), 0, 0));
                jSpinnerBoard.setPreferredSize(new Dimension(50, 20));
                jSpinnerBoard.setModel(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
                jSpinnerBoard.getEditor().setPreferredSize(new Dimension(43, 16));
                // Board, handicap, komi and both radio buttons all route to
                // jHandicapBoardActionPerformed, which copies every one of them into the game at
                // once.
                jSpinnerBoard.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent evt)
                    {
                        jHandicapBoardActionPerformed();
                    }
                });
            }
            {
                jPanel2 = new JPanel();
                GridBagLayout jPanel2Layout = new GridBagLayout();
                getContentPane().add(
                        jPanel2,
                        new GridBagConstraints(0, 4, 4, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                jPanel2.setLayout(jPanel2Layout);
                {
                    jButtonOk = new JButton();
                    jPanel2.add(
                            jButtonOk,
                            new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(20, 0, 15, 0), 0, 0));
                    jButtonOk.setText(GuiMessages.getString("GameEdit.Ok"));
                    jButtonOk.setPreferredSize(new Dimension(110, 26));
                    jButtonOk.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt)
                        {
                            jButtonOkActionPerformed(evt);
                        }
                    });
                }
                {
                    jButtonCancel = new JButton();
                    jPanel2.add(jButtonCancel,
                            new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 10, 15, 15), 0, 0));
                    jButtonCancel.setText(GuiMessages.getString("GameEdit.Cancel"));
                    jButtonCancel.setPreferredSize(new Dimension(110, 26));
                    jButtonCancel.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt)
                        {
                            jButtonCancelActionPerformed(evt);
                        }
                    });
                }
                {
                    jButtonSwap = new JButton();
                    jPanel2.add(jButtonSwap,
                            new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 15, 15, 10), 0, 0));
                    jButtonSwap.setText(GuiMessages.getString("GameEdit.Swap"));
                    jButtonSwap.setPreferredSize(new Dimension(110, 26));
                    jButtonSwap.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt)
                        {
                            // Exchanges the two combo selections; the player handler then updates
                            // the game.
                            swapColors();
                        }
                    });
                }
            }

            {
                jPanel4 = new JPanel();
                getContentPane().add(
                        jPanel4,
                        new GridBagConstraints(1, 3, 3, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                GridBagLayout jPanel4Layout = new GridBagLayout();
                jPanel4.setLayout(jPanel4Layout);
                {
                    jRadioAutomatic = new JRadioButton();
                    jPanel4.add(
                            jRadioAutomatic,
                            new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
                    // Grouping makes the automatic and custom colour choices mutually exclusive.
                    buttonGroup1.add(jRadioAutomatic);
                    jRadioAutomatic.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt)
                        {
                            jHandicapBoardActionPerformed();
                        }
                    });
                }
                {
                    jRadioCustom = new JRadioButton();
                    jPanel4.add(jRadioCustom,
                            new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
                    buttonGroup1.add(jRadioCustom);
                    jRadioCustom.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt)
                        {
                            jHandicapBoardActionPerformed();
                        }
                    });
                }
                {
                    jLabelAutomatic = new JLabel();
                    jPanel4.add(
                            jLabelAutomatic,
                            new GridBagConstraints(1, 0, 4, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
                    jLabelAutomatic.setText(GuiMessages.getString("GameEdit.AutoHandicap"));
                }
                {
                    jLabelHandicap = new JLabel();
                    jPanel4.add(
                            jLabelHandicap,
                            new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
                    jLabelHandicap.setText(GuiMessages.getString("GameEdit.Handicap"));
                }
                {
                    jSpinnerHandicap = new JSpinner();
                    jPanel4.add(
                            jSpinnerHandicap,
                            new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
                    jSpinnerHandicap.setPreferredSize(new Dimension(50, 20));
                    // Handicap and komi are unbounded doubles stepping by half a point. The
                    // spinner values must stay Double because jHandicapBoardActionPerformed casts
                    // them.
                    jSpinnerHandicap.setModel(new SpinnerNumberModel(0.0, -Double.MAX_VALUE, Double.MAX_VALUE, 0.5));
                    jSpinnerHandicap.addChangeListener(new ChangeListener() {
                        public void stateChanged(ChangeEvent evt)
                        {
                            jHandicapBoardActionPerformed();
                        }
                    });

                }
                {
                    jLabelKomi = new JLabel();
                    jPanel4.add(jLabelKomi,
                            new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 30, 0, 0), 0, 0));
                    jLabelKomi.setText(GuiMessages.getString("GameEdit.Komi"));
                }
                {
                    jSpinnerKomi = new JSpinner();
                    jPanel4.add(
                            jSpinnerKomi,
                            new GridBagConstraints(4, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
                    jSpinnerKomi.setPreferredSize(new Dimension(50, 20));
                    jSpinnerKomi.setModel(new SpinnerNumberModel(0.0, -Double.MAX_VALUE, Double.MAX_VALUE, 0.5));
                    jSpinnerKomi.addChangeListener(new ChangeListener() {
                        public void stateChanged(ChangeEvent evt)
                        {
                            jHandicapBoardActionPerformed();
                        }
                    });
                }
            }
            {
                jLabelPanelHandicap = new JLabel();
                getContentPane().add(
                        jLabelPanelHandicap,
                        new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 10), 0, 0));
                jLabelPanelHandicap.setText(GuiMessages.getString("GameEdit.Handicap"));
            }
            pack();
            // Enter activates Ok, which only acts while updateElementStates keeps it enabled.
            getRootPane().setDefaultButton(jButtonOk);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * After the base class handles incoming messages, the rounds, players and element states are
     * rebuilt, because the round count, roster or paired state may have changed. Rebuilding the
     * player combos fires their selection events, which write the same player ids back into the
     * game.
     */
    public void processMessages(Collection<Message> messages)
    {
        super.processMessages(messages);
        setupRoundCombos();
        setupPlayerCombos();
        updateElementStates();
    }

    /**
     * @return Returns the game.
     */
    public Game getGame()
    {
        return game;
    }

    /**
     * @param newGame
     *            The game to set.
     */
    public void setGame(Game newGame, boolean isNew)
    {
        // Keeps a reference, not a copy: every later handler edits newGame itself, while original
        // holds the untouched clone for availability checks.
        game = newGame;
        this.newGame = isNew;
        original = (Game) ((Identifiable) newGame).clone();

        // Everything up to the matching reset fills controls from the game. With the flag set, the
        // round, board and handicap handlers leave the game alone and Ok stays disabled.
        doNotTouch = true;

        // game type
        if (isNew)
        {
            // A new game may only be FORCED or UNWANTED. AUTOMATIC is offered only when editing,
            // so an existing automatically paired game can still show its type.
            jComboGameType.setModel(new I18nComboBoxModel<Game.PairingType>(new Game.PairingType[] {
                    Game.PairingType.FORCED, Game.PairingType.UNWANTED }));
        }
        else
        {
            jComboGameType.setModel(new I18nComboBoxModel<Game.PairingType>(new Game.PairingType[] {
                    Game.PairingType.FORCED, Game.PairingType.UNWANTED, Game.PairingType.AUTOMATIC }));
        }
        // Selecting the item fires jComboGameTypeActionPerformed, which does not check doNotTouch
        // but only writes back the same type.
        jComboGameType.setSelectedItem(new I18nContainer<Game.PairingType>(newGame.getPairingType()));

        // players / rounds
        setupPlayerCombos();
        // Runs with doNotTouch already set; setupRoundCombos saves and restores that value, so the
        // flag is still true afterwards.
        setupRoundCombos();
        // This first state pass sees doNotTouch set, so Ok is disabled until the second pass
        // below.
        updateElementStates();
        // handicap / komi
        setHandicapKomi();

        // rounds data
        setRoundsData();

        // board
        setBoardData();
        
        // Clearing the flag and then recomputing states is what lets Ok become enabled for valid
        // data.
        doNotTouch = false;
        updateElementStates();
        setTitle(isNew);
    }

    /**
     * Overload taking the add/edit flag; it picks the localised title and passes it to the
     * Dialog's string setTitle.
     */
    private void setTitle(boolean isNew)
    {
        if (isNew)
            setTitle(GuiMessages.getString("GameEdit.Title.Add"));
        else
            setTitle(GuiMessages.getString("GameEdit.Title.Edit"));
    }

    /**
     * Writes the chosen pairing type into the game, then refreshes states; a null selection is
     * ignored.
     */
    private void jComboGameTypeActionPerformed(ActionEvent evt)
    {
        Game.PairingType type = null;
        if (jComboGameType.getSelectedItem() != null)
            type = ((I18nContainer<Game.PairingType>) jComboGameType.getSelectedItem()).getObject();
        if (type != null)
        {
            game.setPairingType(type);
            updateElementStates();
            // Marks the combos invalid because their renderers grey entries according to the
            // pairing type and players.
            jComboRoundFrom.invalidate();
            jComboBlack.invalidate();
            jComboWhite.invalidate();
        }

    }

    /**
     * Shared by both player combos: the event source decides whether black or white is replaced. A
     * selection cleared to null is ignored, so the game keeps its previous player.
     */
    private void jComboPlayerActionPerformed(ActionEvent evt)
    {
        Id newPlayer = null;
        if (((JComboBox) evt.getSource()).getSelectedItem() != null)
            newPlayer = ((IdComboBoxModel.Wrapper<Player>) ((JComboBox) evt.getSource()).getSelectedItem()).getObject();
        if (newPlayer != null)
        {
            if (evt.getSource().equals(jComboBlack))
                game.setBlack(newPlayer);
            else
                game.setWhite(newPlayer);

            jComboRoundFrom.invalidate();
            updateElementStates();
        }
    }

    /**
     * Round handler, ignored while doNotTouch is set. Changing From keeps a non-unwanted game to a
     * single round by forcing To to match. An unwanted game keeps its range and only lifts To when
     * it falls below From: a range of 2 to 5 moved to From 6 becomes 6 to 6, while moved to From 3
     * it becomes 3 to 5.
     */
    private void jComboRoundActionPerformed(ActionEvent evt)
    {
        Integer newRound = (Integer) ((JComboBox) evt.getSource()).getSelectedItem();
        if (newRound != null && !doNotTouch)
        {
            if (evt.getSource().equals(jComboRoundFrom))
            {
                game.setRoundFrom(newRound);
                if (!game.isUnwanted())
                {
                    game.setRoundTo(game.getRoundFrom());
                }
                else if (game.getRoundTo() < game.getRoundFrom())
                    game.setRoundTo(game.getRoundFrom());
                // Mirrors the new To into its combo; that fires this handler again for the To
                // combo, which writes the same value.
                jComboRoundTo.setSelectedItem(game.getRoundTo());
                // Moving a game to another round gives it that round's next free board.
                // setBoardData shows it, and the spinner's change event then copies the panel
                // controls into the game.
                game.setBoard(getNextFreeBoard(newRound));
                setBoardData();
            }
            else
                game.setRoundTo(newRound);
            updateElementStates();
            jComboBlack.invalidate();
            jComboWhite.invalidate();
        }
    }

    /**
     * Copies all four handicap-panel controls into the game together, whichever one fired, unless
     * doNotTouch is set. States are refreshed either way, so the labels and Swap follow the radio
     * choice.
     */
    private void jHandicapBoardActionPerformed()
    {
        if (!doNotTouch)
        {
            game.setAutomaticColor(jRadioAutomatic.isSelected());
            game.setHandicap(((Double) jSpinnerHandicap.getValue()).doubleValue());
            game.setKomi(((Double) jSpinnerKomi.getValue()).doubleValue());
            game.setBoard(((Integer) jSpinnerBoard.getValue()).intValue());
        }
        updateElementStates();
    }

    /**
     * Hides the dialog without setting approval.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt)
    {
        setVisible(false);
    }

    /**
     * Flags approval through the base dialog, then hides it.
     */
    private void jButtonOkActionPerformed(ActionEvent evt)
    {
        setApproved(true);
        setVisible(false);
    }

    /**
     * Fetched fresh on each call, so round counts and paired flags follow the latest tournament
     * data.
     */
    private TournamentInfo getTournamentInfo()
    {
        return getController().getSubTournaments().getInfo();
    }

    /**
     * Recomputes visibility and enabled state of every control from the game, the newGame flag and
     * whether the game's start round is already paired. movable is true only for a FORCED game in
     * a round not yet paired. For example, an existing FORCED game in unpaired round 3 lets the
     * user change its round, but once round 3 is paired it does not.
     */
    private void updateElementStates()
    {
        boolean unwanted = game.isUnwanted();
        boolean paired = getTournamentInfo().getState(game.getRoundFrom()).isPaired();
        boolean movable = (game.getPairingType() == Game.PairingType.FORCED) && !paired;
        // pairing type
        updateComponentState(jLabelType, true, newGame);
        updateComponentState(jComboGameType, true, newGame);

        // players
        updateComponentState(jLabelBlack, true, newGame);
        updateComponentState(jComboBlack, true, newGame);
        updateComponentState(jLabelWhite, true, newGame);
        updateComponentState(jComboWhite, true, newGame);

        // round
        updateComponentState(jLabelRoundFrom, true, newGame || unwanted || movable);
        updateComponentState(jComboRoundFrom, true, newGame || unwanted || movable);
        // The To round appears only for new or unwanted games and is editable only for unwanted
        // ones, since other games span a single round.
        updateComponentState(jLabelRoundTo, newGame || unwanted, unwanted);
        updateComponentState(jComboRoundTo, newGame || unwanted, unwanted);
        // With automatic colours or an unwanted game the sides are neutral, so the labels read
        // player 1 and 2 rather than black and white.
        jLabelBlack.setText(unwanted || jRadioAutomatic.isSelected() ? GuiMessages.getString("GameEdit.Player1")
                : GuiMessages.getString("GameEdit.Black"));
        jLabelWhite.setText(unwanted || jRadioAutomatic.isSelected() ? GuiMessages.getString("GameEdit.Player2")
                : GuiMessages.getString("GameEdit.White"));

        // board
        updateComponentState(jLabelBoard, newGame || !unwanted, !unwanted && paired);
        updateComponentState(jSpinnerBoard, newGame || !unwanted, !unwanted && paired);

        // handicap
        updateComponentState(jLabelAutomatic, newGame, !unwanted);
        updateComponentState(jRadioAutomatic, newGame, !unwanted);
        updateComponentState(jRadioCustom, newGame, !unwanted);
        updateComponentState(jLabelHandicap, true, !unwanted);
        updateComponentState(jLabelPanelHandicap, true, !unwanted);
        updateComponentState(jLabelKomi, true, !unwanted);
        updateComponentState(jSpinnerHandicap, true, !unwanted);
        updateComponentState(jSpinnerKomi, true, !unwanted);
        // panel
        updateComponentState(jPanel4, newGame || !unwanted, true);
        // Swap needs custom colours and a real white player, because NOBODY exists only in the
        // white list.
        updateComponentState(jButtonSwap, newGame || !unwanted, !unwanted
                && jRadioCustom.isSelected() && !Player.NOBODY.getId().equals(game.getWhite()));

        // button Ok
        updateComponentState(jButtonOk, true, isDataValid());
    }

    /**
     * Rejects everything while controls are being filled, and any game with the same id on both
     * sides. An unwanted game needs From not after To and must not be a null game; any other game
     * needs both players free in its start round.
     */
    private boolean isDataValid()
    {
        if (doNotTouch)
            return false;
        if (game.getBlack().equals(game.getWhite()))
            return false;

        if (game.isUnwanted())
            return game.getRoundFrom() <= game.getRoundTo() && !game.isNullGame();
        else
        {
            boolean ok = isPlayerAvailable(game.getBlack().getObject(), game.getRoundFrom());
            ok &= isPlayerAvailable(game.getWhite().getObject(), game.getRoundFrom());
            ok = ok && !game.getBlack().equals(game.getWhite());
            return ok;
        }
    }

    /**
     * A player counts as free when they are already in the original game, whatever the round.
     * Otherwise each of their games is checked. The first one that is not unwanted, covers this
     * round, is not the game being edited, is not a bye and is not a drawn null game makes them
     * unavailable. For example, a player with a bye in round 4 and a forced game in round 5 is
     * free for round 4 but not for round 5.
     */
    private boolean isPlayerAvailable(Player p, int round)
    {
        if (original.isPlayersGame(p.getId()))
            return true;

        Collection<? extends Id> games = getController().getSubGames().getGames(p.getId());
        for (Id id : games)
        {
            Game g = (Game)id.getObject();
            if (!g.isUnwanted() && g.isRound(round) && !id.equals(original.getId()) 
                    && !g.isBye() && !(g.isNullGame() && g.isDrawed()))
                return false;
        }
        
        return true;
    }

    /**
     * Sets visibility and enabled state together, so a component can be shown yet disabled to
     * display a fixed value.
     */
    private void updateComponentState(Component component, boolean visible, boolean enabled)
    {
        component.setVisible(visible);
        component.setEnabled(enabled);
    }

    /**
     * Swaps the combo selections rather than the game fields; each setSelectedItem fires
     * jComboPlayerActionPerformed, which writes the player into the game. Between the two calls
     * both sides hold the same player, so isDataValid briefly fails.
     */
    private void swapColors()
    {
        IdComboBoxModel.Wrapper<Player> tmp = (IdComboBoxModel.Wrapper<Player>) jComboBlack.getSelectedItem();
        jComboBlack.setSelectedItem(jComboWhite.getSelectedItem());
        jComboWhite.setSelectedItem(tmp);
    }

    /**
     * Fills both round combos with 1 up to the tournament's round count and reselects the game's
     * rounds; with zero rounds both lists are empty.
     */
    private void setupRoundCombos()
    {
        Vector<Integer> data = new Vector<Integer>();
        TournamentInfo info = getTournamentInfo();
        for (int i = 1; i <= info.getRounds(); ++i)
            data.add(i);
        // Selecting the game's own rounds in the new models must not move the game or its board.
        boolean touching = doNotTouch;
        doNotTouch = true;
        jComboRoundFrom.setModel(new DefaultComboBoxModel(data));
        jComboRoundFrom.setSelectedItem(game.getRoundFrom());

        jComboRoundTo.setModel(new DefaultComboBoxModel(data));
        jComboRoundTo.setSelectedItem(game.getRoundTo());
        doNotTouch = touching;

        // Only the From list greys rounds, because availability is always checked against the
        // start round.
        jComboRoundFrom.setRenderer(new RoundCellRenderer(jComboRoundFrom.getForeground(), jComboRoundFrom
                .getBackground()));
    }

    /**
     * Rebuilds both player lists from the controller, and only the white list gets NOBODY, so only
     * white may be empty. Each combo reselects the game's current player by index; an index of -1
     * clears the selection, which the player handler ignores.
     */
    private void setupPlayerCombos()
    {
        modelBlack.clear();
        modelWhite.clear();
        modelBlack.addAllObjectsById(getController().getSubPlayers().getPlayers(false));
        modelWhite.addAllObjectsById(getController().getSubPlayers().getPlayers(false));
        modelWhite.addId(Player.NOBODY.getId());
        jComboBlack.setSelectedIndex(modelBlack.getIndexOf(game.getBlack()));
        jComboWhite.setSelectedIndex(modelWhite.getIndexOf(game.getWhite()));
        jComboBlack.setRenderer(new PlayerCellRenderer(jComboBlack.getForeground(), jComboBlack.getBackground()));
        jComboWhite.setRenderer(new PlayerCellRenderer(jComboWhite.getForeground(), jComboWhite.getBackground()));
    }

    /**
     * New games start with automatic colours, edited ones with custom colours. setSelected fires
     * no action event, so the game's automatic flag is set directly; the spinner updates fire
     * change events that doNotTouch blocks.
     */
    private void setHandicapKomi()
    {
        if (newGame)
        {
            game.setAutomaticColor(true);
            jRadioAutomatic.setSelected(true);
        }
        else
        {
            game.setAutomaticColor(false);
            jRadioCustom.setSelected(true);
        }
        jSpinnerHandicap.setValue(game.getHandicap());
        jSpinnerKomi.setValue(game.getKomi());
    }

    /**
     * Selects by index, clamped to the last round. With 5 rounds, a game starting in round 7 shows
     * round 5, while the game itself keeps 7 because doNotTouch blocks write-back during setGame.
     */
    private void setRoundsData()
    {
        TournamentInfo info = getTournamentInfo();
        jComboRoundFrom.setSelectedIndex(Math.min(game.getRoundFrom() - 1, info.getRounds() - 1));
        jComboRoundTo.setSelectedIndex(Math.min(game.getRoundTo() - 1, info.getRounds() - 1));
    }

    /**
     * Returns 0 when the round is not paired yet or the game being edited is unwanted. Otherwise
     * it takes the highest board among the round's non-unwanted games and adds one; the start
     * value of -1 makes a round with no such games return 0. For example, boards 1, 2 and 5 give
     * 6. A NullPointerException anywhere in the lookup is logged with the round and also yields 0.
     */
    private int getNextFreeBoard(int round)
    {
        int maxBoard = 0;
        try
        {
            if (!getController().getSubTournaments().getInfo().getState(round).isPaired()
                    || (game != null && game.isUnwanted()))
                return 0;

            maxBoard--;
            for (Id id : getController().getSubGames().getGames(round))
            {
                Game g = ((Game) id.getObject());
                if (!g.isUnwanted())
                {
                    maxBoard = Math.max(maxBoard, g.getBoard());
                }
            }
        }
        catch (NullPointerException e)
        {
            System.err.println("round: " + round);
            e.printStackTrace();
            return 0;
        }
        return maxBoard + 1;
    }

    private void setBoardData()
    {
        jSpinnerBoard.setValue(game.getBoard());
    }

    /**
     * Base renderer that precomputes a dimmed colour as the per-channel average of the foreground
     * and background. For example, black on white gives (127, 127, 127), because integer division
     * drops the half.
     */
    private abstract class CustomCellRenderer extends DefaultListCellRenderer
    {
        protected final Color grey;
        protected final Color fgColor;

        public CustomCellRenderer(Color fgColor, Color bgColor)
        {
            int red = (fgColor.getRed() + bgColor.getRed()) / 2;
            int green = (fgColor.getGreen() + bgColor.getGreen()) / 2;
            int blue = (fgColor.getBlue() + bgColor.getBlue()) / 2;
            grey = new Color(red, green, blue);
            this.fgColor = fgColor;
        }
    }

    /**
     * Greys players who are busy in the game's start round; for unwanted games every player shows
     * normally. The super call sets the text and selection colours first, then the foreground is
     * overridden. Any exception while resolving an entry leaves it in the normal colour.
     */
    private class PlayerCellRenderer extends CustomCellRenderer
    {

        public PlayerCellRenderer(Color fgColor, Color bgColor)
        {
            super(fgColor, bgColor);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus)
        {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            Color fg = GameEdit.this.jComboBlack.getForeground();
            if (!GameEdit.this.game.isUnwanted())
                try
                {
                    Player player = (Player) ((IdComboBoxModel.Wrapper<Id>) value).getObject().getObject();
                    if (!isPlayerAvailable(player, game.getRoundFrom()))
                        fg = grey;
                }
                catch (Exception e)
                {
                }
            setForeground(fg);
            return this;
        }

    }

    /**
     * Greys rounds in which black or white already has a clashing game, using the same
     * availability test that gates Ok; for unwanted games every round shows normally.
     */
    private class RoundCellRenderer extends CustomCellRenderer
    {

        public RoundCellRenderer(Color fgColor, Color bgColor)
        {
            super(fgColor, bgColor);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus)
        {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            Color fg = GameEdit.this.jComboBlack.getForeground();
            if (!GameEdit.this.game.isUnwanted())
                try
                {
                    boolean ok = isPlayerAvailable(game.getBlack().getObject(), ((Integer) value).intValue());
                    ok = ok && isPlayerAvailable(game.getWhite().getObject(), ((Integer) value).intValue());
                    if (!ok)
                        fg = grey;
                }
                catch (Exception e)
                {
                }
            setForeground(fg);
            return this;
        }

    }
}
