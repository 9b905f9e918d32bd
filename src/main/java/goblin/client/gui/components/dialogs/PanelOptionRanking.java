/*
 * Builds the options panel for tournament placement and scoring, and keeps one Rating object in
 * step with its controls: tie-breaker order, point scale, weight, single-point scoring, how
 * sleeping is counted, rating versus strength, and the top and bottom bar groups. setRating loads
 * a Rating into the controls and each control's listener writes its change back to the same
 * Rating. Player ids come from setPlayers and from item-changed messages and are held by an inner
 * table model. That model keeps them sorted by super bar membership, start score, strength and
 * name. Highlighters colour each row by bar group, and the super bar membership ticked in the
 * table is read back through getSuperBarMembers.
 */
package goblin.client.gui.components.dialogs;

import goblin.client.gui.TableUtil;
import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18N;
import goblin.client.i18n.I18nContainer;
import goblin.client.messaging.MessageProcessor;
import goblin.client.models.I18nComboBoxModel;
import goblin.client.models.ScoreSpinnerModel;
import goblin.client.models.StrengthSpinnerModel;
import goblin.common.format.ScoreFormat;
import goblin.common.helper.StartScore;
import goblin.common.messages.Message;
import goblin.common.messages.MessageItemChanged;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Strength;
import goblin.common.objects.Tournament.Ranking.BaseComparator;
import goblin.common.objects.Tournament.Rating;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.ConditionalHighlighter;
import org.jdesktop.swingx.decorator.Highlighter;

/**
 * Edits the Rating held in the rating field in place, and takes player add, change and delete
 * messages as a MessageProcessor; getRating hands back that same object.
 */
public class PanelOptionRanking extends javax.swing.JPanel implements MessageProcessor {

  private JPanel jPanel2;
  private JLabel jLabel1;
  private JList jListRanking;
  private JComboBox jComboRanking;
  private JButton jButtonRankUp;
  private JButton jButtonRankDown;
  private JButton jButtonRankDelete;
  private JPanel jPanel4;
  private JLabel jLabel3;
  private JPanel jPanel3;
  private JScrollPane jScrollPane1;
  private ButtonGroup buttonGroup1;
  private JRadioButton jRadioSleepNotJigo;
  private JRadioButton jRadioSleepJigo;
  private JButton jButtonRankAdd;
  private JCheckBox jCheckDisableBars;
  private JLabel jLabel2;
  private JPanel jPanel1;
  private JLabel jLabel4;
  private JSpinner jSpinnerOffset;
  private JCheckBox jCheckOffset;
  private JXTable jTableTop;
  private JCheckBox jCheckSingleScoring;
  private JLabel jLabalWeight;
  private JSpinner jSpinnerWeight;
  private JSpinner jSpinnerScale;
  private JSpinner jSpinnerTop;
  private JSpinner jSpinnerBottom;
  private JCheckBox jCheckBoxUseRating;

  /**
   * Placeholder until setRating swaps in the Rating to edit; highlighters, the start score column
   * and the sort order all read this field, so they follow the swap.
   */
  private Rating rating = new Rating();
  /**
   * Table model of player ids, always kept in the order of OrderComperatorNotEquals; the
   * highlighters read rows from it by model index.
   */
  private PlayerTableModel players = new PlayerTableModel();
  /**
   * True while setRating copies a Rating into the controls; adjustSpinnerOffset(false) then leaves
   * the offset checkbox and spinner alone, so a loop of listeners cannot write half-loaded values
   * back.
   */
  private boolean updating;

  /**
   * Starts at 3D within the full Strength range; the final argument takes the placeholder rating's
   * rating-or-strength mode, which updateTopGroupPanel later resets.
   */
  private StrengthSpinnerModel strengthModelTop = new StrengthSpinnerModel(
          Strength.parseStrength("3D"),
          Strength.MIN_VALUE, Strength.MAX_VALUE,
          rating.isUseRating());

  /**
   * Same as the top model but starting at 30K, the lower limit of the bars.
   */
  private StrengthSpinnerModel strengthModelBottom = new StrengthSpinnerModel(
          Strength.parseStrength("30K"),
          Strength.MIN_VALUE, Strength.MAX_VALUE,
          rating.isUseRating());

  public PanelOptionRanking() {
    initGUI();
  }

  /**
   * Builds the whole widget tree: the placement and points panel on the left, then the top group
   * panel on the right with the bar table and start score offset; every change listener is
   * attached here.
   */
  private void initGUI() {
    try {
      setLayout(new GridBagLayout());

      {
        this.setPreferredSize(new Dimension(641, 521));
      }
      {
        buttonGroup1 = new ButtonGroup();
      }
      {
        jPanel1 = new JPanel();
        GridBagLayout jPanel1Layout = new GridBagLayout();
        jPanel1Layout.columnWeights = new double[]{0.1, 0.1};
        jPanel1Layout.columnWidths = new int[]{7, 7};
        jPanel1Layout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
        jPanel1Layout.rowHeights = new int[]{7, 20, 7, 7, 7, 7, 7};
        add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 15), 0, 0));
        jPanel1.setLayout(jPanel1Layout);
        jPanel1.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                GuiMessages.getString("PanelOptionRanking.PlacementAndPoints"), TitledBorder.LEADING, //$NON-NLS-1$
                TitledBorder.TOP));
        {
          jPanel2 = new JPanel();
          GridBagLayout jPanel2Layout = new GridBagLayout();
          jPanel1.add(jPanel2, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 20, 10), 0, 0));
          jPanel2.setLayout(jPanel2Layout);
          {
            jLabel1 = new JLabel();
            jPanel2.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
            jLabel1.setText(GuiMessages.getString("PanelOptionRanking.TieBrakers"));
          }
          {
            // Shows the Rating's tie-breakers in their order of use; updateLists refills it and
            // casts its model back to I18nComboBoxModel.
            jListRanking = new JList<>(new I18nComboBoxModel());
            jPanel2.add(jListRanking, new GridBagConstraints(0, 1, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 10, 10), 0, 0));
            jListRanking.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
          }
          {
            jButtonRankUp = new JButton();
            jPanel2.add(jButtonRankUp, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
            jButtonRankUp.setIcon(new ImageIcon(getClass().getClassLoader().getResource("goblin/client/gui/images/24x24/1uparrow.png")));
            jButtonRankUp.setPreferredSize(new java.awt.Dimension(34, 28));
            jButtonRankUp.addActionListener(new ActionListener() {

              public void actionPerformed(ActionEvent evt) {
                jButtonRankUpActionPerformed(evt);
              }
            });
          }
          {
            jButtonRankDown = new JButton();
            jPanel2.add(jButtonRankDown, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
            jButtonRankDown.setIcon(new ImageIcon(getClass().getClassLoader().getResource("goblin/client/gui/images/24x24/1downarrow.png")));
            jButtonRankDown.setPreferredSize(new java.awt.Dimension(34, 28));
            jButtonRankDown.addActionListener(new ActionListener() {

              public void actionPerformed(ActionEvent evt) {
                jButtonRankDownActionPerformed(evt);
              }
            });
          }
          {
            jButtonRankDelete = new JButton();
            jPanel2.add(jButtonRankDelete, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
            jButtonRankDelete.setIcon(new ImageIcon(getClass().getClassLoader().getResource("goblin/client/gui/images/24x24/edit_remove_nobg.png")));
            jButtonRankDelete.setPreferredSize(new java.awt.Dimension(34, 28));
            jButtonRankDelete.addActionListener(new ActionListener() {

              public void actionPerformed(ActionEvent evt) {
                jButtonRankDeleteActionPerformed(evt);
              }
            });
          }
          {
            // Lists the comparators that can still be added; updateLists keeps it free of any
            // already in the tie-breaker list.
            jComboRanking = new JComboBox<>(new I18nComboBoxModel());
            jPanel2.add(jComboRanking, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));

          }
          {
            jButtonRankAdd = new JButton();
            jPanel2.add(jButtonRankAdd, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            jButtonRankAdd.setIcon(new ImageIcon(getClass().getClassLoader().getResource("goblin/client/gui/images/24x24/edit_add_nobg.png")));
            jButtonRankAdd.setPreferredSize(new java.awt.Dimension(34, 28));
            jButtonRankAdd.addActionListener(new ActionListener() {

              public void actionPerformed(ActionEvent evt) {
                jButtonRankAddActionPerformed(evt);
              }
            });
          }
        }
        {
          jLabalWeight = new JLabel();
          jPanel1.add(jLabalWeight, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
          jLabalWeight.setText(GuiMessages.getString("PanelOptionRanking.Weight")); //$NON-NLS-1$
        }
        {
          jSpinnerWeight = new JSpinner();
          // Weight runs from 0.0 to 0.5 in steps of 0.05 and comes back as a Double, which
          // jSpinnerWeightStateChanged casts directly.
          jSpinnerWeight.setModel(new SpinnerNumberModel(0.0, 0.0, 0.5, 0.05));
          jPanel1.add(jSpinnerWeight, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 10, 10), 0, 0));
          jSpinnerWeight.setPreferredSize(new java.awt.Dimension(50, 20));
          jSpinnerWeight.setMinimumSize(new java.awt.Dimension(50, 20));
          jSpinnerWeight.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
              jSpinnerWeightStateChanged(evt);
            }
          });
        }
        {
          jRadioSleepJigo = new JRadioButton();
          jPanel1.add(jRadioSleepJigo, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
          jRadioSleepJigo.setText(GuiMessages.getString("PanelOptionRanking.SleepingIsHalfPoint")); //$NON-NLS-1$
          buttonGroup1.add(jRadioSleepJigo);
          jRadioSleepJigo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
              jRadioSleepJigoActionPerformed(evt);
            }
          });
        }
        {
          jRadioSleepNotJigo = new JRadioButton();
          jPanel1.add(jRadioSleepNotJigo, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
          jRadioSleepNotJigo.setText(GuiMessages.getString("PanelOptionRanking.SleepingIsOnePointPerTwoGames")); //$NON-NLS-1$
          buttonGroup1.add(jRadioSleepNotJigo);
          // Both radio buttons share one handler; it reads only whether the half-point button is
          // selected, so either click writes the full choice.
          jRadioSleepNotJigo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
              jRadioSleepJigoActionPerformed(evt);
            }
          });
        }
        {
          jCheckSingleScoring = new JCheckBox();
          jPanel1.add(jCheckSingleScoring, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
          jCheckSingleScoring.setText(GuiMessages.getString("PanelOptionRanking.ScoreForSinglePoints")); //$NON-NLS-1$
          jCheckSingleScoring.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
              jCheckSingleScoringActionPerformed(evt);
            }
          });
        }
        {
          jLabel4 = new JLabel();
          jPanel1.add(jLabel4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
          jLabel4.setText(GuiMessages.getString("PanelOptionRanking.Scale")); //$NON-NLS-1$
        }
        {
          jSpinnerScale = new JSpinner();
          jPanel1.add(jSpinnerScale, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 10, 10), 0, 0));
          // Scale is an integer from 1 to 100; jSpinnerScaleStateChanged casts the value to
          // Integer.
          jSpinnerScale.setModel(new SpinnerNumberModel(1, 1, 100, 1));
          jSpinnerScale.setPreferredSize(new java.awt.Dimension(50, 20));
          jSpinnerScale.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
              jSpinnerScaleStateChanged(evt);
            }
          });
        }
        {
          jCheckBoxUseRating = new JCheckBox();
          jPanel1.add(jCheckBoxUseRating, new GridBagConstraints(0, 6, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
          jCheckBoxUseRating.setText(GuiMessages.getString("PanelOptionRanking.UseRating"));
          jCheckBoxUseRating.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
              jCheckBoxUseRatingActionPerformed(evt);
            }
          });
        }
      }
      {
        jPanel4 = new JPanel();
        GridBagLayout jPanel4Layout = new GridBagLayout();
        jPanel4.setLayout(jPanel4Layout);
        add(jPanel4, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel4.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                GuiMessages.getString("PanelOptionRanking.TopGroup"), TitledBorder.LEADING, //$NON-NLS-1$
                TitledBorder.TOP));
        {
          jLabel2 = new JLabel();
          jPanel4.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
          jLabel2.setText(GuiMessages.getString("PanelOptionRanking.TopGroup")); //$NON-NLS-1$
        }
        {
          jLabel3 = new JLabel();
          jPanel4.add(jLabel3, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 10, 5), 0, 0));
          jLabel3.setText(GuiMessages.getString("PanelOptionRanking.BottomGroup")); //$NON-NLS-1$
        }
        {
          jCheckDisableBars = new JCheckBox();
          jPanel4.add(jCheckDisableBars, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 5, 10), 0, 0));
          jCheckDisableBars.setText(GuiMessages.getString("PanelOptionRanking.DisableBars")); //$NON-NLS-1$
          // The checkbox is shown as enabling bars, so jCheckPerformed stores the negation of its
          // state as disableBars.
          jCheckDisableBars.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
              jCheckPerformed(evt);
            }
          });
        }
        {
          jSpinnerTop = new JSpinner();
          jPanel4.add(jSpinnerTop, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 5, 10), 0, 0));
          jSpinnerTop.setModel(strengthModelTop);
          // The editor is an inner class of the model, so it is created from the same model
          // instance the spinner uses.
          jSpinnerTop.setEditor(strengthModelTop.new StrengthEditor(jSpinnerTop));

          jSpinnerTop.setPreferredSize(new java.awt.Dimension(81, 26));
          jSpinnerTop.setMinimumSize(new java.awt.Dimension(80, 20));
          jSpinnerTop.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
              jSpinnerTopStateChanged(evt);
            }
          });
        }
        {
          jSpinnerBottom = new JSpinner();
          jPanel4.add(jSpinnerBottom, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 10, 10), 0, 0));
          jSpinnerBottom.setModel(strengthModelBottom);
          jSpinnerBottom.setEditor(strengthModelBottom.new StrengthEditor(jSpinnerBottom));
          jSpinnerBottom.setPreferredSize(new java.awt.Dimension(81, 26));
          jSpinnerBottom.setMinimumSize(new java.awt.Dimension(80, 20));
          jSpinnerBottom.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
              jSpinnerBottomStateChanged(evt);
            }
          });
        }
        {
          jScrollPane1 = new JScrollPane();
          jPanel4.add(jScrollPane1, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
          {
            jTableTop = new JXTable();
            jScrollPane1.setViewportView(jTableTop);
            jTableTop.setModel(players);

            // Each row gets the super, top and bottom group colours in turn; TopHighlighter leaves
            // out super bar members, so a super row is not repainted in the top colour.
            jTableTop.setHighlighters(new Highlighter[]{new SuperHighlighter(), new TopHighlighter(), new BottomHighlighter()});
            // Column 4 holds Booleans, so it is drawn and edited as a checkbox; this runs after
            // setModel because the column must already exist in the column model.
            jTableTop.getColumnModel().getColumn(4).setCellRenderer(new JXTable.BooleanRenderer());
            jTableTop.getColumnModel().getColumn(4).setCellEditor(new JXTable.BooleanEditor());
            jTableTop.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          }
        }
        {
          jPanel3 = new JPanel();
          GridBagLayout jPanel3Layout = new GridBagLayout();
          jPanel3.setLayout(jPanel3Layout);
          jPanel4.add(jPanel3, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
          {
            jCheckOffset = new JCheckBox();
            jPanel3.add(jCheckOffset, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            jCheckOffset.setText(GuiMessages.getString("PanelOptionRanking.OneDanStartScore")); //$NON-NLS-1$
            // Ticking or unticking switches the start score offset on or off by flipping the sign
            // encoding in rating, not by dropping the stored value.
            jCheckOffset.addActionListener(new ActionListener() {

              public void actionPerformed(ActionEvent evt) {
                enableOffset();
              }
            });
          }
          {
            jSpinnerOffset = new JSpinner();
            jPanel3.add(jSpinnerOffset, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            jSpinnerOffset.setPreferredSize(new java.awt.Dimension(50, 20));
            // The offset uses a score-aware spinner model whose editor formats the value;
            // adjustSpinnerOffset later gives it the current rating for that formatting.
            ScoreSpinnerModel model = new ScoreSpinnerModel(true);
            jSpinnerOffset.setModel(model);
            jSpinnerOffset.setEditor(model.new ScoreEditor(jSpinnerOffset));

            jSpinnerOffset.addChangeListener(new ChangeListener() {

              public void stateChanged(ChangeEvent evt) {
                readOffset();
              }
            });
          }
        }
      }


    } catch (Exception e) {
      // Any failure while building the layout, such as a missing icon resource, is printed and the
      // constructor still returns a partly built panel.
      e.printStackTrace();
    }
  }

  /**
   * The checkbox reads as bars enabled, so ticked stores disableBars false; the group controls and
   * table then follow the new state.
   */
  protected void jCheckPerformed(ActionEvent evt) {
    rating.setDisableBars(!jCheckDisableBars.isSelected());
    updateBarControls();
  }

  /**
   * Enables the top group panel and its children only when the rating uses bars and they are not
   * disabled; when bars are in use the disable checkbox is skipped so it stays clickable to turn
   * bars back on, and otherwise it is disabled with the rest. Ends by re-sorting the players
   * because bar state feeds the sort key.
   */
  private void updateBarControls() {
    // common for top and bottom
    jPanel4.setEnabled(rating.isUseBars() && !rating.isDisableBars());
    for (int i = 0; i < jPanel4.getComponentCount(); i++) {
      if (!rating.isUseBars() || (jPanel4.getComponent(i) != jCheckDisableBars)) {
        jPanel4.getComponent(i).setEnabled(jPanel4.isEnabled());
      }
    }
    players.barsChanged();
  }

  /**
   * Rebuilds both models from scratch: the list gets the rating's comparators in order, and the
   * combo gets each available comparator not already used, so every comparator sits in exactly one
   * of the two.
   */
  private void updateLists() {
    I18nComboBoxModel model = (I18nComboBoxModel) jListRanking.getModel();
    model.removeAllElements();
    for (BaseComparator o : rating.getComparators()) {
      model.addElement(o);
    }
    I18nComboBoxModel comboModel = (I18nComboBoxModel) jComboRanking.getModel();
    comboModel.removeAllElements();
    for (BaseComparator o : rating.getAvailableComparators()) {
      if (!rating.getComparators().contains(o)) {
        comboModel.addElement(o);
      }
    }


  }

  public Rating getRating() {
    return rating;
  }

  /**
   * Returns a copy of the ids marked super bar, so callers cannot change the table's own list.
   */
  public List<Id<Player>> getSuperBarMembers() {
    return players.getSuperBarMembers();
  }

  /**
   * Loads a Rating into every control; the updating flag stays set throughout so that listeners
   * fired by the setValue and setSelected calls do not resync the offset controls midway.
   */
  @SuppressWarnings("unchecked")
  public void setRating(Rating rating) {
    this.updating = true;
    this.rating = rating;
    updateLists();
    // Setting spinner values fires their change listeners, which write the same values back into
    // the new rating and re-sort the table.
    jSpinnerScale.setValue(rating.getScale());
    jCheckSingleScoring.setSelected(rating.isScorePerSinglePoint());
    if (rating.isSleepingIsJigo()) {
      jRadioSleepJigo.setSelected(true);
    } else {
      jRadioSleepNotJigo.setSelected(true);
    }
    jSpinnerWeight.setValue(rating.getWeight());
    // Weight, its label and the single-point checkbox are shown only when this rating allows the
    // weight to be edited.
    jSpinnerWeight.setVisible(rating.isAllowEditWeight());
    jLabalWeight.setVisible(rating.isAllowEditWeight());
    jCheckSingleScoring.setVisible(rating.isAllowEditWeight());

    jSpinnerTop.setValue(rating.getTopGroup());
    jSpinnerBottom.setValue(rating.getBottomGroup());

    jCheckBoxUseRating.setSelected(rating.isUseRating());

    // Inverted like in jCheckPerformed: the box is ticked when bars are not disabled.
    jCheckDisableBars.setSelected(!rating.isDisableBars());
    updateBarControls();

    // Passes true to push the offset checkbox and spinner from the rating even though updating is
    // still set.
    adjustSpinnerOffset(true);

    updateTopGroupPanel();
    updating = false;
  }

  /**
   * Adds the chosen comparator to the rating, rebuilds both models so it moves from the combo to
   * the list, then selects it in the list; nothing happens when the combo is empty.
   */
  private void jButtonRankAddActionPerformed(ActionEvent evt) {
    if (jComboRanking.getSelectedItem() != null) {
      BaseComparator object = ((I18nContainer<BaseComparator>) jComboRanking.getSelectedItem()).getObject();
      rating.addComparator(object);
      updateLists();
      jListRanking.setSelectedValue(new I18nContainer<>(object), true);
    }
  }

  /**
   * Removes the selected tie-breaker, so after the rebuild it reappears in the combo, where it is
   * preselected for re-adding.
   */
  private void jButtonRankDeleteActionPerformed(ActionEvent evt) {
    if (jListRanking.getSelectedValue() != null) {
      BaseComparator object = ((I18nContainer<BaseComparator>) jListRanking.getSelectedValue()).getObject();
      rating.removeComparator(object);
      updateLists();
      jComboRanking.setSelectedItem(new I18nContainer<>(object));
    }
  }

  /**
   * Moves the selected comparator one place earlier in the rating and keeps it selected after the
   * list is rebuilt; a null selection does nothing.
   */
  private void jButtonRankUpActionPerformed(ActionEvent evt) {
    if (jListRanking.getSelectedValue() != null) {
      BaseComparator object = ((I18nContainer<BaseComparator>) jListRanking.getSelectedValue()).getObject();
      rating.moveUp(object);
      updateLists();
      jListRanking.setSelectedValue(new I18nContainer<>(object), true);
    }
  }

  /**
   * Mirror of the up button: one place later in the order, with the selection kept.
   */
  private void jButtonRankDownActionPerformed(ActionEvent evt) {
    if (jListRanking.getSelectedValue() != null) {
      BaseComparator object = ((I18nContainer<BaseComparator>) jListRanking.getSelectedValue()).getObject();
      rating.moveDown(object);
      updateLists();
      jListRanking.setSelectedValue(new I18nContainer<>(object), true);
    }
  }

  /**
   * Stores the spinner's strength as the top bar limit and re-sorts, since group membership
   * changes start scores and so row order.
   */
  private void jSpinnerTopStateChanged(ChangeEvent evt) {
    rating.setTopGroup(strengthModelTop.getValue().getStrength());
    players.barsChanged();
  }

  private void jSpinnerBottomStateChanged(ChangeEvent evt) {
    rating.setBottomGroup(strengthModelBottom.getValue().getStrength());
    players.barsChanged();
  }

  /**
   * Weight feeds start scores, so the offset display and table are refreshed; while setRating
   * runs, only the table part of that refresh happens.
   */
  private void jSpinnerWeightStateChanged(ChangeEvent evt) {
    rating.setWeight((Double) jSpinnerWeight.getValue());
    adjustSpinnerOffset(false);
  }

  @Override
  public void preProcessMessages() {
  }

  @Override
  public void postProcessMessages() {
  }

  /**
   * Each player NEW, CHANGE or DELETE message is applied to the table model one by one; a change
   * is handled as remove then add so the row lands in its new sorted place.
   */
  @Override
  public void processMessages(Collection<Message> messages) {
    for (Message m : messages) {
      // Only item messages are cast to MessageItemChanged, and only players are handled.
      // Everything else, including other change types, is ignored.
      if (m.getMessageClass() == MessageItemChanged.MESSAGE_CLASS) {
        MessageItemChanged changed = (MessageItemChanged) m;
        switch (changed.getIdentifiable().getType()) {
          case Player.TYPE:
            switch (changed.getChangeType()) {
              case NEW:
                players.addPlayer((Id<Player>) changed.getIdentifiable().getId());
                break;
              case CHANGE:
                players.updatePlayer((Id<Player>) changed.getIdentifiable().getId());
                break;
              case DELETE:
                players.removePlayer((Id<Player>) changed.getIdentifiable().getId());
                break;
            }
            break;
        }
      }
    }
  }

  /**
   * Replaces all rows; addAllPlayersById inserts each id and then re-sorts once more at the end.
   */
  public void setPlayers(Collection<Id<Player>> players) {
    this.players.clear();
    this.players.addAllPlayersById(players);
  }

  private void jCheckSingleScoringActionPerformed(ActionEvent evt) {
    rating.setScorePerSinglePoint(jCheckSingleScoring.isSelected());
  }

  private void jRadioSleepJigoActionPerformed(ActionEvent evt) {
    rating.setSleepingIsJigo(jRadioSleepJigo.isSelected());
  }

  /**
   * Like the weight spinner, scale changes how start scores are formatted and valued, so the
   * offset and table are refreshed.
   */
  private void jSpinnerScaleStateChanged(ChangeEvent evt) {
    rating.setScale((Integer) jSpinnerScale.getValue());
    adjustSpinnerOffset(false);
  }

  /**
   * Sizes columns from index 1 on to their content, leaving the name column to take what remains
   * under the all-columns resize mode.
   */
  private void adjustTableWidth() {
    jTableTop.setAutoResizeMode(JXTable.AUTO_RESIZE_ALL_COLUMNS);
    for (int i = 1; i < jTableTop.getColumnCount(); i++) {
      TableUtil.autoResizeColumn(jTableTop, i, true);
    }

    jTableTop.doLayout();
  }

  /**
   * The stored start score uses a sign code: a value v of 0 or more is on, and -1 - v means off
   * with v kept. Flipping is its own inverse, for example 3 becomes -4 and -4 becomes 3, and 0
   * becomes -1.
   */
  private void enableOffset() {
    // ticked on condition that offset >= 0. Store old offset values when
    // unticking
    rating.setStartScore1D(-1 - rating.getStartScore1D());
    adjustSpinnerOffset(false);
  }

  /**
   * Syncs the offset checkbox and spinner from the sign-coded value unless setRating is running
   * and ignoreUpdating is false; the table refresh and column sizing happen in every case.
   */
  private void adjustSpinnerOffset(boolean ignoreUpdating) {
    if (ignoreUpdating || !updating) {
      jCheckOffset.setSelected(rating.getStartScore1D() >= 0);
      jSpinnerOffset.setEnabled(rating.getStartScore1D() >= 0);
      if (rating.getStartScore1D() >= 0) {
        // show the stored offset in the spinner, formatted for the current rating
        ScoreSpinnerModel model = (ScoreSpinnerModel) jSpinnerOffset.getModel();
        model.setRating(rating);
        // Only a switched-on value of 0 or more is put into the spinner; when it is off the
        // spinner keeps its last value and is disabled.
        model.setValue(model.new Value(rating.getStartScore1D()));
      }
    }
    // Start scores in column 3 depend on scale, weight and offset, so all rows are redrawn and
    // re-measured.
    players.fireTableDataChanged();
    adjustTableWidth();
  }

  /**
   * Reads the spinner's raw value and stores it sign-coded by the checkbox: ticked keeps value,
   * unticked stores -1 - value, for example 2 becomes -3.
   */
  private void readOffset() {
    int value = ((ScoreSpinnerModel) jSpinnerOffset.getModel()).getValue().getValue();

    rating.setStartScore1D(jCheckOffset.isSelected() ? value : (-1 - value));
    players.fireTableDataChanged();
    adjustTableWidth();
  }

  /**
   * After switching rating mode, both spinner handlers are re-run to store their bounds again and
   * re-sort, and then both strength models switch their display mode.
   */
  private void jCheckBoxUseRatingActionPerformed(ActionEvent evt) {
    rating.setUseRating(jCheckBoxUseRating.isSelected());
    jSpinnerTopStateChanged(null);
    jSpinnerBottomStateChanged(null);
    updateTopGroupPanel();

  }

  /**
   * Both strength spinner models follow the rating's mode, and the table is re-sorted because the
   * strength comparator also depends on that mode.
   */
  private void updateTopGroupPanel() {
    strengthModelTop.setUseRating(rating.isUseRating());
    strengthModelBottom.setUseRating(rating.isUseRating());

    players.barsChanged();

  }

  /**
   * Greys rows whose player is in the bottom bar group, and only while bars are in use and not
   * disabled.
   */
  class BottomHighlighter extends ConditionalHighlighter {

    public BottomHighlighter() {
      super(new Color(228, 228, 228), Color.BLACK, 0, -1);
    }

    @Override
    protected boolean test(ComponentAdapter adapter) {
      if (!rating.isUseBars() || rating.isDisableBars()) {
        return false;
      }
      // adapter.row is a view index; it is turned into a model index so a sorted table still finds
      // the right player in column 0.
      return rating.isBottomBarGroupMember((Player) players.getValueAt(jTableTop.convertRowIndexToModel(adapter.row), 0));
    }
  }

  /**
   * Light yellow for top bar group members, and only while bars are active.
   */
  class TopHighlighter extends ConditionalHighlighter {

    public TopHighlighter() {
      super(new Color(255, 255, 196), Color.BLACK, 0, -1);
    }

    @Override
    protected boolean test(ComponentAdapter adapter) {

      if (!rating.isUseBars() || rating.isDisableBars()) {
        return false;
      }
      Player p = (Player) players.getValueAt(jTableTop.convertRowIndexToModel(adapter.row), 0);
      // Super bar members are left out here so that only SuperHighlighter marks them.
      return rating.isTopBarGroupMember(p, true) && !(players.isSuperBarGroupMember(p));
    }
  }

  /**
   * Strong yellow for players ticked as super bar members, and only while bars are active.
   */
  class SuperHighlighter extends ConditionalHighlighter {

    public SuperHighlighter() {
      super(new Color(255, 255, 0), Color.BLACK, 0, -1);
    }

    @Override
    protected boolean test(ComponentAdapter adapter) {
      if (!rating.isUseBars() || rating.isDisableBars()) {
        return false;
      }
      return players.isSuperBarGroupMember((Player) players.getValueAt(jTableTop.convertRowIndexToModel(adapter.row), 0));
    }
  }

  /**
   * Holds the player ids in display order plus the list of super bar member ids; the order and the
   * start scores both depend on that list and on the outer rating.
   */
  private class PlayerTableModel extends AbstractTableModel {

    private List<Id<Player>> players = new ArrayList<>();
    /**
     * Ids of players marked super bar; filled from each player's own flag when added and changed
     * through the column 4 checkbox.
     */
    private List<Id<Player>> superBarMembers = new ArrayList<>();
    private OrderComperatorNotEquals comp = new OrderComperatorNotEquals();

    /**
     * Re-sorts all rows after anything that feeds the comparator changes, such as group limits,
     * rating mode or super bar membership.
     */
    public void barsChanged() {
      Collections.sort(this.players, comp);
      fireTableDataChanged();
    }

    public void addAllPlayersById(Collection<Id<Player>> playerIds) {
      for (Id<Player> p : playerIds) {
        addPlayer(p);
      }
      barsChanged();
    }

    /**
     * Inserts at the binary search point so the list stays sorted. A negative result -(i+1) gives
     * slot i, for example -3 inserts at 2; a result of 0 or more means an entry that compares
     * equal is already there, and the id is not added.
     */
    public void addPlayer(Id<Player> p) {
      int index = Collections.binarySearch(this.players, p, comp);
      if (index < 0) {
        players.add(-index - 1, p);
        // A player joins the super bar list only if in the top group and flagged as super bar on
        // the player object; membership then moves the row, so the list is fully re-sorted.
        if (rating.isTopBarGroupMember(p.getObject(), true) && p.getObject().isSuperBarGroupMember()) {
          superBarMembers.add(p);
          // Membership is part of the sort key.
          Collections.sort(this.players, comp);
        }
        fireTableDataChanged();
      }
    }

    /**
     * Removes by id equality from both lists; an id that is not present leaves them as they were,
     * and the table is still told to redraw.
     */
    public void removePlayer(Id<Player> p) {
      players.remove(p);
      superBarMembers.remove(p);
      fireTableDataChanged();
    }

    /**
     * Re-adding re-derives super bar membership from the player object, so a tick set only in the
     * table is dropped unless the player's own flag and top group test both hold.
     */
    public void updatePlayer(Id<Player> p) {
      removePlayer(p);
      addPlayer(p);
    }

    public void clear() {
      players.clear();
      superBarMembers.clear();
      fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
      return players.size();
    }

    @Override
    public int getColumnCount() {
      // Name, strength, rating, start score and super bar, which match the cases in getColumnName
      // and getValueAt.
      return 5;
    }

    @Override
    public String getColumnName(int columnIndex) {
      switch (columnIndex) {
        case 0:
          return GuiMessages.getString("PanelOptionRanking.Name"); //$NON-NLS-1$
        case 1:
          return GuiMessages.getString("PanelOptionRanking.Strength"); //$NON-NLS-1$
        case 2:
          return GuiMessages.getString("PanelOptionRanking.Rating"); //$NON-NLS-1$
        case 3:
          return GuiMessages.getString("PanelOptionRanking.StartScore"); //$NON-NLS-1$
        case 4:
          return GuiMessages.getString("PanelOptionRanking.SuperBar"); //$NON-NLS-1$
      }
      return null;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // Row indexes past the end give null instead of an exception.
      if (rowIndex < getRowCount()) {
        Player p = players.get(rowIndex).getObject();
        switch (columnIndex) {
          case 0:
            return p;
          case 1:
            return p.getStrength();
          case 2:
            return p.getStrength().getRating();
          case 3:
            // The start score is computed with this player's super bar status and formatted for
            // the current rating.
            return ScoreFormat.formatScore(computeStartScore(p), rating, true, I18N.getDefault());
          case 4:
            return isSuperBarGroupMember(p);
        }
      }
      return null;
    }

    /**
     * Only column 4 can be written; the id is removed first so a repeat tick adds no duplicate,
     * then re-added only for a top group member set to TRUE, and the table is re-sorted.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      if (columnIndex == 4) {
        Player p = players.get(rowIndex).getObject();
        superBarMembers.remove(p.getId());
        if (rating.isTopBarGroupMember(p, true) && aValue.equals(Boolean.TRUE)) {
          superBarMembers.add(p.getId());
        }
        // Refers to this same model through the outer field, so the rows move to their new sorted
        // places at once.
        PanelOptionRanking.this.players.barsChanged();
      }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      Player p = players.get(rowIndex).getObject();
      // The checkbox is editable for top group members and for players already marked super, so a
      // player who has left the top group can still be unticked.
      return (columnIndex == 4) && (rating.isTopBarGroupMember(p, true) || isSuperBarGroupMember(p));
    }

    private boolean isSuperBarGroupMember(Player player) {
      return superBarMembers.contains(player.getId());
    }

    public List<Id<Player>> getSuperBarMembers() {
      return new ArrayList<>(superBarMembers);
    }

    /**
     * Start score of a player from the rating and super bar status; the comparator and column 3
     * both use it.
     */
    private int computeStartScore(Player player) {
      return StartScore.compute(player, rating, isSuperBarGroupMember(player));
    }

    /**
     * Orders super bar members first, then by descending start score,
     * then by strength and finally by name.
     */
    private class OrderComperatorNotEquals implements Comparator<Id<Player>>, Serializable {

      @Override
      public int compare(Id<Player> o1, Id<Player> o2) {
        Player p1 = o1.getObject();
        Player p2 = o2.getObject();

        // Reads a fresh copy of the super bar list on every call, so a comparison always sees the
        // current membership.
        List<Id<Player>> superBarMembers = PanelOptionRanking.this.players.getSuperBarMembers();
        boolean p1Super = superBarMembers.contains(p1.getId());
        boolean p2Super = superBarMembers.contains(p2.getId());
        if (p1Super && !p2Super) {
          return -1;
        }
        if (p2Super && !p1Super) {
          return 1;
        }
        // Example: start scores 5 and 3 give 3 - 5 = -2, so the player with 5 comes first.
        int p1StartScore = computeStartScore(p1);
        int p2StartScore = computeStartScore(p2);
        if (p1StartScore != p2StartScore) {
          return p2StartScore - p1StartScore;
        }
        // Ties on start score fall back to the strength comparator for the current rating mode.
        int result = Strength.getComparator(rating.isUseRating()).compare(p1.getStrength(), p2.getStrength());
        if (result != 0) {
          return result;
        } else {
          // Last tie-breaker: alphabetical by the player's toString text.
          return p1.toString().compareTo(p2.toString());
        }
      }
    }
  }
}
