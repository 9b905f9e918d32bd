/*
 * Handles one request on the EGF player database, chosen by whether compressed bytes were given.
 * With bytes, call imports them, reports the new item count as an info message and queues an
 * update carrying the freshly compressed player list; without bytes, it only replies with the
 * current compressed list. Failures are reported through the local listener info.
 */
package goblin.server.handler.Tasks;

import goblin.common.messages.MessageEgf;
import goblin.common.messages.MessageError;
import goblin.server.AllreadyHandledException;
import goblin.server.communication.ListenerInfoLocal;
import goblin.server.handler.GoblinTask;
import goblin.server.handler.ServiceSet;

public class TaskEgfDatabase extends GoblinTask {

	/**
	 * Null selects the read request in call; non-null selects the import.
	 */
	private byte[] egfDatabaseCompressed;

	public TaskEgfDatabase(ListenerInfoLocal listener, ServiceSet services, byte[] egfDatabaseCompressed) {
		super(listener, services);
		this.egfDatabaseCompressed = egfDatabaseCompressed;
	}

	@Override
	public Object call() throws AllreadyHandledException {
		if (egfDatabaseCompressed != null) {
			// Request zum Import
			try {
				getServices().getServiceEgf().importEGFDatabase(egfDatabaseCompressed);
			} catch (Exception e) {
				// Server kann nicht Importieren
				getLocalInfo().throwAllreadyHandledException("server.egf.error.import", MessageError.ErrorType.EXCEPTION);
				// This throw ends the import path, so no count or update message follows a failed
				// import.
				throw new AllreadyHandledException();
			}
			// Read after the import, so the count reflects the newly imported data.
			int count = getServices().getServiceEgf().getNumberOfItems();
			getLocalInfo().addMessage(new MessageError("server.egf.info.import", MessageError.ErrorType.INFO, Integer.valueOf(count)));
			// The new list goes to every client of this tournament, so none keeps the old one.
			try {
				MessageEgf update = new MessageEgf(getServices().getServiceEgf().getCompressedEgfPlayers(), MessageEgf.Type.UPDATE);
				update.setAffectsTournament(getLocalInfo().getRegisteredTournament());
				getLocalInfo().addMessage(update);
			} catch (Exception e) {
				getLocalInfo().throwAllreadyHandledException("server.egf.error.read", MessageError.ErrorType.EXCEPTION);
			}
		} else {
			try {
				// Request zum Auslesen
				byte[] comp = getServices().getServiceEgf().getCompressedEgfPlayers();
				getLocalInfo().addMessage(new MessageEgf(comp, MessageEgf.Type.REQUEST));
			} catch (Exception e) {
				// Server kann nicht Auslesen
				getLocalInfo().throwAllreadyHandledException("server.egf.error.read", MessageError.ErrorType.EXCEPTION);
			}
		}
		// The result is always null; output travels only as queued messages.
		return null;
	}

}
