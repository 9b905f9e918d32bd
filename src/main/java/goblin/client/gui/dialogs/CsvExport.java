/*
 * Dialog that shows a CsvFilter panel, set to export mode, above Ok and Cancel buttons. Ok calls
 * setApproved(true) and hides the dialog, while Cancel only hides it. Callers read the chosen
 * options through getCsvFilter once the dialog is hidden.
 */
package goblin.client.gui.dialogs;

import goblin.client.Controller;
import goblin.client.gui.components.dialogs.CsvFilter;
import goblin.client.i18n.GuiMessages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

public class CsvExport extends AutoClosableDialog {

	private CsvFilter csvFilter;
	private JButton jButtonOk;
	private JButton jButtonCancel;
	
	/**
	 * Returns an instance built by the private constructor, which skips initGUI, so its components
	 * are all null.
	 */
	public static Object getGUIBuilderInstance()
	{
		return new CsvExport();
	}
	
	private CsvExport()
	{
		super(null);
	}
	
	public CsvExport(Controller controller, JFrame parent)
	{
		super(controller, parent, true);
		initGUI();
	}

	private void initGUI() 
	{
		// Any exception during construction is printed and swallowed, which can leave the dialog
		// only partly built.
		try 
		{
			GridBagLayout thisLayout = new GridBagLayout();
			getContentPane().setLayout(thisLayout);
			setResizable(false);
								
			csvFilter = new CsvFilter();
			getContentPane().add(csvFilter, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			csvFilter.setExport(true);			

			
			{
				jButtonOk = new JButton();
				getContentPane().add(jButtonOk, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
				jButtonOk.setText(GuiMessages.getString("CsvExport.Ok"));
				jButtonOk.setPreferredSize(new Dimension(110, 26));
				jButtonOk.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Approval is set before the dialog is hidden, so the flag is already
							// in place when the dialog closes.
							setApproved(true);
							setVisible(false);
						}
				});
			}
			{
				jButtonCancel = new JButton();
				getContentPane().add(jButtonCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
				jButtonCancel.setText(GuiMessages.getString("CsvExport.Cancel"));
				jButtonCancel.setPreferredSize(new Dimension(110, 26));
				jButtonCancel.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Cancel never calls setApproved.
							setVisible(false);
						}
				});
			}
			this.getRootPane().setDefaultButton(jButtonOk);

							
			// pack sizes the dialog from the filter panel and the buttons' 110x26 preferred sizes.
			// Centering comes afterwards so that it uses the packed size.
			pack();
			setLocationRelativeTo(getOwner());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public CsvFilter getCsvFilter()
	{
		return csvFilter;
	}
}
