/*
 * Collects GlicError objects grouped by a lower-cased property name. The properties and errors
 * lists run in parallel, so the error list at index i belongs to the property at index i. Queries
 * flatten the groups in insertion order to filter them by level or visited flag, count them, or
 * render them as an XML errors element. The state value tells ErrorDisplayHandler whether to
 * re-render the previous page or throw.
 */
package com.welvalia.ea.framework.error;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <strong>GlicErrors</strong> holds errors. An error is represented by a object
 * of type GlicError.
 */
public class GlicErrors implements Serializable {

	
	// Represents a state of where errors should be displayed
	// The previous page, a special error page or with
	// throwing an exception back
	public static final int STATE_PREVIOUS_PAGE = 1;
    public static final int STATE_ERROR_PAGE = 2;
	public static final int STATE_THROW_AS_EXCEPTION = 3;

	// State (default is the error page)
    public int state;

	// Properties and their error lists are kept in two parallel lists indexed by position
    private ArrayList properties = new ArrayList();
	private ArrayList errors = new ArrayList();

	public GlicErrors() {
	   state = STATE_ERROR_PAGE;
	}
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public void add(String property,GlicError error) {
        // A null property is filed as a page error. Lower-casing happens before init, so
        // "error.form" and "error.page" set the form and page levels in any case, and any other
        // name makes a field error.
        if (property == null)
           property = "error.page";

        // ----- don't care about case
        property = property.toLowerCase();
		error.init(property);

		List list = findErrorList(property);
		// A new property goes into both lists in the same step, which keeps the indexes aligned. A
		// list is only created together with an error, so no group is ever empty.
		if (list == null) {
	   	   list = new ArrayList();
		   properties.add(property);
		   errors.add(list);
		}
		list.add(error);
	}

	public void clear() {
		properties.clear();
		errors.clear();
	}

	public boolean empty() {
		// Checking properties alone is enough, because every property has at least one error.
		return properties.isEmpty();
	}

	public Iterator get() {
		if (properties.isEmpty())
		   return Collections.EMPTY_LIST.iterator();
		
        // The returned iterator walks a new flattened list, so later adds do not disturb it. The
        // GlicError objects are shared, though, so ErrorDisplayHandler.upgradeErrorLevels changes
        // them in place.
        ArrayList results = new ArrayList();
		Iterator i = errors.iterator();
		while (i.hasNext())
			results.addAll((List) i.next());

		return results.iterator();
	}

    public Iterator getErrors(short level) {
    	ArrayList list = new ArrayList();
    	Iterator iter = get();
    	while(iter.hasNext()) {
    		GlicError error = (GlicError)iter.next();
    		if (error.getErrorLevel() == level)
    		   list.add(error);
    	}
    	if ( list.size() < 1 )
    	   return Collections.EMPTY_LIST.iterator();   
    	return list.iterator();
    }

    public Iterator getUnvisitedErrors() {
    	ArrayList list = new ArrayList();
    	Iterator iter = get();
    	while(iter.hasNext()) {
    		GlicError error = (GlicError)iter.next();
    		if (!error.isVisited())
    		   list.add(error);
    	}
    	if ( list.size() < 1 )
    	   return Collections.EMPTY_LIST.iterator();   
    	return list.iterator();
    }
    
	public Iterator get(String property) {
		List list = findErrorList(property);
    	if (list == null)
    	   return Collections.EMPTY_LIST.iterator();   
    	return list.iterator();
	}

	public Iterator properties() {
		return properties.iterator();
	}

	
	public int size() {
		int total = 0;
		Iterator i = errors.iterator();

		while (i.hasNext()) {
			List errorList = (List)i.next();
			// Sums the group sizes. For example, two errors under "name" and one under
			// "error.page" give 3.
			total += errorList.size();
		}

		return total;
	}

	public int size(String property) {
		List list = findErrorList(property);
	    if ( list == null )
   	       return 0;
   	    return list.size();
	}

	private List findErrorList(String property) {
		if (properties.isEmpty())
			 return null;

		for (int i=0;i<properties.size();i++ ){
		   // The match ignores case, so get("Name") finds errors that add stored as "name".
		   if ( ((String)properties.get(i)).equalsIgnoreCase(property) )
		      return (List)errors.get(i);
		}
		
		return null;
	}

    public StringBuffer toXMLFragment(StringBuffer sb) {
        if (sb == null)
           sb = new StringBuffer();

        sb.append("<errors>");
        
        // Each error appends its own element to the same buffer, and an error with a null message
        // adds nothing, so no errors gives "<errors></errors>".
        Iterator iter = get();
        while(iter.hasNext()) {
        	GlicError error = (GlicError)iter.next();
        	error.toXMLFragment(sb);
        }
        
        sb.append("</errors>");
        
        return sb;
    }
}
