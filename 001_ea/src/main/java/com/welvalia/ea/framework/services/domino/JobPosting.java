package com.welvalia.ea.framework.services.domino;

import java.util.HashMap;

/**
 * A wrapper class for job postings
 */
public class JobPosting implements IDominoProduct {
     /**
      * Every setter except the query methods validates its argument first, so these fields never
      * hold null or blank values set through them.
      */
     private String name;
     private String databaseType;
     private String viewType;
     private DominoService parent;
     private HashMap dominoqueries = new HashMap();

    /**
     * Constructor
     */
    public JobPosting() {
    }
    /** Setter method for name
     * @param name
     */
    public void setName(String name) throws Exception {
        validateParameter(name);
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
        validateParameter(databaseType);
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
        validateParameter(viewType);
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
          validateParameter(parent);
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
    public final void addDominoQuery(DominoQuery dominoquery) throws Exception {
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
    public final DominoQuery findQuery(String name)  throws Exception{
     // Reads without the lock that addDominoQuery takes. Returns null for an unknown name.
     return (DominoQuery)dominoqueries.get(name);
    }

    /**
     * Rejects null, and rejects a String that is empty after trim. Any other non-null object
     * passes. Because setters call this before assigning, a rejected value leaves the field
     * unchanged.
     */
    private void validateParameter(Object param) throws Exception{
         if(param==null)
           throw new Exception("Parameter cannot be null");
         else if((param instanceof String) && (((String)param).trim().length()==0))
           throw new Exception("Parameter cannot be blank");
         else
           return;
    }
}
