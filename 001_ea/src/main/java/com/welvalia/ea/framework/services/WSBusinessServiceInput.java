/*
 * Holds the criteria for a UDDI service search as a business service. It follows the same pattern
 * as the business input. The name and description setters replace the inherited vectors with one
 * entry and keep a local copy. Find qualifiers, a row limit and a tModel bag live in fields of
 * this class, and the add methods create each container on first use before appending. An instance
 * can be nested in a business input through its addBusinessServiceInput method.
 */
package com.welvalia.ea.framework.services;

import java.util.Vector;

import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.KeyedReference;
import org.uddi4j.util.TModelBag;
import org.uddi4j.util.TModelKey;

/**
 * Business service carrying the options of a service search
 */
public class WSBusinessServiceInput extends BusinessService {
    
    private String serviceName;
    private FindQualifiers findQualifiers;
    /**
     * Defaults to 0 until one of the setters below assigns it.
     */
    private int maxRows;
    private TModelBag tModelBag;
    private String description;
    public WSBusinessServiceInput() {
        super();
    }
    
    
    public String getServiceName() {
        return this.serviceName;
    }
    
    public void setServiceName(String serviceName) {
        // Null skips the vector update, so inherited names remain while the local copy becomes
        // null.
        if (serviceName!=null) {
            Vector name = new Vector();
            name.add(new Name(serviceName));
            setNameVector(name);
        }
        this.serviceName = serviceName;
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
     * Unparseable or null text is swallowed and leaves the previous limit in place. Text "10" sets
     * it to 10.
     */
    public void setMaxRows(String maxRows) {
        try {
            this.maxRows = Integer.parseInt(maxRows);
        } catch(Exception e){}
    }
    
    /**
     * Synchronized on the instance while creating the qualifier container. Repeated qualifiers are
     * all appended.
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
     * Creates the inherited category bag and its vector when absent, then appends in call order.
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
     * Fills the bag held in this class's own field, reached through its getter and setter.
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
    
    
    public String getDescription() {
        return this.description;
    }
    
    /**
     * Set the description of the service
     */
    public void setDescription(String description) {
        // Only a non-null description replaces the inherited description vector, and it does so
        // with a single entry.
        if (description!=null) {
            Vector name = new Vector();
            name.add(new Description(description));
            setDescriptionVector(name);
        }
        this.description = description;
        
    }

}
