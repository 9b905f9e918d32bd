/*
 * Drives the main window's participants, games and ranking panels and the import, edit and
 * analyzer dialogs through Swing events, then checks what the panels show and what reaches the
 * server through the client fixture. Each test gets a new fixture and main frame over a fresh
 * database folder, builds a tournament with tournament, switches the content pane with view, and
 * finds components with the Gui lookups first, all and window. Component reads and clicks go
 * through onEdt or call so they run on the event dispatch thread. client.settle and client.await
 * are called between actions and assertions, and the After hook closes windows and disconnects.
 */
package goblin.client.gui;

import static goblin.Gui.all;
import static goblin.Gui.button;
import static goblin.Gui.call;
import static goblin.Gui.closeWindows;
import static goblin.Gui.first;
import static goblin.Gui.mainFrame;
import static goblin.Gui.menu;
import static goblin.Gui.onEdt;
import static goblin.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import goblin.ClientFixture;
import goblin.client.gui.components.mainframe.PanelGames;
import goblin.client.gui.components.mainframe.PanelPlayers;
import goblin.client.gui.components.mainframe.PanelRanking;
import goblin.client.gui.dialogs.CsvImport;
import goblin.client.gui.dialogs.GameEdit;
import goblin.client.gui.dialogs.PairingAnalyzer;
import goblin.client.gui.dialogs.PlayerEdit;
import goblin.client.gui.dialogs.ResultEdit;
import goblin.client.i18n.I18nContainer;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListModel;

import org.jdesktop.swingx.JXTable;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PanelsTest {
	/**
	 * A new folder for each test; the frame's database lives in its "db" subfolder, so no
	 * tournament carries over into the next test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ClientFixture client;
	private MainFrame frame;

	@Before
	public void open() throws Exception {
		// The fixture is built first because mainFrame needs it to open the frame.
		client = new ClientFixture();
		frame = mainFrame(client, folder.newFolder("db"));
	}

	@After
	public void close() throws Exception {
		// Windows are closed before the disconnect, so the next test's window lookups do not meet
		// a dialog left open here.
		closeWindows();
		client.disconnect();
	}

	/**
	 * Players get first name "X", country DE and town Berlin, and strengths by index modulo 5, so
	 * Abe is 3D, Baker 1D, Chen 2K, Diaz 5K, Eto 8K, and a sixth player would be 3D again. This is
	 * why the panels show names such as "Diaz, X (5K)".
	 */
	private void tournament(String mode, String... players) throws Exception {
		client.createTournament("Panels", mode, 3);
		String[] strengths = { "3D", "1D", "2K", "5K", "8K" };
		for (int i = 0; i < players.length; i++)
			client.addPlayer(players[i], "X", strengths[i % 5], "DE", "Berlin");
		client.settle();
	}

	private void view(String panel) throws Exception {
		menu(frame, "View", panel);
		client.settle();
	}

	/**
	 * Sends one KEY_TYPED event for each character, with no key code or modifiers, straight to the
	 * component. All of them are sent within a single EDT task, so they arrive in order and
	 * nothing else runs between them.
	 */
	private static void type(JComponent component, String keys) throws Exception {
		onEdt(() -> {
			for (char c : keys.toCharArray())
				component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
		});
	}

	@Test
	public void theParticipantsPanelShowsThePlayersDetailsGamesAndMarks() throws Exception {
		tournament("Swiss", "Abe", "Baker", "Chen", "Diaz", "Eto");
		// A second "Abe, X" with other details gives the list a duplicated name to mark.
		client.addPlayer("Abe", "X", "1K", "NL", "Ams");
		Player old = client.player("Eto").clone();
		// The changed clone is passed together with the unchanged one, so the player's stored
		// object itself is never changed.
		Player preliminary = old.clone();
		preliminary.setPreliminary(true);
		client.controller.getSubPlayers().quickUpdate(preliminary, old);
		TournamentInfo info = client.info();
		TournamentInfo joker = info.clone();
		joker.setJoker(client.player("Diaz").getId());
		client.controller.getSubTournaments().quickUpdate(joker, info);
		// Both changes travel through the controller, so the test waits until the joker and the
		// preliminary flag are both visible from the client side.
		client.await("the joker", () -> client.player("Diaz").getId().equals(client.info().getJoker()) && client.player("Eto").isPreliminary());
		// Baker sleeps in round 1, set in the edit dialog the main window opens.
		client.controller.lockObjectForEdit(client.player("Baker").getId());
		PlayerEdit edit = window(PlayerEdit.class);
		onEdt(() -> {
			button(edit, "Playing").doClick();
			button(edit, "OK").doClick();
		});
		client.await("the sleeping round", () -> client.player("Baker").isSleeping(1));
		// The forced round 2 game between Chen and Baker is the one the unwanted-games table shows
		// for Chen.
		client.forced(2, "Chen", "Baker");
		client.draw(1);
		view("Participants");
		PanelPlayers panel = first(frame.getContentPane(), PanelPlayers.class);
		JList list = first(panel, JList.class);
		List<String> names = new ArrayList<String>();
		List<Color> colors = new ArrayList<Color>();
		List<Color> backgrounds = new ArrayList<Color>();
		// Every row is rendered as neither selected nor focused, so the colours it reports come
		// from the marks and not from the selection.
		onEdt(() -> {
			ListModel model = list.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				Component cell = list.getCellRenderer().getListCellRendererComponent(list, model.getElementAt(i), i, false, false);
				names.add(model.getElementAt(i).toString());
				colors.add(cell.getForeground());
				backgrounds.add(cell.getBackground());
			}
		});
		// Five players from tournament plus the second Abe.
		assertEquals(6, names.size());
		// The two players named Abe, X are marked as a pair.
		assertEquals(backgrounds.get(0), backgrounds.get(1));
		// The list puts the two Abe rows first, and the third row, which has no twin, keeps the
		// list's own background.
		assertNotEquals(list.getBackground(), backgrounds.get(0));
		assertEquals(list.getBackground(), backgrounds.get(2));
		// Joker Diaz is blue, preliminary Eto red, sleeping Baker light gray, and Chen, who has
		// none of these marks, black.
		assertEquals(Color.BLUE, colors.get(names.indexOf("Diaz, X (5K)")));
		assertEquals(Color.RED, colors.get(names.indexOf("Eto, X (8K)")));
		assertEquals(Color.LIGHT_GRAY, colors.get(names.indexOf("Baker, X (1D)")));
		assertEquals(Color.BLACK, colors.get(names.indexOf("Chen, X (2K)")));

		onEdt(() -> list.setSelectedIndex(names.indexOf("Chen, X (2K)")));
		client.settle();
		List<String> labels = call(() -> {
			List<String> texts = new ArrayList<String>();
			for (JLabel label : all(panel, JLabel.class))
				texts.add(label.getText());
			return texts;
		});
		// The detail labels hold the full name, country and town joined as "DE, Berlin", and the
		// strength on its own.
		assertTrue(labels.toString(), labels.contains("Chen, X (2K)") && labels.contains("DE, Berlin") && labels.contains("2K"));
		List<JTable> tables = all(panel, JTable.class);
		// Both of Chen's games, the forced one of round 2 also among the forced and unwanted games.
		assertEquals(2, (int) call(() -> tables.get(0).getRowCount()));
		assertEquals(1, (int) call(() -> tables.get(1).getRowCount()));
		// Selecting the forced game should enable the game menu items that act on it.
		onEdt(() -> tables.get(1).getSelectionModel().setSelectionInterval(0, 0));
		client.settle();
		assertTrue(call(() -> menuItem("Games", "Edit game...").isEnabled() && menuItem("Games", "Remove game").isEnabled()));

		// Only the checkbox whose text matches is clicked; the other checkboxes keep their state.
		onEdt(() -> {
			for (JCheckBox box : all(panel, JCheckBox.class))
				if (box.getText().equals("Hide preliminary players"))
					box.doClick();
		});
		// Hiding preliminary players removes Eto, so six entries become five.
		assertEquals(5, (int) call(() -> list.getModel().getSize()));
	}

	/**
	 * Matches on the item's text alone across the whole menu bar, so the first item with that text
	 * wins. The menu name only appears in the failure message.
	 */
	private JMenuItem menuItem(String menu, String item) {
		for (JMenuItem candidate : all(frame.getJMenuBar(), JMenuItem.class))
			if (candidate.getText().equals(item))
				return candidate;
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	@Test
	public void playersAreImportedFromACsvFile() throws Exception {
		// A tournament with no players, so the three imported rows are the only players in it.
		tournament("Swiss");
		File csv = folder.newFile("players.csv");
		// Roe's row ends before the town.
		Files.write(csv.toPath(), ("Last name,First name,Country,Strength,Town\nDoe,John,NL,2d,Amsterdam\nSmith,Anna,DE,15k,Berlin\nRoe,Rita,FR,1k\n")
				.getBytes(StandardCharsets.UTF_8));
		// The chooser opens as a JDialog; approveSelection stands in for the user's confirmation
		// and leads on to the CsvImport dialog.
		menu(frame, "File", "Import players from CSV...");
		JDialog chooser = window(JDialog.class);
		onEdt(() -> {
			JFileChooser fileChooser = first(chooser, JFileChooser.class);
			fileChooser.setSelectedFile(csv);
			fileChooser.approveSelection();
		});
		CsvImport dialog = window(CsvImport.class);
		onEdt(() -> {
			// With the header option set, the first line is read as column names and not as a
			// player.
			button(dialog, "The first line holds the column names").doClick();
			button(dialog, "OK").doClick();
		});
		client.await("the imported players", () -> client.player("Doe") != null && client.player("Smith") != null && client.player("Roe") != null);
		// The lower-case "15k" from the file is stored as the strength 15K.
		assertEquals("15K", client.player("Smith").getStrength().toString());
		assertEquals("Amsterdam", client.player("Doe").getCity());
		// The short row gives an empty city instead of failing the import.
		assertEquals("", client.player("Roe").getCity());
	}

	@Test
	public void aCsvImportWaitsForStrengthsThatParse() throws Exception {
		tournament("Swiss");
		File csv = folder.newFile("players.csv");
		// Here Town comes before Strength. Doe's strength "strong" does not parse, and Poe's row
		// stops after the country, so his strength is empty.
		Files.write(csv.toPath(), ("Last name,First name,Country,Town,Strength\nDoe,John,NL,Amsterdam,strong\nPoe,Ed,US\n").getBytes(StandardCharsets.UTF_8));
		// Built directly, with its file set through setFile, to skip the file chooser.
		CsvImport dialog = call(() -> new CsvImport(client.controller, frame));
		onEdt(() -> {
			dialog.setFile(csv);
			button(dialog, "The first line holds the column names").doClick();
			// OK stays disabled as long as any row has a strength that fails to parse.
			assertFalse(button(dialog, "OK").isEnabled());
			List<String> problems = new ArrayList<String>();
			// Only lists backed by a DefaultListModel are read for the problems.
			for (JList list : all(dialog, JList.class))
				if (list.getModel() instanceof javax.swing.DefaultListModel)
					for (int i = 0; i < list.getModel().getSize(); i++)
						problems.add(list.getModel().getElementAt(i).toString());
			// Rows are counted from the first data line after the header, and the empty strength
			// leaves two spaces in Poe's message.
			assertEquals(List.of("Row 1: strong is no strength.", "Row 2:  is no strength."), problems);
		});
	}

	@Test
	public void resultCodesTypedInTheGamesTableReachTheServer() throws Exception {
		tournament("Swiss", "Abe", "Baker", "Chen", "Diaz");
		client.draw(1);
		view("Games");
		PanelGames panel = first(frame.getContentPane(), PanelGames.class);
		JTable table = first(panel, JTable.class);
		onEdt(() -> table.getSelectionModel().setSelectionInterval(0, 0));
		Game first = call(() -> panel.getSelectedGame());
		// The two keys are typed at the selected first game; the game is found again on the server
		// by round and black player's last name.
		type(table, "wr");
		client.await("the typed result", () -> client.gameOf(1, ((Player) first.getBlack().getObject()).getLastName()).getResult().getWinner() == Result.Winner.WHITE);
		assertEquals(Result.Type.RESIGN, client.gameOf(1, ((Player) first.getBlack().getObject()).getLastName()).getResult().getResultType());

		// More than a second passes between the typed keys and the double click.
		Thread.sleep(1100);
		onEdt(() -> table.getSelectionModel().setSelectionInterval(1, 1));
		Game second = call(() -> panel.getSelectedGame());
		onEdt(() -> {
			// The click falls 2 pixels inside the top left corner of the cell in row 1, column 1,
			// and its click count of 2 makes it a double click.
			Rectangle cell = table.getCellRect(1, 1, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 2, false));
		});
		client.await("the double click", () -> client.gameOf(1, ((Player) second.getBlack().getObject()).getLastName()).getResult().getWinner() == Result.Winner.BLACK);
	}

	/** Six players with round 1 played and round 2 drawn around three forced games, in the games panel. */
	private PanelGames gamesOfRoundTwo() throws Exception {
		// Six players, so round 2 holds three games and all of them are forced.
		tournament("Swiss", "Abe", "Baker", "Chen", "Diaz", "Eto", "Fox");
		client.playRound(1, "b ", "Abe", "Baker", "Chen", "Diaz", "Eto", "Fox");
		client.forced(2, "Abe", "Baker");
		client.forced(2, "Chen", "Eto");
		client.forced(2, "Diaz", "Fox");
		// The draw only runs once all three forced games exist.
		client.await("the games", () -> client.games(2).size() == 3);
		client.draw(2);
		// Round 2 is selected before the panel opens, so the panel lists that round's games.
		client.controller.getSubTournaments().setSelectedRound(2);
		view("Games");
		return first(frame.getContentPane(), PanelGames.class);
	}

	@Test
	public void aTypedBoardNumberSelectsItsRowAndTheHighlightTintsByScore() throws Exception {
		PanelGames panel = gamesOfRoundTwo();
		JTable table = first(panel, JTable.class);
		// A typed digit is taken as a board number, so "3" selects the game on board 3.
		type(table, "3");
		assertEquals(3, (int) call(() -> panel.getSelectedGame().getBoard()));

		// Clicks every checkbox in the panel, which turns on the score highlight.
		onEdt(() -> {
			for (JCheckBox box : all(panel, JCheckBox.class))
				box.doClick();
		});
		List<Color> tints = call(() -> {
			List<Color> colors = new ArrayList<Color>();
			for (int row = 0; row < table.getRowCount(); row++)
				colors.add(table.prepareRenderer(table.getCellRenderer(row, 1), row, 1).getBackground());
			return colors;
		});
		// Abe and Baker differ by a point; the other two games are level.
		int abe = call(() -> {
			// Finds the row whose column 1 starts with Abe, or -1 when none does.
			for (int row = 0; row < table.getRowCount(); row++)
				if (table.getValueAt(row, 1).toString().startsWith("Abe"))
					return row;
			return -1;
		});
		// Every other row must be tinted differently from Abe's game, whose players differ in
		// score.
		for (int row = 0; row < tints.size(); row++)
			if (row != abe)
				assertNotEquals(tints.get(abe), tints.get(row));

		JLabel hint = call(() -> {
			for (JLabel label : all(panel, JLabel.class))
				if ("Keys for results...".equals(label.getText()))
					return label;
			return null;
		});
		JLabel text = call(() -> {
			for (JLabel label : all(panel, JLabel.class))
				if (label.getText() != null && label.getText().startsWith("<html>Type two keys"))
					return label;
			return null;
		});
		// Clicking the hint label toggles the key help text, whatever its starting state.
		boolean before = text.isVisible();
		onEdt(() -> hint.dispatchEvent(new MouseEvent(hint, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
		assertEquals(!before, (boolean) call(text::isVisible));
	}

	@Test
	public void theGameAndResultDialogsChangeTheSelectedGame() throws Exception {
		PanelGames panel = gamesOfRoundTwo();
		JTable table = first(panel, JTable.class);
		// Row 0 holds the game on board 1 before the edit.
		onEdt(() -> table.getSelectionModel().setSelectionInterval(0, 0));
		menu(frame, "Games", "Edit game...");
		GameEdit edit = window(GameEdit.class);
		// A message reaching the open dialog leaves the game on its board.
		TournamentInfo old = client.info();
		TournamentInfo joker = old.clone();
		joker.setJoker(client.player("Fox").getId());
		// The joker change arrives while the edit dialog is still open.
		client.controller.getSubTournaments().quickUpdate(joker, old);
		client.await("the joker", () -> client.info().getJoker().equals(client.player("Fox").getId()));
		client.settle();
		JSpinner board = call(() -> {
			// The board spinner is the only one of the dialog's spinners expected to hold an
			// Integer.
			for (JSpinner spinner : all(edit, JSpinner.class))
				if (spinner.getValue() instanceof Integer)
					return spinner;
			return null;
		});
		assertEquals(1, (int) call(() -> (Integer) board.getValue()));
		// Moved to board 5, the game is listed after the others.
		onEdt(() -> {
			board.setValue(5);
			button(edit, "OK").doClick();
		});
		// With three games and board 5 now the highest number, the moved game becomes row 2.
		client.await("the board order", () -> Integer.valueOf(5).equals(table.getValueAt(2, 0)));

		// A jigo gives way to a colour when the result type allows none.
		onEdt(() -> table.getSelectionModel().setSelectionInterval(0, 0));
		Game game = call(() -> panel.getSelectedGame());
		menu(frame, "Games", "Enter result...");
		ResultEdit result = window(ResultEdit.class);
		onEdt(() -> {
			// Ended and Jigo are chosen first, then the Resign type, which leaves the result with
			// a winner.
			button(result, "Ended").doClick();
			button(result, "Jigo").doClick();
			first(result, JComboBox.class).setSelectedItem(new I18nContainer<Result.Type>(Result.Type.RESIGN));
			button(result, "OK").doClick();
		});
		client.await("the result", () -> client.games(2).stream().anyMatch(g -> g.getId().equals(game.getId())
				&& g.getResult().getResultType() == Result.Type.RESIGN));
		// The winner that replaces the jigo is black.
		assertTrue(client.games(2).stream().anyMatch(g -> g.getId().equals(game.getId()) && g.getResult().getWinner() == Result.Winner.BLACK));
	}

	@Test
	public void theAnalyzerListsTheGamesAndPlayersOfTheRound() throws Exception {
		tournament("Swiss", "Abe", "Baker", "Chen", "Diaz");
		client.draw(1);
		view("Games");
		PanelGames panel = first(frame.getContentPane(), PanelGames.class);
		// The click is handed to later instead of onEdt, and the test then waits for the analyzer
		// window.
		goblin.Gui.later(() -> button(panel, "Analyze").doClick());
		PairingAnalyzer analyzer = window(PairingAnalyzer.class);
		List<JTable> tables = all(analyzer, JTable.class);
		// Round 1 with four players gives two games and four players.
		assertEquals(2, (int) call(() -> tables.get(0).getRowCount()));
		assertEquals(4, (int) call(() -> tables.get(1).getRowCount()));
		onEdt(() -> {
			for (JCheckBox box : all(analyzer, JCheckBox.class))
				if (box.getText().equals("Only players drawn up or down"))
					box.doClick();
		});
		// In the first round of a Swiss tournament everyone starts level, so nobody is drawn up or down.
		assertEquals(0, (int) call(() -> tables.get(1).getRowCount()));
	}

	@Test
	public void theTableShowsTheRankingWithOpponentsAndJumpsToATypedName() throws Exception {
		tournament("Swiss", "Abe", "Baker", "Chen", "Diaz");
		// Round 1 is played and round 2 drawn before the table opens.
		client.playRound(1, "b ", "Abe", "Baker", "Chen", "Diaz");
		client.draw(2);
		view("Table");
		PanelRanking panel = first(frame.getContentPane(), PanelRanking.class);
		JXTable table = first(panel, JXTable.class);
		client.await("the ranking", () -> table.getRowCount() == 4);
		List<String> columns = call(() -> {
			List<String> names = new ArrayList<String>();
			for (int column = 0; column < table.getColumnCount(); column++)
				names.add(table.getColumnName(column));
			return names;
		});
		// The columns include the score, SOS and SOSOS, and a column titled "1" for round 1.
		assertTrue(columns.toString(), columns.containsAll(List.of("Name", "Score", "SOS", "SOSOS", "1")));
		String firstRow = call(() -> table.getValueAt(0, columns.indexOf("Name")).toString());
		// Either of two players may lead the ranking, so both are allowed.
		assertTrue(firstRow, firstRow.startsWith("Abe") || firstRow.startsWith("Chen"));

		// The typed letters are looked for anywhere in the name and strength.
		type(table, "dia");
		int diaz = call(() -> table.getSelectedRow());
		assertTrue(call(() -> table.getValueAt(diaz, columns.indexOf("Name")).toString()).startsWith("Diaz"));
		// The opponent is taken from Diaz's round 1 game.
		String opponent = ((Player) client.gameOf(1, "Diaz").getOpponent(client.player("Diaz").getId()).getObject()).getLastName();
		List<Color> foregrounds = call(() -> {
			List<Color> colors = new ArrayList<Color>();
			for (int row = 0; row < table.getRowCount(); row++)
				colors.add(table.prepareRenderer(table.getCellRenderer(row, columns.indexOf("Name")), row, columns.indexOf("Name")).getForeground());
			return colors;
		});
		// Diaz's opponent of the selected round is drawn in red, nobody else.
		for (int row = 0; row < 4; row++) {
			int r = row;
			boolean isOpponent = call(() -> table.getValueAt(r, columns.indexOf("Name")).toString().startsWith(opponent));
			// Each of the four rows must be red exactly when it names Diaz's opponent, and the
			// failure message names that opponent.
			assertEquals(opponent, isOpponent, Color.RED.equals(foregrounds.get(row)));
		}
	}
}
