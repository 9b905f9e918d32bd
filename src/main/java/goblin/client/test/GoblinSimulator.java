/*
 * Drives an automated tournament run against the server with server debug mode switched on. It
 * scans the rounds in order. It asks for pairing of the first round that is not paired, or fills
 * random results into the first paired round that is not accounted, then starts the scan over. A
 * TestObserver registered on the controller signals when pairing or accounting has come back, and
 * run polls its flags before going on. It reports a finished test and logs the elapsed seconds at
 * the end, or a failed test on any exception.
 */
package goblin.client.test;

import goblin.client.Controller;
import goblin.client.messaging.LocalMessage;
import goblin.common.helper.PairingInformation;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.State;
import goblin.common.objects.Tournament.TournamentInfo;

import java.rmi.RemoteException;
import java.util.Random;

import org.apache.log4j.Logger;

public class GoblinSimulator implements Runnable {

	
	private static final Logger logger = Logger.getLogger(GoblinSimulator.class);
	private Controller controller;
	private TestObserver obs;
	private long start;
	private Random rand;
	
	
	/**
	 * The observer is registered at construction so it sees the updates that run triggers; run
	 * removes it again in its finally block.
	 */
	public GoblinSimulator(Controller controller) {
		this.controller = controller;
		rand = new Random();
		
		obs = new TestObserver(controller);
		controller.addProcessor(obs);
	}
	
	@Override
	public void run() {
		try {
			start = System.currentTimeMillis();
			
			controller.getServer().debug(controller.getListenerInfo(), "debug mode", "on");
			boolean ready = false;
			
			// Each pass handles at most one round and then breaks, so the loop ends only after a
			// full pass finds every round paired and accounted.
			while (!ready) {
				ready = true;
				
				TournamentInfo info = controller.getSubTournaments().getInfo();
				
				for (int i=1; i<=info.getRounds(); i++) {
					if (!info.getState(i).isPaired()) {
						controller.getSubTournaments().setSelectedRound(i);
						ready = false;
						// The flag is cleared before the pairing request so that a flag left set
						// by an earlier round cannot end the wait below at once.
						obs.setPaired(false);
						controller.getSubTournaments().doPairing(i);
						while (!obs.isPaired())
							Thread.sleep(100);
												
						PairingInformation pairingInfo = new PairingInformation(controller.getSubPlayers().getPlayers(false), controller.getSubGames().getAllGames());
						for (Id<Game> gId : controller.getSubGames().getGames(i)) {
							Game game = gId.getObject();
							checkGame(game, pairingInfo);
						}
						
						break;
					}
					else if (!info.getState(i).isAccounted()) {
						controller.getSubTournaments().setSelectedRound(i);
						ready = false;
						
						for (Id<Game> gId : controller.getSubGames().getGames(i)) {
							Game game = gId.getObject();
							setGameResult(game);
						}
						
						obs.setAccounted(false);
						// The round's state is cloned, marked accounted and sent as an update; the
						// observer's accounted flag then signals that it came back.
						State state = controller.getSubTournaments().getInfo().getState(i).clone();
						state.setAccounted(true);
						controller.updateObject(state, null);
						while (!obs.isAccounted())
							Thread.sleep(100);
						break;						
					}					
				}
			}
			
			controller.publishLocalMessage(new LocalMessage(LocalMessage.MessageType.TEST_FINISHED));
			double duration = (System.currentTimeMillis() - start) / 1000d;
			logger.info("Time needed: " + duration);
			
		} catch (Exception e) {
			e.printStackTrace();
			controller.publishLocalMessage(new LocalMessage(LocalMessage.MessageType.TEST_FAILED));
		} finally {
			// Debug mode is switched off on success and on failure alike, and the observer leaves.
			controller.deleteProcessor(obs);
			try {
				controller.getServer().debug(controller.getListenerInfo(), "debug mode", "off");
			} catch (RemoteException e) {
				logger.warn("failed to stop debug mode", e);
			}
		}
	}

	
	/**
	 * Runs the same up/down check as after each pairing, but over every paired round, with a
	 * single snapshot of players and games.
	 */
	public void checkAllUpDown() {
		
		TournamentInfo info = controller.getSubTournaments().getInfo();
		PairingInformation pairingInfo = new PairingInformation(controller.getSubPlayers().getPlayers(false), controller.getSubGames().getAllGames());

		for (int i=1; i<=info.getRounds(); i++) {
			if (info.getState(i).isPaired()) {
				for (Id<Game> gId : controller.getSubGames().getGames(i)) {
					Game game = gId.getObject();
					checkGame(game, pairingInfo);
				}
			}
		}
	}
	
	
	private void checkGame(Game game, PairingInformation pairingInfo) {
		
		// The score difference uses scores after the previous round, when the pairing was made;
		// with equal scores neither player was drawn up or down.
		if (game.isReal()) {
			int round = game.getRoundFrom();
			int scoreDiff = game.getBlack().getObject().getScore(round -1).getScore() - game.getWhite().getObject().getScore(round-1).getScore();
			if (scoreDiff == 0)
				return;

			int drawCount = pairingInfo.getGamesDrawedUp(game.getBlack().getObject(), round);
			// A negative scoreDiff means black had the lower score, so black was drawn up. Only a count
			// above 1 up to this round is logged.
			if (drawCount > 1 && scoreDiff < 0)
				logger.info(String.format("%s is drawed up %d times in round %d", game.getBlack().getObject(), drawCount, round) );
			
			drawCount = pairingInfo.getGamesDrawedUp(game.getWhite().getObject(), round);
			if (drawCount > 1 && scoreDiff > 0)
				logger.info(String.format("%s is drawed up %d times in round %d", game.getWhite().getObject(), drawCount, round) );

			drawCount = pairingInfo.getGamesDrawedDown(game.getBlack().getObject(), round);
			if (drawCount > 1 && scoreDiff > 0)
				logger.info(String.format("%s is drawed down %d times in round %d", game.getBlack().getObject(), drawCount, round) );

			drawCount = pairingInfo.getGamesDrawedDown(game.getWhite().getObject(), round);
			if (drawCount > 1 && scoreDiff < 0)
				logger.info(String.format("%s is drawed down %d times in round %d", game.getWhite().getObject(), drawCount, round) );

		}	
	}

	
	/**
	 * Black's win chance moves 20 percent per step of strength offset over white, capped at two
	 * steps: a difference of 1 gives 70, while -5 is clamped to -2 and gives 10.
	 */
	private void setGameResult(Game game) {
		if (game.isReal()) {
			int diff = game.getBlack().getObject().getStrength().getOffset() - game.getWhite().getObject().getStrength().getOffset();
			diff = Math.max(-2, diff);
			diff = Math.min(2, diff);
			game.getResult().setWinner(random(50+diff*20));			
			controller.updateObject(game.getResult(), null);
		}
	}


	/**
	 * nextInt(100) yields 0 to 99, so prob 70 gives BLACK for 70 of the 100 values.
	 */
	private Result.Winner random(int prob) {
		if (rand.nextInt(100) < prob)
			return Result.Winner.BLACK;
		else
			return Result.Winner.WHITE;
	}
	
	
}
