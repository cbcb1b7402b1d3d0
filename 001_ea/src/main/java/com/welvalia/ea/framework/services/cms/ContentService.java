package com.welvalia.ea.framework.services.cms;

import com.welvalia.ea.cms.CMSConnection;
import com.welvalia.ea.cms.CMSException;
import com.welvalia.ea.framework.config.ServiceConfig;
import com.welvalia.ea.framework.util.JNDIFactory;

import java.net.URL;
import java.util.HashMap;

import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This service is used to encapsulate all the logic and persistence
 * around a particular ECM connection.  This could represent Lotus
 * Content Management (LCM) such as Workplace Web Content Management (WCM) 
 * or Digital Asset Management (DAM) as well as other ECM services.
 */
public class ContentService extends ServiceConfig {

    /**
     *  JNDI name used to look up the Lotus CMS ECM server URL.
     */
    private String jndiServerURL;    
    
    /**
     *  JNDI name used to look up the application path on the WAS server as
     *  registered to the CM server.
     */
    private String jndiWebRootURL;    
    
    /**
     *  JNDI lookup name to retrieving the Lotus CMS ECM server host.
     */
    private String jndiServerReference;
    
    /**
     *  Lotus CMS ECM server socket reference built from host and port.
     */    
    private String hostReference;

    /**
     *  Stores the application root for entry into CM
     */
    private String webRoot;

    /**
     *  Stores the CM server URL
     */    
    private String serverURL;
    
    /**
     * Structure for storing a list of pre-configured Queries against the
     * CMS content repository.
     */
    private HashMap queries = new HashMap();
    
    /**
     * Structure for storing a list of pre-configured Publish Requests against
     * the CMS content repository.
     */
    private HashMap publishRequests = new HashMap();
    
    /** 
     * Common logging framework.
     */
    protected transient Log log = LogFactory.getLog("com.welvalia.ea.framework.services.cms.ContentService");
    
    /**
     * Calls the super and preloads the servicetype of this implementing class. 
     */
    public ContentService() {
        super();
        // The service type is fixed at construction so every ContentService reports "CONTENT"
        // before any configuration is applied.
        setServiceType("CONTENT");
    }
    
    /**
     * Adds a configured ContentQuery to the internal queries instance 
     * variable.  In addition it sets this ContentService as the parent of the 
     * ContentQuery.
     * 
     * @param query a reference to the object being added to the private
     * queries list.
     */
    public void addQueryConfig(ContentQuery query) {
        if (getLogger().isDebugEnabled()) {
            getLogger().debug(new StringBuffer("[ContentService]: method :addQueryConfig : ContentQuery : ").append( query.getName()).toString());
        }
        // Queries can only be added before freeze(); once the inherited configured flag is set,
        // the registry is read-only.
        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }
        // A query with the same name as an existing one replaces it; the earlier query keeps this
        // service as its parent.
        synchronized (queries) {
            // The name is read before the put, so a null query fails with NullPointerException in
            // the debug log or here.
            queries.put(query.getName(), query);
            query.setParent(this);
        }
    }
    
    /**
     * Finds the ContentQuery from the internally held queries collection by
     * the ContentQuery name.
     * 
     * @param queryName the name of the pre-configured ContentQuery to find 
     * and return.  
     * 
     * @return a reference to the pre-configured ContentQuery if found,
     * otherwise a null reference is returned.
     */
    public ContentQuery findQuery(String queryName) {
        if (getLogger().isDebugEnabled()) {
            getLogger().debug(new StringBuffer("[ContentService]: method :findQuery : queryName : ").append( queryName).toString());
        }
        // A null name returns null rather than being passed to the map lookup.
        if (queryName != null)
            return (ContentQuery) queries.get(queryName);
        else
            return null;
    }

    /**
     * Retrieves all of the pre-configured ContentQuery instances and returns 
     * them to the caller in an array.
     * 
     * @return reference to an array of all pre-configured ContentQuery 
     * instances.
     */
    public ContentQuery[] findContentQueries() {
        // Sizing the array to the map lets toArray fill it in place; an empty registry yields a
        // zero-length array, never null.
        ContentQuery[] results = new ContentQuery[queries.size()];
        // The array is a snapshot, so callers can iterate it without holding the queries lock.
        return (ContentQuery[]) queries.values().toArray(results);
    }

    /**
     * Adds a pre-configured ContentPublish instance to the private multi-value
     * publishRequests field.  This method also sets this ContentService as the 
     * parent of the submitted publish instance.  
     * 
     * @param publish a reference to the pre-configured ContentPublish instance.
     */
    public void addPublishConfig(ContentPublish publish) {
        if (getLogger().isDebugEnabled()) {
            getLogger().debug(new StringBuffer("[ContentService]: method :addPublishConfig : ContentPublish : ").append( publish.getName()).toString());
        }
        // Publish requests follow the same freeze rule as queries and cannot be added after
        // configuration is locked.
        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }
        synchronized (publishRequests) {
            // A duplicate publish name overwrites the previous entry.
            publishRequests.put(publish.getName(), publish);
            publish.setParent(this);
        }
    }

    /**
     * Finds a pre-configured ContentPublish instance based upon the publish 
     * request name that was configured.  If a reference to the publish request is found, 
     * it is returned, otherwise a null reference is returned.
     * 
     * @param publishName the name of the pre-configured ContentPublish instance
     * @return a reference to a pre-configured ContentPublish instance if 
     * found, otherwise null.
     */
    public ContentPublish findPublish(String publishName) {
        if (getLogger().isDebugEnabled()) {
            getLogger().debug(new StringBuffer("[ContentService]: method :findPublish : publishName : ").append( publishName).toString());
        }
        if (publishName != null)
            return (ContentPublish) publishRequests.get(publishName);
        else
            return null;
    }

    /**
     * Retrieves all of the pre-configured ContentPublish instances and returns 
     * the list to the caller.
     * 
     * @return reference to an array of pre-configured ContentPublish instances. 
     */
    public ContentPublish[] findContentPublishRequests() {
        // An empty set of publish requests yields a zero-length array.
        ContentPublish[] results = new ContentPublish[publishRequests.size()];
        return (ContentPublish[]) publishRequests.values().toArray(results);
    }
    
    /**
     * Returns a CMSConnection instance for the configured Lotus CMS host,
     * initialized with the web root and the passed user and password.
     * 
     * @param userName the username to be used against the CMSServer.
     * @param password the password to be used against the CMSServer.
     * 
     * @return an initialized CMSConnection instance. 
     * 
     * @throws CMSException if a Lotus CMS error occurs while initializing the connection.
     * @throws NamingException if locating host name or web root fail.
     */
    public com.welvalia.ea.cms.CMSConnection getConnection(String userName, String password) throws CMSException, NamingException {
        if (getLogger().isDebugEnabled()) {
            getLogger().debug(new StringBuffer("[ContentService]: method :getConnection : userName : ").append( userName).toString());
        }
        // The host reference is resolved before the connection is built, so a JNDI failure
        // surfaces as NamingException before any CMS work starts.
        String reference = getHostReference();
long startTime = System.currentTimeMillis();
        CMSConnectionImpl connection = new CMSConnectionImpl(reference);
        // Initialization uses the cached web root; the first call may also perform a JNDI lookup
        // for it, which is included in the timing below.
        connection.init(getWebRoot(),userName, password) ;
long endTime = System.currentTimeMillis();
if (getLogger().isDebugEnabled()) {
	// Elapsed time is reported in milliseconds and in whole seconds by integer division, so 1500
	// ms logs as 1 second.
	getLogger().debug(new StringBuffer("[ContentService]: method :getConnection : Time Spent in this method for both init and validation :").append( endTime-startTime).append( "  milliseconds OR ").append( ((endTime-startTime)/1000)).append( " seconds").toString());
}
        return connection;
    }
    
    /**
     * Returns the JNDI name used to look up the Lotus CMS server URL.
     * 
     * @return the JNDI name of the Lotus CMS server URL. 
     */
    public String getJndiServerURL() {
        if (getLogger().isDebugEnabled()) {
            getLogger().debug(new StringBuffer("[ContentService]: method :getJndiServerURL : jndiServerURL : ").append( jndiServerURL).toString());
        }
        return jndiServerURL;
    }
    
    /**
     * Sets the JNDI name used to look up the Lotus CMS server URL, raising a 
     * configuration exception if the state has been frozen.
     * 
     * @param jndiServerURL the JNDI name of the Lotus CMS server URL. 
     */
    public void setJndiServerURL(String jndiServerURL) {
        // Once the service is frozen, the JNDI name cannot change, which keeps the cached server
        // URL consistent with it.
        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }
        this.jndiServerURL = jndiServerURL;
    }    

    /**
     * Returns the JNDI name used to look up the Lotus CMS server web root URL.
     * 
     * @return the JNDI name of the Lotus CMS server web root URL. 
     */
    public String getJndiWebRootURL() {
        if (getLogger().isDebugEnabled()) {
            getLogger().debug(new StringBuffer("[ContentService]: method :getJndiWebRootURL : jndiWebRootURL : ").append( jndiWebRootURL).toString());
        }
        return jndiWebRootURL;
    }
    
    /**
     * Sets the JNDI name used to look up the Lotus CMS server web root URL, 
     * raising a configuration exception if the state has been frozen.
     * 
     * @param jndiWebRootURL the JNDI name of the Lotus CMS server web root URL. 
     */
    public void setJndiWebRootURL(String jndiWebRootURL) {
        // Once frozen, the web root JNDI name is fixed, matching the cached webRoot value.
        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }
        this.jndiWebRootURL = jndiWebRootURL;
    }    

    /**
     * Retrieves the Lotus CMS server URL by JNDI and builds a socket reference
     * of the form "socket:host:port" from it.  This value is then set into the
     * local reference as well as returned.
     * 
     * @return the Lotus CMS server socket reference 
     * 
     * @throws NamingException if JNDI look up of server fails.
     */
    private String getHostReference() throws NamingException {
        // The lookup runs only once; after that the cached value is returned even if the JNDI
        // entry changes.
        if (hostReference == null) {
            URL url = (URL) JNDIFactory.lookup(jndiServerReference);
            // For a URL with host cms.local and port 8080 this gives "socket:cms.local:8080"; a
            // URL without an explicit port takes its protocol's default port.
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            hostReference = new StringBuffer("socket:").append( url.getHost()).append( ":").append( port).toString();
        }
        return hostReference;
    }
    
    /**
     * Retrieves the Lotus CMS server web root as found in the JNDI tree, sets
     * its external form into the local instance variable and returns it.
     * 
     * @return the lotus CMS server web root 
     * 
     * @throws NamingException if JNDI look up of server fails.
     */
    public String getWebRoot() throws NamingException {
        // Cached after the first successful lookup; a failed lookup leaves it null so the next
        // call retries.
        if (webRoot == null) {
            URL url = (URL) JNDIFactory.lookup(jndiWebRootURL);
            webRoot = url.toExternalForm();        
        }
        if (getLogger().isDebugEnabled()) {
            getLogger().debug(new StringBuffer("[ContentService]: method :getWebRoot : webRoot : ").append( webRoot).toString());
        }
        return webRoot;
    }    
    
    /**
     * Retrieves the Lotus CMS server URL as found in the JNDI tree and sets it
     * into the local instance variable and returns it.
     * 
     * @return the Lotus CMS server URL 
     * 
     * @throws NamingException if JNDI look up of server fails.
     */
    public String getServerURL() throws NamingException {
        // Cached after the first successful lookup; a failed lookup leaves it null so the next
        // call retries.
        if (serverURL == null) {
            URL url = (URL) JNDIFactory.lookup(jndiServerURL);
            serverURL = url.toExternalForm(); 
        }
        if (getLogger().isDebugEnabled()) {
            getLogger().debug(new StringBuffer("[ContentService]: method :getServerURL : serverURL : ").append( serverURL).toString());
        }
        return serverURL;
    }    
    
    /**
     * Retrieves the JNDI string used to look up the Lotus CMS server host name 
     * prior to socket appending.
     * 
     * @return the JNDI name of the Lotus CMS server host. 
     */
    public String getJndiServerReference() {
        if (getLogger().isDebugEnabled()) {
            getLogger().debug(new StringBuffer("[ContentService]: method :getJndiServerReference : jndiServerReference : ").append( jndiServerReference).toString());
        }
        return jndiServerReference;
    }
    
    /**
     * Sets the JNDI string into the local reference to be used to look up the 
     * Lotus CMS server host name prior to socket appending.
     * 
     * @param jndiServerReference the JNDI name of the Lotus CMS server host. 
     */
    public void setJndiServerReference(String jndiServerReference) {
        // Changing the host JNDI name after freeze is refused, since hostReference may already be
        // cached from it.
        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }
        this.jndiServerReference = jndiServerReference;
    }

    /**
     * Retrieves the Common logging framework.
     * 
     * @return Common logging framework.
     */
    public Log getLogger() {
        return this.log;
    }
    
    /**
     * Freezes all the queries as well as the publish request.
     */
    public void freeze() {
        // The service freezes itself first so no query or publish request can be added while the
        // children are being frozen.
        super.freeze();
        ContentQuery[] contentQueries = findContentQueries();
        // Queries and publish requests are frozen from array snapshots, so an empty registry is
        // simply skipped.
        for (int i = 0; i < contentQueries.length; i++)
            contentQueries[i].freeze();
        ContentPublish[] contentPublishes = findContentPublishRequests();
        for (int i = 0; i < contentPublishes.length; i++)
            contentPublishes[i].freeze();
    }    
    
}
