/*
 * Builds a Swing form for CSV options: a charset combo box, a start-line spinner, a header
 * checkbox, and two radio groups for field separator and quote character, each with an "other"
 * text field. Every control forwards its action or change event to fireStateChanged, which
 * notifies the ChangeListeners kept in the component's inherited listenerList. The getters read
 * values straight from the controls rather than from stored fields, and the setters work by
 * selecting the matching radio button. setExport hides the import-only controls and moves the two
 * option panels to other grid cells by reusing their stored constraints.
 */
package goblin.client.gui.components.dialogs;

import goblin.client.i18n.GuiMessages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.Charset;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This panel permits to select, edit csv properties.
 */
public class CsvFilter extends JPanel
{
  /** Default field separator. */
  private static final char DEFAULT_FIELD_SEPARATOR = ',';

  /** Default quote char. */
  private static final char DEFAULT_QUOTE_CHARACTER = '"';
  
  /** Default charset. */
  private static final Charset DEFAULT_CHARSET = Charset.defaultCharset();
  
  /*************/
  /* GUI stuff */
  /*************/
  private JLabel jLabelEncoding;
  private JComboBox jComboEncoding;
  private JSpinner jSpinnerLineFrom;
  private JPanel jPanelFieldSeperator;
  private ButtonGroup buttonGroupQuoteChar;
  private ButtonGroup buttonGroupFieldSeparator;
  private JTextField jTextQuoteCharOther;
  private JRadioButton jRadioQuoteCharOther;
  private JRadioButton jRadioQuoteCharDouble;
  private JRadioButton jRadioQuoteCharSingle;
  private JTextField jTextFieldSeparatOther;
  private JLabel jLabelQuoteChar;
  private JPanel jPanelQuoteCharacter;
  private JRadioButton jRadioFieldSeparatorOther;
  private JRadioButton jRadioFieldSeparatorSpace;
  private JRadioButton jRadioFieldSeparatorTab;
  private JLabel jLabelFieldSeparator;
  private JCheckBox jCheckHavingHeader;
  private JLabel jLabelLineFrom;

  /** Action on any of the form components. */
  private ActionListener actionListener = new ActionListener()
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      // Fire an change event
      fireStateChanged();
    }
  };

  /** Change spinner values. */
  private ChangeListener changeListener = new ChangeListener()
  {
    @Override
    public void stateChanged(ChangeEvent e)
    {
      // Fire an change event
      fireStateChanged();
    }
  };
  
  /** Filter is used for import or export */
  private boolean export;
  /**
   * Both panel constraints are kept as fields so setExport can change their grid position and
   * insets and add the panels again.
   */
  private GridBagConstraints jPanelFieldSeparatorConstraints;
  private GridBagConstraints jPanelQuoteCharacterConstraints;

  /**
   * Create a new instance of {@link CsvFilter}.
   */
  public CsvFilter()
  {
    // The listener fields are set by field initializers, which run before this constructor body,
    // so they exist when initGUI attaches them. setDefaultValues must run after initGUI because it
    // writes to the controls that initGUI creates. No ChangeListener can be registered yet, so
    // nobody receives events fired here.
    initGUI();
    setDefaultValues();
  }

  /**
   * Initialize the form.
   */
  private void initGUI()
  {
    try
    {
      this.setLayout(new GridBagLayout());

      // line 0
      {
        jLabelEncoding = new JLabel();
        this.add(jLabelEncoding, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
        jLabelEncoding.setText(GuiMessages.getString("CsvFilter.Encoding"));
      }

      {
        jComboEncoding = new JComboBox();
        this.add(jComboEncoding, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
        jComboEncoding.addActionListener(actionListener);
        // The items are the canonical names from the sorted key set of availableCharsets, not
        // Charset objects. setCharset and getCharset therefore convert between the two by name.
        jComboEncoding.setModel(new DefaultComboBoxModel(Charset.availableCharsets().keySet().toArray()));
      }

      // line 1
      {
        jLabelLineFrom = new JLabel();
        this.add(jLabelLineFrom, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
        jLabelLineFrom.setText(GuiMessages.getString("CsvFilter.FromLine"));
      }

      {
        jSpinnerLineFrom = new JSpinner();
        this.add(jSpinnerLineFrom, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
        // The spinner starts at 1 and steps by 1 between 1 and Integer.MAX_VALUE. Because the
        // model is built from int arguments it holds Integer values, which is what getLineFrom's
        // cast relies on.
        jSpinnerLineFrom.setModel(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
        jSpinnerLineFrom.setPreferredSize(new Dimension(60, 22));
        jSpinnerLineFrom.addChangeListener(changeListener);
      }

      // line 2
      {
        jCheckHavingHeader = new JCheckBox();
        this.add(jCheckHavingHeader, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
        jCheckHavingHeader.setText(GuiMessages.getString("CsvFilter.HasHeader"));
        jCheckHavingHeader.addActionListener(actionListener);
      }

      {
        jPanelFieldSeperator = new JPanel();
        // The panel spans three rows (gridheight 3) in column 2, to the right of the encoding,
        // start-line and header controls. setExport later moves it to (0,1).
        jPanelFieldSeparatorConstraints = new GridBagConstraints(2, 0, 1, 3, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(0, 10, 10, 5), 0, 0);
        GridBagLayout jPanelFieldSeperatorLayout = new GridBagLayout();
        jPanelFieldSeperator.setLayout(jPanelFieldSeperatorLayout);
        this.add(jPanelFieldSeperator, jPanelFieldSeparatorConstraints);

        // Label
        {
          jLabelFieldSeparator = new JLabel();
          jPanelFieldSeperator.add(jLabelFieldSeparator, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
          jLabelFieldSeparator.setText(GuiMessages.getString("CsvFilter.Separator"));
        }

        // Tab
        {
          jRadioFieldSeparatorTab = new JRadioButton();
          jPanelFieldSeperator.add(jRadioFieldSeparatorTab, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
          jRadioFieldSeparatorTab.setText(GuiMessages.getString("CsvFilter.Tab"));
          jRadioFieldSeparatorTab.addActionListener(actionListener);
          // Adding to a ButtonGroup makes the tab, space and other buttons mutually exclusive. The
          // getter creates the group on first use.
          this.getButtonGroupFieldSeparator().add(jRadioFieldSeparatorTab);
        }

        // Space
        {
          jRadioFieldSeparatorSpace = new JRadioButton();
          jPanelFieldSeperator.add(jRadioFieldSeparatorSpace, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
          jRadioFieldSeparatorSpace.setText(GuiMessages.getString("CsvFilter.Space"));
          jRadioFieldSeparatorSpace.addActionListener(actionListener);
          this.getButtonGroupFieldSeparator().add(jRadioFieldSeparatorSpace);
        }

        // Other
        {
          jRadioFieldSeparatorOther = new JRadioButton();
          jPanelFieldSeperator.add(jRadioFieldSeparatorOther, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
          jRadioFieldSeparatorOther.setText(GuiMessages.getString("CsvFilter.Other"));
          jRadioFieldSeparatorOther.addActionListener(actionListener);
          this.getButtonGroupFieldSeparator().add(jRadioFieldSeparatorOther);
        }

        {
          jTextFieldSeparatOther = new JTextField();
          jPanelFieldSeperator.add(jTextFieldSeparatOther, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
          // The field starts as ",", and setDefaultValues writes the same comma here when it
          // selects the Other button, because no radio button exists for a comma.
          jTextFieldSeparatOther.setText(",");
          jTextFieldSeparatOther.setMinimumSize(new Dimension(25, 1));
          jTextFieldSeparatOther.setPreferredSize(new Dimension(25, 22));
          // A JTextField fires ActionEvents only when Enter is pressed, so typing alone does not
          // notify change listeners.
          jTextFieldSeparatOther.addActionListener(actionListener);
        }

      }

      {
        jPanelQuoteCharacter = new JPanel();
        // This panel has weightx 1, unlike the other top-level cells, so extra horizontal space
        // goes to column 3 and the controls to its left keep their preferred widths.
        jPanelQuoteCharacterConstraints = new GridBagConstraints(3, 0, 1, 3, 1, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0);
        GridBagLayout jPanelQuoteCharacterLayout = new GridBagLayout();
        this.add(jPanelQuoteCharacter, jPanelQuoteCharacterConstraints);
        jPanelQuoteCharacter.setLayout(jPanelQuoteCharacterLayout);

        // Label
        {
          jLabelQuoteChar = new JLabel();
          jPanelQuoteCharacter.add(jLabelQuoteChar, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
          jLabelQuoteChar.setText(GuiMessages.getString("CsvFilter.QuoteChar"));
        }

        // '
        {
          jRadioQuoteCharSingle = new JRadioButton();
          jPanelQuoteCharacter.add(jRadioQuoteCharSingle, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
          jRadioQuoteCharSingle.setText("'");
          jRadioQuoteCharSingle.addActionListener(actionListener);
          this.getButtonGroupQuoteChar().add(jRadioQuoteCharSingle);
        }

        // "
        {
          jRadioQuoteCharDouble = new JRadioButton();
          jPanelQuoteCharacter.add(jRadioQuoteCharDouble, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
          jRadioQuoteCharDouble.setText("\"");
          jRadioQuoteCharDouble.addActionListener(actionListener);
          this.getButtonGroupQuoteChar().add(jRadioQuoteCharDouble);
        }

        // Other
        {
          jRadioQuoteCharOther = new JRadioButton();
          jPanelQuoteCharacter.add(jRadioQuoteCharOther, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
          jRadioQuoteCharOther.setText(GuiMessages.getString("CsvFilter.Other"));
          jRadioQuoteCharOther.addActionListener(actionListener);
          this.getButtonGroupQuoteChar().add(jRadioQuoteCharOther);
        }

        {
          jTextQuoteCharOther = new JTextField();
          jPanelQuoteCharacter.add(jTextQuoteCharOther, new GridBagConstraints(1, 3, 1, 1, 1, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
          jTextQuoteCharOther.setMinimumSize(new Dimension(25, 1));
          jTextQuoteCharOther.setPreferredSize(new Dimension(25, 22));
          jTextQuoteCharOther.addActionListener(actionListener);
        }

      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void setExport(boolean export)
  {
    this.export = export;
    if (export)
    {
      // In export mode the encoding controls stay on row 0 and both option panels drop to row 1
      // under them, at columns 0 and 1, with the separator panel's left inset removed.
      jLabelLineFrom.setVisible(false);
      jSpinnerLineFrom.setVisible(false);
      jCheckHavingHeader.setVisible(false);
      jPanelFieldSeparatorConstraints.gridx = 0;
      jPanelFieldSeparatorConstraints.gridy = 1;
      jPanelFieldSeparatorConstraints.insets.left = 0;
      jPanelQuoteCharacterConstraints.gridx = 1;
      jPanelQuoteCharacterConstraints.gridy = 1;
    }
    else
    {
      jLabelLineFrom.setVisible(true);
      jSpinnerLineFrom.setVisible(true);
      jCheckHavingHeader.setVisible(true);
      jPanelFieldSeparatorConstraints.gridx = 2;
      jPanelFieldSeparatorConstraints.gridy = 0;
      jPanelFieldSeparatorConstraints.insets.left = 10;
      jPanelQuoteCharacterConstraints.gridx = 3;
      jPanelQuoteCharacterConstraints.gridy = 0;
    }
    // GridBagLayout copies the constraints when a component is added, so changing the stored
    // objects has no effect until each panel is removed and added again. validate then lays out
    // the container with the new cells.
    this.remove(jPanelFieldSeperator);
    this.remove(jPanelQuoteCharacter);
    this.add(jPanelFieldSeperator, jPanelFieldSeparatorConstraints);
    this.add(jPanelQuoteCharacter, jPanelQuoteCharacterConstraints);
    this.validate();
  }

  public boolean getExport()
  {
    return export;
  }
  
  /**
   * Set default vales.
   */
  public void setDefaultValues()
  {
    this.setFieldSeparator(DEFAULT_FIELD_SEPARATOR);
    this.setQuoteCharacter(DEFAULT_QUOTE_CHARACTER);
    // In a non-editable JComboBox, setSelectedItem selects only an item equal to one in the list.
    // Here the default charset's canonical name is matched against the canonical names loaded in
    // initGUI.
    this.setCharset(DEFAULT_CHARSET);
  }
  
  /**
   * Get the selected charset.
   * @return Selected charset.
   */
  public Charset getCharset()
  {
    // The selected name is turned back into a Charset through a lookup by name. For example,
    // selecting "UTF-8" returns the UTF-8 charset.
    return Charset.forName(jComboEncoding.getSelectedItem().toString());
  }

  /**
   * Edit the selected charset.
   * @param charset
   *          Selected charset.
   */
  public void setCharset(Charset charset)
  {
    if (charset != null)
    {
      jComboEncoding.setSelectedItem(charset.name());
    }
    else
    {
      jComboEncoding.setSelectedItem(null);
    }
  }

  /** 
   * Get the starting line for import.
   * @return Starting line
   */
  public int getLineFrom()
  {
    // The spinner's value is an Integer, so the cast and unboxing give the chosen line, which is 1
    // unless it has been changed.
    return (Integer) jSpinnerLineFrom.getValue();
  }
  
  /**
   * Edit the starting line for import.
   * @param line
   *          Starting line.
   */
  public void setLineFrom(int line)
  {
    jSpinnerLineFrom.setValue(line);
  }
  
  /** 
   * Get the selected field separator.
   * @return Selected field separator.
   */
  public char getFieldSeparator()
  {
    // The checks run in order: tab, then space, then the first character of the "other" field. The
    // last check does not test whether the Other button is selected. For example, text ";x" gives
    // ';'.
    if (jRadioFieldSeparatorTab.isSelected())
    {
      return '\t';
    }
    if (jRadioFieldSeparatorSpace.isSelected())
    {
      return ' ';
    }
    if (jTextFieldSeparatOther.getText().length() > 0)
    {
      return jTextFieldSeparatOther.getText().charAt(0);
    }
    // Reached only when neither tab nor space is selected and the "other" field is empty. The
    // result is the NUL character (value 0).
    return 0;
  }
  
  /**
   * Edit the field separator.
   * @param separator
   *          Field separator.
   */
  public void setFieldSeparator(char separator)
  {
    // Only tab and space have their own radio buttons. Any other character selects Other and
    // replaces the text field with that single character, so ';' gives Other with text ";".
    switch (separator)
    {
      case '\t':
        jRadioFieldSeparatorTab.setSelected(true);
        break;

      case ' ':
        jRadioFieldSeparatorSpace.setSelected(true);
        break;

      default:
        jRadioFieldSeparatorOther.setSelected(true);
        jTextFieldSeparatOther.setText(String.valueOf(separator));
        break;
    }
  }

  /** 
   * Get the selected quote character.
   * @return Selected quote character.
   */
  public char getQuoteCharacter()
  {
    if (jRadioQuoteCharSingle.isSelected())
    {
      return '\'';
    }
    if (jRadioQuoteCharDouble.isSelected())
    {
      return '\"';
    }
    // As with the separator, the first character of the "other" field is used whenever neither the
    // single nor the double quote is selected. The field starts empty, so the result is 0 until
    // text is entered.
    if (jTextQuoteCharOther.getText().length() > 0)
    {
      return jTextQuoteCharOther.getText().charAt(0);
    }
    return 0;
  }
  
  /**
   * Edit the quote character.
   * @param quoteCharacter
   *          Quote character.
   */
  public void setQuoteCharacter(char quoteCharacter)
  {
    // The default '"' selects the double-quote button and leaves the "other" field untouched. A
    // character such as '`' selects Other and writes "`" into the field.
    switch (quoteCharacter)
    {
      case '\"':
        jRadioQuoteCharDouble.setSelected(true);
        break;

      case '\'':
        jRadioQuoteCharSingle.setSelected(true);
        break;

      default:
        jRadioQuoteCharOther.setSelected(true);
        jTextQuoteCharOther.setText(String.valueOf(quoteCharacter));
        break;
    }
  }

  /**
   * Find if the CSV file has a header.
   * @return <code>true</code> if the CSV file has a header.
   */
  public boolean isHavingHeader()
  {
    return jCheckHavingHeader.isSelected();
  }

  /**
   * Edit if the CSV file has a header.
   * @param havingHeader <code>true</code> if the file has a header.
   */
  public void setHavingHeader(boolean havingHeader)
  {
    jCheckHavingHeader.setSelected(havingHeader);
  }

  /********************/
  /* Change listeners */
  /********************/

  /**
   * Add a state change listener.
   * @param listener
   *          listener.
   */
  public void addChangeListener(ChangeListener listener)
  {
    // listenerList is the EventListenerList inherited from JComponent. It stores each listener
    // together with its class, which is what fireStateChanged filters on.
    listenerList.add(ChangeListener.class, listener);
  }

  /**
   * Remove a state change listener.
   * @param listener
   *          listener.
   */
  public void removeChangeListener(ChangeListener listener)
  {
    if (listener != null)
    {
      listenerList.remove(ChangeListener.class, listener);
    }
  }

  /**
   * Get attached listeners.
   * @return listeners.
   */
  public ChangeListener[] getChangeListeners()
  {
    return listenerList.getListeners(ChangeListener.class);
  }

  /**
   * Fire an state change.
   */
  protected void fireStateChanged()
  {
    // The list holds pairs of class and listener, which is why the loop steps by two from the end:
    // index i is the class and i + 1 is the listener. Walking backwards notifies the most recently
    // added listener first. One ChangeEvent, with this panel as its source, is shared by all of
    // them.
    ChangeEvent changeEvent = new ChangeEvent(this);
    Object list[] = listenerList.getListenerList();
    for (int i = list.length - 2; i >= 0; i -= 2)
    {
      if (list[i] == ChangeListener.class)
      {
        ((ChangeListener) list[i + 1]).stateChanged(changeEvent);
      }
    }
  }
  
  /***************/
  /* GUI methods */
  /***************/

  private ButtonGroup getButtonGroupFieldSeparator()
  {
    // The group is created on first use. initGUI calls this while adding the separator buttons, so
    // the group exists once construction finishes.
    if (buttonGroupFieldSeparator == null)
    {
      buttonGroupFieldSeparator = new ButtonGroup();
    }
    return buttonGroupFieldSeparator;
  }

  /**
   * The quote-character group works the same way as the separator group, and it is first created
   * while initGUI adds the single-quote button.
   */
  private ButtonGroup getButtonGroupQuoteChar()
  {
    if (buttonGroupQuoteChar == null)
    {
      buttonGroupQuoteChar = new ButtonGroup();
    }
    return buttonGroupQuoteChar;
  }

}
