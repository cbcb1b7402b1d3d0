package com.welvalia.ea.framework.adapters.jdbc;

import com.welvalia.ea.framework.config.Internals;
import com.welvalia.ea.framework.data.pagination.ISQLHelper;
import com.welvalia.ea.framework.data.pagination.IStatement;
import com.welvalia.ea.framework.data.pagination.PaginatedStatement;
import com.welvalia.ea.framework.data.pagination.SQLHelperFactory;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;
import com.welvalia.ea.framework.util.JNDIFactory;
import com.ibm.websphere.ce.cm.StaleConnectionException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides the implementation of  Interaction.
 * A JDBC Interaction is equivalent to Statement or PreparedStatement
 * A jdbc Record is simply getting processed by standard query or update statement
 */
public class JDBCInteraction implements javax.resource.cci.Interaction {
    protected static transient Log log = LogFactory.getLog(JDBCInteraction.class.getName());

    /**
     * Total attempts allowed on a stale connection, counting the first. With numOfTries starting
     * at 1, the fourth stale failure gives up, so there are at most three retries.
     */
    private static final int MAX_TRIES = 4;

    /* ResultSet from running the query */
    private ResultSet rs = null;

    /* Statement used */
    private Statement stmt = null; //used for query

    //used for either persistence or procedure
    private Statement stmtex = null;

    /* Connection on which queries are executed */
    private Connection connection;

    private String jndiName;

    private boolean isQuery = true;

    /**
     * Only stores the JNDI name. No connection is opened until setConnection runs during execute.
     */
    public JDBCInteraction(String jndiName) {
        this.jndiName = jndiName;
    }

    /* Close this Interaction. Close the Connection and the JDBC objects
     * (resultset, statement, preparedstatement, callablestatement etc).
     *
     * @exception ResourceException Failed to close the JDBC objects
     */
    public void close() throws ResourceException {
        try {

            if (!isQuery && connection != null && !connection.isClosed()) {
            }

            // Each object is closed in its own try, so a failure on one still lets the rest close.
            // The order is result set, then both statements, then the connection.
            if (rs != null) {
                if (log.isDebugEnabled()) {log.debug("Closing resultSet ...");}
                try {
                    rs.close();
                    if (log.isDebugEnabled()) {log.debug("resultSet closed.");}
                } catch (Exception e) {

                }
            }
            if (stmt != null) {
                if (log.isDebugEnabled()) {log.debug("Closing statement 1 ...");}
                try {
                    stmt.close();
                    if (log.isDebugEnabled()) {log.debug("statement 1 closed.");}
                } catch (Exception e) {

                }
            }
            if (stmtex != null) {
                if (log.isDebugEnabled()) {log.debug("Closing statement 2 ...");}
                try {
                    stmtex.close();
                    if (log.isDebugEnabled()) {log.debug("statement 2 closed.");}
                } catch (Exception e) {

                }
            }

            // Check if connection is open ...
            if (connection != null && !connection.isClosed()) {
                if (log.isDebugEnabled()) {log.debug("Closing connection ...");}
                try {
                    connection.close();
                    if (log.isDebugEnabled()) {log.debug("Connection is now closed for " + connection.hashCode());}
                } catch (Exception v) {

                }
            }
        } catch (SQLException sqe) {
            log.error(sqe);
            throw new ResourceException(sqe.getMessage());
        }
    }

    /**
     * Each call looks up the DataSource and overwrites the connection field. The stale-retry path
     * closes the old connection before the next call.
     */
    public void setConnection() throws NamingException, SQLException {
		if (log.isDebugEnabled()) {
			log.debug("setConnection() with: " + jndiName);
		}
        
        DataSource ds = null;
        
        ds = (DataSource) JNDIFactory.lookup(jndiName);
        
        connection = ds.getConnection();
    }

    /**
     * Returns null without touching the database. SQL runs only through
     * execute(JDBCInteractionSpec, List).
     */
    public Record execute(InteractionSpec schemaRecord, Record obj) throws ResourceException {
        return null;
    }

    public boolean execute(InteractionSpec schemaRecord, Record obj, Record object1) throws ResourceException {
        return true;
    }

    /**
     * Runs the spec's SQL with params and returns two slots. Slot 0 holds the result set, or null
     * for persistence or when there is none. Slot 1 holds the second value from impl.execute. On
     * success nothing is closed, so the caller must call close() after reading the result set.
     */
    public Object[] execute(JDBCInteractionSpec spec, List params) throws GlicException {
        int numOfTries = 1;
        boolean retry = true;
        boolean bCloseAll = false;
        Object[] obj = null;
        Object[] returnedObj = new Object[2];

        do {
            try {
				// A fresh connection is taken on every attempt, so a retry after a stale
				// connection never reuses the failed one.
				setConnection();
                /* determine if I am executing a QUERY */
                isQuery = spec.isQuery();
                
                /* Get the dispatcher JCA */
                JCAImpl impl = JCAImplFactory.getJCAImpl(spec);

                String sql = spec.getSqlFunction();
                List newParams = params;
                if (log.isDebugEnabled()) {log.debug("Size of params: " + params.size());}
                if (log.isDebugEnabled()) {log.debug("spec.getFetchSize(): " + spec.getFetchSize());}
                // Pagination applies only when the fetch size is positive. The last parameter must
                // then be a String holding an integer start position. Example: params
                // ["A","B","20"] gives start 20 and binds ["A","B"]. Empty params keep start 0.
                if (spec.getFetchSize() > 0) {
                    /** if fetch size is set, use the Pagination package for paging
                     * This turns the spec's sql into Paginated one before executing it.
                     */
                    if (log.isDebugEnabled()) {log.debug("FetchSize is " + spec.getFetchSize());}
                    PaginatedStatement stmt = new PaginatedStatement();
                    stmt.setFetchSize(spec.getFetchSize());
                    // the last parameter, if any, is the starting position
                    int startPos = 0; //set to default
                    if (params.size() > 0) {
                        startPos = Integer.parseInt((String) params.get(params.size() - 1));
                        // subList is a view backed by the caller's list, not a copy.
                        newParams = params.subList(0, params.size() - 1);
                    }
                    if (log.isDebugEnabled()) {log.debug("Start Position is: " + startPos);}
                    stmt.setStartingPosition(startPos);
                    stmt.setSQL(spec.getSqlFunction());
                    if (log.isDebugEnabled()) {log.debug("SQL executed: " + spec.getSqlFunction());}

                    //set the incoming parameters
                    stmt.setParameters(newParams);
                    //handle ordering
                    if ((spec.getOrderBy() != null) && (spec.getOrderBy().trim().length() > 0))
                        stmt.setOrderByString(spec.getOrderBy());
                    //convert to the right sql helper
                    SQLHelperFactory factory = SQLHelperFactory.getInstance();
                    // The helper is picked using the live connection, so the connection must
                    // already be open here.
                    ISQLHelper helper = factory.getSQLHelper(connection);

                    //after conversion, call IStatement.getSQL() and .getParameters() to use
                    IStatement stmtExe = helper.convert(stmt);
                    // Both the SQL and the parameter list are replaced by the converted ones.
                    // Mixing the converted SQL with the original params would misalign the bind
                    // positions.
                    sql = stmtExe.getSQL();
                    newParams = stmtExe.getParameters();
                }
                /* Execute the sql */
                if (log.isDebugEnabled()) {log.debug("SQL: " + sql);}
                obj = impl.execute(connection, sql, newParams);
                // Kept in a field so that close() can release it later.
                stmtex = (Statement) obj[0];
                returnedObj[1] = obj[1];
                // only get resultset if it's not persistence (result of select or procedure)
                if (!spec.isPersistence()) {
                    // Persistence specs never read a result set, so returnedObj[0] stays null for
                    // them.
                    rs = stmtex.getResultSet();
                    if (rs != null) {
                        // For non-paginated specs this passes 0, which JDBC treats as leaving the
                        // fetch size to the driver.
                        rs.setFetchSize(spec.getFetchSize());
                        returnedObj[0] = rs;
                    }
                }
                // Ends the loop after a successful attempt.
                retry = false;
            }
            /* On a StaleConnectionException, retry with a new connection
             * until MAX_TRIES is reached
             */
            catch (StaleConnectionException sce) {
                // Caught ahead of SQLException, its supertype, so a stale connection is retried
                // instead of failing at once.
                if (log.isDebugEnabled()) {log.debug("StaleConnectionException caught. Trying again for database " + jndiName + ". Number of Tries " + numOfTries);}

                // Try to close the connection causing the problem ...
                try {
                    // Closes the failed connection before the next attempt replaces the field.
                    if (connection != null && !connection.isClosed()) {
                        connection.close();
                    }
                } catch (SQLException e) {

                }

                // Waiting a little bit ...
                for (int j = 0; j < 1000000; j++) {
                    ;
                }

                // Error, try again a new connection or exit because too many retries have been already done
                if (numOfTries >= MAX_TRIES) {
                    retry = false;
                    bCloseAll = true;
					GlicErrors errors = new GlicErrors();
                    GlicError error = new GlicError(
                        Internals.getInternalResources(),
                        "DBUTIL_QUERY_SQL_EXCEPTION",
                        String.valueOf(sce.getErrorCode()),
                        sce.getMessage());
					errors.add(null, error);
                	throw new GlicException(errors);
                }
                else {
                    // Here bCloseAll stays false, so the finally block closes nothing and the loop
                    // tries again.
                    retry = true;
                    numOfTries++;
                }
            }
            /* If there is a SQLException catch it and log the errors */
            catch (SQLException sqe) {
                // SQL, naming and Glic errors are never retried. Each one marks everything for
                // closing and is rethrown as a GlicException.
                bCloseAll = true;
				GlicErrors errors = new GlicErrors();
                if (log.isDebugEnabled()) {log.debug("JDBCInteraction: " + sqe.getMessage());}

                GlicError error = new GlicError(
					Internals.getInternalResources(),
					"SQL_EXCEPTION_OCCURED_WHILE_PROCESSING_RESULT_SET",
					String.valueOf(sqe.getErrorCode()),
					sqe.getMessage());
                errors.add(null, error);
				
                log.error(sqe);
                throw new GlicException(errors);
            }
            /* Catch Naming Exception */
            catch (NamingException ne) {
                bCloseAll = true;
				GlicErrors errors = new GlicErrors();
                if (log.isDebugEnabled()) {log.debug("ERROR 3 " + ne.getMessage());}
                GlicError error = new GlicError(
					Internals.getInternalResources(),
					"NAMING_ERROR_WHILE_OBTAING_A_CONNECTION");
                errors.add(null, error);
                log.error(ne);
				throw new GlicException(errors);
            }
            /* Catch GlicException */
            catch (GlicException gne) {
                // Only the message of the original exception is carried over, under code "0001".
                // Its error list is not copied.
                bCloseAll = true;
				GlicErrors errors = new GlicErrors();
                if (log.isDebugEnabled()) {log.debug("ERROR 4 " + gne.getMessage());}
                GlicError error = new GlicError(
					Internals.getInternalResources(),
					"JDBC_INTERACTION_FAILED",
					"0001",
					gne.getMessage());
                errors.add(null, error);
				log.error(gne);
				throw new GlicException(errors);
            }

            /* Close all connections */
            finally {
                try {
                    // This runs after every attempt but closes only when an error was thrown. A
                    // success leaves the connection, statement and result set open for the caller.
                    if (bCloseAll) {
                        if (log.isDebugEnabled()) {log.debug("Close all connection ...");}
                        close();
                    }
                } catch (ResourceException re) {

                }
            }
        }
        while (retry);

        return returnedObj;
    }

    /* Clear warnings reported on this Interaction */
    public void clearWarnings() {
    }

    /**
     * Always null. The JDBC connection is available from getJDBCConnection.
     */
    public javax.resource.cci.Connection getConnection() {
        return null;
    }

    /**
     * @return the JDBCConnection
     */
    public Connection getJDBCConnection() {
        // Null until setConnection has run.
        return connection;
    }

    /* Return warnings reported on this Interaction */
    public javax.resource.cci.ResourceWarning getWarnings()
        throws ResourceException {
        return null;
    }
}
