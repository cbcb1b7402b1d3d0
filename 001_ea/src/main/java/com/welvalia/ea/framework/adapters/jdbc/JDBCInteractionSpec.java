/*
 * Holds what one JDBC interaction runs: the SQL text, a type string and paging settings. The type
 * is compared case-insensitively with QUERY, PERSIST or PROCEDURE. JDBCInteraction reads a result
 * set unless isPersistence is true. A fetch size above zero makes it rewrite the SQL for paging
 * and apply the order-by string.
 */
package com.welvalia.ea.framework.adapters.jdbc;

import javax.resource.cci.InteractionSpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class holds all the specification about a jdbc Interaction.
 */
public class JDBCInteractionSpec implements InteractionSpec {

    private String sqlFunction;
    private String type;
    private int fetchStart;
    /**
     * Zero, the default, means no paging; JDBCInteraction also passes this value to
     * ResultSet.setFetchSize.
     */
    private int fetchSize;
    // orderBy is used only with fetch Size > 0 which means it needs paginated sql
    // TODO: output is not being used at the moment
    private String orderBy;
    private String output;

    private static final String QUERY = "QUERY";
    private static final String PERSIST = "PERSIST";
    private static final String PROC = "PROCEDURE";

    protected static transient Log log = LogFactory.getLog(JDBCInteractionSpec.class.getName());

    public JDBCInteractionSpec() {
    }

    public String getSqlFunction() {
        return this.sqlFunction;
    }

    public String getType() {
        return this.type;
    }

    public void setSqlFunction(String function) {
        this.sqlFunction = function;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Type starts as null, so this and the two checks below need setType to have been called
     * first.
     */
    public boolean isProcedure() {
        return this.type.equalsIgnoreCase(PROC);
    }

    /**
     * Matches QUERY in any letter case, for example "query" or "Query".
     */
    public boolean isQuery() {
        return this.type.equalsIgnoreCase(QUERY);
    }

    public boolean isPersistence() {
        return this.type.equalsIgnoreCase(PERSIST);
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getOutput() {
        return output;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public int getFetchStart() {
        return fetchStart;
    }

    public void setFetchSize(int fetchSize) {
        if (log.isDebugEnabled()) {log.debug("setFetchSize with = " + fetchSize);}
        this.fetchSize = fetchSize;
    }

    public void setFetchStart(int fetchStart) {
        this.fetchStart = fetchStart;
    }

}
