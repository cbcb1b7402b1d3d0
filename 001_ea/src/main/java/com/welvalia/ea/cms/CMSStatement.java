package com.welvalia.ea.cms;

import java.io.InputStream;
import java.util.Map;

/**
 * Represents a CMS service call.  Will call the CMS Server
 * with specified parameters and return the results as a Properties
 * object, as a binary stream or as XML.
 * 
 */

public interface CMSStatement {

    /**
     * Calls the service using the parameters set with add.
     */
    void execute() throws CMSException;
    /**
     * Uses the given parameter map for this call.
     */
    void execute(Map parms) throws CMSException;

    /**
     * Removes all parameters so the statement can be reused for another call.
     */
    void clear();

    void add(String key, String value);
    String remove(String key);

    CMSConnection getConnection() throws CMSException;
    String getParameter(String strParam);

    /**
     * Name should be one of the result-set names defined in CMSConstants, such as SearchResults.
     */
    CMSResultSet getCMSResultSet(String name) throws CMSException;
    String getResponse() throws CMSException;
    byte[] getResponseAsBytes() throws CMSException;

    /**
     * Attaches a file stream to the request under the given parameter name. The length is the
     * number of bytes in the stream.
     */
    void serverAddFile(String property, String fileName,
                                 InputStream fileStream, long length);
}
