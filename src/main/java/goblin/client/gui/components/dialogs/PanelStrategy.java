/*
 * Edits a tournament Strategy: a combo chooses the handicap type, two number spinners hold the
 * stone reduction and the maximum, and a nested panel holds a limit check box with a strength
 * spinner. setStrategy loads a Strategy into the controls and keeps that same object; getStrategy
 * writes the control values back into it and returns it, so the caller's object is updated in
 * place. updateState decides which controls are usable from the type, the limit check box and the
 * panel's own enabled state, and runs after each change to any of these. Turning the panel on or
 * off is caught through its "enabled" property and passed down to the nested controls.
 */
package goblin.client.gui.components.dialogs;

import goblin.client.i18n.GuiMessages;
import goblin.client.models.StrengthSpinnerModel;
import goblin.common.objects.Player.Strength;
import goblin.common.objects.Tournament.Strategy;
import goblin.common.objects.Tournament.Strategy.Type;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel that represents a {@link Strategy}.
 * 
 * 
 */
public class PanelStrategy extends JPanel {

    /**
     * Object edited by this panel; it starts as a fresh Strategy, is replaced by each setStrategy
     * call, and the combo listener writes the chosen type into it.
     */
    private Strategy            strategy      = new Strategy();
    /**
     * Model of the strength spinner inside the limit panel; setStrategy writes the strength into
     * it and getStrategy reads it back from here rather than from the spinner.
     */
    private StrengthSpinnerModel strengthModel = new StrengthSpinnerModel( Strength.MAX_VALUE, Strength.MIN_VALUE,
                                                    Strength.MAX_VALUE, false );

    /**
     * Default constructor.
     */
    public PanelStrategy() {
        super();
        initGUI();
    }

    /**
     * Initializes GUI components.
     */
    private void initGUI() {

        try {

            setLayout( new GridBagLayout() );

            // Entries at index 0, 1 and 2 are mapped to AllEven, RelToScore and RelToStrength by
            // getStrategy and setStrategy.
            DefaultComboBoxModel jComboBox1Model = new DefaultComboBoxModel( new String[] {
                GuiMessages.getString( "PanelStrategy.NoHandicap" ),
                GuiMessages.getString( "PanelStrategy.HandicapPoints" ),
                GuiMessages.getString( "PanelStrategy.HandicapStrength" ) } );

            {
                // Swing fires an "enabled" property change when setEnabled changes the value. The
                // recursive pass switches every nested control alike, so when the panel is
                // switched on, updateState runs afterwards to turn off the controls that the type
                // or a clear limit check box rule out.
                this.addPropertyChangeListener( new PropertyChangeListener() {

                    public void propertyChange( PropertyChangeEvent evt ) {
                        if( evt.getPropertyName().equals( "enabled" ) ) {
                            PanelStrategy.this.enablePanel( PanelStrategy.this, PanelStrategy.this.isEnabled() );
                            if( PanelStrategy.this.isEnabled() ) {
                                updateState();
                            }
                        }
                    }

                } );

                jComboBox1 = new JComboBox();
                add( jComboBox1, new GridBagConstraints( 0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
                jComboBox1.setModel( jComboBox1Model );
                jComboBox1.addActionListener( new ActionListener() {
                    public void actionPerformed( ActionEvent evt ) {
                        // The combo entries are in the order of the Type constants.
                        strategy.setType( Type.values()[jComboBox1.getSelectedIndex()] );
                        updateState();
                    }
                } );
            }
            {
                jLabel1 = new JLabel();
                add( jLabel1, new GridBagConstraints( 1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
                jLabel1.setText( GuiMessages.getString( "PanelStrategy.ReducedBy" ) );
            }
            {
                // Initializes the spinner for stones reduction
                jSpinner1 = new JSpinner();
                add( jSpinner1, new GridBagConstraints( 2, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
                // Reduction from 0 to 5 in half steps; the double arguments make its values
                // Double, which getStrategy casts to.
                jSpinner1.setModel( new SpinnerNumberModel( 0.0, 0.0, 5.0, 0.5 ) );
                jSpinner1.setPreferredSize( new Dimension( 50, 20 ) );
                jSpinner1.setMinimumSize( new Dimension( 50, 20 ) );
            }
            {
                jLabel2 = new JLabel();
                add( jLabel2, new GridBagConstraints( 3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
                jLabel2.setText( GuiMessages.getString( "PanelStrategy.Stones" ) );
            }
            {
                jPanel1 = new JPanel();
                GridBagLayout jPanel1Layout = new GridBagLayout();
                jPanel1.setLayout( jPanel1Layout );
                // Second row spanning all five columns, so the limit controls sit below the type
                // row and setStrategy can hide them as one unit.
                add( jPanel1, new GridBagConstraints( 0, 1, 5, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
                {
                    jCheckUseMax = new JCheckBox();
                    jPanel1.add( jCheckUseMax, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets( 10, 0, 0, 0 ), 0, 0 ) );
                    jCheckUseMax.setText( GuiMessages.getString( "PanelStrategy.HandicapLimit" ) );
                    // The strength spinner depends on this check box, so each click reapplies the
                    // enabling rules.
                    jCheckUseMax.addActionListener( new ActionListener() {
                        public void actionPerformed( ActionEvent evt ) {
                            updateState();
                        }
                    } );
                }
                {
                    jSpinner2 = new JSpinner();
                    jPanel1.add( jSpinner2, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
                    jSpinner2.setModel( strengthModel );
                    // The editor is an inner class of the shared model, which ties the spinner's
                    // display to that model.
                    jSpinner2.setEditor( strengthModel.new StrengthEditor( jSpinner2 ) );
                    jSpinner2.setPreferredSize( new Dimension( 50, 20 ) );
                    jSpinner2.setMinimumSize( new Dimension( 50, 20 ) );
                }
            }
            {
                // Initializes the spinner for the maximum in relation to strength
                jSpinner3 = new JSpinner();
                add( jSpinner3, new GridBagConstraints( 4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
                jSpinner3.setPreferredSize( new Dimension( 50, 20 ) );
                // Maximum from 0 to 9 in steps of 0.5, placed in the fifth column of the type row.
                jSpinner3.setModel( new SpinnerNumberModel( 0.0, 0.0, 9.0, 0.5 ) );
            }

        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Updates component state.
     */
    private void updateState() {
        // The type is read from the held strategy, which the combo's choice sets.
        // Every control is off for AllEven, and the strength spinner also needs the limit check
        // box selected.
        jLabel1.setEnabled( isEnabled() && strategy.getType() != Type.AllEven );
        jLabel2.setEnabled( isEnabled() && strategy.getType() != Type.AllEven );
        jSpinner1.setEnabled( isEnabled() && strategy.getType() != Type.AllEven );
        jCheckUseMax.setEnabled( isEnabled() && strategy.getType() != Type.AllEven );
        jSpinner2.setEnabled( isEnabled() && strategy.getType() != Type.AllEven && jCheckUseMax.isSelected() );
        jSpinner3.setEnabled( isEnabled() && strategy.getType() != Type.AllEven );
    }

    /**
     * Enables or disables a single panel
     * 
     * @param panel The panel to enable/disable
     * @param enable <code>true</code> if components are enabled, <code>false</code> otherwise
     */
    private void enablePanel( JPanel panel, boolean enable ) {
        // Recursion only goes into children that are JPanels; here the only such child is the
        // limit panel with its check box and spinner.
        for( Component c : panel.getComponents() ) {
            c.setEnabled( enable );
            if( c instanceof JPanel ) {
                enablePanel( (JPanel)c, enable );
            }
        }
    }

    /**
     * Returns the strategy of this panel.
     * 
     * @return {@link Strategy}
     */
    public Strategy getStrategy() {
        // The type is set again from the current index; with no selection (index -1) no case
        // matches and the held type stays as it was.
        switch( jComboBox1.getSelectedIndex() ) {
        case 0:
            strategy.setType( Type.AllEven );
            break;
        case 1:
            strategy.setType( Type.RelToScore );
            break;
        case 2:
            strategy.setType( Type.RelToStrength );
            break;
        }
        // Reduction and maximum are written on every call whatever the type, even for AllEven,
        // where their controls are off.
        strategy.setReduction( (Double)jSpinner1.getValue() );
        // The maximum spinner lies outside the limit panel and is always shown.
        strategy.setMax( (Double)jSpinner3.getValue() );
        // With the limit panel hidden, atMaxFor and useAtMaxFor keep the values setStrategy
        // loaded into the held strategy.
        if( jPanel1.isVisible() ) {
            strategy.setAtMaxFor( strengthModel.getValue().getStrength() );
            strategy.setUseAtMaxFor( jCheckUseMax.isSelected() );
        }
        // The returned object is the one given to setStrategy, or the initial one if none was
        // given, now carrying the control values.
        return strategy;
    }

    /**
     * Sets the strategy.
     * 
     * @param strategy Strategy to display
     * @param showMax <code>true</code> if maximum handicap should be displayed, <code>false</code> otherwise
     * @param useRating <code>true</code> if ratings should be displayed, <code>false</code> if strength should be
     *            displayed
     */
    public void setStrategy( Strategy strategy, boolean showMax, boolean useRating ) {
        // Assigned first, so any type the combo listener writes while the index is set below goes
        // into the new object, not the old one.
        this.strategy = strategy;
        switch( strategy.getType() ) {
        case AllEven:
            jComboBox1.setSelectedIndex( 0 );
            break;
        case RelToScore:
            jComboBox1.setSelectedIndex( 1 );
            break;
        case RelToStrength:
            jComboBox1.setSelectedIndex( 2 );
            break;
        }
        strengthModel.setUseRating( useRating );
        strengthModel.setValue( strategy.getAtMaxFor() );
        jSpinner1.setValue( strategy.getReduction() );
        jSpinner3.setValue( strategy.getMax() );
        // Setting the selection in code does not run the check box's action listener, so the
        // updateState call at the end is what makes the strength spinner's enabled state match it.
        jCheckUseMax.setSelected( strategy.isUseAtMaxFor() );
        // showMax only hides or shows the limit row; the values loaded above stay in the shared
        // model and the check box.
        jPanel1.setVisible( showMax );
        updateState();
    }

    private JCheckBox jCheckUseMax;
    private JSpinner  jSpinner2;
    private JSpinner  jSpinner3;
    private JPanel    jPanel1;
    private JLabel    jLabel2;
    private JSpinner  jSpinner1;
    private JLabel    jLabel1;
    private JComboBox jComboBox1;

}
