/*
 * Checks the main window as a whole: the real start-up, the logging of uncaught errors, a first
 * use from connecting to drawing a round, the switching of panels and rounds, and the About
 * dialog. Most tests build a fixture and frame through open. The start-up test runs Goblin.main
 * and finds its frame with window, so client stays null there and close skips the disconnect.
 */
package goblin.client.gui;

import static goblin.Gui.all;
import static goblin.Gui.button;
import static goblin.Gui.call;
import static goblin.Gui.closeWindows;
import static goblin.Gui.fields;
import static goblin.Gui.first;
import static goblin.Gui.mainFrame;
import static goblin.Gui.menu;
import static goblin.Gui.onEdt;
import static goblin.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import goblin.ClientFixture;
import goblin.client.Goblin;
import goblin.client.gui.components.dialogs.PanelTournamentInfo;
import goblin.client.gui.components.mainframe.PanelGames;
import goblin.client.gui.components.mainframe.PanelInformation;
import goblin.client.gui.components.mainframe.PanelPlayers;
import goblin.client.gui.components.mainframe.PanelRanking;
import goblin.client.gui.dialogs.AboutDialog;
import goblin.client.gui.dialogs.ConnectionDialog;
import goblin.client.gui.dialogs.PlayerEdit;
import goblin.client.gui.dialogs.TournamentSelection;
import goblin.common.tools.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTextPane;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainWindowTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ClientFixture client;
	private MainFrame frame;

	@After
	public void close() throws Exception {
		closeWindows();
		if (client != null)
			client.disconnect();
	}

	private void open() throws Exception {
		client = new ClientFixture();
		frame = mainFrame(client);
	}

	@Test
	public void theProgramStartsWithEveryActionsTextAndIcon() throws Exception {
		// The real entry point must install ExceptionHandler as the default handler for uncaught
		// exceptions.
		Goblin.main(new String[0]);
		frame = window(MainFrame.class);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
		List<String> menus = new ArrayList<String>();
		for (JMenu menu : all(frame.getJMenuBar(), JMenu.class))
			menus.add(menu.getText());
		// The search also finds submenus, which follow their parent menu, so Print, Export results
		// and Import EGF rating list appear right after File.
		assertEquals(List.of("File", "Print", "Export results", "Import EGF rating list", "View", "Player", "Games", "Tournament",
				"Debug", "Info"), menus);
		for (JMenuItem item : all(frame.getJMenuBar(), JMenuItem.class))
			assertFalse(item.getText(), item.getText().matches("!.*!|"));
		int icons = 0;
		for (AbstractButton button : all(frame.getContentPane(), AbstractButton.class))
			if (button.getIcon() != null)
				icons++;
		// Seven toolbar actions and the four panel buttons.
		assertEquals(11, icons);
		assertEquals(1, all(frame.getContentPane(), PanelInformation.class).size());
	}

	@Test
	public void uncaughtErrorsAreLogged() throws Exception {
		List<LoggingEvent> events = new ArrayList<LoggingEvent>();
		// Collects the raw events in memory; it needs no layout because the test reads the events
		// themselves.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				events.add(event);
			}

			public boolean requiresLayout() {
				return false;
			}

			public void close() {
			}
		};
		// The appender is removed in finally so that it collects nothing from later tests.
		Logger.getRootLogger().addAppender(appender);
		try {
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("broken");
			}, "worker");
			// The handler is set on the thread itself, so the test does not depend on the default
			// handler, and join ensures the event is logged before the assertions run.
			thread.setUncaughtExceptionHandler(new ExceptionHandler());
			thread.start();
			thread.join();
		} finally {
			Logger.getRootLogger().removeAppender(appender);
		}
		// Exactly one ERROR event, whose message names the thread and which carries the thrown
		// exception.
		assertEquals(1, events.size());
		assertEquals(Level.ERROR, events.get(0).getLevel());
		assertTrue(events.get(0).getRenderedMessage().contains("worker"));
		assertEquals("broken", events.get(0).getThrowableInformation().getThrowable().getMessage());
	}

	@Test
	public void aNewUserConnectsCreatesATournamentAddsPlayersAndDrawsARound() throws Exception {
		open();
		menu(frame, "File", "Connect...");
		ConnectionDialog connection = window(ConnectionDialog.class);
		int port = ClientFixture.freePort();
		onEdt(() -> {
			fields(connection).get(0).setText(folder.getRoot().getPath());
			first(connection, JSpinner.class).setValue(port);
			button(connection, "OK").doClick();
		});

		TournamentSelection selection = window(TournamentSelection.class);
		onEdt(() -> {
			fields(first(selection, PanelTournamentInfo.class)).get(0).setText("Spring Cup");
			button(selection, "OK").doClick();
		});
		client.await("the new tournament", () -> client.info() != null && "Spring Cup".equals(client.info().getName()));

		String[] names = { "Ito", "Lee", "Kim", "Park" };
		// Each player is awaited on the server before the next add-player dialog opens.
		for (String name : names) {
			menu(frame, "Player", "Add player...");
			PlayerEdit edit = window(PlayerEdit.class);
			onEdt(() -> {
				fields(edit).get(0).setText(name);
				fields(edit).get(1).setText("X");
				button(edit, "OK").doClick();
			});
			client.await("player " + name, () -> client.player(name) != null);
		}

		menu(frame, "Tournament", "Draw pairing of round 1");
		// Four players give two games in round 1.
		client.await("the pairing", () -> client.info().getState(1).isPaired() && client.games(1).size() == 2);
		// Finds the status label by its text prefix; if there is none, the lookup returns null and
		// the comparison fails.
		assertEquals("Connected to the local database, port " + port, call(() -> {
			for (javax.swing.JLabel label : all(frame.getContentPane(), javax.swing.JLabel.class))
				if (label.getText() != null && label.getText().startsWith("Connected"))
					return label.getText();
			return null;
		}));
	}

	@Test
	public void thePanelsAndTheRoundAreSwitched() throws Exception {
		client = new ClientFixture();
		frame = mainFrame(client, folder.getRoot());
		client.createTournament("Rounds", "Swiss", 3);
		// Switching to the table replaces the games panel, so none is left in the content pane.
		menu(frame, "View", "Table");
		client.await("the table panel", () -> !all(frame.getContentPane(), PanelRanking.class).isEmpty());
		assertTrue(all(frame.getContentPane(), PanelGames.class).isEmpty());
		menu(frame, "View", "Participants");
		client.await("the participants panel", () -> !all(frame.getContentPane(), PanelPlayers.class).isEmpty());

		menu(frame, "View", "Round 3");
		client.await("round 3", () -> client.controller.getSubTournaments().getSelectedRound() == 3);
		// The panel selector's title names both the panel and the selected round.
		assertEquals("Participants - round 3", call(() -> first(frame.getContentPane(), JComboBox.class).getSelectedItem()));
		// Menu 4 of the bar is Tournament, and its draw item is renamed for the selected round.
		assertNotNull(call(() -> button(frame.getJMenuBar().getMenu(4), "Draw pairing of round 3")));
	}

	@Test
	public void aboutShowsTheLicenceText() throws Exception {
		open();
		menu(frame, "Info", "About");
		AboutDialog about = window(AboutDialog.class);
		assertTrue(call(() -> {
			JTextPane text = first(about, JTextPane.class);
			return text.getDocument().getText(0, text.getDocument().getLength()).contains("Goblin Tournament Manager");
		}));
		onEdt(() -> button(about, "OK").doClick());
		// OK closes the About dialog.
		assertFalse(about.isShowing());
	}
}
