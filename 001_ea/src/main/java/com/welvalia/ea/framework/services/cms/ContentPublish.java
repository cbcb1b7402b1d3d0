/*
 * Holds one configured publish operation: a name, a publish type and a map of decoded parameter
 * templates. checkIn and checkOut each create a statement on the caller's connection, set
 * IdcService to the publish type, merge the templates with the caller's values through
 * ContentHelper.mergeData, execute, and return the server's StatusCode as an int. The setters
 * throw once freeze has been called, but addParameter does not check the flag. The parent must be
 * set before checkIn or checkOut, because both log through its logger.
 */
package com.welvalia.ea.framework.services.cms;

import com.welvalia.ea.cms.CMSConnection;
import com.welvalia.ea.cms.CMSException;
import com.welvalia.ea.cms.CMSStatement;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ContentPublish
{
    /**
     * Keyed by parameter type; mergeData walks these keys, so only parameters added here are sent
     * with a statement.
     */
    private HashMap parameters = new HashMap();

    // attributes from config
    private String name;

    private String publishType;

    // config holder
    private ContentService parent;

    // flag to indicate the freeze status
    private boolean configured = false;

    public void addParameter( String type, String value )
    {
        // Decoding here turns alternating '#' into '<' and '>' and doubles single quotes, so the
        // stored value is ready to be a MessageFormat pattern in mergeData; for example "#a#'x'"
        // is stored as "<a>''x''" and later formats back to "<a>'x'".
        value = ContentHelper.decode( value );
        parameters.put( type, value );
    }

    /**
     * checkin
     * 
     * @param connection
     * @param values
     * @param fileName
     * @param m_file
     * @return the status code
     */
    public int checkIn( CMSConnection connection, Map values, String fileName, InputStream m_file )
        throws CMSException
    {
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentPublish]: method :checkIn : publishType : " + publishType );

        // Only these two types are accepted; any other configured type, including null, fails here
        // before the connection is checked.
        if ( !"CHECKIN_NEW".equals( publishType ) && !"CHECKIN_UNIVERSAL".equals( publishType ) )
            throw new CMSException( " Publish Type " + publishType + " specified does not "
                + " implement this execute method " );

        if ( connection == null )
            throw new CMSException( "Connection is null" );

        CMSStatement statement = connection.createStatement();

        statement.add( "IdcService", publishType );

        // values may be null; mergeData then uses each configured template with no arguments.
        ContentHelper.mergeData( statement, parameters, values );

        // The file is attached after all parameters are merged and before execute, so it travels
        // with the same request.
        statement.serverAddFile( "primaryFile", fileName, m_file, 0L );

        statement.execute();
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentPublish]: method :checkIn : status message : "
                    + statement.getParameter( "StatusMessage" ) );
        // parseInt throws NumberFormatException if StatusCode is missing or not numeric, after the
        // request has already run.
        return Integer.parseInt( statement.getParameter( "StatusCode" ) );
    }

    /**
     * Checkout by name
     * 
     * @param connection
     * @param values
     * @return the status code
     */
    public int checkOut( CMSConnection connection, Map values ) throws CMSException
    {
        return checkOut( connection, values, null );
    }

    /**
     * Checkout by name
     * 
     * @param connection
     * @param values
     * @param toFile
     * @return the status code
     */
    public int checkOut( CMSConnection connection, Map values, String toFile ) throws CMSException
    {
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentPublish]: method :checkOut : publishType : " + publishType );
        // Checkout accepts only CHECKOUT_BY_NAME, so one ContentPublish cannot serve both check-in
        // and checkout.
        if ( !"CHECKOUT_BY_NAME".equals( publishType ) )
            throw new CMSException( " Publish Type " + publishType + " specified does not "
                + " implement this execute method " );

        if ( connection == null )
            throw new CMSException( "Connection is null" );

        CMSStatement statement = connection.createStatement();

        statement.add( "IdcService", publishType );

        ContentHelper.mergeData( statement, parameters, values );

        statement.execute();
        if ( getParent().getLogger().isDebugEnabled() )
            getParent().getLogger().debug(
                "[ContentPublish]: method :checkOut : status message : "
                    + statement.getParameter( "StatusMessage" ) );

        return Integer.parseInt( statement.getParameter( "StatusCode" ) );
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        // Each setter refuses changes after freeze and throws IllegalStateException.
        if ( configured )
            throw new IllegalStateException( "Configuration is frozen" );
        this.name = name;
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

    public String getPublishType()
    {
        return publishType;
    }

    public void setPublishType( String publishType )
    {
        if ( configured )
            throw new IllegalStateException( "Configuration is frozen" );
        this.publishType = publishType;
    }

    public void freeze()
    {
        // Freezing is one-way; nothing in this class sets configured back to false.
        configured = true;
    }

}
