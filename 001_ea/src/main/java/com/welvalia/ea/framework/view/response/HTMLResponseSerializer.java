package com.welvalia.ea.framework.view.response;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.util.History;
import com.welvalia.ea.framework.util.HistoryMap;
import com.welvalia.ea.framework.view.ResponseProxy;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Serializes an HTML page into the response proxy, rewriting the URL attributes of A, FORM, IMG,
 * LINK and image INPUT elements for the response. It records the page: it takes the next History
 * of the session's HistoryMap and writes its key into every form as the hidden field ea.page.key,
 * so that a request coming back from the page can find the page again.
 */
public class HTMLResponseSerializer extends HTMLSerializer {

	/**
	 * Shared by every instance of the class.
	 */
	protected static transient Log log = LogFactory.getLog(HTMLResponseSerializer.class);

	private static final String CMS_START = "##Start##";
	private static final String CMS_END = "##End##";

	/**
	 * Element names (upper case) and the URL attribute each has.
	 */
	private static HashMap urlElementAttributeMap = new HashMap();

	static {
		urlElementAttributeMap.put("A", "href");
		urlElementAttributeMap.put("FORM", "action");
		urlElementAttributeMap.put("IMG", "src");
		urlElementAttributeMap.put("LINK", "href");
		// An INPUT has its src rewritten only when its type attribute is image; the entry carries
		// that condition instead of a plain attribute name.
		urlElementAttributeMap.put("INPUT", new AttributeParameters("src", new String[][] { { "type", "image" } }));
	}

	protected HttpServletResponse response;
	protected HttpServletRequest request;
	private ResponseProxy responseProxy;
	private History history;
	private AttributesImpl attributesImpl = new AttributesImpl();

	public HTMLResponseSerializer(ResponseProxy responseProxy) throws IOException {
		super(responseProxy.getWriter(), new OutputFormat("html", "UTF-8", false));
		this.responseProxy = responseProxy;
		this.response = responseProxy.getResponse();
	}

	/**
	 * Hands over the request of the page, and takes the History that records it.
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
		HistoryMap historyMap = HistoryMap.getHistoryMap(request);
		// Without a HistoryMap there is no History, so no form gets the ea.page.key field.
		history = (historyMap == null) ? null : historyMap.getNextHistory();
		if (history != null) {
			history.setConfig((GlicApplicationConfig) request.getAttribute("com.welvalia.ea.framework.action.APPLICATION"));
			History.setHistory(history, request);
		}
	}

	public ResponseProxy getResponseProxy() {
		return responseProxy;
	}

	public Log getLogger() {
		return log;
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Element names are compared in upper case so that both upper- and lower-case markup match
		// the map.
		String name = qName.toUpperCase();
		Object attribute = urlElementAttributeMap.get(name);
		int index = -1;
		if (attribute instanceof AttributeParameters) {
			index = ((AttributeParameters) attribute).checkAndGetAttributeIndex(atts);
		} else if (attribute != null) {
			// The attribute name is tried in lower case, then in upper case.
			index = atts.getIndex((String) attribute);
			if (index < 0) {
				index = atts.getIndex(((String) attribute).toUpperCase());
			}
		}
		if (index >= 0 && atts.getValue(index) != null) {
			// The values are rewritten in a copy, so the Attributes passed in are never changed.
			// The copy is reused for each element; super.startElement has written it out before
			// the next call.
			attributesImpl.setAttributes(atts);
			String url = atts.getValue(index);
			// When a value holds CMS markers, only the marked parts are rewritten and
			// processURLAttribute is not called.
			if (url.indexOf(CMS_START) >= 0) {
				attributesImpl.setValue(index, processCMSURLs(url));
				atts = attributesImpl;
			} else {
				atts = processURLAttribute(attributesImpl, index, url);
			}
		}
		super.startElement(namespaceURI, localName, qName, atts);
		// The hidden field goes right after the FORM start tag, so it is the form's first child.
		if (name.equals("FORM") && history != null) {
			// The field takes the case of the form tag: "form" gives "input" and "FORM" gives
			// "INPUT".
			String input = qName.equals(name) ? "INPUT" : "input";
			AttributesImpl pageKey = new AttributesImpl();
			pageKey.addAttribute("", "type", "type", "CDATA", "hidden");
			pageKey.addAttribute("", "name", "name", "CDATA", HistoryMap.PAGE_KEY);
			pageKey.addAttribute("", "value", "value", "CDATA", String.valueOf(history.getKey()));
			super.startElement("", input, input, pageKey);
			super.endElement("", input, input);
		}
	}

	/**
	 * Rewrites the URL at the position of the attributes; by default it is encoded for the
	 * response (session tracking).
	 */
	protected AttributesImpl processURLAttribute(AttributesImpl attributes, int position, String url) {
		if (response != null) {
			attributes.setValue(position, response.encodeURL(url));
		}
		return attributes;
	}

	/**
	 * Rewrites a URL that the content service marked between ##Start## and ##End##; by default it
	 * is encoded for the response.
	 */
	protected String processCMSURL(String url) {
		return (response != null) ? response.encodeURL(url) : url;
	}

	private String processCMSURLs(String value) {
		StringBuffer result = new StringBuffer();
		int from = 0;
		int start;
		// Example: "a##Start##x##End##b" gives "a" + processCMSURL("x") + "b".
		while ((start = value.indexOf(CMS_START, from)) >= 0) {
			int end = value.indexOf(CMS_END, start);
			// A ##Start## with no ##End## after it ends the scan, and the rest of the value is
			// copied unchanged.
			if (end < 0) {
				break;
			}
			result.append(value.substring(from, start));
			result.append(processCMSURL(value.substring(start + CMS_START.length(), end)));
			from = end + CMS_END.length();
		}
		return result.append(value.substring(from)).toString();
	}
}
