/*
 * Opens an embedded HSQLDB file database through an iBATIS SQL map, creates missing tables and
 * raises the stored format one update at a time. Callers then read isWrongVersion and isNotUpdated
 * to learn whether setup stopped early. Transactions nest by a counter: only the outermost start
 * and end reach the SQL map, so inner code can start and end its own without ending the outer one.
 * dispose shuts the database down and drops the map.
 */
package goblin.server.database;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class Database {
	private final static Logger logger = Logger.getLogger(Database.class);
	/**
	 * Static, so it applies to every instance. When set, the upgrade confirmation dialog is
	 * skipped.
	 */
	private static boolean testing = false;
	
	private SqlMapClient sqlMap= null;
	private int transactionCount;
	/**
	 * True from the outermost start until a commit at depth one. endTransaction logs a rollback if
	 * it is still true.
	 */
	private boolean isRollback;
	private boolean notUpdated;
	private boolean wrongVersion;
	
	public Database( File baseDir, String confirmDatabaseUpdate ) throws Exception{
		try {
			Properties props = new Properties();
			// HSQLDB keeps its files in the base directory under the name prefix goblin.
			props.put( "url", "jdbc:hsqldb:file:"+new File( baseDir, "goblin"));
			sqlMap = SqlMapClientBuilder.buildSqlMapClient(Resources
					.getResourceAsReader("goblin/server/database/SqlMapConfig.xml"),props);
			sqlMap.update("setDatabaseProperties", null);
			initializeDatabase( confirmDatabaseUpdate );
			
		} catch (Exception e) {
			logger.error( "Failed to connecto to database", e );
			throw e;
		}
	}
	public void dispose(){
		if ( sqlMap != null ){
			try {
				sqlMap.update("shutdown", null);
				sqlMap.executeBatch();
			} catch (SQLException e) {
				logger.warn( "Flushing SQL cache failed", e );
			}
			// Nulling the map makes a second dispose do nothing.
			sqlMap = null;
		}
	}
	private void initializeDatabase( String confirmDatabaseUpdate ) throws SQLException{
		try {
		
			try{
				startTransaction();
				// Read before any table is created, so its size later tells an existing database
				// from a fresh one.
				List<String> tables = (List<String>) sqlMap.queryForList("gueryTables", null);

				// create tables if they don't already exist
				int active_tables = (Integer) sqlMap.queryForObject(
						"getRequiredTableCount", null);
				for (int i = 0; i < active_tables; i++) {
					String table = (String) sqlMap.queryForObject("getRequiredTableName", i);
					// The required name is upper-cased before it is looked up among the existing
					// tables.
					if (! tables.contains( table.toUpperCase())) {
						// The statement id is built from the table name, so a table named X runs
						// createTableX.
						sqlMap.update("createTable"+table, null);
					}
				}
				
				int db_format_required = (Integer) sqlMap.queryForObject("getRequiredDbFormat", null);
				int db_format = (Integer) sqlMap.queryForObject("getDbFormat", null);
				
				// A format newer than required returns without committing, and the finally block
				// still ends the transaction.
				if ( db_format > db_format_required ){
					wrongVersion = true;
					return;
				}
				
				// Only an existing database with an older format asks the user. A fresh database,
				// or any database in testing mode, is upgraded without asking.
				if ( tables.size() > 0 && db_format < db_format_required && ! testing ){
					if ( JOptionPane.showConfirmDialog(null, confirmDatabaseUpdate, null, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION ){
					}else{
						// Cancel keeps the old format and returns without committing.
						notUpdated = true;
						return;
					}
				}
				
				int executions = 0;
				// try to update the database
				while( db_format < db_format_required ){
					// Each update is passed the current format, and the format is read back
					// afterwards.
					sqlMap.update("updateDB", db_format);
					db_format = (Integer) sqlMap.queryForObject("getDbFormat", null);
					executions++;
					// Stops an update that does not advance the format. With a required format of
					// 5, an eleventh run throws.
					if ( executions > 2*db_format_required ){
						throw new SQLException( "failed to update database format" );
					}
				}
				notUpdated = false;
				
				commitTransaction();
				
			}finally{
				endTransaction();
			}	
		}catch (SQLException e) {
			logger.error( "failed to setup database", e );
			// The database is shut down before the exception is passed on, so getSqlMap then
			// returns null.
			dispose();
			throw e;
		}
	}
	
	public SqlMapClient getSqlMap() {
		return sqlMap;
	}
	public void startTransaction() throws SQLException {
		// Only the outermost call opens a real transaction; nested calls only count.
		if ( transactionCount == 0 ){
			sqlMap.startTransaction();
			isRollback = true;
		}
		transactionCount++;
	}
	public void commitTransaction() throws SQLException {
		// Commits only at depth one, so deeper commits do nothing.
		if ( transactionCount == 1 ){
			sqlMap.commitTransaction();
			isRollback = false;
		}
	}
	public void endTransaction() throws SQLException {
		// Start, start, end, end: the first end only lowers the count from 2 to 1, and the second
		// end, at count 1, ends the real transaction.
		if ( transactionCount <= 1 ){
			sqlMap.endTransaction();
			if ( isRollback ){
				logger.info( "!!!! ROLLBACK !!!!" );
			}
		}
		transactionCount--;
	}
	public boolean isNotUpdated() {
		return notUpdated;
	}
	public boolean isWrongVersion() {
		return wrongVersion;
	}
	public static boolean isTesting() {
		return testing;
	}
	public static void setTesting(boolean testing) {
		Database.testing = testing;
	}
}
