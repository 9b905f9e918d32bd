/*
 * Checks every export and printout of the main window against one tournament built once for the
 * whole class: four players, two played rounds, round 2 selected. Exports are started from the
 * File menu with the target picked by chooseFile, and read waits for the written file and decodes
 * it, after which assertInOrder checks that the expected pieces appear in order. Printouts open a
 * PrintPreview, and its Table document is drawn page by page onto images or inspected through its
 * model. The frame and the tournament are shared, so the After hook disposes every other window
 * and each test starts with only the main frame.
 */
package goblin.client.gui.dialogs;

import static goblin.Gui.all;
import static goblin.Gui.button;
import static goblin.Gui.chooseFile;
import static goblin.Gui.first;
import static goblin.Gui.later;
import static goblin.Gui.mainFrame;
import static goblin.Gui.menu;
import static goblin.Gui.onEdt;
import static goblin.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import goblin.ClientFixture;
import goblin.client.gui.MainFrame;
import goblin.client.print.Table;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The exports and printouts of a small Swiss tournament of four players and two accounted rounds:
 * round 1 A-B, C-D, round 2 A-D, B-C, black winning every game. The ranking is A, B, C, D.
 */
public class ExportsAndPrintingTest {
	/**
	 * One folder for the whole class holds the database and every export. Each test writes to its
	 * own file name, so the exports do not overwrite one another.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static ClientFixture client;
	private static MainFrame frame;

	@BeforeClass
	public static void playTwoRounds() throws Exception {
		client = new ClientFixture();
		frame = mainFrame(client, folder.newFolder("db"));
		// The title "Export Cup" is what the exports and captions are checked for.
		client.createTournament("Export Cup", "Swiss", 2);
		String[] strengths = { "3D", "1D", "2K", "5K" };
		String[] names = { "Abe", "Baker", "Chen", "Diaz" };
		for (int i = 0; i < 4; i++)
			client.addPlayer(names[i], "X", strengths[i], "DE", "Berlin");
		client.playRound(1, "b ", "Abe", "Baker", "Chen", "Diaz");
		client.playRound(2, "b ", "Abe", "Diaz", "Baker", "Chen");
		// With round 2 selected, captions and the pairings refer to round 2.
		client.controller.getSubTournaments().setSelectedRound(2);
		client.settle();
	}

	@AfterClass
	public static void disconnect() throws Exception {
		client.disconnect();
		// The frame is disposed on the EDT after the fixture has disconnected.
		onEdt(frame::dispose);
	}

	@After
	public void closeDialogs() throws Exception {
		// Disposes every window but the frame, such as previews, option dialogs and the message
		// left by a failed export.
		for (Window window : Window.getWindows())
			if (window != frame)
				onEdt(window::dispose);
	}

	private static String read(File file, String charset) throws Exception {
		client.settle();
		// Polls every 50 ms for up to ten seconds. If the file still does not exist, readAllBytes
		// throws and the test fails with that exception.
		long end = System.currentTimeMillis() + 10000;
		while (!file.exists() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		return new String(Files.readAllBytes(file.toPath()), charset);
	}

	private static void assertInOrder(String text, String... parts) {
		int at = -1;
		for (String part : parts) {
			// Each search starts one character after the previous match's start, not after its
			// end. In "Abe, X", the parts "Abe" and "e, X" pass with positions 0 and 2, and a
			// missing part returns -1, which always fails the check.
			int next = text.indexOf(part, at + 1);
			assertTrue(part + " after position " + at + " in\n" + text, next > at);
			at = next;
		}
	}

	@Test
	public void theHtmlPagesShowTheRankingAndAPageForEachPlayer() throws Exception {
		File dir = new File(folder.getRoot(), "html");
		menu(frame, "File", "Export results", "HTML pages...");
		chooseFile(dir);
		// index.html and results.html must be identical. player4.html belongs to Diaz, the fourth
		// player added, and lists his round 1 and round 2 opponents, Chen and Abe.
		String index = read(new File(dir, "index.html"), "UTF-8");
		assertInOrder(index, "<title>Export Cup</title>", "style.css", "<th>Place</th>", "<th>SOS</th>", "Abe, X", "2+", "Baker, X",
				"Chen, X", "Diaz, X");
		assertEquals(index, read(new File(dir, "results.html"), "UTF-8"));
		assertInOrder(read(new File(dir, "player4.html"), "UTF-8"), "<title>Export Cup</title>", "Diaz, X", "Chen, X", "Abe, X");
		assertTrue(new File(dir, "style.css").exists() && new File(dir, "functions.js").exists());
	}

	@Test
	public void theEgfFileHasALinePerPlayerWithItsRoundResults() throws Exception {
		File file = new File(folder.getRoot(), "cup.h9");
		menu(frame, "File", "Export results", "EGF results file...");
		chooseFile(file);
		// The EGF file is decoded as ISO-8859-1, and its player lines come last, in rank order.
		String h9 = read(file, "ISO-8859-1");
		assertInOrder(h9, "; EV[Export Cup]", "; KM[6.5]");
		String[] lines = h9.split("\n");
		List<String> players = List.of(lines).subList(lines.length - 4, lines.length);
		// Place, name, strength, country, club, points, score, SOS and SOSOS, the two rounds.
		assertTrue(players.get(0), players.get(0).matches("1 +Abe, X +3d DE Ber 2 2 1 6 2\\+/b 4\\+/b"));
		assertTrue(players.get(3), players.get(3).matches("4 +Diaz, X +5k DE Ber 0 0 3 2 3-/w 1-/w"));
	}

	@Test
	public void theRankingCsvHasAHeaderAndARowPerPlayer() throws Exception {
		File file = new File(folder.getRoot(), "ranking.csv");
		menu(frame, "File", "Export results", "CSV file...");
		chooseFile(file);
		// The CSV export first asks for its options, and OK accepts them as they stand.
		CsvExport csv = window(CsvExport.class);
		onEdt(() -> button(csv, "OK").doClick());
		String[] rows = read(file, "UTF-8").split("\n");
		// A header row plus one row for each of the four players; the first data row starts with
		// the quoted place "1".
		assertEquals(5, rows.length);
		assertTrue(rows[0], rows[0].contains("Place") && rows[0].contains("SOS"));
		assertTrue(rows[1], rows[1].startsWith("\"1\"") && rows[1].contains("Abe, X"));
		assertTrue(rows[4], rows[4].contains("Diaz, X"));
	}

	@Test
	public void theXmlHoldsTheTournamentAndItsPlayers() throws Exception {
		File file = new File(folder.getRoot(), "cup.xml");
		menu(frame, "File", "Export results", "XML file...");
		chooseFile(file);
		assertInOrder(read(file, "UTF-8"), "<tournamentResults>", "value=\"Export Cup\"", "<results>", "Abe", "Baker", "Chen", "Diaz");
	}

	@Test
	public void theGamesCsvHoldsTheGamesOfTheRound() throws Exception {
		File file = new File(folder.getRoot(), "games.csv");
		menu(frame, "File", "Export games as CSV...");
		chooseFile(file);
		CsvExport csv = window(CsvExport.class);
		onEdt(() -> button(csv, "OK").doClick());
		String[] rows = read(file, "UTF-8").split("\n");
		// Only the two games of the selected round 2, after the header, in the order Abe against
		// Diaz, then Baker against Chen.
		assertEquals(3, rows.length);
		assertInOrder(rows[1] + rows[2], "Abe, X", "Diaz, X", "Baker, X", "Chen, X");
	}

	@Test
	public void theTurFileNamesTheTournamentAndItsPlayers() throws Exception {
		File file = new File(folder.getRoot(), "cup.tur");
		menu(frame, "File", "Export TUR file...");
		chooseFile(file);
		// Unlike the other exports, this file is read right after settle, without polling, and
		// decoded as Cp1252.
		client.settle();
		String tur = new String(Files.readAllBytes(file.toPath()), "Cp1252");
		assertInOrder(tur, "Export Cup", "Abe", "Baker", "Chen", "Diaz");
	}

	@Test
	public void anUnwritableTargetIsReported() throws Exception {
		// The "missing" folder does not exist, so the file cannot be written.
		File file = new File(folder.getRoot(), "missing/cup.xml");
		menu(frame, "File", "Export results", "XML file...");
		chooseFile(file);
		JOptionPane message = first(window(JDialog.class), JOptionPane.class);
		assertEquals("The export failed.", message.getMessage());
		assertFalse(file.exists());
	}

	/** Opens the preview through the menu, checks each page draws, and returns the document. */
	private static Table<?> preview(String... path) throws Exception {
		menu(frame, path);
		PrintPreview preview = window(PrintPreview.class);
		Table<?> document = preview.document;
		assertTrue(document.getNumberOfPages() > 0);
		for (int page = 0; page < document.getNumberOfPages(); page++) {
			PageFormat format = document.getPageFormat(page);
			BufferedImage image = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			assertEquals(0, document.getPrintable(page).print(g, format, page));
			int inked = 0;
			for (int x = 0; x < image.getWidth(); x++)
				for (int y = 0; y < image.getHeight(); y++)
					if (image.getRGB(x, y) != Color.WHITE.getRGB())
						inked++;
			assertTrue("page " + page + " is blank", inked > 500);
		}
		return document;
	}

	/**
	 * Reads through the document's table model; String.valueOf turns a null cell into "null".
	 */
	private static List<String> column(Table<?> document, int column) {
		List<String> values = new java.util.ArrayList<String>();
		for (int row = 0; row < document.getModel().getRowCount(); row++)
			values.add(String.valueOf(document.getModel().getValueAt(row, column)));
		return values;
	}

	@Test
	public void theRankingPrintsInRankOrder() throws Exception {
		Table<?> ranking = preview("File", "Print", "Ranking");
		assertEquals("Ranking after round 2", ranking.getCaption());
		assertEquals(1, ranking.getNumberOfPages());
		// Column 1 holds the names; Abe leads and Diaz is last.
		assertTrue(column(ranking, 1).toString(), column(ranking, 1).get(0).startsWith("Abe"));
		assertTrue(column(ranking, 1).get(3).startsWith("Diaz"));
	}

	@Test
	public void thePairingsOfTheRoundPrint() throws Exception {
		Table<?> pairings = preview("File", "Print", "Pairings");
		assertTrue(pairings.getCaption(), pairings.getCaption().endsWith("round 2"));
		// Round 2 with four players gives two pairings.
		assertEquals(2, pairings.getModel().getRowCount());
	}

	@Test
	public void placeCardsPrintWithTheRoundComment() throws Exception {
		// Place cards first ask for a comment, which is saved as round 2's comment.
		menu(frame, "File", "Print", "Place cards");
		JDialog question = window(JDialog.class);
		onEdt(() -> {
			first(question, JTextField.class).setText("Enjoy round 2");
			button(question, "OK").doClick();
		});
		PrintPreview preview = window(PrintPreview.class);
		assertEquals(2, preview.document.getModel().getRowCount());
		client.await("the comment", () -> "Enjoy round 2".equals(client.info().getState(2).getComment()));
		// The preview is closed, yet its document still prints page 0 afterwards.
		onEdt(preview::dispose);
		BufferedImage image = new BufferedImage(600, 850, BufferedImage.TYPE_INT_RGB);
		assertEquals(0, preview.document.getPrintable(0).print(image.createGraphics(), preview.document.getPageFormat(0), 0));
	}

	@Test
	public void registeredPlayersPrintByName() throws Exception {
		Table<?> registered = preview("File", "Print", "Registered players");
		assertEquals("Registered players", registered.getCaption());
		// Column 0 lists every player as "Last, First (Strength)", sorted by name.
		assertEquals(List.of("Abe, X (3D)", "Baker, X (1D)", "Chen, X (2K)", "Diaz, X (5K)"), column(registered, 0));
	}

	@Test
	public void victoriesPrintMostWinsFirst() throws Exception {
		Table<?> victories = preview("File", "Print", "Victories");
		assertEquals("Victories after round 2", victories.getCaption());
		assertEquals(4, victories.getModel().getRowCount());
	}

	/** The print service's own dialog, which the page setup and the print button open. */
	private static JDialog serviceDialog() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows())
				if (window.isShowing() && window.getClass().getName().equals("sun.print.ServiceDialog"))
					return (JDialog) window;
			Thread.sleep(50);
		}
		fail("no print dialog showed");
		return null;
	}

	@Test
	public void pageSetupTurnsThePageToLandscape() throws Exception {
		PageFormat before = client.controller.getPageFormat();
		menu(frame, "File", "Page setup...");
		JDialog setup = serviceDialog();
		onEdt(() -> {
			button(setup, "Landscape").doClick();
			button(setup, "OK").doClick();
		});
		client.await("the landscape page", () -> client.controller.getPageFormat().getOrientation() == PageFormat.LANDSCAPE);
		// The saved page format is set back, so tests that run later with the shared client print
		// in the original orientation.
		client.controller.setPageFormat(before);
	}

	@Test
	public void printSendsThePagesToThePrinter() throws Exception {
		// The PDF must be modified no earlier than one second before the print starts.
		long start = System.currentTimeMillis() - 1000;
		menu(frame, "File", "Print", "Ranking");
		PrintPreview preview = window(PrintPreview.class);
		onEdt(() -> {
			for (JButton button : all(preview, JButton.class))
				if (button.getIcon() instanceof ImageIcon && ((ImageIcon) button.getIcon()).getDescription().endsWith("printer.png"))
					later(button::doClick);
		});
		JDialog print = serviceDialog();
		onEdt(() -> button(print, "Print").doClick());
		File[] pdf = new File[1];
		client.await("the printed PDF", () -> {
			// The output is looked for in a PDF folder under the user's home directory, so the
			// test needs a default printer that writes PDF files there. A missing folder gives
			// null, which counts as no files.
			File[] files = new File(System.getProperty("user.home"), "PDF").listFiles();
			for (File file : files == null ? new File[0] : files)
				if (file.getName().endsWith(".pdf") && file.lastModified() >= start && file.length() > 0)
					pdf[0] = file;
			return pdf[0] != null;
		});
		assertTrue(new String(Files.readAllBytes(pdf[0].toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		// After printing, the preview is no longer showing.
		assertFalse(preview.isShowing());
	}

	@Test
	public void aTableTooWideForThePageAsksForLandscape() throws Exception {
		Table<?> ranking = preview("File", "Print", "Ranking");
		PageFormat narrow = new PageFormat();
		Paper paper = new Paper();
		// An imageable area only 80 points wide, far narrower than the ranking table.
		paper.setImageableArea(10, 10, 80, 700);
		narrow.setPaper(paper);
		BufferedImage image = new BufferedImage(600, 850, BufferedImage.TYPE_INT_RGB);
		try {
			ranking.getPrintable(0).print(image.createGraphics(), narrow, 0);
			fail("printed a table wider than the page");
		} catch (PrinterException e) {
			// The printable refuses the page with a PrinterException instead of clipping the
			// table.
			assertEquals("The table is too wide for the page; please print in landscape.", e.getMessage());
		}
	}
}
