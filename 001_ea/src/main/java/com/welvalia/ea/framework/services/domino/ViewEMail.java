package com.welvalia.ea.framework.services.domino;

import java.util.HashMap;

/**
 * This service type represents a ViewEMail service type in the Domino
 * Service. An instance of this class is contained in the Domino Service.
 */
public class ViewEMail implements IDominoProduct {
    /**
     * Every setter sends its value to DominoUtils.validateParameter before assigning. If that call
     * throws, the field keeps its old value.
     */
    private String name, viewType;
    private DominoService parent;
    private HashMap dominoqueries = new HashMap();

    private String databaseType;

    /**
     * Constructor
     */
    public ViewEMail() {}

    /** Setter method for name
     * @param name 
     */
    public void setName(String name) throws Exception {
        DominoUtils.validateParameter(name);
        this.name = name;
    }

    /** Getter method for name
     * @return name
     */
    public String getName() throws Exception {
        return this.name;
    }

    /** Setter method for databaseType
     * @param databaseType 
     */
    public void setDatabaseType(String databaseType) throws Exception {
        DominoUtils.validateParameter(databaseType);
        this.databaseType = databaseType;
    }

    /** Getter method for databaseType
     * @return databaseType
     */
    public String getDatabaseType() throws Exception {
        return this.databaseType;
    }

    /** Setter method for viewType
     * @param viewType 
     */
    public void setViewType(String viewType) throws Exception {
        DominoUtils.validateParameter(viewType);
        this.viewType = viewType;
    }

    /** Getter method for viewType
     * @return viewType
     */
    public String getViewType() throws Exception {
        return this.viewType;
    }

    /** Setter method for parent
     * @param parent 
     */
    public void setParent(DominoService parent) throws Exception {
        DominoUtils.validateParameter(parent);
        this.parent = parent;
    }

    /** Getter method for parent
     * @return parent
     */
    public DominoService getParent() {
        return this.parent;
    }

    /** Adds a dominoquery
     * @param dominoquery 
     */
    public void addDominoQuery(DominoQuery dominoquery) throws Exception {
        // The query is stored and linked to this product under one lock. A second query with the
        // same name replaces the first.
        synchronized (dominoqueries) {
            dominoqueries.put(dominoquery.getName(), dominoquery);
            dominoquery.setParent(this);
        }
    }

    /** Finds a dominoquery
     * @param name
     * @return dominoquery
     */
    public DominoQuery findQuery(String name) throws Exception {
        // Reads without the lock that addDominoQuery takes. Returns null for an unknown name.
        return (DominoQuery)dominoqueries.get(name);
    }
}
