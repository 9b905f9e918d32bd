/*
 * Shows one round's sleeping state for a player as a row with a round label, a check box and a
 * greyed label. setData fills all three and chooses whether the check box or the greyed label is
 * visible. updateText and updateColors then take the wording and colour from the check box, which
 * is the only place the state is held. isSleeping reads the check box back, and getRound returns
 * the round stored by setData.
 */
package goblin.client.gui.components.dialogs;

import goblin.client.i18n.GuiMessages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel with check box for indicating sleeping state of a player.
 * 
 * 
 */
public class PanelSleeping extends JPanel {

    /**
     * Foreground colours of the check box: red while the player sleeps, green while the player
     * takes part.
     */
    private static Color RED   = new Color( 255, 0, 0 );
    private static Color GREEN = new Color( 0, 192, 0 );

    /**
     * Creates the form.
     */
    public PanelSleeping() {
        super();
        initGUI();
    }

    /**
     * Round passed to the last setData call; it only fills the label text and is returned
     * unchanged by getRound.
     */
    private int round;

    private void initGUI() {
        try {
            setLayout( new GridBagLayout() );
            setPreferredSize( new Dimension( 240, 30 ) );
            {
                jLabelRound = new JLabel();
                add( jLabelRound, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
                jLabelRound.setText( GuiMessages.getString( "PanelSleeping.Round" ) );
            }
            {
                jCheckParticipating = new JCheckBox();
                add( jCheckParticipating, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
                jCheckParticipating.setText( GuiMessages.getString( "PanelSleeping.NotSleeping" ) );
                // A user click changes the selection, so the wording and the colour are recomputed
                // from the new state.
                jCheckParticipating.addActionListener( new ActionListener() {
                    public void actionPerformed( ActionEvent evt ) {
                        updateText();
                        updateColors();
                    }
                } );
            }
            {
                // Shown in place of the check box when the data cannot be changed; it carries the
                // same wording so the state stays readable.
                jLabelDisabled = new JLabel();
                add( jLabelDisabled, new GridBagConstraints( 2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
                jLabelDisabled.setText( GuiMessages.getString( "PanelSleeping.NotSleeping" ) );
                jLabelDisabled.setEnabled( false );
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    private JLabel    jLabelDisabled;
    private JCheckBox jCheckParticipating;
    private JLabel    jLabelRound;

    /**
     * Sets the displayed data.
     * 
     * @param round Round to display
     * @param disabled <code>true</code> if settings cannot be changed, <code>false</code> otherwise
     * @param sleeping <code>true</code> if player is set sleeping, <code>false</code> otherwise
     */
    public void setData( int round, boolean disabled, boolean sleeping ) {
        this.round = round;
        // The message is a format pattern that String.format fills with the round number.
        jLabelRound.setText( String.format( GuiMessages.getString( "PanelSleeping.RoundNumber" ), round ) );
        // A selected check box means the player takes part, so sleeping is stored inverted; for
        // example setData(3, false, true) leaves the box unselected, so updateText writes the
        // sleeping wording and updateColors paints it red.
        jCheckParticipating.setSelected( !sleeping );
        // Only one of the check box and the label is visible at a time: the check box while
        // editable, the label while disabled.
        jCheckParticipating.setVisible( !disabled );
        jLabelDisabled.setVisible( disabled );
        jLabelRound.setEnabled( !disabled );
        jLabelDisabled.setEnabled( !disabled );
        jCheckParticipating.setEnabled( !disabled );
        updateText();
        updateColors();
    }

    private void updateText() {
        // Both components get the same text, so switching visibility in setData never shows stale
        // wording.
        boolean sleep = !jCheckParticipating.isSelected();
        jCheckParticipating.setText( sleep ? GuiMessages.getString( "PanelSleeping.Sleeping" ) : GuiMessages
            .getString( "PanelSleeping.NotSleeping" ) );
        jLabelDisabled.setText( sleep ? GuiMessages.getString( "PanelSleeping.Sleeping" ) : GuiMessages
            .getString( "PanelSleeping.NotSleeping" ) );
    }

    private void updateColors() {
        jCheckParticipating.setForeground( jCheckParticipating.isSelected() ? GREEN : RED );
    }

    /**
     * @return The round displayed
     */
    public int getRound() {
        return round;
    }

    /**
     * @return Current sleeping state
     */
    public boolean isSleeping() {
        // Inverse of the selection, matching the inversion in setData.
        return !jCheckParticipating.isSelected();
    }
}
