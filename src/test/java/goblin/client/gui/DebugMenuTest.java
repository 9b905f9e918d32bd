/*
 * Exercises the entries of the main window's Debug menu against a client fixture whose database
 * lives in a fresh folder for each test. Each test builds a tournament through the fixture,
 * triggers one menu entry and then checks the effect in one of three places: the log window's
 * text, state read back from the server through the fixture, or the text of the message dialogs
 * the entry shows. open builds the fixture and frame before every test, and close shuts all
 * windows and then drops the connection. The log helper opens the log window anew on each call, so
 * the replay test disposes that window after reading it.
 */
package goblin.client.gui;

import static goblin.Gui.call;
import static goblin.Gui.chooseFile;
import static goblin.Gui.closeWindows;
import static goblin.Gui.first;
import static goblin.Gui.mainFrame;
import static goblin.Gui.menu;
import static goblin.Gui.message;
import static goblin.Gui.onEdt;
import static goblin.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import goblin.ClientFixture;
import goblin.client.gui.dialogs.LogView;
import goblin.client.gui.dialogs.TournamentSelection;
import goblin.common.messages.MessageNotification;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Tournament.TournamentInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DebugMenuTest {
	/**
	 * Gives each test its own database and replay folders, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ClientFixture client;
	private MainFrame frame;
	/**
	 * The frame's database folder; the new-database test writes its path into the application
	 * settings so that the reconnect reads the same folder.
	 */
	private File database;

	@Before
	public void open() throws Exception {
		client = new ClientFixture();
		database = folder.newFolder("db");
		frame = mainFrame(client, database);
	}

	@After
	public void close() throws Exception {
		closeWindows();
		client.disconnect();
	}

	/**
	 * Adds each name as a surname with first name X, cycling the strengths 3D, 1D, 2K, 5K by
	 * index: with four names the fourth gets 5K, which is why the log line below reads "(5K)", and
	 * a fifth name would get 3D again.
	 */
	private void players(String... names) throws Exception {
		String[] strengths = { "3D", "1D", "2K", "5K" };
		for (int i = 0; i < names.length; i++)
			client.addPlayer(names[i], "X", strengths[i % 4], "DE", "Berlin");
	}

	/**
	 * Opens the log window from the Debug menu and lets the fixture settle before the text area is
	 * read, so output of the entry just run can reach it.
	 */
	private String log() throws Exception {
		menu(frame, "Debug", "Log anzeigen");
		LogView view = window(LogView.class);
		client.settle();
		return call(() -> first(view, JTextArea.class).getText());
	}

	@Test
	public void theLogWindowShowsTheWeightsOfTheRound() throws Exception {
		// Four players in a Swiss round give two games, and the log must hold the header of the
		// weight columns plus one "black vs. white" line for each of them.
		client.createTournament("Weights", "Swiss", 2);
		players("Abe", "Baker", "Chen", "Diaz");
		client.draw(1);
		menu(frame, "Debug", "Wichtung in Log schreben");
		String log = log();
		assertTrue(log, log.contains("game, total, repeat, not same group, odd man"));
		for (Game game : client.games(1))
			assertTrue(log, log.contains(game.getBlack().getObject() + " vs. " + game.getWhite().getObject()));
	}

	@Test
	public void scoresAreComputedAgain() throws Exception {
		client.createTournament("Compute", "Swiss", 2);
		players("Abe", "Baker");
		client.playRound(1, "b ", "Abe", "Baker");
		// Drops the messages recorded so far, so the notification awaited below cannot come from
		// the earlier play of round 1.
		client.forget();
		menu(frame, "Debug", "Punkte neu berechnen");
		client.await("the computed scores", () -> client.messages().stream().anyMatch(
				m -> m instanceof MessageNotification && ((MessageNotification) m).getType() == MessageNotification.Type.COMPUDED_SCORES));
		assertEquals(100, client.player("Abe").getScore(1).getScore());
	}

	/**
	 * Exports the settings once, then replays four scripts against them in turn: one that
	 * finishes, one with a wrong score, one with a win without a game, and one that breaks off.
	 */
	@Test
	public void settingsAreExportedAndATournamentReplaysFromThemWithItsScoresChecked() throws Exception {
		client.createTournament("Replay Cup", "Swiss", 2);
		File dir = folder.newFolder("replay");
		menu(frame, "Debug", "Einstellungen exportieren");
		chooseFile(new File(dir, "cup.xml"));
		// The export is awaited until the file is non-empty before it is read.
		client.await("the export", () -> new File(dir, "cup.xml").length() > 0);
		String xml = new String(Files.readAllBytes(new File(dir, "cup.xml").toPath()), StandardCharsets.UTF_8);
		// The file holds the TournamentInfo serialized with its class name as the root element.
		assertTrue(xml.startsWith("<goblin.common.objects.Tournament.TournamentInfo>"));
		assertTrue(xml.contains("<name>Replay Cup</name>"));
		// The three other scripts get copies of the same settings under their own base names.
		for (String name : new String[] { "wrong", "bye", "broken" })
			Files.copy(new File(dir, "cup.xml").toPath(), new File(dir, name + ".xml").toPath());
		for (String name : new String[] { "cup.txt", "wrong.txt", "bye.txt", "broken.txt" })
			try (InputStream in = DebugMenuTest.class.getResourceAsStream("/goblin/client/test/" + name)) {
				Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}

		menu(frame, "Debug", "Test einlesen");
		chooseFile(new File(dir, "cup.txt"));
		assertEquals("Test beendet", message());
		TournamentInfo replayed = client.info();
		assertEquals("Replay Cup", replayed.getName());
		// After the replay, round 2 is accounted, and the player read back has 200 in that round
		// with SOSOS 600.
		assertTrue(replayed.getState(2).isAccounted());
		assertEquals(200, client.player("Abe").getScore(2).getScore());
		assertEquals(600, client.player("Abe").getScore(2).getSosos());
		// Round 1 of the file is the pairing the program draws itself.
		assertTrue(log().contains("TaskPairing - Pairings are equal"));
		// Disposes the log window so that it is not left open while the next replays run.
		onEdt(window(LogView.class)::dispose);

		menu(frame, "Debug", "Test einlesen");
		chooseFile(new File(dir, "wrong.txt"));
		String report = message();
		// A wrong score is reported in its own message before the finish message, so the two
		// messages are read in that order.
		assertTrue(report, report.startsWith("Falscher Score: \nBaker, Bob"));
		assertEquals("Test beendet", message());

		// Wins without a game ("0+") are forced and reported; a player without a town keeps his
		// later fields.
		menu(frame, "Debug", "Test einlesen");
		chooseFile(new File(dir, "bye.txt"));
		assertEquals("Test beendet", message());
		assertEquals("", client.player("Chen").getCity());
		assertEquals(100, client.player("Chen").getScore(1).getScore());

		menu(frame, "Debug", "Test einlesen");
		chooseFile(new File(dir, "broken.txt"));
		// A broken script ends with the abort message instead of the finish message.
		assertEquals("Test abgebrochen", message());
	}

	@Test
	public void theSimulationPlaysTheTournamentToItsEnd() throws Exception {
		// Three McMahon rounds with four players: every round must end accounted, with two games
		// in each that no longer have an open result.
		client.createTournament("Simulation", "McMahon", 3);
		players("Abe", "Baker", "Chen", "Diaz");
		menu(frame, "Debug", "Turnier simulieren");
		assertEquals("Test beendet", message());
		for (int round = 1; round <= 3; round++) {
			assertTrue(client.info().getState(round).isAccounted());
			assertEquals(2, client.games(round).stream().filter(g -> g.getResult().getWinner() != Result.Winner.OPEN).count());
		}
	}

	@Test
	public void playersDrawnUpTwiceAreLogged() throws Exception {
		client.createTournament("Up and down", "Swiss", 3);
		players("Abe", "Baker", "Chen", "Diaz");
		// Diaz and Baker lose, then meet the leaders twice as black.
		client.playRound(1, "b ", "Abe", "Baker", "Chen", "Diaz");
		client.playRound(2, "w ", "Diaz", "Abe", "Baker", "Chen");
		client.playRound(3, "w ", "Diaz", "Abe", "Baker", "Chen");
		// The check writes its findings to the log rather than to a dialog.
		menu(frame, "Debug", "Hoch-/Runterlosungen prüfen");
		String log = log();
		assertTrue(log, log.contains("Diaz, X (5K) is drawed up 2 times in round 3"));
		// The 3D player, who won each round as a leader, must not appear in the log at all.
		assertFalse(log, log.contains("Abe, X (3D) is drawed up"));
	}

	@Test
	public void aNewDatabaseReplacesTheOldOne() throws Exception {
		client.createTournament("Old", "Swiss", 2);
		// The reconnect reads the database folder and local port from the application settings, so
		// both are set to the running connection's values first.
		client.controller.getAppSettings().setString("Database", database.getPath());
		client.controller.getAppSettings().setInt("LocalPort", client.controller.getConnectionInfo().getPort());
		menu(frame, "Debug", "Zu neuer DB verbinden");
		TournamentSelection selection = window(TournamentSelection.class);
		// The selection dialog the reconnect opens is dismissed without picking a tournament; the
		// test then only waits for the connection and checks the tournament list.
		onEdt(selection::dispose);
		client.await("the new connection", () -> client.controller.getConnectionInfo().isConnected());
		assertTrue(client.controller.getSubTournaments().getTournamentsList().isEmpty());
	}

	@Test
	public void aStatementOfTheSqlMapRunsOnTheOpenTournament() throws Exception {
		client.createTournament("Statement", "Swiss", 2);
		players("Abe", "Baker");
		// The forced pairing creates the one game of round 1 that the statement is then run on.
		client.forced(1, "Abe", "Baker");
		client.await("the forced game", () -> client.games(1).size() == 1);
		menu(frame, "Debug", "Befehl Datenbank");
		JDialog question = window(JDialog.class);
		onEdt(() -> {
			// The dialog's text field takes the name of the statement to run, here debugAutomatic.
			first(question, JTextField.class).setText("debugAutomatic");
			goblin.Gui.button(question, "OK").doClick();
		});
		client.settle();
		// Reopening the tournament makes the client load its games again, so the awaited pairing
		// type is the one written by the statement and not a cached value.
		client.controller.getSubTournaments().openTournament(client.info().getId());
		client.await("the reloaded game", () -> client.info() != null && client.games(1).size() == 1
				&& client.games(1).get(0).getPairingType() == Game.PairingType.AUTOMATIC);
	}
}
