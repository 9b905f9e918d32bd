/*
 * Stores any object as XStream XML in a long character column and rebuilds it when the column is
 * read. Null is stored as SQL NULL and read back as null.
 */
package goblin.server.databasehandler;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.sql.SQLException;
import java.sql.Types;

public class ObjectHandler implements TypeHandlerCallback {
	private final static XStream XSTREAM;
	static{
		XSTREAM = new XStream( new DomDriver());
		// Default security refuses unknown types when reading. The wildcard then allows every
		// class in goblin packages and their subpackages, so stored XML of any other type fails to
		// load.
		XStream.setupDefaultSecurity( XSTREAM );
		XSTREAM.allowTypesByWildcard( new String[] { "goblin.**" } );
	}
	
	@Override
	public void setParameter(ParameterSetter setter, Object parameter) throws SQLException {
		if ( parameter == null ){
			setter.setNull( Types.LONGVARCHAR );
		}else{
			String s = XSTREAM.toXML( parameter );
			setter.setString(s);
		}
	}

	@Override
	public Object getResult(ResultGetter getter) throws SQLException {
		String val = getter.getString();
		if ( getter.wasNull()) return null;
		return val != null ? XSTREAM.fromXML( val ) : null;
	}

	@Override
	public Object valueOf( String s ) {
		// Parses the given string as XStream XML under the same allowed types.
		return XSTREAM.fromXML( s );
	}

}
