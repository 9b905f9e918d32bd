/*
 * Handles create, delete, request and update requests for games and their results in the session's
 * registered tournament. It writes through the database's SQL map and answers by adding
 * MessageItemChanged or MessageError messages to the ListenerInfoLocal. Creating or deleting a
 * wanted game in a paired round keeps each player's null game for that round in step: creating a
 * game removes the null game, and deleting one makes a new null game. Changes to wanted games in
 * an accounted round invalidate the tournament rating from that round. Write paths wrap their work
 * in startTransaction, commitTransaction and endTransaction calls that nest when one method calls
 * another, and they turn SQLException into an AllreadyHandledException through info.
 */
package goblin.server.handler.services;

import goblin.common.helper.PairingInformation;
import goblin.common.messages.MessageError;
import goblin.common.messages.MessageItemChanged;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Impl.GameImpl;
import goblin.common.objects.Game.Impl.ResultImpl;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Impl.PlayerImpl;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.server.AllreadyHandledException;
import goblin.server.communication.ListenerInfoLocal;
import goblin.server.handler.ServiceSet;
import goblin.server.handler.parents.Service;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;

public class ServiceGames extends Service {
    
    private static final Logger logger = Logger.getLogger(ServiceGames.class);
    /**
     * Shared by all instances; it is used only in setupGameData, to pick colors when neither
     * handicap nor color history decides.
     */
    private static final Random rand = new Random();

    public ServiceGames(ServiceSet services) {
        super(services);
    }

    @Override
    public void createObject(ListenerInfoLocal info, Identifiable identifiable) throws AllreadyHandledException {
        // Any other Identifiable is ignored without a message.
        if(identifiable instanceof GameImpl) {
            GameImpl game = (GameImpl)identifiable;
            // The tournament always comes from the session's registration, replacing whatever the
            // client object carried.
            game.setTournament(info.getRegisteredTournament());
            try {
                startTransaction();
                try {
                    TournamentInfo tournament = getServices().getServiceTournaments().getInfo(info.getRegisteredTournament(), false);
                    // With create false this deletes the lone null game each real player has in
                    // this round. It throws PlayerHasGameException if a player already has a real
                    // game, or more than one wanted game, in that round, so the insert below never
                    // runs and the client gets a warning instead.
                    adjustEmptyGames(game, false, tournament, info);
                    // For automatic color, both players' earlier games are loaded and fed to
                    // PairingInformation with an empty player list, so setupGameData can pick
                    // colors, handicap and komi from that history. It may swap which player is
                    // black.
                    if(game.isAutomaticColor() && game.isReal()) {
                        PlayerImpl black = getServices().getServicePlayers().getPlayer(game.getBlack());
                        PlayerImpl white = getServices().getServicePlayers().getPlayer(game.getWhite());
                        getServices().getServicePlayers().getPlayerDetails(black, info);
                        getServices().getServicePlayers().getPlayerDetails(white, info);
                        List<GameImpl> games = new ArrayList<GameImpl>();
                        games.addAll(black.getGames());
                        games.addAll(white.getGames());
                        PairingInformation helper = new PairingInformation(new ArrayList<PlayerImpl>(), games);
                        setupGameData(game, tournament, game.getRoundFrom(), black, white, helper);
                    }
                    createGameDB(game, info);
                    // Follow-up work applies only to wanted games. The tournament info was read
                    // before the insert, so the round state is the one seen at the start.
                    if(!game.isUnwanted()) {
                        int round = game.getRoundFrom();
                        if(tournament.getState(round).isAccounted())
                            getServices().getServiceTournaments().invalidateRating(info, game.getRoundFrom());
                        if(tournament.getState(round).isPaired()) {
                            // The flag is true only for a null game that is not forced; any real
                            // game, or a forced null game, passes false for both players.
                            getServices().getServicePlayers().updateSleepingState(info, game.getBlack(), round, game.isNullGame() && !game.isForced());
                            getServices().getServicePlayers().updateSleepingState(info, game.getWhite(), round, game.isNullGame() && !game.isForced());
                        }
                    }
                    commitTransaction();
                } catch (PlayerHasGameException ex) {
                    // The transaction ends without commitTransaction, so nothing from this request
                    // is committed; the player's conflict is reported as a warning, not an error.
                    info.throwAllreadyHandledException("server.common.warning.illegal", MessageError.ErrorType.WARNING);
                } finally {
                    endTransaction();
                }
            } catch (SQLException ex) {
                logger.error("failed to create game");
                info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
            }
        }        
    }
    
    @Override
    public void createAllObjects(ListenerInfoLocal info, List<? extends Identifiable> identifiables) 
            throws AllreadyHandledException {
        // All creations share one outer transaction. An AllreadyHandledException from any
        // createObject is not caught here, so it skips commitTransaction for the whole batch while
        // endTransaction still runs.
        try {
            startTransaction();
            try {
                for(Identifiable identifiable : identifiables) {
                    createObject(info, identifiable);
                }
                commitTransaction();
            }finally{
                endTransaction();
            }
        } catch (SQLException ex) {
            logger.error("faile to manage transaction", ex);
            info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
        }
    }

    @Override
    public void deleteObject(ListenerInfoLocal info, Id id) throws AllreadyHandledException {
        // Type is checked on the id itself, whereas requestObject checks the type of the handle
        // id.
        if(id.getType().equals(Game.class)) {
            try {
                // getGame throws SQLException when the game no longer exists, which is reported as
                // a write error.
                TournamentInfo tournament = getServices().getServiceTournaments().getInfo(info.getRegisteredTournament(), false);
                GameImpl game = getGame(id);
                try {
                    // deleteGame calls adjustEmptyGames with create true, which only creates null
                    // games and never reaches deleteEmptyGame, the sole place
                    // PlayerHasGameException is thrown.
                    deleteGame(game, tournament, info);
                } catch (PlayerHasGameException ex) {
                    logger.error("this line should be unreachable", ex);
                }
            } catch (SQLException ex) {
                logger.error("failed to delete game", ex);
                info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
            } 
        }
    }
    
    @Override
    public void deleteAllObjects(ListenerInfoLocal info, List<Id> ids) throws AllreadyHandledException {
        try {
            // One transaction covers the whole list; each deleteObject also reloads the tournament
            // info and the game.
            startTransaction();
            try {
                for(Id id : ids) {
                    deleteObject(info, id);
                }
                commitTransaction();
            }finally{
                endTransaction();
            }
        } catch (SQLException ex) {
            logger.error("faile to manage transaction", ex);
            info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
        }
    }

    @Override
    public void requestObject(ListenerInfoLocal info, Id id) throws AllreadyHandledException {
        if(id.getHandleId().getType().equals(Game.class)) {
            // Loading and sending the game is done in requestGameDB.
            requestGameDB(id, info);
        }
    }

    @Override
    public void requestAllObjects(ListenerInfoLocal info) throws AllreadyHandledException {
        // Sends every game of the registered tournament, one message each.
        requestAllGamesDB(info);
    }

    @Override
    public void updateObject(ListenerInfoLocal info, Identifiable identifiable, Collection<? extends Identifiable> auxiliaryObjects)
            throws AllreadyHandledException {
        // Result is tested before GameImpl. Result updates always request rating invalidation.
        if(identifiable instanceof Result) {
            updateResultDB((ResultImpl)identifiable, info, true);
        } else if(identifiable instanceof GameImpl) {
            updateGameDB((GameImpl)identifiable, info);
        }
    }
    
    /**
     * Works as an optimistic check: ancestor is the result the client last saw and wished is the
     * result it wants. The stored result is changed only if it still equals ancestor. For example,
     * if another client already changed the stored result, it no longer equals ancestor, and the
     * caller receives an invalid-warning with nothing written.
     */
    @Override
    public void updateQuick(ListenerInfoLocal info, Identifiable wished, Identifiable ancestor) 
            throws AllreadyHandledException {
        if(wished instanceof ResultImpl) {
            try {
                // When the wished result equals the ancestor, nothing changed and nothing is
                // written or sent.
                if(!wished.equals(ancestor)) {
                    ResultImpl result = getGame(((ResultImpl)wished).getGame().getId()).getResult();
                    if(result.equals(ancestor)) {
                        // Only winner and result type are copied onto the stored result. That
                        // object then goes through updateObject, which ends in updateResultDB with
                        // invalidation on.
                        result.setWinner(((ResultImpl)wished).getWinner());
                        result.setResultType(((ResultImpl)wished).getResultType());
                        updateObject(info, result, null);
                    } else {
                        info.addMessage(new MessageError("server.common.warning.invalid", MessageError.ErrorType.WARNING));
                    }
                }
            } catch (SQLException ex) {
                logger.error("failed to quick save result", ex);
                info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
            }
        }
    }
    
    @Override
    public void updateAllObjects(ListenerInfoLocal info, List<? extends Identifiable> identifiables)
            throws AllreadyHandledException {
        try {
            startTransaction();
            try {
                for(Identifiable identifiable : identifiables) {
                    updateObject(info, identifiable, null);
                }
                commitTransaction();
            }finally{
                endTransaction();
            }
        } catch (SQLException ex) {
            logger.error("faile to manage transaction", ex);
            info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
        }
    }
    

    private void requestGameDB(Id<Game> id, ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            // For an id with a parent, the game is loaded by the parent id, but the EDIT message
            // still carries the id that was requested.
            GameImpl game = getGame(id.getParent() != null ? id.getParent() : id);
            info.addMessage(new MessageItemChanged(game, MessageItemChanged.ChangeType.EDIT, id));
        } catch (SQLException ex) {
            logger.error("failed to load game", ex);
            info.throwAllreadyHandledException("server.common.error.read", MessageError.ErrorType.EXCEPTION);
        }
    }

    private void requestAllGamesDB(ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            // An empty tournament sends no messages and no error.
            List<GameImpl> games = getAllGames(info.getRegisteredTournament());
            for(GameImpl game : games) {
                info.addMessage(new MessageItemChanged(game, MessageItemChanged.ChangeType.REQUESTED));
            }
        } catch (SQLException ex) {
            logger.error("failed to load games", ex);
            info.throwAllreadyHandledException("server.common.error.read", MessageError.ErrorType.EXCEPTION);
        }
    }

    private void createGameDB(GameImpl game, ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            startTransaction();
            try {
                // The game row is inserted before its result row. The NEW message is added only
                // after commitTransaction returns without an exception.
                getServices().getDatabase().getSqlMap().insert("insertGame", game);
                getServices().getDatabase().getSqlMap().insert("insertResult", game.getResult());
                commitTransaction();
                info.addMessage(new MessageItemChanged(game, MessageItemChanged.ChangeType.NEW));
            } finally {
                endTransaction();
            }
        } catch (SQLException ex) {
            logger.error("failed to create game", ex);
            info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
        }
    }
    
    public void deleteGameDB(GameImpl game, ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            startTransaction();
            try {
                // Both rows are removed by the game's id, the result first. The DELETE message
                // follows the commit call.
                getServices().getDatabase().getSqlMap().delete("deleteResult", game.getId());
                getServices().getDatabase().getSqlMap().delete("deleteGame", game.getId());
                commitTransaction();
                info.addMessage(new MessageItemChanged(game, MessageItemChanged.ChangeType.DELETE));
            } finally {
                endTransaction();
            }
        } catch (SQLException ex) {
            logger.error("failed to delete game", ex);
            info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
        }
    }
        
    private void updateGameDB(GameImpl game, ListenerInfoLocal info) throws AllreadyHandledException {
        try {
            startTransaction();
            try {
                getServices().getDatabase().getSqlMap().update("updateGame", game);
                getServices().getDatabase().getSqlMap().update("updateResult", game.getResult());
                // Tournament info is read after both updates. Unwanted games never invalidate
                // ratings.
                if(!game.isUnwanted() && getServices().getServiceTournaments().getInfo(info.getRegisteredTournament(), false)
                        .getState(game.getRoundFrom()).isAccounted()) {
                    getServices().getServiceTournaments().invalidateRating(info, game.getRoundFrom());
                }
                commitTransaction();
                info.addMessage(new MessageItemChanged(game, MessageItemChanged.ChangeType.CHANGE));
            } finally {
                endTransaction();
            }
        } catch (SQLException ex) {
            logger.error("failed to update game", ex);
            info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
        }
    }
    
    /**
     * The invalidate flag lets callers store a result without invalidating the rating of an
     * accounted round. The game is reloaded after the update so the CHANGE message carries the
     * whole game with the new result. That message is added before the commit, and a failure uses
     * the result.save key rather than the common write key.
     */
    public void updateResultDB(ResultImpl result, ListenerInfoLocal info, boolean invalidate) throws AllreadyHandledException {
        GameImpl game = null;
        try {
            startTransaction();
            try {
                TournamentInfo tournamentInfo = getServices().getServiceTournaments().getInfo(info.getRegisteredTournament(), false);
                getServices().getDatabase().getSqlMap().update("updateResult", result);
                game = getGame(result.getGame().getId());
                info.addMessage(new MessageItemChanged(game, MessageItemChanged.ChangeType.CHANGE));
                if(tournamentInfo.getState(game.getRoundFrom()).isAccounted() && invalidate) {
                    getServices().getServiceTournaments().invalidateRating(info, game.getRoundFrom());
                }
                commitTransaction();
            } finally {
                endTransaction();
            }
        } catch (SQLException ex) {
            logger.error("failed to update result", ex);
            info.throwAllreadyHandledException("result.save", MessageError.ErrorType.EXCEPTION);
        } 
    }
    
    public List<GameImpl> getAllGames(Id<TournamentInfo> tournament) throws SQLException {
        // Each loaded game has checkIds applied in place before the list is returned.
        List<GameImpl> games = getServices().getDatabase().getSqlMap().queryForList("selectGameAll", tournament);
        return checkPlayerIds(games);
    }
    
    private GameImpl getGame(Id id) throws SQLException {
        GameImpl game = (GameImpl)getServices().getDatabase().getSqlMap().queryForObject("selectGame", id);
        // A game deleted meanwhile is reported like any failed read.
        if (game == null)
            throw new SQLException("no game " + id);
        // Applied to every loaded game, as checkPlayerIds does for lists.
        game.checkIds();
        return game;
    }
    
    protected List<GameImpl> getPlayersGames(Id player) throws SQLException {
        try {
            // The failure is logged here and rethrown, so callers see the same SQLException.
            return checkPlayerIds(getServices().getDatabase().getSqlMap().queryForList("selectGamePlayer", player));
        } catch (SQLException ex) {
            logger.error("failed to load games", ex);
            throw ex;
        }
    }

    /**
     * Each game in the round flagged isDrawed goes through deleteObject, so every deletion also
     * recreates null games and may invalidate the rating, all inside this one transaction.
     */
    public void deleteAutomaticPairedGames(ListenerInfoLocal info, int round) throws AllreadyHandledException {
        try {
            startTransaction();
            try {
                List<GameImpl> games = getAllGames(info.getRegisteredTournament());
                for(GameImpl game : games) {
                    if(game.getRoundFrom() == round && game.isDrawed()) { 
                        deleteObject(info, game.getId());
                    }
                }
                commitTransaction();
            } finally {
                endTransaction();
            }
        } catch (SQLException ex) {
            logger.error("failed to update games", ex);
            info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
        }
    }
    
    /**
     * Only wanted games in the given round are counted. No such game means nothing is deleted.
     * Exactly one such game whose white side is nobody is deleted. A second such game, or one with
     * a real white player, throws PlayerHasGameException. For example, a player with one null game
     * and one real game in round 3 throws on whichever of the two is checked second, or on the
     * real one if it comes first.
     */
    private void deleteEmptyGame(Id id, int round, ListenerInfoLocal info) 
            throws AllreadyHandledException, PlayerHasGameException {
        try {
            GameImpl found = null;
            for(GameImpl game : getPlayersGames(id)) {
                if(!game.isUnwanted() && game.getRoundFrom() == round) {
                    // found is set before the white check, so the duplicate test also covers a
                    // first game with a real opponent.
                    if(found != null) {
                        throw new PlayerHasGameException();
                    } else {
                        found = game;
                    }
                    if(!game.isWhiteNobody()) {
                        throw new PlayerHasGameException();
                    }
                }
            }
            
            if(found != null) {
                startTransaction();
                try {
                    deleteGameDB(found, info);
                    commitTransaction();
                } finally {
                    endTransaction();
                }
            }
        } catch (SQLException ex) {
            logger.error("faile to execute deleteEmptyGame", ex);
            info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
        }
    }
    
    private void createEmptyGame(Id<Player> player, TournamentInfo tournament, ListenerInfoLocal info, int round) 
            throws AllreadyHandledException {
        
        try {
            startTransaction();
            try {
                GameImpl toCreate = new GameImpl();
                // The new null game holds the player, round and tournament id. createGameDB stores
                // it with its result and sends a NEW message.
                toCreate.makeNullGame(player, round, tournament.getId());
                createGameDB(toCreate, info);
                commitTransaction();
            } finally {
                endTransaction();
            }
        } catch (SQLException ex) {
            logger.error("faile to execute createEmptyGame", ex);
            info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
        }

    }
    
    private void adjustEmptyGames(GameImpl game, boolean create, TournamentInfo tournament, ListenerInfoLocal info) 
            throws AllreadyHandledException, PlayerHasGameException {
        try {
            // Unwanted games, and games in rounds not yet paired, leave null games alone.
            if(!game.isUnwanted() && tournament.getState(game.getRoundFrom()).isPaired()) {
                startTransaction();
                try {
                    // Black is handled before white. A PlayerHasGameException for black stops the
                    // call before white is touched.
                    adjustEmptyGames(game.getBlack(), game.getRoundFrom(), create, tournament, info);
                    adjustEmptyGames(game.getWhite(), game.getRoundFrom(), create, tournament, info);
                    commitTransaction();
                } finally {
                    endTransaction();
                }
            }
        } catch (SQLException ex) {
            logger.error("faile to execute adjustEmptyGames", ex);
            info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
        }
    }
    
    
    private void adjustEmptyGames(Id<Player> player, int round, boolean create, TournamentInfo tournament, ListenerInfoLocal info) 
            throws AllreadyHandledException, PlayerHasGameException {
        
        // A nobody side of a game is skipped, so it gets no null game created or deleted.
        if(PlayerImpl.isNobody(player))
            return;
        
        try {
            startTransaction();
            try {
                if(create) {
                    createEmptyGame(player, tournament, info, round);
                } else  {
                    deleteEmptyGame(player, round, info);
                }
                commitTransaction();
            } finally {
                endTransaction();
            }
        } catch (SQLException ex) {
            logger.error("faile to execute adjustEmptyGame", ex);
            info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
        }
  
    }
    
 
    /**
     * Null games for both players are created before the game itself is removed. Rating
     * invalidation follows only for a wanted game in an accounted round.
     */
    private void deleteGame(GameImpl game, TournamentInfo tournament, ListenerInfoLocal info) 
            throws AllreadyHandledException, PlayerHasGameException{
        
        try {
            startTransaction();
            try {
                adjustEmptyGames(game, true, tournament, info);
                deleteGameDB(game, info);
                if(!game.isUnwanted() && tournament.getState(game.getRoundFrom()).isAccounted())
                    getServices().getServiceTournaments().invalidateRating(info, game.getRoundFrom());
                commitTransaction();
            } finally {
                endTransaction();
            }
        } catch (SQLException ex) {
            logger.error("failed to manage transaction in deleteGame", ex);
            info.throwAllreadyHandledException("server.common.error.write", MessageError.ErrorType.EXCEPTION);
        }
    }
    

    /**
     * Handicap decides first. A positive value keeps black then white in the call, a negative
     * value swaps them. Either way the number of stones is capped at 9 and the handicap komi is
     * used. For example, a handicap of -3.5 swaps the players with 3.5 stones, and 12 gives 9
     * stones. At zero handicap, the sign of the color factor chooses the order with normal komi:
     * positive keeps it, negative swaps it, and exactly zero is a coin flip.
     */
    public void setupGameData(GameImpl game, TournamentInfo tournament, int round, PlayerImpl black, PlayerImpl white, PairingInformation helper) {
        
        double factor = helper.getColor(black, white);
        double handicap = helper.getHandicap(black, white, round, tournament);
        
        if(handicap > 0) {
            double komi = tournament.getProperties().getHandicap().getKomiWithHandicap();
            game.setGameData(tournament.getId(), round, black.getId(), white.getId(), 
                Math.min(handicap, 9), komi);
        } else if(handicap < 0) {
            double komi = tournament.getProperties().getHandicap().getKomiWithHandicap();
            game.setGameData(tournament.getId(), round, white.getId(), black.getId(), 
                Math.min(-handicap, 9), komi);
        } else {
            if(factor > 0.0 || (factor == 0.0 && rand.nextBoolean())) {
                double komi = tournament.getProperties().getHandicap().getKomi();
                game.setGameData(tournament.getId(), round, black.getId(), white.getId(), 
                    0, komi);
            } else {
                double komi = tournament.getProperties().getHandicap().getKomi();
                game.setGameData(tournament.getId(), round, white.getId(), black.getId(), 
                    0, komi);
            }
        }
    }
    
    public void adjustBoardNumbering(List<GameImpl> games, int round, TournamentInfo tournament) {

        // The copy is sorted, so the caller's list keeps its order while the shared game objects
        // get new board numbers.
        List<GameImpl> gameCopy = new ArrayList<GameImpl>(games);
        boolean strengthFirst = tournament.getProperties().getMisc().isBoardNumberingStrengthFirst();
        Collections.sort(gameCopy, 
                new GameImpl.StrengthComparator(tournament.getProperties().getRating(), round, strengthFirst));
        // Numbers start at 1 and rise in comparator order, skipping games whose white side is
        // nobody; those keep their board values. For example, a sorted order A, null game, B gives
        // A board 1 and B board 2.
        int number = 1;
        for (GameImpl game : gameCopy) {
            if(!game.isWhiteNobody()) {
                game.setBoard(number++);
            }
        }
    }
    
    /**
     * Works in place and returns the same list for chaining.
     */
    private List<GameImpl> checkPlayerIds(List<GameImpl> games) {
        for(GameImpl game : games) game.checkIds();
        return games;
    }

    /**
     * Private checked exception that signals a player already has a conflicting game in the round.
     * It is caught by createObject and deleteObject.
     */
    private static class PlayerHasGameException extends Exception{}
}
