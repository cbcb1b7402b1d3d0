/*
 * Runs a stored procedure through JDBC and hands back both the open statement and the procedure's
 * OUT values. The caller's parameter list drives the binding. Parameter objects are registered as
 * OUT parameters at their own positions, and every other element is bound as an IN value at its
 * list index plus one. After execution, each OUT Parameter is filled with its result and collected
 * by name into a map. The result is returned as a two-element array: the statement first, then the
 * map. The statement stays open on success, while SQL errors close it and are then rethrown or
 * wrapped.
 */
package com.welvalia.ea.framework.adapters.jdbc;

import com.welvalia.ea.framework.adapters.Parameter;
import com.welvalia.ea.framework.config.Internals;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;
import com.ibm.websphere.ce.cm.StaleConnectionException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JCAProcedure implements JCAImpl {

   protected static transient Log log = LogFactory.getLog(JCAProcedure.class.getName());

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.welvalia.ea.framework.adapters.jdbc.JCAImpl#execute(java.sql.Connection,
     * java.lang.String, java.util.List)
     */
    public Object[] execute(Connection connection, String funcSignature, List params) throws GlicException, SQLException {
        // SPOutput is the map returned to the caller, while localOutput gathers the OUT Parameters
        // during binding so they can be read back after execution; both are keyed by Parameter
        // name.
        Map SPOutput = new HashMap();
        Map localOutput = new HashMap();
        Object[] returnedObj = new Object[2];
        CallableStatement stmt = null;
        /* Note : The output map will be returned as second Object array element */
        returnedObj[1] = SPOutput;        
        try {
            // Wraps the signature in JDBC call escape syntax, e.g. "pkg.proc(?, ?)" becomes "{call
            // pkg.proc(?, ?) }", so funcSignature must already carry its placeholders.
            String qry = new StringBuffer("{call  ").append(funcSignature).append(" }").toString();
            if (log.isDebugEnabled()) log.debug(qry);
            stmt = connection.prepareCall(qry);
            // The statement is stored before binding so the caller receives it for closing and for
            // reading results.
            returnedObj[0] = stmt;
            DatabaseMetaData metaData = connection.getMetaData();
            // The helper is picked per connection and maps each Parameter's type to the type code
            // passed to registerOutParameter.
            JCAHelper helper = JCAHelperFactory.getHelper(connection);
            if (log.isDebugEnabled()) log.debug(new StringBuffer("Connection type: ").append(connection.getClass().getName()).toString());
            if (log.isDebugEnabled()) log.debug(new StringBuffer("Product name: ").append(metaData.getDatabaseProductName()).toString());
            if (log.isDebugEnabled()) log.debug(new StringBuffer("Product version: ").append(metaData.getDatabaseProductVersion()).toString());
            int i = 0;

            // IN and OUT use different positions: for ["A", out(position 2), "B"] this binds
            // setObject(1,"A"), registers position 2 and binds setObject(3,"B"), so list order
            // must match the signature; params must not be null.
            for (i = 0; i < params.size(); i++) {
                if (params.get(i) instanceof Parameter) {
                    // A second Parameter with the same name replaces the first in the map, so only
                    // the last one is read back, although both are registered.
                    localOutput.put(((Parameter) params.get(i)).getName(), (Parameter) params.get(i));
                    stmt.registerOutParameter(((Parameter) params.get(i)).getPosition(),
                        helper.getType(((Parameter) params.get(i)).getType()));
                    if (log.isDebugEnabled()) log.debug(new StringBuffer("OUT - Register ").append(((Parameter) params.get(i)).getName()).toString());
                } else {
                    stmt.setObject(i + 1, params.get(i));
                    if (log.isDebugEnabled()) log.debug(new StringBuffer("IN - Register ").append(params.get(i)).toString());
                }
            }
            stmt.execute();
            /* Registers the output params in the output map */
            if (localOutput.size() > 0) {
                Iterator iter = localOutput.keySet().iterator();
                String element = null;
                Parameter paramOut = null;
                while (iter.hasNext()) {
                    element = (String) iter.next();
                    /* Get the parameter containing the output value */
                    paramOut = (Parameter) localOutput.get(element);
                    if (log.isDebugEnabled()) log.debug(new StringBuffer("Retrieve the position of the out param: ").append(((Parameter) localOutput.get(element)).getPosition()).toString());
                    /* Set the output value into the Parameter object */
                    paramOut.setOutputResult(stmt.getObject(((Parameter) localOutput.get(element)).getPosition()));
                    if (log.isDebugEnabled()) log.debug((paramOut.getOutputResult() == null) ? "the CURSOR is null"
                        : "the CURSOR is not null");
                    /* Adds the output Parameter to the output map */
                    SPOutput.put(element, paramOut);
                }
            }

            if (log.isDebugEnabled()) log.debug("End of JCAProcedure.");

        } catch (SQLException sqe) {
            // On failure the statement is closed here because the caller never receives it; an
            // error from close itself is ignored.
            if (stmt != null) {
                if (log.isDebugEnabled()) log.debug("An error occured - close statement ...");
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
            // Stale connection errors pass through unchanged so the caller can tell a broken
            // pooled connection apart from a failing procedure.
            if (sqe instanceof StaleConnectionException) {
                throw sqe;
            } else {
                if (log.isErrorEnabled())log.error(sqe);
                GlicErrors errors = new GlicErrors();
                // Every other SQL error is logged and turned into a GlicException carrying the
                // database error code and message under the procedure-failure key.
                GlicError error = new GlicError(Internals.getInternalResources(),
                    "JDBC_EXECUTING_PROCEDURE_FAILED", String.valueOf(sqe.getErrorCode()),
                    sqe.getMessage());
                errors.add(null, error);
                throw new GlicException(errors);
            }
        }
        // Index 0 holds the open statement and index 1 holds the OUT map, which is empty when no
        // Parameter was given.
        return returnedObj;
    }
}
