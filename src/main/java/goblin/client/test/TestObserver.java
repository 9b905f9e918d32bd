/*
 * Records pairing and score-computation notifications as two flags and wakes threads waiting on
 * this instance after each message batch. The query methods read the controller's connection and
 * current tournament. The flags are only ever set to true here; only the setters clear them.
 */
package goblin.client.test;

import goblin.client.Controller;
import goblin.client.messaging.MessageProcessor;
import goblin.common.messages.Message;
import goblin.common.messages.MessageNotification;
import goblin.common.objects.Tournament.TournamentInfo;

import java.util.Collection;

public class TestObserver implements MessageProcessor {

	private Controller controller;
	private boolean accounted;
	private boolean paired;

	public TestObserver(Controller controller) {
		this.controller = controller;
	}

	public void preProcessMessages() {
	}

	public void processMessages(Collection<Message> messages) {
		for (Message msg: messages) {
			if (msg.getMessageClass() == MessageNotification.MESSAGE_CLASS) {
				switch (((MessageNotification)msg).getType()) {
				case MADE_PAIRING:
					paired = true;
					break;
				case COMPUDED_SCORES:
					accounted = true;
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * notifyAll needs this object's monitor, hence the synchronized block. Waiters wake after
	 * every batch even when no flag changed, so they must recheck the flag they wait for.
	 */
	public void postProcessMessages() {
		synchronized (this) {
			this.notifyAll();
		}
	}

	public TournamentInfo getInfo() {
		return controller.getSubTournaments().getInfo();
	}

	/**
	 * The other checks go through this first, so getInfo() is dereferenced only when it is
	 * non-null.
	 */
	public boolean isTournamentLoaded() {
		return controller.getConnectionInfo().isConnected() && getInfo() != null;
	}

	public boolean doesNameMatch(String name) {
		return isTournamentLoaded() && getInfo().getName().equals(name);
	}

	public boolean isRightPlayersCount(int count) {
		return isTournamentLoaded() && 
		   	controller.getSubPlayers().getPlayers(true).size() == count;
	}

	public boolean isRatingValid() {
		return isTournamentLoaded() && getInfo().isRatingValid();
	}

	public boolean isAccounted() {
		return accounted;
	}

	public void setAccounted(boolean accounted) {
		this.accounted = accounted;
	}

	public boolean isPaired() {
		return paired;
	}

	public void setPaired(boolean paired) {
		this.paired = paired;
	}

}
