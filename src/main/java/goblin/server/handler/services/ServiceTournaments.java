/*
 * Handles tournament and round-state requests from a connected client: creating, deleting, loading
 * and updating them through the SQL map, keeping the server cache current and queuing change
 * messages on the caller. The public entry points check the object or id type and pass tournaments
 * or states to private database methods, and most of those open their own transaction. The batch
 * methods open a transaction around the per-object calls. getInfo is the shared loader and cache
 * filler. SQL failures are logged and reported through the caller as AllreadyHandledException.
 * Rating changes lower the tournament's first invalid round and queue a score computation.
 */
package goblin.server.handler.services;

import goblin.common.messages.MessageError;
import goblin.common.messages.MessageError.ErrorType;
import goblin.common.messages.MessageItemChanged;
import goblin.common.messages.MessageItemChanged.ChangeType;
import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Impl.PlayerImpl;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.State;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.common.objects.Tournament.TournamentProperties;
import goblin.server.AllreadyHandledException;
import goblin.server.communication.ListenerInfoLocal;
import goblin.server.handler.ServiceSet;
import goblin.server.handler.Tasks.TaskComputeScores;
import goblin.server.handler.parents.Service;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implements handling of tournament related database access.
 */
public class ServiceTournaments extends Service {

	// logging

	private final static Logger logger =
		Logger.getLogger(ServiceTournaments.class);

	// construction

	public ServiceTournaments(ServiceSet services) throws IOException {
		super(services);
	}

	// Handling create object

	public void createObject(ListenerInfoLocal caller, Identifiable object)
			throws AllreadyHandledException {
		// Anything that is not a TournamentInfo is ignored without a message, so a mixed list
		// passed to createAllObjects creates only the tournaments.
		if(!(object instanceof TournamentInfo))
			return;
		TournamentInfo tournament = (TournamentInfo)object;

		// configure properties object

		TournamentProperties properties =
			getServices().getModesHandler().getProperties(
				tournament.getMode());
		// Only the misc settings of the client-supplied properties are kept; every other setting
		// comes from the object the modes handler returns for the tournament's mode.
		properties.setMisc(tournament.getProperties().getMisc());
		tournament.setProperties(properties);
		// Links in both directions, so the tournament and its properties each point at the other
		// before anything is inserted.
		properties.setInfo(tournament);

		// database access

		createTournamentDB(tournament, caller);
	}

	/**
	 * Creates all the objects within one transaction.
	 */
	public void createAllObjects(ListenerInfoLocal caller,
			List<? extends Identifiable> objects) throws AllreadyHandledException {

		try {
			startTransaction();
			try {
				for(Iterator<? extends Identifiable> i = objects.iterator(); i.hasNext(); ) {
					Identifiable object = i.next();
					// If createObject throws AllreadyHandledException, the loop ends before
					// commitTransaction, but the finally block still calls endTransaction.
					createObject(caller, object);
				}

				commitTransaction();
			} finally {
				endTransaction();
			}
		} catch(SQLException sqle) {
			logger.error("failed to manage transaction", sqle); //$NON-NLS-1$

			caller.throwAllreadyHandledException("server.common.error.write",                              //$NON-NLS-1$
								MessageError.ErrorType.EXCEPTION);
		}
	}

	// Handling delete object

	public void deleteObject(ListenerInfoLocal caller, Id id)
			throws AllreadyHandledException {
		// Only tournament ids are handled here; ids of any other type are skipped without a
		// message.
		if(id.getType().equals(TournamentInfo.class)) {
			deleteTournament(caller, id);
		}
	}

	/**
	 * Deletes all the objects within one transaction.
	 */
	public void deleteAllObjects(ListenerInfoLocal caller, List<Id> ids)
			throws AllreadyHandledException {

		try {
			startTransaction();
			try {
				for(Iterator<Id> i = ids.iterator(); i.hasNext(); ) {
					Id id = i.next();
					deleteObject(caller, id);
				}

				commitTransaction();
			} finally {
				endTransaction();
			}
		} catch(SQLException sqle) {
			logger.error("failed to manage transaction", sqle); //$NON-NLS-1$

			caller.throwAllreadyHandledException("server.common.error.write",                              //$NON-NLS-1$
								MessageError.ErrorType.EXCEPTION);
		}
	}

	// Handling request object

	public void requestObject(ListenerInfoLocal caller, Id objectId)
			throws AllreadyHandledException {
		if(objectId.getType().equals(TournamentInfo.class)) {
			// With EDIT, requestTournamentDB sends only the tournament itself; the per-round
			// states are sent only for REQUESTED.
			requestTournamentDB(objectId, caller, ChangeType.EDIT);
		}
	}

	/**
	 * This operation is not supported.
	 */
	public void requestAllObjects(ListenerInfoLocal caller)
			throws AllreadyHandledException { // not supported
	}

	// Handling updated object

	public void updateObject(ListenerInfoLocal caller, Identifiable object,
			Collection<? extends Identifiable> newBarGroup)
			throws AllreadyHandledException {
		// A full tournament update always passes rating and updateStates as true. It therefore
		// reconciles the State rows and invalidates the rating from round 0.
		if(object instanceof TournamentInfo) {
			TournamentInfo tournament = (TournamentInfo)object;
			updateTournamentDB(tournament, caller, newBarGroup, true, true);
		} else if(object instanceof State) {
			updateStateDB((State)object, caller);
		}
	}

	/**
	 * Merges a single field from the client's edited copy (remote) into a fresh database copy. It
	 * compares the client's original copy (local) with the stored one to detect concurrent
	 * changes. A mismatch adds a warning but does not stop the write.
	 */
	public void updateQuick(ListenerInfoLocal caller, Identifiable remote,
			Identifiable local) throws AllreadyHandledException {
		if(remote instanceof TournamentInfo) {

			try {
				TournamentInfo remoteTournament = (TournamentInfo)remote;
				TournamentInfo localTournament = (TournamentInfo)local;

				// Nothing is written when the joker value is unchanged from the client's original
				// copy.
				if(!remoteTournament.getJoker().equals(localTournament.getJoker())) {

					// reload is true, so the cache is bypassed and the comparison below uses the
					// stored row.
					TournamentInfo currentTournament =
						getInfo(remote.getId(), true);

					if(!localTournament.getJoker().equals(currentTournament.getJoker())) {
						caller.addMessage(new MessageError("server.common.warning.invalid",                   //$NON-NLS-1$
							MessageError.ErrorType.WARNING));
					}

					currentTournament.setJoker(remoteTournament.getJoker());
					// Only the joker is copied onto the stored tournament. Rating and state
					// reconciliation are switched off, so only the properties, tournament row and
					// cache are rewritten.
					updateTournamentDB(currentTournament, caller, false, false);
				}
			} catch(SQLException sqle) {
				logger.error("failed to update joker", sqle); //$NON-NLS-1$

				caller.throwAllreadyHandledException("server.common.warning.read",             //$NON-NLS-1$
									MessageError.ErrorType.EXCEPTION);
			}
		} else if(remote instanceof State) {

			try {
				// Compares whole State objects, so a change in any field, not only the comment,
				// leads to the write.
				if(!remote.equals(local)) {
					State currentState =
						(State)getServices().getDatabase().getSqlMap().queryForObject(
							"selectState", remote.getId());                                                   //$NON-NLS-1$

					if(!local.equals(currentState)) {
						caller.addMessage(
							new MessageError("server.common.warning.invalid",                                 //$NON-NLS-1$
								MessageError.ErrorType.WARNING));
					}

					// Only the comment is taken from the client. The accounted flag keeps its
					// stored value, so updateStateDB normally finds no accounted change and does
					// not invalidate the rating.
					currentState.setComment(((State)remote).getComment());
					updateStateDB(currentState, caller);
				}
			} catch(SQLException sqle) {
				logger.error("failed to update state", sqle); //$NON-NLS-1$

				caller.throwAllreadyHandledException("server.common.error.read",               //$NON-NLS-1$
									MessageError.ErrorType.EXCEPTION);
			}
		}
	}

	/**
	 * Stores all the objects within one transaction.
	 */
	public void updateAllObjects(ListenerInfoLocal caller,
			List<? extends Identifiable> objects) throws AllreadyHandledException {

		try {
			startTransaction();
			try {
				for(Iterator<? extends Identifiable> i = objects.iterator(); i.hasNext(); ) {
					Identifiable object = i.next();
					// A null bar group leaves every player's super bar flag untouched during batch
					// updates.
					updateObject(caller, object, null);
				}

				commitTransaction();
			} finally {
				endTransaction();
			}
		} catch(SQLException sqle) {
			logger.error("failed to manage transaction", sqle); //$NON-NLS-1$

			caller.throwAllreadyHandledException("server.common.error.write",                              //$NON-NLS-1$
								MessageError.ErrorType.EXCEPTION);
		}
	}

	// database access

	private void requestTournamentDB(Id<TournamentInfo> tournamentId, ListenerInfoLocal caller,
			ChangeType type) throws AllreadyHandledException {
		try {
			// Served from the cache when possible (reload false).
			TournamentInfo tournament = getInfo(tournamentId, false);
			caller.addMessage(new MessageItemChanged(tournament, type));

			// For REQUESTED, each round's state follows the tournament. For example, with 3 rounds
			// the states of rounds 1, 2 and 3 are sent as three more messages.
			if(type.equals(ChangeType.REQUESTED)) {
				for(int i = 1; i <= tournament.getRounds(); i++)
					caller.addMessage(new MessageItemChanged(tournament.getState(i),
						type));
			}
		} catch(SQLException sqle) {
			logger.error("failed to load tournament data", sqle); //$NON-NLS-1$

			caller.throwAllreadyHandledException("server.common.error.read",               //$NON-NLS-1$
								MessageError.ErrorType.EXCEPTION);
		}
	}

	private void createTournamentDB(TournamentInfo tournament,
			ListenerInfoLocal caller) throws AllreadyHandledException {

		try {
			startTransaction();
			try {
				int rounds = tournament.getRounds();
				// The tournament is first stored with zero rounds. The later updateTournamentDB
				// call then sees a gap between 0 and the requested count, so updateStates inserts
				// a State row for every round. For example, a request for 5 rounds inserts rows
				// for rounds 1 to 5.
				tournament.setRounds(0);

				// The properties are inserted before the tournament row that refers to them.
				getServices().getDatabase().getSqlMap().insert("insertProperties",                                    //$NON-NLS-1$
					tournament.getProperties());

				getServices().getDatabase().getSqlMap().insert("insertTournament", tournament);                       //$NON-NLS-1$
				getServices().updateCache(tournament, tournament.getId());

				// create rounds

				tournament = tournament.clone();   // create a copy
				tournament.setRounds(rounds);
				// rating is false because a new tournament has no scores to invalidate yet.
				updateTournamentDB(tournament, caller, false, true);

				caller.prepareMessageCollector();
				// Sends the new tournament, its states, players and games back to the creator and
				// registers the creator as a listener on it.
				openTournament(caller, tournament.getId());

				commitTransaction();
			} finally {
				endTransaction();
			}
		} catch(SQLException sqle) {
			logger.error("failed to create tournament", sqle); //$NON-NLS-1$

			caller.throwAllreadyHandledException("server.common.error.write",               //$NON-NLS-1$
								MessageError.ErrorType.EXCEPTION);
		}
	}

	private void updateTournamentDB(TournamentInfo tournament,
			ListenerInfoLocal caller, boolean rating, boolean updateStates)
			throws AllreadyHandledException {
		// Convenience overload that leaves the super bar group unchanged.
		updateTournamentDB(tournament, caller, null, rating, updateStates);
	}

	private void updateTournamentDB(TournamentInfo tournament,
			ListenerInfoLocal caller, Collection<? extends Identifiable> newBarGroup,
			boolean rating, boolean updateStates)
			throws AllreadyHandledException {

		try {
			startTransaction();
			try {
				if(updateStates) {
					// The current tournament comes from the cache when available. Its round count
					// is what the new round count is compared against.
					TournamentInfo currentTournament =
						getInfo(tournament.getId(), false);

					int rounds = currentTournament.getMaximumPairedRound();
					// The round count cannot drop below the highest paired round. For example, if
					// the client asks for 4 rounds but round 6 is paired, rounds is raised to 6
					// and an INFO message carrying 6 is queued.
					if(tournament.getRounds() < rounds) {
						tournament.setRounds(rounds);
						caller.addMessage(new MessageError("server.tournaments.info.round", ErrorType.INFO, //$NON-NLS-1$
							rounds, rounds));
					}

					getServices().getDatabase().getSqlMap().update(
						"updateProperties", tournament.getProperties());                                  //$NON-NLS-1$

					getServices().getDatabase().getSqlMap().update("updateTournament",                    //$NON-NLS-1$
						tournament);
					getServices().updateCache(tournament, tournament.getId());

					// Must run after the current tournament is read and before it is replaced,
					// because it inserts or deletes State rows from the difference between the two
					// round counts.
					updateStates(tournament, currentTournament, caller);
					getServices().getServicePlayers().updateScoreCounts(
						tournament, currentTournament, caller);
				} else {
					getServices().getDatabase().getSqlMap().update(
						"updateProperties", tournament.getProperties());                                //$NON-NLS-1$

					getServices().getDatabase().getSqlMap().update("updateTournament",                  //$NON-NLS-1$
						tournament);
					getServices().updateCache(tournament, tournament.getId());
				}

				// Update super bar group flag of all players

				if(newBarGroup != null) {
					// First clears the flag on players who leave the group and notifies about
					// them. Players staying in the group are notified in the second loop.
					for(Iterator<PlayerImpl> i = getServices().getServicePlayers().getAllPlayersWithCompleteData(
							caller, tournament.getId()).iterator(); i.hasNext();) {
						Player player = i.next();

						if(player.isSuperBarGroupMember() && !newBarGroup.contains(player)) {
							player.setSuperBarGroupMember(false);
							caller.addMessage(new MessageItemChanged(player,
								ChangeType.CHANGE));
						}
					}

					// Resets the flag for every player of the tournament before setting it again
					// for each group member. The database ends up matching newBarGroup exactly.
					getServices().getDatabase().getSqlMap().update(
						"clearSuperBar", tournament.getId());                                             //$NON-NLS-1$

					for(Iterator<? extends Identifiable> i = newBarGroup.iterator(); i.hasNext();) {
						Id<Player> playerId = (Id<Player>)i.next().getId();
						getServices().getDatabase().getSqlMap().update("setSuperBar", playerId);          //$NON-NLS-1$
						caller.addMessage(
							new MessageItemChanged(
								getServices().getServicePlayers().getPlayer(playerId),
								ChangeType.CHANGE));
					}
				}

				if(rating) {
					// invalidateRating acts on the caller's registered tournament, not on the
					// tournament argument. It calls back into this method with rating false, so
					// there is no recursion.
					invalidateRating(caller, 0);
				}

				commitTransaction();
			} finally {
				endTransaction();
			}

			// Queued only after endTransaction and only when no SQLException occurred. A failed
			// update therefore sends no CHANGE.
			caller.addMessage(new MessageItemChanged(tournament, ChangeType.CHANGE));
		} catch(SQLException sqle) {
			logger.error("failed to update tournament properties", sqle); //$NON-NLS-1$

			caller.throwAllreadyHandledException("server.common.error.write",               //$NON-NLS-1$
								MessageError.ErrorType.EXCEPTION);
		}
	}

	private void updateStateDB(State state, ListenerInfoLocal caller)
			throws AllreadyHandledException {

		try {
			// The stored state is read before the transaction starts, so that its accounted flag
			// can be compared with the incoming one.
			State old = (State)getServices().getDatabase().getSqlMap().queryForObject(
				"selectState", state.getId());                                                            //$NON-NLS-1$

			startTransaction();
			try {
				getServices().getDatabase().getSqlMap().update("updateState", state);                                 //$NON-NLS-1$
				// The cache entry is keyed by the caller's registered tournament, not by an id
				// taken from the state.
				getServices().updateCache(state, caller.getRegisteredTournament());

				// Changing whether a round is accounted invalidates ratings from that round on.
				// For example, flipping round 3 lowers ratingInvalidFrom to 3 if it was higher.
				if(state.isAccounted() != old.isAccounted()) {
					invalidateRating(caller, state.getRound());
				}

				commitTransaction();

				// Queued after commitTransaction inside the try, so a failed commit sends no
				// CHANGE message.
				caller.addMessage(new MessageItemChanged(state, ChangeType.CHANGE));
			} finally {
				endTransaction();
			}
		} catch(SQLException sqle) {
			logger.error("failed to update tournament state", sqle); //$NON-NLS-1$

			caller.throwAllreadyHandledException("server.common.error.write",               //$NON-NLS-1$
								MessageError.ErrorType.EXCEPTION);
		}
	}

	private void updateStates(TournamentInfo netTournament,
			TournamentInfo dbTournament, ListenerInfoLocal caller)
			throws AllreadyHandledException {

		try {
			// Inserts states for rounds the database copy lacks. For example, with 3 stored and 5
			// requested, rows for rounds 4 and 5 are inserted and announced as NEW.
			for(int round = (dbTournament.getRounds() + 1); round <= netTournament.getRounds(); round++)
			{
				State state = new State(netTournament.getId(), round);
				netTournament.setState(state);

				getServices().getDatabase().getSqlMap().insert("insertState", state);                             //$NON-NLS-1$
				netTournament.setState(state);
				caller.addMessage(new MessageItemChanged(state, ChangeType.NEW));
			}
			// Removes states beyond the new count, taking them from the stored copy. For example,
			// with 5 stored and 2 requested, rounds 3, 4 and 5 are deleted and announced as
			// DELETE. When the counts are equal, neither loop runs.
			for(int round = (netTournament.getRounds() + 1); round <= dbTournament.getRounds(); round++) {
				getServices().getDatabase().getSqlMap().update("deleteState",                                 //$NON-NLS-1$
					dbTournament.getState(round).getId());
				logger.info("delete state"); //$NON-NLS-1$
				caller.addMessage(new MessageItemChanged(dbTournament.getState(round),
					ChangeType.DELETE));
			}

			getServices().updateCache(netTournament, netTournament.getId());
		} catch(SQLException sqle) {
			logger.error("failed to update states", sqle); //$NON-NLS-1$

			caller.throwAllreadyHandledException("server.common.error.write",               //$NON-NLS-1$
								MessageError.ErrorType.EXCEPTION);
		}
	}

	private void deleteTournament(ListenerInfoLocal caller,
			Id<TournamentInfo> id) throws AllreadyHandledException {
		try {
			startTransaction();
			try {
				// Reloaded from the database so the DELETE message carries the stored data.
				TournamentInfo tournament = getInfo(id, true);

				// The number of delete statements is read from the database. deleteTournament then
				// runs once per index, with the rounds field carrying that index. For example, a
				// count of 3 runs it with rounds 0, 1 and 2.
				int maxRounds = ((Integer)getServices().getDatabase().getSqlMap().queryForObject(
					"deleteTournamentStatementsCount", null)).intValue();    //$NON-NLS-1$

				for(int i = 0; i < maxRounds; i++) {
					tournament.setRounds(i);
					getServices().getDatabase().getSqlMap().delete("deleteTournament", tournament);               //$NON-NLS-1$
				}

				commitTransaction();

				// Listeners are unregistered only after a successful commit, and only once every
				// client with the tournament open has been sent the DELETE.
				caller.addMessage(new MessageItemChanged(tournament, ChangeType.DELETE));
				getServices().getMessageOperator().sendMessages(caller, true);
				getServices().getMessageOperator().unRegisterTournament(id);
			} finally {
				endTransaction();
			}
		} catch(SQLException sqle) {
			logger.error("failed to manage transaction", sqle); //$NON-NLS-1$

			caller.throwAllreadyHandledException("server.common.error.write",               //$NON-NLS-1$
								MessageError.ErrorType.EXCEPTION);
		}
	}

	// Helper methods

	/**
	 * Read in all tournament data from the database.
	 */
	public TournamentInfo getInfo(Id<TournamentInfo> tournamentId, boolean reload)
			throws SQLException {

		// Unless reload is requested, a cached tournament is returned as is. A cache miss or a
		// reload reads the tournament, its properties and all states, and stores the assembled
		// object back in the cache.
		if(!reload) {
			TournamentInfo tournament =
				getServices().getCachedObject(tournamentId, tournamentId);
			if(tournament != null)
				return tournament;
		}
		TournamentInfo tournament =
			(TournamentInfo)getServices().getDatabase().getSqlMap().queryForObject(
				"selectTournament", tournamentId);                                                        //$NON-NLS-1$

		// The selected tournament carries a properties object whose id is used here to load the
		// full properties, which then replace it.
		TournamentProperties properties =
			(TournamentProperties)getServices().getDatabase().getSqlMap().queryForObject(
				"selectProperties",                                                                       //$NON-NLS-1$
				tournament.getProperties().getId());
		tournament.setProperties(properties);

		List<State> states =
			getServices().getDatabase().getSqlMap().queryForList("selectStateAll", tournamentId);    //$NON-NLS-1$
		// Linking must happen after the properties are replaced, because the loaded properties
		// object does not yet point back at the tournament.
		tournament.getProperties().setInfo(tournament);
		for(Iterator<State> i = states.iterator(); i.hasNext(); ) {
			State state = i.next();
			tournament.setState(state);
		}

		getServices().updateCache(tournament, tournamentId);
		return tournament;
	}

	public void openTournament(ListenerInfoLocal caller, Id<TournamentInfo> tournamentId)
			throws AllreadyHandledException {

		// register listener to tournament -> all related requests forwarded

		requestTournamentDB(tournamentId, caller, ChangeType.REQUESTED);
		// Registration happens after the tournament and its states have been queued and before the
		// players and games are requested.
		getServices().getMessageOperator().registerTournament(caller, tournamentId);
		getServices().getServicePlayers().requestAllObjects(caller);
		getServices().getServiceGames().requestAllObjects(caller);
	}

	/**
	 * Closing registers the caller with a null tournament id instead of calling a separate
	 * unregister method.
	 */
	public void closeTournament(ListenerInfoLocal caller)
			throws AllreadyHandledException {

		// unregister listener from tournament

		getServices().getMessageOperator().registerTournament(caller, null);
	}

	public void discardPairing(ListenerInfoLocal caller, int round)
			throws AllreadyHandledException {

		try {
			TournamentInfo tournament =
				getInfo(caller.getRegisteredTournament(), false);

			startTransaction();
			try {
				tournament.getState(round).setPaired(false);
				// updateObject routes the state to updateStateDB. That only invalidates ratings
				// when the accounted flag differs, which clearing the paired flag does not change.
				updateObject(caller, tournament.getState(round), null);

				// Removes the automatically paired games of that round inside the same transaction
				// as the state change.
				getServices().getServiceGames().deleteAutomaticPairedGames(caller, round);

				commitTransaction();
			} finally {
				endTransaction();
			}
		} catch(SQLException sqle) {
			logger.error("failed to read ow write database", sqle);                                       //$NON-NLS-1$

			caller.throwAllreadyHandledException("server.common.error.write",                             //$NON-NLS-1$
								MessageError.ErrorType.EXCEPTION);
		}
	}

	/**
	 * ratingInvalidFrom only ever moves down here. For example, at 5, round 2 sets it to 2, while
	 * round 7 leaves it at 5. A score computation is queued either way.
	 */
	public void invalidateRating(ListenerInfoLocal caller, int round)
			throws AllreadyHandledException {
		try {
			TournamentInfo tournament =
				getInfo(caller.getRegisteredTournament(), true);

			if(tournament.getRatingInvalidFrom() > round) {
				tournament.setRatingInvalidFrom(round);
				// rating is false, so this update does not call invalidateRating again.
				updateTournamentDB(tournament, caller, false, false);
			}

			getServices().queueTask(new TaskComputeScores(caller, getServices()));
		} catch(SQLException sqle) {
			logger.error("failed to invalidate rating", sqle); //$NON-NLS-1$

			caller.throwAllreadyHandledException("server.common.error.write",               //$NON-NLS-1$
								MessageError.ErrorType.EXCEPTION);
		}
	}

	public void revalidateRating(ListenerInfoLocal caller)
			throws AllreadyHandledException {
		try {
			TournamentInfo tournament =
				getInfo(caller.getRegisteredTournament(), true);

			// An already valid rating returns early, and no score computation is queued.
			if(tournament.isRatingValid())
				return;

			// Resets the first invalid round to Integer.MAX_VALUE, so any later invalidateRating
			// call passes a lower round and takes effect.
			tournament.setRatingInvalidFrom(Integer.MAX_VALUE);
			updateTournamentDB(tournament, caller, false, false);

			getServices().queueTask(new TaskComputeScores(caller, getServices()));
		} catch(SQLException sqle) {
			logger.error("failed to invalidate rating", sqle); //$NON-NLS-1$

			caller.throwAllreadyHandledException("server.common.error.write",               //$NON-NLS-1$
								MessageError.ErrorType.EXCEPTION);
		}
	}

	/**
	 * Lists every tournament directly from the database, bypassing the cache. Each one gets its
	 * full properties linked in both directions; states are not loaded.
	 */
	public Collection<TournamentInfo> getTournaments() throws RemoteException {
		try {
			List<TournamentInfo> tournaments =
				getServices().getDatabase().getSqlMap().queryForList("selectTournament", null);                   //$NON-NLS-1$

			for(Iterator<TournamentInfo> i = tournaments.iterator(); i.hasNext(); ) {
				TournamentInfo tournament = i.next();

				TournamentProperties properties =
					(TournamentProperties)getServices().getDatabase().getSqlMap().queryForObject(
						"selectProperties", tournament.getProperties().getId());                              //$NON-NLS-1$
				tournament.setProperties(properties);
				properties.setInfo(tournament);
			}

			return tournaments;
		} catch(SQLException sqle) {
			logger.error("failed to query tournament list", sqle); //$NON-NLS-1$

			// SQL errors surface to remote callers as a RemoteException whose message is the error
			// key.
			throw new RemoteException("server.common.error.read"); //$NON-NLS-1$
		}
	}

}
