package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

/**
 * This interface presents a collection of group instances.
 */
public interface GroupCollection extends Serializable {

	/**
	 * Adds the specified group to this collection.
	 */
	public void addGroup(Group group);

	/**
	 * Removes the specified group from this collection.
	 */
	public void removeGroup(Group group);

	/**
	 * Returns whether this collection has the specified group instance.
	 */
	public boolean contains(Group group);

	/**
	 * Returns a collection of the group names in this instance.
	 */
	public Set getGroupNames();

	/**
	 * Returns an iterator over the set of group instances.
	 */
	public Iterator iterator();

	/**
	 * Clears all groups.
	 */
	public void clear();
}
