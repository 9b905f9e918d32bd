/*
 * Menu action that closes the controller's database connection by calling disconnect(), with no
 * dialog and no confirmation step.
 */
package goblin.client.actions;

import java.awt.event.ActionEvent;

/**
 * Verbindung zur Datenbank trennen
 */
public class FileDisconnect extends GoblinAction
{
	public static final String KEY = "Action.Disconnect";
	
	/**
	 * Konstruktor
	 * 
	 * @param callback <code>GoblinActionCallback</code>
	 */
	public FileDisconnect(GoblinActionCallback callback)
	{
		super(callback, KEY);
	}


	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		getController().disconnect();
	}
}
