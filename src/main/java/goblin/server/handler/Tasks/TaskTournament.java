/*
 * A task that, when called, asks the tournament service to open the tournament with the stored id
 * for this task's listener info, then returns null.
 */
package goblin.server.handler.Tasks;

import goblin.common.objects.Id;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.server.communication.ListenerInfoLocal;
import goblin.server.handler.GoblinTask;
import goblin.server.handler.ServiceSet;

public class TaskTournament extends GoblinTask {
	private Id<TournamentInfo> id;
	
	public TaskTournament(ListenerInfoLocal localInfo, ServiceSet services, Id<TournamentInfo> id) {
		super(localInfo, services);
		
		this.id = id; 
	}

	@Override
	public Object call() throws Exception {
		getServices().getServiceTournaments().openTournament(getLocalInfo(), id);
		
		return null;
	}
}
