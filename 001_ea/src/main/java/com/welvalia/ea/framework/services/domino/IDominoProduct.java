package com.welvalia.ea.framework.services.domino;

/**
 * This is the interface type for Domino Services Products
 */
 public interface IDominoProduct {
   /** Setter method for databaseType
    * @param databaseType
    */
   public void setDatabaseType(String databaseType) throws Exception;

   /** Getter method for databaseType
    * @return databaseType
    */
   public String getDatabaseType() throws Exception;

   /** Setter method for viewType
    * @param viewType
    */
   public void setViewType(String viewType) throws Exception;

   /** Getter method for viewType
    * @return viewType
    */
   public String getViewType() throws Exception;

   
}
