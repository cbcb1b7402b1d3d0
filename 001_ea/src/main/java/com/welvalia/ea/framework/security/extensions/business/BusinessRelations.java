/*
 * Holds an ordered collection of business relations alongside a parallel list of their ids, so
 * that position i in ids always names the relation at position i in brs. Adding appends to both
 * lists. Removing finds the id's position and deletes that slot from both. The id-based contains
 * reads only ids, while the relation-based contains uses equals on brs.
 */
package com.welvalia.ea.framework.security.extensions.business;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * <PRE>
 *      com.welvalia.EA.framework.security.extensions.business
 *   BusinessRelations.java
 *
 * Description: BusinessRelations association
 * </PRE>
 */

public class BusinessRelations 
implements Serializable {

    private ArrayList brs = null;
    private ArrayList ids = null;
	
	public BusinessRelations() {
		brs = new ArrayList();
        ids = new ArrayList();
	}
	
	/**
	 * Keeps the passed list itself rather than a copy and builds ids from it in the same order.
	 * Every element must be a BusinessRelation or the cast fails.
	 */
	public BusinessRelations(ArrayList brs) {
        this.brs = brs;

        this.ids = new ArrayList();
        ListIterator iterator = brs.listIterator();
        while(iterator.hasNext()) {
            this.ids.add(((BusinessRelation) iterator.next()).getId());
        }
	}
	
	public boolean addBusinessRelation(BusinessRelation br) {
        if(br == null) {
            return false;
        }

        // ArrayList.add always returns true, so duplicate ids are accepted and both lists grow
        // together.
        if(this.ids.add(br.getId())) {
            return this.brs.add(br);
        }

        return false;
	}
	
	public boolean removeBusinessRelation(BusinessRelation br) {
        if(br == null) {
            return false;
        }

        // ids and brs are kept in the same order, so the relation is removed by the position of
        // its id, whichever instance carries that id.
        int index = this.ids.indexOf(br.getId());
        if(index >= 0) {
            this.ids.remove(index);
            return this.brs.remove(index) != null;
        }

        return false;
	}
	
	/**
	 * Changes made through this iterator alter brs but not ids, breaking their positional pairing.
	 */
	public ListIterator listIterator() {
		return brs.listIterator();
	}

	public void clear() {
		this.brs.clear();
		this.ids.clear();
	}

	public boolean contains(BusinessRelation br) {
		return this.brs.contains(br);
	}
	
	public boolean contains(String id) {
		return this.ids.contains(id);
	}

}
