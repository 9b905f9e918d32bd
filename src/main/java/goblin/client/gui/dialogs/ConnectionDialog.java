/*
 * Modal dialog that lets the user choose between a local database (a directory and a port) and a
 * remote server (a host name and a port), and reports that choice as a Result. The constructor
 * builds every widget through lazy getters. A window listener then loads the stored
 * ApplicationSettings into them when the dialog first opens. Both radio buttons share a
 * ButtonGroup and call updateEnabledState, so only the selected mode's fields are editable. Ok
 * writes the selected mode's fields back into the settings and sets the result, while Cancel
 * leaves it at CANCEL; callers set settings before showing the dialog and read getResult after it
 * returns.
 */
package goblin.client.gui.dialogs;

import com.l2fprod.common.swing.JDirectoryChooser;

import goblin.client.ApplicationSettings;
import goblin.client.i18n.GuiMessages;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class ConnectionDialog extends EscapeDialog {

	/**
	 * Outcome read through getResult once the modal dialog has been hidden: which kind of
	 * connection was confirmed, or CANCEL.
	 */
	public enum Result
	{
		CONNECT_LOCAL,
		CONNECT_REMOTE,
		CANCEL	
	}
	
	private JPanel jContentPane = null;
    private JRadioButton jRadioLocal = null;
    private JLabel jLabelDatabase = null;
    private JLabel jLabelLocalPort = null;
    private JRadioButton jRadioRemote = null;
    private JLabel jLabelRemoteName = null;
    private JLabel jLabelRemotePort = null;
    private JTextField jTextLocalDirectory = null;
    private JTextField jTextRemote = null;
    private JButton jButtonOk = null;
    private JButton JButtonCancel = null;
    private JPanel jPanel = null;
    /**
     * Settings store shared with the caller: read when the dialog opens and written by Ok. May be
     * null, in which case nothing is loaded or saved.
     */
    private ApplicationSettings appSettings;
    private JSpinner jSpinRemotePort;
    private JSpinner jSpinLocalPort;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JButton jButtonDatabase;
    
    /**
     * Null until the dialog first opens, then CANCEL until Ok sets it to one of the connect
     * values.
     */
    private Result result;
    
    /**
     * Centering happens after initialize so that it uses the fixed 603x288 size set there.
     */
    public ConnectionDialog(Frame frame) 
    {
    	super(frame);
        initialize();
        
        setLocationRelativeTo(frame);
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() 
    {
    	this.setTitle(GuiMessages.getString("ConnectionDialog.Open"));
    	// Because the dialog is modal, setVisible(true) blocks the caller until Ok or Cancel hides
    	// it, so getResult can be read right after that call returns.
    	this.setModal(true);
    	this.setResizable(false);

    	this.setSize(603, 288);
    	this.setPreferredSize(new Dimension(603, 288));
    	// Building the content pane creates every component, and the ButtonGroup and
    	// updateEnabledState below need them to exist.
    	this.setContentPane(getJContentPane());        
        ButtonGroup radioGroup = new ButtonGroup();
        
        // WINDOW_OPENED is delivered the first time the window becomes visible, so settings are
        // loaded and the result is reset at that point.
        this.addWindowListener(new WindowAdapter() {
				
			public void windowOpened(WindowEvent e) {
				// Loading selects a radio button, whose listener updates the enabled state. The
				// result is reset afterwards, so Cancel or a plain close reports CANCEL.
				setDetaultSettings();	
				result = Result.CANCEL;
			}			
        });
        
        // Grouping makes the two radios mutually exclusive, so exactly one mode stays selected
        // once the local one has been preselected.
        radioGroup.add(getJRadioLocal());
        radioGroup.add(getJRadioRemote());
        
        // Pressing Enter in the dialog triggers Ok.
        this.getRootPane().setDefaultButton(getJButtonOk());
        // Sets the initial state for the preselected local mode, which leaves the remote fields
        // disabled.
        updateEnabledState();
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() 
    {
    	// Grid layout: column 0 holds the radios and labels, column 1 the text fields, column 2
    	// the spinners and Ok, column 4 Cancel, and column 5 the directory button. Rows 0-2 are
    	// the local mode, rows 3-5 the remote mode and row 6 the buttons. The radios sit at a left
    	// inset of 15 and their labels at 50, so each mode's labels appear indented 35 pixels
    	// under its radio.
    	if (jContentPane == null) 
    	{
    		GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
    		gridBagConstraints51.gridx = 2;
    		gridBagConstraints51.weightx = 1.0D;
    		gridBagConstraints51.fill = GridBagConstraints.BOTH;
    		gridBagConstraints51.gridy = 3;
    		GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
    		gridBagConstraints41.gridx = 4;
    		gridBagConstraints41.anchor = GridBagConstraints.WEST;
    		gridBagConstraints41.insets = new Insets(15, 10, 15, 15);
    		gridBagConstraints41.fill = GridBagConstraints.HORIZONTAL;
    		gridBagConstraints41.gridy = 6;
    		GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
    		gridBagConstraints31.gridx = 2;
    		gridBagConstraints31.insets = new Insets(15, 10, 15, 0);
    		gridBagConstraints31.weightx = 0.0D;
    		gridBagConstraints31.anchor = GridBagConstraints.EAST;
    		gridBagConstraints31.fill = GridBagConstraints.NONE;
    		gridBagConstraints31.gridy = 6;
    		GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
    		gridBagConstraints42.fill = GridBagConstraints.HORIZONTAL;
    		gridBagConstraints42.gridy = 5;
    		gridBagConstraints42.weightx = 0.0D;
    		gridBagConstraints42.gridwidth = 1;
    		gridBagConstraints42.insets = new Insets(10, 10, 0, 15);
    		gridBagConstraints42.anchor = GridBagConstraints.WEST;
    		gridBagConstraints42.gridx = 1;
    		GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
    		gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
    		gridBagConstraints22.gridy = 4;
    		gridBagConstraints22.weightx = 1.0;
    		gridBagConstraints22.gridwidth = 4;
    		gridBagConstraints22.insets = new Insets(10, 10, 0, 15);
    		gridBagConstraints22.gridx = 1;
    		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
    		gridBagConstraints2.gridy = 2;
    		gridBagConstraints2.weightx = 1.0;
    		gridBagConstraints2.gridwidth = 1;
    		gridBagConstraints2.insets = new Insets(10, 10, 0, 15);
    		gridBagConstraints2.anchor = GridBagConstraints.WEST;
    		gridBagConstraints2.gridx = 1;
    		GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
    		gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
    		gridBagConstraints21.gridy = 1;
    		gridBagConstraints21.weightx = 1.0;
    		gridBagConstraints21.gridwidth = 4;
    		gridBagConstraints21.insets = new Insets(10, 10, 0, 15);
    		gridBagConstraints21.gridx = 1;
    		GridBagConstraints gridBagConstraints61 = new GridBagConstraints();
    		gridBagConstraints61.gridx = 0;
    		gridBagConstraints61.anchor = GridBagConstraints.WEST;
    		gridBagConstraints61.insets = new Insets(10, 50, 0, 0);
    		gridBagConstraints61.gridy = 5;
    		jLabelRemotePort = new JLabel();
    		jLabelRemotePort.setText(GuiMessages.getString("ConnectionDialog.RemotePort"));
    		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    		gridBagConstraints5.gridx = 0;
    		gridBagConstraints5.anchor = GridBagConstraints.WEST;
    		gridBagConstraints5.insets = new Insets(10, 50, 0, 0);
    		gridBagConstraints5.gridy = 4;
    		jLabelRemoteName = new JLabel();
    		jLabelRemoteName.setText(GuiMessages.getString("ConnectionDialog.Server"));
    		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    		gridBagConstraints4.gridx = 0;
    		gridBagConstraints4.anchor = GridBagConstraints.WEST;
    		gridBagConstraints4.insets = new Insets(10, 15, 0, 0);
    		gridBagConstraints4.gridy = 3;
    		GridBagConstraints gridBagConstraint3 = new GridBagConstraints();
    		gridBagConstraint3.gridx = 0;
    		gridBagConstraint3.anchor = GridBagConstraints.WEST;
    		gridBagConstraint3.insets = new Insets(10, 50, 0, 0);
    		gridBagConstraint3.gridy = 2;
    		jLabelLocalPort = new JLabel();
    		jLabelLocalPort.setText(GuiMessages.getString("ConnectionDialog.Port"));
    		GridBagConstraints gridBagConstraint1 = new GridBagConstraints();
    		gridBagConstraint1.gridx = 0;
    		gridBagConstraint1.anchor = GridBagConstraints.WEST;
    		gridBagConstraint1.insets = new Insets(10, 50, 0, 0);
    		gridBagConstraint1.gridy = 1;
    		jLabelDatabase = new JLabel();
    		jLabelDatabase.setText(GuiMessages.getString("ConnectionDialog.Directory"));
    		GridBagConstraints gridBagConstraints = new GridBagConstraints();
    		gridBagConstraints.gridx = 0;
    		gridBagConstraints.anchor = GridBagConstraints.WEST;
    		gridBagConstraints.insets = new Insets(15, 15, 0, 0);
    		gridBagConstraints.gridy = 0;
    		jContentPane = new JPanel();
    		jContentPane.setLayout(new GridBagLayout());
    		jContentPane.setPreferredSize(new Dimension(582, 288));
    		jContentPane.add(getJRadioLocal(), gridBagConstraints);
    		jContentPane.add(jLabelDatabase, gridBagConstraint1);
    		jContentPane.add(jLabelLocalPort, gridBagConstraint3);
    		jContentPane.add(getJRadioRemote(), gridBagConstraints4);
    		jContentPane.add(jLabelRemoteName, gridBagConstraints5);
    		jContentPane.add(jLabelRemotePort, gridBagConstraints61);
    		jContentPane.add(getJTextLocalDirectory(), new GridBagConstraints(1, 1, 4, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
    		// Spanning five columns lets the server field reach as far as the directory button
    		// reaches on the local row, where the text field itself spans only four columns.
    		jContentPane.add(getJTextRemote(), new GridBagConstraints(1, 4, 5, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 15), 0, 0));
    		jContentPane.add(getJButtonOk(), gridBagConstraints31);
    		jContentPane.add(getJButtonCancel(), new GridBagConstraints(4, 6, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 10, 15, 15), 0, 0));
    		// Filler panels on the remote radio's row of the grid: jPanel (preferred 80x10) in
    		// column 2 and jPanel2 in column 4 carry horizontal weight 1, while jPanel1 in column
    		// 3 carries none.
    		jContentPane.add(getJPanel(), gridBagConstraints51);
    		jContentPane.add(getJButtonDatabase(), new GridBagConstraints(5, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 15), 0, 0));
    		jContentPane.add(getJPanel1(), new GridBagConstraints(3, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    		jContentPane.add(getJPanel2(), new GridBagConstraints(4, 3, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    		jContentPane.add(getJSpinLocalPort(), new GridBagConstraints(2, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 15), 0, 0));
    		jContentPane.add(getJSpinRemotePort(), new GridBagConstraints(2, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 15), 0, 0));
    	}
    	
    	return jContentPane;
    }

    /**
     * This method initializes jRadioLocal	
     * 	
     * @return javax.swing.JRadioButton	
     */
    private JRadioButton getJRadioLocal() 
    {
    	if (jRadioLocal == null) 
    	{
    		jRadioLocal = new JRadioButton();
    		jRadioLocal.setText(GuiMessages.getString("ConnectionDialog.LocalDatabase"));
    		// The radio is selected before the listener is attached, so no item event fires while
    		// jTextLocalDirectory and the spinners are still null; attaching the listener first
    		// would make updateEnabledState throw here.
    		jRadioLocal.setSelected(true);
    		jRadioLocal.addItemListener(new ItemListener() {
    			public void itemStateChanged(ItemEvent e) {
    				updateEnabledState();
    			}
    		});      
    	}
    	return jRadioLocal;
    }

    /**
     * This method initializes jRadioRemote	
     * 	
     * @return javax.swing.JRadioButton	
     */
    private JRadioButton getJRadioRemote() 
    {
    	if (jRadioRemote == null) 
    	{
    		jRadioRemote = new JRadioButton();
    		jRadioRemote.setText(GuiMessages.getString("ConnectionDialog.RemoteDatabase"));
    		// Switching modes fires a deselect on one radio and a select on the other, so
    		// updateEnabledState runs twice and reaches the same state both times.
    		jRadioRemote.addItemListener(new ItemListener() {
    			public void itemStateChanged(ItemEvent e) {
    				updateEnabledState();
    			}
    		});
    	}
    	return jRadioRemote;
    }

    /**
     * This method initializes jTextLocalDirectory	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getJTextLocalDirectory() 
    {
    	if (jTextLocalDirectory == null) 
    	{
    		jTextLocalDirectory = new JTextField();
    		// Minimum, maximum and preferred sizes are all pinned to 296x19 pixels.
    		jTextLocalDirectory.setMinimumSize(new Dimension(296, 19));
    		jTextLocalDirectory.setMaximumSize(new Dimension(296, 19));
    		jTextLocalDirectory.setPreferredSize(new Dimension(296, 19));
    	}
    	return jTextLocalDirectory;
    }

    /**
     * This method initializes jTextRemote	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getJTextRemote() 
    {
    	if (jTextRemote == null) 
    	{
    		jTextRemote = new JTextField();
    	}
    	return jTextRemote;
    }

    /**
     * This method initializes jButtonOk	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getJButtonOk() 
    {
    	if (jButtonOk == null) 
    	{
    		jButtonOk = new JButton();
    		jButtonOk.setText(GuiMessages.getString("ConnectionDialog.Ok"));
    		jButtonOk.setPreferredSize(new Dimension(110, 26));
    		jButtonOk.addActionListener(new ActionListener() {
   				public void actionPerformed(ActionEvent e) 
    			{
   					// saveAppSettings returns true on every path, so Ok always closes the dialog.
   					// The result follows whichever radio is selected at that moment.
   					if (saveAppSettings())
   					{
   						result = (jRadioLocal.isSelected() ? Result.CONNECT_LOCAL : Result.CONNECT_REMOTE);
   						setVisible(false);
   					}
   				}
    		});
    	}
    	return jButtonOk;
    }

    /**
     * This method initializes JButtonCancel	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getJButtonCancel() 
    {
    	if (JButtonCancel == null) 
    	{
    		JButtonCancel = new JButton();
    		JButtonCancel.setText(GuiMessages.getString("ConnectionDialog.Cancel"));
    		JButtonCancel.setPreferredSize(new Dimension(110, 26));
    		JButtonCancel.addActionListener(new ActionListener() {
   				public void actionPerformed(ActionEvent e) 
    			{
   					// Hides the dialog without touching result, which keeps the CANCEL value set
   					// on opening.
   					setVisible(false);
   				}
    		});
    	}
    	return JButtonCancel;
    }

    /**
     * This method initializes jPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel() 
    {
    	if (jPanel == null) 
    	{
    		jPanel = new JPanel();
    		jPanel.setPreferredSize(new Dimension(80, 10));
    		jPanel.setVisible(true);
    	}
    	return jPanel;
    }

    /**
     * Enables each widget of a mode exactly when that mode's radio is selected, and the directory
     * chooser button follows the local mode. It dereferences every component, so it must run only
     * after getJContentPane has built them.
     */
    private void updateEnabledState()
    {
    	jLabelDatabase.setEnabled(jRadioLocal.isSelected());
    	jLabelLocalPort.setEnabled(jRadioLocal.isSelected());
    	jTextLocalDirectory.setEnabled(jRadioLocal.isSelected());
        jSpinLocalPort.setEnabled(jRadioLocal.isSelected());
        jButtonDatabase.setEnabled(jRadioLocal.isSelected());
        
    	jLabelRemoteName.setEnabled(jRadioRemote.isSelected());
    	jLabelRemotePort.setEnabled(jRadioRemote.isSelected());
    	jTextRemote.setEnabled(jRadioRemote.isSelected());
        jSpinRemotePort.setEnabled(jRadioRemote.isSelected());
    }

	public ApplicationSettings getAppSettings() 
	{
		return appSettings;
	}

	public void setAppSettings(ApplicationSettings appSettings) 
	{
		this.appSettings = appSettings;
		if (this.isVisible())
			;
			
	}
	
	/**
	 * Copies the stored values into the widgets, using the same keys that saveAppSettings writes.
	 * With null settings the widgets keep their construction defaults: spinners at 1 and local
	 * mode selected.
	 */
	private void setDetaultSettings()
	{
		if (appSettings == null)
			return;
		
		jTextLocalDirectory.setText(appSettings.getString("Database"));
		jSpinLocalPort.setValue(appSettings.getInt("LocalPort"));

		jTextRemote.setText(appSettings.getString("Server"));
		jSpinRemotePort.setValue(appSettings.getInt("RemotePort"));
		
		// Selecting the remote radio deselects the local one through the ButtonGroup and fires the
		// listeners that update the enabled state.
		if (appSettings.getBoolean("LocalConnection"))
			jRadioLocal.setSelected(true);
		else
			jRadioRemote.setSelected(true);
	}

	/**
	 * Writes only the selected mode's fields plus the LocalConnection flag. The other mode's
	 * stored values stay as they were, so they reappear the next time the dialog loads settings.
	 */
	private boolean saveAppSettings()
	{
		if (jRadioLocal.isSelected())
		{
			if (appSettings != null)
			{
				appSettings.setString("Database", jTextLocalDirectory.getText());
				// The cast holds because the SpinnerNumberModel was built from int arguments, so
				// the values it produces are Integer.
				appSettings.setInt("LocalPort", (Integer)jSpinLocalPort.getValue());
				appSettings.setBoolean("LocalConnection", true);
			}
		}
		
		if (jRadioRemote.isSelected())
		{
			if (appSettings != null)
			{
				appSettings.setString("Server", jTextRemote.getText());
				appSettings.setInt("RemotePort", (Integer)jSpinRemotePort.getValue());
				appSettings.setBoolean("LocalConnection", false);
			}
		}		
				
		return true;
	}

	public Result getResult() 
	{
		return result;
	}

	/**
	 * This method initializes jButtonDatabase	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonDatabase() 
	{
		if (jButtonDatabase == null) 
		{
			jButtonDatabase = new JButton();
			
			jButtonDatabase.setPreferredSize(new Dimension(18, 18));
			// The icon is resolved through the class loader, so the path is relative to the
			// class-path root and has no leading slash.
			jButtonDatabase.setIcon(new ImageIcon(getClass().getClassLoader().getResource("goblin/client/gui/images/16x16/dirchooser.png")));
			jButtonDatabase.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{         
					// The chooser starts at whatever path is typed. Only an approved choice
					// overwrites the field, and it does so with the absolute path.
					File selectedFile = new File(jTextLocalDirectory.getText());
					JDirectoryChooser fileChooser = new JDirectoryChooser(selectedFile);
					
					if (fileChooser.showOpenDialog(ConnectionDialog.this) == JFileChooser.APPROVE_OPTION)
						jTextLocalDirectory.setText(fileChooser.getSelectedFile().getAbsolutePath());					
				}
			});
		}
		
		return jButtonDatabase;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() 
	{
		if (jPanel1 == null) 
		{
			jPanel1 = new JPanel();
		}
								
		return jPanel1;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			jPanel2 = new JPanel();
		}
		return jPanel2;
	}

	/**
	 * This method initializes jSpinLocalPort	
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	private JSpinner getJSpinLocalPort() 
	{
		if (jSpinLocalPort == null) 
		{
			jSpinLocalPort = new JSpinner();
			jSpinLocalPort.setPreferredSize(new Dimension(70, 20));
			// Initial value 1, range 1 to 65535, step 1, which is the range of TCP port numbers.
			jSpinLocalPort.setModel(new SpinnerNumberModel(1, 1, 65535, 1));
		}
		return jSpinLocalPort;
	}

	/**
	 * This method initializes jSpinRemotePort	
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	private JSpinner getJSpinRemotePort() 
	{
		if (jSpinRemotePort == null) 
		{
			jSpinRemotePort = new JSpinner();
			jSpinRemotePort.setPreferredSize(new Dimension(70, 20));
			// Uses the same model bounds as the local port spinner.
			jSpinRemotePort.setModel(new SpinnerNumberModel(1, 1, 65535, 1));
		}
		return jSpinRemotePort;
	}

}
