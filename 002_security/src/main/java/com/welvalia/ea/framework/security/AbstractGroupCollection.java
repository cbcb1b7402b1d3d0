/*
 * Keeps a set of groups with no duplicates, where a duplicate is a group equal by its own equals
 * and hashCode, which AbstractGroup bases on the name. Groups are added and removed one at a time,
 * tested with contains, listed by name through getGroupNames or walked through iterator.
 */
package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class AbstractGroupCollection implements GroupCollection, Serializable
{
    private HashSet theGroups = new HashSet();
    
    public AbstractGroupCollection()  {}
    
    public void addGroup(Group group)
    {
        if(!theGroups.contains(group))
            theGroups.add(group);
    }
    
    public void removeGroup(Group group)
    {
        if(theGroups.contains(group))
            theGroups.remove(group);
    }
    
    public boolean contains(Group group)
    {
        return theGroups.contains(group);
    }
    
    /**
     * Builds a fresh set on each call, so edits to it leave the collection alone; groups that
     * share a name yield one entry.
     */
    public Set getGroupNames()
    {
        HashSet groupNames = new HashSet();
        
        Iterator groupIterator = theGroups.iterator();
        while(groupIterator.hasNext()) {
            Group group = (Group) groupIterator.next();
            groupNames.add(group.getName());
        }
        
        return groupNames;
    }
    
    /**
     * Iterates the backing set directly, so removing through this iterator changes the collection.
     */
    public Iterator iterator()
    {
        return theGroups.iterator();
    }
    
    public void clear()
    {
        theGroups.clear();
    }
    
    
}
