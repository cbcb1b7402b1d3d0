package com.welvalia.ea.framework.util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Resolves the URI for document() function call in XSLT
 */
class XSLTURIResolver implements URIResolver {
	/**
	 * Relative hrefs resolve against this URL, not against the base argument of resolve.
	 */
	private URL defaultBaseURL;
	private URL relativeURL;
	private String hrefPrevious;

	/**
	 * Constructor to set the URL for all relative document ref
	 */
	XSLTURIResolver(String strURL) throws MalformedURLException {
		defaultBaseURL = new URL(strURL);
	}

	/**
	 * Constructor
	 */
	XSLTURIResolver(URL baseURL) {
		defaultBaseURL = baseURL;
	}

	/**
	 * Method called by XSLT to resolve the document URI
	 */
	public Source resolve(String href, String base) throws TransformerException {

		try {
			// An absolute href replaces defaultBaseURL entirely; a relative one is joined to it,
			// for example "b.xml" against ".../x/a.xsl" gives ".../x/b.xml".
			URL url = new URL(defaultBaseURL, href);

			if (base != null) {
				// Stores state on a shared resolver that may be cached; it is never read here.
				hrefPrevious = href;
			}

			return new StreamSource(url.openStream());
		} catch (java.net.MalformedURLException mue) {
			throw new TransformerException(mue.getMessage());
		} catch (java.io.IOException ioe) {
			throw new TransformerException(ioe.getMessage());
		}

	}

}
