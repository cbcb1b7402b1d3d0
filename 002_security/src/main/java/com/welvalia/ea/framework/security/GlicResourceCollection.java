package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * An implementation of Resource Collection.
 */
public class GlicResourceCollection implements ResourceCollection, Serializable {

	protected HashSet resources = new HashSet();

	/**
	 * Add resource.
	 */
	public void addResource(String resource) {

		// The contains check adds nothing, since HashSet.add already ignores duplicates.
		if(!resources.contains(resource))
			resources.add(resource);
	}

	/**
	 * Remove a resource.
	 */
	public void removeResource(String resource) {

		if(resources.contains(resource))
			resources.remove(resource);
	}

	/**
	 * Whether collection contains a resource.
	 */
	public boolean containsResource(String resource) {
		return resources.contains(resource);
	}

	/**
	 * Get resource names.
	 */
	public Set getResourceNames() {
		// Returns the live set, so callers that change it change this collection.
		return resources;
	}

	/**
	 * Returns all resources in a comma separated string.
	 */
	public String toResourcesString() {

		// Order follows the HashSet and is not stable; an empty set gives "".
		Iterator resourceIterator = resources.iterator();
		StringBuffer resourceStringBuffer = new StringBuffer();
		if(resourceIterator.hasNext())
			resourceStringBuffer.append((String)resourceIterator.next());
		// A comma goes before every element after the first, so no trailing comma.
		while(resourceIterator.hasNext()) {
			resourceStringBuffer.append(",");
			resourceStringBuffer.append((String)resourceIterator.next());
		}
		return resourceStringBuffer.toString();
	}
}
