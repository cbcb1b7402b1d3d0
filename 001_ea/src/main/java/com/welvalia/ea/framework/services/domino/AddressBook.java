package com.welvalia.ea.framework.services.domino;

import java.util.HashMap;

/**
 * Product Configuration for datasources
 */
public class AddressBook implements IDominoProduct 
{
	/**
	 * Product Name 
	 */
	private String name;
	/**
	 * Database Type
	 */
	private String databaseType;
	/**
	 * View type
	 */
	private String viewType;
	/**
	 * Parent
	 */
	private DominoService parent;
	/**
	 * Holds Queries
	 */
	private HashMap dominoqueries = new HashMap();
	
	/**
	 * @param name
	 * @throws Exception
	 */
	public void setName(String name) throws Exception 
	{
		// Null or blank names are rejected, because the name is the key used by the parent's query
		// registry.
		validateParameter(name);
		this.name = name;
	}

	/**
	 * @return String
	 * @throws Exception
	 */
	public String getName() throws Exception 
	{
		return this.name;
	}

	/**
	 * @param databaseType
	 * @throws Exception
	 */
	public void setDatabaseType(String databaseType) throws Exception 
	{
		validateParameter(databaseType);
		this.databaseType = databaseType;
	}

	/**
	 * @return String
	 * @throws Exception
	 */
	public String getDatabaseType() throws Exception 
	{
		return this.databaseType;
	}

	/**
	 * @param viewType
	 * @throws Exception
	 */
	public void setViewType(String viewType) throws Exception 
	{
		validateParameter(viewType);
		this.viewType = viewType;
	}

	/**
	 * @return String
	 * @throws Exception
	 */
	public String getViewType() throws Exception 
	{
		return viewType;
	}

	/**
	 * @return DominoService
	 */
	public DominoService getParent() 
	{
		return this.parent;
	}

	/**
	 * @param parent
	 * @throws Exception
	 */
	public void setParent(DominoService parent) throws Exception 
	{
		// A product cannot be detached from its service; passing null throws instead of clearing
		// the parent.
		validateParameter(parent);
		this.parent = parent; 
	}

	/**
	 * @see com.welvalia.ea.framework.services.domino.IDominoProduct#addDominoQuery(com.welvalia.ea.framework.services.domino.DominoQuery)
	 */
	public final void addDominoQuery(DominoQuery dominoquery) throws Exception 
	{
		// Synchronizing on the map guards concurrent adds; findQuery reads without the lock.
		synchronized (dominoqueries) 
		{
			// A later query with the same name replaces the earlier one.
			dominoqueries.put(dominoquery.getName(), dominoquery);
			dominoquery.setParent(this);
		}
	}

	/**
	 * @see com.welvalia.ea.framework.services.domino.IDominoProduct#findQuery(java.lang.String)
	 */
	public final DominoQuery findQuery(String name) throws Exception 
	{
		// An unknown name returns null rather than throwing.
		return (DominoQuery)dominoqueries.get(name);
	}

	/**
	 * Private method used to validate parameters
	 * @param param
	 * @throws Exception
	 */
	private void validateParameter(Object param) throws Exception
	{
        if (param == null)
        	throw new Exception("Parameter cannot be null");
        
        // Only strings are checked for blanks; any non-null object passes, and whitespace-only
        // strings count as blank.
        if (param instanceof String && ((String)param).trim().length() == 0)
        	throw new Exception("Parameter cannot be blank");
    }	
}
