/*
 * The SQL text is prepared, each value is bound by position, and executeUpdate runs it. On success
 * the still-open statement is handed back in the result array; on failure the statement is closed
 * and the error is either rethrown as is or wrapped in a GlicException.
 */
package com.welvalia.ea.framework.adapters.jdbc;

import com.welvalia.ea.framework.config.Internals;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;
import com.ibm.websphere.ce.cm.StaleConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Performs an SQL statement INSERT, UPDATE or DELETE on the database.
 */
	
public class JCAPersistence implements JCAImpl 
{
	/**
	 * Logger for this class
	 */
	protected static transient Log log =
		LogFactory.getLog(JCAPersistence.class);

	/**
	 * @see com.welvalia.ea.framework.adapters.jdbc.JCAImpl#execute(java.sql.Connection, String, List)
	 */
	public Object[] execute(Connection connection, String name, List values)	throws GlicException, SQLException
	{			
		// Two slots, but only index 0 is filled; index 1 stays null.
		Object[] obj = new Object[2];
		PreparedStatement stmt = null;
		
		try
		{			
			stmt = prepareStatement(connection, name, values);
				        
			stmt.executeUpdate();
				
			// The statement is returned open, so closing it is up to the caller.
			obj[0] = stmt;
			
			return obj;
		} 
		catch (SQLException sqe) 
		{
			// stmt is still null when preparing or binding threw, so there is nothing to close.
			if (stmt != null)
			{
				if(log.isDebugEnabled())
				{
					log.debug("An error occured - close statement ...");
				}
				try 
				{
					stmt.close();
				}
				catch (Exception e) {}
			}
			// StaleConnectionException passes through unwrapped and unlogged, so a caller can tell
			// a stale connection apart from other SQL errors.
			if(sqe instanceof StaleConnectionException)
			{
				throw sqe;
			}
			if(log.isErrorEnabled())
			{
				log.error(sqe);
			}
			// put information about SQL-Error into GlicException
			GlicErrors errors = new GlicErrors();
			GlicError error = new GlicError(Internals.getInternalResources(), "JDBC_EXECUTING_PERSISTENCE_OPERATION_FAILED",
											String.valueOf(sqe.getErrorCode()), sqe.getMessage());
			errors.add(null, error);
			
			throw new GlicException(errors);
		}						
	}	
	
	private PreparedStatement prepareStatement(Connection connection, 	 
										 String name,
										 List values)
								   throws SQLException
	{ 				
		PreparedStatement statement = connection.prepareStatement(name);
		
		// A null or empty values list binds nothing; JDBC parameters are 1-based, so values.get(0)
		// fills the first placeholder.
		for (int i=0; values!=null && 
						i < values.size(); i++)
		{				
			statement.setObject( (i + 1), values.get(i));
		}

		return statement;
	}

}
