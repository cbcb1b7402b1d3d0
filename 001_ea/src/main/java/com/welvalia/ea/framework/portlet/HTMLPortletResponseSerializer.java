/*
 * Turns links in HTML output into portlet action URIs when they match the application's wildcard
 * servlet mappings. processURLAttribute and processCMSURL both call obtainActionURL. When it
 * returns null, the parent behaviour or the unchanged URL is used instead. The mappings are read
 * lazily from a context attribute and cached in a field.
 */
package com.welvalia.ea.framework.portlet;

import com.welvalia.ea.framework.view.ResponseProxy;
import com.welvalia.ea.framework.view.response.HTMLResponseSerializer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpUtils;

import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletURI;
import org.xml.sax.helpers.AttributesImpl;

public class HTMLPortletResponseSerializer extends HTMLResponseSerializer
{
	/**
	 * Cached prefix/suffix pairs. This stays null until the first lookup and is read again on each
	 * call while the context attribute is absent.
	 */
	private String[][] urlMappings;
	
	public HTMLPortletResponseSerializer(ResponseProxy responseProxy) throws IOException
	{
		super(responseProxy);
	}
	
    protected AttributesImpl processURLAttribute(AttributesImpl attributes,
                                                 int position,
                                                 String url)
    {
        // A non-null result replaces the attribute value at position in place; otherwise the
        // parent serializer handles the URL.
        String actionURL = obtainActionURL(url);
        if(actionURL != null)
            attributes.setValue(position, actionURL);
        else
            return super.processURLAttribute(attributes,position,url);
        return attributes;
    }

    protected String processCMSURL(String url)
    {
        String actionURL = obtainActionURL(url);
        if(actionURL != null)
        	return actionURL;
        else
            return url;
    }

    private String obtainActionURL(String url){
        String queryString = null;                // action query string
        // Example: "/app/x.do?a=1&a=2" splits into the path "/app/x.do" and the query "a=1&a=2".
        int indexQ = url.indexOf("?");
        if(indexQ >= 0) {
            queryString = url.substring(indexQ+1);
            url = url.substring(0,indexQ);
        }
        String actionURL = null;
        if (urlMappings == null)
            urlMappings = (String[][]) getResponseProxy().getContext().getAttribute("com.welvalia.ea.framework.globals.URL_MAPPINGS");
        if (urlMappings == null) {
            if (log.isErrorEnabled()) {
            	getLogger().error("URL Mappings attribute is NULL");
            }
        }
        // URLs containing "://" never match in isActionURL, so they yield null and keep their
        // default handling.
        if(urlMappings != null && PortalHelper.isActionURL(url,urlMappings))
        {
            PortletResponse portletResponse = (PortletResponse)response;
            PortletURI actionURI = portletResponse.createURI();    // create the action URI
              if (queryString != null){
                  // Each value of a repeated key, such as both a=1 and a=2, is added as a separate
                  // parameter.
                  Hashtable parameters =  HttpUtils.parseQueryString(queryString);

                  Enumeration keys =  parameters.keys();
                  Object key;
                  String[] keyValues;
                  while (keys.hasMoreElements()) {
                      key = keys.nextElement();
                      keyValues = (String[]) parameters.get(key);
                      for (int i = 0; i < keyValues.length; i++){
                          actionURI.addParameter ((String)key, keyValues [i]);
                      }
                  }
              }
            // Slashes in the path become "@@", so "/app/x.do" becomes "@@app@@x.do", which is
            // carried as the action name.
            actionURI.addAction(PortalHelper.encodedAction(url));
            actionURL = actionURI.toString();
        }
        return actionURL;
    }


}
