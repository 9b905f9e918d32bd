/*
 * Modal dialog that edits the application settings for downloading the EGF rating list: the
 * download address and an optional proxy with optional user authentication. The constructor builds
 * the controls and then fills them from the controller's ApplicationSettings. OK writes the
 * controls back, marks the dialog approved and hides it, while Cancel only hides it. The proxy and
 * authentication check boxes decide which fields are enabled, and the password goes either into
 * the saved settings or into a memory-only property, depending on its check box.
 */
package goblin.client.gui.dialogs;

import goblin.client.ApplicationSettings;
import goblin.client.Controller;
import goblin.client.i18n.GuiMessages;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Asks for the address of the EGF rating list and the proxy to download it through. The settings
 * are saved when the user approves; the proxy password only in memory unless it is to be saved.
 */
public class EGFDownload extends AutoClosableDialog {
	private static final long serialVersionUID = 1L;

	private JTextField jTextAddress;
	private JCheckBox jCheckProxy;
	private JLabel jLabelServer;
	private JTextField jTextServer;
	private JLabel jLabelPort;
	private JSpinner jSpinPort;
	private JCheckBox jCheckAuth;
	private JLabel jLabelName;
	private JTextField jTextName;
	private JLabel jLabelPassword;
	private JPasswordField jTextPassword;
	private JCheckBox jCheckSavePassword;

	public EGFDownload(Controller controller, Frame owner) {
		super(controller, owner, true);
		// initGUI must run before loadSettings, which fills the fields it creates. pack comes
		// after both so the size fits, and centring on the owner needs that final size.
		initGUI();
		loadSettings();
		pack();
		setLocationRelativeTo(owner);
	}

	private void initGUI() {
		setTitle(GuiMessages.getString("EGFDownload.Title"));
		getContentPane().setLayout(new GridBagLayout());
		jTextAddress = new JTextField();
		// The address field's preferred width sets the dialog's width, because pack sizes the
		// dialog from preferred sizes.
		jTextAddress.setPreferredSize(new Dimension(350, 20));
		addRow(0, new JLabel(GuiMessages.getString("EGFDownload.Address")), jTextAddress);
		jCheckProxy = new JCheckBox(GuiMessages.getString("EGFDownload.UseProxy"));
		addRow(1, jCheckProxy, null);
		jLabelServer = new JLabel(GuiMessages.getString("EGFDownload.Server"));
		jTextServer = new JTextField();
		addRow(2, jLabelServer, jTextServer);
		jLabelPort = new JLabel(GuiMessages.getString("EGFDownload.Port"));
		// The port range is 1 to 65535 with an int model, so getValue returns the Integer that
		// saveSettings casts.
		jSpinPort = new JSpinner(new SpinnerNumberModel(8080, 1, 65535, 1));
		addRow(3, jLabelPort, jSpinPort);
		jCheckAuth = new JCheckBox(GuiMessages.getString("EGFDownload.UseAuth"));
		addRow(4, jCheckAuth, null);
		jLabelName = new JLabel(GuiMessages.getString("EGFDownload.Name"));
		jTextName = new JTextField();
		addRow(5, jLabelName, jTextName);
		jLabelPassword = new JLabel(GuiMessages.getString("EGFDownload.Password"));
		jTextPassword = new JPasswordField();
		addRow(6, jLabelPassword, jTextPassword);
		jCheckSavePassword = new JCheckBox(GuiMessages.getString("EGFDownload.SavePassword"));
		addRow(7, jCheckSavePassword, null);

		// One listener serves both check boxes, since either change can alter the enabled state of
		// the authentication fields.
		ActionListener update = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateEnabledState();
			}
		};
		jCheckProxy.addActionListener(update);
		jCheckAuth.addActionListener(update);

		JButton jButtonOk = new JButton(GuiMessages.getString("EGFDownload.Ok"));
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The settings are saved before the dialog is marked approved and hidden, so code
				// waiting on the modal dialog finds them already stored.
				saveSettings();
				setApproved(true);
				setVisible(false);
			}
		});
		JButton jButtonCancel = new JButton(GuiMessages.getString("EGFDownload.Cancel"));
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Cancel hides the dialog without saving and without calling setApproved.
				setVisible(false);
			}
		});
		getContentPane().add(jButtonOk, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 10, 10, 10), 0, 0));
		getContentPane().add(jButtonCancel, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 0, 10, 10), 0, 0));
		// Pressing Enter in the dialog triggers OK and so saves the settings.
		getRootPane().setDefaultButton(jButtonOk);
	}

	/**
	 * A label (or check box) in the first column and its field, if any, spanning the others.
	 */
	private void addRow(int row, Component label, Component field) {
		// A row without a field lets the label or check box span all three columns. With a field,
		// the label takes column 0 and the field takes columns 1 and 2, stretched horizontally.
		getContentPane().add(label, new GridBagConstraints(0, row, field == null ? 3 : 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		if (field != null)
			getContentPane().add(field, new GridBagConstraints(1, row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 10), 0, 0));
	}

	/**
	 * The proxy fields are enabled only with a proxy, the user fields only with authentication.
	 */
	private void updateEnabledState() {
		boolean proxy = jCheckProxy.isSelected();
		// Authentication counts only with a proxy. With the proxy off and authentication checked,
		// the name and password fields are disabled, while jCheckAuth keeps its selection for
		// later.
		boolean auth = proxy && jCheckAuth.isSelected();
		for (Component component : new Component[] { jLabelServer, jTextServer, jLabelPort, jSpinPort, jCheckAuth })
			component.setEnabled(proxy);
		for (Component component : new Component[] { jLabelName, jTextName, jLabelPassword, jTextPassword, jCheckSavePassword })
			component.setEnabled(auth);
	}

	private void loadSettings() {
		ApplicationSettings settings = getController().getAppSettings();
		jTextAddress.setText(settings.getString(ApplicationSettings.EGF_DATABASE));
		jCheckProxy.setSelected(settings.getBoolean(ApplicationSettings.PROXY_USE_PROXY));
		jTextServer.setText(settings.getString(ApplicationSettings.PROXY_SERVER));
		jSpinPort.setValue(settings.getInt(ApplicationSettings.PROXY_PORT));
		jCheckAuth.setSelected(settings.getBoolean(ApplicationSettings.PROXY_USE_AUTH));
		jTextName.setText(settings.getString(ApplicationSettings.PROXY_NAME));
		// The save flag decides where the password is read from: the persisted settings when
		// saving is on, otherwise the memory-only property set by an earlier OK.
		boolean save = settings.getBoolean(ApplicationSettings.PROXY_PASS_SAVE);
		jCheckSavePassword.setSelected(save);
		jTextPassword.setText(save ? settings.getString(ApplicationSettings.PROXY_PASS)
				: settings.getMemoryOnlyProperty(ApplicationSettings.PROXY_PASS));
		// A programmatic setSelected fires no action event, so the enabled state is set explicitly
		// once all fields are loaded.
		updateEnabledState();
	}

	private void saveSettings() {
		ApplicationSettings settings = getController().getAppSettings();
		// Every field is saved whether enabled or not, so proxy details typed earlier persist
		// while the proxy is switched off.
		settings.setString(ApplicationSettings.EGF_DATABASE, jTextAddress.getText());
		settings.setBoolean(ApplicationSettings.PROXY_USE_PROXY, jCheckProxy.isSelected());
		settings.setString(ApplicationSettings.PROXY_SERVER, jTextServer.getText());
		settings.setInt(ApplicationSettings.PROXY_PORT, (Integer) jSpinPort.getValue());
		settings.setBoolean(ApplicationSettings.PROXY_USE_AUTH, jCheckAuth.isSelected());
		settings.setString(ApplicationSettings.PROXY_NAME, jTextName.getText());
		settings.setBoolean(ApplicationSettings.PROXY_PASS_SAVE, jCheckSavePassword.isSelected());
		// getPassword returns a char array, which is turned into a String for the settings.
		String password = new String(jTextPassword.getPassword());
		if (jCheckSavePassword.isSelected()) {
			settings.setString(ApplicationSettings.PROXY_PASS, password);
		} else {
			// Without the save flag, the persisted password is cleared and the new one is kept
			// only in memory, so turning saving off also removes a password stored earlier.
			settings.setString(ApplicationSettings.PROXY_PASS, "");
			settings.setMemoryOnlyProperty(ApplicationSettings.PROXY_PASS, password);
		}
	}
}
