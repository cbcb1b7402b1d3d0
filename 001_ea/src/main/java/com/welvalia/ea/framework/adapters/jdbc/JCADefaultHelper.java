/*
 * Maps a case-insensitive type name from configuration to a java.sql.Types code by testing each
 * known name in turn and returning on the first match. Unknown names, and a null name, fall
 * through to a warning and return 0, which the JCAHelper contract treats as invalid.
 */
package com.welvalia.ea.framework.adapters.jdbc;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to perform the data type mapping used by the JDBC adapter.
 * This implementation uses the standard java.sql.Types definitions.
 */
public class JCADefaultHelper implements JCAHelper {

	/**
	 * Logger for this class
	 */
	protected static transient Log log =
		LogFactory.getLog(JCADefaultHelper.class);

	/**
	 * @see com.welvalia.ea.framework.adapters.jdbc.JCAHelper#getType(String)
	 */
	public int getType(String datatype_t) {
		// Stays 0 unless a branch matches, so 0 is the not-found result.
		int datatype_int = 0;
		if (log.isDebugEnabled()) {
			log.debug("find mapping for: \"" + datatype_t + "\" ...");
		}
		// A null datatype_t throws NullPointerException at the first equalsIgnoreCase; the catch
		// swallows it and control reaches the warning below.
		try {
			//define field types
			if (datatype_t.equalsIgnoreCase("char")) {
				datatype_int = java.sql.Types.CHAR;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("varchar")) {
				datatype_int = java.sql.Types.VARCHAR;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			// string is an alias: it yields the same VARCHAR code as varchar, so callers cannot
			// tell the two apart afterwards.
			if (datatype_t.equalsIgnoreCase("string")) {
				datatype_int = java.sql.Types.VARCHAR;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("integer")) {
				datatype_int = java.sql.Types.INTEGER;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("double")) {
				datatype_int = java.sql.Types.DOUBLE;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			// float, real and double each give their own Types code (FLOAT, REAL, DOUBLE) rather
			// than sharing one.
			if (datatype_t.equalsIgnoreCase("float")) {
				datatype_int = java.sql.Types.FLOAT;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("real")) {
				datatype_int = java.sql.Types.REAL;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("array")) {
				datatype_int = java.sql.Types.ARRAY;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("date")) {
				datatype_int = java.sql.Types.DATE;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("blob")) {
				datatype_int = java.sql.Types.BLOB;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
			if (datatype_t.equalsIgnoreCase("clob")) {
				datatype_int = java.sql.Types.CLOB;
				if (log.isDebugEnabled()) {
					log.debug("Found: " + datatype_int);
				}
				return datatype_int;
			}
		} catch (Exception e) {
			// suppress it.
		}
		// Reached for any unmatched or null name; the returned value is still the int 0.
		log.warn(
			"Return null from because "
				+ datatype_t
				+ " is not valid");
		return datatype_int;
	}
}
