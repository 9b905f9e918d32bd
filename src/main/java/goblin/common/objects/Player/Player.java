/*
 * Contract for a tournament participant, with PlayerImpl behind its shared constants. NOBODY is
 * the placeholder that the rank comparators sort last, and SORT_NAME orders Ids by formatted name.
 */
package goblin.common.objects.Player;

import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Player.Impl.PlayerImpl;
import goblin.common.objects.Tournament.Rating;
import goblin.common.objects.Tournament.TournamentInfo;

import java.util.Comparator;

public interface Player extends Identifiable<Player>
{
	int TYPE = 16;
	Comparator<Id<Player>> SORT_NAME = new PlayerImpl.NameSorter();
	/**
	 * Built with id Integer.MAX_VALUE; isNobody in PlayerImpl tests against this Id.
	 */
	Player NOBODY = new PlayerImpl(true);
		
	Id<TournamentInfo> getTournament();
	
	boolean isNobody();
	
	String getLastName();
	void setLastName(String lastName);
	
	String getFirstName();
	void setFirstName(String firstName);
	
	String getCountry();
	void setCountry(String country);
	
	String getCity();
	void setCity(String city);

	boolean isAsianName();
	void setAsianName(boolean asianName);
	
	boolean isPreliminary();
	void setPreliminary(boolean preliminary);
	
	boolean isSleeping(int round);
	void setSleeping(int round, boolean sleeping);
	
    Strength getStrength();
	void setStrength(Strength strength);
	
	int getScorePlus();
	void setScorePlus(int scorePlus);
	
	boolean isSuperBarGroupMember();
	void setSuperBarGroupMember(boolean superBarGroupMember);
	
	/**
	 * In PlayerImpl, asking for a round that has no score yet creates one.
	 */
	Score getScore(int round);
	int getStartScore();
	
	boolean hasPlayedAGame(int round);
	
	Comparator<Id<Player>> getRankComparator(Rating rating, int round,
			boolean checkStrength);
}
