package com.welvalia.ea.framework.util;

import org.apache.html.dom.HTMLDocumentImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * An <code>HTMLDocumentImpl</code> whose three argument
 * {@link #createElementNS} redirects to the two argument version,
 * ignoring the third argument.
 *
 */
public class GlicHTMLDocumentImpl extends HTMLDocumentImpl {

  /**
   * Redirect the invokation to the same method minus the
   * <code>value</code>.
   *
   * @param namespaceURI The <code>namespaceURI</code>
   * @param qualifiedName The <code>qualifiedName</code>
   * @param value ignored
   * @return The {@link Element}
   * @throws DOMException as thrown by the two argument version.
   */
  public Element createElementNS(String namespaceURI, String qualifiedName,
                                 String value)
      throws DOMException {
    // The value argument is dropped; only the namespace and the qualified name are passed on.
    return createElementNS(namespaceURI, qualifiedName);
  }
}
