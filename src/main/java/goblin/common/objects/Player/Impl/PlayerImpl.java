/*
 * Holds one tournament participant (name, place, Strength, flags and a list of Score Ids per
 * round), with identity handled by IdentImpl. getScore creates per-round scores on demand, padding
 * the list with null slots through setScore, and fillIdList and replaceId carry those Ids through
 * Id remapping. The game list is transient and is null after deserialization, so setGames must
 * supply it before hasPlayedAGame runs. The nested comparators order player Ids with the nobody
 * placeholder last, then by the rating's criteria, then by strength, strongest first.
 */
package goblin.common.objects.Player.Impl;

import goblin.common.format.PlayerFormat;
import goblin.common.objects.Game.Impl.GameImpl;
import goblin.common.objects.Game.Result;
import goblin.common.objects.Id;
import goblin.common.objects.IdentImpl;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Player;
import goblin.common.objects.Player.Score;
import goblin.common.objects.Player.Strength;
import goblin.common.objects.Tournament.Ranking.BaseComparator;
import goblin.common.objects.Tournament.Rating;
import goblin.common.objects.Tournament.TournamentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PlayerImpl extends IdentImpl<Player> implements Player, Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Placeholder built by the private constructor. It takes the nobody defaults (empty first
	 * name, country and city, minimum strength) but gets id Integer.MAX_VALUE-1, one below the
	 * nobody id, and the last name "NN".
	 */
	public static final Player NN = new PlayerImpl("NN");
	
	private Id<TournamentInfo> tournament;
	private String lastName; 
	private String firstName;
	private String country;
	private String city;
    private Strength strength;
	private boolean preliminary;
	private boolean asianName;
	private boolean superBarGroupMember;
	private int scorePlus;
	private boolean disqualified;
	private String remark;
	
	/**
	 * Indexed by round. A slot stays null until getScore or setScore fills it, and each entry is
	 * an Id resolved through getObject.
	 */
	private List<Id<Score>> scores;
	
	private transient int subRank;
	private transient List<GameImpl> games;
	
	/**
	 * First and last name, country and city stay null here. setCity and setCountry turn null into
	 * an empty string; the name setters do not.
	 */
	public PlayerImpl()
	{
		super(Player.class);
		
		tournament = new Id<TournamentInfo>(TournamentInfo.class);
		scores = new ArrayList<Id<Score>>();
		strength = new Strength();
		games = new ArrayList<GameImpl>();
		remark = "";
	}
	
	/**
	 * Serialization hook run after an instance is read. Returning this keeps the object itself,
	 * and games is left null rather than an empty list.
	 */
	@SuppressWarnings("unused")
	private Object readResolve()
	{
		games = null;
		return this;
	}
	
	private PlayerImpl(String nn)
	{
		this(true);
		
		getId().setId(Integer.MAX_VALUE-1);
		lastName = nn;
	}
	
	/**
	 * The flag value is never read, so every call yields the placeholder with id
	 * Integer.MAX_VALUE, which isNobody compares against, and Strength.MIN_VALUE as its strength.
	 */
	public PlayerImpl(boolean nobody)
	{
		this();
		
		getId().setId(Integer.MAX_VALUE);
		strength = Strength.MIN_VALUE;
		lastName = "* NOBODY *";
		firstName = "";
		country = "";
		city = "";
		asianName = true;
	}

	@Override
	public String getCity()
	{
		return city;
	}

	@Override
	public void setCity(String city)
	{
		this.city = (city != null) ? city : "";
	}

	@Override
	public String getCountry()
	{
		return country;
	}

	@Override
	public void setCountry(String country)
	{
		this.country = (country != null) ? country : "";
	}

	@Override
	public String getFirstName()
	{
		return firstName;
	}

	@Override
	public void setFirstName(String firstname)
	{
		this.firstName = firstname;
	}

	@Override
	public String getLastName()
	{
		return lastName;
	}

	@Override
	public void setLastName(String lastname)
	{
		this.lastName = lastname;
	}

	@Override
	public boolean isAsianName()
	{
		return asianName;
	}

	@Override
	public void setAsianName(boolean asianName)
	{
		this.asianName = asianName;
	}

	@Override
	public boolean isPreliminary()
	{
		return preliminary;
	}

	@Override
	public void setPreliminary(boolean preliminary)
	{
		this.preliminary = preliminary;
	}
	
	@Override
	public String toString()
	{
		return toString(false);
	}
	
	@Override
	public String toString(boolean tscPlayer)
	{
		// Formatting is delegated to PlayerFormat, and the two trailing flags are always false
		// here.
		return PlayerFormat.formatPlayer(this, tscPlayer, false, false);
	}


	@Override
	public Strength getStrength()
	{
		return strength;
	}
	
	@Override
	public Id<TournamentInfo> getTournament()
	{
		return tournament;
	}
	
	public void setTournament(Id<TournamentInfo> tournament)
	{
		this.tournament = tournament;
	}

	@Override
	public void setStrength(Strength strength)
	{
		this.strength = strength;
	}

	@Override
	public boolean isSuperBarGroupMember()
	{
		return superBarGroupMember;
	}

	@Override
	public void setSuperBarGroupMember(boolean superBarGroupMember)
	{
		this.superBarGroupMember = superBarGroupMember;
	}

	@Deprecated
	public int getSubRank()
	{
		return subRank;
	}
	
	@Deprecated
	public void setSubRank(int subRank)
	{
		this.subRank = subRank;
	}
	
	public List<GameImpl> getGames()
	{
		return games;
	}
	
	public void setGames(List<GameImpl> games)
	{
		this.games = games;
	}
	
	@Override
	public Comparator<Id<Player>> getRankComparator(Rating rating, int round, boolean checkDan)
	{
		return new RankComparator(rating, round, checkDan);
	}
	
	public static Comparator<Id<Player>> getStrengthRankComparator(Rating rating, int round, boolean checkDan)
	{
		return new StrengthRankComparator(rating, round, checkDan);
	}
	
	/**
	 * Orders by the text from toString, so the order follows PlayerFormat's output. Both Ids must
	 * resolve to PlayerImpl or the cast fails.
	 */
	public static class NameSorter implements Comparator<Id<Player>>, Serializable
	{
		@Override
		public int compare(Id<Player> o1, Id<Player> o2)
		{
			PlayerImpl p1 = (PlayerImpl)o1.getObject();
			PlayerImpl p2 = (PlayerImpl)o2.getObject();
			
			return p1.toString().compareTo(p2.toString());
		}

	}
	
	/**
	 * With useStrength set, only strengths are compared, by rating or by grade as the rating's
	 * isUseRating says. Otherwise the full RankComparator decides, built with its strength
	 * tie-break switched on.
	 */
	private static class StrengthRankComparator implements Comparator<Id<Player>>, Serializable
	{
		private Comparator<Id<Player>> rankComp;
		private Rating rating;
		private boolean useStrength;
		
		public StrengthRankComparator(Rating rating, int round, boolean useStrength)
		{
			this.rankComp = new PlayerImpl.RankComparator(rating, round, true);
			this.rating = rating;
			this.useStrength = useStrength;
		}

		@Override
		public int compare(Id<Player> first, Id<Player> second)
		{
			Player p1 = first.getObject();
			Player p2 = second.getObject();
			
			// Nobody sorts after everyone: nobody against a real player gives 1, a real player
			// against nobody gives -1, and two nobodies give 0.
			if (p1.isNobody() || p2.isNobody())
				return p1.isNobody() ? (p2.isNobody() ? 0 : 1) : -1;
			
			Comparator<Strength> strengthComparator = 
				Strength.getComparator(rating.isUseRating());
						
			if (useStrength)
				return strengthComparator.compare(p1.getStrength(), p2.getStrength());
			else
				return rankComp.compare(first, second);
						
		}
	}
	
	/**
	 * Each comparator of the rating is cloned and given the round, and compare consults only those
	 * clones, in list order. The first non-zero result wins, so earlier entries take priority.
	 */
	private static class RankComparator implements Comparator<Id<Player>>, Serializable
	{
		private Comparator<Strength> strengthComparator;
		private List<BaseComparator> comparators;
		private boolean useStrength;
		
		public RankComparator(Rating rating, int round, boolean useStrength)
		{
			this.useStrength = useStrength;
			strengthComparator = Strength.getComparator(rating.isUseRating());

			comparators = new ArrayList<BaseComparator>();
			for (BaseComparator c : rating.getComparators())
			{
				BaseComparator bc = c.clone();
				bc.setRound(round);
				comparators.add(bc);
			}
		}

		@Override
		public int compare(Id<Player> first, Id<Player> second)
		{
			Player p1 = first.getObject();
			Player p2 = second.getObject();
			
			if (p1.isNobody() || p2.isNobody())
				return p1.isNobody() ? (p2.isNobody() ? 0 : 1) : -1;
			
			for (BaseComparator c : comparators)
			{
				int result = c.compare(p1, p2);
				if (result != 0)
					return result;
			}
			
			// Ties left by every criterion fall back to strength, stronger first, or stay equal
			// when useStrength is false.
			if (useStrength)
				return strengthComparator.compare(p1.getStrength(), p2.getStrength());
			else
				return 0;			
		}
	}

	@Override
	public int getType()
	{
		return Player.TYPE;
	}

	@Override
	public boolean isSleeping(int round)
	{
		return getScore(round).isSleeping();
	}

	@Override
	public void setSleeping(int round, boolean sleeping)
	{
		getScore(round).setSleeping(sleeping);
	}
	
	/**
	 * Reading a round creates its Score if absent. With 2 entries, getScore(4) pads slots 2 and 3
	 * with null and stores a new ScoreImpl at 4, so isSleeping and getStartScore can also grow the
	 * list. A negative round is not checked and fails in scores.get.
	 */
	@Override
	public ScoreImpl getScore(int round)
	{
		if (scores.size() <= round || scores.get(round) == null)
		{
			setScore(new ScoreImpl(this, round));
		}
	
		// The slot holds an Id; getObject resolves it, and the cast expects a ScoreImpl.
		return (ScoreImpl)scores.get(round).getObject();
	}
	
	/**
	 * Only the highest round may be removed: with 3 entries, removeScore(2) works and
	 * removeScore(1) throws. This keeps list indexes equal to round numbers.
	 */
	public void removeScore(int round)
	{
		if (scores.size() != round+1)
			throw new IllegalArgumentException("only last score item can be removed");
		
		scores.remove(round);
	}
	
	/**
	 * Stores the score at its own round, growing the list with null slots as needed and replacing
	 * any earlier entry for that round.
	 */
	public void setScore(ScoreImpl score)
	{
		while (scores.size() <= score.getRound())
			scores.add(null);
		
		scores.set(score.getRound(), score.getId());
	}
	
	@Override
	public int getStartScore()
	{
		return getScore(0).getScore();
	}

	@Override
	public int getScorePlus()
	{
		return scorePlus;
	}

	@Override
	public void setScorePlus(int scorePlus)
	{
		this.scorePlus = scorePlus;
	}

	/**
	 * Adds this player's Id, then every score slot in order, null slots included.
	 */
	@Override
	public void fillIdList(List<Id<? extends Identifiable>> list)
	{
		addIdToList(getId(), list);
		for (Id<? extends Identifiable> id : scores)
			addIdToList(id, list);
	}
	
	/**
	 * After the superclass handles the player's own Id, each score slot is swapped for the Id that
	 * findId returns from the mapping.
	 */
	@Override
	public void replaceId(HashMap<Id<? extends Identifiable>, Id<? extends Identifiable>> mapping)
	{
		super.replaceId(mapping);

		for (int i = 0; i < scores.size(); i++)
		{
			scores.set(i, findId(scores.get(i), mapping));
		}
	}

	/**
	 * Returns true once any counted game starts at or before the round; unwanted games and NOFIGHT
	 * results are skipped. A counted game with getRoundFrom 3 gives false for round 2 and true for
	 * round 3.
	 */
	@Override
	public boolean hasPlayedAGame(int round)
	{
		for (GameImpl game : games)
		{
			if (game.isUnwanted())
				continue;
			if (game.getResult().getResultType() == Result.Type.NOFIGHT)
				continue;
			if (game.getRoundFrom() <= round)
				return true;
		}
		
		return false;
	}

	public boolean isDisqualified()
	{
		return disqualified;
	}

	public void setDisqualified(boolean disqualified)
	{
		this.disqualified = disqualified;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	/**
	 * Compares Ids only, so any player carrying the NOBODY Id counts as nobody, whatever its other
	 * fields.
	 */
	@Override
	public boolean isNobody()
	{
		return getId().equals(NOBODY.getId());
	}

	public static boolean isNobody(Id<Player> player)
	{
		return player.equals(NOBODY.getId());
	}
}
