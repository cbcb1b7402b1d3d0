/*
 * Runs named database methods through a JDBC interaction and returns the first result in one of
 * several forms: an XML string, a DBQueryResultSet, a DOM Document, an XMLResultSet, nothing, or
 * the raw open ResultSet. Each public method follows the same sequence: look up the Method, get an
 * interaction spec for it, get a JDBCInteraction, execute it with the parameter list, take element
 * 0 of the returned array as the ResultSet and pass it to the ResultsHelper singleton. The
 * overloads that take a parts list build their spec through JDBCInteractionSpecFactory with this
 * bean's properties instead of calling getInteractionSpec. Any failure other than a GlicException
 * becomes a GlicException carrying one GlicError with its own EAF code. Every method except
 * executeMethod tries to close the ResultSet and the interaction in finally.
 */
package com.welvalia.ea.framework.adapters.jdbc;

import com.welvalia.ea.framework.adapters.AccessBean;
import com.welvalia.ea.framework.adapters.Method;
import com.welvalia.ea.framework.adapters.Parameter;
import com.welvalia.ea.framework.config.Internals;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;
import com.welvalia.ea.framework.util.DBQueryResultSet;
import com.welvalia.ea.framework.util.XMLResultSet;

import java.sql.ResultSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * Relies on getMethod, getInteraction, getInteractionSpec, beanProps and executeMethod inherited
 * from AccessBean. getInteraction must return a JDBCInteraction and getInteractionSpec a
 * JDBCInteractionSpec, or the casts throw ClassCastException, which each generic catch turns into
 * a GlicException.
 */
public class JDBCAccessBean extends AccessBean {
    /**
     *   Apache Commons Log instance.
     */
    protected static transient Log log = LogFactory.getLog(JDBCAccessBean.class.getName());
    
    /**
     * Merges the method's output Parameter objects into the caller's list of input values, placing
     * each at its 1-based position, and returns that same list, so the caller's list changes in
     * place. Output parameters are handled in list order and each insert shifts later entries:
     * with inputs [a, b] and outputs at positions 1 and 3, the first goes to index 0, giving [P1,
     * a, b], and the second to index 2, giving [P1, a, P3, b].
     */
    private List appendOutputParameters(Method method, List parameters) {
        List outputParams = method.getOutputParameters();
        
        if (log.isDebugEnabled()) {
            if(parameters == null) { 
                log.debug("size of List before insert: null");
            } else {
                log.debug("size of List before insert: "+parameters.size());
            }
        }
        
        // A method with no output parameters leaves the list untouched.
        if(outputParams != null) {
            for(int i = 0; i < outputParams.size(); i++) {
                if (log.isDebugEnabled()) {
                    log.debug("output param: "+((Parameter)outputParams.get(i)).getName() + " - " + 
                    ((Parameter)outputParams.get(i)).getPosition() + " - " + 
                    ((Parameter)outputParams.get(i)).getType());
                }
                // A position past the end falls back to appending. With two entries, position 5
                // gives 4 > 2, so the parameter is added at index 2. Position 3 gives 2, which is
                // not greater than 2, and add(2, p) also lands at the end.
                if((((Parameter)outputParams.get(i)).getPosition() - 1) > parameters.size()) {
                    parameters.add(((Parameter)outputParams.get(i)));
                } else {
                    // position starts at 1 not 0
                    parameters.add((((Parameter)outputParams.get(i)).getPosition() - 1), ((Parameter)outputParams.get(i)));
                }
            }
        }        
        
        // Logs the merged list; entries that are not Parameter objects are the caller's input
        // values and get an "Input value:" label.
        for(int i = 0; i < parameters.size(); i++) {
            if (log.isDebugEnabled()) {
                log.debug(">>> " + i + " -- " + (parameters.get(i) instanceof Parameter ? "" : "Input value:\t") + parameters.get(i).toString());
            }
        }        
        
        return parameters;
    }    
    
    /**
     * Only this overload and executeMethod merge output parameters into the list; the other
     * variants pass the caller's list to the interaction unchanged.
     */
    public String executeAsXML(String methodName, List parameters) throws GlicException {
        String res = null;
        JDBCInteraction inter = null;
        ResultSet rs = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug("search for method: "+methodName);
            }
            Method method = getMethod(methodName);
            
            // adds the output parameters to the parameter list at their positions
            parameters = appendOutputParameters(method, parameters);
            
            // The helper singleton is fetched before the interaction, so a failure up to here
            // leaves inter null.
            ResultsHelper helper = ResultsHelper.getInstance();
            inter = (JDBCInteraction)getInteraction();
            JDBCInteractionSpec interactionSpec = (JDBCInteractionSpec)getInteractionSpec(method);
            Object[] results = inter.execute(interactionSpec, parameters);
            if(log.isDebugEnabled()) {
                log.debug("Retrieve the resultset ...");
            }
            // Element 0 of the array returned by execute is taken as the ResultSet; every method
            // in this class relies on that layout.
            rs = (ResultSet)results[0];
            if(log.isDebugEnabled()) {
                log.debug("Got the resultSet: "+((rs == null) ? "null" : "not null - size: " + rs.getFetchSize()));
            }
            // Unlike the other processing calls, this one receives the full results array and the
            // spec's fetch size as well as the ResultSet.
            res = helper.processResultSetAsXml(rs, results, interactionSpec.getFetchSize());
        } catch(GlicException e) {
            if(log.isErrorEnabled()) {
                log.error("Catch GlicException ...", e);
            }
            // This exception is already nested, no need to nest it again.
            throw e;
        } catch(Exception e) {
            // Besides logging, this method alone also prints the stack trace to standard error.
            e.printStackTrace();
            if(log.isErrorEnabled()) {
                log.error(e);
            }
            
            // Any other failure, such as a ClassCastException from the casts above or a
            // SQLException, is wrapped as one GlicError with this key, code EAF001 and the cause's
            // message, then thrown as a new GlicException; the original exception object is only
            // logged.
            GlicErrors glicErrors = new GlicErrors();
            GlicError glicError = new GlicError(Internals.getInternalResources(),
                    "JDBC_EXECUTING_EXEC_AS_XML_FAILED",
                    "EAF001", e.getMessage());
            glicErrors.add(null, glicError);
            
            throw new GlicException(glicErrors);
        } finally {
            // The outer try keeps a cleanup failure from replacing the returned value or an
            // exception already being thrown. The inner try lets rs.close fail, including when rs
            // is still null because execution never got that far, without skipping inter.close.
            try {
                try{
                    rs.close();
                } catch(Exception e) {}
                // inter is still null when anything before getInteraction failed, so there is no
                // connection to close.
                if(inter != null) {
                    if(log.isDebugEnabled()) {
                        log.debug("Close all connection ...");
                    }
                    inter.close();
                }
            } catch(Exception e) {
                if(log.isDebugEnabled()) {
                    log.debug("ERROR WHILE CLOSING THE CONNECTION", e);
                }
                if(log.isErrorEnabled()) {
                    log.error(e);
                }
            }
        }
        return res;
    }
    
    /**
     * Delegates to executeAsDBQueryResultSet with the same name and parameters.
     */
    public DBQueryResultSet executeAsResultSet(String name, List parameters) throws GlicException {
        return executeAsDBQueryResultSet(name, parameters);
    }
    
    public DBQueryResultSet executeAsDBQueryResultSet(String name, List parameters) throws GlicException {
        DBQueryResultSet res = null;
        JDBCInteraction inter = null;
        ResultSet rs = null;
        try {
            ResultsHelper helper = ResultsHelper.getInstance();
            inter = (JDBCInteraction)getInteraction();
            JDBCInteractionSpec interactionSpec = (JDBCInteractionSpec)getInteractionSpec(getMethod(name));
            Object[] results = inter.execute(interactionSpec, parameters);
            rs = (ResultSet)results[0];
            // The spec itself is handed to processResultSetRange here, whereas the parts overload
            // of executeAsResultSet passes only the ResultSet.
            res = helper.processResultSetRange(rs, interactionSpec);
        } catch (GlicException e) {
            // This exception is already nested, no need to nest it again.
            throw e;
        } catch (Exception e) {
            if(log.isErrorEnabled()) {
                log.error(e);
            }
            
            // Same wrapping as executeAsXML, with code EAF002, but nothing is printed to standard
            // error.
            GlicErrors glicErrors = new GlicErrors();
            GlicError glicError = new GlicError(Internals.getInternalResources(),
                    "JDBC_EXECUTING_EXEC_AS_RESULTSET_FAILED",
                    "EAF002", e.getMessage());
            glicErrors.add(null, glicError);
            
            throw new GlicException(glicErrors);
        } finally {
            // Each close has its own try, so a null rs or a failing close is ignored and the
            // interaction is still closed. Both close errors are swallowed without logging, unlike
            // executeAsDom, which logs a failing inter.close.
            try{
                rs.close();
            } catch(Exception e) {}
            try{
                inter.close();
            } catch(Exception e) {}
        }
        return res;
    }
    
    public Document executeAsDom(String methodName, List parameters) throws GlicException {
        Document res = null;
        JDBCInteraction inter = null;
        ResultSet rs = null;
        try {
            ResultsHelper helper = ResultsHelper.getInstance();
            inter = (JDBCInteraction)getInteraction();
            JDBCInteractionSpec interactionSpec = (JDBCInteractionSpec)getInteractionSpec(getMethod(methodName));
            Object[] results = inter.execute(interactionSpec, parameters);
            rs = (ResultSet)results[0];
            res = helper.processResultSetAsDocument(rs);
        } catch (GlicException e) {
            // This exception is already nested, no need to nest it again.
            throw e;
        } catch(Exception e) {
            if(log.isErrorEnabled()) {
                log.error(e);
            }
            
            GlicErrors glicErrors = new GlicErrors();
            // Shares its message key with executeAsDBQueryResultSet and the parts overload of
            // executeAsResultSet; only the code EAF003 tells them apart.
            GlicError glicError = new GlicError(Internals.getInternalResources(),
                    "JDBC_EXECUTING_EXEC_AS_RESULTSET_FAILED",
                    "EAF003", e.getMessage());
            glicErrors.add(null, glicError);
            
            throw new GlicException(glicErrors);
        } finally {
            try{
                rs.close();
            } catch(Exception e) {}
            try{
                inter.close();
            } catch(Exception e) {
                if(log.isErrorEnabled()) {
                    log.error(e);
                }
            }
        }
        return res;
    }
    
    /**
     * Runs a method for its effect and returns nothing; the ResultSet is kept only so the finally
     * block can close it.
     */
    public void execute(String methodName, List parameters) throws GlicException {
        JDBCInteraction inter = null;
        ResultSet rs = null;
        try {
            inter = (JDBCInteraction)getInteraction();
            JDBCInteractionSpec interactionSpec = (JDBCInteractionSpec)getInteractionSpec(getMethod(methodName));
            Object[] results = inter.execute(interactionSpec, parameters);
            rs = (ResultSet)results[0];
        } catch (GlicException e) {
            // This exception is already nested, no need to nest it again.
            throw e;
        } catch (Exception e) {
            if(log.isErrorEnabled()) {
                log.error(e);
            }
            
            GlicErrors glicErrors = new GlicErrors();
            GlicError glicError = new GlicError(Internals.getInternalResources(),
                    "JDBC_EXECUTING_EXECUTE_FAILED",
                    "EAF004", e.getMessage());
            glicErrors.add(null, glicError);
            
            throw new GlicException(glicErrors);
        } finally {
            try{
                rs.close();
            } catch(Exception e) {}
            try{
                inter.close();
            } catch(Exception e) {}
        }
    }
    
    public XMLResultSet executeAsXMLResultSet(String name, List parameters) throws GlicException {
        XMLResultSet res = null;
        JDBCInteraction inter = null;
        ResultSet rs = null;
        try {
            ResultsHelper helper = ResultsHelper.getInstance();
            inter = (JDBCInteraction)getInteraction();
            JDBCInteractionSpec interactionSpec = (JDBCInteractionSpec)getInteractionSpec(getMethod(name));
            Object[] results = inter.execute(interactionSpec, parameters);
            rs = (ResultSet)results[0];
            // processResultSetRangeAsXml is given only the ResultSet; the spec is used just for
            // the execution.
            res = helper.processResultSetRangeAsXml(rs);
        } catch(GlicException e) {
            // This exception is already nested, no need to nest it again.
            throw e;
        } catch(Exception e) {
            if(log.isErrorEnabled()) {
                log.error(e);
            }
            
            // Each wrapping site has its own code, EAF001 to EAF011 in the order the methods
            // appear, while message keys repeat, so the code identifies the failing method.
            GlicErrors glicErrors = new GlicErrors();
            GlicError glicError = new GlicError(Internals.getInternalResources(),
                    "JDBC_EXECUTING_EXEC_AS_XML_RESULTSET_FAILED",
                    "EAF005", e.getMessage());
            glicErrors.add(null, glicError);
            
            throw new GlicException(glicErrors);
        } finally {
            try{
                rs.close();
            } catch(Exception e) {}
            try{
                inter.close();
            } catch(Exception e) {}
        }
        return res;
    }
    
    /***********************************************************/
    /******  Overloaded methods with variable parts list *******/
    
    public String executeAsXML(String methodName, List parts, List parameters) throws GlicException {
        String res = null;
        JDBCInteraction inter = null;
        ResultSet rs = null;
        try {
            if(log.isDebugEnabled()) {
                log.debug("Entering executeAsXML");
            }
            ResultsHelper helper = ResultsHelper.getInstance();
            inter = (JDBCInteraction)getInteraction();
            // Instead of getInteractionSpec, a spec is built for this call from the Method, this
            // bean's beanProps and the caller's parts; every overload below uses the same pattern.
            JDBCInteractionSpec interactionSpec = JDBCInteractionSpecFactory.getJDBCInteractionSpec(getMethod(methodName), this.beanProps, parts);
            Object[] results = inter.execute(interactionSpec, parameters);
            rs = (ResultSet)results[0];
            // Output parameters are not merged in this overload, and processResultSetAsXml gets
            // only the ResultSet, not the results array or a fetch size.
            res = helper.processResultSetAsXml(rs);
        } catch(GlicException e) {
            // This exception is already nested, no need to nest it again.
            throw e;
        } catch(Exception e) {
            if(log.isErrorEnabled()) {
                log.error(e);
            }
            
            GlicErrors glicErrors = new GlicErrors();
            GlicError glicError = new GlicError(Internals.getInternalResources(),
                    "JDBC_EXECUTING_EXEC_AS_XML_RESULTSET_FAILED",
                    "EAF006", e.getMessage());
            glicErrors.add(null, glicError);
            
            throw new GlicException(glicErrors);
        } finally {
            try{
                rs.close();
            } catch(Exception e) {}
            try{
                inter.close();
            } catch(Exception e) {}
        }
        return res;
    }
    
    public DBQueryResultSet executeAsResultSet(String methodName, List parts, List parameters) throws GlicException {
        DBQueryResultSet res = null;
        JDBCInteraction inter = null;
        ResultSet rs = null;
        try {
            ResultsHelper helper = ResultsHelper.getInstance();
            inter = (JDBCInteraction)getInteraction();
            JDBCInteractionSpec interactionSpec = JDBCInteractionSpecFactory.getJDBCInteractionSpec(getMethod(methodName),this.beanProps, parts);
            Object[] results = inter.execute(interactionSpec, parameters);
            rs = (ResultSet)results[0];
            // Only the ResultSet is passed here, while executeAsDBQueryResultSet also hands over
            // the spec.
            res = helper.processResultSetRange(rs);
        } catch (GlicException e) {
            // This exception is already nested, no need to nest it again.
            throw e;
        } catch (Exception e) {
            if(log.isErrorEnabled()) {
                log.error(e);
            }
            
            GlicErrors glicErrors = new GlicErrors();
            GlicError glicError = new GlicError(Internals.getInternalResources(),
                    "JDBC_EXECUTING_EXEC_AS_RESULTSET_FAILED",
                    "EAF007", e.getMessage());
            glicErrors.add(null, glicError);
            
            throw new GlicException(glicErrors);
        } finally {
            try{
                rs.close();
            } catch(Exception e) {}
            try{
                inter.close();
            } catch(Exception e) {}
        }
        return res;
    }
    
    public Document executeAsDom(String methodName, List parts, List parameters) throws GlicException {
        Document res = null;
        JDBCInteraction inter = null;
        ResultSet rs = null;
        try {
            ResultsHelper helper = ResultsHelper.getInstance();
            inter = (JDBCInteraction)getInteraction();
            JDBCInteractionSpec interactionSpec = JDBCInteractionSpecFactory.getJDBCInteractionSpec(getMethod(methodName), this.beanProps, parts);
            Object[] results = inter.execute(interactionSpec, parameters);
            rs = (ResultSet)results[0];
            res = helper.processResultSetAsDocument(rs);
        } catch (GlicException e) {
            // This exception is already nested, no need to nest it again.
            throw e;
        } catch(Exception e) {
            if(log.isErrorEnabled()) {
                log.error(e);
            }
            
            GlicErrors glicErrors = new GlicErrors();
            GlicError glicError = new GlicError(Internals.getInternalResources(),
                    "JDBC_EXECUTING_EXEC_AS_DOM_FAILED",
                    "EAF008", e.getMessage());
            glicErrors.add(null, glicError);
            
            throw new GlicException(glicErrors);
        } finally {
            try{
                rs.close();
            } catch(Exception e) {}
            try{
                inter.close();
            } catch(Exception e) {}
        }
        return res;
    }
    
    public void execute(String methodName, List parts, List parameters) throws GlicException {
        JDBCInteraction inter = null;
        ResultSet rs = null;
        try {
            ResultsHelper.getInstance();
            inter = (JDBCInteraction)getInteraction();
            // Uses the same factory-built spec as the other parts overloads; the result is taken
            // only so it can be closed in finally.
            JDBCInteractionSpec interactionSpec = JDBCInteractionSpecFactory.getJDBCInteractionSpec(getMethod(methodName),this.beanProps, parts);
            Object[] results = inter.execute(interactionSpec, parameters);
            rs = (ResultSet)results[0];
        } catch (GlicException e) {
            // This exception is already nested, no need to nest it again.
            throw e;
        } catch (Exception e) {
            if(log.isErrorEnabled()) {
                log.error(e);
            }
            
            GlicErrors glicErrors = new GlicErrors();
            GlicError glicError = new GlicError(Internals.getInternalResources(),
                    "JDBC_EXECUTING_EXECUTE_FAILED",
                    "EAF009", e.getMessage());
            glicErrors.add(null, glicError);
            
            throw new GlicException(glicErrors);
        } finally {
            try{
                rs.close();
            } catch(Exception e) {}
            try{
                inter.close();
            } catch(Exception e) {}
        }
    }
    
    public XMLResultSet executeAsXMLResultSet(String methodName, List parts, List parameters) throws GlicException {
        XMLResultSet res = null;
        JDBCInteraction inter = null;
        ResultSet rs = null;
        try {
            ResultsHelper helper = ResultsHelper.getInstance();
            inter = (JDBCInteraction)getInteraction();
            JDBCInteractionSpec interactionSpec = JDBCInteractionSpecFactory.getJDBCInteractionSpec(getMethod(methodName),this.beanProps, parts);
            Object[] results = inter.execute(interactionSpec, parameters);
            rs = (ResultSet)results[0];
            res = helper.processResultSetRangeAsXml(rs);
        } catch(GlicException e) {
            // This exception is already nested, no need to nest it again.
            throw e;
        } catch(Exception e) {
            if(log.isErrorEnabled()) {
                log.error(e);
            }
            
            GlicErrors glicErrors = new GlicErrors();
            GlicError glicError = new GlicError(Internals.getInternalResources(),
                    "JDBC_EXECUTING_EXEC_AS_XML_RESULTSET_FAILED",
                    "EAF010", e.getMessage());
            glicErrors.add(null, glicError);
            
            throw new GlicException(glicErrors);
        } finally {
            try{
                rs.close();
            } catch(Exception e) {}
            try{
                inter.close();
            } catch(Exception e) {}
        }
        return res;
    }
    
    /**
     * Returns the raw ResultSet, left open with its connection; the caller reads it and closes
     * it, its statement and its connection.
     */
    public Object executeMethod(String methodName, List parameters) throws GlicException {
        Object res = null;
        JDBCInteraction inter = null;
        ResultSet rs = null;
        try {
            if(log.isDebugEnabled()){
                log.debug("process executeMethod...");
            }
            // Looked up before anything runs, so a name with no configured Method can be handed to
            // AccessBean's executeMethod instead.
            Method method = getMethod(methodName);
            ResultsHelper.getInstance();
            // The interaction is obtained even on the fallback path, where it stays unused and is
            // closed in finally because rs remains null.
            inter = (JDBCInteraction)getInteraction();
            
            if (method == null) {
                if(log.isDebugEnabled())
                    log.debug("Method is null");
                res = super.executeMethod(methodName, parameters);
            } else {
                // As in the two-argument executeAsXML, output parameters are merged into the
                // caller's list in place before execution.
                parameters = appendOutputParameters(method, parameters);
                if(log.isDebugEnabled())
                    log.debug("process method with name: "+method.getName());
                JDBCInteractionSpec interactionSpec = (JDBCInteractionSpec)getInteractionSpec(getMethod(methodName));
                Object[] results = inter.execute(interactionSpec, parameters);
                rs = (ResultSet)results[0];
                // Returning rs itself is what the finally block checks to leave it and its
                // interaction open for the caller.
                res = rs;
            }
            if(log.isDebugEnabled()) {
                log.debug("process executeMethod done.");
            }
        } catch (GlicException e) {
            // This exception is already nested, no need to nest it again.
            throw e;
        } catch(Exception e) {
            log.error(e);
            
            GlicErrors glicErrors = new GlicErrors();
            GlicError glicError = new GlicError(Internals.getInternalResources(),
                    "JDBC_EXECUTING_EXEC_METHOD_FAILED",
                    "EAF011", e.getMessage());
            glicErrors.add(null, glicError);
            
            throw new GlicException(glicErrors);
        } finally {
            // Resources are closed unless the open ResultSet is being returned. On the fallback
            // path rs is null, so inter is closed and rs.close fails quietly. On the normal path
            // res == rs, so nothing is closed and the caller owns rs and its connection. A failure
            // before rs is assigned also leaves rs null, so both are closed.
            if (rs == null || res != rs) {
            try{
                rs.close();
            } catch(Exception e) {}
            try{
                inter.close();
            } catch(Exception e) {}
            }
        }
        return res;
    }
    
}
