/*
 * Shows a ranking table for the selected sub-tournament, with a pairing column and two radio
 * buttons that switch between this round's and next round's pairings. Item-changed messages are
 * handled in batches: preProcessMessages clears a set of pending actions, processItemChanged
 * updates the model and records actions, and postProcessMessages runs sort, structure refresh,
 * data refresh and column sizing once each, in that order. Selecting a row stores that player's
 * opponents, which a highlighter paints red. Columns whose round state is not accounted get a
 * foreground blended halfway toward the background, and typed letters jump to a matching row.
 */
package goblin.client.gui.components.mainframe;

import goblin.client.Controller;
import goblin.client.gui.SequenceManager;
import goblin.client.gui.TableUtil;
import goblin.client.gui.components.renderer.BorderCellRenderer;
import goblin.client.gui.components.renderer.PairingVisualizationCellRenderer;
import goblin.client.i18n.GuiMessages;
import goblin.client.models.RankingTableModel;
import goblin.common.messages.MessageItemChanged;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.State;
import goblin.common.objects.Tournament.TournamentInfo;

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
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.AlternateRowHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.LegacyHighlighter;

public class PanelRanking extends BasePanel 
{
	/**
	 * Returned by getMessageThreshold to the base class.
	 */
	private static final int MESSAGE_THRESHOLD = 10;	
	
	private JScrollPane jScrollPane1;
	private JXTable jTable1;	
	private RankingTableModel model;	
	private SequenceManager sequenceManager;
	private ButtonGroup buttonGroup1;
	private JRadioButton jRadioPairingsNextRound;
	private JRadioButton jRadioPairingsThisRound;
	/**
	 * A set, so an action recorded by many messages in one batch still runs only once in
	 * postProcessMessages.
	 */
	private Set<ActionTypes> actions;
	/**
	 * Ids of the selected row's opponents, replaced on every selection change and read by
	 * OpponentHighligher while painting.
	 */
	private List<Id<Player>> opponents;
	
	/**
	 * Uses the private no-argument constructor, which skips initGUI and leaves every field null,
	 * so the instance has no model or table.
	 */
	public static Object getGUIBuilderInstance() 
	{
		return new PanelRanking();
	}
	
	private PanelRanking () 
	{
		
	}
	
	/**
	 * The model, action set and opponent list must exist before initGUI, because initGUI binds the
	 * model and its listeners read these fields; addModelListener needs jTable1, so it comes
	 * after.
	 */
	public PanelRanking(Controller controller)
	{
		super(controller);	
		
		actions = new HashSet<ActionTypes>();
		
		model = new RankingTableModel
		(
			controller.getSubTournaments().getInfo(),
			controller.getI18n()
		);
		
		model.setShowPairings(true);
		
		sequenceManager = new SequenceManager();
		
		opponents = new ArrayList<Id<Player>>();
		
		initGUI();
		
		addModelListener();
		
		setDefaultComponent(jTable1);
	}
	
	private void initGUI() 
	{
		try 
		{
		    {
			    this.setLayout(new GridBagLayout());
			    this.setPreferredSize(new java.awt.Dimension(681, 438));
			    {
			    	buttonGroup1 = new ButtonGroup();
			    }
			    {
			    	jScrollPane1 = new JScrollPane();
			    	// The scroll pane is the only weighted cell, so it takes all extra space while
			    	// the two radio rows keep their preferred height.
			    	this.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			    	{
			    	    {
			    	        jTable1 = new JXTable();
			    	        custumizeInputMap(jTable1);	    	        
			    	        jScrollPane1.setViewportView(jTable1);
			    	        {
			    	        	jTable1.setModel(model);
			    	        	// With sorting off, view rows equal model rows, so
			    	        	// model.getPlayer(selectedRow) and the highlighter's adapter.row
			    	        	// address the same player; row order comes only from model.sort.
			    	        	jTable1.setSortable(false);
			    	        	jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			    	        	jTable1.setShowGrid(false);
			    	        	jTable1.setIntercellSpacing(new Dimension(0,0));
			    	        	jTable1.setHighlighters
			    	        	(
			    	        			new Highlighter[] 
			    	        			{
			    	        				AlternateRowHighlighter.quickSilver,
			    	        				new OpponentHighligher(jTable1) 	        			
			    	        			}
			    	        	);
			    	        	jTable1.addKeyListener(new KeyAdapter() 
			    	        	{
			    	        		public void keyTyped(KeyEvent evt) 
			    	        		{
			    	        			jTable1KeyTyped(evt);
			    	        		}
			    	        	});	    	        		    	        	
			    	        	jTable1.addFocusListener(new FocusAdapter() 
			    	        	{
			    	        		public void focusGained(FocusEvent evt) 
			    	        		{
			    	        			// Gives keyboard navigation a starting row; an empty table
			    	        			// is left without a selection.
			    	        			if (jTable1.getSelectedRow() == -1 && model.getRowCount() > 0)
			    	        				TableUtil.selectRow(jTable1,0);
			    	        		}
			    	        	});
			    	        	jTable1.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
			    	        	{
			    	        	    public void valueChanged(ListSelectionEvent e)
			    	        	    {
			    	        	        opponents = model.getOpponents(jTable1.getSelectedRow());
			    	        	        // The red opponent highlighting of other rows depends on
			    	        	        // the new list, so the whole table is repainted, not just
			    	        	        // the rows whose selection changed.
			    	        	        jTable1.revalidate();
			    	        	        jTable1.repaint();
			    	        	    }
			    	        	});			    	        	
			    	        }
			    	    }
			    	}
			    }
			    {
			    	jRadioPairingsThisRound = new JRadioButton();
			    	this.add(jRadioPairingsThisRound, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
			    	jRadioPairingsThisRound.setText(GuiMessages.getString("PanelRanking.ShowPairingsThisRound")); //$NON-NLS-1$
			    	buttonGroup1.add(jRadioPairingsThisRound);
			    	jRadioPairingsThisRound.setSelected(true);
			    	jRadioPairingsThisRound.addActionListener(new ActionListener() 
			    	{
			    		public void actionPerformed(ActionEvent evt) 
			    		{
			    			// Passing false means nothing happens unless the model's next-round
			    			// flag differs from the radio state.
			    			updatePairingLines(false);
			    		}
			    	});
			    }
			    {
			    	jRadioPairingsNextRound = new JRadioButton();
			    	this.add(jRadioPairingsNextRound, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			    	jRadioPairingsNextRound.setText(GuiMessages.getString("PanelRanking.ShowPairingsNextRound")); //$NON-NLS-1$
			    	buttonGroup1.add(jRadioPairingsNextRound);			    	
			    	jRadioPairingsNextRound.addActionListener(new ActionListener() 
			    	{
			    		public void actionPerformed(ActionEvent evt) 
			    		{
			    			updatePairingLines(false);
			    		}
			    	});
			    }
		    }
		} 
		catch (Exception e) 
		{
			// A failure here is only printed, so the panel may be left partly built.
			e.printStackTrace();
		}		
	}
	
	private void addModelListener()
	{
		jTable1.getColumnModel().addColumnModelListener(new ColumnModelListener());
	}
	
	protected void clear()
	{
		model.clear();
		model.fireTableDataChanged();
	}
	
	protected int getMessageThreshold()
	{
		return MESSAGE_THRESHOLD;
	}
	
	@Override
	protected void processItemChanged(MessageItemChanged message)
	{
	    super.processItemChanged(message);
	    // Game changes return early and add ADJUST_TABLE_COLUMNS_WIDTH themselves; every other
	    // type, including unknown ones, falls through to the final width adjustment.
	    switch (message.getIdentifiable().getType()) 
		{
    		// On DELETE only a structure refresh is flagged, and the model keeps its previous
    		// info. Otherwise setRound re-sorts the rows, and the data change recomputes the
    		// pairing lines for the new order.
    		case TournamentInfo.TYPE: // tournament info
    			if (message.getChangeType() != MessageItemChanged.ChangeType.DELETE) 
    			{
    				model.setTournamentInfo((TournamentInfo)message.getIdentifiable());
    				model.setRound(getController().getSubTournaments().getSelectedRound());		
    				actions.add(ActionTypes.FIRE_TABLE_DATA_CHANGED);
    			}
    			actions.add(ActionTypes.FIRE_TABLE_STRUCTURE_CHANGED);
    			break;
    		case Game.TYPE: // game
			    switch (message.getChangeType()) 
			    {
				    // A deleted game is passed with the flag true, a new or other change with
				    // false; an edit only resizes columns and leaves the model untouched.
				    case DELETE:
					    model.updateGame((Game)message.getIdentifiable(),true);
					    actions.add(ActionTypes.FIRE_TABLE_DATA_CHANGED);
					    actions.add(ActionTypes.ADJUST_TABLE_COLUMNS_WIDTH);
					    return;
				    case EDIT:
					    actions.add(ActionTypes.ADJUST_TABLE_COLUMNS_WIDTH);
					    return;
				    default:
					    break;
			    }
			    model.updateGame((Game)message.getIdentifiable(),false);
			    actions.add(ActionTypes.FIRE_TABLE_DATA_CHANGED);
			    actions.add(ActionTypes.ADJUST_TABLE_COLUMNS_WIDTH);
			    return;    			
    		// A round state change can alter which columns are accounted, which is only picked up
    		// when columns are rebuilt.
    		case State.TYPE: // game state
    		    actions.add(ActionTypes.FIRE_TABLE_STRUCTURE_CHANGED);
    		    break;
    		case Player.TYPE: // player
				Player player = (Player)message.getIdentifiable();
				switch (message.getChangeType()) 
				{
					case NEW:
					case REQUESTED: 
						// Preliminary players are not added on NEW or REQUESTED; a later CHANGE
						// adds any player the model cannot find.
						if (!player.isPreliminary())
							model.addPlayer(player);
						break;
					case CHANGE:
						if (model.findPlayer(player) >= 0)
							model.updatePlayer(player);
						else
							model.addPlayer(player);
						break;
					case DELETE: 
						model.removePlayer(player);
						break;
					default:
						break;
				}
				// Every player change re-sorts, since ranking order may shift.
				actions.add(ActionTypes.SORT);
				actions.add(ActionTypes.FIRE_TABLE_DATA_CHANGED);
				break;
			default:
				break;
		}
	    actions.add(ActionTypes.ADJUST_TABLE_COLUMNS_WIDTH);	    
	}
	
	public void preProcessMessages()
	{
		super.preProcessMessages();
		// Clears actions left from the previous batch so they are not applied again.
		actions.clear();
	}
	
	public void postProcessMessages()
	{
		super.postProcessMessages();
		// Sorting comes before the refresh events so the table shows the new order; the structure
		// change rebuilds columns, which fires columnAdded to reinstall renderers, and sizing runs
		// last on the rebuilt columns.
		if (actions.contains(ActionTypes.SORT))
			model.sort();
		if (actions.contains(ActionTypes.FIRE_TABLE_STRUCTURE_CHANGED))
			model.fireTableStructureChanged();
		if (actions.contains(ActionTypes.FIRE_TABLE_DATA_CHANGED))
			model.fireTableDataChanged();
		if (actions.contains(ActionTypes.ADJUST_TABLE_COLUMNS_WIDTH))
			adjustTableWidth();
	}
			
	protected void roundChange()
	{
		super.roundChange();
		// The selected player is kept by identity, because setRound can reorder rows and the old
		// row index would then point elsewhere.
		Player selPlayer = model.getPlayer(jTable1.getSelectedRow());				
		model.setRound(getController().getSubTournaments().getSelectedRound());			
		model.fireTableStructureChanged();
		int idx = model.findPlayer(selPlayer);
		// If the player is gone, the first row is selected; on an empty table idx stays -1.
		if (idx == -1 && model.getRowCount() > 0)
			idx = 0;
		TableUtil.selectRow(jTable1,idx);
		// Forced, because the round changed even though the radio state may not have.
		updatePairingLines(true);
	}
	
	private void adjustTableWidth()
	{			
		jTable1.setAutoResizeMode(JXTable.AUTO_RESIZE_ALL_COLUMNS);	
        // Column 2 is skipped here, and column 0 gets its own call with an extra argument of 6.
        for (int i=1; i< jTable1.getColumnCount();i++)
        {
        	if (i != 2)
        		TableUtil.autoResizeColumn(jTable1, i, true);
        }	
        if (jTable1.getColumnCount() > 0)
        	TableUtil.autoResizeColumn(jTable1,0,6,true);
        	
        jTable1.doLayout();            
        jTable1.revalidate();
        jTable1.repaint();             
	}
	
	private void jTable1KeyTyped(KeyEvent evt) 
	{		
		// Any modifier other than Shift (for example Ctrl) ends the search, so shortcuts are not
		// taken as text while capitals still work.
		if ((evt.getModifiers() & ~InputEvent.SHIFT_MASK) != 0)
			return;		
		String sequence = sequenceManager.getSequenceMatch(evt.getKeyChar());
		// A null or empty sequence means there is nothing to search for.
		if (sequence == null || sequence.equals("")) //$NON-NLS-1$
			return;
		sequence = sequence.toLowerCase();
		for (int i=0; i<model.getRowCount();i++)
		{
			// Case-insensitive substring test on column 2: with sequence "mi", a cell "Smith"
			// matches; the first matching row in model order wins.
			if (model.getValueAt(i, 2).toString().toLowerCase().lastIndexOf(sequence) != -1)
			{
				TableUtil.selectRow(jTable1,i);
				return;
			}
		}	
	}
	
	private void updatePairingLines(boolean force)
	{
		// force bypasses the check that the model's flag already matches the radio buttons.
		if (force || model.isShowNextRound() != jRadioPairingsNextRound.isSelected())
		{
			model.setShowNextRound(jRadioPairingsNextRound.isSelected());
			adjustTableWidth();
		}
	}
	
	/**
	 * Draws a cell with a foreground dimmed for columns whose round is not accounted.
	 */
	private class RankTableCellRenderer extends BorderCellRenderer
	{
		private boolean accounted;
		
		public RankTableCellRenderer(int alignment, boolean accounted)
		{
			super();
		    setHorizontalAlignment(alignment);
		    this.accounted = accounted;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, 
		        		    boolean isSelected, boolean hasFocus, int row, int column) 
		{
		    Component component = super.getTableCellRendererComponent(table,value,isSelected, hasFocus, row, column); 
		    
		    Color fg = isSelected ? table.getSelectionForeground() : table.getForeground();
		    Color bg = isSelected ? table.getSelectionBackground() : table.getBackground();
		    if (!accounted)
		    {
		    	// Each channel is averaged with the background: black text on white gives
		    	// (0+255)/2 = 127, a mid grey.
		    	int red = (fg.getRed()+bg.getRed())/2;
		    	int green = (fg.getGreen()+bg.getGreen())/2;
		    	int blue = (fg.getBlue()+bg.getBlue())/2;
		    	fg = new Color(red,green,blue); 
		    }		    
		    setForeground(fg);
		    
		    return component;
		}

		/**
		 * Read by OpponentHighligher to decide whether to dim its own computed foreground.
		 */
		public boolean isAccounted() 
		{
			return accounted;
		}

		public void setAccounted(boolean accounted) 
		{
			this.accounted = accounted;
		}
	}
	
	/**
	 * Deferred steps collected during a message batch and applied by postProcessMessages.
	 */
	private enum ActionTypes {FIRE_TABLE_DATA_CHANGED, FIRE_TABLE_STRUCTURE_CHANGED, ADJUST_TABLE_COLUMNS_WIDTH, SORT}
	
	/**
	 * Installs cell renderers whenever columns are added, for example after
	 * fireTableStructureChanged.
	 */
	private class ColumnModelListener implements TableColumnModelListener
	{
		
		public void columnAdded(TableColumnModelEvent evt)
		{
			TournamentInfo info = getController().getSubTournaments().getInfo(); 
			for (int i=evt.getFromIndex(); i<=evt.getToIndex(); i++)
			{
				boolean accounted = true;
				try
				{
					// The view index i is passed to getRound; -1, or no tournament info, marks the
					// column as not tied to a round, and it stays accounted.
					int intRound = info != null ? model.getRound(i) : -1;
					accounted = intRound != -1 ? info.getState(intRound).isAccounted() : true;
				}
				catch (NullPointerException e)
				{
					// missing round state: treat the column as accounted
				}
				// The column whose model index is 2 is left-aligned, all others centred.
				int alignment = jTable1.getColumnModel().getColumn(i).getModelIndex() == 2 ? 
						SwingConstants.LEFT : SwingConstants.CENTER;
				// Column 0 always gets the pairing renderer, drawn on the table background; every
				// other column gets a RankTableCellRenderer.
				if (i != 0)
					 jTable1.getColumnModel().getColumn(i).setCellRenderer(new RankTableCellRenderer(alignment,accounted));
				else
					jTable1.getColumnModel().getColumn(0).setCellRenderer(new PairingVisualizationCellRenderer(jTable1.getBackground()));
			}
		}
		
		public void columnRemoved(TableColumnModelEvent evt)
		{
			
		}
		
		public void columnMoved(TableColumnModelEvent evt)
		{
			
		}
		
		public void columnMarginChanged(ChangeEvent evt)
		{
			
		}
		
		public void columnSelectionChanged(ListSelectionEvent evt)
		{
			
		}
	}
	
	/**
	 * Colours opponents of the selected player red and dims unaccounted columns; it needs
	 * PanelRanking's model and opponents.
	 */
	private class OpponentHighligher extends LegacyHighlighter
	{
		private JTable table = null;
		
		public OpponentHighligher(JTable jTable) 
		{
			super();
			this.table = jTable;
		}

		protected Color computeForeground(Component renderer,ComponentAdapter adapter) 
		{			
			Color fg = adapter.isSelected() ? table.getSelectionForeground() : table.getForeground();
			Color bg = adapter.isSelected() ? table.getSelectionBackground() : table.getBackground();
			// adapter.row can index the model directly because table sorting is disabled.
			Player player = PanelRanking.this.model.getPlayer(adapter.row); 
			if (player != null)
			{
				if (PanelRanking.this.opponents.contains(player.getId()))
					fg = Color.RED;
			}
			if (renderer instanceof RankTableCellRenderer)
			{
				// Dimming is applied after the red choice, so an opponent in an unaccounted column
				// on white becomes (255,127,127), a pale red.
				if (!((RankTableCellRenderer)renderer).isAccounted())
				{
					int red = (fg.getRed()+bg.getRed())/2;
					int green = (fg.getGreen()+bg.getGreen())/2;
					int blue = (fg.getBlue()+bg.getBlue())/2;
					fg = new Color(red,green,blue);
				}
			}		
			return fg;
		}


		
	}
}
