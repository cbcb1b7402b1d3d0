package com.welvalia.ea.cms;

import java.io.IOException;

/**
 * Handles the rewriting of URL requests so they will work 
 * on the local server and not from the CMS server.
 * 
 */

public interface CMSURLRewriter {

    /**
     * Rewrites links in HTML returned by the server so they point at the local server. The web
     * root and request context are used to build the new paths.
     */
    public String rewriteHTML(String sHTML, String sWebRoot,
                              String sRequestContext) throws IOException;

    /**
     * Same as the three-argument form, but without a request context.
     */
    public String rewriteHTML(String sHTML, String sWebRoot) throws IOException;

    public String rewriteHTML(String sHTML) throws IOException;
}
