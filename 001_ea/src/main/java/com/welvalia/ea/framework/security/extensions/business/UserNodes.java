package com.welvalia.ea.framework.security.extensions.business;

import java.io.Serializable;

/**
 * Holds user nodes in a list with a parallel list of their IDs, so lookups by ID do not depend on
 * UserNode equality.
 */
public class UserNodes implements Serializable{
    private java.util.ArrayList userNodes = null;
    private java.util.ArrayList userIds = null;

    public UserNodes() {
        userNodes = new java.util.ArrayList();
        userIds = new java.util.ArrayList();
    }

    /**
     * Uses the passed list itself, not a copy, so outside changes to it break the sync with the ID
     * list. Every element must be a UserNode, or the cast throws.
     */
    public UserNodes(java.util.ArrayList param) {
        userNodes = param;
        userIds = new java.util.ArrayList();

        // create a "user id" list that will be kept in sync with the userNodes list
        for(java.util.ListIterator i = param.listIterator(); i.hasNext(); ) {
            userIds.add(((UserNode) i.next()).getUserID());
        }
    }

    /**
     * ArrayList.add always returns true, so a duplicate ID is still added.
     */
    public boolean addUserNode(UserNode param) {
        if (param==null)
            return false;

        if (userIds.add(param.getUserID()))
            return userNodes.add(param);

        return false;
    }

    /**
     * Removes the first matching ID, then removes the node by identity, because UserNode does not
     * override equals. If the ID matches but this exact instance is absent, the two lists drift
     * apart.
     */
    public boolean removeUserNode(UserNode param) {
        if (param==null)
            return false;

        if (userIds.remove(param.getUserID()))
            return userNodes.remove(param);

        return false;
    }

    /**
     * Removing through this iterator bypasses the ID list, which then falls out of sync.
     */
    public java.util.ListIterator listIterator() {
        return userNodes.listIterator();
    }

    public void clear() {
        userNodes.clear();
        userIds.clear();
    }

    public boolean contains(UserNode param) {
        // NOTE: This method should probably not be used due to the fact
        // that UserNode objects do not implement equals and hashCode methods
        return userNodes.contains(param);
    }

    public boolean contains(String param) {
        return userIds.contains(param);
    }
} // end class
