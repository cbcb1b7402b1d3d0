package com.welvalia.ea.framework.config;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;

import org.apache.commons.digester.Digester;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GlicDigester extends Digester {

	
	/** Construct a new instance using the default parser
	 * 
	 *
	 */
    public GlicDigester() {
        super();
    }
    
    /** Construct a new digester with a specified parser instance.
	 * 
	 *
	 */
	public GlicDigester(SAXParser parser) {
		
		super(parser);
	}
	
	/** Construct a new digester with the specified XML reader instance.
	 * 
	 * @param reader
	 */
	public GlicDigester(XMLReader reader){
		super(reader);
	}

    /**
     * Return the set of DTD URL registrations, keyed by public identifier, as
     * a <code>HashMap</code>.
     */
    public HashMap getInternalRegistrations() {
        return (this.dtds);
    }
  

  /**
   * The fallback looks up the system identifier in the map that register() keys by public
   * identifier. It matches only when a system identifier was registered as the key.
   */
  public InputSource resolveEntity(String publicId,
           String systemId)
		throws SAXException {
		
		InputSource is = null;
		boolean debug = log.isDebugEnabled();
		
		is = super.resolveEntity(publicId,systemId);
		// The parent's resolution wins. This map is consulted only when the parent returns null.
		if (is != null) {
			return is;
		}
	
		
		String dtdURL = null;
		// Try to find the DTD by its system identifier
		if (dtdURL == null) {
			if (systemId != null) {
				if (debug) {
					log.debug("System ID is " + systemId);
				}
				dtdURL = (String) this.dtds.get(systemId);
			}
		}
		// Not registered, let the parser use the system identifier
		if (dtdURL == null) {
			if (log.isDebugEnabled())
				log.debug(" Not registered, use system identifier");
			// Returning null tells the parser to fetch the system identifier itself.
			return (null);
		}
		// Return an input source to our alternative URL
		if (debug) {
			log.debug(" Resolving to alternate DTD '" + dtdURL + "'");
		}
		try {
			if (debug) {
				log.debug("URL is " + dtdURL);
			}
			URL url = new URL(dtdURL);
			InputStream stream = url.openStream();
			return (new InputSource(stream));
		} catch (Exception e) {
			throw createSAXException(e);
		}
	}
  
  /**
   * Register the specified DTD URL for the specified public identifier.
   *
   * @param publicId Public identifier of the DTD to be resolved
   * @param entityURL The URL to use for reading this DTD
   */
  public void register(String publicId, String entityURL) {
  	// Registered in both the parent's table and this map, so getInternalRegistrations can pass
  	// them on to another digester.
  	super.register(publicId,entityURL);
      dtds.put(publicId, entityURL);
  }
   
  
  public void setInternalRegistrations(HashMap newDtds){
  	// The given map is kept as is, so two digesters given the same map share later registrations.
  	this.dtds = newDtds;
  }

  /**
   * Registered DTD locations. The key is the identifier of the DTD,
   * and the value is the URL to read.
   */
  private HashMap dtds = new HashMap();	
}
