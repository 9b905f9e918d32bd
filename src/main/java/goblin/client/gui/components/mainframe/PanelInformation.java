package goblin.client.gui.components.mainframe;

import goblin.client.Controller;
import goblin.client.gui.components.dialogs.PanelTournamentInfo;
import goblin.common.messages.MessageItemChanged;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.common.objects.TournamentMode;

import java.awt.BorderLayout;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BorderFactory;

/**
 * The "Tournament" panel of the main window: the open tournament's data, read-only. Editing is
 * done in the tournament options.
 */
public class PanelInformation extends BasePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Set when a message changed the tournament; the panel is rebuilt once after the batch.
	 */
	private boolean changed;

	public PanelInformation(Controller controller) {
		super(controller);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
	}

	@Override
	protected void processItemChanged(MessageItemChanged message) {
		super.processItemChanged(message);
		if (message.getIdentifiable().getType() == TournamentInfo.TYPE && message.getChangeType() != MessageItemChanged.ChangeType.DELETE)
			changed = true;
	}

	@Override
	public void postProcessMessages() {
		super.postProcessMessages();
		if (changed) {
			changed = false;
			showTournament(getController().getSubTournaments().getInfo());
		}
	}

	/**
	 * The supported modes are known only once connected, so the view is built anew each time.
	 */
	private void showTournament(TournamentInfo info) {
		removeAll();
		if (info != null) {
			SortedSet<TournamentMode> modes = getController().getSubTournaments().getSupportedModes();
			PanelTournamentInfo panel = new PanelTournamentInfo(modes != null ? modes : new TreeSet<TournamentMode>());
			panel.setInfo(info);
			panel.setEditing(true);
			panel.setEnabled(false);
			add(panel, BorderLayout.NORTH);
		}
		revalidate();
		repaint();
	}

	@Override
	protected void clear() {
		showTournament(null);
	}
}
