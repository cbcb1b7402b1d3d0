package com.welvalia.ea.framework.data.pagination;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

/**
 * The SQLHelperFactory is an abstract factory that is responsible to create an instance 
 * of a vendor specific delegate named ISQLHelper.
 * 
 * The implementation of a SQLHelperFactory takes in a database connection and asks the 
 * JDBC meta data about the kind of data base server it is connected to.
 * 
 */
public class SQLHelperFactory {

	private static SQLHelperFactory factory = null;

	public static final String DATABASE_DB2     = "DB2";
	public static final String DATABASE_ORACLE  = "Oracle";
	
	public static SQLHelperFactory getInstance() {
		if (null == factory)
			factory = new SQLHelperFactory();

		return factory;

	}

	private SQLHelperFactory() {

	}

	/**
	 * The helper is chosen by the prefix of the product name. Other products, or any exception
	 * while reading metadata, give null.
	 */
	public ISQLHelper getSQLHelper(Connection conn) {
		ISQLHelper helper = null;
		try {
			DatabaseMetaData metaData = conn.getMetaData();
			if (metaData.getDatabaseProductName().startsWith(DATABASE_DB2))
				helper = DB2SQLHelper.getInstance();
			else if (metaData.getDatabaseProductName().startsWith(DATABASE_ORACLE))
				helper = OracleSQLHelper.getInstance();

		} catch (Exception e) {

		}
		return helper;
	}
}
