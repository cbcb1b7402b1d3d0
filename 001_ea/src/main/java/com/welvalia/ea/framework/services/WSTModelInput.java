/*
 * Holds the criteria for a UDDI tModel search as a tModel. The name setter stores a single Name
 * through setName rather than a vector. The tmodelKey accessors forward directly to the inherited
 * tModel key instead of a local field. Find qualifiers and the row limit are kept in this class.
 * The add methods build the qualifier, identifier and category containers on first use before
 * appending.
 */
package com.welvalia.ea.framework.services;

import java.util.Vector;

import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.IdentifierBag;
import org.uddi4j.util.KeyedReference;

/**
 * tModel carrying the options of a tModel search
 */
public class WSTModelInput extends TModel{
    
    private String tModelName;
    private FindQualifiers findQualifiers;
    private int maxRows;
    private String description;
    
    public WSTModelInput() {
        super();
    }
    
    /**
     * Returns the local copy, which stays null after a null name even though the inherited name is
     * unchanged.
     */
    public String getTmodelName() {
        return tModelName;
    }
    
    public void setTmodelName(String modelName) {
        if (modelName!=null) {
            // Replaces the inherited name with this one. A null argument leaves the existing name
            // in place.
            setName(new Name(modelName));
        }
        tModelName = modelName;
    }
    
    /**
     * No local field is involved, so this value always matches the inherited tModel key.
     */
    public String getTmodelKey() {
        return getTModelKey();
    }
    
    public void setTmodelKey(String tmodelKey) {
        
        setTModelKey(tmodelKey);
        
    }
    
    public FindQualifiers getFindQualifiers() {
        return this.findQualifiers;
    }
    
    public void setFindQualifiers(FindQualifiers findQualifiers) {
        this.findQualifiers = findQualifiers;
    }
    
    
    public int getMaxRows() {
        return this.maxRows;
    }
    
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }
    
    /**
     * Null or non-numeric text is swallowed and keeps the prior limit (0 by default). Text "5"
     * sets 5.
     */
    public void setMaxRows(String maxRows) {
        try {
            this.maxRows = Integer.parseInt(maxRows);
        } catch(Exception e){}
    }
    
    /**
     * Synchronized on the instance. The container and its vector are created once, and every
     * qualifier is appended, duplicates included.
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
     * Creates the inherited identifier bag and its vector when missing, then appends the
     * reference.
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
     * Same lazy creation for the inherited category bag. References keep the order in which they
     * were added.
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
    
    public String getDescription() {
        return this.description;
    }
    
    /**
     * Set the description of the tModel
     */
    public void setDescription(String description) {
        // A non-null description replaces the inherited description vector with one entry. Null
        // leaves that vector unchanged.
        if (description!=null) {
            Vector name = new Vector();
            name.add(new Description(description));
            setDescriptionVector(name);
        }
        this.description = description;
    }
}
