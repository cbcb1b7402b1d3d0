package com.welvalia.ea.framework.util;

import com.welvalia.ea.framework.error.ErrorDisplayHandler;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.impl.Version;
import org.apache.xerces.parsers.AbstractSAXParser;
import org.apache.xerces.parsers.DOMParser;
import org.cyberneko.html.HTMLConfiguration;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLFormElement;
import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLOptionElement;
import org.w3c.dom.html.HTMLSelectElement;
import org.w3c.dom.html.HTMLTextAreaElement;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Utility class to handle the life cycle of HTML documents passed to the framework.
 *
 * <p>The framework can parse and edit HTML documents to provide error messages and
 * populate forms.
 *
 */
public class XHTMLHelper {
    private HTMLDocument document = null;
    private static final String FORM_NAME = "formName";
    private static final String LINE_SEPARATOR = "BR";

    private static final String SPAN_ERROR_NAME_FORM = "error.form";
    private static final String SPAN_ERROR_NAME_PAGE = "error.page";
    private static final String SPAN_ERROR_NAME_ELEMENT_PREFIX = "error.element.";


    /**
     * Initialize the XHTMLHelper object against a document.
     *
     * @param document Document containing the HTML content
     */
    public void init(HTMLDocument document) {
        this.document = document;
    }

    /**
     * Populate the form and the document with the errors contained
     * in the GlicErrors object.
     *
     * The different errors are associated to different elements, and for
     * all elements that do not have an associated element it assumes they
     * are page errors
     *
     * @param form HTMLForm element to merge
     * @param handler ErrorDisplayHandler containing the errors to merge
     * @param mapInput Map object containing a list of input values to be merged
     *
     */
    public void populateFormAndErrors(HTMLFormElement form,
                                 ErrorDisplayHandler handler,
                                 Map mapInput) {

        // With no form there are no field errors to place, so everything goes to the page-level
        // span. handler.getErrors() must not throw here, so handler may not be null.
        if (form == null) {
            if (handler.getErrors() != null) {
                // Merge page errors
                mergePageErrors(form, handler, false);
            }

            return;
        }

        HTMLCollection elements = form.getElements();

        if (elements != null) {
            // ======= Populate fields of the form ===========
            Map spanElementMap = getSpanElements(form, "error.element");
            // Counts how many times each name has been seen, so the Nth element sharing a name
            // (0-based) takes values[N] and the errors whose field index is N. For three inputs
            // named "qty", indexes run 0, 1, 2.
            HashMap mapNameIndexes = new HashMap();
            HTMLElement element = null;

            for (int i=0; i<elements.getLength(); i++) {
                element = (HTMLElement)elements.item(i);

                String name = element.getAttribute("name");
                // Values are expected as String arrays, the shape of servlet request parameters; a
                // name absent from mapInput gives null, which each update method treats as "leave
                // unchanged".
                String[] values = (String[])mapInput.get(name);
                Integer indexInteger = (Integer)mapNameIndexes.get(name);
                int index = 0;

                if (indexInteger == null) {
                    index = 0;
                } else {
                    index = indexInteger.intValue() + 1;
                }

                indexInteger = new Integer(index);
                mapNameIndexes.put(name, indexInteger);

                // Built before the value is set so every element with errors consumes them now;
                // buildErrorMessage marks them visited, which keeps them out of the form and page
                // error lists merged afterwards.
                Node errorMessageNode = buildErrorMessage(handler, name, index, LINE_SEPARATOR);

                if (element instanceof HTMLInputElement) {
                    updateHTMLInputElement((HTMLInputElement)element, values, index);
                    updateHTMLInputElementError(
                        (HTMLInputElement)element, errorMessageNode, index, spanElementMap);
                } else if (element instanceof HTMLSelectElement) {
                    updateHTMLSelectElement((HTMLSelectElement)element, values, index);
                    updateHTMLSelectElementError(
                        (HTMLSelectElement)element, errorMessageNode, index, spanElementMap);
                } else if (element instanceof HTMLTextAreaElement) {
                    // A textarea takes its value as child text, not a value attribute; the text is
                    // appended, so any template text already inside stays in front of it.
                    if (values != null && index < values.length) {
                        ((HTMLTextAreaElement)element).appendChild(
                            document.createTextNode(values[index]));
                    }
                    updateHTMLSelectElementError(element, errorMessageNode, index, spanElementMap);
                } else {
                    if (values != null && index < values.length) {
                        element.setAttribute("value", values[index]);
                    }
                }
            }
        }

        // Merge form errors
        mergeFormErrors(form, handler, false);
    }

    /**
    * Merge page errors - those with no filed name - with the document,
    * inserting them at the first position in the document body.
    *
    * @param form HTMLFormElement object containing the first form in the document
    * @param handler ErrorDisplayHandler containing the list of errors
    * @param fromUnvisited Error object was merged by mergeUnvisitedErrors()
    *
    */
    public void mergePageErrors(HTMLFormElement form,
                                ErrorDisplayHandler handler,
                                boolean fromUnvisited) {

        Node errorMessageNode = null;
        // The page level selects page errors; mergeUnvisitedErrors assigns this same level to errors
        // it moves to the page.
        errorMessageNode = buildErrorMessage(handler, Globals.ERROR_LEVEL_PAGE, LINE_SEPARATOR);

        if (errorMessageNode != null) {
            // Store node in span element, for formatting
            HTMLElement body = document.getBody();
            Map spanElementMap = getSpanElements(body, SPAN_ERROR_NAME_PAGE);
            Element spanError = (Element)spanElementMap.get(SPAN_ERROR_NAME_PAGE);

            if (spanError != null) {
                String attribute = spanError.getAttribute("style");

                // A null value removes that property, so "display:none" is dropped while
                // visibility is forced to visible, revealing a span the template hid.
                String[] styleNames  = {"visibility", "display"};
                String[] styleValues = {"visible", null};
                spanError.setAttribute("style",
                    replaceStyleAttributes(attribute, styleNames, styleValues));

                // Append unvisited errors
                if (fromUnvisited) {
                    // When called from mergeUnvisitedErrors the span may already hold messages, so
                    // a line break separates the new batch from them.
                    spanError.appendChild(document.createElement(LINE_SEPARATOR));
                }

                spanError.appendChild(errorMessageNode);
            } else {
                // No error tag defined in template.
                // Create element in document body.
                body.insertBefore(
                    createSpanErrorElement(errorMessageNode, SPAN_ERROR_NAME_PAGE),
                    body.getFirstChild());

            }
        }

        // Merge unvisited
        mergeUnvisitedErrors(form, handler);
    }

    /**
    * Merge unvisited errors - those that are not associated
    * to any element of the document -.
    *
    * @param form HTMLFormElement object containing the first form in the document
    * @param handler ErrorDisplayHandler containing the list of errors
    *
    */
    public void mergeUnvisitedErrors(HTMLFormElement form, ErrorDisplayHandler handler) {
        Iterator unvisitedErrors = handler.getUnvisitedErrors();

        // Returning early here is what stops the mutual recursion between the three merge methods.
        if (! unvisitedErrors.hasNext()) {
            return ;
        }

        GlicError error = null;

        while (unvisitedErrors.hasNext()) {
            error = (GlicError)unvisitedErrors.next();

            // An unvisited error with a field name is shown on the form when one exists; otherwise
            // it falls to the page. The form and page levels match what mergeFormErrors and
            // mergePageErrors build.
            if (error.getFieldName() != null && form != null) {
                error.setErrorLevel(Globals.ERROR_LEVEL_FORM);
            } else {
                error.setErrorLevel(Globals.ERROR_LEVEL_PAGE);
            }

        }

        if (form == null) {
            mergePageErrors(form, handler, true);
        } else {
            mergeFormErrors(form, handler, true);
        }
    }

    /**
    * Merge form errors - those with a field name that is not associated
    * to an element inside the document -  with the document, on the form tag,
    * inserting them at the first position of the first form.
    *
    * @param form HTMLFormElement object containing the first form in the document
    * @param handler ErrorDisplayHandler containing the list of errors
    * @param fromUnvisited Error object was merged by mergeUnvisitedErrors()
    *
    */
    public void mergeFormErrors(HTMLFormElement form,
                                ErrorDisplayHandler handler,
                                boolean fromUnvisited) {

        Node errorMessageNode = null;
        // The form level selects form errors, those with a field name that no element in the form
        // consumed.
        errorMessageNode = buildErrorMessage(handler, Globals.ERROR_LEVEL_FORM, LINE_SEPARATOR);

        if (errorMessageNode != null) {
            // Store node in span element, for formatting
            Map spanElementMap = getSpanElements(form, SPAN_ERROR_NAME_FORM);
            Element spanError = (Element)spanElementMap.get(SPAN_ERROR_NAME_FORM);

            if (spanError != null) {
                 String attribute = spanError.getAttribute("style");

                 String[] styleNames  = {"visibility", "display"};
                 String[] styleValues = {"visible", null};
                 spanError.setAttribute("style",
                    replaceStyleAttributes(attribute, styleNames, styleValues));

                 // Append unvisited errors
                 if (fromUnvisited) {
                    spanError.appendChild(document.createElement(LINE_SEPARATOR));
                 }

                 spanError.appendChild(errorMessageNode);
            } else {
               // No error tag defined in template.
               // Create element in form.
               form.insertBefore(
                    createSpanErrorElement(errorMessageNode, SPAN_ERROR_NAME_FORM),
                    form.getFirstChild());

            }
        }

        // Merge page errors
        mergePageErrors(form, handler, false);
    }

    /**
    * Get the form that matches the URL and has the same
    * components that where specified in the request
    *
    * @param urlRequest URL corresponding to the request
    * @param mapInput Map with the parameters in the request
    * @return HTMLForm item matching the request. If no form matches
    *              it returns null
    * @throws MalformedURLException If URL is not valid
    */
    public HTMLFormElement getForm(URL urlRequest, Map mapInput)
        throws MalformedURLException {

        HTMLCollection forms = document.getForms();
        HTMLFormElement form = null;
        HTMLElement element = null;

        // A single form is returned without checking its action or fields, even when it does not
        // match the request.
        if (forms.getLength() == 1) {
            // There is only one form. Return it.
            return (HTMLFormElement)forms.item(0);
        }

        // Check for the hidden field formName
        if (mapInput.get(FORM_NAME) != null) {
            // Only the first submitted formName value is used.
            String formName = ((String[])mapInput.get(FORM_NAME))[0];

            for (int i=0; i<forms.getLength(); i++) {
                form = (HTMLFormElement)forms.item(i);

                HTMLCollection elements = form.getElements();
                for (int j=0; j<elements.getLength(); j++) {
                    element = (HTMLElement)elements.item(j);

                    // The inner loop stops at the element named formName; if none exists, element
                    // is left as the form's last element, whose value is compared instead.
                    if (element.getAttribute("name").equalsIgnoreCase(FORM_NAME)) {
                        break;
                    }
                }

                if (element != null && formName.equals(element.getAttribute("value"))) {
                    return form;
                } else {
                   // Not found yet
                   form = null;
                }
            }
        }

        // If not found, build candidate list of the forms matching the request URL
        ArrayList possibleCandidates = new ArrayList();

        for (int i=0; i<forms.getLength(); i++) {

            form = (HTMLFormElement)forms.item(i);

            String actionURL = form.getAction();

            if (actionURL != null) {
                // The action is resolved against the request URL, so relative actions such as
                // "save.do" compare as absolute URLs. A malformed action throws
                // MalformedURLException out of this method.
                URL urlForm = new URL(urlRequest, form.getAction());

                if (urlForm.equals(urlRequest)) {
                   // Possible candidate
                   possibleCandidates.add(form);
                }
            }
        }

        // The first form whose action matches wins, even when more than one matches.
        if (possibleCandidates.size() > 0) {
            // Set as current element the first one matching the candidate URL
            return (HTMLFormElement)possibleCandidates.get(0);
        }

        // Still not found, match the form which has
        // a larger number of elements matching the parameters
        if (mapInput != null && !mapInput.keySet().isEmpty()) {
            Set keys = mapInput.keySet();

            // Find the form that has the highest number of components on the data passed
            short previousElements = 0;
            short currentElements = 0;
            HTMLFormElement currentForm = null;

            for (int i=0; i<forms.getLength(); i++) {
                form = (HTMLFormElement)forms.item(i);
                HTMLCollection elements = form.getElements();

                currentElements = 0;
                // Check how many elements are there
                Iterator iter = keys.iterator();
                while (iter.hasNext()) {
                   if (elements.namedItem((String)iter.next()) != null) {
                      currentElements++;
                   }
                }

                // Strict greater-than keeps the earliest form on ties, and a form matching zero
                // parameters is never chosen.
                if (currentElements > previousElements) {
                   previousElements = currentElements;
                   currentForm = form;
                }

                form = null;
            }

            if (currentForm != null) {
               // Found the most suitable form
               return currentForm;
            } else {
               // Could not find suitable form
               return null;
            }

        } else {
           // No possible form found.
           if (!possibleCandidates.isEmpty()) {
              return (HTMLFormElement)possibleCandidates.get(0);
           } else {
              return null;
           }
        }
    }

    /**
    * Populate HTMLInputElement with the string values.
    *
    * For radio buttons and check buttons it looks into the values returned
    * checking if the value of the element is one of them and marking it accordingly.
    *
    * @param element HTMLInputElement object to update
    * @param values Array of string values to populate the field in the elements
    * @param index Index to get the string value from values
    *
    */
    private void updateHTMLInputElement(HTMLInputElement element, String[] values, int index) {
        if (values == null) {
            return ;
        }

        String type = element.getType();
        boolean bChecked = false;

        // Value-carrying input types take the single value at this element's index; other types,
        // not listed here or in the checkbox branch, are left untouched.
        if (type.equalsIgnoreCase("text") ||
            type.equalsIgnoreCase("hidden") ||
            type.equalsIgnoreCase("button") ||
            type.equalsIgnoreCase("password") ||
            type.equalsIgnoreCase("submit") ||
            type.equalsIgnoreCase("image") ||
            type.equalsIgnoreCase("reset") ||
            type.equalsIgnoreCase("file")) {
                if (index < values.length) {
                    element.setValue(values[index]);
                }
        } else if (type.equalsIgnoreCase("checkbox") ||
                   type.equalsIgnoreCase("radio")) {
            bChecked = false;
            // Checkboxes and radios ignore index: the element is checked if any submitted value
            // equals its value, and unchecked otherwise, even if the template had it checked.
            for (int i=0; i<values.length; i++) {
                if (values[i].equals(element.getValue())) {
                    bChecked = true;
                    break;
                }
            }

            element.setChecked(bChecked);
        }
    }

    /**
    * Populate a HTMLInputElement that has errors associated.
    *
    * Look for a associated span element and update the text containing
    * the message. If none is found, it creates a new span element.
    *
    * @param element HTMLInputElement object to update
    * @param errorMessageNode Node containing the message to set as error
    * @param index Index of the error
    * @param spanElementMap map of all span elements starting with the prefix
    *
    */
    private void updateHTMLInputElementError(
        HTMLInputElement element, Node errorMessageNode, int index, Map spanElementMap) {

        if (errorMessageNode == null) {
            return;
        }

        String type = element.getType();
        boolean bChecked = false;

        if (type.equalsIgnoreCase("text") ||
            type.equalsIgnoreCase("hidden") ||
            type.equalsIgnoreCase("password") ||
            type.equalsIgnoreCase("button") ||
            type.equalsIgnoreCase("submit") ||
            type.equalsIgnoreCase("image") ||
            type.equalsIgnoreCase("reset") ||
            type.equalsIgnoreCase("file") ||
            type.equalsIgnoreCase("checkbox") ||
            type.equalsIgnoreCase("radio")) {

            // Look for a related span element
            String spanErrorName = new StringBuffer(SPAN_ERROR_NAME_ELEMENT_PREFIX)
                    .append(element.getName()).toString();

            // The first element of a name uses "error.element.<name>"; later ones add the index,
            // so the second "qty" uses "error.element.qty1".
            if (index > 0) {
                spanErrorName = new StringBuffer(spanErrorName).append(String.valueOf(index)).toString();
            }

            Element spanError = (Element)spanElementMap.get(spanErrorName);

            if (spanError != null) {
                String attribute = spanError.getAttribute("style");
                String[] styleNames  = {"visibility", "display"};
                String[] styleValues = {"visible", null};
                spanError.setAttribute("style",
                    replaceStyleAttributes(attribute, styleNames, styleValues));
                spanError.appendChild(errorMessageNode);
            } else {
                // No tag defined for element in input document.
                // Create element
                element.getParentNode().insertBefore(
                    createSpanErrorElement(errorMessageNode, spanErrorName), element.getNextSibling());
            }
        }
    }

    /**
    * Populate HTMLSelectElement with the string values.
    *
    * @param element HTMLSelectElement object to update
    * @param values Array of string values to populate the field in the elements
    * @param index Index to get the string value from values
    *
    */
    private void updateHTMLSelectElement(HTMLSelectElement element, String[] values, int index) {
        if (values == null || index >= values.length) {
            return;
        }

        HTMLCollection options = element.getOptions();
        for (int i=0; i<options.getLength(); i++) {
            HTMLOptionElement option = (HTMLOptionElement)options.item(i);

            String value = option.getValue();
            // An option with no value attribute is matched by its display text, as a browser would
            // submit it. Matching ignores case, and the first match wins.
            if (value == null || value.length() < 1) {
                value = option.getText();
            }

            if (values[index].equalsIgnoreCase(value)) {
                element.setSelectedIndex(option.getIndex());
                break;
            }
        }
    }

    /**
    * Populate a HTMLSelectElement or HTMLTextAreaElement that has errors associated.
    *
    * Look for a associated span element and update the text containing
    * the message. If none is found, it creates a new span element.
    *
    * @param element HTMLSelectElement or HTMLTextAreaElement object to update
    * @param errorMessageNode Node containing the message to set as error
    * @param index Index of the error
    * @param spanElementMap map of all span elements starting with the prefix
    *
    */
    private void updateHTMLSelectElementError(
        HTMLElement element, Node errorMessageNode, int index, Map spanElementMap) {

        if (errorMessageNode == null) {
            return;
        }

        // Look for a related span element
        String spanErrorName = new StringBuffer(SPAN_ERROR_NAME_ELEMENT_PREFIX)
                .append(element.getAttribute("name")).toString();

        if (index > 0) {
            spanErrorName = new StringBuffer(spanErrorName).append(String.valueOf(index)).toString();
        }

        Element spanError = (Element)spanElementMap.get(spanErrorName);

        if (spanError != null) {
            String attribute = spanError.getAttribute("style");
            String[] styleNames  = {"visibility", "display"};
            String[] styleValues = {"visible", null};
            spanError.setAttribute("style",
                replaceStyleAttributes(attribute, styleNames, styleValues));
            spanError.appendChild(errorMessageNode);
        } else {
            // No tag defined for element in input document.
            // Create element
            element.getParentNode().insertBefore(
                createSpanErrorElement(errorMessageNode, spanErrorName), element.getNextSibling());
        }
    }

    /**
    * Gets a map containing all the span elements whose name starts with a
    * certain prefix.
    *
    * This way we preprocess all span elements once to be able to map them
    * to the specific elements where afterwards we will need to set errors
    *
    * @param parent Element whose descendant span elements are searched
    *
    * @param startsWith prefix that the name attribute of the span element  must have
    * @return Map containing all the span elements matching the condition.
    *         Key: name attribute of the span element
    *         Data: span element itself
    */
    private Map getSpanElements(Element parent, String startsWith) {
        // getElementsByTagName searches all descendants. For an element parent, a span outside
        // that parent is never found.
        NodeList list = parent.getElementsByTagName("SPAN");
        Element span = null;
        HashMap map = new HashMap();

        for (int j=0; j<list.getLength(); j++) {
            span = (Element)list.item(j);

            if (span.getAttribute("name").startsWith(startsWith)) {
                // If two spans share a name, the later one in document order replaces the earlier
                // in the map.
                map.put(span.getAttribute("name"), span);
            }
        }

        return map;
    }

    /**
    * Creates a span element containing the assigned error message
    * to be shown.
    *
    * @param errorMessageNode DOM Node representing a list of string
    *                       messages as text nodes, separated
    *                       by BR elements
    * @param elementName name attribute of the span element
    * @return Element span object containing the errors to show.
    *
    */
    private Element createSpanErrorElement(Node errorMessageNode, String elementName) {
        Element span = document.createElement("SPAN");
        span.setAttribute("style", "color:red");
        span.setAttribute("name", elementName);
        // The leading line break puts the message on its own line, below the element or content it
        // follows.
        span.appendChild(document.createElement(LINE_SEPARATOR));
        span.appendChild(errorMessageNode);

        return span;
    }

    /**
    * Creates a list of string messages as text nodes, and adds this elements
    * to a document fragment.
    *
    * @param handler ErrorDisplayHandler containing the errors to render
    * @param level Level of the errors to render
    * @param lineSeparator newline string to use to separate messages
    * @return Node object containing the messages as text nodes,
    *               or null if there are no messages
    *
    */
    public Node buildErrorMessage(ErrorDisplayHandler handler, short level, String lineSeparator) {
        if (handler.getErrors() == null) {
            // no messages to output
            return null;
        }

        Node result = null;
        GlicError error = null;
        Iterator iterator = handler.getErrors(level);

        while (iterator.hasNext()) {
            error = (GlicError)iterator.next();

            // Visited errors are skipped and each error is marked as soon as it is reached, so no
            // message is rendered twice across the merge calls. Errors without a message are still
            // marked.
            if (error.isVisited()) {
                continue;
            }

            error.setVisited(true);
            String message;

            if ((message = error.getMessage()) == null) {
                continue;
            }

            // The fragment is created lazily, so null means nothing was rendered. Separators go
            // only between messages: three messages give text, BR, text, BR, text.
            if (result == null) {
                result = document.createDocumentFragment();
            } else {
                result.appendChild(document.createElement(lineSeparator));
            }

            result.appendChild(document.createTextNode(message));
        }

        return result;
    }

    /**
    * Creates a list of string messages as text nodes, and adds this elements
    * to a document fragment.
    *
    * @param handler ErrorDisplayHandler containing the errors to render
    * @param key Field name of the errors
    * @param index Element index within the field name values
    *
    * @param lineSeparator newline string to use to separate messages
    * @return Node object containing the messages as text nodes,
    *               or null if there are no messages
    *
    */
    public Node buildErrorMessage(ErrorDisplayHandler handler, String key, int index,
                                  String lineSeparator) {

        GlicErrors errors = handler.getErrors();

        if (errors == null) {
            // no messages to output
            return null;
        }

        Node result = null;
        GlicError error = null;
        // Field names are looked up in lower case, so error keys must be stored lower-cased. The
        // iterator must not be null for a name with no errors.
        Iterator iterator = errors.get(key.toLowerCase());

        while (iterator.hasNext()) {
            error = (GlicError)iterator.next();

            if (error.isVisited() || error.getFieldIndex() != index) {
                continue;
            }

            error.setVisited(true);
            String message;

            if ((message = error.getMessage()) == null) {
                continue;
            }

            if (result == null) {
                result = document.createDocumentFragment();
            } else {
                result.appendChild(document.createElement(lineSeparator));
            }

            result.appendChild(document.createTextNode(message));
        }

        return result;
    }

    /**
    * Replaces the style attributes in the style string with the
    * specified ones.
    *
    * @param mainString style string to replace
    * @param names Array of string representing the attributes name to replace
    * @param toValues Array of string representing the attribute values to use
    * @return string with the updated attributes.
    */
    public String replaceStyleAttributes(String mainString, String[] names, String[] toValues) {
        String result = (mainString == null ? "" : mainString);
        String attribute = "";

        for (int i=0; i<names.length; i++) {
            if (toValues[i] == null) {
                attribute = "";
            } else {
                attribute = new StringBuffer(names[i])
                         .append(":")
                         .append(toValues[i])
                         .append(";").toString();
            }

            // This is a plain substring search, so a name can also match inside another property,
            // such as "visibility" inside a longer property name.
            int index = result.indexOf(names[i]);

            if (index >=0) {
                int nextIndex = result.indexOf(";", index);

                if (nextIndex < 0) {
                    // With no terminating ";", the cut runs to the end of the string. For
                    // "color:red;display:none" and display set to null, the result is
                    // "color:red;".
                    nextIndex = result.length() - 1;
                }

                // A property not already present is not added, so this only rewrites or removes
                // existing properties.
                result = new StringBuffer(result.substring(0, index))
                                .append(attribute)
                                .append(result.substring(nextIndex + 1)).toString();
            }
        }

        return result;
    }

    /**
    * Returns a new HTML SAX parser.
    *
    * @return new HTML SAX parser instance
    */
    public static AbstractSAXParser getHTMLSAXParser() {
        return new HTMLSAXParser();
    }

    /**
    * Returns a new HTML DOM parser.
    *
    * @return new HTML DOM parser instance
    */
    public static DOMParser getHTMLDOMParser() {
        return new HTMLDOMParser();
    }

    /**
    * Instances of this class are used to parse HTML documents via
    * SAX.
    *
    */
    private static class HTMLSAXParser
    extends AbstractSAXParser {
        public HTMLSAXParser() {
            super(new XHTMLConfiguration());
        } // <init>()

    } // class HTMLSAXParser

    /**
    * Stores settings necessary to input the HTML document
    *
    */
    private static class XHTMLConfiguration
    extends HTMLConfiguration {

        /**
        * Constructor that sets a number of parsing related settings.
        *
        */
        protected XHTMLConfiguration() {
            // Add recognized features
            final String[] recognizedFeatures = new String[] {
                "http://apache.org/xml/features/validation/schema/normalized-value",
                "http://apache.org/xml/features/scanner/notify-char-refs",
            };

            addRecognizedFeatures(recognizedFeatures);
        }

    } // class XHTMLConfiguration

    /**
    * Instances of this class are used to parse HTML documents via
    * DOM, using the document implementation that depends on the Xerces
    * version.
    *
    */
    private static class HTMLDOMParser
    extends DOMParser {

        public HTMLDOMParser() {
            super(new XHTMLConfiguration());
            try {
                final String htmlDocumentClassName = "org.apache.html.dom.HTMLDocumentImpl";

                float xercesVersionNo = getXercesVersion();
                // The float comparison can be inexact: a parsed 4.1f widens to a double just below
                // 4.1, so a version reading exactly 4.1 takes the else branch.
                if (xercesVersionNo >= 4.1) {
                    // Use default Xerces document
                    setProperty("http://apache.org/xml/properties/dom/document-class-name",
                                htmlDocumentClassName);
                } else {
                    // Use the framework's document implementation for older Xerces versions
                    setProperty("http://apache.org/xml/properties/dom/document-class-name",
                                "com.welvalia.ea.framework.util.GlicHTMLDocumentImpl");
                }
            } catch (SAXNotRecognizedException snre) {
                snre.printStackTrace();
                // Configuration failure is turned into an unchecked exception, so the parser
                // constructors declare no checked exceptions.
                throw new RuntimeException(snre.getMessage());
            } catch (SAXNotSupportedException snse) {
                 snse.printStackTrace();
                 throw new RuntimeException(snse.getMessage());
            }
        } // <init>()

        /**
        * Gets the Xerces parser version number as float.
        *
        * <p>In the cases it cannot be retrieved correctly, a default
        * value of 4.1 is returned
        *
        * @return float that correspond to the Xerces parser version number
        */
        private float getXercesVersion() {
            float versionNo = 4.1f;

            try {
                String xv = Version.getVersion();

                int secondPos = -1;
                // Some version strings carry an "XML4J" label; only the text after it is parsed.
                int xml4JPos = xv.indexOf("XML4J");
                if (xml4JPos >= 0) {
                    xv = xv.substring(xml4JPos + "XML4J".length());
                    xv = xv.trim();
                }

                int firstPos = xv.indexOf(".");
                if (firstPos >= 0) {
                    secondPos = xv.indexOf('.', firstPos + 1);
                }

                // Keeps only major.minor so the string parses as a float: "Xerces-J 2.6.2" becomes
                // "Xerces-J 2.6", which then fails to parse.
                if (secondPos >= 0) {
                    xv = xv.substring(0, secondPos);
                }

                // Any parsing failure, including a leading product name, leaves the default 4.1.
                versionNo = Float.parseFloat(xv);
            } catch (Exception e) {
            }

            return versionNo;
        }
    } // class HTMLDOMParser
}
