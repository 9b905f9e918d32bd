/*
 * Menu action that opens the about dialog, built from the controller and main frame that the
 * action callback supplies; the dialog is created anew on each call and made visible.
 */
package goblin.client.actions;

import goblin.client.gui.dialogs.AboutDialog;

import java.awt.event.ActionEvent;

/**
 * Öffnet den About Dialog.
 */
public class About extends GoblinAction
{
	public static final String KEY = "Action.About";

	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public About(GoblinActionCallback callback)
	{
		super(callback, KEY);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		new AboutDialog(getController(), getFrame()).setVisible(true);
	}
}
