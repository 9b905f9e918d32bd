/*
 * Creates a default Player or Game by mapping each interface to its implementation's no-argument
 * constructor.
 */
package goblin.common.objects;

import goblin.common.objects.Game.Game;
import goblin.common.objects.Game.Impl.GameImpl;
import goblin.common.objects.Player.Impl.PlayerImpl;
import goblin.common.objects.Player.Player;

public class ObjectFactory {
	
	/**
	 * Only the exact interface classes match; any other class, including PlayerImpl itself, throws
	 * IllegalArgumentException.
	 */
	public static <E extends Identifiable> E newInstance(Class<E> clas) {
		if (clas.equals(Player.class)) {
			return (E) new PlayerImpl();
		} else if (clas.equals(Game.class)) {
			return (E) new GameImpl();
		} else {
			throw new IllegalArgumentException();
		}
	}
}
