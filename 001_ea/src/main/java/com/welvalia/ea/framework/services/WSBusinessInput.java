/*
 * Holds the criteria for a UDDI business search as a business entity. The name and description
 * setters write into the inherited entity and also keep a local copy. Find qualifiers, a row limit
 * and a tModel bag live in fields of this class. Each add method creates its bag and vector on
 * first use before appending, so callers can add entries one at a time without preparing the
 * structures. toXML then renders the name, row limit, business key and find qualifiers as a
 * business element.
 */
package com.welvalia.ea.framework.services;

import java.util.Vector;

import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.service.BusinessServices;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.DiscoveryURL;
import org.uddi4j.util.DiscoveryURLs;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.IdentifierBag;
import org.uddi4j.util.KeyedReference;
import org.uddi4j.util.TModelBag;
import org.uddi4j.util.TModelKey;

/**
 * Business entity carrying the options of a business search
 */
public class WSBusinessInput extends BusinessEntity {
    
    /**
     * Local copy of the last name set. toXML reads the inherited default name string instead, so
     * this copy can drift from the entity when null is set.
     */
    private String businessName;
    private FindQualifiers findQualifiers;
    /**
     * Defaults to 0 when never set. toXML writes it in every case, so an unset limit appears as
     * maxRows="0".
     */
    private int maxRows;
    /**
     * Kept in this class rather than in the inherited entity. addTModelBagKey reaches it through
     * the getter and setter below.
     */
    private TModelBag tModelBag;
    private String description;
    
    public WSBusinessInput() {
        super();
    }
    
    public String getBusinessName() {
        return this.businessName;
    }
    
    public void setBusinessName(String businessName) {
        // A null name skips the update, so names already on the entity stay in place while the
        // local copy becomes null. A non-null name replaces the whole name vector with one entry.
        if (businessName!=null) {
            Vector name = new Vector();
            name.add(new Name(businessName));
            setNameVector(name);
        }
        this.businessName = businessName;
    }
    
    public FindQualifiers getFindQualifiers() {
        return this.findQualifiers;
    }
    
    public void setFindQualifiers(FindQualifiers findQualifiers) {
        this.findQualifiers = findQualifiers;
    }
    
    public TModelBag getTModelBag() {
        return this.tModelBag;
    }
    
    public void setTModelBag(TModelBag modelBag) {
        this.tModelBag = modelBag;
    }
    
    public int getMaxRows() {
        return this.maxRows;
    }
    
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }
    
    /**
     * Text input from a form or request. Null or non-numeric text such as "abc" throws
     * NumberFormatException, which is swallowed, so the previous value (0 if never set) is kept.
     * Text "25" sets the limit to 25.
     */
    public void setMaxRows(String maxRows) {
        try {
            this.maxRows = Integer.parseInt(maxRows);
        } catch(Exception e){}
    }
    
    /**
     * Synchronized on this instance so that two callers cannot both create the container. The
     * plain setters do not synchronize. Each call appends, so a duplicate qualifier is stored
     * twice.
     */
    public synchronized void addFindQualifier(FindQualifier qualifier){
        if (findQualifiers == null) {
            findQualifiers = new FindQualifiers();
        }
        Vector vQualifiers = findQualifiers.getFindQualifierVector();
        if (vQualifiers == null) {
            vQualifiers = new Vector();
            findQualifiers.setFindQualifierVector(vQualifiers);
        }
        vQualifiers.add(qualifier);
    }
    
    /**
     * Uses the identifier bag inherited from the entity and creates both the bag and its vector on
     * the first call.
     */
    public synchronized void addIdentifierBagKeyedReference(KeyedReference keyedReference){
        IdentifierBag identifierBag = getIdentifierBag();
        if (identifierBag == null) {
            identifierBag = new IdentifierBag();
            setIdentifierBag(identifierBag);
        }
        Vector keyedReferences = identifierBag.getKeyedReferenceVector();
        if (keyedReferences == null) {
            keyedReferences = new Vector();
            identifierBag.setKeyedReferenceVector(keyedReferences);
        }
        keyedReferences.add(keyedReference);
    }
    
    /**
     * Same lazy pattern for the inherited category bag. Every keyed reference is appended in call
     * order, with no check for duplicates.
     */
    public synchronized void addCategoryBagKeyedReference(KeyedReference keyedReference){
        CategoryBag categoryBag = getCategoryBag();
        if (categoryBag == null) {
            categoryBag = new CategoryBag();
            setCategoryBag(categoryBag);
        }
        Vector keyedReferences = categoryBag.getKeyedReferenceVector();
        if (keyedReferences == null) {
            keyedReferences = new Vector();
            categoryBag.setKeyedReferenceVector(keyedReferences);
        }
        keyedReferences.add(keyedReference);
    }
    
    /**
     * The local variable shadows the field. Both point to the same bag once setTModelBag has
     * stored a newly created one.
     */
    public synchronized void addTModelBagKey(TModelKey tModelKey) {
        TModelBag tModelBag = getTModelBag();
        if (tModelBag == null) {
            tModelBag = new TModelBag();
            setTModelBag(tModelBag);
        }
        Vector tModelKeys = tModelBag.getTModelKeyVector();
        if (tModelKeys == null) {
            tModelKeys = new Vector();
            tModelBag.setTModelKeyVector(tModelKeys);
        }
        tModelKeys.add(tModelKey);
    }
    
    /**
     * Builds the inherited discovery URL list on first use, then appends.
     */
    public synchronized void addDiscoveryURL(DiscoveryURL discoveryURL){
        DiscoveryURLs discoveryURLs = getDiscoveryURLs();
        if (discoveryURLs == null) {
            discoveryURLs = new DiscoveryURLs();
            setDiscoveryURLs(discoveryURLs);
        }
        Vector urls = discoveryURLs.getDiscoveryURLVector();
        if (urls == null) {
            urls = new Vector();
            discoveryURLs.setDiscoveryURLVector(urls);
        }
        urls.add(discoveryURL);
    }
    /**
     * Nests a service search input in the entity's service list, so service criteria are carried
     * inside the business criteria.
     */
    public synchronized void addBusinessServiceInput(WSBusinessServiceInput wsbsi) {
        BusinessServices businessServices = getBusinessServices();
        if (businessServices == null) {
            businessServices = new BusinessServices();
            setBusinessServices(businessServices);
        }
        Vector services = businessServices.getBusinessServiceVector();
        if (services == null) {
            services = new Vector();
            businessServices.setBusinessServiceVector(services);
        }
        services.add(wsbsi);
    }

    
    /**
     * internal representation of business
     */
    public String toXML(StringBuffer sb) {
        // Appends to the caller's buffer and returns the whole buffer content, including any text
        // it held before the call.
        sb.append("<business ");
        // The name attribute appears only when the inherited entity has a default name. Each
        // attribute value is escaped before quoting.
        if(getDefaultNameString() != null){
            sb.append(new StringBuffer(" name=\"").append(escapeXml(getDefaultNameString())).append("\"").toString());
        }
        sb.append(new StringBuffer(" maxRows=\"").append(getMaxRows()).append("\"").toString());
        if(getBusinessKey() != null){
            sb.append(new StringBuffer(" businessKey=\"").append(escapeXml(getBusinessKey())).append("\"").toString());
        }
        sb.append(" >\n");
        // Only the local qualifier field is read. Each qualifier becomes one element, and
        // String.valueOf turns a null text into the literal "null" before escaping.
        if (this.findQualifiers != null && this.findQualifiers.getFindQualifierVector() != null) {
            Vector qualifiers = this.findQualifiers.getFindQualifierVector();
            for(int i=0;i<qualifiers.size();i++){
                FindQualifier fq  = (FindQualifier) qualifiers.elementAt(i);
                sb.append("<findQualifier>").append(escapeXml(String.valueOf(fq.getText()))).append("</findQualifier>");
            }
        }
        sb.append("</business>");
        return sb.toString();
    }
    
    /**
     * Escapes the XML special characters of a text or attribute value
     */
    private static String escapeXml(String value) {
        // The value must not be null. For example a<"b" becomes a&lt;&quot;b&quot;; the buffer
        // grows past its starting size as entities are added.
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
    
    
    
    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(String description) {
        
        // A null description leaves any inherited descriptions untouched. A non-null one replaces
        // them with a single entry.
        if (description!=null) {
            Vector name = new Vector();
            name.add(new Description(description));
            setDescriptionVector(name);
        }
        this.description = description;
    }
}
