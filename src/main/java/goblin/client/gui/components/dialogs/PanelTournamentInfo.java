/*
 * Edits a tournament's general data: name, location, start and end date, mode, number of rounds
 * and a preliminary-default flag. setInfo keeps the given TournamentInfo and copies its fields
 * into the controls; getInfo writes the controls back into that same object and returns it, so
 * setInfo must run before getInfo. The mode combo is filled once from the supported modes given to
 * the constructor. Its enabled state combines the panel's own enabled state with the
 * modeChangeable flag. setEditing shows or hides only the preliminary check box, and isEditing
 * reports that visibility.
 */
package goblin.client.gui.components.dialogs;

import goblin.client.i18n.GuiMessages;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.common.objects.TournamentMode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.SortedSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.swingx.JXDatePicker;

/**
 * Represents a goblin tournament and all its properties.
 * 
 * 
 */
public class PanelTournamentInfo extends JPanel {

    /**
     * Object last passed to setInfo; getInfo writes into it rather than creating a new one.
     */
    private TournamentInfo    info;
    /**
     * Sorted set whose iteration order gives the order of the combo entries; setInfo also searches
     * it to match the stored mode.
     */
    private SortedSet<TournamentMode> supportedModes;
    /**
     * Set to true in the constructor; while false, the "enabled" listener keeps the mode combo
     * disabled even when the panel is enabled.
     */
    private boolean           modeChangeable;

    /**
     * The modes and the flag must be set before initGUI, which fills the combo from them.
     */
    public PanelTournamentInfo( SortedSet<TournamentMode> supportedModes ) {
        super();
        this.supportedModes = supportedModes;
        this.modeChangeable = true;
        initGUI();
    }

    private void initGUI() {
        try {
            {
                setLayout( new GridBagLayout() );
                {
                    // setEnabled on this panel reports an "enabled" property change, so this
                    // listener makes the controls follow the panel.
                    this.addPropertyChangeListener( new PropertyChangeListener() {
                        public void propertyChange( PropertyChangeEvent evt ) {
                            if( evt.getPropertyName().equals( "enabled" ) ) {
                                // Only direct children are switched, which covers every control
                                // because all are added straight to this panel. jComboMode stays
                                // off while the mode cannot be changed.
                                for( Component component : PanelTournamentInfo.this.getComponents() ) {
                                    component.setEnabled( PanelTournamentInfo.this.isEnabled() );
                                }
                                jComboMode.setEnabled( PanelTournamentInfo.this.isEnabled() && modeChangeable );
                            }
                        }
                    } );
                }
                {
                    jLabel1 = new JLabel();
                    add( jLabel1, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
                    jLabel1.setText( GuiMessages.getString( "PanelTournamentInfo.Tournament" ) );
                }
                {
                    jTextName = new JTextField();
                    // Name, location and mode span columns 1 to 3, so they line up under both date
                    // pickers in row 1.
                    add( jTextName, new GridBagConstraints( 1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
                }
                {
                    jLabel2 = new JLabel();
                    add( jLabel2, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets( 10, 0, 0, 0 ), 0, 0 ) );
                    jLabel2.setText( GuiMessages.getString( "PanelTournamentInfo.From" ) );
                }
                {
                    jLabel3 = new JLabel();
                    add( jLabel3, new GridBagConstraints( 2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets( 10, 15, 0, 0 ), 0, 0 ) );
                    jLabel3.setText( GuiMessages.getString( "PanelTournamentInfo.To" ) );
                }
                {
                    jLabel4 = new JLabel();
                    add( jLabel4, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets( 10, 0, 0, 0 ), 0, 0 ) );
                    jLabel4.setText( GuiMessages.getString( "PanelTournamentInfo.In" ) );
                }
                {
                    jTextLocation = new JTextField();
                    add( jTextLocation, new GridBagConstraints( 1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
                }
                {
                    jDateStart = new JXDatePicker();
                    // The start and end pickers share the extra width through their horizontal
                    // weight of 1.0, with the To label between them in column 2.
                    add( jDateStart, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
                    // Both pickers show and parse dates in the default locale's long date style.
                    jDateStart.setFormats( new DateFormat[] { DateFormat.getDateInstance( DateFormat.LONG ) } );
                }
                {
                    jDateEnd = new JXDatePicker();
                    add( jDateEnd, new GridBagConstraints( 3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets( 10, 5, 0, 0 ), 0, 0 ) );
                    jDateEnd.setFormats( new DateFormat[] { DateFormat.getDateInstance( DateFormat.LONG ) } );
                }
                {
                    jLabel5 = new JLabel();
                    add( jLabel5, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets( 10, 0, 0, 0 ), 0, 0 ) );
                    jLabel5.setText( GuiMessages.getString( "PanelTournamentInfo.Mode" ) );
                }
                {
                    jLabel6 = new JLabel();
                    add( jLabel6, new GridBagConstraints( 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, new Insets( 10, 0, 0, 0 ), 0, 0 ) );
                    jLabel6.setText( GuiMessages.getString( "PanelTournamentInfo.Rounds" ) );
                }
                {
                    jComboMode = new JComboBox();
                    add( jComboMode, new GridBagConstraints( 1, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
                    // Entries are added in the set's sorted order; the combo is filled only here,
                    // so later changes to the set do not reach it.
                    for( TournamentMode mode : supportedModes ) {
                        jComboMode.addItem( mode );
                    }
                    // modeChangeable is always true at this point, since the constructor sets it
                    // before calling initGUI.
                    jComboMode.setEnabled( modeChangeable );
                }
                {
                    jSpinRounds = new JSpinner();
                    add( jSpinRounds, new GridBagConstraints( 1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
                    jSpinRounds.setPreferredSize( new Dimension( 50, 20 ) );
                    // Rounds start at 5 and range from 1 to 1000 in steps of 1; the integer
                    // arguments make the value an Integer, which getInfo casts to.
                    SpinnerNumberModel jSpinRoundsModel = new SpinnerNumberModel( 5, 1, 1000, 1 );
                    jSpinRounds.setModel( jSpinRoundsModel );
                }
                {
                    jCheckPreliminaryDefault = new JCheckBox();
                    // Row 5 takes all spare vertical space through weighty 1.0, which keeps the
                    // rows above packed at the top.
                    add( jCheckPreliminaryDefault, new GridBagConstraints( 0, 5, 4, 1, 0.0, 1.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 10, 0, 0, 0 ), 0, 0 ) );
                    jCheckPreliminaryDefault.setText( GuiMessages.getString( "PanelTournamentInfo.Preliminary" ) );
                }
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    private JCheckBox jCheckPreliminaryDefault;
    private JLabel    jLabel1;
    private JLabel    jLabel2;
    private JLabel    jLabel4;
    private JSpinner  jSpinRounds;
    private JComboBox jComboMode;
    private JLabel    jLabel6;
    private JLabel    jLabel5;
    private JXDatePicker jDateEnd;
    private JXDatePicker jDateStart;
    private JTextField jTextLocation;
    private JLabel    jLabel3;
    private JTextField jTextName;

    /**
     * Returns the tournament.
     * 
     * @return {@link TournamentInfo}
     */
    public TournamentInfo getInfo() {
        // Every field of the held info is overwritten from the controls, including the preliminary
        // flag even while its check box is hidden.
        info.setName( jTextName.getText() );
        info.setLocation( jTextLocation.getText() );
        info.setStartDate( jDateStart.getDate() );
        info.setEndDate( jDateEnd.getDate() );
        info.setRounds( (Integer)jSpinRounds.getValue() );
        // The combo holds TournamentMode objects, and only their key is stored in the info.
        info.setMode( ( (TournamentMode)jComboMode.getSelectedItem() ).getKey() );
        info.setPreliminaryDefault( jCheckPreliminaryDefault.isSelected() );
        return info;
    }

    /**
     * Sets the tournament.
     * 
     * @param tournament {@link TournamentInfo}
     */
    public void setInfo( TournamentInfo tournament ) {
        // The given object is kept, so a later getInfo writes into the caller's instance.
        this.info = tournament;
        jTextName.setText( tournament.getName() );
        jTextLocation.setText( tournament.getLocation() );
        jDateStart.setDate( tournament.getStartDate() );
        jDateEnd.setDate( tournament.getEndDate() );
        // The end date follows the panel, as the start date does.
        jDateEnd.setEnabled( isEnabled() );
        jCheckPreliminaryDefault.setSelected( tournament.isPreliminaryDefault() );
        jSpinRounds.setValue( tournament.getRounds() );
        // A probe mode is built from the stored mode key and compared by equals with each
        // supported mode; the first equal entry is selected and the method returns at once.
        TournamentMode mode = new TournamentMode( Integer.MAX_VALUE, tournament.getMode(), tournament.getMode() );
        for( TournamentMode m : supportedModes ) {
            if( m.equals( mode ) ) {
                jComboMode.setSelectedItem( m );
                return;
            }
        }
        // Reached only when no supported mode equals the probe; the probe itself is then passed to
        // the combo.
        jComboMode.setSelectedItem( mode );
    }

    /**
     * Returns whether the editing components are visible.
     * 
     * @return <code>true</code> if visible, <code>false</code> otherwise
     */
    public boolean isEditing() {
        // The editing state is read only from the preliminary check box's visibility; no separate
        // flag is kept.
        return jCheckPreliminaryDefault.isVisible();
    }

    /**
     * Sets whether the editing components are visible.
     * 
     * @param editing <code>true</code> if visible, <code>false</code> otherwise
     */
    public void setEditing( boolean editing ) {
        // Only the preliminary check box is shown or hidden; every other control stays visible in
        // both states.
        jCheckPreliminaryDefault.setVisible( editing );
    }

    /**
     * Returns whether the tournament mode can be set.
     * 
     * @return <code>true</code> if the mode is changeable, <code>false</code> otherwise
     */
    public boolean isModeChangeable() {
        return modeChangeable;
    }

    /**
     * Sets whether the tournament mode is changeable.
     * 
     * @param modeChangeable <code>true</code> if changeable, <code>false</code> otherwise
     */
    public void setModeChangeable( boolean modeChangeable ) {
        // The flag is stored for the "enabled" listener. Here the combo takes the flag alone, and
        // the panel's enabled state only counts again on the next enabled change.
        this.modeChangeable = modeChangeable;
        jComboMode.setEnabled( modeChangeable );
    }

}
