/*
 * Parses XML and HTML into DOM trees or SAX events, runs XSLT stylesheets over strings or DOM
 * nodes, serializes DOM nodes as HTML, XHTML, XML or text, and offers small DOM helpers for
 * element lookup, merging and entity encoding. All methods are static and share one
 * DocumentBuilderFactory and one SAXParserFactory, both set up in the static initializer. Every
 * XSLT path goes through getTemplate, which compiles the stylesheet from its URL. When the
 * XSLCACHE system property is "true", the compiled Templates and the URIResolver for each
 * stylesheet URL are kept in Hashtables keyed by the URL string. The caching switch is read once
 * at class load and again on each call to loadSystemProperties or removeCache.
 */
package com.welvalia.ea.framework.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.parsers.AbstractSAXParser;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.HTMLdtd;
import org.apache.xml.serialize.Serializer;
import org.apache.xml.serialize.TextSerializer;
import org.apache.xml.serialize.XHTMLSerializer;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLDocument;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class provides a number of static methods to parse/transform XML/HTML documents
 * 
 */

public class XMLUtility {
	/**
	 * Caching switch set only by loadSystemProperties; when false, getTemplate compiles the
	 * stylesheet on every call and getURIResolver builds a new resolver each time.
	 */
	private static boolean bCache;

	/**
	 * Cache the XSL templates using a Hashtable
	 */
	private static Hashtable xslTemplateCacheMap;

	/**
	 * Cache the URI Resolvers using a Hashtable
	 */
	private static Hashtable uriResolverMap;

	/**
	 * DocumentBuilderFactory used for parsing XML documents
	 */
	private static DocumentBuilderFactory factory;

	/**
	 * SAXParserFactory used for parsing XML documents
	 */
	private static SAXParserFactory saxFactory;

	/**
	 * Commons Logging logger; the debug output in getTemplate and printCache is built only when
	 * debug is enabled.
	 */
	protected static transient Log log = LogFactory.getLog(XMLUtility.class);

	static {
		// Hashtables, so that concurrent callers can put and get safely.
		xslTemplateCacheMap = new Hashtable(239);
		// Maps each stylesheet URL string to its XSLTURIResolver; entries are stored only while
		// caching is on.
		uriResolverMap = new Hashtable();
		// The shared factories are used by createXMLDOM and parseSAX; each call makes its own
		// builder or parser from them.
		factory = DocumentBuilderFactory.newInstance();
		saxFactory = SAXParserFactory.newInstance();
		// external entities are not resolved while parsing
		try {
			// If any setFeature call throws, the calls after it in this block are skipped, and
			// that factory keeps its default feature settings.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// A failure here is logged and not rethrown, so the class still loads.
			log.warn("Unable to disable external entities", e);
		}
		// The XSLCACHE property is read here, once at class load; a later change to it takes
		// effect only after loadSystemProperties or removeCache is called.
		loadSystemProperties();
	}

	/**
	 * Parse the given XML stream with a SAX parser, reporting to the given handler
	 */
	public static void parseSAX(ContentHandler handler, InputStream is) throws javax.xml.parsers.FactoryConfigurationError,
			javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException, java.io.IOException {

		// A new parser and reader are made on each call; only the factory is shared between calls.
		SAXParser parser = saxFactory.newSAXParser();
		XMLReader xmlReader = parser.getXMLReader();
		xmlReader.setContentHandler(handler);
		xmlReader.parse(new InputSource(is));
	}

	/**
	 * Parse the given HTML stream with the HTML SAX parser, reporting to the given handler
	 */
	public static void parseSAXHTML(ContentHandler handler, InputStream is) throws org.xml.sax.SAXException, java.io.IOException {

		AbstractSAXParser parser = XHTMLHelper.getHTMLSAXParser();
		parser.setContentHandler(handler);
		parser.parse(new InputSource(is));
	}

	/**
	 * Parse the HTML Data to create DOM Document
	 */
	public static HTMLDocument createXHTMLDOM(String string) throws org.xml.sax.SAXException, java.io.IOException {
		DOMParser parser = XHTMLHelper.getHTMLDOMParser();
		StringReader reader = new StringReader(string);
		parser.parse(new InputSource(reader));
		// The cast expects the helper's DOM parser to build an HTMLDocument; any other document
		// type causes a ClassCastException.
		return (HTMLDocument) parser.getDocument();
	}

	/**
	 * This is the method used to parse the XML document and create DOM Document
	 * using a DocumentBuilder
	 */
	public static Document createXMLDOM(Reader reader) throws FactoryConfigurationError, ParserConfigurationException, SAXException, IOException {
		// Unlike the String overload, this one passes the characters to the parser unchanged.
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new InputSource(reader));
		
	}

	/**
	 * Bytes 0x00 to 0x1F, including tab, CR and LF, are turned into spaces before parsing, so
	 * "<a>x\ty</a>" parses with the text "x y".
	 */
	public static Document createXMLDOM(String xmlString) throws FactoryConfigurationError, ParserConfigurationException, SAXException, IOException {
		xmlString = removeControlCharacters(xmlString);

		StringReader reader = new StringReader(xmlString);
		return createXMLDOM(reader);
	}

	public static void transformXMLUsingXSLT(Node node, URL xsltURL, Writer writer) throws javax.xml.transform.TransformerException,
			javax.xml.transform.TransformerConfigurationException, java.io.FileNotFoundException, java.io.IOException {

		// Compiled from the URL, or fetched from the cache when caching is on.
		Templates template = getTemplate(xsltURL);

		Transformer transformer = template.newTransformer();

		// For a Document, only its root element is passed to the transformer, so comments or
		// processing instructions outside the root element are not part of the input.
		if (node.getNodeType() == Node.DOCUMENT_NODE) {
			transformer.transform(new DOMSource(((Document) node).getDocumentElement()), new StreamResult(writer));
		} else {
			transformer.transform(new DOMSource(node), new StreamResult(writer));
		}
	}

	/**
	 * Same as the four-argument form with no stylesheet parameters.
	 */
	public static void transformXMLUsingXSLT(String xmlData, URL xsltURL, OutputStream outStream) throws javax.xml.transform.TransformerException,
			javax.xml.transform.TransformerConfigurationException, java.io.FileNotFoundException, java.io.IOException {

		transformXMLUsingXSLT(xmlData, null, xsltURL, outStream);
	}

	public static void transformXMLUsingXSLT(String xmlData, Object params, URL xsltURL, OutputStream outStream)
			throws javax.xml.transform.TransformerException, javax.xml.transform.TransformerConfigurationException, java.io.FileNotFoundException,
			java.io.IOException {

		// params must be null or a HashMap whose keys are Strings; any other type causes a
		// ClassCastException.
		HashMap hashMap = (HashMap) params;

		Templates template = getTemplate(xsltURL);

		Transformer transformer = template.newTransformer();
		// Each entry becomes a top-level stylesheet parameter on this transformer only, so calls
		// do not share parameter values.
		if (hashMap != null) {
			Iterator iter = hashMap.keySet().iterator();
			String key = null;
			Object val = null;
			while (iter.hasNext()) {
				key = (String) iter.next();
				val = hashMap.get(key);
				transformer.setParameter(key, val);
			}
		}
		// This overload does not strip control characters from xmlData before parsing, unlike the
		// Serializer overload.
		transformer.transform(createSource(xmlData),
				new javax.xml.transform.stream.StreamResult(outStream));
	}

	public static void transformXMLUsingXSLT(String xmlData, URL xsltURL, Serializer serializer) throws javax.xml.transform.TransformerException,
			javax.xml.transform.TransformerConfigurationException, java.io.FileNotFoundException, java.io.IOException {

		transformXMLUsingXSLT(xmlData, null, xsltURL, serializer);
	}

	/**
	 * The transform's SAX events are sent to the given Serializer, which writes the output.
	 */
	public static void transformXMLUsingXSLT(String xmlData, Object params, URL xsltURL, Serializer serializer)
			throws javax.xml.transform.TransformerException, javax.xml.transform.TransformerConfigurationException, java.io.FileNotFoundException,
			java.io.IOException {

		
		// xmlData must not be null; control bytes become spaces, as in createXMLDOM(String).
		xmlData = removeControlCharacters(xmlData);

		HashMap hashMap = (HashMap) params;

		Templates template = getTemplate(xsltURL);

		Transformer transformer = template.newTransformer();
		if (hashMap != null) {
			Iterator iter = hashMap.keySet().iterator();
			String key = null;
			Object val = null;
			while (iter.hasNext()) {
				key = (String) iter.next();
				val = hashMap.get(key);
				transformer.setParameter(key, val);
			}
		}
		// With a null serializer, the stylesheet is still compiled and the parameters set, but no
		// transform runs and nothing is written.
		if (serializer != null) {
			SAXResult saxResult = new SAXResult(serializer.asContentHandler());
			transformer.transform(createSource(xmlData), saxResult);
		}
	}

	/**
	 * Wraps the string in a SAXSource read by a fresh parser, so the transformer parses it while
	 * transforming and no DOM is built first.
	 */
	private static Source createSource(String xmlData) throws javax.xml.transform.TransformerException {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// This factory is namespace-aware, unlike the shared saxFactory.
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLReader xmlReader = spf.newSAXParser().getXMLReader();
			return new SAXSource(xmlReader, new InputSource(new StringReader(xmlData)));
		} catch (ParserConfigurationException pce) {
			// Parser setup errors become TransformerExceptions, so callers handle one exception
			// type.
			throw new javax.xml.transform.TransformerException(pce);
		} catch (SAXException se) {
			throw new javax.xml.transform.TransformerException(se);
		}
	}

	/**
	 * With a DOMResult that has no node, the transformer creates the result node itself, and that
	 * node is what gets returned.
	 */
	public static Node transformXMLUsingXSLT(Node node, URL xsltURL) throws javax.xml.transform.TransformerException,
			javax.xml.transform.TransformerConfigurationException, java.io.FileNotFoundException, java.io.IOException {

		DOMResult domResult = new DOMResult();
		Templates template = getTemplate(xsltURL);
		Transformer transformer = template.newTransformer();

		if (node.getNodeType() == Node.DOCUMENT_NODE) {
			transformer.transform(new DOMSource(((Document) node).getDocumentElement()), domResult);
		} else {
			transformer.transform(new DOMSource(node), domResult);
		}

		return (domResult.getNode());
	}

	/**
	 * Works on the platform-default encoding bytes. Negative bytes, such as the parts of
	 * multi-byte characters, are kept, and each byte from 0 to 0x1F becomes a space; for example,
	 * "a\nb" becomes "a b".
	 */
	private static String removeControlCharacters(String str) {
		int i = 0;
		int len = 0;
		byte[] bytes = str.getBytes();
		len = bytes.length;
		byte b = ' ';
		for (i = 0; i < len; i++) {
			bytes[i] = (bytes[i] < 0 || bytes[i] > 0x1F) ? bytes[i] : b;
		}
		return new String(bytes);
	}

	/**
	 * Same replacement as the String version, but the array is changed in place and the same array
	 * is returned.
	 */
	private static byte[] removeControlCharacters(byte[] bytes) {
		int i = 0;
		int len = 0;

		len = bytes.length;
		byte b = ' ';
		for (i = 0; i < len; i++) {
			bytes[i] = (bytes[i] < 0 || bytes[i] > 0x1F) ? bytes[i] : b;
		}
		return bytes;
	}

	/**
	 * Caching is turned on only when the property equals "true", ignoring case; an absent property
	 * or any other value turns it off.
	 */
	public static void loadSystemProperties() {
		bCache = false;
		if (System.getProperty("com.welvalia.ea.framework.XSLCACHE") != null && System.getProperty("com.welvalia.ea.framework.XSLCACHE").equalsIgnoreCase("true")) {

			bCache = true;
		}
	}

	/**
	 * url must not be null, because its string form is the cache key.
	 */
	private static Templates getTemplate(URL url) throws javax.xml.transform.TransformerException, java.io.IOException {

		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("URL : ").append(url).toString());
		}

		Templates template = null;
		String strURL = url.toString();

		// Both the check and the store depend on bCache, so with caching off every call compiles
		// anew and nothing is stored.
		if (bCache && xslTemplateCacheMap.containsKey(strURL)) {
			template = (Templates) xslTemplateCacheMap.get(strURL);
		} else {
			TransformerFactory tFactory = TransformerFactory.newInstance();
			try {
				// The resolver bases relative document() hrefs on this stylesheet URL.
				tFactory.setURIResolver(getURIResolver(strURL));
			} catch (java.net.MalformedURLException mue) {
				throw new javax.xml.transform.TransformerException(mue.getMessage());
			}

			// The stream is closed in the finally block even when compilation fails; a failure
			// there propagates, and nothing is cached.
			java.io.InputStream stream = url.openStream();
			try {
				template = tFactory.newTemplates(new StreamSource(stream));
			} finally {
				stream.close();
			}
			if (bCache)
				xslTemplateCacheMap.put(strURL, template);
		}

		return template;
	}

	/**
	 * Rereads the caching switch, then empties the template cache; uriResolverMap is not cleared.
	 */
	public static void removeCache() {
		loadSystemProperties();
		xslTemplateCacheMap.clear();
	}

	/**
	 * Logs the URLs of the cached templates at debug level.
	 */
	public static void printCache() {
		// Iterates over the live key set of the Hashtable.
		Set keys = xslTemplateCacheMap.keySet();
		if (!keys.isEmpty()) {
			for (Iterator iter = keys.iterator(); iter.hasNext();) {
				String url = (String) iter.next();
				if (log.isDebugEnabled()) {
					log.debug(new StringBuffer("URL: ").append(url).toString());
				}
			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug("URL map is empty");
			}
		}
	}

	/**
	 * methodName is compared ignoring case; a null or unknown name throws an Exception that
	 * contains the name. Nodes other than documents, elements and fragments are not written, and
	 * no error is raised for them.
	 */
	public static void serializeDOM(Node node, Writer writer, String methodName) throws Exception {
		Serializer serializer = null;
		if ("html".equalsIgnoreCase(methodName)) {
			serializer = new HTMLSerializer(writer, null);
		} else if ("xhtml".equalsIgnoreCase(methodName)) {
			serializer = new XHTMLSerializer(writer, null);
		} else if ("xml".equalsIgnoreCase(methodName)) {
			serializer = new XMLSerializer(writer, null);
		} else if ("text".equalsIgnoreCase(methodName)) {
			// Unlike the other serializers, TextSerializer is given its writer after construction.
			serializer = new TextSerializer();
			serializer.setOutputCharStream(writer);
		}
		if (serializer == null) {
			throw new Exception(new StringBuffer("Serializer is NULL. Invalid Method Name ").append(methodName).append(" specified ").toString());
		} else {
			if (node.getNodeType() == Node.DOCUMENT_NODE) {
				serializer.asDOMSerializer().serialize((Document) node);
			} else if (node.getNodeType() == Node.ELEMENT_NODE) {
				serializer.asDOMSerializer().serialize((Element) node);
			} else if (node.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE) {
				serializer.asDOMSerializer().serialize((DocumentFragment) node);
			}
		}
	}

	/**
	 * Returns descendant elements of root whose tag equals tag ignoring case; root itself is not
	 * checked. Returns null when root is neither a Document nor an Element.
	 */
	public static List getElements(Node root, String tag, String[] attrNames, String[] attrValues) {
		NodeList nodeList = null;
		if (root instanceof Document) {
			nodeList = ((Document) root).getElementsByTagName("*");
		} else if (root instanceof Element) {
			nodeList = ((Element) root).getElementsByTagName("*");
		} else {
			return null;
		}
		int len = nodeList.getLength();
		Element element = null;
		List list = new ArrayList();
		boolean bMatch = true;

		// Results stay in document order. For example, tag "input" with attrNames {"type"} and
		// attrValues {"hidden"} returns only hidden inputs.
		for (int j = 0; j < len; j++) {
			element = (Element) nodeList.item(j);
			if (element.getNodeName().equalsIgnoreCase(tag)) {
				// A null attrNames matches on tag alone. Otherwise attrValues must be at least as
				// long as attrNames, and every named attribute must match ignoring case.
				if (attrNames != null) {
					bMatch = true;
					// check for the attr matches
					for (int kk = 0; kk < attrNames.length; kk++) {
						// getAttribute returns "" for an absent attribute, so an absent attribute
						// matches only an empty expected value.
						if (!element.getAttribute(attrNames[kk]).equalsIgnoreCase(attrValues[kk])) {
							bMatch = false;
							break;
						}
					}
					if (!bMatch)
						continue;
				}
				list.add(element);
			}
		}

		return list;
	}

	/**
	 * Parses errorXML, with control bytes turned into spaces, and appends a deep copy of its root
	 * element as the last child of doc's root element.
	 */
	public static void mergeXML(Document doc, String errorXML) {
		if (errorXML == null) {
			return;
		}

		try {

			// Any exception from parsing or appending is caught and dropped, and no exception
			// reaches the caller.
			Document errorXMLDOM = createXMLDOM(errorXML);
			Node errorsNode = doc.importNode(errorXMLDOM.getDocumentElement(), true);
			doc.getDocumentElement().appendChild(errorsNode);

		} catch (Exception ex) {

		}

	}

	/**
	 * Each ASCII character with an HTML entity name is written as &name;, for example '<' as &lt;;
	 * every other character is written as it is, so the result stays well-formed XML. Null or empty
	 * input is returned as is.
	 */
	public static String encode(String str) {
		String entityName = null;
		int ch = 0;

		if ((str == null) || (str.length() < 1)) {
			return str;
		}
		int strLen = str.length();
		StringBuffer resultStr = new StringBuffer(strLen);

		for (int i = 0; i < strLen; i++) {
			ch = str.charAt(i);
			entityName = HTMLdtd.fromChar(ch);
			// The ch < 128 test keeps non-ASCII characters literal even when HTML names an entity
			// for them; for example, "é" stays as is.
			if ((entityName != null) && (ch < 128)) {
				resultStr.append('&').append(entityName).append(';');
			} else {
				resultStr.append((char) ch);
			}
		}
		return resultStr.toString();
	}

	/**
	 * With caching on, one resolver per stylesheet URL is reused; with caching off, the map is
	 * still checked, but no resolver is stored in it.
	 */
	protected static URIResolver getURIResolver(String strURL) throws MalformedURLException {
		URIResolver uriResolver = (URIResolver) uriResolverMap.get(strURL);
		if (uriResolver == null) {
			uriResolver = new XSLTURIResolver(strURL);
			if (bCache) {
				uriResolverMap.put(strURL, uriResolver);
			}
		}
		return uriResolver;
	}

}
