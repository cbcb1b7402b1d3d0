package com.welvalia.ea.framework.services.cms;

import com.welvalia.ea.cms.CMSURLRewriter;
import com.welvalia.ea.framework.util.XHTMLHelper;
import com.welvalia.ea.framework.view.response.AttributeParameters;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.apache.xerces.parsers.AbstractSAXParser;
import org.apache.xml.serialize.BaseMarkupSerializer;
import org.apache.xml.serialize.HTMLSerializer;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * <p>
 * CMSURLRewriterImpl rewrites URLs for all hyperlinks and form actions in HTML
 * as per the server requirements.
 * </p>
 * 
 * <code> 
 * Attributes are modified for A,FORM,IMG,LINK,TD &INPUT.
 * - May throw a runtime exception if parsing can't be done.
 * </code>
 * 
 */
public class CMSURLRewriterImpl extends HTMLSerializer implements CMSURLRewriter
{

    private AbstractSAXParser htmlSAXParser;

    private String baseURI;

    private String actionURI;

    private CMSWriter writer;

    /** Flag indicating whether the Writer is active */
    private boolean bWriter;

    private AttributesImpl attributesImpl = new AttributesImpl();

    public CMSURLRewriterImpl()
    {
        htmlSAXParser = XHTMLHelper.getHTMLSAXParser();
        writer = new CMSWriter( this );
    }

    /**
     * @see com.welvalia.ea.cms.CMSURLRewriter#rewriteHTML(String,String,String)
     */
    public synchronized String rewriteHTML( String htmlText, String baseURI, String actionURI )
        throws IOException
    {
        // Base and action URI stay set on the instance and carry over to later calls that do not
        // pass them.
        setBaseURI( baseURI );
        setActionURI( actionURI );
        return rewriteHTML( htmlText );
    }

    /**
     * @see com.welvalia.ea.cms.CMSURLRewriter#rewriteHTML(String,String)
     */
    public synchronized String rewriteHTML( String htmlText, String baseURI )
        throws IOException
    {
        // The action URI is left as set by an earlier call; if it was never set, A and FORM links
        // take the non-action branch.
        setBaseURI( baseURI );
        return rewriteHTML( htmlText );
    }

    /**
     * @see com.welvalia.ea.cms.CMSURLRewriter#rewriteHTML(String)
     */
    public synchronized String rewriteHTML( String htmlText ) throws IOException
    {
        // A null base is rejected here because every relative URL is prefixed with it.
        if ( baseURI == null )
            throw new NullPointerException( "Base URI is null" );

        // The buffer is reused across calls, so it is cleared first; without this a second call
        // would return the previous page followed by the new one.
        writer.getBuffer().setLength( 0 );
        // Output goes through CMSWriter, which discards everything until the body start tag
        // switches writing on, so only the body contents are returned.
        setOutputCharStream( writer );
        try
        {
            // The parser and serializer are shared instance state, which is why every rewriteHTML
            // overload is synchronized.
            htmlSAXParser.setContentHandler( asContentHandler() );
            htmlSAXParser.parse( new InputSource( new StringReader( htmlText ) ) );
        }
        catch (SAXException se)
        {
            // Parse failures surface as unchecked exceptions with only the message kept, so
            // callers that expect IOException do not see them.
            throw new RuntimeException( "SAXException occured " + se.getMessage() );
        }
        writer.flush();
        // Closing a StringWriter has no effect, so toString still returns the buffered text
        // afterwards.
        writer.close();
        return writer.toString();
    }

    // Maps upper-case element names to the URL attribute that has to be rewritten
    private static HashMap urlElementAttributeMap = new HashMap();
    /**
     * Keys are upper case because lookups upper-case the SAX name; a value is either a plain
     * attribute name or an AttributeParameters holding a condition, and both kinds must be handled
     * in checkAndGetURLAttributeIndex.
     */
    static
    {
        //key value is the element and value is the attribute in the element that need to be modified 
        urlElementAttributeMap.put( "FORM", "action" );
        urlElementAttributeMap.put( "A", "href" );
        urlElementAttributeMap.put( "IMG", "src" );
        urlElementAttributeMap.put( "LINK", "href" );
        urlElementAttributeMap.put( "TD", "background" );
        // In INPUT Tag URL attributes are given while type==IMAGE
        //<INPUT TYPE="IMAGE">
        urlElementAttributeMap.put( "INPUT", new AttributeParameters( "src",
            new String[][] { { "type", "image" } } ) );
    }

    /**
     * For given SAX tag name checks and returns the index of its URL attribute
     * 
     * 
     * @param qName String containing a SAX tag name(for inputTag its INPUT)
     * @param atts the attributes of the element
     * @return index of the URL attribute, or -1 if there is none to rewrite.
     */
    protected int checkAndGetURLAttributeIndex( String qName, Attributes atts )
    {
        // get the corresponding URL attributes from the element map
        Object attribute = urlElementAttributeMap.get( qName.toUpperCase() );
        // default initialized to -1
        int index = -1;
        // if the attribute has to be changed for the current element
        if ( attribute != null )
        {
            // Conditional entries decide for themselves, so INPUT is rewritten only when its type
            // attribute matches image.
            if ( attribute instanceof AttributeParameters )
                index = ( (AttributeParameters) attribute ).checkAndGetAttributeIndex( atts);
            else
                // get the index in the attribute array of the attribute
                // that has to be changed for the current element
                index = atts.getIndex( (String) attribute );
        }
        return index;
    }

    /**
     * <p>
     * On the basis of the element start tag specified in the hashMap.URLs are
     * modified and all elements are printed.
     * </p>
     * 
     * <code>
     *  If the element not specified in the qName i.e. for a non URL element 
     *  then it is printed with no changes
     *  If the element is URL element start tag then relevant modifications
     *  done
     * </code>
     * 
     * @param namespaceURI
     * @param localName
     * @param qName
     * @param atts
     * @exception org.xml.sax.SAXException
     */
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
		// Before body, tags are passed to the serializer unchanged; CMSWriter is still switched
		// off, so they produce no output.
		if (!bWriter) {
			// Print the tag
			super.startElement(namespaceURI, localName, qName, atts);

			// Pending content is flushed before writing is enabled so that the body tag itself is
			// dropped and output starts with the first child.
			if (qName.equalsIgnoreCase("body")) {
				// The Writer should be enabled
				bWriter = true;
				// Flush
				try {
					content();
					_printer.flush();
				} catch (IOException ioe) {
					// bail
				}
				// Set writer
				writer.setWrite(true);
			}
		} else {
			// get the attribute index from the hash table for the respective
			// tag
			int index = checkAndGetURLAttributeIndex(qName, atts);
			// if not found the attribute should not be changed
			// from hash table
			if (index >= 0) {
                // The incoming Attributes are copied into a reused AttributesImpl because
                // processURLAttribute edits in place and may add a target attribute.
                if (atts.getValue(index) != null) {
                    // copy the attributes into the reusable attrimpl object
                    attributesImpl.setAttributes(atts);

					//does all the necessary modifications for a url element
					atts = processURLAttribute(qName.toUpperCase(),
							attributesImpl, index, atts.getValue(index));

                }
            }
            // After body has started, every element is serialized, rewritten or not.
            super.startElement( namespaceURI, localName, qName, atts);
		}
    }
    
    public void endElementIO( String namespaceURI, String localName, String rawName )
        throws IOException
    {
        // The printer is flushed before writing is disabled, so body content is kept while the
        // closing body tag and anything after it is dropped.
        if ( rawName.equalsIgnoreCase( "body" ) )
        {
            // The Writer should be disabled
            bWriter = false;
            // Flush
            _printer.flush();
            // Set writer
            writer.setWrite( false );
        }
        super.endElementIO( namespaceURI, localName, rawName );

    }

    public String getActionURI()
    {
        return actionURI;
    }

    public void setActionURI( String actionURI )
    {
        this.actionURI = actionURI;
    }

    public String getBaseURI()
    {
        return baseURI;
    }

    public void setBaseURI( String baseURI )
    {
        if ( baseURI != null )
        {
            if ( baseURI.length() > 0 && baseURI.charAt( baseURI.length() - 1 ) == '/' )
                baseURI = baseURI.substring( 0, baseURI.length() - 1 );
            this.baseURI = baseURI;
        }

    }

    /**
     * <p>
     * URL as per the server requirements.
     * </p>
     * 
     * <code> 
     * Special handling for A,FORM elements & all other elements are same.
     * <br>
     * A and FORM - internal links to .htm/.html files point to the actionURI with a docname parameter,
     * other internal links are opened in a separate window <br>
     * If the hyperlink contains a protocol then the URL is not modified;
     * external http anchors are opened in a separate window <br>
     * </code>
     * 
     * Example : 
     * <code>
     * <br>Before Change : <br>
     * <a href="docs/abc.doc">LINK</a>
     * After Change : <br>
     * <a href="ServerURL/docs/abc.doc">LINK</a><br>
     * 
     * <br>Form action before change : <br>
     * <FORM ACTION="Update.htm?a=b&c=d">
     * After change : <br>
     * <FORM ACTION="##Start##actionURI?a=b&c=d&docname=Update##End##>
     *  </code>
     * 
     * @param qName upper-case element name
     * @param attributesImpl attributes of the element
     * @param index index of the URL attribute
     * @param rewritingURI value of the URL attribute
     * @return the modified attributes
     */
    private AttributesImpl processURLAttribute( String qName,
        AttributesImpl attributesImpl, int index, String rewritingURI )
    {

        // for internal And External anchors directly access
        if ( rewritingURI.indexOf( ":" ) >= 0 )
        {
            // Any value containing ':' counts as absolute and is never changed; only A elements
            // with a value starting with "http" also get target=_new.
            if ( qName.equals( "A" ) )
            {
                // for external links check for start with http as protocol
                if ( rewritingURI.startsWith( "http" ) )
                {
                    // target  opened in separate window
                    // get index for attribute "target"
                    int targetIndex = attributesImpl.getIndex( "target" );
                    if ( targetIndex < 0 )

                        attributesImpl.addAttribute( "", "", "target", "CDATA", "_new" );
                    else
                        // set the value for target as _new so that hyperlink
                        // is opened in separate window
                        attributesImpl.setValue( targetIndex, "_new" );
                }
            }
        }
        else if ( rewritingURI.startsWith( "#" ) )
        {
            // Fragment-only links stay on the same page, so they are returned without prefixing.
            return attributesImpl;
        }

        else// rewrite the href attribute
        {
            if ( rewritingURI.startsWith( "/" ) )
                rewritingURI = baseURI + rewritingURI;
            else
                rewritingURI = baseURI + '/' + rewritingURI;

            if ( !qName.equals( "A" ) && !qName.equals( "FORM" ) )
                attributesImpl.setValue( index, rewritingURI );
            else
            {
                // processing for A and form
                String extension = "";
                String queryString = "";
                // When no action URI is set, A and FORM links only get the base prefix and
                // target=_new.
                if ( actionURI != null )
                {
                    // The query is split off first so that a dot inside it cannot be taken as the
                    // file extension.
                    int queryIndex = rewritingURI.indexOf( "?" );
                    if ( queryIndex >= 0 )
                    {
                        // get the query string values from the URL
                        // e.g. a.jsp?x=1&y=2 then get ?x=1&y=2
                        queryString = rewritingURI.substring( queryIndex );
                        // get the URI excluding query string values e.g. get
                        // a.jsp
                        rewritingURI = rewritingURI.substring( 0, queryIndex );
                    }
                    // get the index at which the file extension starts
                    int dotIndex = rewritingURI.lastIndexOf( "." );
                    // if any thing after . from index to end of name
                    // get the file extension from the URL
                    if ( dotIndex >= 0 && dotIndex < rewritingURI.length() - 1 )
                    {
                        // A fragment after the extension is excluded, so "x.htm#top" still counts
                        // as htm.
                        int refIndex = rewritingURI.indexOf( "#", dotIndex );
                        if ( refIndex < 0 )
                            extension = rewritingURI.substring( dotIndex + 1 );
                        else
                            extension = rewritingURI.substring( dotIndex + 1, refIndex );
                    }

                    String url = rewritingURI + queryString;
                    int targetIndex = attributesImpl.getIndex( "target" );

                    if ( !extension.equalsIgnoreCase( "htm" )
                        && !extension.equalsIgnoreCase( "html" ) )
                    {
                        if ( targetIndex < 0 )
                            // add attribute
                            // "target"(qName),""(namespace),""(localname),
                            // "CDATA"(type),"_new"(value)
                            // _new for opening it in separate window
                            attributesImpl.addAttribute( "", "", "target", "CDATA", "_new" );
                        else
                            // set the value of target as _new so that
                            // hyperlink is opened in separate window
                            attributesImpl.setValue( targetIndex, "_new" );

                    }
                    else
                    {
                        // if file extension is .htm or .html
                        String docName = rewritingURI.substring( rewritingURI.lastIndexOf( "/" ) + 1,
                            dotIndex );
                        // Example: "Update.htm?a=b" with action "act?p=1" gives
                        // "##Start##act?a=b&docname=Update&p=1##End##"; the fragment and the
                        // original path are dropped.
                        if ( queryString.length() > 0 )
                            queryString = queryString + "&docname=" + docName;
                        else
                            queryString = "?docname=" + docName;

                        int aURIIndex = actionURI.indexOf( "?" );
                        if ( aURIIndex >= 0 )
                        {
                            queryString = queryString
                                + "&"
                                + actionURI.substring( aURIIndex + 1 );
                            rewritingURI = actionURI.substring( 0, aURIIndex );
                        }
                        else
                            rewritingURI = actionURI;

                        // The ##Start##/##End## markers are kept in the attribute value for later
                        // processing.
                        url = "##Start##" + rewritingURI + queryString + "##End##";
                        // Internal .htm pages open through the action URI in the same window, so
                        // any existing target is removed.
                        if ( targetIndex >= 0 )
                            attributesImpl.removeAttribute( targetIndex );

                    }
                    attributesImpl.setValue( index, url );
                }
                else
                {
                    int targetIndex = attributesImpl.getIndex( "target" );
                    if ( targetIndex < 0 )
                        // add attribute
                        // "target"(qName),""(namespace),""(localname),
                        // "CDATA"(type),"_new"(value)
                        // _new for opening in a separate window
                        attributesImpl.addAttribute( "", "", "target", "CDATA", "_new" );
                    else
                        // set the value of target as _new so that hyperlink
                        // is opened in separate window
                        attributesImpl.setValue( targetIndex, "_new" );
                    attributesImpl.setValue( index, rewritingURI );
                }
            }

        }
        return attributesImpl;
    }

    /**
     * Output is written only while bWrite is on; the serializer controls this around the body
     * element.
     */
    private static class CMSWriter extends StringWriter
    {
        final CMSURLRewriterImpl owner;

        /** Flag indicating whether the Writer is active */
        private boolean bWrite;

        public CMSWriter( CMSURLRewriterImpl owner )
        {
            this.owner = owner;
        }

        public CMSWriter( CMSURLRewriterImpl owner, int i )
        {
            super( i );
            this.owner = owner;
        }

        public void write( int c )
        {
            // If the Writer is active then write the Output
            if ( bWrite )
                super.write( c );
        }

        public void write( char[] cbuf, int off, int len )
        {
            // If the Writer is active then write the Output
            if ( bWrite )
                super.write( cbuf, off, len );
        }

        public void write( char[] cbuf ) throws IOException
        {
            // If the Writer is active then write the Output
            if ( bWrite )
                super.write( cbuf );
        }

        public void write( String str )
        {
            // If the Writer is active then write the Output
            if ( bWrite )
                super.write( str );
        }

        public void write( String str, int off, int len )
        {
            // If the Writer is active then write the Output
            if ( bWrite )
                super.write( str, off, len );
        }

        public boolean getWrite()
        {
            return bWrite;
        }

        public void setWrite( boolean write )
        {
            bWrite = write;
        }

    }

}
