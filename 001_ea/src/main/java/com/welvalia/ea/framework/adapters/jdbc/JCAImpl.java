/*
 * Contract for JDBC runners: execute a statement over a connection with positional values,
 * returning an Object array.
 */
package com.welvalia.ea.framework.adapters.jdbc;

import com.welvalia.ea.framework.error.GlicException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public interface JCAImpl
{
	public abstract Object[]
		execute(Connection connection, String name, List values)
			throws GlicException, SQLException;
}
