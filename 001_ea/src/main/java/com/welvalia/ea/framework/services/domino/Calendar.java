/*
 * Holds one Domino product's settings: a name, a database type and a view type, each stored only
 * after DominoUtils.validateParameter returns normally. It also holds a DominoService parent and a
 * name-keyed map of DominoQuery objects that link back to this product.
 */
package com.welvalia.ea.framework.services.domino;

import java.util.HashMap;

/**
 * Product Configuration for datasources
 */
public class Calendar implements IDominoProduct {
	private String name;
	private String databaseType;
	private String viewType;
	private DominoService parent;
	private HashMap dominoqueries = new HashMap();
	
	public void setName(String name) throws Exception {
		DominoUtils.validateParameter(name);
		this.name = name;
	}
	public String getName() throws Exception {
		return this.name;
	}
	public void setDatabaseType(String databaseType) throws Exception {
		DominoUtils.validateParameter(databaseType);
		this.databaseType = databaseType;
	}
	public String getDatabaseType() throws Exception {
		return this.databaseType;
	}
	public void setViewType(String viewType) throws Exception {
		DominoUtils.validateParameter(viewType);
		this.viewType = viewType;
	}
	public String getViewType() throws Exception {
		return viewType;
	}
	public DominoService getParent() {
		return this.parent;
	}
	public void setParent(DominoService parent) throws Exception {
		DominoUtils.validateParameter(parent);
		this.parent = parent; 
	}
	/**
	 * Queries are keyed by getName(), so adding a second query with the same name replaces the
	 * first. The back-link is set under the same lock as the put.
	 */
	public void addDominoQuery(DominoQuery dominoquery)
		throws Exception {
		synchronized (dominoqueries) {
			dominoqueries.put(dominoquery.getName(), dominoquery);
			dominoquery.setParent(this);
		}
	}
	/**
	 * This read is not synchronized and returns null when no query was added under this name.
	 */
	public DominoQuery findQuery(String name) throws Exception {
		return (DominoQuery) dominoqueries.get(name);
	}
}
