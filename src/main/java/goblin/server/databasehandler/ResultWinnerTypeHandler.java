/*
 * Maps Result.Winner constants to and from their integer column values.
 */
package goblin.server.databasehandler;

import goblin.common.objects.Game.Result;
import goblin.common.objects.HasValue;

public class ResultWinnerTypeHandler extends HasValueTypeHandler {

	@Override
	public HasValue[] getEnums() {
		return Result.Winner.values();
	}

}
