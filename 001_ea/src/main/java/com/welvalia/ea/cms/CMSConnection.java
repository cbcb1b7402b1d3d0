package com.welvalia.ea.cms;

/**
 * Represents a connection to the CMS server
 * 
 */

public interface CMSConnection {
    CMSStatement createStatement() throws CMSException;
    /**
     * Ends the connection; statements created from it should not be used afterwards.
     */
    void close() throws CMSException;
    CMSURLRewriter getURLRewriter() throws CMSException;
    /**
     * The rewriter is stored on the connection so that every statement it creates can share it.
     */
    void setURLRewriter(CMSURLRewriter rw);
}
