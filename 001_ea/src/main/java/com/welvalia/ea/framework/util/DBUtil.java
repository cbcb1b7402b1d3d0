package com.welvalia.ea.framework.util;

import com.welvalia.ea.framework.config.Internals;
import com.welvalia.ea.framework.data.pagination.IPaginatedStatement;
import com.welvalia.ea.framework.data.pagination.ISQLHelper;
import com.welvalia.ea.framework.data.pagination.IStatement;
import com.welvalia.ea.framework.data.pagination.Range;
import com.welvalia.ea.framework.data.pagination.SQLHelperFactory;
import com.welvalia.ea.framework.data.pagination.SimpleStatement;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;
import com.ibm.websphere.ce.cm.StaleConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The <code>DBUtil</code> is an utility class for database access. It 
 * supports execution prepared statment "select" queries.
 *
 */
public class DBUtil
{
    /** A constant to represent tag open tag.*/
    private static final char START_TAG = '<';
    
    /** A constant to represent tag close tag.*/
    private static final String CLOSE_TAG = "</";
    
    /** A constant to represent tag end tag.*/
    private static final char END_TAG = '>';
    
    /** A constant to represent XML row start.*/
    private static final String ROW_START_BEGIN = "<row num=\"";
    
    /** A constant to represent XML row start end.*/
    private static final String ROW_START_END = "\">";
    
    /** A constant to represent XML row end.*/
    private static final String ROW_END = " </row>\n";
    
    /** A constant to indicate database process type.*/
    private static final String PROCESS_TYPE_DB = "DB";

    /** A constant to indicate xml process type.*/
    private static final String PROCESS_TYPE_XML = "XML";
    
    /** A constant to indicate Document process type.*/
    public static final String PROCESS_TYPE_DOCUMENT = "DOCUMENT";
    
    public static final String ELEM_APPLICATION = "glicApplication";
    public static final String ELEM_ROWSET = "rowset";
    public static final String ELEM_ROW = "row";
    public static final String ATTR_NUM = "num";

    /** The maximum number of attempts when the connection is stale.*/
    private static final int MAX_TRIES = 4;
    
    /**
     * Constructs <code>DBQueryResultSet</code> object for a given data source names and
     * a query.
     *
     * @param jndiName the data source name to get connection.
     * @param queryName the SQL of the query.
     * @param values the parameter values of the prepared query.
     * @return an DBQueryResultSet object
     * @throws GlicException
     */
    public static DBQueryResultSet executeQuery(String jndiName,
                                       String queryName,
                                       List values)
    throws GlicException
    {       
        // Returns a result built from an open ResultSet that is closed in the finally block of
        // executeDBQuery, so the DBQueryResultSet must have read what it needs while it was being
        // constructed.
        return (DBQueryResultSet) executeDBQuery(jndiName,
                                                 queryName,
                                                 values,
                                                 PROCESS_TYPE_DB);
    }
    
    /**
     * Constructs XML representation of the result of a data source and
     * a query.
     *
     * @param jndiName the data source name to get connection.
     * @param queryName the SQL of the query.
     * @param values the parameter values of the prepared query.
     * @return XML representation of query result.
     * @throws GlicException
     */
    public static String executeQueryAsXML(String jndiName,
                                       String queryName,
                                       List values)
    throws GlicException
    {       
        return (String) executeDBQuery(jndiName,
                                       queryName,
                                       values,
                                       PROCESS_TYPE_XML);
    }

    /**
     * Constructs <code>PreparedStatment</code> object for a given 
     * <code>Connection</code>, a query definition and query parameter
     * values.
     *
     * @param connection the data Connection object.
     * @param queryName the SQL of the query.
     * @param values the parameter values of the prepared query.
     * @return an PreparedStatment object
     * @throws SQLException on operations error.
     */
    private static PreparedStatement  
    prepareStatement(Connection connection, String queryName, List values) 
    throws SQLException  
    {
        // The query text is passed unchanged to the driver; only the values are bound as
        // parameters.
        PreparedStatement statement = connection.prepareStatement(queryName);
        
        // its users responsibility to make sure number of parameter is matching with number of out paramter
        for (int i=0; values!=null && i < values.size(); i++)
        {
            //its JDBC user's responsibility to convert to the proper object
            statement.setObject(i+1, values.get(i));
        }
         
        return statement; 
    }   

    /*
     * Returns a connection from the data source bound to the given JNDI name.
     * 
     * @param jndiName - the data source name to get connection.
     * @return a <code>Connection</code> object.
     * @exception throws NamingException, SQLException
     * 
     */
    public static Connection getConnection(String jndiName) 
    throws NamingException, SQLException
    {
        // The object bound to the JNDI name must be a DataSource, or the cast throws
        // ClassCastException, which is not caught here.
        DataSource ds = (DataSource) JNDIFactory.lookup(jndiName);
		return  ds.getConnection(); 		
    }


    /*
     * Close the connection.  
     * 
     * @param a connection.
     */
    public  static void closeConnection(Connection conn)
    {
        // Any failure while closing is swallowed, so callers never see an error from releasing a
        // connection.
        try
        {
            if (conn != null)
                conn.close();
        }     		
        catch(Exception e){} 
    }		

    /**
     * Constructs DBQueryResultSet object for given ResultSet.
     *
     * @param resultSet <code>ResultSet</code>
     * @return <code>DBQueryResultSet</code>.
     * @throws SQLException
     */
    private static DBQueryResultSet processResultSet(ResultSet resultSet) 
    throws SQLException
    {
        // The conversion happens while the statement and connection are still open; the caller
        // closes them afterwards.
        return new DBQueryResultSet(resultSet);
    }
    
    /**
     * Constructs XML representation of given ResultSet.
     *
     * @param resultSet <code>ResultSet</code>
     * @return XML String representation of given ResultSet.
     * @throws SQLException
     */    
    private static String processResultSetAsXml(ResultSet resultSet)
    throws SQLException
    {
        ResultSetMetaData metaData =  resultSet.getMetaData();
    
        StringBuffer xml = new StringBuffer();
        int counter = 0;
        
        //begin xml
        xml.append("<?xml version=\"1.0\"?>");
        // Column names are written as element names without escaping, so they must be valid XML
        // names. Cell values are encoded.
        xml.append("<glicApplication><rowset>");
        
        while (resultSet.next())
        {
            // Rows are numbered from 1: the third row read is written as <row num="3">.
            xml.append(ROW_START_BEGIN).append(++counter).append(ROW_START_END);
            
            int numCols = metaData.getColumnCount();
            for (int i = 1; i <= numCols; i++)
            {
                xml.append(START_TAG)
                   .append(metaData.getColumnName(i))
                   .append(END_TAG);
                 
                // A SQL NULL produces an empty element, for example <NAME></NAME>, so it cannot be
                // told apart from an empty string after trimming.
                if ( resultSet.getString(i) != null )
                {
                    // getString is called a second time for the same column. Values are trimmed
                    // before they are encoded.
                    xml.append(XMLUtility.encode(resultSet.getString(i).trim()));
                }
    
                xml.append(CLOSE_TAG)
                   .append(metaData.getColumnName(i))
                   .append(END_TAG);              
            }
        
            xml.append(ROW_END);
        }
        // end xml
        xml.append("</rowset></glicApplication>");
        
        return xml.toString();
    }
    
    /**
     * Executes the given query with parameter values on 
     * the given pooled connection and converts the query result
     * according to the process type. Stale connections are retried
     * up to MAX_TRIES times.
     *
     * @param jndiName the data source name to get connection.
     * @param queryName the query name to be executed.
     * @param values the parameter values of the prepared query.
     * @param processType the kind of result to build.
     * @return the converted query result.
     * @throws GlicException
     */
    private static Object executeDBQuery(String jndiName,
                                         String queryName,
                                         List values,
                                         String processType)
    throws GlicException
    {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        
        // Only StaleConnectionException loops. Every other SQL or naming failure is turned into a
        // GlicException on the first attempt.
        boolean retry = true;
        int numOfTries = 1;
        Object result = null;
        
        while(retry)
        {
            try
            {
                connection = getConnection(jndiName);
                
                //get a prepared statement 
                statement = prepareStatement(connection, queryName, values); 
    
                //execute the query
                resultSet = statement.executeQuery();

                
                // If the process type matches none of the three constants, the query still runs
                // and null is returned.
                if (processType.equals(PROCESS_TYPE_DB))
                    result =  processResultSet(resultSet);                             
                else if (processType.equals(PROCESS_TYPE_XML))
                    result =  processResultSetAsXml(resultSet);
                else if (processType.equals(PROCESS_TYPE_DOCUMENT))
                    result =  processResultSetAsDocument(resultSet, Integer.MAX_VALUE);

                retry = false;
            }
            catch(StaleConnectionException sce)
            {
                // numOfTries starts at 1, so with MAX_TRIES of 4 the query is tried at most four
                // times.
                if(numOfTries >= MAX_TRIES)
                {
                    retry = false;
                    
                    GlicErrors errors = new GlicErrors();
                    GlicError error = new GlicError(Internals.getInternalResources(),
                                                    "DBUTIL_QUERY_SQL_EXCEPTION",
                                                    String.valueOf(sce.getErrorCode()),
                                                    sce.getMessage());
                    // Because StaleConnectionException is caught before SQLException, stale
                    // connections never reach the general handler below.
                    errors.add(null, error);
                    throw new GlicException(errors);

                }                    
                else
                {
                    retry = true;
                    numOfTries++;                        
                }
                                 
            }                                 
            catch (SQLException sqe) 
            {
                GlicErrors errors = new GlicErrors();
                GlicError error = new GlicError(Internals.getInternalResources(),
                                                "DBUTIL_QUERY_SQL_EXCEPTION",
                                                String.valueOf(sqe.getErrorCode()),
                                                sqe.getMessage());
                errors.add(null, error);
                throw new GlicException(errors);                                 
            }   
            catch (NamingException ne) 
            {
                GlicErrors errors = new GlicErrors();
                GlicError error = new GlicError(Internals.getInternalResources(),
                                                "JNDI_NAMING_EXCEPTION",
                                                ne.getMessage(),
                                                jndiName);
                errors.add(null, error);
                throw new GlicException(errors);
            }
            finally 
            {
                // The finally block runs after every attempt, including the ones that will be
                // retried, so each retry takes a new connection. The handles are not reset to
                // null, so a later attempt that fails early closes the previous handles again.
                if (resultSet != null) 
                {
                    try { resultSet.close(); } 
                    catch (SQLException e) {}
                }
                                        
                if (statement != null) 
                {
                    try { statement.close(); } 
                    catch (SQLException e) {}
                }
                                        
                
                if(connection != null)
                {
                    try
                    {
                        // Closing is what gives a pooled connection back to the data source, so it
                        // must run on every path.
                        connection.close();
                    }
                    catch (SQLException sqe){}
                }
                        
            }        
        }// end while     
           
        return result;
        
    }

    /**
     * Executes the paginated statement and returns the rows of the
     * requested range.
     *
     * @param stmt the paginated statement.
     * @return the query result.
     * @throws GlicException
     */
    public static DBQueryResultSet executeQuery(IPaginatedStatement stmt)
    throws GlicException
    {       
        return (DBQueryResultSet) executeDBQuery(stmt,
                                                 PROCESS_TYPE_DB);
    }
    
    /**
     * Executes the paginated statement and returns the rows of the
     * requested range as XML together with the range information.
     *
     * @param stmt the paginated statement.
     * @return the XML query result with its range.
     * @throws GlicException
     */
    public static XMLResultSet executeQueryAsXML(IPaginatedStatement stmt)
    throws GlicException
    {       
        return (XMLResultSet) executeDBQuery(stmt,
                                             PROCESS_TYPE_XML);
    }

    /**
     * Executes the paginated statement and returns the DOM of its page.
     *
     * @param stmt the paginated statement.
     * @return the query result.
     * @throws GlicException
     */
    public static Node executeQueryAsDOM(IPaginatedStatement stmt)
    throws GlicException
    {       
        return (Node) executeDBQuery(stmt,
                                     PROCESS_TYPE_DOCUMENT);
    }

    /**
     * Executes the SQLStatement and returns 
     * an object that contains the data produced by the query.
     *
     * @param stmt the statement to execute.
     * @return the query result.
     * @throws GlicException
     */
    public static DBQueryResultSet executeQuery(IStatement stmt)
    throws GlicException
    {       
        return (DBQueryResultSet) executeDBQuery(stmt.getJNDIName(),
                                                 stmt.getSQL(),
                                                 stmt.getParameters(),
                                                 PROCESS_TYPE_DB);
    }
    
    /**
     * Executes the SQLStatement and returns 
     * an object that contains the data produced by the query.
     *
     * @param stmt the statement to execute.
     * @return XML representation of the query result.
     * @throws GlicException
     */
    public static String executeQueryAsXML(IStatement stmt)
    throws GlicException
    {       
        return (String) executeDBQuery(stmt.getJNDIName(),
                                       stmt.getSQL(),
                                       stmt.getParameters(),
                                       PROCESS_TYPE_XML);
    }
    
    /**
     * Executes the SQLStatement and returns 
     * an object that contains the data produced by the query.
     *
     * @param stmt the statement to execute.
     * @return Document representation of the query result.
     * @throws GlicException
     */
    public static Node executeQueryAsDOM(IStatement stmt)
    throws GlicException
    {       
        return (Node) executeDBQuery(stmt.getJNDIName(),
                                       stmt.getSQL(),
                                       stmt.getParameters(),
                                       PROCESS_TYPE_DOCUMENT);
    }

    /**
     * Converts the paginated statement with the SQL helper matching the
     * connection, executes it with the statement's fetch size and builds
     * the result for the given process type. Stale connections are retried
     * up to MAX_TRIES times.
     *
     * @param stmt the paginated statement.
     * @param processType the kind of result to build.
     * @return the query result.
     * @throws GlicException
     */
    private static Object executeDBQuery(IPaginatedStatement stmt, String processType)
    throws GlicException 
    {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        
        boolean retry = true;
        int numOfTries = 1;
        Object result = null;
        
        while(retry)
        {
            try
            {
                SQLHelperFactory factory = SQLHelperFactory.getInstance();    
                connection = getConnection(stmt.getJNDIName()); 
                // The helper is chosen from the live connection, so the paginating SQL suits the
                // database behind that data source.
                ISQLHelper helper = factory.getSQLHelper(connection);
                // The SQL and parameters that are executed come from the converted statement, not
                // from stmt directly.
                IStatement stmtExe = helper.convert(stmt);
                //get a prepared statement 
                statement = prepareStatement(connection, stmtExe.getSQL(), stmtExe.getParameters()); 
    
                //execute the query
                resultSet = statement.executeQuery();
                // The fetch size is set after the query has run. The range builders below read it
                // back as the number of rows to keep.
                resultSet.setFetchSize(stmt.getFetchSize());
                
                // Any other process type leaves the result null.
                if (processType.equals(PROCESS_TYPE_DB))
                    result =  processResultSetRange(resultSet);
                else if (processType.equals(PROCESS_TYPE_XML))
                    result =  processResultSetRangeAsXml(resultSet);
                else if (processType.equals(PROCESS_TYPE_DOCUMENT))
                    result =  processResultSetAsDocument(resultSet, stmt.getFetchSize());

                retry = false;
            }
            catch(StaleConnectionException sce)
            {
                if(numOfTries >= MAX_TRIES)
                {
                    retry = false;
                    
                    GlicErrors errors = new GlicErrors();
                    GlicError error = new GlicError(Internals.getInternalResources(),
                                                    "DBUTIL_QUERY_SQL_EXCEPTION",
                                                    String.valueOf(sce.getErrorCode()),
                                                    sce.getMessage());
                    errors.add(null, error);
                    throw new GlicException(errors);

                }                    
                else
                {
                    retry = true;
                    numOfTries++;                        
                }
                                 
            }                                 
            catch (SQLException sqe) 
            {
                GlicErrors errors = new GlicErrors();
                GlicError error = new GlicError(Internals.getInternalResources(),
                                                "DBUTIL_QUERY_SQL_EXCEPTION",
                                                String.valueOf(sqe.getErrorCode()),
                                                sqe.getMessage());
                errors.add(null, error);
                throw new GlicException(errors);                                 
            }   
            catch (NamingException ne) 
            {
                GlicErrors errors = new GlicErrors();
                GlicError error = new GlicError(Internals.getInternalResources(),
                                                "JNDI_NAMING_EXCEPTION",
                                                ne.getMessage(),
                                                stmt.getJNDIName());
                errors.add(null, error);
                throw new GlicException(errors);
            }
            finally 
            {
                if (resultSet != null) 
                {
                    try { resultSet.close(); } 
                    catch (SQLException e) {}
                }
                                        
                if (statement != null) 
                {
                    try { statement.close(); } 
                    catch (SQLException e) {}
                }
                                        
                
                if(connection != null)
                {
                    try
                    {
                        connection.close();
                    }
                    catch (SQLException sqe){}
                }
                        
            }        
        }// end while     
           
        return result;
        
    }

    /**
     * Constructs DBQueryResultSet object for given ResultSet, limited
     * to its fetch size.
     *
     * @param resultSet <code>ResultSet</code>
     * @return <code>DBQueryResultSet</code>.
     * @throws SQLException
     */    
    private static DBQueryResultSet processResultSetRange(ResultSet resultSet)
    throws SQLException
    {
        // The fetch size set by the caller is used as the row limit of the result.
        return new DBQueryResultSet(resultSet, resultSet.getFetchSize());
    }   

    /**
     * Constructs XML representation of given ResultSet.
     *
     * At most fetch size rows are written; the whole result set is still
     * traversed. The first column of each row is used for the range
     * information.
     *
     * @param resultSet <code>ResultSet</code>
     * @return XML String representation of given ResultSet with its range.
     * @throws SQLException
     */    
    private static XMLResultSet processResultSetRangeAsXml(ResultSet resultSet)
    throws SQLException
    {
        ResultSetMetaData metaData =  resultSet.getMetaData();
    
        StringBuffer xml = new StringBuffer();
        int counter = 0;
        
        int totalCount = 0;
        int startRow = 0;
        
        //begin xml
        xml.append("<?xml version=\"1.0\"?>");
        xml.append("<glicApplication><rowset>");
        
        while (resultSet.next())
        {
            // Only the first fetch size rows are written. The loop still reads every remaining row
            // so it can pick up a later value for totalCount.
            if ( counter < resultSet.getFetchSize() )
            {                                
                xml.append(ROW_START_BEGIN).append(++counter).append(ROW_START_END);
                
                //the first column of the first row gives the start row
                if ( counter == 1 )
                {
                    // Column 1 is read as an int, so the converted SQL has to put a numeric value
                    // first. The first kept row gives the start position.
                    startRow = resultSet.getInt(1);
                }
                
                int numCols = metaData.getColumnCount();
                for (int i = 1; i <= numCols; i++)
                {
                    xml.append(START_TAG)
                       .append(metaData.getColumnName(i))
                       .append(END_TAG);
                     
                    if ( resultSet.getString(i) != null )
                    {
                        xml.append(XMLUtility.encode(resultSet.getString(i).trim()));
                    }
        
                    xml.append(CLOSE_TAG)
                       .append(metaData.getColumnName(i))
                       .append(END_TAG);              
                }
            
                xml.append(ROW_END);
               
                // Column 1 of each kept row updates totalCount, so after the kept rows it holds
                // the value of the last one.
                totalCount = resultSet.getInt(1);
            }
            if ( counter == resultSet.getFetchSize() )
            {
                // Once the page is full, every later row overwrites totalCount. For example, with
                // fetch size 10 and 25 rows, column 1 of row 25 becomes the boundary end.
                totalCount = resultSet.getInt(1);
            }
        }
        // The result set is closed here, and executeDBQuery closes it again in its finally block.
        resultSet.close();
        xml.append("</rowset>");
        
        xml.append("</glicApplication>");        
        Range range = new Range();       
        range.setStartPosition(startRow);
        // The size is the number of rows written, which is never more than the fetch size.
        range.setSize(counter);
        range.setBoundaryEnd(totalCount);
        
        XMLResultSet xmlRsltSet = new XMLResultSet();
        xmlRsltSet.setResultXML(xml.toString());
        xmlRsltSet.setRange(range);
        
        return xmlRsltSet;
    }    
    
    /**
     * Executes the given persistenceQuery with parameter values on 
     * the given pooled connection
     *
     * @param jndiName the data source name to get connection.
     * @param queryName the persistence query name to be executed.
     * @param values the event parameter values of the prepared query.
     * @return the number of updated rows.
     * @throws GlicException
     */

    public static int executePersistenceQuery(String jndiName,
                                              String queryName,
                                              List values)
    throws GlicException
    {
        Connection connection = null;
        PreparedStatement statement = null;
        // No ResultSet is ever assigned here, so this variable stays null and the finally block
        // does nothing with it.
        ResultSet resultSet = null;
        
        boolean retry = true;
        int numOfTries = 1;
        int result = 0;
        
        while(retry)
        {
            try
            {
                connection = getConnection(jndiName);
                
                //get a prepared event 
                statement = prepareStatement(connection, queryName, values); 

                //execute the query
                result = statement.executeUpdate();
                retry = false;
            }
            catch(StaleConnectionException sce)
            {
                // Updates are retried on stale connections too, up to MAX_TRIES attempts in total.
                if(numOfTries >= MAX_TRIES)
                {
                    retry = false;
                    
                    GlicErrors errors = new GlicErrors();
                    GlicError error = new GlicError(Internals.getInternalResources(),
                                                    "DBUTIL_QUERY_SQL_EXCEPTION",
                                                    String.valueOf(sce.getErrorCode()),
                                                    sce.getMessage());
                    errors.add(null, error);
                    throw new GlicException(errors);

                }                    
                else
                {
                    retry = true;
                    numOfTries++;                        
                }
                                 
            }                                 
            catch (SQLException sqe) 
            {
                GlicErrors errors = new GlicErrors();
                GlicError error = new GlicError(Internals.getInternalResources(),
                                                "DBUTIL_QUERY_SQL_EXCEPTION",
                                                String.valueOf(sqe.getErrorCode()),
                                                sqe.getMessage());
                errors.add(null, error);
                throw new GlicException(errors);                                 
            }   
            catch (NamingException ne) 
            {
                GlicErrors errors = new GlicErrors();
                GlicError error = new GlicError(Internals.getInternalResources(),
                                                "JNDI_NAMING_EXCEPTION",
                                                ne.getMessage(),
                                                jndiName);
                errors.add(null, error);
                throw new GlicException(errors);
            }
            finally 
            {
                if (resultSet != null) 
                {
                    try { resultSet.close(); } 
                    catch (SQLException e) {}
                }
                                        
                if (statement != null) 
                {
                    try { statement.close(); } 
                    catch (SQLException e) {}
                }
                
                if(connection != null)
                {
                    try
                    {
                        connection.close();
                    }
                    catch (SQLException sqe){}
                }
            }       
        }     
           
        return result;
        
    }

    /**
     * Constructs a DOM <code>Document</code> representation of the
     * given ResultSet.
     *
     * @param resultSet <code>ResultSet</code>
     * @param maxRows the most rows taken, the page size of a paged query.
     * @return <code>Document</code> with one element per row and column.
     * @throws SQLException
     */
    private static Document processResultSetAsDocument(ResultSet resultSet, int maxRows) 
    throws SQLException
    {
        ResultSetMetaData metaData =  resultSet.getMetaData();
    
        DocumentBuilder builder = null;
        Document doc = null;
        try
        {
            // If the parser cannot be configured, the exception is swallowed, builder stays null
            // and newDocument throws NullPointerException.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();            
            builder = factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
        }
        doc = builder.newDocument();
        
        Element application = doc.createElement(DBUtil.ELEM_APPLICATION);
        Element rowSet = doc.createElement(DBUtil.ELEM_ROWSET);
        Element row = null;
        Element column = null;
        int counter = 0;
        
        while (counter < maxRows && resultSet.next())
        {
            row = doc.createElement(DBUtil.ELEM_ROW);
            counter++;
            row.setAttribute(DBUtil.ATTR_NUM, String.valueOf(counter));
            int numCols = metaData.getColumnCount();
            for (int i = 1; i <= numCols; i++)
            {
                // Each column becomes an element named after the column, so the name must be a
                // legal XML name or createElement throws DOMException.
                column = doc.createElement(metaData.getColumnName(i));
                                 
                // Add the object data to the column node
                if ( resultSet.getString(i) != null )
                {
                    column.appendChild(doc.createTextNode(resultSet.getString(i).trim()));
                }
                // now hang it off the parent
                row.appendChild(column);
            }
            rowSet.appendChild(row);
        }
        
        // Hang the whole thing off the root node
        application.appendChild(rowSet);
        // The document root is glicApplication, containing rowset and then one row element per
        // result row, numbered from 1.
        doc.appendChild(application);
        return doc;
    }    
    
    /**
     * A convenience method to execute database update for a given statement.
     * @param stmt 			-  the statement with data source, SQL and parameters
     * @return the number of updated rows.
     * @throws GlicException.
     */
    public static int executePersistenceQuery(SimpleStatement stmt)
    throws GlicException
    {
    	return executePersistenceQuery(stmt.getJNDIName(), stmt.getSQL(), stmt.getParameters());
    }
}
