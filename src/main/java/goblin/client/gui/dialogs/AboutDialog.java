/*
 * Modal about dialog showing a splash image, the RTF license text in a scroll pane, and an OK
 * button that hides it. The constructor loads the license before building the components, because
 * initGUI copies the license field into the text pane at build time. The license file name comes
 * from the localised AboutDialog.License message, so each language can name its own file.
 */
package goblin.client.gui.dialogs;

import goblin.client.Controller;
import goblin.client.i18n.GuiMessages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * This class represents the about dialog.
 */
public class AboutDialog extends AutoClosableDialog {
	private JLabel jLabel1;
	private JButton jButton1;
	private JTextPane jTextPane1;
	private JScrollPane jScrollPane1;
	
	private String license;
	
	
	/**
	 * @return The instance required by WindowBuilder
	 */
	public static Object getGUIBuilderInstance() {
		// A null controller is accepted, because the base class skips processor registration when
		// the controller is null.
		return new AboutDialog(null, null);
	}

	/**
	 * Creates a new instance, and initizalizes it.
	 * @param controller The controller.
	 * @param parent The parent GUI window.
	 */
	public AboutDialog(Controller controller, JFrame parent) {
		super(controller, parent, true);
		getLicense(); 
		initGUI();
		this.setLocationRelativeTo(parent);
	}

	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			this.getContentPane().setLayout(thisLayout);
			this.getContentPane().setBackground(new Color(252,227,210));
			this.setTitle(GuiMessages.getString("AboutDialog.Title"));
			this.setResizable(false);
			{
				jLabel1 = new JLabel();
				this.getContentPane().add(jLabel1, 
						new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 20, 20, 20), 0, 0));
				jLabel1.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("goblin/client/gui/images/misc/splash.jpg")));
			}
			{
				jButton1 = new JButton();
				this.getContentPane().add(jButton1, 
						new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 0, 20, 0), 0, 0));
				jButton1.setText(GuiMessages.getString("AboutDialog.Ok"));
				jButton1.setPreferredSize(new Dimension(110, 26));
				jButton1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// Hiding instead of disposing lets the dialog be shown again, and the base
						// class drops it from the controller's processors when it hides.
						setVisible(false);
					}
				});
			}
			{
				jScrollPane1 = new JScrollPane();
				// Row 1 sits between the image in row 0 and the button in row 2. Only this cell
				// has a vertical weight and BOTH fill, so it takes any extra height.
				this.getContentPane().add(jScrollPane1, 
						new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 40, 0, 40), 0, 0));
				{
					jTextPane1 = new JTextPane();
					jScrollPane1.setViewportView(jTextPane1);
					jTextPane1.setSize(467, 150);
					jTextPane1.setPreferredSize(new Dimension(467, 150));
					jTextPane1.setEditable(false);
					jTextPane1.setContentType("text/rtf");
					
					jTextPane1.setText(license);
					// Moving the caret to the start makes the scroll pane open at the top of the
					// license.
					jTextPane1.setCaretPosition(0);
				}
			}
			// Pressing Enter activates the OK button.
			this.getRootPane().setDefaultButton(jButton1);
			this.pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Retrieves the license for the about dialog content pane.
	 */
	private void getLicense() {
		try {
			InputStream i = ClassLoader.getSystemResourceAsStream("goblin/client/i18n/" +
					GuiMessages.getString("AboutDialog.License"));
			byte[] buffer = i.readAllBytes();
			i.close();
			// The bytes are decoded with the platform default charset.
			license = new String(buffer);
		} catch (IOException e) {
			// After a read error the text pane is shown empty.
			license = "";
		}
	}

}
