/*
 * Stores one game's outcome: winner, result type, points and integer scores for each colour, and a
 * reference to the GameImpl used to map a player id to a colour. Each setter raises the changed
 * flag only when the new value differs, so hasChanged reports any real edit since the last
 * clearChanged. getPointsDiff turns the outcome into one number seen from a given player, and
 * setResultFromString fills winner and type from a short code.
 */
package goblin.common.objects.Game.Impl;

import goblin.common.format.ResultFormat;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.IdentImpl;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Impl.PlayerImpl;
import goblin.common.objects.Player.Player;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ResultImpl extends IdentImpl<Result> implements Result, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized result starts out unchanged.
	 */
	private transient boolean changed;

	private GameImpl game;
	private Winner winner;
	private Type resultType;
	private double pointsBlack;
	private double pointsWhite;
	private int scoreBlack, scoreWhite;

	public ResultImpl(GameImpl game) {
		super(Result.class);
		this.game = game;
		winner = Winner.OPEN;
		resultType = Type.NORMAL;
	}

	public double getPointsBlack() {
		return pointsBlack;
	}

	@Override
	public void setPointsBlack(double pointsBlack) {
		changed |= this.pointsBlack != pointsBlack;
		this.pointsBlack = pointsBlack;
	}

	@Override
	public double getPointsWhite() {
		return pointsWhite;
	}

	@Override
	public void setPointsWhite(double pointsWhite) {
		changed |= this.pointsWhite != pointsWhite;
		this.pointsWhite = pointsWhite;
	}

	@Override
	public Type getResultType() {
		return resultType;
	}

	@Override
	public void setResultType(Type resultType) {
		// The current type must not be null, which the constructor makes sure of.
		changed |= !this.resultType.equals(resultType);
		this.resultType = resultType;
	}

	@Override
	public Winner getWinner() {
		return winner;
	}

	@Override
	public void setWinner(Winner winner) {
		changed |= !this.winner.equals(winner);
		this.winner = winner;
	}

	@Override
	public int getScoreBlack() {
		return scoreBlack;
	}

	public void setScoreBlack(int scoreBlack) {
		changed |= this.scoreBlack != scoreBlack;
		this.scoreBlack = scoreBlack;
	}

	@Override
	public int getScoreWhite() {
		return scoreWhite;
	}

	public void setScoreWhite(int scoreWhite) {
		changed |= this.scoreWhite != scoreWhite;
		this.scoreWhite = scoreWhite;
	}

	@Override
	public int getScore(Id<Player> player) {
		// Any id that does not equal the game's black, one not in the game included, gets white's
		// score.
		return player.equals(game.getBlack()) ? scoreBlack : scoreWhite;
	}

	@Override
	public String toString() {
		return ResultFormat.formatResult(this, true, null);
	}

	@Override
	public GameImpl getGame() {
		return game;
	}

	public void setGame(GameImpl game) {
		this.game = game;
	}

	/**
	 * Restores the constructor's winner and type and zeroes all points and scores, which is
	 * exactly what isNullResult tests for.
	 */
	public void setNullResult() {
		setWinner(Winner.OPEN);
		setResultType(Type.NORMAL);
		setPointsBlack(0);
		setPointsWhite(0);
		setScoreBlack(0);
		setScoreWhite(0);
	}

	public boolean isNullResult() {
		return winner.equals(Winner.OPEN) && resultType.equals(Type.NORMAL) && pointsBlack == 0 && pointsWhite == 0 && scoreBlack == 0 && scoreWhite == 0;
	}

	/**
	 * Returns 1 if the player is the winning colour's id and -1 otherwise; a JIGO or OPEN winner
	 * is checked against white.
	 */
	private int hasWon(PlayerImpl player) {
		Id<Player> won = winner == Winner.BLACK ? game.getBlack() : game.getWhite();
		return player.getId().equals(won) ? 1 : -1;
	}

	/**
	 * With merge on a NORMAL result with a winner or jigo, the point margin is taken from the
	 * player's side: black 10.5 and white 3.5 gives 7 to black and -7 to white. Otherwise a win is
	 * 1000, a loss -1000, jigo 0, and an open or missing result -1000.
	 */
	public double getPointsDiff(PlayerImpl player, boolean merge) {
		if (merge && resultType == Type.NORMAL) {
			switch (winner) {
			case OPEN:
			case MISSING:
				return -1000;
			case JIGO:
			case BLACK:
			case WHITE:
				return (player.getId().equals(game.getBlack()) ? (pointsBlack - pointsWhite) : (pointsWhite - pointsBlack));
			}
		}
		switch (winner) {
		case OPEN:
		case MISSING:
			return -1000;
		case JIGO:
			return 0;
		case BLACK:
		case WHITE:
			return 1000 * hasWon(player);
		}
		return 0;
	}

	/**
	 * Any id other than black writes white's score.
	 */
	public void setPlayerScore(PlayerImpl player, int score) {
		if (player.getId().equals(game.getBlack())) {
			setScoreBlack(score);
		} else {
			setScoreWhite(score);
		}
	}

	public boolean hasChanged() {
		return changed;
	}

	public void clearChanged() {
		changed = false;
	}

	@Override
	public int getType() {
		return Result.TYPE;
	}

	public void fillIdList(List<Id<? extends Identifiable>> idList) {
		addIdToList(getId(), idList);
	}

	public void replaceId(HashMap<Id<? extends Identifiable>, Id<? extends Identifiable>> replaces) {
		super.replaceId(replaces);
	}

	@Override
	public void setResultFromString(String s) {
		char c = s.charAt(0);
		if (c == 'w' || c == 'b' || c == 'j') {
			setWinner(c == 'b' ? Winner.BLACK : (c == 'w' ? Winner.WHITE : Winner.JIGO));
			c = s.charAt(1);
			switch (c) {
			case '!':
				setResultType(Type.NOFIGHT);
				break;
			case 'r':
				setResultType(Type.RESIGN);
				break;
			case 't':
				setResultType(Type.TIME);
				break;
			case ' ':
				setResultType(Type.NORMAL);
				break;
			}
			return;
		}
		if (c == 'o' || c == 'm') {
			setWinner(c == 'o' ? Winner.OPEN : Winner.MISSING);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Points and scores are not compared, and hashCode uses only the id, which keeps the two
		// consistent.
		if (obj instanceof ResultImpl) {
			return this.getId().equals(((ResultImpl) obj).getId()) && winner == ((ResultImpl) obj).winner && resultType == ((ResultImpl) obj).resultType;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

}
