/*
 * Records one player's standing in one round (score, tie-break values, rank, sub-rank, order and a
 * sleeping flag), tied to the player by an Id that fillIdList and replaceId keep in step with Id
 * remapping. doBackup snapshots nine of these values, and equalsBackup later tells whether any of
 * them changed. The snapshot is transient, so it is gone after serialization.
 */
package goblin.common.objects.Player.Impl;

import goblin.common.objects.Id;
import goblin.common.objects.IdentImpl;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Score;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ScoreImpl extends IdentImpl<Score> implements Score, Serializable
{
	private static final long serialVersionUID = 1L;

	private Id<Player> playerId;
	private int round;
	private int score;
	private int sos;
	private int sosos;
	private int sodos;
	private int cuss;
	private int sos2;
	private int victories;

	private int rank;
	private int subRank;
	private int order;

	private boolean sleeping;

	/**
	 * Null until doBackup runs, so equalsBackup returns false before the first snapshot. subRank
	 * and sleeping are never part of it.
	 */
	private transient int backup[];
	
	/**
	 * Uses a new player Id and round 0.
	 */
	public ScoreImpl()
	{
		this(new Id<Player>(Player.class), 0);
	}
	
	public ScoreImpl(Id<Player> playerId, int round)
	{
		super(Score.class);
		
		this.playerId = playerId;
		this.round = round;
	}

	/**
	 * Links the score to the player's Id rather than to the player object.
	 */
	public ScoreImpl(Player player, int round)
	{
		this(player.getId(), round);
	}

	@Override
	public int getCuss()
	{
		return cuss;
	}

	public void setCuss(int cuss)
	{
		this.cuss = cuss;
	}

	@Override
	public int getScore()
	{
		return score;
	}

	public void setScore(int score)
	{
		this.score = score;
	}

	@Override
	public int getSodos()
	{
		return sodos;
	}

	public void setSodos(int sodos)
	{
		this.sodos = sodos;
	}

	@Override
	public int getSos()
	{
		return sos;
	}

	public void setSos(int sos)
	{
		this.sos = sos;
	}

	@Override
	public int getSosos()
	{
		return sosos;
	}

	public void setSosos(int sosos)
	{
		this.sosos = sosos;
	}

	@Override
	public int getVictories()
	{
		return victories;
	}

	public void setVictories(int victories)
	{
		this.victories = victories;
	}

	@Override
	public Id<Player> getPlayerId()
	{
		return playerId;
	}

	public void setPlayerId(Id<Player> playerId)
	{
		this.playerId = playerId;
	}

	@Override
	public int getRound()
	{
		return round;
	}
	
	public void setRound(int round)
	{
		this.round = round;
	}

	@Override
	public int getSos2()
	{
		return sos2;
	}

	public void setSos2(int sos2)
	{
		this.sos2 = sos2;
	}
	
	@Override
	public int getRank()
	{
		return rank;
	}
	
	public void setRank(int rank)
	{
		this.rank = rank;
	}

	@Override
	public int getSubRank()
	{
		return subRank;
	}
	
	public void setSubRank(int subRank)
	{
		this.subRank = subRank;
	}
	
	@Override
	public int getOrder()
	{
		return order;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	@Override
	public boolean isSleeping()
	{
		return sleeping;
	}

	@Override
	public void setSleeping(boolean sleeping)
	{
		this.sleeping = sleeping;
	}
	
	@Override
	public int getType()
	{
		return Score.TYPE;
	}
	
	@Override
	public void fillIdList(List<Id<? extends Identifiable>> list)
	{
		addIdToList(getId(), list);
		addIdToList(playerId, list);
	}
	
	@Override
	public void replaceId(HashMap<Id<? extends Identifiable>, Id<? extends Identifiable>> mapping)
	{
		super.replaceId(mapping);
		
		playerId = findId(playerId, mapping);
	}
	
	@Override
	public String toString()
	{
		// Prints round, score, numeric player id and sleeping flag: round 2, score 5, player 7 and
		// not sleeping give "(2, 5, 7, false)".
		return String.format("(%d, %d, %d, %s)", round, score, playerId.getId(), sleeping);
	}

	/**
	 * Each index pairs with the same field in equalsBackup, so both methods must change together.
	 * Every call overwrites the previous snapshot.
	 */
	public void doBackup()
	{
		backup = new int[9];
		
		backup[0] = score;
		backup[1] = sos;
		backup[2] = sosos;
		backup[3] = sodos; 
		backup[4] = cuss;
		backup[5] = sos2;
		backup[6] = victories;
		backup[7] = rank;
		backup[8] = order;
	}
	
	/**
	 * True only when a snapshot exists and all nine stored values still match.
	 */
	public boolean equalsBackup()
	{
		return (backup != null)
			&& backup[0] == score
			&& backup[1] == sos
			&& backup[2] == sosos
			&& backup[3] == sodos
			&& backup[4] == cuss
			&& backup[5] == sos2
			&& backup[6] == victories
			&& backup[7] == rank
			&& backup[8] == order;
	}
}
