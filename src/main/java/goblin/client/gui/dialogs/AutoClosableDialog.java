package goblin.client.gui.dialogs;

import goblin.client.Controller;
import goblin.client.messaging.LocalMessage;
import goblin.client.messaging.MessageProcessor;
import goblin.common.messages.Message;
import goblin.common.messages.MessageConnection;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.util.Collection;

/**
 * This class represents an re-usable dialog.
 * Reusable dialogs are closed (i.e. made invisible) automatically when a logout or clear request is received.
 *
 */
public class AutoClosableDialog extends EscapeDialog implements MessageProcessor { 
	/**
	 * Stays null when created without a controller. Such a dialog gets no messages, and hiding it
	 * has nothing to unregister.
	 */
	private Controller controller;
	
	// Boolean indicating approval status of this dialog.
	private boolean approved;
	
	
	/**
	 * Create a new instance while registering the controller.
	 * @see java.awt.Dialog#Dialog()
	 * @param controller The controller.
	 * @throws HeadlessException
	 */
	public AutoClosableDialog(Controller controller) throws HeadlessException {
		registerController(controller);
	}

	
	/**
	 * Create a new instance while registering the controller.
	 * @see java.awt.Dialog#Dialog(Dialog, boolean)
	 * @param controller The controller.
	 * @throws HeadlessException
	 */
	public AutoClosableDialog(Controller controller, Dialog owner, boolean modal)
			throws HeadlessException {
		super(owner, modal);
		registerController(controller);
	}

	
	/**
	 * Create a new instance while registering the controller.
	 * @see java.awt.Dialog#Dialog(Dialog, String, boolean, GraphicsConfiguration)
	 * @param controller The controller.
	 * @throws HeadlessException
	 */
	public AutoClosableDialog(Controller controller, Dialog owner, String title, boolean modal,GraphicsConfiguration gc)
			throws HeadlessException {
		super(owner, title, modal, gc);
		registerController(controller);
	}

	
	/**
	 * Create a new instance while registering the controller.
	 * @see java.awt.Dialog#Dialog(Dialog, String, boolean)
	 * @param controller The controller.
	 * @throws HeadlessException
	 */
	public AutoClosableDialog(Controller controller, Dialog owner, String title, boolean modal)
			throws HeadlessException {
		super(owner, title, modal);
		registerController(controller);
	}

	
	/**
	 * Create a new instance while registering the controller.
	 * @see java.awt.Dialog#Dialog(Dialog, String)
	 * @param controller The controller.
	 * @throws HeadlessException
	 */
	public AutoClosableDialog(Controller controller, Dialog owner, String title)
			throws HeadlessException {
		super(owner, title);
		registerController(controller);
	}

	
	/**
	 * Create a new instance while registering the controller.
	 * @see java.awt.Dialog#Dialog(Dialog)
	 * @param controller The controller.
	 * @throws HeadlessException
	 */
	public AutoClosableDialog(Controller controller, Dialog owner)
			throws HeadlessException {
		super(owner);
		registerController(controller);
	}

	
	/**
	 * Create a new instance while registering the controller.
	 * @see java.awt.Dialog#Dialog(Frame, boolean)
	 * @param controller The controller.
	 * @throws HeadlessException
	 */
	public AutoClosableDialog(Controller controller, Frame owner, boolean modal)
			throws HeadlessException {
		super(owner, modal);
		registerController(controller);
	}

	
	/**
	 * Create a new instance while registering the controller.
	 * @see java.awt.Dialog#Dialog(Frame, String, boolean, GraphicsConfiguration)
	 * @param controller The controller.
	 * @throws HeadlessException
	 */
	public AutoClosableDialog(Controller controller, Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
		registerController(controller);
	}

	
	/**
	 * Create a new instance while registering the controller.
	 * @see java.awt.Dialog#Dialog(Frame, String, boolean)
	 * @param controller The controller.
	 * @throws HeadlessException
	 */
	public AutoClosableDialog(Controller controller, Frame owner, String title, boolean modal)
			throws HeadlessException {
		super(owner, title, modal);
		registerController(controller);
	}

	
	/**
	 * Create a new instance while registering the controller.
	 * @see java.awt.Dialog#Dialog(Frame, String)
	 * @param controller The controller.
	 * @throws HeadlessException
	 */
	public AutoClosableDialog(Controller controller, Frame owner, String title)
			throws HeadlessException {
		super(owner, title);
		registerController(controller);
	}

	
	/**
	 * Create a new instance while registering the controller.
	 * @see java.awt.Dialog#Dialog(Frame)
	 * @param controller The controller.
	 * @throws HeadlessException
	 */
	public AutoClosableDialog(Controller controller, Frame owner) throws HeadlessException {
		super(owner);
		registerController(controller);
	}
	
	/**
	 * A null controller is skipped silently.
	 */
	private void registerController(Controller controller) {
		if (controller != null) {
			this.controller = controller;
			// This is the only place the dialog is added as a processor.
			controller.addProcessor(this);
		}
	}
	
	/**
	 * @return The controller.
	 */
	public Controller getController() {
		return controller;
	}
	
	/**
	 * Determines whether or not the contents of the dialog box was approved by the user.
	 * @return Boolean indicating if the contents of the dialog box was approved by the user.
	 */
	public boolean isApproved() {
		return approved;
	}

	
	/**
	 * Sets the approval status of this dialog.
	 * @param approved Boolean indicating if the contents of the dialog box was approved by the user.
	 */
	protected void setApproved(boolean approved) {
		this.approved = approved;
	}


	public void setVisible(boolean b) {
		if (!b && controller != null) {
			// Hiding removes the dialog as a processor, and showing it again adds it back, so a
			// reused dialog still closes on logout or clear.
			controller.deleteProcessor(this);
		}
		if (b && controller != null) {
			controller.addProcessor(this);
		}
		
		if (b) {
			// Reset before the super call: for a modal dialog, super.setVisible(true) blocks until
			// the dialog is hidden. Resetting afterwards would wipe the user's answer.
			approved = false;
		}
		
		super.setVisible(b);
	}
	
	/**
	 * Processes all the messages included in the supplied collection.
	 * @param mc The messages to be processed.
	 */
	public void processMessages(Collection<Message> mc) {
		// Only logout requests and CLEAR local messages close the dialog; every other message
		// class is ignored.
		for (Message msg:mc) {
			switch (msg.getMessageClass()) {
				case MessageConnection.MESSAGE_CLASS: // logout request
					setVisible(false);
					break;
				
				case LocalMessage.MESSAGE_CLASS: // local message
					// This cast requires every message of that class to be a LocalMessage.
					LocalMessage lm = (LocalMessage)msg;
					if (lm.getMessageType() == LocalMessage.MessageType.CLEAR) {
						setVisible(false);
					}
					break;
			}
		}
	}
	
	/**
	 * Each message is handled on its own, so no batch setup or teardown is needed.
	 */
	public void preProcessMessages() {
		// Nothing to do.
	}
	
	public void postProcessMessages() {
		// Nothing to do.
	}


}
