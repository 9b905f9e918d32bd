/*
 * Drives single dialogs and pages of the client: the tournament options, the handicap page, the
 * file chooser, the EGF download dialog, the log window and the tournament panel of the main
 * window. Tests that need a server call openTournament, which builds the fixture and frame and
 * creates a McMahon tournament with three rounds; the others build one dialog without a frame, and
 * some run without a fixture, so close checks the client for null. Edits run through onEdt, and
 * the values the server stores are then awaited through the fixture's info before they are
 * asserted.
 */
package goblin.client.gui;

import static goblin.Gui.all;
import static goblin.Gui.button;
import static goblin.Gui.call;
import static goblin.Gui.closeWindows;
import static goblin.Gui.fields;
import static goblin.Gui.first;
import static goblin.Gui.later;
import static goblin.Gui.mainFrame;
import static goblin.Gui.menu;
import static goblin.Gui.onEdt;
import static goblin.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import goblin.ClientFixture;
import goblin.client.ApplicationSettings;
import goblin.client.gui.components.dialogs.PanelOptionHandicap;
import goblin.client.gui.components.dialogs.PanelOptionRanking;
import goblin.client.gui.components.dialogs.PanelOptionPrinting;
import goblin.client.gui.components.dialogs.PanelOptionWeightings;
import goblin.client.gui.components.dialogs.PanelStrategy;
import goblin.client.gui.components.dialogs.PanelTournamentInfo;
import goblin.client.gui.components.mainframe.PanelInformation;
import goblin.client.gui.dialogs.EGFDownload;
import goblin.client.gui.dialogs.FileChooser;
import goblin.client.gui.dialogs.LogView;
import goblin.client.gui.dialogs.TournamentSettings;
import goblin.client.i18n.I18nContainer;
import goblin.common.objects.Tournament.Handicap;
import goblin.common.objects.Tournament.Handicap.GlobalStrategy;
import goblin.common.objects.Tournament.Strategy;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.common.objects.Tournament.Weightings.TopBarSelectionType;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXDatePicker;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DialogsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Stays null in tests that never build a fixture; close then skips the disconnect.
	 */
	private ClientFixture client;
	private MainFrame frame;

	@After
	public void close() throws Exception {
		closeWindows();
		if (client != null)
			client.disconnect();
	}

	private void openTournament(String name) throws Exception {
		client = new ClientFixture();
		frame = mainFrame(client, folder.getRoot());
		client.createTournament(name, "McMahon", 3);
	}

	/**
	 * Selects the item whose wrapped object is the given value by identity, which works for enum
	 * constants; if nothing matches the selection stays as it was, and if several match the last
	 * one wins.
	 */
	@SuppressWarnings("unchecked")
	private static void choose(JComboBox combo, Object value) {
		for (int i = 0; i < combo.getItemCount(); i++)
			if (((I18nContainer<Object>) combo.getItemAt(i)).getObject() == value)
				combo.setSelectedIndex(i);
	}

	@Test
	public void optionsWriteEveryPageBackToTheServer() throws Exception {
		openTournament("Options");
		client.addPlayer("Ito", "Ken", "5D", "JP", "Tokyo");
		menu(frame, "Tournament", "Options...");
		TournamentSettings settings = window(TournamentSettings.class);
		List<Object> topBarChoices = new ArrayList<Object>();
		Date end = new GregorianCalendar(2027, Calendar.JANUARY, 3).getTime();
		onEdt(() -> {
			button(settings, "General").doClick();
			// The second text field of the info panel is the location, as the await on getLocation
			// below shows.
			fields(first(settings, PanelTournamentInfo.class)).get(1).setText("Kyoto");
			// The second date picker is the end date, and it must be enabled before it is set.
			JXDatePicker endDate = all(first(settings, PanelTournamentInfo.class), JXDatePicker.class).get(1);
			assertTrue(endDate.isEnabled());
			endDate.setDate(end);
			// A super bar tick raises the start score at once.
			button(settings, "Rating").doClick();
			JTable bars = first(first(settings, PanelOptionRanking.class), JTable.class);
			// In the bar table, column 3 holds the start score and column 4 the super bar tick of
			// the first row.
			Object startScore = bars.getValueAt(0, 3);
			bars.setValueAt(true, 0, 4);
			assertNotEquals(startScore, bars.getValueAt(0, 3));
			button(settings, "Handicap").doClick();
			choose(first(first(settings, PanelOptionHandicap.class), JComboBox.class), GlobalStrategy.Different);
			// The third spinner of the sixth strategy panel sets the maximum that is read back
			// below as the strategy STRATEGY_OTHER_OTHER.
			all(all(settings, PanelStrategy.class).get(5), JSpinner.class).get(2).setValue(3.0);
			button(settings, "Matching").doClick();
			PanelOptionWeightings weightings = first(settings, PanelOptionWeightings.class);
			// The first spinner of the matching page is the repeat factor and takes a Long, read
			// back as 5000.
			first(weightings, JSpinner.class).setValue(5000L);
			JComboBox topBar = first(weightings, JComboBox.class);
			for (int i = 0; i < topBar.getItemCount(); i++)
				topBarChoices.add(((I18nContainer<?>) topBar.getItemAt(i)).getObject());
			choose(topBar, TopBarSelectionType.AUTO);
			// The first check box of the matching page is read back as the board numbering by
			// strength.
			first(weightings, JCheckBox.class).setSelected(true);
			button(settings, "Printing").doClick();
			// The first spinner of the printing page sets the column count, 3.
			first(first(settings, PanelOptionPrinting.class), JSpinner.class).setValue(3);
			button(settings, "OK").doClick();
		});
		assertEquals(List.of(TopBarSelectionType.TOPBAR, TopBarSelectionType.AUTO), topBarChoices);
		client.await("the options", () -> "Kyoto".equals(client.info().getLocation()));
		TournamentInfo info = client.info();
		assertEquals(GlobalStrategy.Different, info.getProperties().getHandicap().getGlobalStrategy());
		assertEquals(3.0, info.getProperties().getHandicap().getStrategy(Handicap.STRATEGY_OTHER_OTHER).getMax(), 0);
		assertEquals(end, info.getEndDate());
		assertEquals(5000, info.getProperties().getWeightings().getRepeatFactor());
		assertEquals(TopBarSelectionType.AUTO, info.getProperties().getWeightings().getTopBarSelectionType());
		assertTrue(info.getProperties().getMisc().isBoardNumberingStrengthFirst());
		assertEquals(3, info.getProperties().getMisc().getPrinting().getColumns());
	}

	@Test
	public void theHandicapPageEnablesTheStrategiesTheGlobalStrategyUses() throws Exception {
		onEdt(() -> {
			PanelOptionHandicap panel = new PanelOptionHandicap();
			panel.setHandicap(new Handicap(), false);
			List<PanelStrategy> strategies = all(panel, PanelStrategy.class);
			JComboBox global = first(panel, JComboBox.class);
			for (GlobalStrategy chosen : GlobalStrategy.values()) {
				choose(global, chosen);
				assertEquals(chosen == GlobalStrategy.AllSame, strategies.get(0).isEnabled());
				for (PanelStrategy strategy : strategies.subList(1, 6))
					assertEquals(chosen == GlobalStrategy.Different, strategy.isEnabled());
			}
			// Choosing a handicap by points enables its reduction at once.
			PanelStrategy allSame = strategies.get(0);
			choose(global, GlobalStrategy.AllSame);
			JSpinner reduction = first(allSame, JSpinner.class);
			assertFalse(reduction.isEnabled());
			first(allSame, JComboBox.class).setSelectedIndex(1);
			assertTrue(reduction.isEnabled());
			// The handicap the panel builds from its controls reports the global strategy chosen
			// last.
			assertEquals(GlobalStrategy.AllSame, panel.getHandicap().getGlobalStrategy());
			// Loaded again, a strategy the global strategy leaves unused stays locked.
			Handicap again = new Handicap();
			again.getStrategy(Handicap.STRATEGY_TOP_TOP).setType(Strategy.Type.RelToScore);
			panel.setHandicap(again, false);
			assertFalse(first(strategies.get(1), JSpinner.class).isEnabled());
		});
	}

	/** Runs a chooser call off the event thread, as the actions do, and returns its answer. */
	private static File choose(Callable<File> chooser, boolean approve, File selection) throws Exception {
		// The chooser call blocks until its dialog closes, so it runs on a one-thread executor
		// while this thread finds the dialog and approves or cancels it; shutting the executor
		// down in finally frees that thread even when the lookup fails.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<File> answer = executor.submit(chooser);
			JDialog dialog = window(JDialog.class);
			onEdt(() -> {
				JFileChooser fileChooser = first(dialog, JFileChooser.class);
				if (approve) {
					fileChooser.setSelectedFile(selection);
					fileChooser.approveSelection();
				} else {
					fileChooser.cancelSelection();
				}
			});
			// Waits for the chooser to return; an exception thrown inside it comes back wrapped in
			// an ExecutionException.
			return answer.get();
		} finally {
			executor.shutdown();
		}
	}

	@Test
	public void theFileChooserAnswersNullOnCancelAndCreatesANewDirectory() throws Exception {
		// Cancelling answers null.
		assertNull(choose(() -> FileChooser.getFile(null, true, null, "CSV files (*.csv)"), false, null));
		File target = new File(folder.getRoot(), "new");
		// Approving a directory that does not yet exist creates it and makes it the last directory
		// the chooser remembers.
		assertEquals(target, choose(() -> FileChooser.getDir(null), true, target));
		assertTrue(target.isDirectory());
		assertEquals(target, FileChooser.getLastDirectory());
		File saved = new File(target, "Cup.xml");
		assertEquals(saved, choose(() -> FileChooser.getFile(null, false, saved, "XML files (*.xml)"), true, saved));
	}

	@Test
	public void theEgfDownloadSavesTheSettingsAndKeepsAnUnsavedPasswordInMemory() throws Exception {
		client = new ClientFixture();
		EGFDownload download = call(() -> new EGFDownload(client.controller, null));
		later(() -> download.setVisible(true));
		window(EGFDownload.class);
		onEdt(() -> {
			List<JTextField> fields = fields(download);
			fields.get(0).setText("http://localhost:1/list.txt");
			// The first check box turns the proxy on; the user name field stays disabled until the
			// second check box is ticked.
			first(download, JCheckBox.class).doClick();
			fields.get(1).setText("proxy.example");
			List<JCheckBox> boxes = all(download, JCheckBox.class);
			assertFalse(fields.get(2).isEnabled());
			boxes.get(1).doClick();
			assertTrue(fields.get(2).isEnabled());
			fields.get(2).setText("user");
			first(download, JPasswordField.class).setText("secret");
			button(download, "Download").doClick();
		});
		ApplicationSettings settings = client.controller.getAppSettings();
		assertTrue(download.isApproved());
		assertEquals("http://localhost:1/list.txt", settings.getString(ApplicationSettings.EGF_DATABASE));
		assertTrue(settings.getBoolean(ApplicationSettings.PROXY_USE_PROXY));
		assertEquals("proxy.example", settings.getString(ApplicationSettings.PROXY_SERVER));
		assertEquals("user", settings.getString(ApplicationSettings.PROXY_NAME));
		// The password is stored as an empty string in the settings and is held only in the
		// memory-only property.
		assertEquals("", settings.getString(ApplicationSettings.PROXY_PASS));
		assertEquals("secret", settings.getMemoryOnlyProperty(ApplicationSettings.PROXY_PASS));
	}

	@Test
	public void escapeClosesADialogAsCancelDoes() throws Exception {
		client = new ClientFixture();
		EGFDownload download = call(() -> new EGFDownload(client.controller, null));
		later(() -> download.setVisible(true));
		window(EGFDownload.class);
		Robot robot = new Robot();
		robot.waitForIdle();
		robot.keyPress(KeyEvent.VK_ESCAPE);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		robot.waitForIdle();
		client.await("the dialog to close", () -> !download.isShowing());
		// Escape leaves the dialog unapproved, just as Cancel does.
		assertFalse(download.isApproved());
	}

	@Test
	public void theLogWindowShowsTheLogAsItGrows() throws Exception {
		// The window shows log4j output written after it was built, with the level padded and the
		// logger's simple class name.
		LogView view = call(() -> new LogView(null));
		Logger.getLogger(DialogsTest.class).info("round 3 drawn");
		onEdt(() -> assertTrue(first(view, JTextArea.class).getText().contains("INFO  DialogsTest - round 3 drawn")));
	}

	@Test
	public void theTournamentPanelShowsTheOpenTournamentUntilItCloses() throws Exception {
		openTournament("Panel Cup");
		PanelInformation panel = first(frame.getContentPane(), PanelInformation.class);
		// The first field of the info panel shows the tournament's name, while the panel's own
		// first field is disabled.
		assertEquals("Panel Cup", call(() -> fields(first(panel, PanelTournamentInfo.class)).get(0).getText()));
		assertFalse(call(() -> fields(panel).get(0).isEnabled()));
		client.controller.getSubTournaments().deleteTournament();
		// Deleting the open tournament removes the info panel from the main window's panel.
		client.await("the empty panel", () -> all(panel, PanelTournamentInfo.class).isEmpty());
	}
}
