/*
 * Converts HasValue constants to integer columns and back for iBATIS, with subclasses supplying
 * the constants through getEnums. Null maps to SQL NULL in both directions.
 */
package goblin.server.databasehandler;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import goblin.common.objects.HasValue;

import java.sql.SQLException;
import java.sql.Types;

abstract public class HasValueTypeHandler implements TypeHandlerCallback {

	abstract public HasValue[] getEnums();

	@Override
	public void setParameter(ParameterSetter setter, Object parameter) throws SQLException {
		if ( parameter == null ){
			setter.setNull( Types.INTEGER );
		}else{
			setter.setInt(((HasValue) parameter).getValue());
		}
	}

	@Override
	public Object getResult(ResultGetter getter) throws SQLException {
		// getInt must come first, because wasNull reports only on the column just read.
		int compositeValue = getter.getInt();
		if ( getter.wasNull()) return null;
		for (HasValue type : getEnums()) {
			if (type.getValue() == compositeValue){
				return type;
			}
		}
		// A stored number with no matching constant throws instead of returning null.
		throw new UnsupportedOperationException("No such status");
	}

	@Override
	public Object valueOf(String s) {
		// Returns the string unconverted.
		return s;
	}

}
