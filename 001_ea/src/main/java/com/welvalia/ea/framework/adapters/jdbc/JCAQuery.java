/*
 * Runs a SQL query whose text is passed in as queryName. The private helper prepares the statement
 * and binds the values in order, then execute runs it and returns the statement, still open, in a
 * two-element array. SQL failures close the statement, rethrow stale connection errors and wrap
 * all others in a GlicException.
 */
package com.welvalia.ea.framework.adapters.jdbc;

import com.welvalia.ea.framework.config.Internals;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;
import com.ibm.websphere.ce.cm.StaleConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JCAQuery implements JCAImpl {

    protected static transient Log log = LogFactory.getLog(JCAQuery.class.getName());


    /*
     * (non-Javadoc)
     * 
     * @see com.welvalia.ea.framework.adapters.jdbc.JCAImpl#execute(java.sql.Connection,
     *      java.lang.String, java.util.List)
     */
    public Object[] execute(Connection connection, String queryName, List values) throws GlicException, SQLException {
        // Only index 0 is ever set, so index 1 stays null.
        Object[] obj = new Object[2];
        PreparedStatement stmt = null;
        try {
            if (log.isDebugEnabled()) log.debug(new StringBuffer("Inside JCAQuery - values size: ").append(values == null ? 0 : values.size()).toString());
            stmt = prepareStatement(connection, queryName, values);
            ResultSet rset = stmt.executeQuery();
            // getFetchSize reports the driver's fetch hint, not the number of rows returned.
            if (log.isDebugEnabled()) log.debug(new StringBuffer("got the size in JCAQuery: ").append(rset.getFetchSize()).toString());
            // rset itself is not placed in the array, and the statement is left open for the
            // caller.
            obj[0] = stmt;
            if (log.isDebugEnabled()) log.debug("JCAQuery executes properly.");
        } catch (SQLException sqe) {
            // Closing on failure matters because the statement is not handed back when an
            // exception escapes.
            if (stmt != null) {
                if (log.isDebugEnabled()) log.debug("An error occured - close statement ...");
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
            // Stale connection errors are rethrown as they are, and other errors are wrapped under
            // the query-failure key with the database code and message.
            if (sqe instanceof StaleConnectionException) {
                throw sqe;
            } else {
                if (log.isErrorEnabled()) log.error(sqe);
                GlicErrors errors = new GlicErrors();
                GlicError error = new GlicError(Internals.getInternalResources(), "JDBC_EXECUTING_QUERY_FAILED",
                    String.valueOf(sqe.getErrorCode()), sqe.getMessage());
                errors.add(null, error);
                throw new GlicException(errors);
            }
        }
        return obj;
    }

    private PreparedStatement prepareStatement(Connection connection, String queryName, List values) throws SQLException {
        if (log.isDebugEnabled()) log.debug(new StringBuffer("queryName: ").append(queryName).toString());
        PreparedStatement statement = connection.prepareStatement(queryName);
        // A null list binds nothing, so the query must then have no placeholders; otherwise, for
        // values [x, y], x goes to placeholder 1 and y to placeholder 2.
        if (values != null) {
            for (int i = 0; values != null && i < values.size(); i++) {
                if (log.isDebugEnabled()) log.debug(new StringBuffer(" Value set is: ").append(String.valueOf(values.get(i))).toString());
                statement.setObject(i + 1, values.get(i));
            }
        }
        return statement;
    }
}
