package com.welvalia.ea.framework.services.domino;

import java.util.HashMap;

/**
 * This service policy class represents PhoneBook Product. An instance of this class is
 * contained in the Domino Service.
 */
public class PhoneBook implements IDominoProduct {
     /**
      * These setters assign without validation, so null or blank values are kept as given.
      */
     private String name;
     private String databaseType;
     private String viewType;
     private DominoService parent;
     private HashMap dominoqueries = new HashMap();

    /**
     * Constructor
     */
    public PhoneBook() {
    }
    /** Setter method for name
     * @param name 
     */
    public void setName(String name) throws Exception {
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
     public void setParent(DominoService parent) {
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
       synchronized(dominoqueries) {
        dominoqueries.put(dominoquery.getName(), dominoquery);
        dominoquery.setParent(this);
       }
    }
    /** Finds a dominoquery
     * @param name
     * @return dominoquery
     */
    public DominoQuery findQuery(String name)  throws Exception{
     // Reads without the lock that addDominoQuery takes. Returns null for an unknown name.
     return (DominoQuery)dominoqueries.get(name);
    }
}
