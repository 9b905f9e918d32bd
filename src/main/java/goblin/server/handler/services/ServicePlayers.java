/*
 * Creates, reads, updates and deletes tournament players together with their per-round score
 * records and the null games tied to them, reporting each change as a message on the
 * ListenerInfoLocal. Public handlers wrap their work in startTransaction, commitTransaction and
 * endTransaction and delegate to private DB helpers that run named statements through the SQL map.
 * The tournaments service supplies round state and rating invalidation, and the games service
 * supplies the games. A non-preliminary player gets a null game for each paired round; these are
 * removed when the player turns preliminary or is deleted, which is refused with a warning while a
 * wanted non-null game remains in a paired round. SQL failures are logged and passed to
 * info.throwAllreadyHandledException with a message key.
 */
package goblin.server.handler.services;

import goblin.common.messages.MessageError;
import goblin.common.messages.MessageError.ErrorType;
import goblin.common.messages.MessageItemChanged;
import goblin.common.messages.MessageItemChanged.ChangeType;
import goblin.common.objects.Game.Impl.GameImpl;
import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Impl.PlayerImpl;
import goblin.common.objects.Player.Impl.ScoreImpl;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Score;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.server.AllreadyHandledException;
import goblin.server.communication.ListenerInfoLocal;
import goblin.server.handler.ServiceSet;
import goblin.server.handler.parents.Service;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class ServicePlayers extends Service {

    private static final Logger logger = Logger.getLogger(ServicePlayers.class);

    public ServicePlayers(ServiceSet services) {
        super(services);
    }

    /**
     * Thrown only by deleteEmptyGames when a player still has a wanted non-null game in a paired
     * round; updateObject and deleteObject catch it and report a warning instead of an error, so
     * it never leaves this class.
     */
    private static class PlayerHasGameException extends Exception {
    }

    @Override
    public void createObject(ListenerInfoLocal info, Identifiable identifiable) throws AllreadyHandledException {
        // Holds one flag per round from 0 to the tournament's round count inclusive;
        // createPlayerDB reads it by round index, so its size must be rounds + 1.
        List<Boolean> sleepingStates = new ArrayList<Boolean>();
        if (identifiable instanceof PlayerImpl) {
            PlayerImpl player = (PlayerImpl) identifiable;
            player.setTournament(info.getRegisteredTournament());
            try {
                TournamentInfo tournament = getServices().getServiceTournaments()
                        .getInfo(info.getRegisteredTournament(), false);
                boolean isStarted = false;
                for (int round = 0; round <= tournament.getRounds(); round++) {
                    // Round 0 always starts sleeping, later rounds only if they are already
                    // paired. Example: with 3 rounds where rounds 1 and 2 are paired, the list
                    // becomes [true, true, true, false].
                    sleepingStates.add(round == 0 || tournament.getState(round).isPaired());
                    if (round > 0 && tournament.getState(round).isAccounted())
                        isStarted = true;
                }

                startTransaction();
                try {
                    createPlayerDB(player, sleepingStates, info);
                    // Preliminary players get only their row and scores; null games and rating
                    // invalidation are produced only for players in the main stage.
                    if (!player.isPreliminary()) {
                        createEmptyGames(player, info);
                        getServices().getServiceTournaments().invalidateRating(info, 0);
                    }
                    commitTransaction();
                } finally {
                    endTransaction();
                }
            } catch (SQLException e) {
                logger.error("failed to save new player", e);
                info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
            }
        }
    }

    @Override
    public void createAllObjects(ListenerInfoLocal info, List<? extends Identifiable> identifiables)
            throws AllreadyHandledException {
        try {
            startTransaction();
            try {
                // Each createObject call opens its own transaction inside this one; an
                // AllreadyHandledException from any element leaves the loop before
                // commitTransaction is reached, passing through endTransaction.
                for (Identifiable identifiable : identifiables)
                    createObject(info, identifiable);
                commitTransaction();
            } finally {
                endTransaction();
            }
        } catch (SQLException e) {
            logger.error("faile to manage transaction", e);
            info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
        }
    }

    @Override
    public void requestObject(ListenerInfoLocal info, Id request) throws AllreadyHandledException {
        // Ids of any other type are ignored and get no reply.
        if (request.getType().equals(Player.class))
            requestPlayerDB(request, info);
    }

    @Override
    public void requestAllObjects(ListenerInfoLocal info) throws AllreadyHandledException {
        requestAllPlayersDB(info);
    }

    @Override
    public void updateObject(ListenerInfoLocal info, Identifiable object, Collection<? extends Identifiable> auxiliaryObjects)
            throws AllreadyHandledException {
        if (object instanceof PlayerImpl) {
            PlayerImpl player = (PlayerImpl) object;
            try {
                // The stored version is read before anything is written, because the stage
                // transitions and the rating checks below compare old against new values.
                PlayerImpl oldPlayer = getPlayer(player.getId());
                // Example: stored isPreliminary false and incoming true gives playedPreliminary
                // true and playsFinal false; equal flags make both false.
                boolean playedPreliminary = !oldPlayer.isPreliminary() && player.isPreliminary();
                boolean playsFinal = oldPlayer.isPreliminary() && !player.isPreliminary();
                // Scores sent with the player are attached to it, and every auxiliary item is
                // bound to its Id before the player row is written.
                for (Identifiable item : auxiliaryObjects) {
                    if (item instanceof ScoreImpl)
                        player.setScore((ScoreImpl) item);
                    item.getId().setObject(item);
                }

                startTransaction();
                try {
                    // Writes only the player row; the score objects are written by the loop
                    // further down.
                    updatePlayerDB(player, info);
                    if (playedPreliminary) {
                        // Throws PlayerHasGameException if a wanted non-null game in a paired
                        // round remains, which skips everything after it, including
                        // commitTransaction.
                        deleteEmptyGames(player, info);
                    } else if (playsFinal) {
                        // A player moving into the main stage receives null games for every paired
                        // round.
                        createEmptyGames(player, info);
                    }
                    boolean newStrength = !player.getStrength().equals(oldPlayer.getStrength());
                    boolean newRating = player.getStrength().getRating() != oldPlayer.getStrength().getRating();
                    boolean newSuper = player.isSuperBarGroupMember() != oldPlayer.isSuperBarGroupMember();
                    boolean newScorePlus = player.getScorePlus() != oldPlayer.getScorePlus();
                    // A change of strength, rating, super bar group membership, score plus or
                    // stage can alter ratings, so the rating data is invalidated; any other edit
                    // leaves it untouched.
                    if (newStrength || newRating || newSuper || newScorePlus || playedPreliminary || playsFinal)
                        getServices().getServiceTournaments().invalidateRating(info, 0);

                    TournamentInfo tournament = getServices().getServiceTournaments().getInfo(
                            info.getRegisteredTournament(), false);
                    List<GameImpl> games = getServices().getServiceGames().getPlayersGames(player.getId());

                    // Every score with a round above 0 gets its sleeping flag recomputed if that
                    // round is paired: it is set to sleeping unless one of the player's games in
                    // that round is real or a bye. Unpaired rounds keep the flag as sent. Example:
                    // round 2 paired and the only round-2 game is a null game, so sleeping stays
                    // true.
                    for (Identifiable item : auxiliaryObjects) {
                        if (item instanceof Score) {
                            Score score = (Score) item;
                            if (score.getRound() > 0) {
                                if (tournament.getState(score.getRound()).isPaired()) {
                                    score.setSleeping(true);
                                    for (GameImpl game : games) {
                                        if (game.isRound(score.getRound()) && (game.isReal() || game.isBye()))
                                            score.setSleeping(false);
                                    }
                                }
                                // This recursive call reaches the ScoreImpl branch, which only
                                // stores the sleeping flag and never reads auxiliaryObjects.
                                updateObject(info, score, null);
                            }
                        }
                    }

                    // A player who drops to the preliminary stage cannot remain the tournament's
                    // joker, so the joker is reset to NOBODY and the tournament is saved.
                    if (playedPreliminary && player.getId().equals(tournament.getJoker())) {
                        tournament.setJoker(Player.NOBODY.getId());
                        getServices().getServiceTournaments().updateObject(info, tournament, null);
                    }
                    commitTransaction();
                } finally {
                    endTransaction();
                }
            } catch (SQLException e) {
                logger.error("failed to update player", e);
                info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
            } catch (PlayerHasGameException e) {
                logger.info("unable to change player data because of still existing games");
                info.throwAllreadyHandledException("server.players.warning.preliminary", ErrorType.WARNING);
            }
        } else if (object instanceof ScoreImpl) {
            // Score updates, including the recursive calls above, go only through the
            // sleeping-flag statement.
            updateScoreSleepingDB((ScoreImpl) object, info);
        }
    }

    @Override
    public void updateQuick(ListenerInfoLocal info, Identifiable object, Identifiable compare)
            throws AllreadyHandledException {
        if (object instanceof Player) {
            try {
                PlayerImpl updatedPlayer = getPlayer(object.getId());
                // The edit is applied only if the stored player still equals the caller's compare
                // copy; on a mismatch a warning message is added and nothing is written.
                if (updatedPlayer.equals(compare)) {
                    // Only the preliminary flag is taken from the incoming object, and the empty
                    // auxiliary list means no scores are touched.
                    updatedPlayer.setPreliminary(((PlayerImpl) object).isPreliminary());
                    updateObject(info, updatedPlayer, new ArrayList<Identifiable>());
                } else
                    info.addMessage(new MessageError("server.common.warning.invalid", ErrorType.WARNING));
            } catch (SQLException e) {
                logger.error("failed to quick save player", e);
                info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
            }
        }
    }

    @Override
    public void updateAllObjects(ListenerInfoLocal info, List<? extends Identifiable> identifiables)
            throws AllreadyHandledException {
        try {
            startTransaction();
            try {
                for (Identifiable identifiable : identifiables)
                    updateObject(info, identifiable, new ArrayList<Identifiable>());
                commitTransaction();
            } finally {
                endTransaction();
            }
        } catch (SQLException e) {
            logger.error("faile to manage transaction", e);
            info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
        }
    }

    @Override
    public void deleteObject(ListenerInfoLocal info, Id id) throws AllreadyHandledException {
        try {
            PlayerImpl player = getPlayer(id);
            // An unknown id deletes nothing and sends no message.
            if (player != null) {
                startTransaction();
                try {
                    // A non-preliminary player is removed in this order: its null games (refused
                    // if a real game in a paired round exists), then the player with its scores
                    // and remaining games, then the joker reset, then the rating invalidation.
                    if (!player.isPreliminary()) {
                        TournamentInfo tournament = getServices().getServiceTournaments().getInfo(
                                info.getRegisteredTournament(), false);

                        deleteEmptyGames(player, info);
                        deletePlayerDB(player, info);
                        if (player.getId().equals(tournament.getJoker())) {
                            tournament.setJoker(Player.NOBODY.getId());
                            getServices().getServiceTournaments().updateObject(info, tournament, null);
                        }
                        getServices().getServiceTournaments().invalidateRating(info, 0);
                    } else {
                        // Preliminary players have no null games, so their row, scores and any
                        // games are removed directly.
                        deletePlayerDB(player, info);
                    }
                    commitTransaction();
                } finally {
                    endTransaction();
                }
            }
        } catch (SQLException e) {
            logger.error("failed to delete player", e);
            info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
        } catch (PlayerHasGameException e) {
            logger.info("unable to delete player because of still existing games");
            info.throwAllreadyHandledException("server.players.warning.notDeletable", ErrorType.WARNING);
        }
    }

    @Override
    public void deleteAllObjects(ListenerInfoLocal info, List<Id> ids) throws AllreadyHandledException {
        try {
            startTransaction();
            try {
                // All deletions run inside one surrounding transaction; a failure on any id leaves
                // the loop before the commit.
                for (Id id : ids)
                    deleteObject(info, id);
                commitTransaction();
            } finally {
                endTransaction();
            }
        } catch (SQLException e) {
            logger.error("faile to manage transaction", e);
            info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
        }
    }

    /**
     * Compares the round counts of the old and new tournament state and, for each player loaded
     * with its games, walks the rounds lying between the two counts, handling one score per round
     * and reporting each player as changed; equal counts do nothing.
     */
    public void updateScoreCounts(TournamentInfo oldTournament, TournamentInfo tournament, ListenerInfoLocal info)
            throws AllreadyHandledException {
        if (tournament.getRounds() > oldTournament.getRounds()) {
            List<PlayerImpl> players = getAllPlayersWithCompleteData(info, oldTournament.getId());
            for (PlayerImpl player : players) {
                for (int round = tournament.getRounds(); round > oldTournament.getRounds(); round--) {
                    deleteScoreDB(player.getScore(round), info);
                    player.removeScore(round);
                }
                info.addMessage(new MessageItemChanged(player, ChangeType.CHANGE));
            }
        } else if (tournament.getRounds() < oldTournament.getRounds()) {
            List<PlayerImpl> players = getAllPlayersWithCompleteData(info, oldTournament.getId());
            for (PlayerImpl player : players) {
                for (int round = tournament.getRounds() + 1; round <= oldTournament.getRounds(); round++) {
                    ScoreImpl score = new ScoreImpl(player, round);
                    createScoreDB(score, info);
                    player.setScore(score);
                }
                info.addMessage(new MessageItemChanged(player, ChangeType.CHANGE));
            }
        }
    }

    /**
     * Opens no transaction of its own and relies on the caller's; on success the client is told
     * the score was deleted.
     */
    public void deleteScoreDB(ScoreImpl score, ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            getServices().getDatabase().getSqlMap().delete("deleteScore", score.getId());
            info.addMessage(new MessageItemChanged(score, ChangeType.DELETE));
        } catch (SQLException e) {
            logger.error("failed to delete score", e);
            info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
        }
    }

    /**
     * Inserts one score and announces it as new without calling commitTransaction; it is called
     * from createPlayerDB and updateScoreCounts.
     */
    public void createScoreDB(ScoreImpl score, ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            startTransaction();
            try {
                getServices().getDatabase().getSqlMap().insert("insertScore", score);
                info.addMessage(new MessageItemChanged(score, ChangeType.NEW));
            } finally {
                endTransaction();
            }
        } catch (SQLException e) {
            logger.error("failed to create score", e);
            info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
        }
    }

    /**
     * Used by updateSleepingState to write a score whose sleeping flag changed and to announce it
     * as changed.
     */
    public void updateScoreDB(ScoreImpl score, ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            startTransaction();
            try {
                getServices().getDatabase().getSqlMap().update("updateScore", score);
                info.addMessage(new MessageItemChanged(score, ChangeType.CHANGE));
            } finally {
                endTransaction();
            }
        } catch (SQLException e) {
            logger.error("failed to update score", e);
            info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
        }
    }

    /**
     * Reached through updateObject for ScoreImpl objects; unlike the other writers, its error uses
     * the key score.save.
     */
    private void updateScoreSleepingDB(ScoreImpl score, ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            startTransaction();
            try {
                getServices().getDatabase().getSqlMap().update("updateScoreSleeping", score);
                info.addMessage(new MessageItemChanged(score, ChangeType.CHANGE));
            } finally {
                endTransaction();
            }
        } catch (SQLException e) {
            logger.error("failed to update score", e);
            info.throwAllreadyHandledException("score.save", ErrorType.EXCEPTION);
        }
    }

    private void requestPlayerDB(Id request, ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            // A request whose Id has a parent is answered with that parent player, so a request
            // for a child id returns the whole player with its scores; the reply still carries the
            // original request Id.
            Id uid;
            if (request.getParent() != null)
                uid = request.getParent();
            else
                uid = request;
            PlayerImpl player = getPlayer(uid);
            // A player deleted meanwhile is reported like any failed read.
            if (player == null)
                throw new SQLException("no player " + uid);
            info.addMessage(new MessageItemChanged(player, ChangeType.EDIT, request));
        } catch (SQLException e) {
            logger.error("failed to load player", e);
            info.throwAllreadyHandledException("server.common.error.read", ErrorType.EXCEPTION);
        }
    }

    private void requestAllPlayersDB(ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            TournamentInfo tournament = getServices().getServiceTournaments().getInfo(
                    info.getRegisteredTournament(), false);
            // Players and all scores of the tournament are loaded in two queries, then each player
            // message is added before the messages for its own scores.
            List<PlayerImpl> players = getAllPlayers(tournament.getId());
            List<ScoreImpl> scores = getServices().getDatabase().getSqlMap()
                    .queryForList("selectScoreAll", tournament.getId());
            for (PlayerImpl player : players) {
                info.addMessage(new MessageItemChanged(player, ChangeType.REQUESTED));
                // Matching is a nested scan of every score for every player.
                for (ScoreImpl score : scores) {
                    if (score.getPlayerId().equals(player.getId())) {
                        player.setScore(score);
                        info.addMessage(new MessageItemChanged(score, ChangeType.REQUESTED));
                    }
                }
            }
        } catch (SQLException e) {
            logger.error("failed to load players", e);
            info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
        }
    }

    private void createPlayerDB(PlayerImpl player, List<Boolean> sleepingStates, ListenerInfoLocal info)
            throws AllreadyHandledException {
        try {
            startTransaction();
            try {
                // The round count is read again here, and scores are created for rounds 0 through
                // rounds; sleepingStates must hold at least that many entries, or get throws
                // IndexOutOfBoundsException.
                TournamentInfo tournament = getServices().getServiceTournaments().getInfo(
                        info.getRegisteredTournament(), false);
                // The Id is bound to its player before insertion, as updateObject does for
                // auxiliary items.
                player.getId().setObject(player);
                getServices().getDatabase().getSqlMap().insert("insertPlayer", player);
                info.addMessage(new MessageItemChanged(player, ChangeType.NEW));
                for (int round = 0; round <= tournament.getRounds(); round++) {
                    ScoreImpl score = new ScoreImpl(player, round);
                    score.setSleeping(sleepingStates.get(round));
                    createScoreDB(score, info);
                    player.setScore(score);
                }
                commitTransaction();
            } finally {
                endTransaction();
            }
        } catch (SQLException e) {
            logger.error("failed to create player", e);
            info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
        }
    }

    public void deletePlayerDB(PlayerImpl player, ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            startTransaction();
            try {
                // Scores are loaded from the database rather than taken from the passed object,
                // then removed before the games and finally the player row; the DELETE message is
                // added only after commitTransaction returns.
                List<ScoreImpl> scores = loadScores(player, info);
                for (ScoreImpl score : scores)
                    deleteScoreDB(score, info);
                List<GameImpl> games = getServices().getServiceGames().getPlayersGames(player.getId());
                for (GameImpl game : games)
                    getServices().getServiceGames().deleteGameDB(game, info);
                getServices().getDatabase().getSqlMap().delete("deletePlayer", player.getId());
                commitTransaction();
                info.addMessage(new MessageItemChanged(player, ChangeType.DELETE));
            } finally {
                endTransaction();
            }
        } catch (SQLException e) {
            logger.error("failed to delete player", e);
            info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
        }
    }

    private void updatePlayerDB(PlayerImpl player, ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            startTransaction();
            try {
                // Only the player row changes; scores and games are not written here.
                getServices().getDatabase().getSqlMap().update("updatePlayer", player);
                commitTransaction();
                info.addMessage(new MessageItemChanged(player, ChangeType.CHANGE));
            } finally {
                endTransaction();
            }
        } catch (SQLException e) {
            logger.error("failed to update player", e);
            info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
        }
    }

    protected PlayerImpl getPlayer(Id id) throws SQLException {
        // Returns null when no row matches; otherwise every score of the player is attached before
        // returning.
        PlayerImpl player = (PlayerImpl) getServices().getDatabase().getSqlMap().queryForObject("selectPlayer", id);
        if (player != null) {
            List<ScoreImpl> scores = getServices().getDatabase().getSqlMap()
                    .queryForList("selectScorePlayer", player.getId());
            for (ScoreImpl score : scores) {
                player.setScore(score);
            }
        }
        return player;
    }

    public void getPlayerDetails(PlayerImpl player, ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            // Fills the passed player with its games and returns nothing; a read failure becomes a
            // read error for the caller.
            List<GameImpl> playersGames = getServices().getServiceGames().getPlayersGames(player.getId());
            player.setGames(playersGames);
        } catch (SQLException e) {
            logger.error("failed to read players details");
            info.throwAllreadyHandledException("server.common.error.read", ErrorType.EXCEPTION);
        }
    }

    protected List<PlayerImpl> getAllPlayers(Id tournament) throws SQLException {
        try {
            List<PlayerImpl> players = getServices().getDatabase().getSqlMap()
                    .queryForList("selectPlayerAll", tournament);
            List<ScoreImpl> scores = getServices().getDatabase().getSqlMap()
                    .queryForList("selectScoreAll", tournament);
            // Each score goes to the first player with the same player id, and the break ends the
            // inner scan. Example: 20 players and 100 scores need at most 2,000 comparisons.
            // Scores matching no player are ignored.
            for (ScoreImpl score : scores) {
                for (PlayerImpl player : players) {
                    if (score.getPlayerId().equals(player.getId())) {
                        player.setScore(score);
                        break;
                    }
                }
            }
            return players;
        } catch (SQLException e) {
            logger.error("failed to query for players", e);
            // Rethrown after logging so that each caller picks its own message key.
            throw e;
        }
    }

    public void updateSleepingState(ListenerInfoLocal info, Id<Player> playerId, int round, boolean sleeping)
            throws AllreadyHandledException {
        // Requests for the NOBODY placeholder are ignored.
        if (PlayerImpl.isNobody(playerId))
            return;
        try {
            PlayerImpl player = getPlayer(playerId);
            // The score is written only when the flag actually changes, so repeated calls with the
            // same value cause no write and no message.
            if (player.isSleeping(round) != sleeping) {
                player.setSleeping(round, sleeping);
                updateScoreDB(player.getScore(round), info);
            }
        } catch (SQLException e) {
            logger.error("failed to update sleeping state", e);
            info.throwAllreadyHandledException("server.common.error.read", ErrorType.EXCEPTION);
        }
    }

    public List<PlayerImpl> getAllPlayersWithCompleteData(ListenerInfoLocal info, Id<TournamentInfo> tournament)
            throws AllreadyHandledException {
        try {
            List<PlayerImpl> players = getAllPlayers(tournament);
            List<GameImpl> games = getServices().getServiceGames().getAllGames(tournament);
            // NOBODY is added for the duration of the loop so that games against it are matched as
            // well. It is removed again before returning, and the games it collected are dropped.
            players.add((PlayerImpl) Player.NOBODY);
            for (PlayerImpl player : players) {
                for (GameImpl game : games) {
                    // A game is added to every player whose id is its black or white player, and
                    // that color is set again with the player's own Id instance. A game whose two
                    // colors hold the same id is added twice.
                    if (game.getBlack().equals(player.getId())) {
                        player.getGames().add(game);
                        game.setBlack(player.getId());
                    }
                    if (game.getWhite().equals(player.getId())) {
                        player.getGames().add(game);
                        game.setWhite(player.getId());
                    }
                }
            }
            players.remove(Player.NOBODY);
            ((PlayerImpl) Player.NOBODY).getGames().clear();
            return players;
        } catch (SQLException e) {
            logger.error("failed to query data", e);
            info.throwAllreadyHandledException("server.common.error.read", ErrorType.EXCEPTION);
            // Returns null only if throwAllreadyHandledException returns normally.
            return null;
        }
    }

    public List<PlayerImpl> getAllPlayers(ListenerInfoLocal info, Id<TournamentInfo> tournament)
            throws AllreadyHandledException {
        try {
            return getAllPlayers(tournament);
        } catch (SQLException e) {
            logger.error("failed to query data", e);
            info.throwAllreadyHandledException("server.common.error.read", ErrorType.EXCEPTION);
            return null;
        }
    }

    /**
     * Attaches the loaded scores to the player and returns the same list; returns null only if
     * throwAllreadyHandledException returns normally.
     */
    private List<ScoreImpl> loadScores(PlayerImpl player, ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            List<ScoreImpl> scores = getServices().getDatabase().getSqlMap()
                    .queryForList("selectScorePlayer", player.getId());
            for (ScoreImpl score : scores)
                player.setScore(score);
            return scores;
        } catch (SQLException e) {
            logger.error("failed to query data", e);
            info.throwAllreadyHandledException("server.common.error.read", ErrorType.EXCEPTION);
            return null;
        }
    }

    /**
     * create null-value games for all nonplayed rounds
     *
     * @param player
     * @param info
     * @throws AllreadyHandledException
     */
    private void createEmptyGames(PlayerImpl player, ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            List<GameImpl> games = new ArrayList<GameImpl>();
            TournamentInfo tournament = getServices().getServiceTournaments().getInfo(info.getRegisteredTournament(),
                    false);
            // Rounds 1 through the highest paired round each get a null game and a sleeping score.
            // Example: highest paired round 2 gives null games for rounds 1 and 2 and leaves round
            // 3 alone. player.getScore(round) must exist for each of these rounds.
            int pairedRound = tournament.getMaximumPairedRound();
            for (int round = 1; round <= pairedRound; round++) {
                GameImpl game = new GameImpl();
                game.makeNullGame(player.getId(), round, tournament.getId());
                games.add(game);
                player.getScore(round).setSleeping(true);
            }
            // The player's games list is replaced by these null games, which are then stored
            // together through the games service's createAllObjects.
            player.setGames(games);
            getServices().getServiceGames().createAllObjects(info, games);
        } catch (SQLException e) {
            logger.error("failed to create empty games", e);
            info.throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
        }
    }

    /**
     * delete all null-value games
     *
     * @param player
     * @param info
     * @throws AllreadyHandledException
     * @throws PlayerHasGameException
     */
    private void deleteEmptyGames(PlayerImpl player, ListenerInfoLocal info) throws AllreadyHandledException,
            PlayerHasGameException {
        List<GameImpl> games = null;
        TournamentInfo tournament = null;
        try {
            games = getServices().getServiceGames().getPlayersGames(player.getId());
            tournament = getServices().getServiceTournaments().getInfo(info.getRegisteredTournament(), false);
        } catch (SQLException e) {
            logger.error("failed to read data", e);
            info.throwAllreadyHandledException("server.common.error.read", ErrorType.EXCEPTION);
        }
        // Unwanted games, games starting after the highest paired round and null games are
        // deleted; a wanted non-null game in a paired round throws. Example: highest paired round
        // 3, a real game from round 2 throws and one from round 5 is deleted. Games deleted
        // earlier in the loop are not restored here.
        int pairedRound = tournament.getMaximumPairedRound();
        for (GameImpl game : games) {
            if (!game.isUnwanted() && game.getRoundFrom() <= pairedRound) {
                if (!game.isNullGame())
                    throw new PlayerHasGameException();
            }
            getServices().getServiceGames().deleteObject(info, game.getId());
        }
    }

}
