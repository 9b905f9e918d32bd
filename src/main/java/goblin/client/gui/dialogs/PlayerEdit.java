/*
 * Implements a modal Swing dialog for adding a tournament player or editing an existing one.
 * setPlayer copies a Player into the form and getPlayer writes the form back into that same
 * object, while setScores and getScores do the same for per-round sleeping flags. An optional EGF
 * player list feeds a searchable table combo whose Apply button fills the form, and together with
 * the current tournament players it supplies the country and town suggestions. The strength and
 * rating spinners drive a delta label that compares the entered rating with the strength's default
 * rating and, when EGF data is loaded, with the average EGF rating for that grade.
 */
package goblin.client.gui.dialogs;

import goblin.client.Controller;
import goblin.client.gui.components.dialogs.PanelSleeping;
import goblin.client.i18n.GuiMessages;
import goblin.client.models.ScoreSpinnerModel;
import goblin.client.models.StrengthSpinnerModel;
import goblin.common.messages.Message;
import goblin.common.messages.MessageEgf;
import goblin.common.objects.EGF.EgfPlayer;
import goblin.common.objects.Id;
import goblin.common.objects.ObjectFactory;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Score;
import goblin.common.objects.Player.Strength;
import goblin.common.objects.Tournament.Rating;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.jdnc.incubator.jxcombobox.JTableComboBox;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * OK and Next both record approval through the base class's setApproved and hide the dialog; Next
 * also sets the flag read by isNext, and Cancel records disapproval.
 */
public class PlayerEdit extends AutoClosableDialog {

	private JLabel jLabelEgf;
	private JTableComboBox jComboEgf;
	private JLabel jLabel2;
	private JLabel jLabel4;
	private JLabel jLabel8;
	private JButton jButtonNext;
	private JLabel jLabel13;
	private JLabel jLabel1Delta;
	private JLabel jLabel12;
	private JSpinner jSpinnerScorePlus;
	private JLabel jLabel11;
	private JPanel jPanel1;
	private JLabel jLabel10;
	private JPanel jPanelSleeping;
	private JSpinner jSpinStrength;
	private JSpinner jSpinnerRating;
	private JLabel jLabel9;
	private JCheckBox jCheckAsia;
	private JLabel jLabel7;
	private JCheckBox jCheckPreliminary;
	private JLabel jLabel6;
	private JComboBox jComboCity;
	private JButton jButtonCancel;
	private JButton jButtonOk;
	private JPanel jPanel2;
	private JLabel jLabel5;
	private JTextField jTextFirst;
	private JComboBox jComboCountry;
	private JTextField jTextLast;
	private JLabel jLabel3;
	private JLabel jLabel1;
	private JButton jButtonEgf;

	/**
	 * Row order is significant: the EGF combo's selected index is used directly as an index into
	 * this vector by getEgfPlayer and by the table model.
	 */
	private Vector<EgfPlayer> egfPlayers;
	private Collection<Score> scores;
	private Player player;
	/**
	 * Maps each country to its sorted set of towns, gathered from EGF players and tournament
	 * players; the country combo lists the keys and the town combo lists the set for the selected
	 * country.
	 */
	private SortedMap<String, SortedSet<String>> countries = new TreeMap<String, SortedSet<String>>();
	/**
	 * Set only by the Next button and reset to false by setupDefaults, so it is true after a close
	 * only if Next closed the dialog.
	 */
	private boolean next;
	/**
	 * Shared by the strength spinner, its editor, updateDelta and getPlayer, which all read the
	 * current strength from this model instead of from the spinner.
	 */
	private StrengthSpinnerModel strengthModel = new StrengthSpinnerModel(Strength.parseStrength("1D"), Strength.MIN_VALUE, Strength.MAX_VALUE, false);


	/**
	 * Order matters: controls must exist before the country combo is filled, and setupDefaults
	 * reaches the tournament through the controller, so this constructor needs a non-null
	 * controller.
	 */
	public PlayerEdit(Controller controller, Frame parent) {
		this(controller, parent, true);
		initGUI();
		updateComboCountry();
		// the Asian name option is hidden
		jLabel7.setVisible(false);
		jCheckAsia.setVisible(false);
		pack();
		setupDefaults();
		setLocationRelativeTo(parent);
	}

	/**
	 * Only calls the base constructor, so no controls are built; getGUIBuilderInstance uses it
	 * with null arguments.
	 */
	private PlayerEdit(Controller controller, Frame frame, boolean modal) {
		super(controller, frame, modal);
	}


	private void initGUI() {
		try {
			{
				GridBagLayout thisLayout = new GridBagLayout();
				thisLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
				thisLayout.rowHeights = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 7};
				getContentPane().setLayout(thisLayout);
			}
			{
				jLabelEgf = new JLabel();
				getContentPane().add(jLabelEgf, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), 0, 0));
				jLabelEgf.setText(GuiMessages.getString("PlayerEdit.EgfDatabase"));
			}
			{
				jComboEgf = new JTableComboBox();
				getContentPane().add(jComboEgf, new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 15), 0, 0));
				// Apply is enabled only while the current selection resolves to an EGF player.
				jComboEgf.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						jButtonEgf.setEnabled(getEgfPlayer() != null);
					}
				});
			}
			{
				jButtonEgf = new JButton();
				getContentPane().add(jButtonEgf, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 30, 0), 0, 0));
				jButtonEgf.setText(GuiMessages.getString("PlayerEdit.Apply"));
				jButtonEgf.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						EgfPlayer player = getEgfPlayer();

						if (player == null) {
							return;
						}

						jTextLast.setText(player.getLastName());
						jTextFirst.setText(player.getFirstName());
						// The country is set before the club because selecting a country rebuilds
						// the town list; updateComboTown keeps the current town selection, and the
						// club then replaces it.
						jComboCountry.setSelectedItem(player.getCountry());
						jComboCity.setSelectedItem(player.getClub());
						// Strength must be set before rating: the strength listener resets the
						// rating to the strength's default, so the reverse order would overwrite
						// the EGF rating.
						jSpinStrength.setValue(Strength.parseStrength(player.getGrade()));
						jSpinnerRating.setValue(player.getRating());
					}
				});
			}
			{
				jLabel1 = new JLabel();
				getContentPane().add(jLabel1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), 0, 0));
				jLabel1.setText(GuiMessages.getString("PlayerEdit.LastName"));
			}
			{
				jLabel2 = new JLabel();
				getContentPane().add(jLabel2, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
				jLabel2.setText(GuiMessages.getString("PlayerEdit.FirstName"));
			}
			{
				jLabel3 = new JLabel();
				getContentPane().add(jLabel3, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
				jLabel3.setText(GuiMessages.getString("PlayerEdit.Country"));
			}
			{
				jLabel4 = new JLabel();
				getContentPane().add(jLabel4, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
				jLabel4.setText(GuiMessages.getString("PlayerEdit.Town"));
			}
			{
				jTextLast = new JTextField();
				getContentPane().add(jTextLast, new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 10, 0, 15), 0, 0));
			}
			{
				jComboCountry = new JComboBox<>(new DefaultComboBoxModel());
				jComboCountry.setEditable(true);
				// Each country change repopulates the town list from the countries map.
				jComboCountry.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						updateComboTown();
					}
				});
				AutoCompleteDecorator.decorate(jComboCountry);
				getContentPane().add(jComboCountry, new GridBagConstraints(1, 4, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 15), 0, 0));
			}
			{
				jTextFirst = new JTextField();
				getContentPane().add(jTextFirst, new GridBagConstraints(1, 3, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 15), 0, 0));
			}
			{
				jComboCity = new JComboBox<>(new DefaultComboBoxModel());
				jComboCity.setEditable(true);
				AutoCompleteDecorator.decorate(jComboCity);
				getContentPane().add(jComboCity, new GridBagConstraints(1, 5, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 15), 0, 0));
			}
			{
				jLabel5 = new JLabel();
				getContentPane().add(jLabel5, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
				jLabel5.setText(GuiMessages.getString("PlayerEdit.Strength"));
			}
			{
				jLabel6 = new JLabel();
				getContentPane().add(jLabel6, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
				jLabel6.setText(GuiMessages.getString("PlayerEdit.Registration"));
			}
			{
				jCheckPreliminary = new JCheckBox();
				getContentPane().add(jCheckPreliminary, new GridBagConstraints(1, 9, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 15), 0, 0));
				jCheckPreliminary.setText(GuiMessages.getString("PlayerEdit.Preliminary"));
			}
			{
				jLabel7 = new JLabel();
				getContentPane().add(jLabel7, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
				jLabel7.setText(GuiMessages.getString("PlayerEdit.DisplayName"));
			}
			{
				jCheckAsia = new JCheckBox();
				getContentPane().add(jCheckAsia, new GridBagConstraints(1, 8, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 15), 0, 0));
				jCheckAsia.setText(GuiMessages.getString("PlayerEdit.Asiatic"));
			}
			{
				jPanel2 = new JPanel();
				FlowLayout jPanel2Layout = new FlowLayout();
				jPanel2Layout.setAlignment(FlowLayout.RIGHT);
				jPanel2Layout.setHgap(15);
				jPanel2Layout.setVgap(0);
				getContentPane().add(jPanel2, new GridBagConstraints(0, 12, 4, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(25, 0, 15, 0), 0, 0));
				jPanel2.setLayout(jPanel2Layout);
				{
					jButtonOk = new JButton();
					jPanel2.add(jButtonOk);
					jButtonOk.setText(GuiMessages.getString("PlayerEdit.Ok"));
					jButtonOk.setPreferredSize(new java.awt.Dimension(110, 26));
					jButtonOk.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// The dialog closes only if both names are filled in or the user
							// confirms; otherwise it stays open for correction.
							if (isClosingAllowed()) {
								setApproved(true);
								setVisible(false);
							}
						}
					});
				}
				{
					jButtonNext = new JButton();
					jPanel2.add(jButtonNext);
					jButtonNext.setText(GuiMessages.getString("PlayerEdit.Next"));
					jButtonNext.setPreferredSize(new java.awt.Dimension(110, 26));
					jButtonNext.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							if (isClosingAllowed()) {
								setApproved(true);
								setNext(true);
								setVisible(false);
							}
						}
					});
				}
				{
					jButtonCancel = new JButton();
					jPanel2.add(jButtonCancel);
					jButtonCancel.setText(GuiMessages.getString("PlayerEdit.Cancel"));
					jButtonCancel.setPreferredSize(new java.awt.Dimension(110, 26));
					jButtonCancel.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							setApproved(false);
							setVisible(false);
						}
					});
				}
			}
			{
				jLabel8 = new JLabel();
				getContentPane().add(jLabel8, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
				jLabel8.setText(GuiMessages.getString("PlayerEdit.SleepingState"));
			}
			{
				jLabel9 = new JLabel();
				getContentPane().add(jLabel9, new GridBagConstraints(2, 6, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 25, 0, 0), 0, 0));
				jLabel9.setText(GuiMessages.getString("PlayerEdit.Rating"));
			}
			{
				jSpinnerRating = new JSpinner();
				getContentPane().add(jSpinnerRating, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 15), 0, 0));
				// Rating ranges from 0 to 5000 in steps of 1, starting at 0.
				jSpinnerRating.setModel(new SpinnerNumberModel(0, 0, 5000, 1));
				jSpinnerRating.setPreferredSize(new java.awt.Dimension(60, 20));
				jSpinnerRating.setMinimumSize(new java.awt.Dimension(60, 20));
				jSpinnerRating.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent evt) {
						jSpinnerRatingStateChanged(evt);
					}
				});
			}
			{
				jSpinStrength = new JSpinner();
				getContentPane().add(jSpinStrength, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
				jSpinStrength.setPreferredSize(new java.awt.Dimension(60, 20));
				jSpinStrength.setModel(strengthModel);
				jSpinStrength.setEditor(strengthModel.new StrengthEditor(jSpinStrength));
				jSpinStrength.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent evt) {
						// Choosing a strength replaces any typed rating with that strength's
						// default rating; the rating spinner's own listener also recomputes the
						// delta when that value changes.
						jSpinnerRating.setValue(strengthModel.getValue().getStrength().getDefaultRating());
						updateDelta();
					}
				});
			}
			{
				jPanelSleeping = new JPanel();
				BoxLayout jPanelSleepingLayout = new BoxLayout(jPanelSleeping, javax.swing.BoxLayout.Y_AXIS);
				getContentPane().add(jPanelSleeping, new GridBagConstraints(1, 10, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 15), 0, 0));
				jPanelSleeping.setLayout(jPanelSleepingLayout);
			}
			{
				jLabel10 = new JLabel();
				getContentPane().add(jLabel10, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
				jLabel10.setText(GuiMessages.getString("PlayerEdit.Misc"));
			}
			{
				jPanel1 = new JPanel();
				GridBagLayout jPanel1Layout = new GridBagLayout();
				getContentPane().add(jPanel1, new GridBagConstraints(1, 11, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 15), 0, 0));
				jPanel1.setLayout(jPanel1Layout);
				{
					jLabel11 = new JLabel();
					jPanel1.add(jLabel11, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					jLabel11.setText(GuiMessages.getString("PlayerEdit.ScoreMinusStart"));
				}
				{
					jSpinnerScorePlus = new JSpinner();
					jPanel1.add(jSpinnerScorePlus, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					jSpinnerScorePlus.setPreferredSize(new java.awt.Dimension(50, 20));
					// The value shown here is the negation of the player's scorePlus; setPlayer
					// and getPlayer both negate, so a round trip keeps the stored value.
					ScoreSpinnerModel model = new ScoreSpinnerModel(false);
					jSpinnerScorePlus.setModel(model);
					jSpinnerScorePlus.setEditor(model.new ScoreEditor(jSpinnerScorePlus));
				}
				{
					jLabel12 = new JLabel();
					jPanel1.add(jLabel12, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					jLabel12.setText(GuiMessages.getString("PlayerEdit.ScoreMinusEnd"));
				}
			}
			{
				jLabel1Delta = new JLabel();
				getContentPane().add(jLabel1Delta, new GridBagConstraints(3, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
				// Replaced by updateDelta with the rating difference, or with two differences
				// separated by a slash when EGF data is present.
				jLabel1Delta.setText("0");
			}
			{
				jLabel13 = new JLabel();
				getContentPane().add(jLabel13, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
				jLabel13.setText(GuiMessages.getString("PlayerEdit.Delta"));
			}
			pack();
			// Enter triggers Next rather than OK.
			getRootPane().setDefaultButton(jButtonNext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent evt) {
				// The EGF combo is disabled when no EGF players are loaded, so focus is requested
				// only when it can be used.
				if (jComboEgf.isEnabled()) {
					jComboEgf.requestFocusInWindow();
				}
			}
		});
	}


	public Vector<EgfPlayer> getEgfPlayers() {
		return egfPlayers;
	}

	/**
	 * Rebuilds the combo's table model on each call and enables the EGF controls only for a
	 * non-empty list; it then adds the new players' countries and towns to the suggestions and
	 * refreshes the delta, which now includes an EGF part when the list is non-null.
	 */
	public void setEgfPlayers(Vector<EgfPlayer> egfPlayers) {
		this.egfPlayers = egfPlayers;
		jComboEgf.setModel(new EgfTableModel(), 0);
		AutoCompleteDecorator.decorate(jComboEgf);
		// A null or empty list leaves the EGF combo and its label disabled.
		jComboEgf.setEnabled(egfPlayers != null && egfPlayers.size() > 0);
		jLabelEgf.setEnabled(egfPlayers != null && egfPlayers.size() > 0);
		jButtonEgf.setEnabled(getEgfPlayer() != null);
		updateComboCountry();
		updateDelta();
	}


	/**
	 * Entries are only ever added and never removed, so countries and towns from earlier calls
	 * remain available. EGF players contribute their club as the town, while tournament players
	 * contribute their city.
	 */
	private void buildCountryMap() {
		SortedSet<String> cities;

		if (egfPlayers != null) {
			for (EgfPlayer player : egfPlayers) {
				cities = countries.get(player.getCountry());

				if (cities == null) {
					cities = new TreeSet<>();
					countries.put(player.getCountry(), cities);
				}

				cities.add(player.getClub());
			}
		}

		// The controller is null for the GUI-builder instance, in which case only EGF data is
		// used.
		if (getController() != null) {
			for (Id id : getController().getSubPlayers().getPlayers(true)) {
				cities = countries.get(((Player) id.getObject()).getCountry());

				if (cities == null) {
					cities = new TreeSet<>();
					countries.put(((Player) id.getObject()).getCountry(), cities);
				}

				cities.add(((Player) id.getObject()).getCity());
			}
		}
	}

	/**
	 * Rebuilds the country list from the refreshed map and then restores the previous selection,
	 * which may be typed text that is not in the list.
	 */
	private void updateComboCountry() {
		buildCountryMap();
		String tmp = (String) jComboCountry.getSelectedItem();
		DefaultComboBoxModel model = (DefaultComboBoxModel) jComboCountry.getModel();
		model.removeAllElements();

		for (String s : countries.keySet()) {
			model.addElement(s);
		}

		model.setSelectedItem(tmp);
	}

	/**
	 * An unknown or null country leaves the town list empty, but the previously selected or typed
	 * town is put back either way.
	 */
	private void updateComboTown() {
		String country = (String) jComboCountry.getSelectedItem();
		String city = (String) jComboCity.getSelectedItem();
		SortedSet<String> cities = country != null ? countries.get(country) : null;
		DefaultComboBoxModel model = (DefaultComboBoxModel) jComboCity.getModel();
		model.removeAllElements();

		if (cities != null) {
			for (String s : cities) {
				model.addElement(s);
			}
		}

		model.setSelectedItem(city);
	}

	@Override
	public void processMessages(Collection<Message> messages) {
		super.processMessages(messages);

		for (Message message : messages) {
			if (message.getMessageClass() == MessageEgf.MESSAGE_CLASS) {
				// EGF database has changed
				setEgfPlayers(getController().getSubEgf().getPlayers(false));
			}
		}
	}

	/**
	 * Makes all `add player' controls invisible, leaves only controls for change
	 * of one player visible.
	 */
	public void setPlayerEditable(boolean editable) {
		// true selects edit mode, which hides the EGF lookup and the Next button; false selects
		// add mode, which shows them. pack then resizes the dialog to fit.
		jLabelEgf.setVisible(!editable);
		jComboEgf.setVisible(!editable);
		jButtonEgf.setVisible(!editable);
		jButtonNext.setVisible(!editable);

		if (editable) {
			setTitle(GuiMessages.getString("PlayerEdit.Title.Edit"));
		} else {
			setTitle(GuiMessages.getString("PlayerEdit.Title.Add"));
		}

		pack();
	}

	/**
	 * Returns null on any failure, for example when nothing is selected (index -1 makes Vector.get
	 * throw) or when no EGF list has been set.
	 */
	private EgfPlayer getEgfPlayer() {
		try {
			return egfPlayers.get(jComboEgf.getSelectedIndex());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes the form into the Player that was last passed to setPlayer and returns that same
	 * object; the result is invalid if setPlayer was never called.
	 */
	public Player getPlayer() {
		player.setLastName(jTextLast.getText());
		player.setFirstName(jTextFirst.getText());
		player.setCountry((String) jComboCountry.getSelectedItem());
		player.setCity((String) jComboCity.getSelectedItem());
		player.setStrength(strengthModel.getValue().getStrength());
		player.setAsianName(jCheckAsia.isSelected());
		player.setPreliminary(jCheckPreliminary.isSelected());
		ScoreSpinnerModel.Value value = (ScoreSpinnerModel.Value) jSpinnerScorePlus.getValue();
		// The spinner shows the negation of scorePlus, so the sign is flipped back here.
		player.setScorePlus(-value.getValue());
		// The rating is set last, on the strength object that the player now holds.
		player.getStrength().setRating((Integer) jSpinnerRating.getValue());
		return player;
	}

	/**
	 * Keeps a reference to the given player for getPlayer and needs a controller with tournament
	 * info to configure the score spinner.
	 */
	public void setPlayer(Player player) {
		this.player = player;
		jTextLast.setText(player.getLastName());
		jTextFirst.setText(player.getFirstName());
		// The city is set before the country; the country change rebuilds the town list but puts
		// the selected city back, so the city survives.
		jComboCity.setSelectedItem(player.getCity());
		jComboCountry.setSelectedItem(player.getCountry());
		// As in Apply, the strength is set before the rating, because the strength listener resets
		// the rating to the strength's default.
		jSpinStrength.setValue(player.getStrength());
		jSpinnerRating.setValue(player.getStrength().getRating());
		jCheckAsia.setSelected(player.isAsianName());
		jCheckPreliminary.setSelected(player.isPreliminary());
		// The tournament's rating setting is passed to the score spinner model before its value is
		// set.
		Rating rating = getController().getSubTournaments().getInfo().getProperties().getRating();
		ScoreSpinnerModel model = ((ScoreSpinnerModel) jSpinnerScorePlus.getModel());
		model.setRating(rating);
		model.setValue(model.new Value(-player.getScorePlus()));

		setupSleepingPanel();
	}

	/**
	 * Shows one PanelSleeping per score, each with its round number, whether that round is paired
	 * and the current sleeping flag. The section is hidden when there is no controller, no
	 * tournament info or no scores.
	 */
	private void setupSleepingPanel() {
		TournamentInfo info = getController() != null ? getController().getSubTournaments().getInfo() : null;
		jPanelSleeping.removeAll();
		boolean showSleeping = info != null && scores != null;
		jPanelSleeping.setVisible(showSleeping);
		jLabel8.setVisible(showSleeping);

		if (showSleeping) {
			for (Score score : scores) {
				PanelSleeping sleeping = new PanelSleeping();
				sleeping.setData(score.getRound(), info.getState(score.getRound()).isPaired(), score.isSleeping());
				jPanelSleeping.add(sleeping);
			}
		}

		pack();
	}

	/**
	 * Copies each panel's sleeping flag into the Score with the same round and returns the same
	 * collection, modified in place. It returns null when the sleeping section is hidden.
	 */
	public Collection<Score> getScores() {
		if (jPanelSleeping.isVisible()) {
			for (int i = 0; i < jPanelSleeping.getComponents().length; ++i) {
				PanelSleeping component = (PanelSleeping) jPanelSleeping.getComponent(i);

				for (Score score : scores) {
					// Only the first score with a matching round is updated.
					if (score.getRound() == component.getRound()) {
						score.setSleeping(component.isSleeping());
						break;
					}
				}
			}

			return scores;
		} else {
			return null;
		}
	}

	/**
	 * Redraws the sleeping panel at once; setPlayer also redraws it, using whatever scores are set
	 * at that time.
	 */
	public void setScores(Collection<Score> scores) {
		this.scores = scores;
		setupSleepingPanel();
	}


	/**
	 * The first figure is the rating minus the strength's default rating. The second is the rating
	 * minus the average EGF rating for the same grade. Example: rating 2150, default 2100 and EGF
	 * average 2120 give "+50/+30"; with no EGF list only "+50" is shown.
	 */
	private void updateDelta() {
		Strength strength = strengthModel.getValue().getStrength();
		int defaultRating = strength.getDefaultRating();
		int rating = (Integer) jSpinnerRating.getValue();
		int diff = rating - defaultRating;

		if (egfPlayers != null) {
			int egfDiff = rating - getDeltaEgf(strength);
			jLabel1Delta.setText(String.format("%s/%s", toPmString(diff), toPmString(egfDiff)));
		} else {
			jLabel1Delta.setText(toPmString(diff));
		}
	}


	/**
	 * Adds a plus sign to positive values, so 50 becomes "+50" and -20 stays "-20".
	 */
	private String toPmString(int value) {
		if (value > 0) {
			return "+" + value;
		}

		if (value == 0) {
			return "0";
		}

		return Integer.toString(value);
	}

	/**
	 * Averages the ratings of EGF players whose grade string equals the strength's toString form.
	 * If no player has that grade, it falls back to the default rating, which makes the EGF part
	 * of the delta match the first part. It returns 0 when no EGF list is set.
	 */
	private int getDeltaEgf(Strength strength) {
		String strengthString = strength.toString();
		int sum = 0, count = 0;

		if (egfPlayers != null) {
			for (EgfPlayer player : egfPlayers) {
				if (player.getGrade().equals(strengthString)) {
					sum += player.getRating();
					++count;
				}
			}

			// Integer division truncates: ratings 2100 and 2115 give 4215 / 2 = 2107.
			return count != 0 ? sum / count : strength.getDefaultRating();
		}

		return 0;
	}


	private void jSpinnerRatingStateChanged(ChangeEvent evt) {
		updateDelta();
	}


	/**
	 * Asks for confirmation when either name is empty. Closing is allowed only if the user answers
	 * No.
	 */
	private boolean isClosingAllowed() {
		String last = jTextLast.getText();
		String first = jTextFirst.getText();

		if (last == null || first == null || last.equals("") || first.equals("")) {
			return JOptionPane.showConfirmDialog(this, GuiMessages.getString("PlayerEdit.MissingNames"), 
					GuiMessages.getString("PlayerEdit.QueryCaption"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION;
		}

		return true;
	}


	/**
	 * Instance used by the GUI builder.
	 */
	public static Object getGUIBuilderInstance() {
		// Built without a controller or frame and without controls, so none of the form methods
		// can be used on it.
		return new PlayerEdit(null, null, false);
	}


	public boolean isNext() {
		return next;
	}

	private void setNext(boolean next) {
		this.next = next;
	}


	/**
	 * Sets default values. Used when showing dialog in `add player' mode.
	 */
	public void setupDefaults() {
		// Loads a new blank Player in add mode and clears the Next flag. The preliminary checkbox
		// is taken from the tournament's default, which is read through the controller.
		setPlayer(ObjectFactory.newInstance(Player.class));
		setPlayerEditable(false);
		setNext(false);
		jCheckPreliminary.setSelected(getController().getSubTournaments().getInfo().isPreliminaryDefault());
	}


	@Override
	public void setVisible(boolean visible) {
		// Focus is requested on every call, both when showing and when hiding.
		super.setVisible(visible);
		jComboEgf.requestFocusInWindow();
	}

	/**
	 * Reads the dialog's egfPlayers field directly, so rows follow that field; setEgfPlayers
	 * creates a fresh model for each new list.
	 */
	private class EgfTableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return egfPlayers != null ? egfPlayers.size() : 0;
		}

		@Override
		public int getColumnCount() {
			return 5;
		}

		@Override
		public Object getValueAt(int row, int column) {
			// Any failure while reading a row, such as an out-of-range index or a missing list,
			// yields an empty cell instead of an exception.
			try {
				EgfPlayer player = egfPlayers.elementAt(row);

				switch (column) {
				case 0:
					return player.getCompleteName();
				case 1:
					return player.getGrade();
				case 2:
					return player.getRating();
				case 3:
					return player.getCountry();
				case 4:
					return player.getClub();
				default:
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public String getColumnName(int column) {
			// The column titles follow the same order as the values returned by getValueAt.
			switch (column) {
			case 0:
				return GuiMessages.getString("PlayerEdit.Name");

			case 1:
				return GuiMessages.getString("PlayerEdit.Strength");

			case 2:
				return GuiMessages.getString("PlayerEdit.Rating");

			case 3:
				return GuiMessages.getString("PlayerEdit.Country");

			case 4:
				return GuiMessages.getString("PlayerEdit.Town");

			default:
				return null;
			}
		}
	}
}
