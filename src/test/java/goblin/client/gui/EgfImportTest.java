/*
 * Imports EGF rating lists through the main window's menu, from files written in ISO-8859-1 and
 * from an HTTP server started by the test, and checks the parsed players, the list stored beside
 * the database, the delivery of a new list to a second client, and the copy of a picked player
 * into a new player. open starts a fixture on its own database folder, keeps its port for further
 * clients, and creates a McMahon tournament. close disconnects the extra clients before the main
 * one.
 */
package goblin.client.gui;

import static goblin.Gui.all;
import static goblin.Gui.button;
import static goblin.Gui.chooseFile;
import static goblin.Gui.closeWindows;
import static goblin.Gui.first;
import static goblin.Gui.mainFrame;
import static goblin.Gui.menu;
import static goblin.Gui.message;
import static goblin.Gui.onEdt;
import static goblin.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import goblin.ClientFixture;
import goblin.client.gui.dialogs.EGFDownload;
import goblin.client.gui.dialogs.PlayerEdit;
import goblin.common.objects.EGF.EgfPlayer;
import goblin.common.objects.Player.Player;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.jdesktop.jdnc.incubator.jxcombobox.JTableComboBox;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import egf.RatingListServer;

public class EgfImportTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The port of the main client's connection, which the second clients connect to.
	 */
	private int port;
	private ClientFixture client;
	private MainFrame frame;
	/**
	 * Extra clients are registered here so that close disconnects them even when a test fails
	 * halfway.
	 */
	private final List<ClientFixture> others = new ArrayList<ClientFixture>();

	@Before
	public void open() throws Exception {
		client = new ClientFixture();
		File database = folder.newFolder("db");
		frame = mainFrame(client, database);
		port = client.controller.getConnectionInfo().getPort();
		client.createTournament("EGF Cup", "McMahon", 3);
	}

	@After
	public void close() throws Exception {
		closeWindows();
		for (ClientFixture other : others)
			other.disconnect();
		client.disconnect();
	}

	/**
	 * Collects the complete names in list order, so the test can compare both the names and their
	 * order.
	 */
	private static List<String> names(Vector<EgfPlayer> players) {
		List<String> names = new ArrayList<String>();
		for (EgfPlayer player : players)
			names.add(player.getCompleteName());
		return names;
	}

	/**
	 * Writes the content to a new temporary file in ISO-8859-1 and imports it through the File
	 * menu and the file chooser.
	 */
	private void importFile(String content) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
		menu(frame, "File", "Import EGF rating list", "From file...");
		chooseFile(file);
	}

	@Test
	public void aRatingListFileIsImportedAndStoredBesideTheDatabase() throws Exception {
		// The generated list holds 48 players, and the import writes egf.dat into the db folder.
		importFile(RatingListServer.ratingList());
		assertEquals("48 players were imported from the EGF rating list.", message());
		client.await("the list", () -> client.controller.getSubEgf().getPlayers(true) != null);
		assertEquals(48, client.controller.getSubEgf().getPlayers(false).size());
		assertTrue(new File(folder.getRoot(), "db/egf.dat").length() > 0);
	}

	@Test
	public void onlyPlayerLinesAreReadAndUnderscoresBecomeSpaces() throws Exception {
		// Only two of the seven lines are kept: the header, the line missing its last field, the
		// line indented by two spaces, the line with a non-numeric rating and the line with the
		// grade 2x are all skipped.
		importFile("  Pin_Player Name Country Club Grade Gor\n"
				+ " 10000001 van_der_Berg Anna_Maria DE Ber 15k 3 620 2 T100101B\n"
				+ " 10000002 Short Line DE Ber 2d 10 2150 7\n"
				+ "  10000003 Two Spaces DE Ber 2d 10 2150 7 T1\n"
				+ " 10000004 Bad Rating DE Ber 2d 10 high 7 T1\n"
				+ " 10000005 Bad Grade DE Ber 2x 10 2150 7 T1\n"
				+ " 10000006 Doe John NL Ams 2d 10 2150 7 T050101A\n");
		assertEquals("2 players were imported from the EGF rating list.", message());
		client.await("the list", () -> client.controller.getSubEgf().getPlayers(true) != null);
		Vector<EgfPlayer> players = client.controller.getSubEgf().getPlayers(false);
		assertEquals(List.of("Doe, John", "van der Berg, Anna Maria"), names(players));
		// The grade 15k is upper-cased, and the rating is 620, the second number after the grade.
		assertEquals("15K", players.get(1).getGrade());
		assertEquals(620, players.get(1).getRating());
	}

	@Test
	public void theListIsDownloadedFromTheStandInServer() throws Exception {
		// The server listens on a free port, and the address field, which starts with the default
		// address, is rewritten to that port before the download.
		HttpServer server = RatingListServer.start(ClientFixture.freePort());
		try {
			menu(frame, "File", "Import EGF rating list", "From the Internet...");
			EGFDownload download = window(EGFDownload.class);
			onEdt(() -> {
				JTextField address = first(download, JTextField.class);
				assertEquals("http://localhost:8765/all.hst", address.getText());
				address.setText("http://localhost:" + server.getAddress().getPort() + "/all.hst");
				button(download, "Download").doClick();
			});
			assertEquals("48 players were imported from the EGF rating list.", message());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void anImportReachesASecondClientThatHeldTheOldList() throws Exception {
		importFile(" 10000001 Old Player DE Ber 2d 10 2150 7 T1\n");
		// Reads the import's confirmation so that the next step does not start while that dialog
		// is still open.
		message();
		ClientFixture other = new ClientFixture();
		others.add(other);
		other.connectRemote(port);
		other.controller.getSubTournaments().openTournament(client.info().getId());
		other.await("the old list", () -> other.controller.getSubEgf().getPlayers(true) != null);
		assertEquals(List.of("Old, Player"), names(other.controller.getSubEgf().getPlayers(false)));
		importFile(RatingListServer.ratingList());
		message();
		other.await("the new list", () -> other.controller.getSubEgf().getPlayers(false).size() == 48);
	}

	@Test
	public void thePickerCopiesTheChosenPlayerIntoTheNewPlayer() throws Exception {
		importFile(RatingListServer.ratingList());
		message();
		client.await("the list", () -> client.controller.getSubEgf().getPlayers(true) != null);
		menu(frame, "Player", "Add player...");
		PlayerEdit edit = window(PlayerEdit.class);
		onEdt(() -> {
			JTableComboBox picker = first(edit, JTableComboBox.class);
			assertTrue(picker.isEnabled());
			for (int i = 0; i < picker.getItemCount(); i++)
				if (picker.getItemAt(i).toString().equals("van der Graaf, Clara"))
					picker.setSelectedIndex(i);
			button(edit, "Apply").doClick();
			List<JTextField> fields = new ArrayList<JTextField>();
			// Keeps only plain text fields that are not the picker's editor, so index 0 is the
			// surname and index 1 the first name.
			for (JTextField field : all(edit, JTextField.class))
				if (field.getClass() == JTextField.class && !(field.getParent() instanceof JComboBox))
					fields.add(field);
			assertEquals("van der Graaf", fields.get(0).getText());
			assertEquals("Clara", fields.get(1).getText());
			button(edit, "OK").doClick();
		});
		// The player is awaited until the server stores it before its fields are read.
		client.await("the new player", () -> client.player("van der Graaf") != null);
		Player player = client.player("van der Graaf");
		// The 39th player of the list: 2600 - 38 * 47 = 814, graded 13 kyu, from the Paris club.
		assertEquals("Clara", player.getFirstName());
		assertEquals("FR", player.getCountry());
		assertEquals("Par", player.getCity());
		assertEquals("13K", player.getStrength().toString());
		assertEquals(814, player.getStrength().getRating());
	}
}
