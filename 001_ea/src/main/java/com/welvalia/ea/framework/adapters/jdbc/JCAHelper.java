package com.welvalia.ea.framework.adapters.jdbc;

/**
 * Interface to map field types.
 * This class maps the given input to the appropriate
 * type used for passing values to JDBC (@see java.sql.Types)
 */
public interface JCAHelper {

	/**
	 * Map given type <i>datatype_t</i> to definition used by jdbc core.
	 * A return value of 0 means invalid <i>datatype_t</i>.
	 * @param datatype_t field type
	 * @return the mapped type code.
	 * @see java.sql.Types
	 */
	public abstract int getType(String datatype_t);
}
