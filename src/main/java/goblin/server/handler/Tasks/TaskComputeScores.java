package goblin.server.handler.Tasks;

import goblin.common.helper.StartScore;
import goblin.common.messages.MessageNotification;
import goblin.common.objects.Game.Impl.GameImpl;
import goblin.common.objects.Game.Impl.ResultImpl;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.Player.Impl.PlayerImpl;
import goblin.common.objects.Player.Impl.ScoreImpl;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.Rating;
import goblin.common.objects.Tournament.TournamentInfo;
import goblin.server.AllreadyHandledException;
import goblin.server.communication.ListenerInfoLocal;
import goblin.server.handler.GoblinTask;
import goblin.server.handler.ServiceSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * Recomputes every player's per-round scores for the tournament registered on the listener and
 * writes back only scores and results that changed. Tasks for the same tournament are equal, keyed
 * on the registered tournament.
 */
public class TaskComputeScores extends GoblinTask {

	private static final Logger logger = Logger.getLogger(TaskComputeScores.class);

	/**
	 * Rebuilt on each call. computeGameScores fills it with results it altered, and saveRanking
	 * writes each entry.
	 */
	private List<ResultImpl> changedResults;

	public TaskComputeScores(ListenerInfoLocal listenerInfo, ServiceSet services) {
		super(listenerInfo, services);
	}

	/**
	 * <p>
	 * Neuberechnen der Scores
	 * </p>
	 * 
	 * @return immer null
	 * @throws AllreadyHandledException
	 */
	@Override
	public Object call() throws AllreadyHandledException {
		try {
			if (getLocalInfo() == null || getLocalInfo().getRegisteredTournament() == null) {
				return null;
			}

			/*
			 * Die Scores werden nicht invalidiert, sondern es wird in diesem
			 * Task geschaut, welche Daten geändert wurden, nur diese
			 * geänderten Daten werden gespeichert.
			 * 
			 * Tasks für dasselbe Turnier gelten als gleich (siehe equals und
			 * hashCode Methode in diesem Task).
			 */

			TournamentInfo tournament = getServices().getServiceTournaments().getInfo(getLocalInfo().getRegisteredTournament(), true);
			// A valid rating means nothing changed since the last run, so the task returns without
			// touching players.
			if (tournament.isRatingValid()) {
				// wenn das Rating valide ist, sollte man nicht neu berechnen!
				return null;
			}

			List<PlayerImpl> players = getServices().getServicePlayers().getAllPlayersWithCompleteData(getLocalInfo(), tournament.getId());
			changedResults = new ArrayList<ResultImpl>();

			// The backup has to exist before any score is recomputed, because saveRanking compares
			// against it to find what changed.
			prepareScores(players, tournament);

			// Game scores and the round-0 start score must be set before the round loop, because
			// computeScores reads both.
			computeStartAndGameScores(players, tournament);
			// Rounds run in ascending order because round i builds on the score of round i-1.
			for (int i = 1; i <= tournament.getRounds(); i++) {
				computeScores(players, i, tournament);
				setupRanking(players, i, tournament);
			}

			saveRanking(players, tournament);

			getLocalInfo().addMessage(new MessageNotification(MessageNotification.Type.COMPUDED_SCORES));
		} catch (SQLException e) {
			logger.error("failed to compute scores", e);
			throw new AllreadyHandledException();
		}

		return null;
	}

	/**
	 * Erzeugt in allen ScoreImpl ein BackUp
	 * 
	 * @param players
	 * @param tournament
	 */
	private void prepareScores(List<PlayerImpl> players, TournamentInfo tournament) {
		for (PlayerImpl p : players) {
			// This covers the same range of rounds that saveRanking later compares and writes.
			for (int i = tournament.getRatingInvalidFrom(); i <= tournament.getRounds(); i++) {
				p.getScore(i).doBackup();
			}
		}
	}

	/**
	 * <p>
	 * Speichern aller von einem neu berechneten Daten
	 * </p>
	 * 
	 * Es werden nur veränderte Scores, veränderte Ergebnisse und das
	 * validateRating-Flag in die DB geschrieben
	 * 
	 * @param players
	 * @param tournament
	 * @throws AllreadyHandledException
	 */
	private void saveRanking(List<PlayerImpl> players, TournamentInfo tournament) throws AllreadyHandledException {
		try {
			// All score, result and rating-flag updates go into one transaction, and
			// endTransaction runs on every path, even if an update throws before the commit.
			getServices().getDatabase().startTransaction();
			try {
				// people
				for (PlayerImpl p : players) {
					for (int i = tournament.getRatingInvalidFrom(); i <= tournament.getRounds(); i++) {
						ScoreImpl score = p.getScore(i);
						if (!score.equalsBackup()) {
							getServices().getServicePlayers().updateScoreDB(score, getLocalInfo());
						}
					}
				}
				// results
				for (ResultImpl r : changedResults) {
					getServices().getServiceGames().updateResultDB(r, getLocalInfo(), false);
				}
				// tournament
				getServices().getServiceTournaments().revalidateRating(getLocalInfo());
				// commit
				getServices().getDatabase().commitTransaction();
			} finally {
				getServices().getDatabase().endTransaction();
			}
		} catch (SQLException e) {
			logger.error("failed to save scores", e);
			throw new AllreadyHandledException();
		}
	}

	/**
	 * Sortiert die Liste und setzt die entsprechenden Ranking Daten
	 * 
	 * @param players
	 * @param round
	 */
	public static void setupRanking(List<PlayerImpl> players, int round, TournamentInfo tournament) {

		// After sorting, players that the rank comparator sees as equal share a rank, and the next
		// different player takes position i+1 (for example 1, 1, 3).
		Collections.sort(players, tournament.getProperties().getRating().getRankAndRatingComparator(round));

		int rank = 1;
		// MIN_VALUE makes the first player always start a new score group. The call for the empty
		// group before it (0 to -1) returns at once.
		int curr_score = Integer.MIN_VALUE;
		int subcount = 0;
		Comparator<Player> rankComparator = tournament.getProperties().getRating().getRankComparator(round);
		for (int i = 0; i < players.size(); i++) {
			PlayerImpl curr = players.get(i);
			ScoreImpl score = curr.getScore(round);
			// neuer Rang nur, wenn sich der Spieler vom Vorgänger unterscheidet
			if (i > 0) {
				if (rankComparator.compare(curr, players.get(i - 1)) != 0) {
					rank = i + 1;
				}
			}
			score.setOrder(i + 1);
			score.setRank(rank);

			if (score.getScore() != curr_score) {
				// This closes the previous run of consecutive players with an equal score, which
				// spans i-subcount to i-1.
				computeSubRanking(players, i - subcount, i - 1, round);
				curr_score = score.getScore();
				subcount = 0;
			}
			subcount++;

		}
		// letzte Gruppe mit gleichem Score
		computeSubRanking(players, players.size() - subcount, players.size() - 1, round);
	}

	/**
	 * Berechnet für alle Player den Score eines Players in der aktuellen Runde
	 * 
	 * @param players
	 */
	private void computeScores(List<PlayerImpl> players, int round, TournamentInfo tournament) {
		double weight = tournament.getProperties().getRating().getWeight();

		for (PlayerImpl player : players) {
			ScoreImpl score = player.getScore(round);
			ScoreImpl lastscore = player.getScore(round - 1);

			// Berechne meinen Score
			int current_score = getGameScore(player, round);
			// A played jigo keeps its 50. If a sleeping round (a NOFIGHT jigo) scored 50 and sleeping
			// is not rated as jigo, the score depends on the count of accounted NOFIGHT jigo games up
			// to this round: an even count gives 0 and an odd count gives 100.
			if (current_score == 50) {
				if (isNoFightGame(player, round) && !tournament.getProperties().getRating().isSleepingIsJigo()) {
					int count = getSleepingGameCount(player, round, tournament);
					if (count % 2 == 0) {
						current_score = 0;
					} else {
						current_score = 100;
					}
				}
			}
			// Neuer Score
			score.setScore(lastscore.getScore() + current_score);
			// CUSS => kumulierte Summe der Scores
			score.setCuss(lastscore.getCuss() + score.getScore());
			// Victories are kept in hundredths: a win adds 100, and a 50 from a real game adds 50.
			if (current_score > 50) {
				score.setVictories(lastscore.getVictories() + 100);
			} else if (current_score == 50 && !(isNoFightGame(player, round))) {
				score.setVictories(lastscore.getVictories() + 50);
			} else {
				score.setVictories(lastscore.getVictories());
			}
		}

		// player SumOfSums (SOS)
		for (PlayerImpl player : players) {
			ScoreImpl score = player.getScore(round);
			int sos = 0;
			int sodos = 0;
			for (GameImpl currgame : player.getGames()) {
				// entscheide, ob die Partie mit in die Bewertung einfließt!
				if (tournament.getState(currgame.getRoundFrom()).isAccounted() && currgame.getRoundFrom() <= round
						&& !currgame.isUnwanted()) {

					Id opp = currgame.getOpponent(player.getId());
					if (!PlayerImpl.isNobody(opp)) {
						// Berücksichtige die Handicap-Bonus/Malus, gegeben im
						// Festkommaformat. Bei positivem Handicap bekommt der Schwarze
						// den Bonus

						int bonus_malus_sos = 0;
						if (tournament.getProperties().getHandicap().isSosRespectsHandicap()) {
							// The adjusted handicap is scaled to hundredths by weight, for example
							// 1.5 with weight 1.0 gives 150. The cast truncates toward zero, and
							// the sign flips when this player is black.
							bonus_malus_sos = (int) (currgame.getAdjustedHandicap() * 100 * weight);
							if (currgame.getBlack().equals(player.getId())) {
								bonus_malus_sos = -bonus_malus_sos;
							}
						}

						PlayerImpl opponent = (PlayerImpl) opp.getObject();
						// Gegner Score, korrekt
						ScoreImpl oppscore = opponent.getScore(round);
						// The max with 0 stops a handicap correction from making an opponent's
						// contribution negative.
						sos += Math.max(oppscore.getScore() + bonus_malus_sos, 0);
						if (currgame.getResult().getScore(player.getId()) > 50) {
							sodos += Math.max(oppscore.getScore() + bonus_malus_sos, 0);
						}

					} else { // Kein richtiger Gegner
						if (currgame.isBye()) {
							// A bye counts as an opponent with this player's own score minus 100,
							// floored at 0.
							sos += Math.max(score.getScore() - 100, 0);
						} else { // kein Freilos
							sos += player.getStartScore();
						}

						// Bei NoFight-Partien, werden zusätzlich 1x das
						// imaginäre Freilos gewertet, wenn man gewonnen hat
						if (currgame.getResult().getResultType() == Result.Type.NOFIGHT
								&& currgame.getResult().getScore(player.getId()) > 50) {
							// A won NOFIGHT game also adds the imaginary bye to SODOS once.
							sodos += Math.max(score.getScore() - 100, 0);
						}
					}
				}
			}
			score.setSos(sos);
			score.setSodos(sodos);
			score.setSos2(sos + sodos);

		}

		// player SumOfSumOfSums (SOSOS)
		for (PlayerImpl player : players) {
			ScoreImpl score = player.getScore(round);
			int sosos = 0;
			for (GameImpl currgame : player.getGames()) {
				if (tournament.getState(currgame.getRoundFrom()).isAccounted() && currgame.getRoundFrom() <= round
						&& !currgame.isUnwanted()) {

					Id opp = currgame.getOpponent(player.getId());
					if (!PlayerImpl.isNobody(opp)) {
						PlayerImpl opponent = (PlayerImpl) opp.getObject();
						// Gegner Score, korrekt
						ScoreImpl oppscore = opponent.getScore(round);
						sosos += oppscore.getSos();
					} else { // Kein richtiger Gegner
						if (currgame.isBye()) {
							sosos += score.getSos();
						} else { // kein Freilos
							// A missing opponent that is not a bye adds the start score once for
							// each round so far.
							sosos += player.getStartScore() * round;
						}
					}
				}
			}
			score.setSosos(sosos);
		}
	}

	/**
	 * Berechnet den Startscore aller Player und die Score der einzelnen Partien
	 * 
	 * @param players
	 * @param tournament
	 */
	private void computeStartAndGameScores(List<PlayerImpl> players, TournamentInfo tournament) {
		for (PlayerImpl player : players) {
			computeGameScores(player, tournament);
			// The start score is recomputed only when every round is invalid, because round 0 lies
			// outside the backed-up and saved range otherwise.
			if (tournament.getRatingInvalidFrom() == 0) { // Start ohne valide
															// Rating
				computeSinglePlayerStartScore(player, tournament);
			}
		}
	}

	/**
	 * Berechnet den Startscore des speziellen Players
	 * 
	 * aber nur wenn keine Runden invalid sind, da sich die Startwerte ändern
	 * können.
	 * 
	 * @param player
	 * @param tournament
	 */
	private void computeSinglePlayerStartScore(PlayerImpl player, TournamentInfo tournament) {
		// speziellen start score berechnen
		ScoreImpl startscore = player.getScore(0);
		startscore.setScore(StartScore.compute(player, tournament.getProperties().getRating()));
	}

	/**
	 * <p>
	 * Berechnet den Score jeder Partie
	 * </p>
	 * Berücksichtigt die Einstellungen und die sofern nötig korrigierten
	 * Differenzen des Spiels
	 * 
	 * @param player
	 * @param tournament
	 */
	private void computeGameScores(PlayerImpl player, TournamentInfo tournament) {

		Rating rating = tournament.getProperties().getRating();

		List<GameImpl> games = player.getGames();
		// This sorts the player's own game list in place, by round.
		Collections.sort(games, GameImpl.ROUND_COMPARATOR);
		for (GameImpl game : games) {
			// Ungewünschte Spiele werden nicht gewertet!
			if (game.isUnwanted()) {
				// An unwanted game is reset to a null result and recorded as changed only if it
				// was not null already.
				if (!game.getResult().isNullResult()) {
					game.getResult().setNullResult();
					changedResults.add(game.getResult());
				}
				continue;
			}

			// Entscheide, ob das Ergebnis der Partie gewertet werden soll 
			if (tournament.getState(game.getRoundFrom()).isAccounted()) {
				if (game.getResult().getWinner() == Result.Winner.OPEN) {
					// Wenn es noch keine Entscheidung über das Spiel gibt, wird
					// das als MISSING gesetzt 
					game.getResult().setWinner(Result.Winner.MISSING);
					changedResults.add(game.getResult());
				}

				// Berechne die Differenz des Spiels (allerdings mit den
				// Eventuellen Korrekturen über die Sonderwerte, etwa eine
				// Handicap-Partie)
				double diff = game.getResult().getPointsDiff(player, rating.isAllowEditWeight());

				int score = getGameScore(diff, rating);
				if (score == 100 && game.getResult().getResultType() == Result.Type.NOFIGHT) {
					// gewonnene NoFight-Partien zählen abhängig vom Gewicht weniger
					score = (int) (50 + (12.5 + 37.5 * rating.getWeight()));
				}

				game.getResult().setPlayerScore(player, score);
			} else {
				game.getResult().setPlayerScore(player, 0);
			}

		}
	}

	/**
	 * Berechnet den Score einer Partie aus der Punktedifferenz
	 * 
	 * 
	 * @param diff
	 * @param rating
	 * @return
	 */
	private int getGameScore(double diff, Rating rating) {

		if (rating.isAllowEditWeight()) {
			if (diff != 0) {
				// Begrenze Differenz auf 40.5
				double myscore = Math.min(40.5, Math.abs(diff));

				int res = 0;
				if (rating.isScorePerSinglePoint()) {
					res = 59 + (int) Math.ceil(myscore);
				} else {
					int error = 60;
					while (myscore > 10) {
						error += 10;
						myscore -= 10;
					}
					res = error;
				}

				if (diff > 0) {
					// Score des Gewinners
					return res;
				} else {
					// Score des Verlierers
					return 100 - res;

				}
			} else {
				return 50;
			}

		} else {
			// Without editable weight the result is 100 for a win, 50 for a jigo and 0 for a loss.
			int sign = (int) Math.signum(diff);
			return (sign + 1) * 50;
		}
	}

	private int getGameScore(PlayerImpl player, int round) {
		for (GameImpl game : player.getGames()) {
			if (game.getRoundFrom() == round && !game.isUnwanted()) {
				return game.getResult().getScore(player.getId());
			}
		}
		// A round without a wanted game scores 0.
		return 0;
	}

	private int getSleepingGameCount(PlayerImpl player, int round, TournamentInfo tournament) {
		int count = 0;
		for (GameImpl game : player.getGames()) {
			if (game.getRoundFrom() <= round && !game.isUnwanted()) {
				boolean nofightjigo = game.getResult().getResultType().equals(Result.Type.NOFIGHT)
						&& game.getResult().getWinner().equals(Result.Winner.JIGO);
				boolean account_game = tournament.getState(game.getRoundFrom()).isAccounted();
				if (nofightjigo && account_game) {
					count++;
				}
			}
		}
		return count;
	}

	private boolean isNoFightGame(PlayerImpl player, int round) {
		for (GameImpl game : player.getGames()) {
			if (game.getRoundFrom() == round && !game.isUnwanted()) {
				return game.getResult().getResultType() == Result.Type.NOFIGHT;
			}
		}
		// A round without a wanted game counts as a NOFIGHT game.
		return true;
	}

	/**
	 * Berechnung der subwertung
	 * 
	 * Die Subwertung verläuft linear von 0 (Rang von players[start]) bis
	 * 100 (Rang von players[end]).
	 * 
	 * @param start
	 *            Startindex in der Liste
	 * @param end
	 *            Endindex in der Liste (inklusive)
	 */
	private static void computeSubRanking(List<PlayerImpl> players, int start, int end, int round) {
		// An empty group (end below start) gets no subrank.
		if (end < start) {
			return;
		}
		// Subrank rises linearly with rank within the group. For ranks 3, 3, 5, k is 2 and the
		// subranks are 0, 0, 100. If all ranks are equal, every subrank is 0.
		double k = players.get(end).getScore(round).getRank() - players.get(start).getScore(round).getRank();
		for (int i = start; i <= end; i++) {
			if (k > 0) {
				double submode = 100.0 * (players.get(i).getScore(round).getRank() - players.get(start).getScore(round).getRank()) / k;
				players.get(i).getScore(round).setSubRank((int) submode);
			} else {
				players.get(i).getScore(round).setSubRank(0);
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TaskComputeScores) {
			TaskComputeScores o2 = (TaskComputeScores) obj;

			// This is consistent with hashCode, since both use only the registered tournament.
			return Objects.equals(this.getLocalInfo().getRegisteredTournament(), o2.getLocalInfo().getRegisteredTournament());

		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.getLocalInfo().getRegisteredTournament());
	}

}
