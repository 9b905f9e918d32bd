/*
 * Keeps parsed players in the order they were added. Lookup by number scans the list and returns
 * the first match, or null if none matches.
 */
package goblin.client.test;

import java.util.ArrayList;
import java.util.List;

public class PlayerList {
	private List<PlayerData> players = new ArrayList<PlayerData>();

	public void addPlayer(String playerData) {
		players.add(new PlayerData(playerData));
	}
	
	public List<PlayerData> getPlayers() {
		return players;
	}
	
	public PlayerData getPlayer(int number) {
		for (PlayerData player: players) {
			if (player.getNumber() == number) return player;
		}
		return null;
	}
}
