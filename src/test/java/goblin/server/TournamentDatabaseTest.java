/*
 * Runs a server with its database in a temporary folder and drives it through ClientFixture
 * clients. The first client of a test connects locally, which starts the server on a free port;
 * later clients connect remotely to the same port. Tests create, open, edit and delete
 * tournaments, then reconnect to the same folder to check what the database kept, or change the
 * database directly through JDBC. Server work is asynchronous, so each request is followed by
 * await on a condition, and often by settle, before values are read.
 */
package goblin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import goblin.ClientFixture;
import goblin.client.Controller;
import goblin.common.messages.Message;
import goblin.common.messages.MessageError;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Game.Impl.GameImpl;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Strength;
import goblin.common.objects.Tournament.Handicap;
import goblin.common.objects.Tournament.Rating;
import goblin.common.objects.Tournament.State;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.common.objects.Tournament.Ranking.SOSOSComparator;
import goblin.common.objects.Tournament.Ranking.ScoreComparator;
import goblin.common.objects.TournamentMode;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TournamentDatabaseTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every fixture made through client() is recorded here so that disconnect() can close it after
	 * each test.
	 */
	private final List<ClientFixture> clients = new ArrayList<ClientFixture>();

	private ClientFixture client() throws Exception {
		ClientFixture client = new ClientFixture();
		clients.add(client);
		return client;
	}

	@After
	public void disconnect() throws Exception {
		// Disconnects in reverse order of creation, so the fixture that started the local server,
		// which is made first, goes last.
		for (int i = clients.size() - 1; i >= 0; i--)
			clients.get(i).disconnect();
	}

	private ClientFixture connected(int port) throws Exception {
		ClientFixture client = client();
		client.connectLocal(port, folder.getRoot());
		return client;
	}

	/**
	 * Requests opening every listed tournament with that name, then waits until the fixture's
	 * current info carries it. With no match, the await waits for a name that never arrives.
	 */
	private TournamentInfo open(ClientFixture client, String name) throws Exception {
		for (TournamentInfo info : client.controller.getSubTournaments().getTournamentsList())
			if (name.equals(info.getName()))
				client.controller.getSubTournaments().openTournament(info.getId());
		client.await("tournament " + name, () -> client.info() != null && name.equals(client.info().getName()));
		client.settle();
		return client.info();
	}

	@Test
	public void localConnectCreatesTheDatabaseAndRegistersWithTheSupportedModes() throws Exception {
		ClientFixture client = connected(ClientFixture.freePort());
		List<String> keys = new ArrayList<String>();
		for (TournamentMode mode : client.controller.getSubTournaments().getSupportedModes())
			keys.add(mode.getKey());
		// Exactly these two modes are expected, in this order.
		assertEquals(Arrays.asList("McMahon", "Swiss"), keys);
		// The HSQLDB database is named goblin under the folder, the same path the JDBC URL in
		// aDatabaseOfANewerFormatIsRefused uses, and goblin.script shows it was created.
		assertTrue(new File(folder.getRoot(), "goblin.script").exists());
	}

	@Test
	public void aSecondClientConnectsOverLoopbackAndSeesTheTournaments() throws Exception {
		int port = ClientFixture.freePort();
		// This fixture starts the server; the remote one only attaches to its port.
		connected(port).createTournament("Open", "Swiss", 3);
		ClientFixture remote = client();
		remote.connectRemote(port);
		assertEquals(2, remote.controller.getSubTournaments().getSupportedModes().size());
		assertEquals("Open", remote.controller.getSubTournaments().getTournamentsList().iterator().next().getName());
	}

	@Test
	public void disconnectStopsTheLocalServerAndShutsTheDatabaseDown() throws Exception {
		int port = ClientFixture.freePort();
		ClientFixture local = connected(port);
		ClientFixture remote = client();
		remote.connectRemote(port);
		local.disconnect();
		assertEquals(Controller.State.diconnected, local.controller.getState());
		// The remote side learns of the shutdown asynchronously, so its state is awaited, while
		// the local state is checked at once.
		remote.await("the hang-up", () -> remote.controller.getState() == Controller.State.diconnected);
		assertTrue(remote.errors().contains("server.operator.info.disconnected"));
		// The HSQLDB lock file goblin.lck must be gone once the database has been shut down.
		assertFalse(new File(folder.getRoot(), "goblin.lck").exists());
	}

	@Test
	public void aTournamentIsCreatedInEachMode() throws Exception {
		ClientFixture client = connected(ClientFixture.freePort());
		for (String mode : new String[] { "McMahon", "Swiss" }) {
			TournamentInfo info = client.createTournament("Cup " + mode, mode, 4);
			assertEquals(Controller.State.tournamentLoaded, client.controller.getState());
			assertEquals(mode, info.getMode());
			assertEquals(mode, info.getProperties().getModeName());
			assertEquals(4, info.getRounds());
			// Every round from 1 to 4 must have a stored State whose id is no longer new.
			for (int round = 1; round <= 4; round++)
				assertFalse(info.getState(round).getId().isNewId());
		}
		assertEquals(2, client.controller.getSubTournaments().getTournamentsList().size());
		// info() now holds the Swiss tournament, the one created last.
		assertTrue(client.info().getProperties().getRating().isDisableBars());
	}

	@Test
	public void anOpenedTournamentComesBackWithItsPlayers() throws Exception {
		int port = ClientFixture.freePort();
		ClientFixture client = connected(port);
		client.createTournament("First", "McMahon", 3);
		client.addPlayer("Ito", "Ken", "2D", "JP", "Tokyo");
		client.createTournament("Second", "Swiss", 3);
		// Creating Second made it the open tournament, so the player added to First is not
		// visible.
		assertNull(client.player("Ito"));
		TournamentInfo info = open(client, "First");
		assertEquals("McMahon", info.getMode());
		// Reopening First brings its player back with the stored first name.
		assertEquals("Ken", client.player("Ito").getFirstName());
	}

	@Test
	public void deletingTheOpenTournamentRemovesItOnly() throws Exception {
		ClientFixture client = connected(ClientFixture.freePort());
		client.createTournament("Keep", "Swiss", 3);
		client.createTournament("Drop", "McMahon", 3);
		client.addPlayer("Ito", "Ken", "2D", "JP", "Tokyo");
		// Deletes the tournament currently open, Drop, where Ito was added; Keep must remain
		// listed.
		client.controller.getSubTournaments().deleteTournament();
		client.await("the deletion", () -> client.info() == null);
		assertTrue(client.controller.getSubPlayers().getPlayers(true).isEmpty());
		List<String> names = new ArrayList<String>();
		for (TournamentInfo info : client.controller.getSubTournaments().getTournamentsList())
			names.add(info.getName());
		assertEquals(Collections.singletonList("Keep"), names);
	}

	@Test
	public void optionsChangeRoundsRatingAndSuperBarOnTheServer() throws Exception {
		ClientFixture client = connected(ClientFixture.freePort());
		client.createTournament("Options", "McMahon", 4);
		Player ito = client.addPlayer("Ito", "Ken", "1K", "JP", "Tokyo");
		client.addPlayer("Lee", "Ann", "2K", "KR", "Seoul");
		client.settle();

		// edit returns the object held for editing. Players in the list sent with it by
		// updateObject are expected to become super-bar members, and here only Ito is listed.
		TournamentInfo edited = (TournamentInfo) client.edit(client.info().getId());
		edited.setRounds(6);
		Rating rating = edited.getProperties().getRating();
		// The comparator list is emptied first, so the rating holds exactly Score then SOSOS, as
		// asserted below.
		rating.getComparators().clear();
		rating.addComparator(new ScoreComparator());
		rating.addComparator(new SOSOSComparator());
		rating.setTopGroup(Strength.parseStrength("1D"));
		edited.getProperties().getHandicap().setKomi(7.5);
		client.controller.updateObject(edited, Collections.singletonList(ito));

		// Both the round count and Ito's super-bar flag are awaited, because the update is applied
		// asynchronously.
		client.await("the new options", () -> client.info().getRounds() == 6 && client.player("Ito").isSuperBarGroupMember());
		client.settle();
		TournamentInfo info = client.info();
		// Raising the rounds from 4 to 6 must also create a stored State for round 6.
		assertFalse(info.getState(6).getId().isNewId());
		assertEquals(Arrays.asList(new ScoreComparator(), new SOSOSComparator()), info.getProperties().getRating().getComparators());
		assertEquals(7.5, info.getProperties().getHandicap().getKomi(), 0);
		// Lee was not listed, so he stays outside the super-bar group. Ito, a 1K, is expected at
		// StartScoreOf("1D") + 100 = 3000 + 100 = 3100 in round 0, above the 2900 a 1K starts with
		// in the bars test of TournamentJobsTest.
		assertFalse(client.player("Lee").isSuperBarGroupMember());
		// The super-bar member starts one point above the top bar of 1D.
		assertEquals(StartScoreOf("1D") + 100, client.player("Ito").getScore(0).getScore());
	}

	private static int StartScoreOf(String strength) {
		// With bars from 30K: 1D is 100 * (1 + 29).
		return 100 * (Strength.parseStrength(strength).getOffset() + 29);
	}

	@Test
	public void aReopenedDatabaseReturnsEveryFieldAsStored() throws Exception {
		// Stores a tournament with a changed location, preliminary default, handicap strategy,
		// weighting and print columns, plus a forced game, a pairing and a result. It then
		// disconnects, which stops the server, and reconnects to the same port and folder, so
		// everything afterwards is read back from the database.
		int port = ClientFixture.freePort();
		ClientFixture client = connected(port);
		client.createTournament("Stored", "McMahon", 3);
		client.addPlayer("Ito", "Ken", "2D", "JP", "Tokyo");
		client.addPlayer("Lee", "Ann", "3K", "KR", "Seoul");
		TournamentInfo edited = (TournamentInfo) client.edit(client.info().getId());
		edited.setLocation("Kyoto");
		edited.setPreliminaryDefault(true);
		edited.getProperties().getHandicap().setGlobalStrategy(Handicap.GlobalStrategy.AllSame);
		edited.getProperties().getWeightings().setSameClub(123);
		edited.getProperties().getMisc().getPrinting().setColumns(3);
		client.controller.updateObject(edited, null);
		client.await("the options", () -> "Kyoto".equals(client.info().getLocation()));

		GameImpl game = new GameImpl();
		// The arguments are tournament, round, black Ito and white Lee, then 1.5 and 0.5, which
		// the checks below read back as handicap and komi.
		game.setGameData(client.info().getId(), 1, client.player("Ito").getId(), client.player("Lee").getId(), 1.5, 0.5);
		game.setPairingType(Game.PairingType.FORCED);
		client.controller.getSubGames().createGame(game);
		client.await("the forced game", () -> client.games(1).size() == 1);
		// With only Ito and Lee, the round holds the one forced game, which is still FORCED after
		// the reopen.
		client.controller.getSubTournaments().doPairing(1);
		client.await("the pairing", () -> client.info().getState(1).isPaired());
		client.settle();
		// The stored result is cloned before it is changed; quickUpdate receives the new result
		// and the unchanged current one.
		Result result = client.games(1).get(0).getResult().clone();
		result.setResultFromString("wr");
		client.controller.getSubGames().quickUpdate(result, client.games(1).get(0).getResult());
		// The code "wr" is expected to be stored as a white win of type RESIGN.
		client.await("the result", () -> client.games(1).get(0).getResult().getWinner() == Result.Winner.WHITE);
		client.settle();
		// These values are captured before the disconnect, to compare with what the reopened
		// database returns.
		TournamentInfo before = client.info();
		Player itoBefore = client.player("Ito");
		int board = client.games(1).get(0).getBoard();
		client.disconnect();

		ClientFixture again = connected(port);
		TournamentInfo after = open(again, "Stored");
		assertEquals(before.getLocation(), after.getLocation());
		assertEquals(before.getStartDate(), after.getStartDate());
		assertTrue(after.isPreliminaryDefault());
		assertEquals(Handicap.GlobalStrategy.AllSame, after.getProperties().getHandicap().getGlobalStrategy());
		assertEquals(123, after.getProperties().getWeightings().getSameClub());
		assertEquals(3, after.getProperties().getMisc().getPrinting().getColumns());
		assertEquals(before.getProperties().getRating().getComparators(), after.getProperties().getRating().getComparators());
		State state = after.getState(1);
		assertTrue(state.isPaired());
		assertEquals(before.getState(1).getTopGroupBorder(), state.getTopGroupBorder());
		Player ito = again.player("Ito");
		assertEquals("Tokyo", ito.getCity());
		assertEquals(itoBefore.getStrength(), ito.getStrength());
		assertEquals(itoBefore.getStrength().getRating(), ito.getStrength().getRating());
		assertEquals(itoBefore.getScore(0).getScore(), ito.getScore(0).getScore());
		Game stored = again.games(1).get(0);
		assertEquals(Game.PairingType.FORCED, stored.getPairingType());
		assertEquals(board, stored.getBoard());
		assertEquals(1.5, stored.getHandicap(), 0);
		assertEquals(0.5, stored.getKomi(), 0);
		// Ito must still be the black player of the stored game.
		assertEquals(ito.getId(), stored.getBlack());
		assertEquals(Result.Winner.WHITE, stored.getResult().getWinner());
		assertEquals(Result.Type.RESIGN, stored.getResult().getResultType());
	}

	@Test
	public void aDatabaseOfANewerFormatIsRefused() throws Exception {
		int port = ClientFixture.freePort();
		// Connecting and disconnecting once creates the database and shuts it down, so the JDBC
		// connection below can open the same files.
		connected(port).disconnect();
		try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:file:" + new File(folder.getRoot(), "goblin"), "SA", "");
				Statement statement = connection.createStatement()) {
			// Adds a DBINFO row with format 2, then SHUTDOWN writes and closes the database before
			// the server opens it again.
			statement.execute("INSERT INTO DBINFO (DB_FORMAT) VALUES (2)");
			statement.execute("SHUTDOWN");
		}
		ClientFixture client = client();
		// The fixture's controller is called directly, and the refusal is awaited as an error
		// message; the controller then stays disconnected.
		client.controller.connectLocal(port, folder.getRoot());
		client.await("the refusal", () -> client.errors().contains("controller.connection.error.wrongVersion"));
		assertEquals(Controller.State.diconnected, client.controller.getState());
	}

	@Test
	public void theRoundCountStaysAtTheLastPairedRoundAndTheUserIsToldWhy() throws Exception {
		ClientFixture client = connected(ClientFixture.freePort());
		client.createTournament("Rounds", "Swiss", 4);
		client.addPlayer("Ito", "Ken", "2D", "JP", "Tokyo");
		client.addPlayer("Lee", "Ann", "3K", "KR", "Seoul");
		for (int round = 1; round <= 2; round++) {
			// The round is copied into paired because the lambda needs an effectively final
			// variable.
			int paired = round;
			client.controller.getSubTournaments().doPairing(round);
			client.await("round " + round, () -> client.info().getState(paired).isPaired());
		}
		TournamentInfo edited = (TournamentInfo) client.edit(client.info().getId());
		// Asks for 1 round while rounds 1 and 2 are already paired.
		edited.setRounds(1);
		client.forget();
		client.controller.updateObject(edited, null);
		client.await("the info", () -> client.errors().contains("server.tournaments.info.round"));
		client.settle();
		// The count stays at 2, the last paired round.
		assertEquals(2, client.info().getRounds());
		// Each matching error is formatted through the translation with its parameters, and the
		// text must name round 2.
		for (Message message : client.messages())
			if (message instanceof MessageError && ((MessageError) message).getMessage().equals("server.tournaments.info.round"))
				assertEquals("Round 2 is already paired, so the tournament keeps 2 rounds.",
						String.format(client.controller.getI18n().translate(((MessageError) message).getMessage()), ((MessageError) message).getParams()));
	}
}
