/*
 * Draws, discards or renumbers the pairings of one tournament round, depending on the Action given
 * to the constructor. Drawing loads the tournament and its players, then drops players already in
 * forced games and players who are preliminary or sleeping. An odd count is evened out with the
 * joker or a virtual opponent. The remaining players become a complete graph weighted by
 * WeightingsCalculator, and a minimum weight perfect matching is solved on it. Matched edges
 * become games, which are saved in one transaction with the forced games, the joker's score and
 * the round's paired flag. The instance fields carry state between these steps, so loadData must
 * run before initializeData, computeMatching and setupGames.
 */
package goblin.server.handler.Tasks;

import edmonds.MinimumWeightPerfectMatching;
import edmonds.MwpmWithArrays;
import edmonds.graph.Edge;
import edmonds.graph.EdgeSet;
import edmonds.graph.Graph;
import edmonds.graph.Vertex;

import goblin.common.format.PlayerFormat;
import goblin.common.helper.CollectionsHelper;
import goblin.common.helper.PairingInformation;
import goblin.common.helper.StartScore;
import goblin.common.messages.MessageError.ErrorType;
import goblin.common.messages.MessageNotification;
import goblin.common.messages.MessageNotification.Type;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Game.PairingType;
import goblin.common.objects.Game.Impl.GameImpl;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Impl.PlayerImpl;
import goblin.common.objects.Player.Impl.ScoreImpl;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Strength;
import goblin.common.objects.Tournament.Rating;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.common.objects.Tournament.Weightings;
import goblin.common.tools.ProfilingLog;
import goblin.server.AllreadyHandledException;
import goblin.server.communication.ListenerInfoLocal;
import goblin.server.handler.GoblinTask;
import goblin.server.handler.ServiceSet;
import goblin.server.handler.helper.WeightingsCalculator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public class TaskPairing extends GoblinTask {

	private static final Logger logger = Logger.getLogger(TaskPairing.class);

	/**
	 * Shared generator that shuffles the order in which vertices are added, so ties between
	 * equally weighted matchings may resolve differently from run to run.
	 */
	private static final Random rand = new Random();

	private TournamentInfo tournamentInfo;
	private int round;
	/**
	 * Loaded by loadData and then changed in place by initializeData, which removes players and
	 * may add Player.NOBODY.
	 */
	private List<PlayerImpl> players;
	private List<GameImpl> forcedGames;
	/**
	 * Games created in this run: null games for sleeping players, then one game per matched edge.
	 */
	private List<GameImpl> paired;
	/**
	 * Set by computeMatching and read by setupGames and getWeightMatching.
	 */
	private EdgeSet matching;
	private Action action;
	/**
	 * Joker found in initializeData; its score for this round is written back in saveData because
	 * its sleeping flag is changed here.
	 */
	private PlayerImpl joker;
	private PairingInformation pairingInformation;
	private WeightingsCalculator weightingsCalculator;

	/**
	 * Rounds are numbered from 1, as the order checks loop from round 1.
	 */
	public TaskPairing(ListenerInfoLocal localInfo, ServiceSet services, int round, Action action) {
		super(localInfo, services);
		this.round = round;
		this.action = action;
	}

	@Override
	public Object call() throws AllreadyHandledException {
		switch (action) {
		case MAKE_PAIRING:
			makePairing();
			break;
		case DISCARD_PAIRING:
			discardPairing();
			break;
		case NUMBER_BOARDS:
			adjustBoardNumbering();
			break;
		}
		return null;
	}

	/**
	 * Runs the pairing pipeline in order, logging elapsed times at each step, and releases the
	 * tournament lock whether or not it succeeds.
	 */
	private void makePairing() throws AllreadyHandledException {
		ProfilingLog log = new ProfilingLog(logger, 10000);
		try {
			loadData();
			log.logMessage("loaded data");
			// Pairing is only allowed once every earlier round is paired; otherwise a warning is
			// reported.
			if (!checkOrderDraw()) {
				getLocalInfo().throwAllreadyHandledException("server.task.pairing.warning.order.draw",
						ErrorType.WARNING);
			}
			initializeData();
			log.logMessage("initialized Data");
			computeMatching();
			log.logMessage("computed matching");
			setupGames();
			log.logMessage("setup games");
			saveData();
			log.logMessage("saved data");
			getLocalInfo().addMessage(new MessageNotification(Type.MADE_PAIRING));
		}
		finally {
			getServices().getLockManager().releaseLock(getServices().getIdToLock(getLocalInfo().getRegisteredTournament()), getLocalInfo());
			log.logMessage("released lock");
		}
	}

	private void discardPairing() throws AllreadyHandledException {
		try {
			loadData();
			// Discarding is only allowed when no later round is paired. For round 3 of 5, rounds 4
			// and 5 are checked.
			if (!checkOrderDiscard()) {
				getLocalInfo().throwAllreadyHandledException("server.task.pairing.warning.order.discard",
						ErrorType.WARNING);
			}
			getServices().getServiceTournaments().discardPairing(getLocalInfo(), round);
			getLocalInfo().addMessage(new MessageNotification(Type.DISCARDED_PAIRING));
		}
		finally {
			getServices().getLockManager().releaseLock(getServices().getIdToLock(getLocalInfo().getRegisteredTournament()), getLocalInfo());
		}
	}

	private void adjustBoardNumbering() throws AllreadyHandledException {
		try {
			loadData();
			List<GameImpl> games = getServices().getServiceGames().getAllGames(tournamentInfo.getId());
			// Game player ids are swapped for the versions in the freshly loaded players list
			// before board numbers are computed.
			translatePlayers(games);
			Iterator<GameImpl> iterator = games.iterator();
			while (iterator.hasNext()) {
				GameImpl game = iterator.next();
				// Keeps only this round's real games, byes and forced games; all other games are
				// left out of the renumbering.
				if (!(game.isRound(round) && (game.isReal() || game.isBye() || game.getPairingType() == PairingType.FORCED))) {
					iterator.remove();
				}
			}
			getServices().getServiceGames().adjustBoardNumbering(games, round, tournamentInfo);
			getServices().getServiceGames().updateAllObjects(getLocalInfo(), games);
		}
		catch (SQLException e) {
			logger.error("sql exception in adjustBoardNumbering", e);
			getLocalInfo().throwAllreadyHandledException("server.common.error.read", ErrorType.EXCEPTION);
			throw new AllreadyHandledException();
		}
		finally {
			getServices().getLockManager().releaseLock(getServices().getIdToLock(getLocalInfo().getRegisteredTournament()), getLocalInfo());
		}
	}

	/**
	 * Player.NOBODY is added for the lookup only when it is missing, so bye games resolve their
	 * empty side. It is removed afterwards only in that case, which leaves the players list as it
	 * was found.
	 */
	private void translatePlayers(List<GameImpl> games) {
		boolean containsNobody = players.contains(Player.NOBODY);
		if (!containsNobody) {
			players.add((PlayerImpl) Player.NOBODY);
		}
		for (Game game: games) {
			game.setBlack(CollectionsHelper.getListVersion(players, game.getBlack()).getId());
			game.setWhite(CollectionsHelper.getListVersion(players, game.getWhite()).getId());
		}
		if (!containsNobody) {
			players.remove(Player.NOBODY);
		}
	}

	/**
	 * Follows the same steps as makePairing up to the matching, but creates and saves no games. It
	 * only compares the matching's weight with that of the given games.
	 */
	public void testPairing(List<GameImpl> debugGames) throws AllreadyHandledException {
		try {
			loadData();
			if (!checkOrderDraw()) {
				getLocalInfo().throwAllreadyHandledException("server.task.pairing.warning.order.draw", ErrorType.WARNING);
			}
			initializeData();
			computeMatching();
			showDebugInfo(debugGames);
			getLocalInfo().addMessage(new MessageNotification(Type.MADE_PAIRING));
		}
		finally {
			getServices().getLockManager().releaseLock(getServices().getIdToLock(getLocalInfo().getRegisteredTournament()), getLocalInfo());
		}
	}

	/**
	 * Builds PairingInformation from the games of every other round, so the weights are computed
	 * as if this round were not yet paired. It then logs the weight components of this round's
	 * games.
	 */
	public void showWeightings() throws AllreadyHandledException {
		loadData();
		try {
			List<GameImpl> games = getServices().getServiceGames().getAllGames(tournamentInfo.getId());
			List<Game> debugGames = new ArrayList<Game>(games);
			translatePlayers(games);
			for (Game game: games) {
				if (game.isRound(round)) {
					debugGames.remove(game);
				}
			}
			// Player.NOBODY stays in the players list so that byes can be weighed.
			players.add((PlayerImpl) Player.NOBODY);
			pairingInformation = new PairingInformation(players, debugGames);
			WeightingsCalculator weightingsCalculator = new WeightingsCalculator(tournamentInfo, pairingInformation, round);
			// Sorts by board number in ascending order, so the log rows follow the boards.
			Collections.sort(games, new Comparator<GameImpl>() {

				@Override
				public int compare(GameImpl o1, GameImpl o2) {
					return o1.getBoard() - o2.getBoard();
				}
			});
			List<Game> actualRound = new ArrayList<Game>();
			for (Game game: games) {
				if (game.isRound(round) && (game.isReal() || game.isBye() || game.getPairingType() == PairingType.FORCED)) {
					actualRound.add(game);
				}
			}
			logWeightings(actualRound, weightingsCalculator);
		}
		catch (SQLException e) {
			logger.error("failed to load data", e);
			getLocalInfo().throwAllreadyHandledException("server.common.error.read", ErrorType.EXCEPTION);
			throw new AllreadyHandledException();
		}
	}

	/**
	 * Both totals use the same factor of 4, so they can be compared directly. A debug pairing
	 * lighter than the computed minimum weight matching is logged as an error; a heavier one only
	 * as info.
	 */
	private void showDebugInfo(List<GameImpl> debugGames) {
		long weightMatching = getWeightMatching();
		long weightDebug = computeWeightDebug(debugGames);
		if (weightMatching < weightDebug) {
			logger.info("Pairings are not equal (auto vs. debug): " + weightMatching + " vs. " + weightDebug);
		}
		else if (weightMatching > weightDebug) {
			logger.error("Pairings are not equal (auto vs. debug): " + weightMatching + " vs. " + weightDebug);
		}
		else {
			logger.info("Pairings are equal");
		}
	}

	/**
	 * All writes share one transaction. Commit is reached only if every write succeeds, and
	 * endTransaction runs in every case.
	 */
	private void saveData() throws AllreadyHandledException {
		try {
			getServices().getDatabase().startTransaction();
			try {
				for (GameImpl game: paired) {
					getServices().getServiceGames().createObject(getLocalInfo(), game);
				}
				for (GameImpl game: forcedGames) {
					getServices().getServiceGames().updateObject(getLocalInfo(), game, null);
				}
				if (joker != null) {
					getServices().getServicePlayers().updateScoreDB(joker.getScore(round), getLocalInfo());
				}
				// Marking the round as paired is what checkOrderDraw and checkOrderDiscard later
				// rely on.
				tournamentInfo.getState(round).setPaired(true);
				getServices().getServiceTournaments().updateObject(getLocalInfo(), tournamentInfo.getState(round), null);
				getServices().getDatabase().commitTransaction();
			}
			finally {
				getServices().getDatabase().endTransaction();
			}
		}
		catch (SQLException e) {
			logger.error("database transaction error", e);
			getLocalInfo().throwAllreadyHandledException("server.common.error.write", ErrorType.EXCEPTION);
		}

	}

	/**
	 * Each matched edge becomes one game. An edge touching Player.NOBODY becomes a bye for the
	 * other player, in either vertex order. Boards are then numbered across the new games, the
	 * sleeping null games already in paired, and the forced games.
	 */
	private void setupGames() {
		for (Iterator<Edge> matching = this.matching.iterator(); matching.hasNext();) {
			Edge edge = matching.next();
			GameImpl game = new GameImpl();
			game.setTournament(tournamentInfo.getId());
			PlayerImpl player1 = (PlayerImpl) edge.getVertex1().getUserObject();
			PlayerImpl player2 = (PlayerImpl) edge.getVertex2().getUserObject();
			if (player2.isNobody() || player1.isNobody()) {
				game.makeBye(player1.isNobody() ? player2.getId() : player1.getId());
				game.setSingleRound(round);
			}
			else {
				getServices().getServiceGames().setupGameData(game, tournamentInfo, round, player1, player2, pairingInformation);
			}
			paired.add(game);
		}
		List<GameImpl> allGames = new ArrayList<GameImpl>(paired);
		allGames.addAll(forcedGames);
		getServices().getServiceGames().adjustBoardNumbering(allGames, round, tournamentInfo);
	}

	private void computeMatching() throws AllreadyHandledException {
		Graph graph = setupGraph();
		MwpmWithArrays mwpm = new MwpmWithArrays();
		MinimumWeightPerfectMatching match = mwpm;
		// A perfect matching needs an even vertex count, which adjustJoker ensures. If no matching
		// is found, a warning is reported.
		if (!match.findMatching(graph)) {
			getLocalInfo().throwAllreadyHandledException("server.task.pairing.warning.noPairing", ErrorType.WARNING);
		}
		this.matching = match.getMatching();
	}

	/**
	 * Builds a complete graph with n(n-1)/2 edges; for example, 10 players give 45 edges. Each
	 * weight is the calculator's value times 4.
	 */
	private Graph setupGraph() {
		Graph graph = new Graph(players.size());
		// vertices are added in random order
		List<PlayerImpl> playerPool = new ArrayList<PlayerImpl>(players);
		while (playerPool.size() > 0) {
			int random = rand.nextInt(playerPool.size());
			graph.addVertex(new Vertex(playerPool.get(random)));
			playerPool.remove(random);
		}

		List<Vertex> vertices = graph.getVertices();
		for (int i = 0; i < vertices.size(); i++) {
			for (int j = i + 1; j < vertices.size(); j++) {
				long weight = 4L * weightingsCalculator.computeWeight((PlayerImpl) vertices.get(i).getUserObject(), (PlayerImpl) vertices.get(j).getUserObject());
				graph.addEdge(vertices.get(i), vertices.get(j), weight);
			}
		}

		return graph;
	}

	private void loadData() throws AllreadyHandledException {
		try {
			// The second argument of getInfo is passed as true, and the tournament is the one this
			// client registered.
			tournamentInfo = getServices().getServiceTournaments().getInfo(getLocalInfo().getRegisteredTournament(), true);
			players = getServices().getServicePlayers().getAllPlayersWithCompleteData(getLocalInfo(), tournamentInfo.getId());
		}
		catch (SQLException e) {
			logger.error("failed to load data", e);
			getLocalInfo().throwAllreadyHandledException("server.common.error.read", ErrorType.EXCEPTION);
			throw new AllreadyHandledException();
		}
	}

	/**
	 * The order matters here. The ranking from the previous round must exist before the top group
	 * border is computed. Forced games must be collected before their players are removed.
	 * PairingInformation sees all players before any removal. The joker's sleeping flag is reset
	 * to false so that adjustJoker decides it afresh.
	 */
	private void initializeData() throws AllreadyHandledException {
		paired = new ArrayList<GameImpl>();
		TaskComputeScores.setupRanking(players, round - 1, tournamentInfo);
		tournamentInfo.getState(round).setTopGroupBorder(computeTopGroupStart());
		forcedGames = getGamesList(players, round, false);
		joker = findJoker();
		if (joker != null) {
			joker.getScore(round).setSleeping(false);
		}
		try {
			pairingInformation = new PairingInformation(players, getServices().getServiceGames().getAllGames(tournamentInfo.getId()));
		}
		catch (SQLException e) {
			logger.error("failed to load data", e);
			getLocalInfo().throwAllreadyHandledException("server.common.error.read", ErrorType.EXCEPTION);
			throw new AllreadyHandledException();
		}
		removePairedPlayers();
		removeSleepingPlayers();
		adjustJoker();
		weightingsCalculator = new WeightingsCalculator(tournamentInfo, pairingInformation, round);
	}

	/**
	 * Returns the lowest previous-round score within the top group, or Integer.MAX_VALUE when no
	 * border applies. MANUAL selection throws.
	 */
	private int computeTopGroupStart() {
		int top = Integer.MAX_VALUE;
		Rating rating = tournamentInfo.getProperties().getRating();
		Weightings weightings = tournamentInfo.getProperties().getWeightings();
		switch (weightings.getTopBarSelectionType()) {
		case MANUAL:
			throw new RuntimeException("manual selection of top group not yet implemented");
		case TOPBAR:
			if (rating.isUseBars() && !rating.isDisableBars()) {
				for (PlayerImpl player: players) {
					if (tournamentInfo.isTopBarGroupMember(player, false)) {
						top = Math.min(top, player.getScore(round - 1).getScore());
					}
				}
			}
			break;
		case AUTO:
			if (rating.isUseBars() && !rating.isDisableBars()) {
				// For AUTO, the start score of the top group is raised by the rating weight times
				// 100 per completed round. With weight 1 in round 3, the correction is 200.
				double correction = rating.getWeight() * (100 * (round - 1));
				top = (int) (StartScore.compute(rating.getTopGroup(), rating) + correction);
				int index = weightings.getTopBarSelectionOption();
				// The option is a 1-based position in players; the border drops to that player's
				// previous-round score when the position exists.
				if (players.size() >= index && index > 0) {
					top = Math.min(top, players.get(index - 1).getScore(round - 1).getScore());
				}
			}
		}
		return top;
	}

	private List<GameImpl> getGamesList(List<PlayerImpl> players, int round, boolean unwanted) {
		List<GameImpl> games = new ArrayList<GameImpl>();
		for (PlayerImpl player: players) {
			for (GameImpl game: player.getGames()) {
				// The XOR binds tighter than &&. With unwanted false this selects games not marked
				// unwanted, and with true only unwanted ones. indexOf skips a game already taken
				// from its other player's list.
				if (unwanted ^ !game.isUnwanted() && game.isRound(round) && games.indexOf(game) == -1) {
					games.add(game);
				}
			}
		}
		return games;
	}

	/**
	 * Preliminary players leave the pool without a game, while sleeping players get a null game
	 * for this round.
	 */
	private void removeSleepingPlayers() {
		for (Iterator<PlayerImpl> iterator = players.iterator(); iterator.hasNext();) {
			PlayerImpl player = iterator.next();
			if (player.isPreliminary()) {
				iterator.remove();
			}
			else if (player.isSleeping(round)) {
				setupSleepingGame(player);
				iterator.remove();
			}
		}
	}

	/**
	 * For each forced game, the non-sleeping black and white players are found and removed from
	 * the pool. A game whose white side is nobody counts its white as found. Sleeping players
	 * found in forced games are collected and reported together in a single warning.
	 */
	private void removePairedPlayers() throws AllreadyHandledException {
		PlayerImpl black = null;
		PlayerImpl white = null;
		List<PlayerImpl> sleepingPlayers = new ArrayList<PlayerImpl>();
		for (GameImpl game: forcedGames) {
			for (Iterator<PlayerImpl> playerIt = players.iterator(); playerIt.hasNext();) {
				PlayerImpl player = playerIt.next();
				if (!player.getScore(round).isSleeping()) {
					if (player.getId().equals(game.getBlack())) {
						black = player;
					}
					else if (player.getId().equals(game.getWhite())) {
						white = player;
					}
				}
				else if (player.getId().equals(game.getBlack()) || player.getId().equals(game.getWhite())) {
					sleepingPlayers.add(player);
				}
			}
			if (game.isWhiteNobody()) {
				white = (PlayerImpl) Player.NOBODY;
			}
			if (black != null && white != null) {
				players.remove(black);
				players.remove(white);
			}
		}
		if (sleepingPlayers.size() > 0) {
			String newLine = System.getProperty("line.separator");
			String warning = "{$server.task.pairing.info.forced}" + newLine + newLine;
			for (PlayerImpl player: sleepingPlayers) {
				warning += PlayerFormat.formatPlayer(player, tournamentInfo.getProperties().getRating(), false, false) + newLine;
			}
			getLocalInfo().throwAllreadyHandledException(warning, ErrorType.WARNING);
		}
	}

	/**
	 * Acts only when the pool is odd. The joker is searched again here because earlier steps may
	 * have removed it from players.
	 */
	private void adjustJoker() {
		if (players.size() % 2 == 0) {
			return;
		}
		PlayerImpl joker = findJoker();
		if (joker != null) {
			joker.getScore(round).setSleeping(true);
			setupSleepingGame(joker);
			players.remove(joker);
		}
		else {
			// odd number of players without joker: add a virtual opponent, pairing with it gives a bye
			Comparator<Strength> comparator = Strength.getComparator(tournamentInfo.getProperties().getRating().isUseRating());
			// The virtual opponent gets a previous-round score 100 below the lowest in the pool; a
			// lowest score of 300 gives 200. Its strength is a copy of one chosen with the
			// rating-aware comparator, with the rating set to 0.
			int lowScore = Integer.MAX_VALUE;
			Strength highStrength = Strength.MAX_VALUE;
			for (PlayerImpl player: players) {
				lowScore = Math.min(lowScore, player.getScore(round - 1).getScore());
				if (comparator.compare(player.getStrength(), highStrength) > 0) {
					highStrength = player.getStrength();
				}
			}
			PlayerImpl NOBODY = (PlayerImpl) Player.NOBODY;
			NOBODY.setScore(new ScoreImpl(Player.NOBODY, round - 1));
			NOBODY.getScore(round - 1).setScore(lowScore - 100);
			NOBODY.setStrength(highStrength.clone());
			NOBODY.getStrength().setRating(0);
			players.add(NOBODY);
		}
	}

	/**
	 * Returns null when the tournament's joker id is nobody or the joker is no longer in players.
	 */
	private PlayerImpl findJoker() {
		Id jokerId = tournamentInfo.getJoker();
		if (!PlayerImpl.isNobody(jokerId)) {
			for (PlayerImpl player: players) {
				if (player.getId().equals(jokerId)) {
					return player;
				}
			}
		}
		return null;
	}

	/**
	 * The null game is only queued in paired; it is saved together with the matched games.
	 */
	private void setupSleepingGame(PlayerImpl player) {
		GameImpl game = new GameImpl();
		game.makeNullGame(player.getId(), round, tournamentInfo.getId());
		paired.add(game);
	}

	private long computeWeightDebug(List<GameImpl> debugGames) {
		long result = 0;
		for (Game game: debugGames) {
			// Scaled by 4 as the edges of the matching are, so both totals compare.
			result += 4L * weightingsCalculator.computeWeight(CollectionsHelper.getListVersion(players, game.getBlack()), CollectionsHelper.getListVersion(players, game.getWhite()));
		}
		return result;
	}

	/**
	 * Edge weights already include the factor of 4 from setupGraph.
	 */
	private long getWeightMatching() {
		long weight = 0;
		for (Iterator<Edge> matching = this.matching.iterator(); matching.hasNext();) {
			Edge edge = matching.next();
			weight += edge.getWeight();
		}
		return weight;
	}

	/**
	 * Round 1 has no earlier round, so it always passes.
	 */
	private boolean checkOrderDraw() {
		for (int i = 1; i < round; i++) {
			if (!tournamentInfo.getState(i).isPaired()) {
				return false;
			}
		}
		return true;
	}

	private boolean checkOrderDiscard() {
		for (int i = round + 1; i <= tournamentInfo.getRounds(); i++) {
			if (tournamentInfo.getState(i).isPaired()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Games with at least one top group member, judged by the border stored for this round, are
	 * marked with " *". Others get two spaces, so all names have the same length.
	 */
	public void logWeightings(List<Game> actualRound, WeightingsCalculator weightingsCalculator) {
		WeightingsLogTableModel model = new WeightingsLogTableModel();
		for (Game game: actualRound) {
			Player black = game.getBlack().getObject();
			Player white = game.getWhite().getObject();
			String name = String.format("%s vs. %s", black, white);
			String nameMarked;
			if (pairingInformation.isTopGroupMember(black, round - 1, tournamentInfo.getState(round).getTopGroupBorder()) || pairingInformation.isTopGroupMember(white, round - 1, tournamentInfo.getState(round).getTopGroupBorder())) {
				nameMarked = name + " *";
			}
			else {
				nameMarked = name + "  ";
			}
			model.addWeightings(nameMarked, weightingsCalculator.computeWeightArray(black, white));
		}
		logWeightingsHeader(model);
		String formatString = model.getFormatString();
		for (int i = 0; i < model.getRowCount(); i++) {
			logger.info(String.format(formatString, (Object[]) model.getRow(i)));
		}
		// The dashed line has the width of the formatted header and separates the game rows from
		// the totals row.
		logger.info(getDashedLine(String.format(model.getFormatString(), (Object[]) model.getColumNames())));
		logger.info(String.format(formatString, (Object[]) model.getTotalRow()));
	}

	private void logWeightingsHeader(WeightingsLogTableModel model) {
		String logMessage = String.format(model.getFormatString(), (Object[]) model.getColumNames());
		logger.info(logMessage);
		logger.info(getDashedLine(logMessage));
	}

	/**
	 * Returns a string of dashes as long as the message.
	 */
	private String getDashedLine(String message) {
		StringBuilder s = new StringBuilder(message);
		for (int i = 0; i < s.length(); i++) {
			s.setCharAt(i, '-');
		}
		return s.toString();
	}

	/**
	 * Column 0 is the game name, column 1 the total, and then one column per Weightings.NAMES
	 * entry. The stored arrays hold the total at index 0, followed by the components.
	 */
	private static class WeightingsLogTableModel extends AbstractTableModel {

		private List<String> names = new ArrayList<String>();
		private Map<String, long[]> weightings = new HashMap<String, long[]>();

		public void addWeightings(String name, long[] weightings) {
			names.add(name);
			// One extra slot at index 0 holds the sum of all components.
			long[] w = new long[weightings.length + 1];
			long sum = 0;
			for (int i = 0; i < weightings.length; i++) {
				w[1 + i] = weightings[i];
				sum += weightings[i];
			}
			w[0] = sum;
			this.weightings.put(name, w);
		}

		@Override
		public int getColumnCount() {
			return Weightings.NAMES.length + 2;
		}

		@Override
		public int getRowCount() {
			return weightings.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				return names.get(rowIndex);
			}
			// Column indexes above 0 are shifted down by one to match the stored array, whose
			// index 0 is the total.
			return Long.toString(weightings.get(names.get(rowIndex))[columnIndex - 1]);
		}

		public String[] getColumNames() {
			String[] result = new String[Weightings.NAMES.length + 2];
			for (int i = 0; i < Weightings.NAMES.length; i++) {
				result[i + 2] = Weightings.NAMES[i];
			}
			result[0] = "game";
			result[1] = "total";
			return result;
		}

		public String[] getRow(int rowIndex) {
			String name = names.get(rowIndex);
			long[] w = weightings.get(name);
			String[] result = new String[w.length + 1];
			result[0] = name;
			for (int i = 0; i < w.length; i++) {
				result[i + 1] = Long.toString(w[i]);
			}
			return result;
		}

		/**
		 * Sums every stored column, including the total, under an empty name cell.
		 */
		public String[] getTotalRow() {
			long[] sum = new long[getColumnCount() - 1];
			Arrays.fill(sum, 0);
			for (long[] weightings: weightings.values()) {
				for (int i = 0; i < weightings.length; i++) {
					sum[i] += weightings[i];
				}
			}
			String[] result = new String[sum.length + 1];
			result[0] = "";
			for (int i = 0; i < sum.length; i++) {
				result[i + 1] = Long.toString(sum[i]);
			}
			return result;
		}

		/**
		 * Width is the longest of the header, every value and the column sum, so the totals row
		 * fits too. Column 0 is measured against the names instead.
		 */
		private int getColumnWidth(int index) {
			int maxLength = getColumNames()[index].length();
			if (index == 0) {
				for (String name: names) {
					if (name.length() > maxLength) {
						maxLength = name.length();
					}
				}
			}
			else {
				long sum = 0;
				for (long[] weight: weightings.values()) {
					sum += weight[index - 1];
					String numberString = Long.toString(weight[index - 1]);
					if (numberString.length() > maxLength) {
						maxLength = numberString.length();
					}
				}
				String sumString = Long.toString(sum);
				if (sumString.length() > maxLength) {
					maxLength = sumString.length();
				}
			}
			return maxLength;
		}

		/**
		 * Each column becomes "%w.ws", right-aligned and cut to width w; width 5 gives "%5.5s, ".
		 * The last ", " is stripped.
		 */
		public String getFormatString() {
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < getColumnCount(); i++) {
				int width = getColumnWidth(i);
				result.append("%" + width + "." + width + "s, ");
			}
			return result.substring(0, result.length() - 2);
		}
	}

	public static enum Action {
		MAKE_PAIRING, DISCARD_PAIRING, NUMBER_BOARDS
	}

}
