/*
 * Shows the games of the tournament's selected round in a table and puts null games from automatic
 * pairing into a side list of unpaired players. Updates come in through the BasePanel message
 * hooks: processItemChanged adds, removes or refreshes single games and takes in tournament info
 * changes, roundChange rebuilds both models for the selected round, and postProcessMessages
 * resizes the columns once per batch. Typed keys and double clicks on the table either change a
 * result at once through the controller's games subsystem or fire property change events for
 * listeners. Cell renderers tint cells by the players' score or strength difference while the
 * highlight box is checked, and they mark winners, draws and missing results.
 */
package goblin.client.gui.components.mainframe;

import goblin.client.Controller;
import goblin.client.gui.SequenceManager;
import goblin.client.gui.TableUtil;
import goblin.client.i18n.GuiMessages;
import goblin.client.models.GamesTableModel;
import goblin.client.models.IdComboBoxModel;
import goblin.client.models.RoundsComboBoxModel;
import goblin.common.messages.MessageItemChanged;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This panel shows the games of an selected round.
 */
public class PanelGames extends BasePanel
{
   private JScrollPane jScrollPane1;
   private JTable jTable1;
   private GamesTableModel games;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JScrollPane jScrollPane2;
   private JList jListUnpaired;
   private UnpairedModel unpaired;
   private JCheckBox jCheckMarkGames;
   private RoundsComboBoxModel rounds;
   private SequenceManager resultSequences;
   private SequenceManager searchSequences;
   private JButton jButtonAnalyze;
   private JLabel jLabelHint;
   private JLabel jLabelHintText;

   /**
    * Builds the panel without a controller, so no models are created, and initGUI does not hide
    * the hint text in this case.
    */
   public static Object getGUIBuilderInstance()
   {
      return new PanelGames(null);
   }

   /**
    * A standard constructor.
    * @param controller	the controller of the application
    */
   public PanelGames(Controller controller)
   {
      // The base constructor registers this panel as a message processor when the controller is
      // not null.
      super(controller);
      if (controller != null)
      {
         // The models exist only when there is a controller; every message handler and renderer
         // dereferences them without a null check.
         games = new GamesTableModel(false, controller.getSubTournaments().getInfo(), controller.getI18n());
         unpaired = new UnpairedModel();
         rounds = new RoundsComboBoxModel();
      }
      // Typed keys are matched against these semicolon separated sequences in jTable1KeyTyped;
      // processItemChanged swaps this manager when tournament info arrives. The search manager
      // starts with no sequences, and its matches are parsed as board numbers.
      resultSequences = new SequenceManager("b ;bt;br;b!;w ;wt;wr;w!;j ;j!;o ;m ");
      searchSequences = new SequenceManager();
      initGUI();
      // The table is the component that should receive focus first.
      setDefaultComponent(jTable1);
   }
   
   /**
    * Initializes the GUI.
    */
   private void initGUI()
   {
      // Any exception while building the GUI is only printed, which can leave the panel partly
      // built.
      try
      {
         setLayout(new GridBagLayout());
         setPreferredSize(new java.awt.Dimension(733, 517));
         {
            jScrollPane1 = new JScrollPane();
            // The table spans columns 0 and 1 of grid row 2 and takes all extra space. Row 0 holds
            // the captions and the hint link, row 1 holds the hint text, row 3 holds the checkbox
            // and the analyze button, and column 2 holds the unpaired list.
            add(jScrollPane1, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0,
               GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
                  0, 0, 0), 0, 0));
            {
               jTable1 = new JTable();
               jScrollPane1.setViewportView(jTable1);
               jTable1.setModel(games);
               jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
               // Binds F2 and Escape to "none" in the table's ancestor input map, so the table's
               // own actions for those keys do not run.
               custumizeInputMap(jTable1);
               jTable1.addFocusListener(new java.awt.event.FocusAdapter()
               {
                  public void focusGained(java.awt.event.FocusEvent evt)
                  {
                     // When the table gains focus with rows present but nothing selected, the
                     // first row is selected so that typed results have a target game.
                     if (jTable1.getSelectedRow() == -1 && games.getRowCount() > 0)
                        jTable1.getSelectionModel().setSelectionInterval(0, 0);
                  }
               });
               // keyPressed handles only Enter, and keyTyped handles result sequences and the
               // board number search.
               jTable1.addKeyListener(new java.awt.event.KeyAdapter()
               {
                  public void keyPressed(java.awt.event.KeyEvent evt)
                  {
                     jTable1KeyPressed(evt);
                  }

                  public void keyTyped(java.awt.event.KeyEvent evt)
                  {
                     jTable1KeyTyped(evt);
                  }
               });
               jTable1.addMouseListener(new java.awt.event.MouseAdapter()
               {
                  public void mouseClicked(java.awt.event.MouseEvent evt)
                  {
                     jTable1MouseClicked(evt);
                  }
               });
               // Renderers are set by column index when the panel is built. Columns 0, 3 and 4 get
               // centred difference tinting, the name columns 1 and 2 show the winner in bold, and
               // column 5 shows the result.
               jTable1.getColumnModel().getColumn(0).setCellRenderer(new ScoreDiffCellRenderer(SwingConstants.CENTER));
               jTable1.getColumnModel().getColumn(1).setCellRenderer(new WinnerCellRenderer());
               jTable1.getColumnModel().getColumn(2).setCellRenderer(new WinnerCellRenderer());
               jTable1.getColumnModel().getColumn(3).setCellRenderer(new ScoreDiffCellRenderer(SwingConstants.CENTER));
               jTable1.getColumnModel().getColumn(4).setCellRenderer(new ScoreDiffCellRenderer(SwingConstants.CENTER));
               jTable1.getColumnModel().getColumn(5).setCellRenderer(new ResultCellRenderer());
               jTable1.getSelectionModel().addListSelectionListener(new ListSelectionListener()
               {
                  public void valueChanged(ListSelectionEvent e)
                  {
                     // The event fires only once the selection has settled. Because both values
                     // are null, PropertyChangeSupport delivers it every time instead of
                     // suppressing it as an unchanged value.
                     if (!e.getValueIsAdjusting())
                        firePropertyChange("GameSelected", null, null);
                  }
               });
            }
         }
         {
            jLabel2 = new JLabel();
            add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
               GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,
                  0, 0, 0), 0, 0));
            jLabel2.setText(GuiMessages.getString("PanelGames.Pairings"));
         }
         {
            jLabel3 = new JLabel();
            add(jLabel3, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
               GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,
                  10, 0, 0), 0, 0));
            jLabel3
               .setText(GuiMessages.getString("PanelGames.UnpairedPlayers"));
         }
         {
            jScrollPane2 = new JScrollPane();
            // The unpaired list has no weight and a fixed 200 pixel preferred and minimum width,
            // so it keeps its width when the panel resizes.
            add(jScrollPane2, new GridBagConstraints(2, 1, 1, 2, 0.0, 0.0,
               GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
                  10, 0, 0), 0, 0));
            {
               jListUnpaired = new JList();
               jScrollPane2.setViewportView(jListUnpaired);
               jListUnpaired.setModel(unpaired);
               jListUnpaired.setPreferredSize(new java.awt.Dimension(200, 0));
               jListUnpaired.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
               jListUnpaired.setMinimumSize(new java.awt.Dimension(200, 0));
            }
         }
         {
            jCheckMarkGames = new JCheckBox();
            add(jCheckMarkGames, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
               GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
                  0, 0, 0), 0, 0));
            jCheckMarkGames.setText(GuiMessages.getString("PanelGames.Highlight"));
            // The checkbox changes no data; the renderers read its state each time they paint.
            jCheckMarkGames.addActionListener(new java.awt.event.ActionListener()
            {
               public void actionPerformed(java.awt.event.ActionEvent evt)
               {
                  jCheckMarkGamesActionPerformed(evt);
               }
            });
         }
         {
        	jButtonAnalyze = new JButton();
        	add(jButtonAnalyze, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
            jButtonAnalyze.setText(GuiMessages.getString("PanelGames.Analyze"));
            jButtonAnalyze.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					jButtonAnalyzeActionPerformed(evt);
				}
            });
         }
         {
        	 // Clicking the hint caption shows or hides the hint text beneath it.
        	 jLabelHint = new JLabel();
        	 add(jLabelHint, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        			 GridBagConstraints.EAST, GridBagConstraints.NONE,
        			 new Insets(10, 0, 0, 0), 0, 0));
             jLabelHint.setText(GuiMessages.getString("PanelGames.HintCation"));
             jLabelHint.addMouseListener(new MouseAdapter()
             {
               public void mouseClicked(MouseEvent evt)
               {
            	   jLabelHintMouseClicked(evt);
               }
             });
         }
         {
        	 jLabelHintText = new JLabel();
        	 add(jLabelHintText, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
        			 GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        			 new Insets(0, 0, 0, 0), 0, 0));
             jLabelHintText.setText(GuiMessages.getString("PanelGames.HintText"));
             // With a controller the hint text starts hidden; processItemChanged later decides
             // whether the caption is shown.
             if (getController() != null) jLabelHintText.setVisible(false);
         }
      } catch (Exception e)
      {
         e.printStackTrace();
      }
   }
   
   /**
    * Empties both models and resets the round count to 0. A round change, by contrast, calls
    * games.clear(false) before refilling the table.
    */
   protected void clear()
   {
      games.clear(true);
      unpaired.clear();
      rounds.setRounds(0);
   }

   /**
    * De/activates the markGames function. Refreshes the table to show the action.
    * @param evt
    */
   private void jCheckMarkGamesActionPerformed(ActionEvent evt)
   {
      // Repaints the whole table so the renderers apply or drop the difference tinting.
      games.fireTableDataChanged();
   }
   
   /**
    * Distributes the ItemChanged Message according to its content.
    */
   protected void processItemChanged(MessageItemChanged message)
   {
      super.processItemChanged(message);
      // The selected round is read once per message. Games that do not belong to that round are
      // ignored.
      int round = getController().getSubTournaments().getSelectedRound();
      switch (message.getIdentifiable().getType())
      {
      // The default branch covers every change type other than DELETE, CHANGE and EDIT. EDIT
      // changes nothing here.
      case Game.TYPE: // game
         switch (message.getChangeType())
         {
         default:
            Game game = (Game) message.getIdentifiable();
            if (game.isRound(round)) addGame(game);
            break;
         case DELETE:
            // A game can be in either the table or the unpaired list, so both models are told to
            // remove the id; the same holds for updates below.
            games.removeGame(message.getIdentifiable().getId());
            unpaired.removeId(message.getIdentifiable().getId());
            break;
         case CHANGE:
            games.updateGame(message.getIdentifiable().getId());
            unpaired.updateId(message.getIdentifiable().getId());
            break;
         case EDIT:
            break;
        }
        break;
      // Any tournament info change except a deletion updates the round count, the table model's
      // info and the result key sequences.
      case TournamentInfo.TYPE: // tournament info
         if (message.getChangeType() != MessageItemChanged.ChangeType.DELETE)
         {
            TournamentInfo info = (TournamentInfo) message.getIdentifiable();
            rounds.setRounds(info.getRounds());
            games.setTournamentInfo(info);
            // When weight editing is allowed, the sequences "b " and "w " are left out and the
            // hint caption is hidden. jTable1MouseClicked also turns off the double-click shortcut
            // for names under this setting.
            if (info.getProperties().getRating().isAllowEditWeight())
            {
            	resultSequences = new SequenceManager("bt;br;b!;wt;wr;w!;j ;j!;o ;m ");
            	jLabelHint.setVisible(false);
            	jLabelHintText.setVisible(false);
            }
            else
            {
            	// Otherwise the full sequence set is restored, the hint caption is shown, and its
            	// text starts collapsed.
            	resultSequences = new SequenceManager("b ;bt;br;b!;w ;wt;wr;w!;j ;j!;o ;m ");
            	jLabelHint.setVisible(true);
            	jLabelHintText.setVisible(false);
            }
         }
         break;
      }
   }

   /**
    * Sets the table size to show all columns optimal.
    */
   public void postProcessMessages()
   {
      // Column widths are adjusted once after each batch of messages rather than once per message.
      super.postProcessMessages();
      adjustTableWidth();
   }

   /**
    * Resets the round to the selected round in the tournament.
    */
   protected void roundChange()
   {
      super.roundChange();
      showGamesOfSelectedRound();
   }

   private void adjustTableWidth()
   {
      // Fits columns 0, 3, 4 and 5 to their content and leaves the name columns 1 and 2 to the
      // table's automatic resizing.
      jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      TableUtil.autoResizeColumn(jTable1, 0, true);
      TableUtil.autoResizeColumn(jTable1, 3, true);
      TableUtil.autoResizeColumn(jTable1, 4, true);
      TableUtil.autoResizeColumn(jTable1, 5, true);
      jTable1.doLayout();
   }

   private void showGamesOfSelectedRound()
   {
      int round = getController().getSubTournaments().getSelectedRound();
      // The current selection is captured before the models are cleared, so it can be restored
      // after the rebuild.
      Game selectedGame = getSelectedGame();
      games.clear(false);
      unpaired.clear();
      // For a round of 0 or below, both models stay empty.
      if (round > 0)
      {
         for (Id id : getController().getSubGames().getGames(round))
            addGame((Game) id.getObject());
      }
      // try to select old game, if it is still shown
      int rowToSelect = games.findGame(selectedGame);
      // If the previously selected game is no longer shown, the first row is selected whenever the
      // table has any rows.
      if (rowToSelect == -1 && games.getRowCount() > 0) rowToSelect = 0;
      jTable1.getSelectionModel().setSelectionInterval(rowToSelect,rowToSelect);
      adjustTableWidth();
   }

   /**
    * Add a game to the table, mangaes wether the game will be shown in the game table or in the unpaired list.
    * @param game	the game to add
    */
   private void addGame(Game game)
   {
      // An AUTOMATIC null game goes to the unpaired list. Any other AUTOMATIC game falls through
      // into the FORCED case and goes to the table. Other pairing types are added nowhere.
      switch (game.getPairingType())
      {
      case AUTOMATIC:
         if (game.isNullGame())
         {
            unpaired.addId(game.getId());
            break;
         }
      case FORCED:
         games.addGame(game.getId());
         break;
      }
   }

   /**
    * @return returns the currently selected Game or null if nothing is selected
    */
   public Game getSelectedGame()
   {
      // With nothing selected the row is -1; any exception from the model lookup is turned into
      // null.
      try
      {
         return games.getGame(jTable1.getSelectedRow());
      } catch (Exception e)
      {
         return null;
      }
   }

   /**
    * @return true if game can be edited
    */
   public boolean isGameEditable()
   {
      // A game is editable only when tournament info is loaded and a game is selected.
      if (getController().getSubTournaments().getInfo() == null)
         return false;
      if (getSelectedGame() == null)
         return false;
      return true;
   }

   /**
    * @return true if game can be deleted
    */
   public boolean isGameDeletable()
   {
      // Deleting a game follows the same rule as editing it.
      return isGameEditable();
   }

   /**
    * @return true if result can be edited
    */
   public boolean isResultEditable()
   {
      TournamentInfo info = getController().getSubTournaments().getInfo();
      if (info == null) return false;
      Game game = getSelectedGame();
      if (game == null) return false;
      try
      {
         // The result is editable only when the game is not unwanted, the state of its starting
         // round is paired, and it is not a bye. A NullPointerException, for example when there is
         // no state for that round, counts as not editable.
         return (!game.isUnwanted()) && (info.getState(game.getRoundFrom()).isPaired()) && (!game.isBye());
      } catch (NullPointerException ex)
      {
         return false;
      }
   }

   /**
    * Sets the winner directly when a name of an open game is double clicked,
    * otherwise fires the event, that a result edit dialog is desired by the user.
    * @param evt
    */
   private void jTable1MouseClicked(MouseEvent evt)
   {
      // Only double clicks count, and only when the selected game's result may be edited.
      if (evt.getClickCount() == 2 && isResultEditable())
      {
    	 boolean isDone = false;
    	 // The shortcut of double clicking a name is available only when weight editing is not
    	 // allowed.
    	 if(!games.getTournamentInfo().getProperties().getRating().isAllowEditWeight())
    	 {
			 Point p = evt.getPoint();
			 int row = jTable1.rowAtPoint(p);
			 int viewColumn = jTable1.columnAtPoint(p);
			 // The view column is converted to the model column because the user may have
			 // reordered the columns.
			 int column = jTable1.convertColumnIndexToModel(viewColumn);
			 Game game = games.getGame(row);
			 // Only games whose result is open or missing get the shortcut; any other result falls
			 // through to the edit dialog request.
			 if (game.getResult().getWinner() == Result.Winner.OPEN
					|| game.getResult().getWinner() == Result.Winner.MISSING)
			 {
				// the clicked name column decides the winner
    	  		Result changed = getSelectedGame().getResult().clone();
    	  		Result unchanged = changed.clone();
    	  		changed.getId().setParent(game.getId());
    	  		// The name column with flag true takes the black winner, and the column with flag
    	  		// false takes the white winner.
    	  		if (games.isNameColumn(column, true))
    	  		{
    	  			changed.setWinner(Result.Winner.BLACK);
    	  			getController().getSubGames().quickUpdate(changed, unchanged);
    	  			isDone = true;
    	  		}
    	  		else if (games.isNameColumn(column, false))
    	  		{
    	  			changed.setWinner(Result.Winner.WHITE);
    	  			getController().getSubGames().quickUpdate(changed, unchanged);
    	  			isDone = true;
    	  		}
	  		}
    	  }
    	  // Any double click that the shortcut did not handle asks listeners for the result edit
    	  // dialog.
    	  if(!isDone)
           firePropertyChange("RequestResultEdit",null, null);
      }
   }

    /**
     * In reaction to an enter statment, fire the event, that a result edit dialog is desired.
     * @param evt
     */
    private void jTable1KeyPressed(KeyEvent evt)
    {
       // A modifier mask of 0 means Shift, Ctrl, Alt and the like are all released.
       boolean noModifiers = evt.getModifiers() == 0;
       switch (evt.getKeyCode()) {
       case KeyEvent.VK_ENTER:
          if (noModifiers)
          {
             if (isResultEditable())
            	firePropertyChange("RequestResultEdit", null, null);
             // Enter is consumed even when the result is not editable, so JTable's default Enter
             // action of moving to the next row does not run.
             evt.consume();
          }
          break;
       }
    }

    /**
     * Examines the character and modifies the result according to this character.
     * @param evt
     */
    private void jTable1KeyTyped(KeyEvent evt)
	{
		// A completed result sequence yields its string; null means the key has not completed a
		// sequence.
		String res = resultSequences.getSequenceMatch(evt.getKeyChar());
		if (res != null)
		{
			if (isResultEditable())
			{
				Result changed = getSelectedGame().getResult()
						.clone();
				Result unchanged = changed.clone();
				changed.setResultFromString(res);
				changed.getId().setParent(getSelectedGame().getId());
				// quickUpdate receives both the new result and the result before the change.
				if (isGameEditable())
					getController().getSubGames().quickUpdate(changed,
							unchanged);
			}
		} else if (!resultSequences.matchesPartial())
		{
			// search board no
			String searchRes = searchSequences.getSequenceMatch(evt
					.getKeyChar());
			// Reached only when the key neither completes nor continues a result sequence. A
			// numeric match selects the first row whose board equals it, and a non-numeric match
			// is dropped by the empty NumberFormatException handler.
			if (searchRes != null && searchRes != "")
			{
				try
				{
					int boardToSearch = Integer.parseInt(searchRes);
					for (int i = 0; i < games.getRowCount(); i++)
						if (games.getGame(i).getBoard() == boardToSearch)
						{
							// Only the first game with that board number is selected.
							TableUtil.selectRow(jTable1, i);
							break;
						}
				} catch (NumberFormatException e)
				{
				}
			}
		}
	}

	/**
     * calls the analysis frame to analyze the games
     */
    private void jButtonAnalyzeActionPerformed(java.awt.event.ActionEvent evt)
    {
    	// Listeners receive this event and open the analysis; the panel itself does nothing more.
    	firePropertyChange("RequestGamesAnalyzer",null, null);
    }
    
	private void jLabelHintMouseClicked(MouseEvent evt)
    {
		// Toggles the hint text each time the caption is clicked.
		jLabelHintText.setVisible(!jLabelHintText.isVisible());
    }

    /**
     * The unpaired model to show unpaired players.
     */
    private static class UnpairedModel extends IdComboBoxModel<Game>
    {
       /**
        * Passes Game.BLACK_COMPARATOR to the base model.
        */
       public UnpairedModel()
       {
          super(Game.BLACK_COMPARATOR);
       }

       /**
        * Every item handed to the list is wrapped so that the list shows the black player instead
        * of the game.
        */
       public Wrapper getSelectedItem()
       {
          return new UnpairedWrapper(super.getSelectedItem());
       }

       public Wrapper getElementAt(int index)
       {
          return new UnpairedWrapper(super.getElementAt(index));
       }

       private static class UnpairedWrapper extends Wrapper
       {
          public UnpairedWrapper(Wrapper wrapper)
          {
             super(wrapper.getObject(), wrapper
                   .getTournamentInfo());
          }

          public String toString()
          {
             // An unpaired null game is shown only by its black player's toString.
             return ((Game) getObject().getObject()).getBlack().getObject()
                   .toString();
          }
       }
    }

    /**
     * This renderer manages the score difference highlighting.
     */
    private class ScoreDiffCellRenderer extends DefaultTableCellRenderer
    {
       /**
        * The tint blends from white towards FULL_HIGHLIGHT. STEPS and OFFSET scale the score
        * difference into that blend in getHighlightColor.
        */
       private final Color FULL_HIGHLIGHT = Color.RED;
       private final float STEPS = 16;
       private final float OFFSET = 1;

       public ScoreDiffCellRenderer(int alignment)
       {
          setHorizontalAlignment(alignment);
       }

       public Component getTableCellRendererComponent(JTable table,
          Object value, boolean isSelected, boolean hasFocus, int row,
          int column)
       {
          // hasFocus is passed as false, so the focused cell gets no focus border.
          super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
          Game game = games.getGame(row);
          int diff;
          // No tinting is done for games whose white side is nobody.
          if (jCheckMarkGames.isSelected() && !game.isWhiteNobody())
          {
        	 //determine strength depending on mode (swiss or other)
             int round = getController().getSubTournaments().getSelectedRound();
             int blackStrength, whiteStrength;
             // In Swiss mode, each player's strength is the strength offset times 50. Otherwise it
             // is the player's score from round - 1, so round 1 reads the round 0 score.
             if (getController().getSubTournaments().getInfo().getMode().equals("Swiss"))
             {
            	 blackStrength = (game.getBlack().getObject().getStrength().getOffset() * 50);
            	 whiteStrength = (game.getWhite().getObject().getStrength().getOffset() * 50);
             }
             else
             {
	             blackStrength = (game.getBlack().getObject()
	                .getScore(round - 1).getScore());
	             whiteStrength = (game.getWhite().getObject()
	                .getScore(round - 1).getScore());
             }
             // Strengths of 700 and 400 give a difference of 300.
             diff = Math.abs(blackStrength - whiteStrength);
             // A selected cell mixes 40 percent of the tint into the selection colour, and any
             // other cell mixes 80 percent into the table background.
             if (isSelected)
                this.setBackground(mixColor(table.getSelectionBackground(),
                   getHighlightColor(diff), 40));
             else
                this
                   .setBackground(mixColor(table.getBackground(),
                      getHighlightColor(diff), 80));
          }
          else
          {
             this.setBackground(isSelected ? table.getSelectionBackground()
                : table.getBackground());
          }
          return this;
       }

       private Color mixColor(Color first, Color second, int scale)
       {
          // Each channel is a percentage mix that integer division truncates. With first 255,
          // second 195 and scale 80: (20*255 + 80*195)/100 = 207.
          return new Color(
             (((100 - scale) * first.getRed()) + (scale * second.getRed()))
                / 100,
             (((100 - scale) * first.getGreen()) + (scale * second.getGreen()))
                / 100,
             (((100 - scale) * first.getBlue()) + (scale * second.getBlue()))
                / 100);
       }
       
       /**
		 * The highlighting of a pairing depends on the score difference of both players.
		 * @param scoreDiff
		 * @return the highlighting color compared to no highlighting
		 */
		private Color getHighlightColor(int scoreDiff)
		{
			float red;
			// With a weight of 1, a difference of 300 gives (1 + 3)/17 ≈ 0.235, so the colour
			// becomes about (1, 0.765, 0.765). red reaches its cap of 1 once the difference
			// divided by 100 times the weight reaches 16. A difference of 0 gives plain white.
			if (scoreDiff > 0)
				red = Math
						.min(
								(OFFSET + ((float) (scoreDiff / (100.0 * getController()
										.getSubTournaments().getInfo()
										.getProperties().getRating()
										.getWeight())))) / (STEPS + 1),
								1);
			else
				red = 0;
			float[] colors = FULL_HIGHLIGHT.getColorComponents(null);
			return new Color((1 - red) + (colors[0] * red), (1 - red)
					+ (colors[1] * red), (1 - red) + (colors[2] * red));
		}
		
		protected void setFontStyle(boolean draw)
		{
			// A new font is derived only when the style must change; the renderer is reused for
			// every cell, so the previous cell's style has to be undone.
			if (draw && !getFont().isBold())
				setFont(getFont().deriveFont(java.awt.Font.BOLD));
			else if (!draw && getFont().isBold())
				setFont(getFont().deriveFont(java.awt.Font.PLAIN));
		}
    }
    
    /**
     * This renderer manages the winner/loser marks for one player.
     */
    private class WinnerCellRenderer extends ScoreDiffCellRenderer
	{
    	/**
    	 * Name cells are left aligned but keep the difference tinting of the base renderer.
    	 */
    	public WinnerCellRenderer()
    	{
    		super(SwingConstants.LEFT);
    	}
    	public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
    		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			boolean draw = false;
			final Game game = games.getGame(row);
			// The column argument is a view index, so it is converted before it is compared with
			// the model's name columns.
			int convertedCol = table.convertColumnIndexToModel(column);
			// Only the winner's name is bold. With any other winner value both names stay plain.
			switch (game.getResult().getWinner())
			{
			case BLACK:
				draw = games.isNameColumn(convertedCol, true);
				break;
			case WHITE:
				draw = games.isNameColumn(convertedCol, false);
				break;
			}
			setFontStyle(draw);
			return this;
		}
	}
    
    /**
     * This renderer marks missing results with red Color and draws in bold.
     */
    private class ResultCellRenderer extends ScoreDiffCellRenderer
	{
    	public ResultCellRenderer()
    	{
    		super(SwingConstants.CENTER);
    	}
    	public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
    		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			final Game game = games.getGame(row);
			// The foreground is reset for every cell because the renderer is shared; missing
			// results are shown in red.
			setForeground(game.getResult().getWinner() == Result.Winner.MISSING ? Color.red : table.getForeground());
			// Bold marks a JIGO result.
			boolean draw = game.getResult().getWinner() == Result.Winner.JIGO;
			setFontStyle(draw);
			return this;
		}
	}
}
