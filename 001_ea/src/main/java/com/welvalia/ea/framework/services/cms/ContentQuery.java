/*
 * Holds one configured query: a name, a query type, an optional action URL and a map of decoded
 * parameter templates. Each execute-style method creates a statement on the given connection, sets
 * IdcService to the query type and merges the templates with the caller's values through
 * ContentHelper.mergeData. Each then reads a different result: the SearchResults result set, the
 * file text with its links rewritten, the raw file bytes, the plain response string, or the
 * dOption values of OptionList. All of them except getString first check that queryType matches
 * and throw CMSException if it does not. The setters fail after freeze, and the parent must be set
 * before any method that logs.
 */
package com.welvalia.ea.framework.services.cms;

import com.welvalia.ea.cms.CMSConnection;
import com.welvalia.ea.cms.CMSException;
import com.welvalia.ea.cms.CMSResultSet;
import com.welvalia.ea.cms.CMSStatement;
import com.welvalia.ea.cms.CMSURLRewriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

public class ContentQuery
{
    /**
     * Keyed by parameter type; get reads single entries and mergeData walks all the keys when
     * building a statement.
     */
    private HashMap parameters = new HashMap();

    // attributes from config
    private String name;

    private String queryType;

    private String actionURL;

    // config holder
    private ContentService parent;

    // flag to indicate the freeze status
    private boolean configured = false;

    public void addParameter( String type, String value )
    {
        // Stored decoded, with '#' turned into angle brackets and single quotes doubled, so later
        // use as a MessageFormat pattern gives back literal quotes.
        value = ContentHelper.decode( value );
        parameters.put( type, value );
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        if ( configured )
            throw new IllegalStateException( "Configuration is frozen" );
        this.name = name;
    }

    public String getQueryType()
    {
        return queryType;
    }

    public void setQueryType( String queryType )
    {
        if ( configured )
            throw new IllegalStateException( "Configuration is frozen" );
        this.queryType = queryType;
    }

    public ContentService getParent()
    {
        return parent;
    }

    public void setParent( ContentService parent )
    {
        if ( configured )
            throw new IllegalStateException( "Configuration is frozen" );
        this.parent = parent;
    }

    /**
     * Returns the configured value for the specified parameter type.
     * 
     * @param parameterType
     * @return the parameter value
     */
    public String get( String parameterType )
    {
        // Even a plain lookup logs through the parent, so the parent must be set; an unknown type
        // returns null.
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentQuery]: method :get : parameterType : " + parameterType );
        return (String) parameters.get( parameterType );
    }

    /**
     * Execute & return the Result Set<br>
     * used in query type GET_SEARCH_RESULTS.
     * 
     * @param connection
     * @param values
     * @return CMSResultSet containing the search results
     */
    public CMSResultSet execute( CMSConnection connection, Map values ) throws CMSException
    {
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentQuery]: method :execute : Query Type : " + queryType + " : Start" );

        // The type is checked before the connection, so a wrong type is reported even when the
        // connection is null.
        if ( !"GET_SEARCH_RESULTS".equals( queryType ) )
            throw new CMSException( " Query Type " + queryType + " specified does not "
                + " implement this execute method " );

        if ( connection == null )
            throw new CMSException( "Connection is null" );
        // The timing covers creating, merging and executing the statement; at 1500 ms the log
        // shows "1500 milliseconds OR 1 seconds" because the seconds use integer division.
        long startTime = System.currentTimeMillis();
        CMSStatement statement = connection.createStatement();

        statement.add( "IdcService", queryType );

        ContentHelper.mergeData( statement, parameters, values );

        statement.execute();
        long endTime = System.currentTimeMillis();
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentQuery]: method :execute : Time Spent in this method :" + ( endTime - startTime )
                    + "  milliseconds OR " + ( ( endTime - startTime ) / 1000 ) + " seconds" );

        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentQuery]: method :execute : status message : "
                    + statement.getParameter( "StatusMessage" ) );

        // Only the result set named SearchResults is returned; any other result sets in the
        // response are not read here.
        return statement.getCMSResultSet( "SearchResults" );
    }

    /**
     * Execute & return the File Contents any URL converted for server access<br>
     * used in query type GET_FILE.
     * 
     * @param connection
     * @param values
     * @return String containing file data
     */
    public String getFile( CMSConnection connection, Map values ) throws CMSException
    {
        // Passing null makes the three-argument overload fall back to the configured actionURL.
        return getFile( connection, values, null );
    }

    /**
     * Execute & return the File Contents and URLs converted as per the actionUrl<br>
     * used in query type GET_FILE.
     * 
     * @param connection
     * @param values
     * @param actionURL
     * @return String representing the complete File Content
     */
    public String getFile( CMSConnection connection, Map values, String actionURL )
        throws CMSException
    {
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentQuery]: method :getFile : Query Type : " + queryType );
        if ( !"GET_FILE".equals( queryType ) )
            throw new CMSException( " Query Type " + queryType + " specified does not "
                + " implement this execute method " );

        // An explicit argument wins over the configured value; only null triggers the fallback.
        if ( actionURL == null )
            actionURL = getActionURL();

        long startTime = System.currentTimeMillis();
        CMSStatement statement = connection.createStatement();
        statement.add( "IdcService", queryType );
        ContentHelper.mergeData( statement, parameters, values );
        // The raw response text is taken as the file body and then handed to the rewriter.
        String fileData = statement.getResponse();
        // rewrite url on server-based url
        CMSURLRewriter rewriter;
        try
        {
            // If the connection supplies no rewriter, the file text is returned exactly as the
            // server sent it; otherwise links are rewritten against the parent's server URL and
            // the chosen action URL.
            rewriter = connection.getURLRewriter();
            if ( rewriter != null )
                fileData = rewriter.rewriteHTML( fileData, getParent().getServerURL(), actionURL );
        }
        catch (NamingException ne)
        {
            // Only the message is carried into CMSException; the original exception is not
            // attached as a cause.
            throw new CMSException( ne.getMessage() );
        }
        catch (IOException ioe)
        {
            throw new CMSException( ioe.getMessage() );
        }
        // release the temporary reference.
        rewriter = null;
        // Unlike execute, this timing includes the HTML rewriting.
        long endTime = System.currentTimeMillis();
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentQuery]: method :getFile (CMSConnection connection, Map values, String actionURL) : Time Spent in this method :"
                    + ( endTime - startTime ) + "  milliseconds OR " + ( ( endTime - startTime ) / 1000 )
                    + " seconds" );

        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentQuery]: method : getFile : status message : "
                    + statement.getParameter( "StatusMessage" ) );

        return fileData;
    }

    /**
     * Execute & return the File Contents as byte[] <br>
     * used in query type GET_FILE.
     * 
     * @param connection
     * @param values
     * @return byte[] representing the complete File Content
     */
    public byte[] getFileData( CMSConnection connection, Map values ) throws CMSException
    {
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentQuery]: method :getFileData : Query Type : " + queryType );

        // Same type check as getFile, but the bytes are returned without any rewriting.
        if ( !"GET_FILE".equals( queryType ) )
            throw new CMSException( " Query Type " + queryType + " specified does not "
                + " implement this execute method " );
        long startTime = System.currentTimeMillis();
        CMSStatement statement = connection.createStatement();
        statement.add( "IdcService", queryType );

        ContentHelper.mergeData( statement, parameters, values );

        byte[] fileData = statement.getResponseAsBytes();
        long endTime = System.currentTimeMillis();
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentQuery]: method :getFileData (CMSConnection connection, Map values) : Time Spent in this method :"
                    + ( endTime - startTime ) + "  milliseconds OR " + ( ( endTime - startTime ) / 1000 )
                    + " seconds" );
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentQuery]: method : getFileData : status message : "
                    + statement.getParameter( "StatusMessage" ) );

        return fileData;
    }

    /**
     * Execute & return the server's answer as a String.
     * 
     * @param connection
     * @param values
     * @return String containing the response
     */
    public String getString( CMSConnection connection, Map values ) throws CMSException
    {
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentQuery]: method :getString : Query Type : " + queryType );
        // There is no type check here, so this works with any configured query type.
        CMSStatement statement = connection.createStatement();
        statement.add( "IdcService", queryType );
        ContentHelper.mergeData( statement, parameters, values );
        return statement.getResponse();
    }

    /**
     * Execute & return the option values (field dOption of the result set OptionList)<br>
     * used in query type GET_OPTION_LIST.
     * 
     * @param connection
     * @param values
     * @return List of option values
     */
    public List executeList( CMSConnection connection, Map values ) throws Exception
    {
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentQuery]: method :executeList : Query Type : " + queryType );

        // executeList is declared to throw Exception, so callers must catch more than
        // CMSException.
        if ( !"GET_OPTION_LIST".equals( queryType ) )
            throw new CMSException( " Query Type " + queryType + " specified does not "
                + " implement this execute method " );

        CMSStatement statement = connection.createStatement();
        statement.add( "IdcService", queryType );
        ContentHelper.mergeData( statement, parameters, values );
        statement.execute();
        List options = new ArrayList();
        CMSResultSet resultSet = statement.getCMSResultSet( "OptionList" );
        // The loop continues while first() or next() reports a row; a missing OptionList or an
        // empty one gives an empty list, and each row adds its dOption value.
        for ( boolean row = resultSet != null && resultSet.first(); row; row = resultSet.next() )
            options.add( resultSet.getStringValue( "dOption" ) );
        return options;
    }

    public String getActionURL()
    {
        // This getter logs through the parent as well, and getFile calls it when no action URL is
        // passed.
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentQuery]: method :getActionURL : actionURL : " + actionURL );
        return actionURL;
    }

    public void setActionURL( String actionURL )
    {
        if ( configured )
            throw new IllegalStateException( "Configuration is frozen" );
        this.actionURL = actionURL;
    }

    public void freeze()
    {
        // Freezing is one-way and blocks only the setters; addParameter still changes the
        // parameters afterwards.
        configured = true;
    }

}
