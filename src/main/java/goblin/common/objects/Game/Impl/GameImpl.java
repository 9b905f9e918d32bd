/*
 * Holds one game's tournament, round span, board, player ids, handicap, komi, bye flag and pairing
 * type, plus its own ResultImpl, which points back to it. Setting black or white, makeBye,
 * makeNullGame and replaceId all end in updateSortIds, which keeps a two-slot player array ordered
 * by id, so compareTo matches two games with the same pair whatever the colours. The nested
 * comparators order games by round and board, by black's name, or by player rank or strength, the
 * last two built from a Rating and a round. fillIdList and replaceId go over the same set of
 * referenced ids, the result's included.
 */
package goblin.common.objects.Game.Impl;

import goblin.common.format.GameFormat;
import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.IdentImpl;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Impl.PlayerImpl;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Tournament.Rating;
import goblin.common.objects.Tournament.TournamentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GameImpl extends IdentImpl<Game> implements Game, Serializable, Comparable<GameImpl> {
	/**
	 * Any exception while resolving the ids or comparing the names, a failed cast among them,
	 * makes the two games compare equal.
	 */
	public static class BlackNameComperator implements Comparator<Id<Game>>, Serializable {
		public int compare(Id<Game> gid1, Id<Game> gid2) {
			try {
				GameImpl g1 = (GameImpl) gid1.getObject();
				GameImpl g2 = (GameImpl) gid2.getObject();
				return Player.SORT_NAME.compare(g1.black, g2.black);
			} catch (Exception e) {
				return 0;
			}
		}
	}

	public static class BoardComperator implements Comparator<Id<Game>>, Serializable {
		public int compare(Id<Game> gid1, Id<Game> gid2) {
			GameImpl g1 = (GameImpl) gid1.getObject();
			GameImpl g2 = (GameImpl) gid2.getObject();
			int r = ROUND_COMPARATOR.compare(g1, g2);
			if (r != 0) {
				return r;
			}
			// games without a board number sort last
			r = (g1.getBoard() != 0 ? g1.getBoard() : 1073741823) - (g2.getBoard() != 0 ? g2.getBoard() : 1073741823);
			if (r != 0) {
				return r;
			}
			// Same round span and same board: the ids' own ordering decides.
			return gid1.compareTo(gid2);
		}
	}

	/**
	 * Compares the higher-ranked player of each game first, then the other two. The four branches
	 * only decide which colour leads in each game: when pcomp ranks black before white, black
	 * leads; on a tie, white leads. Example: o1 has black ahead and o2 has white ahead, so o1's
	 * black is compared with o2's white, then o1's white with o2's black.
	 */
	public static class RankComparator implements Comparator<GameImpl>, Serializable {
		private static final long serialVersionUID = 1L;
		private Comparator<Id<Player>> pcomp;

		public RankComparator(Rating r, int round) {
			pcomp = Player.NOBODY.getRankComparator(r, round, true);
		}

		@Override
		public int compare(GameImpl o1, GameImpl o2) {
			int c1, c2;
			if (pcomp.compare(o1.getBlack(), o1.getWhite()) < 0) {
				if (pcomp.compare(o2.getBlack(), o2.getWhite()) < 0) {
					c1 = pcomp.compare(o1.getBlack(), o2.getBlack());
					if (c1 != 0) {
						return c1;
					}
					c2 = pcomp.compare(o1.getWhite(), o2.getWhite());
					if (c2 != 0) {
						return c2;
					}
				} else {
					c1 = pcomp.compare(o1.getBlack(), o2.getWhite());
					if (c1 != 0) {
						return c1;
					}
					c2 = pcomp.compare(o1.getWhite(), o2.getBlack());
					if (c2 != 0) {
						return c2;
					}
				}
			} else {
				if (pcomp.compare(o2.getBlack(), o2.getWhite()) < 0) {
					c1 = pcomp.compare(o1.getWhite(), o2.getBlack());
					if (c1 != 0) {
						return c1;
					}
					c2 = pcomp.compare(o1.getBlack(), o2.getWhite());
					if (c2 != 0) {
						return c2;
					}
				} else {
					c1 = pcomp.compare(o1.getWhite(), o2.getWhite());
					if (c1 != 0) {
						return c1;
					}
					c2 = pcomp.compare(o1.getBlack(), o2.getBlack());
					if (c2 != 0) {
						return c2;
					}
				}
			}
			return 0;
		}
	}

	/**
	 * Games whose white is nobody sort after all the others. After that, strenthFirst chooses
	 * whether the comparator built with true or the one built with false decides first, and the
	 * other breaks ties.
	 */
	public static class StrengthComparator implements Comparator<GameImpl>, Serializable {
		private static final long serialVersionUID = 1L;
		private Comparator<Id<Player>> scomp, pcomp;
		private boolean strenthFirst;

		public StrengthComparator(Rating r, int round, boolean strenthFirst) {
			scomp = PlayerImpl.getStrengthRankComparator(r, round, true);
			pcomp = PlayerImpl.getStrengthRankComparator(r, round, false);
			this.strenthFirst = strenthFirst;
		}

		public int compare(GameImpl o1, GameImpl o2) {
			if (o1.isWhiteNobody() && !o2.isWhiteNobody()) {
				return 1;
			}
			if (!o1.isWhiteNobody() && o2.isWhiteNobody()) {
				return -1;
			}
			if (strenthFirst) {
				int c = compare(o1, o2, scomp);
				if (c != 0) {
					return c;
				}
				return compare(o1, o2, pcomp);
			}
			int c = compare(o1, o2, pcomp);
			if (c != 0) {
				return c;
			}
			return compare(o1, o2, scomp);
		}

		/**
		 * For each game the player that hc puts first becomes the leader in hp (black wins ties)
		 * and the other goes to vp. The leaders are compared, then the others. Example: hc ranks
		 * o1's white before its black, so hp[0] is o1's white and vp[0] is o1's black.
		 */
		private int compare(GameImpl o1, GameImpl o2, Comparator<Id<Player>> hc) {
			List<Id<Player>> hp = new ArrayList<Id<Player>>(2);
			List<Id<Player>> vp = new ArrayList<Id<Player>>(2);

			hp.add(hc.compare(o1.getBlack(), o1.getWhite()) <= 0 ? o1.getBlack() : o1.getWhite());
			vp.add(hp.get(0).equals(o1.getBlack()) ? o1.getWhite() : o1.getBlack());

			hp.add(hc.compare(o2.getBlack(), o2.getWhite()) <= 0 ? o2.getBlack() : o2.getWhite());
			vp.add(hp.get(1).equals(o2.getBlack()) ? o2.getWhite() : o2.getBlack());

			int c = hc.compare(hp.get(0), hp.get(1));
			if (c != 0) {
				return c;
			}
			return hc.compare(vp.get(0), vp.get(1));
		}
	}

	private static final long serialVersionUID = 1L;
	/**
	 * Orders by roundFrom, then roundTo; a game spanning rounds 2 to 2 comes before one spanning 2
	 * to 3.
	 */
	public static final Comparator<GameImpl> ROUND_COMPARATOR = new RoundComparator();

	private static class RoundComparator implements Comparator<GameImpl>, Serializable {
		@Override
		public int compare(GameImpl g1, GameImpl g2) {
			int r1 = g1.roundFrom - g2.roundFrom;
			if (r1 != 0) {
				return r1;
			}
			return g1.roundTo - g2.roundTo;
		}
	}

	private Id<TournamentInfo> tournament;

	private int roundFrom;
	private int roundTo;
	private int board;
	private Id<Player> black;
	private Id<Player> white;
	private double handicap;
	private double komi;
	private boolean bye;
	private ResultImpl result;

	private PairingType pairingType;

	private boolean automaticColor;

	/**
	 * Sort slots filled only by updateSortIds: slot 0 holds the lower of the two player ids, slot
	 * 1 the higher.
	 */
	private Id<Player>[] player = new Id[2];

	/**
	 * Both colours start as new ids that carry NOBODY's id number and NOBODY itself as their
	 * object. The round span is 1 to 1, and updateSortIds fills the slots so that compareTo works
	 * on a fresh game.
	 */
	public GameImpl() {
		super(Game.class);
		tournament = new Id<TournamentInfo>(TournamentInfo.class);
		result = new ResultImpl(this);
		black = new Id<Player>(Player.NOBODY.getId().getId(), Player.class);
		white = new Id<Player>(Player.NOBODY.getId().getId(), Player.class);
		black.setObject(Player.NOBODY);
		white.setObject(Player.NOBODY);
		pairingType = PairingType.AUTOMATIC;
		roundFrom = 1;
		roundTo = 1;
		updateSortIds();
	}

	public void setGameData(Id<TournamentInfo> tid, int round, Id<Player> black, Id<Player> white, double handicap, double komi) {
		setTournament(tid);
		setSingleRound(round);
		setBlack(black);
		setWhite(white);
		setKomi(komi);
		setHandicap(handicap);

	}

	@Override
	public Id<Player> getBlack() {
		return black;
	}

	/**
	 * An id gets PlayerImpl.NN when it has no object, or when its object is nobody but the id is
	 * not NOBODY's own. As a result only NOBODY's id keeps a nobody object.
	 */
	private void checkId(Id<Player> id) {
		if (id.getObject() == null || (id.getObject().isNobody() && !id.equals(Player.NOBODY.getId()))) {
			id.setObject(PlayerImpl.NN);
		}
	}

	public void checkIds() {
		checkId(black);
		checkId(white);
	}

	@Override
	public void setBlack(Id<Player> black) {
		// Null becomes NOBODY's id, so black is never null. Both colours are checked again, and
		// the sort slots are refreshed because the pair has changed.
		this.black = black != null ? black : Player.NOBODY.getId();
		checkIds();
		updateSortIds();
	}

	@Override
	public ResultImpl getResult() {
		return result;
	}

	public void setResult(ResultImpl result) {
		this.result = result;
	}

	public Id<Player> getWhite() {
		return white;
	}

	@Override
	public void setWhite(Id<Player> white) {
		this.white = white != null ? white : Player.NOBODY.getId();
		checkIds();
		updateSortIds();
	}

	@Override
	public boolean isBye() {
		return bye;
	}

	public void setBye(boolean bye) {
		this.bye = bye;
	}

	/**
	 * Puts the bye player on black and nobody on white, and records a no-fight win for black with
	 * zero points. The bye flag keeps isNullGame false for this game.
	 */
	public void makeBye(Id<Player> byePlayer) {
		setBye(true);
		setBlack(byePlayer);
		setWhite(Player.NOBODY.getId());
		result.setPointsBlack(0);
		result.setPointsWhite(0);
		result.setResultType(Result.Type.NOFIGHT);
		result.setWinner(Result.Winner.BLACK);
		updateSortIds();
	}

	/**
	 * Nobody plays white and the game is not a bye, as makeNullGame sets up.
	 */
	public boolean isNullGame() {
		return isWhiteNobody() && !bye;
	}

	/**
	 * Like makeBye, but the bye flag is cleared, the result is a no-fight jigo, and the round and
	 * tournament are set here; the tournament field is assigned directly.
	 */
	public void makeNullGame(Id<Player> nullPlayer, int round, Id<TournamentInfo> tid) {
		setBye(false);
		setBlack(nullPlayer);
		setWhite(Player.NOBODY.getId());
		result.setPointsBlack(0);
		result.setPointsWhite(0);
		result.setResultType(Result.Type.NOFIGHT);
		result.setWinner(Result.Winner.JIGO);
		setSingleRound(round);
		tournament = tid;
		updateSortIds();
	}

	public double getHandicap() {
		return handicap;
	}

	/**
	 * Example: handicap 0 with komi 6.5 gives 0, but handicap 0 with komi 0 gives 1.
	 */
	@Override
	public double getAdjustedHandicap() {
		if (handicap == 0 && komi == 0) {
			return 1;
		}
		return getHandicap();
	}

	@Override
	public void setHandicap(double handicap) {
		this.handicap = handicap;
	}

	public double getKomi() {
		return komi;
	}

	@Override
	public void setKomi(double komi) {
		this.komi = komi;
	}

	@Override
	public Id<TournamentInfo> getTournament() {
		return tournament;
	}

	public void setTournament(Id<TournamentInfo> tournament) {
		this.tournament = tournament;
	}

	@Override
	public Id<Player> getOpponent(Id<Player> player) {
		// Any id that does not equal black, one not in this game included, gets black back.
		return black.equals(player) ? white : black;
	}

	/**
	 * White goes into slot 0 when black is null or black compares greater than a non-null white;
	 * in every other case, a null white included, black takes slot 0.
	 */
	private void updateSortIds() {
		if (black == null || (white != null && black.compareTo(white) > 0)) {
			player[0] = white;
			player[1] = black;
		} else {
			player[0] = black;
			player[1] = white;
		}
	}

	@Override
	public int compareTo(GameImpl o) {
		int r = player[0].compareTo(o.player[0]);
		if (r == 0) {
			return player[1].compareTo(o.player[1]);
		}
		return r;
	}

	@Override
	public PairingType getPairingType() {
		return pairingType;
	}

	@Override
	public void setPairingType(PairingType type) {
		pairingType = type;
	}

	@Override
	public int getBoard() {
		return board;
	}

	@Override
	public void setBoard(int board) {
		this.board = board;
	}

	@Override
	public boolean isPlayersGame(Id<Player> id) {
		return id.equals(black) || id.equals(white);
	}

	@Override
	public String toString() {
		return GameFormat.formatGame(this);
	}

	public static Comparator<GameImpl> getRankComparator(Rating r, int round) {
		return new RankComparator(r, round);
	}

	@Override
	public boolean isRound(int round) {
		// Inclusive at both ends: a span from 2 to 4 matches rounds 2, 3 and 4.
		return roundFrom <= round && round <= roundTo;
	}

	@Override
	public int getRoundFrom() {
		return roundFrom;
	}

	@Override
	public int getRoundTo() {
		return roundTo;
	}

	@Override
	public void setRoundFrom(int roundFrom) {
		this.roundFrom = roundFrom;
	}

	@Override
	public void setRoundTo(int roundTo) {
		this.roundTo = roundTo;
	}

	@Override
	public void setSingleRound(int round) {
		setRoundFrom(round);
		setRoundTo(round);
	}

	public boolean isAutomaticColor() {
		return automaticColor;
	}

	public void setAutomaticColor(boolean automaticColor) {
		this.automaticColor = automaticColor;
	}

	@Override
	public int getType() {
		return Game.TYPE;
	}

	@Override
	public void fillIdList(List<Id<? extends Identifiable>> idList) {
		addIdToList(getId(), idList);
		addIdToList(tournament, idList);
		addIdToList(black, idList);
		addIdToList(white, idList);
		result.fillIdList(idList);
	}

	@Override
	public void replaceId(HashMap<Id<? extends Identifiable>, Id<? extends Identifiable>> replaces) {
		// The replaced player ids may compare differently, so the sort slots are rebuilt after the
		// swap.
		super.replaceId(replaces);
		tournament = findId(tournament, replaces);
		black = findId(black, replaces);
		white = findId(white, replaces);
		result.replaceId(replaces);
		updateSortIds();
	}

	/**
	 * True only for AUTOMATIC pairing; forced and unwanted games both return false.
	 */
	public boolean isDrawed() {
		return pairingType == PairingType.AUTOMATIC;
	}

	public boolean isUnwanted() {
		return pairingType == PairingType.UNWANTED;
	}

	public boolean isForced() {
		return pairingType == PairingType.FORCED;
	}

	@Override
	public boolean isReal() {
		return !isUnwanted() && !isWhiteNobody();
	}

	@Override
	public boolean isWhiteNobody() {
		return PlayerImpl.isNobody(white);
	}
}
