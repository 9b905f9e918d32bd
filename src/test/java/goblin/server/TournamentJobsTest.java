/*
 * Runs a local server for each test on a free port with a fresh temporary folder, and checks
 * player, game and round operations on an open tournament. client starts the server in connect().
 * second() attaches further clients that open the same tournament, and disconnect() closes them
 * before client. Helpers add players with rotating strengths, build games, enter results by code
 * and account rounds, each followed by await because the server applies requests asynchronously.
 * Scores count 100 per point: a win is 100 and a jigo 50.
 */
package goblin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import goblin.ClientFixture;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Game.Impl.GameImpl;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Score;
import goblin.common.objects.Player.Strength;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.server.communication.ListenerInfoLocal;
import goblin.server.handler.Tasks.TaskComputeScores;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TournamentJobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private int port;
	private ClientFixture client;
	/**
	 * Clients from second(), disconnected before client, which runs the server.
	 */
	private final List<ClientFixture> others = new ArrayList<ClientFixture>();

	@Before
	public void connect() throws Exception {
		port = ClientFixture.freePort();
		client = new ClientFixture();
		client.connectLocal(port, folder.getRoot());
	}

	@After
	public void disconnect() throws Exception {
		for (ClientFixture other : others)
			other.disconnect();
		client.disconnect();
	}

	/** A second client on the same server with the same tournament open. */
	private ClientFixture second() throws Exception {
		// Needs client to have a tournament open; otherwise client.info() is null and getId()
		// fails.
		ClientFixture other = new ClientFixture();
		others.add(other);
		other.connectRemote(port);
		other.controller.getSubTournaments().openTournament(client.info().getId());
		other.await("the tournament", () -> other.info() != null);
		other.settle();
		return other;
	}

	private void players(String... names) throws Exception {
		// Players take these strengths in turn by index modulo 6, so a seventh player is 5D again.
		// Country "C"+i and city "T"+i differ for each player.
		String[] strengths = { "5D", "3D", "1K", "10K", "2D", "25K" };
		for (int i = 0; i < names.length; i++)
			client.addPlayer(names[i], "X", strengths[i % strengths.length], "C" + i, "T" + i);
		client.settle();
	}

	private GameImpl game(int round, String black, String white, Game.PairingType type) {
		GameImpl game = new GameImpl();
		game.setGameData(client.info().getId(), round, client.player(black).getId(),
				white == null ? Player.NOBODY.getId() : client.player(white).getId(), 0, 6.5);
		game.setPairingType(type);
		return game;
	}

	private void result(int round, String black, String code) throws Exception {
		Game game = client.gameOf(round, black);
		// quickUpdate gets the changed copy and the stored result as the expected current state.
		// The await ends once the stored winner matches, which is at once if it already did.
		Result changed = game.getResult().clone();
		changed.setResultFromString(code);
		client.controller.getSubGames().quickUpdate(changed, game.getResult());
		client.await("the result", () -> client.gameOf(round, black).getResult().getWinner() == changed.getWinner());
	}

	private void account(int round, boolean accounted) throws Exception {
		client.controller.getSubTournaments().account(round, accounted);
		client.await("the account of round " + round, () -> client.info().getState(round).isAccounted() == accounted);
		client.settle();
	}

	@Test
	public void addedPlayersReachBothClientsWithAScorePerRound() throws Exception {
		client.createTournament("Add", "McMahon", 3);
		ClientFixture other = second();
		Player player = client.addPlayer("Ito", "Ken", "2D", "JP", "Tokyo");
		// Each round's Score already exists with a stored id right after the addition.
		assertEquals(3, player.getScore(3).getRound());
		assertFalse(player.getScore(3).getId().isNewId());
		other.await("the new player", () -> other.player("Ito") != null);
	}

	@Test
	public void editingAPlayerChangesItsDataAndSleepingRounds() throws Exception {
		client.createTournament("Edit", "Swiss", 3);
		players("Ito");
		Player edited = (Player) client.edit(client.player("Ito").getId());
		List<Score> scores = new ArrayList<Score>();
		for (int round = 1; round <= 3; round++)
			scores.add(edited.getScore(round).clone());
		scores.get(1).setSleeping(true);
		edited = edited.clone();
		edited.setFirstName("Kenji");
		edited.setStrength(Strength.parseStrength("4D"));
		client.controller.updateObject(edited, scores);
		client.await("the edit", () -> "Kenji".equals(client.player("Ito").getFirstName()));
		client.settle();
		assertEquals("4D", client.player("Ito").getStrength().toString());
		assertTrue(client.player("Ito").isSleeping(2));
		assertFalse(client.player("Ito").isSleeping(1));
	}

	@Test
	public void aPlayerIsDeletedUnlessHeHasAGameInAPairedRound() throws Exception {
		client.createTournament("Delete", "Swiss", 3);
		players("Ito", "Lee", "Kim");
		// The id is kept before the deletion, because player("Kim") returns null afterwards.
		Id<Player> kim = client.player("Kim").getId();
		client.controller.getSubPlayers().deletePlayer(client.player("Kim"));
		client.await("the deletion", () -> client.player("Kim") == null);
		// Editing the player deleted meanwhile ends in a read error.
		client.controller.lockObjectForEdit(kim);
		client.await("the read error", () -> client.errors().contains("server.common.error.read"));
		// After round 1 is drawn, Ito has a game in a paired round, so his deletion is refused and
		// he stays.
		client.draw(1);
		client.controller.getSubPlayers().deletePlayer(client.player("Ito"));
		client.await("the refusal", () -> client.errors().contains("server.players.warning.notDeletable"));
		assertNotNull(client.player("Ito"));
	}

	@Test
	public void preliminaryPlayersAreSwitchedAndRemovedTogether() throws Exception {
		client.createTournament("Preliminary", "Swiss", 3);
		players("Ito", "Lee", "Kim");
		for (String name : new String[] { "Ito", "Kim" }) {
			// old is a clone of the current player and changed is a clone of old with the flag
			// set; quickUpdate receives both.
			Player old = client.player(name).clone();
			Player changed = old.clone();
			changed.setPreliminary(true);
			client.controller.getSubPlayers().quickUpdate(changed, old);
			client.await("the switch of " + name, () -> client.player(name).isPreliminary());
		}
		// With Ito and Kim preliminary, getPlayers(false) is expected to return only Lee.
		assertEquals(1, client.controller.getSubPlayers().getPlayers(false).size());
		client.controller.getSubPlayers().deleteAllPreliminary();
		client.await("the removal", () -> client.player("Ito") == null && client.player("Kim") == null);
		assertNotNull(client.player("Lee"));
	}

	@Test
	public void theJokerSleepsInsteadOfABye() throws Exception {
		client.createTournament("Joker", "Swiss", 3);
		players("Ito", "Lee", "Kim");
		TournamentInfo old = client.info();
		TournamentInfo changed = old.clone();
		// Kim becomes the joker through quickUpdate of a changed clone of the info.
		changed.setJoker(client.player("Kim").getId());
		client.controller.getSubTournaments().quickUpdate(changed, old);
		client.await("the joker", () -> client.player("Kim").getId().equals(client.info().getJoker()));
		client.draw(1);
		// Of the three players, Ito and Lee play the one real game, and Kim sleeps instead of
		// getting a bye.
		assertEquals(1, client.games(1).stream().filter(Game::isReal).count());
		assertTrue(client.player("Kim").isSleeping(1));
		assertFalse(client.games(1).stream().anyMatch(Game::isBye));
	}

	@Test
	public void drawingPairsEveryoneKeepsForcedGamesAndGivesAByeOnAnOddCount() throws Exception {
		client.createTournament("Draw", "McMahon", 3);
		players("Ito", "Lee", "Kim", "Park", "Sato");
		// Five players with a forced Ito-Park game: the draw must place each player in exactly one
		// game, so the other three make one game and one bye.
		client.controller.getSubGames().createGame(game(1, "Ito", "Park", Game.PairingType.FORCED));
		client.await("the forced game", () -> client.games(1).size() == 1);
		client.draw(1);
		Set<Id<Player>> seen = new HashSet<Id<Player>>();
		int byes = 0;
		for (Game game : client.games(1)) {
			// A bye counts only its black player. Each id may be added once, so any player seen
			// twice fails the add.
			if (game.isBye())
				byes++;
			else
				assertTrue(seen.add(game.getWhite()));
			assertTrue(seen.add(game.getBlack()));
		}
		assertEquals(5, seen.size());
		assertEquals(1, byes);
		assertEquals(Game.PairingType.FORCED, client.gameOf(1, "Ito").getPairingType());
		assertTrue(client.gameOf(1, "Ito").isPlayersGame(client.player("Park").getId()));
	}

	@Test
	public void discardingRemovesTheDrawnGamesButNotTheForcedOnes() throws Exception {
		client.createTournament("Discard", "Swiss", 3);
		players("Ito", "Lee", "Kim", "Park");
		// Four players: the forced game plus one drawn game make two, and discarding leaves only
		// the forced one.
		client.controller.getSubGames().createGame(game(1, "Ito", "Park", Game.PairingType.FORCED));
		client.await("the forced game", () -> client.games(1).size() == 1);
		client.draw(1);
		assertEquals(2, client.games(1).size());
		client.controller.getSubTournaments().discardPairing(1);
		client.await("the discard", () -> !client.info().getState(1).isPaired());
		client.settle();
		assertEquals(1, client.games(1).size());
		assertEquals(Game.PairingType.FORCED, client.games(1).get(0).getPairingType());
	}

	@Test
	public void aDiscardIsRefusedWhileALaterRoundIsPairedOrTheRoundIsAccounted() throws Exception {
		client.createTournament("Refuse", "Swiss", 3);
		players("Ito", "Lee");
		// With two players, each round has one game. Discarding round 1 is refused while round 2
		// is paired.
		client.draw(1);
		client.draw(2);
		client.controller.getSubTournaments().discardPairing(1);
		client.await("the refusal", () -> client.errors().contains("server.task.pairing.warning.order.discard"));
		assertTrue(client.info().getState(1).isPaired());
		account(2, true);
		// With round 2 accounted, the discard is expected to leave the pairing and its game in
		// place. No error text is awaited, only settle.
		client.controller.getSubTournaments().discardPairing(2);
		client.settle();
		assertTrue(client.info().getState(2).isPaired());
		assertEquals(1, client.games(2).size());
	}

	@Test
	public void renumberingGivesTheBoardsOneToN() throws Exception {
		client.createTournament("Boards", "McMahon", 3);
		// Six players give three games, so after one board is moved to 17, renumbering must yield
		// boards 1, 2 and 3.
		players("Ito", "Lee", "Kim", "Park", "Sato", "Mori");
		client.draw(1);
		GameImpl edited = (GameImpl) client.edit(client.games(1).get(0).getId());
		edited.setBoard(17);
		client.controller.updateObject(edited, null);
		client.await("board 17", () -> client.games(1).stream().anyMatch(g -> g.getBoard() == 17));
		client.controller.getSubTournaments().renumberBoards(1);
		client.await("the renumbering", () -> client.games(1).stream().noneMatch(g -> g.getBoard() == 17));
		client.settle();
		Set<Integer> boards = new HashSet<Integer>();
		for (Game game : client.games(1))
			boards.add(game.getBoard());
		assertEquals(Set.of(1, 2, 3), boards);
	}

	@Test
	public void gamesAreAddedEditedAndDeleted() throws Exception {
		client.createTournament("Games", "Swiss", 3);
		players("Ito", "Lee", "Kim", "Park");
		// The Kim-Park game is UNWANTED with setRoundTo(3), and both games exist before any
		// drawing.
		GameImpl unwanted = game(1, "Kim", "Park", Game.PairingType.UNWANTED);
		unwanted.setRoundTo(3);
		client.controller.getSubGames().createGame(unwanted);
		client.controller.getSubGames().createGame(game(1, "Ito", "Lee", Game.PairingType.FORCED));
		client.await("both games", () -> client.controller.getSubGames().getAllGames().size() == 2);
		assertTrue(client.gameOf(1, "Kim").isUnwanted());

		GameImpl edited = (GameImpl) client.edit(client.gameOf(1, "Ito").getId());
		edited.setKomi(0.5);
		edited.setHandicap(2);
		client.controller.updateObject(edited, null);
		client.await("the edit", () -> client.gameOf(1, "Ito").getKomi() == 0.5);
		assertEquals(2, client.gameOf(1, "Ito").getHandicap(), 0);

		// After the draw, deleting the forced Ito-Lee game is expected to leave a null game for
		// Ito and for Lee rather than no game at all.
		client.draw(1);
		client.controller.getSubGames().deleteGame(client.gameOf(1, "Ito"));
		client.await("the deletion", () -> client.gameOf(1, "Ito") != null && client.gameOf(1, "Ito").isNullGame());
		assertTrue(client.gameOf(1, "Lee").isNullGame());
	}

	@Test
	public void aResultIsEnteredThroughTheResultDialogPath() throws Exception {
		client.createTournament("Result", "Swiss", 3);
		players("Ito", "Lee");
		client.draw(1);
		Game game = client.games(1).get(0);
		// The result id gets the game's id as its parent, and edit with it returns the Game. The
		// changed result is then sent with its parent set the same way.
		Id resultId = game.getResult().getId().clone();
		resultId.setParent(game.getId());
		Game edited = (Game) client.edit(resultId);
		Result result = edited.getResult().clone();
		result.setWinner(Result.Winner.BLACK);
		result.setResultType(Result.Type.TIME);
		result.getId().setParent(result.getGame().getId());
		client.controller.updateObject(result, null);
		client.await("the result", () -> client.games(1).get(0).getResult().getResultType() == Result.Type.TIME);
		assertEquals(Result.Winner.BLACK, client.games(1).get(0).getResult().getWinner());
	}

	@Test
	public void aQuickResultIsRefusedWhenTheStoredResultChangedMeanwhile() throws Exception {
		client.createTournament("Quick", "Swiss", 3);
		players("Ito", "Lee");
		client.draw(1);
		Result old = client.games(1).get(0).getResult().clone();
		// The black player's last name is read from the game, because the draw decides the
		// colours.
		String black = ((Player) client.games(1).get(0).getBlack().getObject()).getLastName();
		result(1, black, "b ");
		Result stale = old.clone();
		stale.setResultFromString("w ");
		// stale is built on the result from before the black win, so the old state passed no
		// longer matches the stored one and the change is refused.
		client.controller.getSubGames().quickUpdate(stale, old);
		client.await("the refusal", () -> client.errors().contains("server.common.warning.invalid"));
		assertEquals(Result.Winner.BLACK, client.games(1).get(0).getResult().getWinner());
	}

	@Test
	public void aRoundIsAccountedAndUnaccounted() throws Exception {
		client.createTournament("Account", "Swiss", 3);
		players("Ito", "Lee");
		client.draw(1);
		String black = ((Player) client.games(1).get(0).getBlack().getObject()).getLastName();
		result(1, black, "b ");
		account(1, true);
		// Accounting round 1 gives the black winner 100, and unaccounting brings it back to 0.
		client.await("the scores", () -> client.player(black).getScore(1).getScore() == 100);
		account(1, false);
		client.await("the scores", () -> client.player(black).getScore(1).getScore() == 0);
	}

	@Test
	public void tieBreakersAfterTwoAccountedRoundsAreWorkedOutAsByHand() throws Exception {
		client.createTournament("Scores", "Swiss", 2);
		players("A", "B", "C", "D");
		// The table fits round 1 pairing A with B and C with D, and round 2 A with D and B with C,
		// with black winning each game. Traced: scores are A 200, B 100, C 100 and D 0. A's SOS is
		// B 100 + D 0 = 100, and its SOSOS is B 300 + D 300 = 600. A's SODOS counts only beaten
		// opponents, B 100 + D 0 = 100. CUSS adds the score after each round, A 100 + 200 = 300. B
		// and C tie on score, and B ranks higher by SOS, 300 against 100.
		client.playRound(1, "b ", "A", "B", "C", "D");
		client.playRound(2, "b ", "A", "D", "B", "C");
		client.await("the scores", () -> client.player("A").getScore(2).getScore() == 200);
		// name: score, SOS, SOSOS, SODOS, SOS2, CUSS, victories, rank
		int[][] expected = { { 200, 100, 600, 100, 200, 300, 200, 1 }, { 100, 300, 200, 100, 400, 100, 100, 2 },
				{ 100, 100, 600, 0, 100, 200, 100, 3 }, { 0, 300, 200, 0, 300, 0, 0, 4 } };
		String[] names = { "A", "B", "C", "D" };
		// Each player's round-2 values are read in table order, and the message names the player
		// and the column index.
		for (int i = 0; i < 4; i++) {
			Score score = client.player(names[i]).getScore(2);
			int[] actual = { score.getScore(), score.getSos(), score.getSosos(), score.getSodos(), score.getSos2(), score.getCuss(),
					score.getVictories(), score.getRank() };
			for (int k = 0; k < actual.length; k++)
				assertEquals(names[i] + " value " + k, expected[i][k], actual[k]);
		}
	}

	/** Sets the Rating page's sleeping option as the Options dialog does, and waits for the scores. */
	private void sleepingIsJigo(boolean jigo) throws Exception {
		// An empty player list goes with the update. The await needs both the stored option and
		// isRatingValid before anything is read.
		TournamentInfo edited = (TournamentInfo) client.edit(client.info().getId());
		edited.getProperties().getRating().setSleepingIsJigo(jigo);
		client.controller.updateObject(edited, new ArrayList<Player>());
		client.await("the option", () -> client.info().getProperties().getRating().isSleepingIsJigo() == jigo && client.info().isRatingValid());
		client.settle();
	}

	@Test
	public void aPlayedJigoIsHalfAPointUnderEitherSleepingOption() throws Exception {
		client.createTournament("Jigo", "Swiss", 2);
		players("A", "B", "C", "D");
		client.playRound(1, "j ", "A", "B", "C", "D");
		// Every game is a jigo, so each player has 50 and A's SOS is B's 50.
		client.await("half points", () -> client.player("A").getScore(1).getScore() == 50);
		assertEquals(50, client.player("A").getScore(1).getSos());
		sleepingIsJigo(true);
		// A played jigo stays at 50 with the sleeping option on.
		assertEquals(50, client.player("B").getScore(1).getScore());
	}

	@Test
	public void sleepingRoundsScoreOnePointPerTwoOrHalfAPointEachAsTheOptionSays() throws Exception {
		client.createTournament("Sleeping", "Swiss", 2);
		players("A", "B", "C");
		Player edited = (Player) client.edit(client.player("C").getId());
		List<Score> scores = new ArrayList<Score>();
		// C is set sleeping in rounds 1 and 2 before the draws.
		for (int round = 1; round <= 2; round++) {
			scores.add(edited.getScore(round).clone());
			scores.get(round - 1).setSleeping(true);
		}
		client.controller.updateObject(edited, scores);
		client.await("the sleeping rounds", () -> client.player("C").isSleeping(2));
		client.draw(1);
		client.draw(2);
		account(1, true);
		account(2, true);
		// By default, C is expected to have 100 in both round 1 and round 2: one point for both
		// sleeping rounds together. With sleepingIsJigo, each sleeping round is worth 50, so C has
		// 50 after round 1 and 100 after round 2.
		client.await("one point for two sleeping rounds", () -> client.info().isRatingValid() && client.player("C").getScore(2).getScore() == 100);
		assertEquals(100, client.player("C").getScore(1).getScore());
		sleepingIsJigo(true);
		assertEquals(50, client.player("C").getScore(1).getScore());
		assertEquals(100, client.player("C").getScore(2).getScore());
	}

	@Test
	public void theSecondRoundKeepsTheLeaderAwayFromTheLastPlayer() throws Exception {
		client.createTournament("Gaps", "McMahon", 3);
		// Eight players of distinct strengths. In round 1, the side with the higher or equal
		// round-0 score is given the win.
		String[] strengths = { "5D", "3D", "1D", "1K", "3K", "6K", "10K", "15K" };
		for (String strength : strengths)
			client.addPlayer("P" + strength, "X", strength, "C" + strength, "T" + strength);
		client.settle();
		client.draw(1);
		for (Game game : client.games(1)) {
			boolean blackStronger = game.getBlack().getObject().getScore(0).getScore() >= game.getWhite().getObject().getScore(0).getScore();
			result(1, game.getBlack().getObject().getLastName(), blackStronger ? "b " : "w ");
		}
		account(1, true);
		// P15K is expected to be at 1500 after round 1.
		client.await("the scores", () -> client.info().isRatingValid() && client.player("P15K").getScore(1).getScore() == 1500);
		client.draw(2);
		Id<Player> last = client.player("P15K").getId();
		// 3300 is a start of 3200, the top start score in mcMahonStartScoresFollowStrengthAndBars,
		// plus one win; P15K's round-2 opponent must not have it.
		assertNotEquals(3300, client.gameOf(2, "P15K").getOpponent(last).getObject().getScore(1).getScore());
	}

	@Test
	public void mcMahonStartScoresFollowStrengthAndBars() throws Exception {
		client.createTournament("Bars", "McMahon", 3);
		client.addPlayer("Top", "X", "5D", "A", "a");
		client.addPlayer("Bar", "X", "3D", "A", "a");
		client.addPlayer("Mid", "X", "1K", "A", "a");
		client.addPlayer("Low", "X", "25K", "A", "a");
		// The player added last gets his start score only from the score run after his addition.
		client.await("the start scores", () -> client.player("Low") != null && client.player("Low").getScore(0).getScore() == 1000);
		// Low, a 25K, starts at 1000. 5D and 3D both start at 3200, so no start score above 3D's
		// is expected. Mid, a 1K, starts at 2900, 300 below.
		assertEquals(3200, client.player("Top").getScore(0).getScore());
		assertEquals(3200, client.player("Bar").getScore(0).getScore());
		assertEquals(2900, client.player("Mid").getScore(0).getScore());
	}

	@Test
	public void noPairingRepeatsWhileAnotherIsPossible() throws Exception {
		client.createTournament("Repeat", "Swiss", 3);
		players("A", "B", "C", "D");
		// Pairs are stored as unordered sets of two ids. Four players have 6 distinct pairs, and
		// three rounds of two games use all 6, so any repeat fails the add.
		Set<Set<Id<Player>>> pairs = new HashSet<Set<Id<Player>>>();
		for (int round = 1; round <= 3; round++) {
			client.draw(round);
			for (Game game : client.games(round))
				assertTrue("repeated in round " + round, pairs.add(Set.of(game.getBlack(), game.getWhite())));
		}
		assertEquals(6, pairs.size());
	}

	@Test
	public void twoClientsShareChangesAndLocksKeepOneEditor() throws Exception {
		client.createTournament("Shared", "Swiss", 3);
		players("Ito", "Lee");
		ClientFixture other = second();
		// client's edit holds the lock on Ito, so other's lock request gets the locked warning.
		client.edit(client.player("Ito").getId());
		other.controller.lockObjectForEdit(other.player("Ito").getId());
		other.await("the lock warning", () -> other.errors().contains("server.server.warning.locked"));

		Player change = other.player("Lee").clone();
		change.setFirstName("Changed");
		// Updating Lee without locking him first is refused with accessDenied.
		other.controller.updateObject(change, null);
		other.await("the refusal", () -> other.errors().contains("server.server.warning.accessDenied"));

		Player first = other.player("Ito").clone();
		Player preliminary = first.clone();
		preliminary.setPreliminary(true);
		other.controller.getSubPlayers().quickUpdate(preliminary, first);
		// A quick update of the locked Ito is a second locked warning, so the count becomes 2.
		other.await("the locked quick update", () -> other.errors().stream().filter("server.server.warning.locked"::equals).count() == 2);

		client.controller.releaseLock(client.player("Ito").getId());
		// After the release, the same quick update goes through and reaches client, while Lee
		// keeps his name because the refused update was not applied.
		other.controller.getSubPlayers().quickUpdate(preliminary, first);
		client.await("the change from the other client", () -> client.player("Ito").isPreliminary());
		assertNotEquals("Changed", client.player("Lee").getFirstName());
	}

	@Test
	public void aDeletedTournamentIsClosedInEveryClientThatHadItOpen() throws Exception {
		client.createTournament("Deleted", "Swiss", 3);
		players("Ito");
		ClientFixture other = second();
		// other holds a lock on Ito while the tournament is deleted, and the tournament must close
		// in both clients.
		other.edit(other.player("Ito").getId());
		client.controller.getSubTournaments().deleteTournament();
		client.await("the deletion", () -> client.info() == null);
		other.await("the deletion in the other client", () -> other.info() == null);
		// The other client's lock in the deleted tournament keeps no draw from starting.
		client.createTournament("Next", "Swiss", 3);
		// draw(1) must still complete in the new tournament.
		players("Kim", "Park");
		client.draw(1);
	}

	@Test
	public void scoreTasksOfAClientWithoutTournamentCompareWithoutFailing() {
		ListenerInfoLocal none = new ListenerInfoLocal("none");
		ListenerInfoLocal open = new ListenerInfoLocal("open");
		open.setRegisteredTournament(new Id<TournamentInfo>(5, TournamentInfo.class));
		// Tasks from listeners with no registered tournament are expected to be equal even with
		// different listener names. They must differ from a task whose listener has tournament 5,
		// and share hash codes for the same listener.
		TaskComputeScores idle = new TaskComputeScores(none, null);
		assertFalse(idle.equals(new TaskComputeScores(open, null)));
		assertTrue(idle.equals(new TaskComputeScores(new ListenerInfoLocal("other"), null)));
		assertEquals(idle.hashCode(), new TaskComputeScores(none, null).hashCode());
	}
}
