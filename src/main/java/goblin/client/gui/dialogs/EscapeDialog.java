package goblin.client.gui.dialogs;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * A dialog that the Escape key closes as its Cancel button does: it is hidden, so a reusable
 * dialog can be shown again and its answer stays unapproved.
 */
public class EscapeDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public EscapeDialog() throws HeadlessException {
		super();
	}

	public EscapeDialog(Dialog owner) throws HeadlessException {
		super(owner);
	}

	public EscapeDialog(Dialog owner, boolean modal) throws HeadlessException {
		super(owner, modal);
	}

	public EscapeDialog(Dialog owner, String title) throws HeadlessException {
		super(owner, title);
	}

	public EscapeDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
		super(owner, title, modal);
	}

	public EscapeDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) throws HeadlessException {
		super(owner, title, modal, gc);
	}

	public EscapeDialog(Frame owner) throws HeadlessException {
		super(owner);
	}

	public EscapeDialog(Frame owner, boolean modal) throws HeadlessException {
		super(owner, modal);
	}

	public EscapeDialog(Frame owner, String title) throws HeadlessException {
		super(owner, title);
	}

	public EscapeDialog(Frame owner, String title, boolean modal) throws HeadlessException {
		super(owner, title, modal);
	}

	public EscapeDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}

	/**
	 * Every constructor builds the root pane here, so Escape is bound whichever one is used.
	 */
	@Override
	protected JRootPane createRootPane() {
		JRootPane rootPane = super.createRootPane();
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		rootPane.getActionMap().put("escape", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		return rootPane;
	}
}
