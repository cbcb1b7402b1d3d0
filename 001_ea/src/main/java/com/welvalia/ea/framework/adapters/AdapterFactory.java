package com.welvalia.ea.framework.adapters;

import com.welvalia.ea.framework.adapters.cics.CICSAdapter;
import com.welvalia.ea.framework.adapters.jdbc.JDBCAdapter;
import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.util.NestedMap;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class will hold every adapter configuration in a nested structure. 
 * Adapters will be organized using two criterias:
 * - type (currently: JDBC & CICS)
 * - name (which must be unique within each adapter type)
 * 
 * The structure will be something like this:
 * 1-  level1 -> key: "jdbc"
 *    1-1  level2 -> key: jdbcAdapter.name
 * 2-  level1 -> key: "cics"
 *    2-1  level2 -> key: cicsAdapter.name
 * 
 * @see JDBCAdapter
 * @see CICSAdapter
 */
public class AdapterFactory {

    /** 
     * Apache Commons logging engine 
     */
    protected static transient Log log = LogFactory.getLog(AdapterFactory.class.getName());

	/** Every adapter is organized according to their types. */
	NestedMap adapters = null;

    /** The supported adapter'st types */
    public static final String TYPE_JDBC = "jdbc";
    public static final String TYPE_CICS = "cics";
    
    /** pointer back to GlicApplicationConfig. */
    GlicApplicationConfig glicApplicationConfig;
    
    //---------------------------------------------------------- Constructors

    /**
     * Default constructor
     */
    public AdapterFactory() {
        // Outer key is the adapter type, inner key the adapter name.
        adapters = new NestedMap();
    }

    /**
     * Adds a glic adapter to the list of adapters.
     * 
     * @param adapter representing adapter configuration.
     * @see GlicAdapter
     */
    public void addAdapter(GlicAdapter adapter) { 
        // Uses the type already set on the adapter; a second adapter with the same type and name
        // is stored under the same key.
        adapters.putEntry(adapter.getType(), adapter.getName(), adapter);
        // Copies the current config reference, so adapters added before setGlicApplicationConfig
        // keep null until doStartup sets it.
        adapter.setGlicApplicationConfig(this.getGlicApplicationConfig());
    }
    
    /**
     * Adds a JDBCAdapter to the list of adapters
     * 
     * @param adapter representing a JDBC adapter configuration
     * @see JDBCAdapter
     */
    public void addJDBCAdapter(JDBCAdapter adapter) {
        // The type is forced here so the JDBC key and later factory dispatch agree, whatever the
        // configuration said.
        adapter.setType(AdapterFactory.TYPE_JDBC);
        adapters.putEntry(AdapterFactory.TYPE_JDBC, adapter.getName(), adapter);
        adapter.setGlicApplicationConfig(this.getGlicApplicationConfig());
    }
    
    /**
     * Adds a CICSAdapter to the list of adapters.
     * 
     * @param adapter representing CICS adapter configuration.
     * @see CICSAdapter
     */
    public void addCICSAdapter(CICSAdapter adapter) { 
        // Forced to the CICS type for the same reason as JDBC adapters.
        adapter.setType(AdapterFactory.TYPE_CICS);
        adapters.putEntry(AdapterFactory.TYPE_CICS, adapter.getName(), adapter);
        adapter.setGlicApplicationConfig(this.getGlicApplicationConfig());
    }
    
    /**
     * Retrieve the desired adapter from the list
     * @param type adapter type
     * @param name adapter name
     * @returns the desired adapter if found, null otherwise
     */
    public GlicAdapter getAdapter(String type, String name) {
        return (GlicAdapter) adapters.getEntry(type, name);
    }
    
    /**
     * Retrieve the desired adapter from the list
     * @param name JDBC adapter name
     * @returns the desired JDBC adapter if found, null otherwise
     */
    public JDBCAdapter getJDBCAdapter(String name) {
        return (JDBCAdapter) adapters.getEntry(TYPE_JDBC, name);
    }
    
    /**
     * Retrieve the desired adapter from the list
     * @param name CICS adapter name
     * @returns the desired CICS adapter if found, null otherwise
     */
    public CICSAdapter getCICSAdapter(String name) {
        return (CICSAdapter) adapters.getEntry(TYPE_CICS, name);
    }
	

	public GlicApplicationConfig getGlicApplicationConfig() {
		return glicApplicationConfig;
	}

    
	public void setGlicApplicationConfig(GlicApplicationConfig glicApplicationConfig) {
		this.glicApplicationConfig = glicApplicationConfig;
	}
	
	/**
	 * At the start of the container, each adapter needs some 
	 * initial configuration, such as read their own property file.
	 * Here we call the doStartup method from each adapter available.
	 * This method must be invocated from the GlicApplicationConfig.
	 * 
	 * @param glicApplicationConfig a pointer back to GlicApplicationConfig object.
	 */
    public void doStartup(GlicApplicationConfig glicApplicationConfig) throws Exception{
        
    	GlicAdapter value = null;
    	// Only the jdbc and cics groups are started; adapters added under any other type through
    	// addAdapter are never started.
    	Iterator iter = adapters.getEntries(AdapterFactory.TYPE_JDBC);        
        // The null check covers a type with no adapters registered.
        while (iter != null && iter.hasNext()) {
            value = (GlicAdapter)iter.next();
            value.doStartup(glicApplicationConfig);
        }
        
        // CICS adapters start after all JDBC adapters.
        iter = adapters.getEntries(AdapterFactory.TYPE_CICS);        
        while (iter != null && iter.hasNext()) {
            value = (GlicAdapter)iter.next();
            value.doStartup(glicApplicationConfig);
        }

    }	

}
