/*
 * Maps Result.Type constants to and from their integer column values.
 */
package goblin.server.databasehandler;

import goblin.common.objects.Game.Result;
import goblin.common.objects.HasValue;

public class ResultTypeTypeHandler extends HasValueTypeHandler {

	@Override
	public HasValue[] getEnums() {
		return Result.Type.values();
	}

}
