package com.welvalia.ea.framework.adapters.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Factory to flexibly decide which helper implementation should be used.
 * This factory examines the connection used to decide which database is used
 * and returns the appropriate helper object.
 * Oracle gets its own helper; all other databases use the default helper.
 */
public class JCAHelperFactory {

	/**
	 * Logger for this class
	 */
	protected static transient Log log =
		LogFactory.getLog(JCAHelperFactory.class);

	/** the database is Oracle */
	public static final String DATABASE_ORACLE = "Oracle";
	/** the database is DB2 */
	public static final String DATABASE_DB2 = "DB2";


	public static JCAHelper getHelper(Connection conn) {
		JCAHelper helper = null;
		try {
			DatabaseMetaData metaData = conn.getMetaData();
			// Matches on a product-name prefix, so any name starting with "Oracle" selects the
			// Oracle helper.
			if (metaData.getDatabaseProductName().startsWith(DATABASE_ORACLE)) {
				if (log.isDebugEnabled()) {
					log.debug("return a JCAOracleHelper");
				}
				helper = new JCAOracleHelper();
			} else {
				if (log.isDebugEnabled()) {
					log.debug("return a JCADefaultHelper");
				}
				// Every product other than Oracle, including DB2, gets the default mapping.
				helper = new JCADefaultHelper();
			}
		} catch (SQLException sqe) {
			//suppress it 
		}
		// If the metadata cannot be read, this returns null.
		return helper;
	}
}
