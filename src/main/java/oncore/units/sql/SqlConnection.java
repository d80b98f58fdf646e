package oncore.units.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

/**
 * 
 * holds a SQL connection and its metadata
 *
 */

public class SqlConnection {
	
	/**
	 * Both fields are read directly by units in this package; a null dbConnection is treated as
	 * not connected.
	 */
	Connection			dbConnection;
	DatabaseMetaData	dbMetadata;
}
