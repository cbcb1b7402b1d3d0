/*
 * Holds a duplicate-free set of roles, judged by the roles' equals and hashCode, with add, remove,
 * a membership test and a snapshot of role names.
 */
package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class AbstractRoleCollection implements RoleCollection, Serializable
{
    private HashSet theRoles = new HashSet();
    
    public AbstractRoleCollection()
    {
    }
    
    public void addRole(Role role)
    {
        if(!theRoles.contains(role))
            theRoles.add(role);
    }
    
    public void removeRole(Role role)
    {
        if(theRoles.contains(role))
            theRoles.remove(role);
    }
    
    public boolean contains(Role role)
    {
        return theRoles.contains(role);
    }
    
    /**
     * Returns a new set on each call; roles with the same name collapse into one entry.
     */
    public Set getRoleNames()
    {
        HashSet roleNames = new HashSet();
        
        Iterator roleIterator = theRoles.iterator();
        while(roleIterator.hasNext()) {
            Role role = (Role)roleIterator.next();
            roleNames.add(role.getName());
        }
        
        return roleNames;
    }
}
