/*
 * Maps a case-insensitive type name to an int code for the JDBC adapter, using the named constants
 * below instead of java.sql.Types. It checks names one by one and returns the first match;
 * anything unmatched, or a null name, logs a warning and returns 0. Compared with the default
 * helper it adds cursor, number and raw, and has no float, real or double, so those names give 0
 * here.
 */
package com.welvalia.ea.framework.adapters.jdbc;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to perform the data type mapping used by the JDBC adapter. This
 * implementation uses the type definitions used by ORACLE.
 */
public class JCAOracleHelper implements JCAHelper {

	/**
	 * Codes such as CHAR 1, VARCHAR 12, INTEGER 4, DATE 91, ARRAY 2003, BLOB 2004 and CLOB 2005
	 * equal the java.sql.Types values of the same name, so both helpers return the same number for
	 * those names.
	 */
	private static final int BIT = -7;

	private static final int TINYINT = -6;

	private static final int SMALLINT = 5;

	private static final int INTEGER = 4;

	private static final int BIGINT = -5;

	private static final int FLOAT = 6;

	private static final int REAL = 7;

	private static final int DOUBLE = 8;

	private static final int NUMERIC = 2;

	private static final int DECIMAL = 3;

	private static final int CHAR = 1;

	private static final int VARCHAR = 12;

	private static final int LONGVARCHAR = -1;

	private static final int DATE = 91;

	private static final int TIME = 92;

	private static final int TIMESTAMP = 93;

	private static final int TIMESTAMPNS = -100;

	private static final int TIMESTAMPTZ = -101;

	private static final int TIMESTAMPLTZ = -102;

	private static final int INTERVALYM = -103;

	private static final int INTERVALDS = -104;

	private static final int BINARY = -2;

	private static final int VARBINARY = -3;

	private static final int LONGVARBINARY = -4;

	private static final int ROWID = -8;

	private static final int CURSOR = -10;
	
	private static final int BLOB = 2004;

	private static final int CLOB = 2005;

	private static final int BFILE = -13;

	private static final int STRUCT = 2002;

	private static final int ARRAY = 2003;

	private static final int REF = 2006;

	private static final int OPAQUE = 2007;

	private static final int JAVA_STRUCT = 2008;

	private static final int JAVA_OBJECT = 2000;

	private static final int PLSQL_INDEX_TABLE = -14;

	private static final int NULL = 0;

	private static final int NUMBER = 2;

	private static final int RAW = -2;

	private static final int OTHER = 1111;

	private static final int FIXED_CHAR = 999;

	private static final int DATALINK = 70;

	private static final int BOOLEAN = 16;

	/**
	 * Logger for this class
	 */
	protected static transient Log log =
		LogFactory.getLog(JCAOracleHelper.class);

	/**
	 * @see com.welvalia.ea.framework.adapters.jdbc.JCAHelper#getType(String)
	 */
	public int getType(String datatype_t) {
		// Remains 0 when no branch returns, which is the invalid-type result the JCAHelper
		// interface describes.
		int datatype_int = 0;
		if (log.isDebugEnabled()) {
			log.debug("find mapping for: \"" + datatype_t + "\" ...");
		}
		// A null name makes equalsIgnoreCase throw; the catch drops the exception, so the method
		// still ends at the warning and returns 0.
		try {
			// define field types
			if (datatype_t.equalsIgnoreCase("cursor")) {
				// cursor is tested first and gives CURSOR (-10), a code that only this helper
				// returns.
				datatype_int = CURSOR;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("char")) {
				datatype_int = CHAR;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			// string and varchar both resolve to VARCHAR (12).
			if (datatype_t.equalsIgnoreCase("string")) {
				datatype_int = VARCHAR;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("varchar")) {
				datatype_int = VARCHAR;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("array")) {
				datatype_int = ARRAY;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("date")) {
				datatype_int = DATE;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("integer")) {
				datatype_int = INTEGER;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			// number gives NUMBER, whose value 2 is the same as NUMERIC, so the two cannot be told
			// apart by code.
			if (datatype_t.equalsIgnoreCase("number")) {
				datatype_int = NUMBER;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("blob")) {
				datatype_int = BLOB;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("clob")) {
				datatype_int = CLOB;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("raw")) {
				// raw gives RAW, which shares the value -2 with BINARY.
				datatype_int = RAW;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}

		} catch (Exception e) {
			// suppress it.
		}
		// Reached when no name matched or the name was null.
		log.warn(
			"No mapping found for " + datatype_t);
		return datatype_int;
	}
}
