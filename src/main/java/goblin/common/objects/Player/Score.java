/*
 * Read view of one player's results for one round. Only the sleeping flag can be changed through
 * it; the other values are set on ScoreImpl.
 */
package goblin.common.objects.Player;

import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;

public interface Score extends Identifiable<Score>
{
	int TYPE = 27;
	
	Id<Player> getPlayerId();
	int getRound();
	
	int getScore();
	int getSos();
	int getSosos();
	int getSodos();
	int getCuss();
	int getSos2();
	int getVictories();
	
	int getRank();
	int getSubRank();
	
	int getOrder();
	
	boolean isSleeping();
	void setSleeping(boolean sleeping);
	
}
