/*
 * Replays a recorded tournament against the server and checks the server's scoring. Tournament
 * settings come from an XML file, and players with their round results come from a text file of
 * the same name. The run creates the tournament, the players and the sleeping rounds. Then, round
 * by round, it enters the recorded games as forced pairings plus the recorded results, and finally
 * compares the computed MMS, SOS and SOSOS with the file's values. Each step polls a TestObserver
 * in 100 ms slices until the matching update has come back before sending the next one.
 */
package goblin.client.test;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import goblin.client.Controller;
import goblin.client.messaging.LocalMessage;
import goblin.common.messages.MessageError;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.ObjectFactory;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Strength;
import goblin.common.objects.Tournament.Handicap;
import goblin.common.objects.Tournament.State;
import goblin.common.objects.Tournament.Strategy;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.common.objects.Tournament.TournamentProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class GoblinTester implements Runnable {
	
	private static final Logger logger = Logger.getLogger(GoblinTester.class);
	private Controller controller;
	private File source;
	private PlayerList pList;
	private TestObserver obs;
	private long start;
	
	/**
	 * The observer is registered here and removed in run's finally block, on success and failure
	 * alike.
	 */
	public GoblinTester(Controller controller, File source) {
		this.controller = controller;
		this.source = source;
		pList = new PlayerList();
		obs = new TestObserver(controller);
		controller.addProcessor(obs);
	}

	public void run() {
		try {
			start = System.currentTimeMillis();
			
			TournamentInfo info = readFile();
			String realName = info.getName();
			// The tournament is created under a placeholder name so that the wait on doesNameMatch
			// below only ends once the update carrying the real name has been applied.
			info.setName("*** none ***");
			
			controller.getServer().debug(controller.getListenerInfo(), "debug mode", "on");
			controller.getSubTournaments().createTournament(info);
			// wait needs the observer's monitor; the 100 ms timeout rechecks the flag even when
			// nothing notifies.
			while (!obs.isTournamentLoaded())
				synchronized (obs) { obs.wait(100);	}
			
			TournamentInfo newInfo = controller.getSubTournaments().getInfo().clone();
			newInfo.setName(realName);

			// The properties are cloned and attached to the new info, and the file's handicap,
			// weighting and rating settings go into that clone before the single update.
			TournamentProperties properties = newInfo.getProperties().clone();
			newInfo.setProperties(properties);
			
			properties.setHandicap(info.getProperties().getHandicap());
			properties.setWeightings(info.getProperties().getWeightings());
			properties.setRating(info.getProperties().getRating());
			
			controller.updateObject(newInfo, null);
			while (!obs.doesNameMatch(realName))
				synchronized (obs) { obs.wait(100);	}
			
			insertPlayers();
			while (!obs.isRightPlayersCount(pList.getPlayers().size()))
				synchronized (obs) { obs.wait(100);	}
			
			// Sleeping rounds are set before scores are computed, and the run waits for valid
			// ratings before pairing round 1.
			setupSleeping();
			controller.getServer().debug(controller.getListenerInfo(), "compute scores", null);
			sleep(1000);
			while (!obs.isRatingValid())
				synchronized (obs) { obs.wait(100);	}
			
			// Per round, forced games and pairing come first, then results and accounting; each
			// flag is cleared before its request so an earlier round's value cannot end the wait.
			for (int round=1; round <= info.getRounds(); round++) {
				controller.getSubTournaments().setSelectedRound(round);
				obs.setPaired(false);
				setupGames(round);
				while (!obs.isPaired())
					synchronized (obs) { obs.wait(100);	}

				obs.setAccounted(false);
				setupResults(round);
				while (!obs.isAccounted())
					synchronized (obs) { obs.wait(100);	}
			}

			while (!obs.isRatingValid())
				synchronized (obs) { obs.wait(100);	}
			compareFinalScore();
			
			controller.getServer().debug(controller.getListenerInfo(), "debugAutomatic", null);
			controller.publishLocalMessage(new LocalMessage(LocalMessage.MessageType.TEST_FINISHED));
			double duration = (System.currentTimeMillis() - start) / 1000d;
			logger.info("Time needed: " + duration);
		} catch (Exception e) {
			e.printStackTrace();
			controller.publishLocalMessage(new LocalMessage(LocalMessage.MessageType.TEST_FAILED));
		} finally {
			controller.deleteProcessor(obs);
			try {
				controller.getServer().debug(controller.getListenerInfo(), "debug mode", "off");
			} catch (RemoteException e) {
				logger.warn("failed to stop debug mode", e);
			}
		}
	}

	
	/**
	 * Creates one Player per parsed text line, with the strength parsed from its text form.
	 */
	private void insertPlayers() {
		Player player;
		for (PlayerData pdata : pList.getPlayers()) {
			try {
				player = ObjectFactory.newInstance(Player.class);
				player.setLastName(pdata.getLastName());
				player.setFirstName(pdata.getFirstName());
				player.setCountry(pdata.getCountry());
				player.setCity(pdata.getCity());
				player.setStrength(Strength.parseStrength(pdata.getStrength()));
				player.setAsianName(pdata.isAsianName());
				controller.getSubPlayers().createPlayer(player);
			}
			catch (Exception e) { 
				System.out.println(pdata.getLastName() + ", " + pdata.getFirstName());
				System.out.println("Strength: " + pdata.getStrength());
				// Without this player the replay cannot go on.
				throw e;
			}
		}
	}
	
	
	/**
	 * Server scores are held in hundredths, so the file's values are scaled by 100 and truncated:
	 * an MMS of 12.5 becomes 1250. A player is reported when any of the three values differs, and
	 * the warning lists at most six players, adding und weitere when more were found.
	 */
	private void compareFinalScore() {
		List<Player> erroneous = new ArrayList<Player>();
		int rounds = controller.getSubTournaments().getInfo().getRounds();
		
		for (PlayerData pdata : pList.getPlayers()) {
			Player player = findPlayer(pdata);
			int mm = player.getScore(rounds).getScore() - (int)(pdata.getMms()*100);
			int sos = player.getScore(rounds).getSos() - (int)(pdata.getSos()*100);
			int sosos = player.getScore(rounds).getSosos() - (int)(pdata.getSosos()*100);
			if (mm != 0 || sos != 0 || sosos != 0)
				erroneous.add(player);
		}
		
		if (erroneous.size() > 0) {
			if (erroneous.size() <= 6)
				controller.publishLocalMessage(new MessageError("Falscher Score: " + listToString(erroneous), MessageError.ErrorType.WARNING));
			else {
				while (erroneous.size() > 6)
					erroneous.remove(erroneous.size()-1);
				controller.publishLocalMessage(new MessageError("Falscher Score: " + listToString(erroneous) + "\nund weitere", MessageError.ErrorType.WARNING));
			}
		}
	}
	
	private String listToString(List<Player> l) {
		String tmp = "";
		for (Player p : l)
			tmp += "\n" + p.toString();
		return tmp;
	}

	
	/**
	 * Turns each player's result for the round into a forced game. A text such as 12+/b2 reads:
	 * opponent 12, outcome +, this player black, handicap 2. The list goes to the server's debug
	 * hook, each game is created, and pairing of the round is then requested.
	 */
	private void setupGames(int round) throws RemoteException {
		Player player;
		Game game;
		List<Player> foundPlayers = new ArrayList<Player>();
		List<Game> foundGames = new ArrayList<Game>();
		TournamentInfo info = obs.getInfo();
		
		for (PlayerData pdata : pList.getPlayers()) {
			player = findPlayer(pdata);
			// A player already placed as someone's opponent is skipped, as is a result starting
			// with 0; of those, only 0+ and 0- get a game against NOBODY with the player as black,
			// while 0= gets none.
			if (foundPlayers.contains(player) || pdata.getResult(round).substring(0, 1).equals("0")) {
				String result = pdata.getResult(round);
				if (result.equals("0+")) {
					game = ObjectFactory.newInstance(Game.class);
					game.setBlack(player.getId());
					game.setWhite(Player.NOBODY.getId());
					game.setAutomaticColor(false);
					game.setRoundFrom(round);
					game.setRoundTo(round);
					game.setPairingType(Game.PairingType.FORCED);
					foundGames.add(game);
				}
				else if (result.equals("0-")) {
					game = ObjectFactory.newInstance(Game.class);
					game.setBlack(player.getId());
					game.setWhite(Player.NOBODY.getId());
					game.setAutomaticColor(false);
					game.setRoundFrom(round);
					game.setRoundTo(round);
					game.setPairingType(Game.PairingType.FORCED);
					foundGames.add(game);
				}
				continue;
			}
			
			String result = pdata.getResult(round);			
			int ix = result.indexOf('/');
			if (ix == -1)
				ix = result.indexOf('!');
			int oIx = 0;
			try {
				// The opponent number ends one character before the separator, since that
				// character is the outcome sign: in 12+/b2 the separator is at 3 and the number is
				// 12.
				oIx = Integer.parseInt(result.substring(0, ix-1));
			} catch (RuntimeException e) {
				System.err.println(result);
			}
			Player other = findPlayer(pList.getPlayer(oIx));			
			foundPlayers.add(player);
			foundPlayers.add(other);
			
			game = ObjectFactory.newInstance(Game.class);
			if (result.charAt(ix+1) == 'b') {
				game.setBlack(player.getId());
				game.setWhite(other.getId());
			}
			else {
				game.setBlack(other.getId());
				game.setWhite(player.getId());
			}
			
			double h = getHandicap(game.getBlack().getObject(), game.getWhite().getObject(), round, info);
			// The prefix 0 lets an empty handicap part parse as 0: 12+/w gives "0", and 12+/b2
			// gives "02", that is 2.
			double fileHandicap = Integer.parseInt("0" + result.substring(ix+2));
			// In Swiss mode the file's handicap is used as is; otherwise the value computed from
			// the tournament's handicap rules is kept and any difference is logged.
			if (info.getMode().equals("Swiss"))
				h = fileHandicap;
			
			if (h != fileHandicap)
				logger.info("--> Adjust Handicap: " + game + " set " + h + " instead of " + fileHandicap);
			
			// Even games get the tournament's komi; handicap games get komi 0.
			if (h == 0) {
				game.setKomi(info.getProperties().getHandicap().getKomi());
				game.setHandicap(0);
			}
			else {
				game.setHandicap(h);
				game.setKomi(0);
			}
			
			game.setAutomaticColor(false);
			game.setRoundFrom(round);
			game.setRoundTo(round);
			game.setPairingType(Game.PairingType.FORCED);
			foundGames.add(game);
		}
		controller.getServer().debug(controller.getListenerInfo(), "test pairing", new Object[]{round, foundGames});
		for (Game g : foundGames)
			controller.getSubGames().createGame(g);
			
		controller.getSubTournaments().doPairing(round);
	}

	
	/**
	 * Enters the recorded outcomes for the round, then waits until no wanted game has an open or
	 * missing result before marking the round accounted.
	 */
	private void setupResults(int round) throws InterruptedException {
		Game game;
		String result;
		Collection<Id<Game>> games = controller.getSubGames().getGames(round);
		
		for (PlayerData pdata : pList.getPlayers()) {
			Player player = findPlayer(pdata);
			// Games are looked up by their black player, so each game is handled once, through the
			// player who took black.
			game = findGame(player, games);
			result = pdata.getResult(round);
			if (game != null) {
				// The sign before the separator gives the winner from black's side: + black, -
				// white, = jigo, anything else missing. A '!' separator marks the game as played
				// without a fight.
				if (!result.substring(0, 1).equals("0")) {
					int ix = result.indexOf('/');
					if (ix == -1) {
						ix = result.indexOf('!');
						game.getResult().setResultType(Result.Type.NOFIGHT);
					}
					switch(result.charAt(ix-1)) {
						case '+': game.getResult().setWinner(Result.Winner.BLACK); break;
						case '-': game.getResult().setWinner(Result.Winner.WHITE); break;
						case '=': game.getResult().setWinner(Result.Winner.JIGO); break;
						default: game.getResult().setWinner(Result.Winner.MISSING); break;
					}
					
					controller.updateObject(game.getResult(), null);
				}
				else {
					if (result.equals("0+")) {
						game.getResult().setWinner(Result.Winner.BLACK);
						game.getResult().setResultType(Result.Type.NOFIGHT);
					}
					else if (result.equals("0-")) {
						game.getResult().setWinner(Result.Winner.WHITE);
						game.getResult().setResultType(Result.Type.NOFIGHT);
					}
					controller.updateObject(game.getResult(), null);
				}
			}
			else {
				// Without a game as black, the player must have been white in the file; any other
				// result logs an error and stops the run.
				if (!result.contains("w")) {
					logger.error("game not found for player " + player + " with result " + result);
					throw new RuntimeException();
				}
			}
		}
		
		while (getMissingCount(round) != 0)
			synchronized (obs) { obs.wait(100); }

		State state = controller.getSubTournaments().getInfo().getState(round).clone();
		state.setAccounted(true);
		controller.updateObject(state, null);
	}


	private void sleep(long t) {
		try {
			Thread.sleep(t);
		} catch (InterruptedException e) { }		
	}

	
	/**
	 * Every round whose result is 0= has the player's score entry marked sleeping. The changed
	 * entries go out in one update with the player, followed by a wait of up to one second on the
	 * observer.
	 */
	private void setupSleeping() {
		for (PlayerData pdata : pList.getPlayers()) {
			Player player = findPlayer(pdata);
			int round = 1;
			List sleeping = new ArrayList();
			// walks the rounds until getResult throws past the last one
			try {
				while (true) {
					if (pdata.getResult(round).equals("0=")) {
						player.getScore(round).setSleeping(true);
						sleeping.add(player.getScore(round));
					}
					round++;
				}
			} catch (Exception e) { }
			
			if (sleeping.size() > 0) {
				controller.updateObject(player, sleeping);
				synchronized (obs) {
					try {
						obs.wait(1000);
					} catch (InterruptedException e) {}
				}
			}
		}
	}

	
	
	/**
	 * Matches by last and first name and returns the first hit, or null when no player matches.
	 */
	private Player findPlayer(PlayerData pdata) {
		for (Id<Player> pId : controller.getSubPlayers().getPlayers(false)) {
			Player p = pId.getObject();
			if (p.getLastName().equals(pdata.getLastName()) && p.getFirstName().equals(pdata.getFirstName()))
				return p;
		}
		return null;
	}
	
	private Game findGame(Player player, Collection<Id<Game>> games) {
		for (Id<Game> gId : games) {
			Game g = gId.getObject();
			if (g.getBlack().equals(player.getId()))
				return g;
		}
		return null;
	}


	private TournamentInfo readFile() throws Exception {
		// The settings file sits next to the text file, with .txt replaced by .xml: swiss.txt
		// gives swiss.xml.
		File tinfo = new File(source.getParentFile(), source.getName().replace(".txt", ".xml"));
		
		XStream xstream = new XStream(new DomDriver());
		// Deserialization is limited to XStream's default permissions plus types under the goblin
		// package.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "goblin.**" });
		TournamentInfo info = (TournamentInfo) xstream.fromXML(new FileInputStream(tinfo));
		
		BufferedReader in = new BufferedReader(new FileReader(source));
		String str;
		// Each non-blank line of the text file is one player.
		while ((str = in.readLine()) != null) {
			if (!str.equals(""))
				pList.addPlayer(str);
		}
		in.close();
		return info;
	}


	/**
	 * Handicap for a game where player is black. The strategy depends on the top and bottom bar
	 * groups: both top, one top, both bottom, one bottom or neither.
	 */
	public double getHandicap(Player player, Player other, int fromRound, TournamentInfo info) {
		Strategy strategy;
		
		Handicap handi = info.getProperties().getHandicap();
		// EvenOnly always gives 0. AllSame gives 0 when both players rank below the strategy's
		// limit, by a comparator that depends on whether ratings are used, and otherwise uses that
		// one strategy; any other setting picks the strategy by bar-group membership.
		switch (handi.getGlobalStrategy()) {
			case EvenOnly:
				return 0;
			case AllSame: {
				strategy = handi.getStrategy(Handicap.STRATEGY_ALL_SAME);
				Comparator<Strength> comp = Strength.getComparator(info.getProperties().getRating().isUseRating());
				boolean isPBelow = (comp.compare(player.getStrength(),strategy.getAtMaxFor()) < 0);
				boolean isOBelow = (comp.compare(other.getStrength(), strategy.getAtMaxFor()) < 0);
				if (isPBelow && isOBelow)
					return 0;
				break;
			}
			default:
				if (info.isTopBarGroupMember(player, false) && info.isTopBarGroupMember(other, false))
					strategy = handi.getStrategy(Handicap.STRATEGY_TOP_TOP);
				else if (!info.isTopBarGroupMember(player, false) && !info.isTopBarGroupMember(other, false))
					if (info.isBottomBarGroupMember(player) && info.isBottomBarGroupMember(other))
						strategy = handi.getStrategy(Handicap.STRATEGY_BOTTOM_BOTTOM);
					else if (!info.isBottomBarGroupMember(player) && !info.isBottomBarGroupMember(other))
						strategy = handi.getStrategy(Handicap.STRATEGY_OTHER_OTHER);
					else
						strategy = handi.getStrategy(Handicap.STRATEGY_BOTTOM_OTHER);
				else
					strategy = handi.getStrategy(Handicap.STRATEGY_TOP_OTHER);
				break;
		}
		
		
		double h;
		// RelToStrength takes the other player's strength offset minus this player's. The default
		// case scales the score difference after the previous round by 0.01 divided by the rating
		// weight: 200 points at weight 1 give 2.0.
		switch (strategy.getType()) {
			case AllEven:
				return 0;
			case RelToStrength:
				// Stärke hier in Steinen
				h = other.getStrength().getOffset() - player.getStrength().getOffset();
				break;
			default:
				// Stärke hier in Punkten, Gewichtungen schon berücksichtigt
				double facHoehe = 0.01/info.getProperties().getRating().getWeight();
				h = (other.getScore(fromRound-1).getScore() - player.getScore(fromRound-1).getScore())*facHoehe;
				break;
		}
		
		// The reduction moves h toward zero without crossing it: 3 with reduction 1 gives 2, and
		// -0.5 with reduction 1 gives 0.
		if (h > 0)
			return Math.max(h-strategy.getReduction(),0);
		else
			return Math.min(h+strategy.getReduction(),0);
	}

	
	/**
	 * Returns -1 when the round has no state, is not paired or is already accounted; otherwise
	 * counts the wanted games whose winner is still OPEN or MISSING.
	 */
	private int getMissingCount(int round) {
		int count = 0;
		State state = controller.getSubTournaments().getInfo().getState(round);
		if (state == null || !state.isPaired() || state.isAccounted())
			count = -1;
		else {
			for (Id<Game> gId : controller.getSubGames().getGames(round)) {
				Game game = gId.getObject();
				if (!game.isUnwanted() && (game.getResult().getWinner() == Result.Winner.OPEN || game.getResult().getWinner() == Result.Winner.MISSING))
					count++;
			}
		}
		return count;
	}


}
