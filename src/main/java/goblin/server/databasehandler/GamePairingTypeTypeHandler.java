/*
 * Maps Game.PairingType constants to and from their integer column values.
 */
package goblin.server.databasehandler;

import goblin.common.objects.Game.Game;
import goblin.common.objects.HasValue;

public class GamePairingTypeTypeHandler extends HasValueTypeHandler {

	@Override
	public HasValue[] getEnums() {
		return Game.PairingType.values();
	}

}
