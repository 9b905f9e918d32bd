package goblin;

import static org.junit.Assert.fail;

import goblin.client.ApplicationSettings;
import goblin.client.Controller;
import goblin.client.messaging.MessageProcessor;
import goblin.common.messages.Message;
import goblin.common.messages.MessageError;
import goblin.common.messages.MessageItemChanged;
import goblin.common.messages.MessageItemChanged.ChangeType;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Game.Impl.GameImpl;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Strength;
import goblin.common.objects.Player.Impl.PlayerImpl;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.server.database.Database;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.apache.log4j.PropertyConfigurator;

/**
 * One client of the program, driven through its Controller as the GUI actions drive it, with
 * every message that reaches the GUI recorded.
 */
public class ClientFixture implements MessageProcessor {
	public final Controller controller;
	private final List<Message> messages = new ArrayList<Message>();

	static {
		// Once, as the program's start does; configuring again would drop the log window's appender.
		PropertyConfigurator.configure(ClientFixture.class.getClassLoader().getResource("goblin/log4j.properties"));
	}

	public ClientFixture() throws Exception {
		Database.setTesting(true);
		// Every client starts from the default settings; the tests' settings live in target.
		Preferences.userNodeForPackage(ApplicationSettings.class).clear();
		controller = new Controller();
		controller.addProcessor(this);
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public void preProcessMessages() {
	}

	public synchronized void processMessages(Collection<Message> batch) {
		messages.addAll(batch);
	}

	public void postProcessMessages() {
	}

	public synchronized List<Message> messages() {
		return new ArrayList<Message>(messages);
	}

	public synchronized void forget() {
		messages.clear();
	}

	/** The keys of the error, warning and info messages received so far. */
	public List<String> errors() {
		List<String> keys = new ArrayList<String>();
		for (Message message : messages())
			if (message instanceof MessageError)
				keys.add(((MessageError) message).getMessage());
		return keys;
	}

	/** Waits until the condition holds on the event thread, where the GUI reads the state. */
	public void await(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		boolean[] holds = new boolean[1];
		while (System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(() -> holds[0] = condition.getAsBoolean());
			if (holds[0])
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what + "; messages: " + Message.shortString(messages()));
	}

	/** Waits until the server has answered every call made so far. */
	public void settle() throws Exception {
		int seen;
		do {
			seen = messages().size();
			Thread.sleep(300);
			SwingUtilities.invokeAndWait(() -> { });
		} while (messages().size() != seen);
	}

	public void connectLocal(int port, File directory) throws Exception {
		controller.connectLocal(port, directory);
		await("the local connection", () -> controller.getState() == Controller.State.connected);
	}

	public void connectRemote(int port) throws Exception {
		controller.connectRemote("localhost", port);
		await("the remote connection", () -> controller.getState() == Controller.State.connected);
	}

	public void disconnect() throws Exception {
		if (controller.getState() != Controller.State.diconnected)
			controller.disconnect();
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Creates a tournament as the tournament selection dialog does, and waits until it is open. */
	public TournamentInfo createTournament(String name, String mode, int rounds) throws Exception {
		TournamentInfo info = new TournamentInfo();
		info.setName(name);
		info.setLocation("Berlin");
		info.setRounds(rounds);
		info.setMode(mode);
		controller.getSubTournaments().createTournament(info);
		await("tournament " + name, () -> info() != null && name.equals(info().getName()));
		settle();
		return info();
	}

	public TournamentInfo info() {
		return controller.getSubTournaments().getInfo();
	}

	/** Adds a player as the Add Player dialog does, and waits until it is listed. */
	public Player addPlayer(String last, String first, String strength, String country, String city) throws Exception {
		PlayerImpl player = new PlayerImpl();
		player.setLastName(last);
		player.setFirstName(first);
		player.setStrength(Strength.parseStrength(strength));
		player.setCountry(country);
		player.setCity(city);
		player.setPreliminary(false);
		controller.getSubPlayers().createPlayer(player);
		await("player " + last, () -> player(last) != null);
		return player(last);
	}

	/** Locks the object as the edit actions do and returns the object of the EDIT reply. */
	public Identifiable edit(Id<?> id) throws Exception {
		int seen = messages().size();
		controller.lockObjectForEdit(id);
		Identifiable[] edited = new Identifiable[1];
		await("the EDIT reply", () -> {
			List<Message> all = messages();
			for (Message message : all.subList(seen, all.size()))
				if (message instanceof MessageItemChanged && ((MessageItemChanged) message).getChangeType() == ChangeType.EDIT)
					edited[0] = ((MessageItemChanged) message).getIdentifiable();
			return edited[0] != null;
		});
		return edited[0];
	}

	/** The games of the round as the games panel lists them. */
	public List<Game> games(int round) {
		List<Game> games = new ArrayList<Game>();
		for (Id<Game> id : controller.getSubGames().getGames(round))
			games.add(id.getObject());
		return games;
	}

	/** Asks the server for a forced game of the two players, as the Add Game dialog does. */
	public void forced(int round, String black, String white) {
		GameImpl game = new GameImpl();
		game.setGameData(info().getId(), round, player(black).getId(), player(white).getId(), 0, 6.5);
		game.setPairingType(Game.PairingType.FORCED);
		controller.getSubGames().createGame(game);
	}

	public void draw(int round) throws Exception {
		controller.getSubTournaments().doPairing(round);
		await("the pairing of round " + round, () -> info().getState(round).isPaired());
		settle();
	}

	/**
	 * Plays a round of forced games between the pairs of players, each game ending as the result
	 * code says (for example "b " for a win of black), and accounts it.
	 */
	public void playRound(int round, String code, String... pairs) throws Exception {
		for (int i = 0; i < pairs.length; i += 2)
			forced(round, pairs[i], pairs[i + 1]);
		await("the games of round " + round, () -> games(round).size() == pairs.length / 2);
		draw(round);
		for (Game game : games(round)) {
			Result changed = game.getResult().clone();
			changed.setResultFromString(code);
			controller.getSubGames().quickUpdate(changed, game.getResult());
		}
		await("the results of round " + round, () -> games(round).stream().allMatch(g -> g.getResult().getWinner() != Result.Winner.OPEN));
		controller.getSubTournaments().account(round, true);
		await("the account of round " + round, () -> info().getState(round).isAccounted() && info().isRatingValid());
		settle();
	}

	/** The game of the round that the player of that last name plays. */
	public Game gameOf(int round, String name) {
		for (Game game : games(round))
			if (game.isPlayersGame(player(name).getId()))
				return game;
		return null;
	}

	/** The listed player of that last name, preliminary ones included. */
	public Player player(String last) {
		for (Id<Player> id : controller.getSubPlayers().getPlayers(true))
			if (last.equals(id.getObject().getLastName()))
				return id.getObject();
		return null;
	}
}
