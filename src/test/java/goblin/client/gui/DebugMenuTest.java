package goblin.client.gui;

import static goblin.Gui.call;
import static goblin.Gui.first;
import static goblin.Gui.menu;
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
import goblin.common.objects.Game.Impl.GameImpl;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DebugMenuTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ClientFixture client;
	private MainFrame frame;
	private File database;

	@Before
	public void open() throws Exception {
		client = new ClientFixture();
		frame = call(() -> {
			MainFrame mainFrame = new MainFrame(client.controller);
			mainFrame.setVisible(true);
			return mainFrame;
		});
		database = folder.newFolder("db");
		client.connectLocal(ClientFixture.freePort(), database);
		onEdt(window(TournamentSelection.class)::dispose);
	}

	@After
	public void close() throws Exception {
		for (Window window : Window.getWindows())
			onEdt(window::dispose);
		client.disconnect();
	}

	private void players(String... names) throws Exception {
		String[] strengths = { "3D", "1D", "2K", "5K" };
		for (int i = 0; i < names.length; i++)
			client.addPlayer(names[i], "X", strengths[i % 4], "DE", "Berlin");
	}

	/** Plays a round of forced games, each ending as the result code says, and accounts it. */
	private void play(int round, String code, String... pairs) throws Exception {
		for (int i = 0; i < pairs.length; i += 2) {
			GameImpl game = new GameImpl();
			game.setGameData(client.info().getId(), round, client.player(pairs[i]).getId(), client.player(pairs[i + 1]).getId(), 0, 6.5);
			game.setPairingType(Game.PairingType.FORCED);
			client.controller.getSubGames().createGame(game);
		}
		client.await("the games", () -> client.games(round).size() == pairs.length / 2);
		client.controller.getSubTournaments().doPairing(round);
		client.await("the pairing", () -> client.info().getState(round).isPaired());
		client.settle();
		for (Game game : client.games(round)) {
			Result won = game.getResult().clone();
			won.setResultFromString(code);
			client.controller.getSubGames().quickUpdate(won, game.getResult());
		}
		client.await("the results", () -> client.games(round).stream().allMatch(g -> g.getResult().getWinner() != Result.Winner.OPEN));
		client.controller.getSubTournaments().account(round, true);
		client.await("the account", () -> client.info().getState(round).isAccounted() && client.info().isRatingValid());
		client.settle();
	}

	private String log() throws Exception {
		menu(frame, "Debug", "Log anzeigen");
		LogView view = window(LogView.class);
		client.settle();
		return call(() -> first(view, JTextArea.class).getText());
	}

	/** Reads and closes the next message box of the main window. */
	private static String message() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				List<JOptionPane> panes = call(() -> goblin.Gui.all(window, JOptionPane.class));
				if (window.isShowing() && !panes.isEmpty()) {
					onEdt(window::dispose);
					return String.valueOf(panes.get(0).getMessage());
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message box showed");
	}

	private void chooseFile(File file) throws Exception {
		JDialog dialog = window(JDialog.class);
		onEdt(() -> {
			JFileChooser chooser = first(dialog, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test
	public void theLogWindowShowsTheWeightsOfTheRound() throws Exception {
		client.createTournament("Weights", "Swiss", 2);
		players("Abe", "Baker", "Chen", "Diaz");
		client.controller.getSubTournaments().doPairing(1);
		client.await("the pairing", () -> client.info().getState(1).isPaired());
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
		play(1, "b ", "Abe", "Baker");
		client.forget();
		menu(frame, "Debug", "Punkte neu berechnen");
		client.await("the computed scores", () -> client.messages().stream().anyMatch(
				m -> m instanceof MessageNotification && ((MessageNotification) m).getType() == MessageNotification.Type.COMPUDED_SCORES));
		assertEquals(100, client.player("Abe").getScore(1).getScore());
	}

	@Test
	public void settingsAreExportedAndATournamentReplaysFromThemWithItsScoresChecked() throws Exception {
		client.createTournament("Replay Cup", "Swiss", 2);
		File dir = folder.newFolder("replay");
		menu(frame, "Debug", "Einstellungen exportieren");
		chooseFile(new File(dir, "cup.xml"));
		client.await("the export", () -> new File(dir, "cup.xml").length() > 0);
		String xml = new String(Files.readAllBytes(new File(dir, "cup.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.startsWith("<goblin.common.objects.Tournament.TournamentInfo>"));
		assertTrue(xml.contains("<name>Replay Cup</name>"));
		Files.copy(new File(dir, "cup.xml").toPath(), new File(dir, "wrong.xml").toPath());
		for (String name : new String[] { "cup.txt", "wrong.txt" })
			try (InputStream in = DebugMenuTest.class.getResourceAsStream("/goblin/client/test/" + name)) {
				Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}

		menu(frame, "Debug", "Test einlesen");
		chooseFile(new File(dir, "cup.txt"));
		assertEquals("Test beendet", message());
		TournamentInfo replayed = client.info();
		assertEquals("Replay Cup", replayed.getName());
		assertTrue(replayed.getState(2).isAccounted());
		assertEquals(200, client.player("Abe").getScore(2).getScore());
		assertEquals(600, client.player("Abe").getScore(2).getSosos());
		// Round 1 of the file is the pairing the program draws itself.
		assertTrue(log().contains("TaskPairing - Pairings are equal"));
		onEdt(window(LogView.class)::dispose);

		menu(frame, "Debug", "Test einlesen");
		chooseFile(new File(dir, "wrong.txt"));
		String report = message();
		assertTrue(report, report.startsWith("Falscher Score: \nBaker, Bob"));
		assertEquals("Test beendet", message());
	}

	@Test
	public void theSimulationPlaysTheTournamentToItsEnd() throws Exception {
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
		play(1, "b ", "Abe", "Baker", "Chen", "Diaz");
		play(2, "w ", "Diaz", "Abe", "Baker", "Chen");
		play(3, "w ", "Diaz", "Abe", "Baker", "Chen");
		menu(frame, "Debug", "Hoch-/Runterlosungen prüfen");
		String log = log();
		assertTrue(log, log.contains("Diaz, X (5K) is drawed up 2 times in round 3"));
		assertFalse(log, log.contains("Abe, X (3D) is drawed up"));
	}

	@Test
	public void aNewDatabaseReplacesTheOldOne() throws Exception {
		client.createTournament("Old", "Swiss", 2);
		client.controller.getAppSettings().setString("Database", database.getPath());
		client.controller.getAppSettings().setInt("LocalPort", client.controller.getConnectionInfo().getPort());
		menu(frame, "Debug", "Zu neuer DB verbinden");
		TournamentSelection selection = window(TournamentSelection.class);
		onEdt(selection::dispose);
		client.await("the new connection", () -> client.controller.getConnectionInfo().isConnected());
		assertTrue(client.controller.getSubTournaments().getTournamentsList().isEmpty());
	}

	@Test
	public void aStatementOfTheSqlMapRunsOnTheOpenTournament() throws Exception {
		client.createTournament("Statement", "Swiss", 2);
		players("Abe", "Baker");
		GameImpl game = new GameImpl();
		game.setGameData(client.info().getId(), 1, client.player("Abe").getId(), client.player("Baker").getId(), 0, 6.5);
		game.setPairingType(Game.PairingType.FORCED);
		client.controller.getSubGames().createGame(game);
		client.await("the forced game", () -> client.games(1).size() == 1);
		menu(frame, "Debug", "Befehl Datenbank");
		JDialog question = window(JDialog.class);
		onEdt(() -> {
			first(question, JTextField.class).setText("debugAutomatic");
			goblin.Gui.button(question, "OK").doClick();
		});
		client.settle();
		client.controller.getSubTournaments().openTournament(client.info().getId());
		client.await("the reloaded game", () -> client.info() != null && client.games(1).size() == 1
				&& client.games(1).get(0).getPairingType() == Game.PairingType.AUTOMATIC);
	}
}
