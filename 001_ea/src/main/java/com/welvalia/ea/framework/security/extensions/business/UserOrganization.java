/*
 * Extends a user node with an adjacency type, a list of adjacent user nodes and a role collection.
 * All three start as null and only this package or subclasses can set them, while the getters are
 * public.
 */
package com.welvalia.ea.framework.security.extensions.business;

public class UserOrganization extends UserNode {
    private String adjType = null;
    private UserNodes adjList = null;
    private com.welvalia.ea.framework.security.RoleCollection roles = null;

    public UserOrganization(String param) {
        super(param);
    }

    public UserNodes getAdjList() {
        return adjList;
    }

    public String getAdjType() {
        return adjType;
    }

    public com.welvalia.ea.framework.security.RoleCollection getRoles() {
        return roles;
    }

    protected void setAdjList(UserNodes param) {
        adjList = param;
    }

    protected void setAdjType(String param) {
        adjType = param;
    }

    protected void setRoles(com.welvalia.ea.framework.security.RoleCollection param) {
        roles = param;
    }

    /**
     * String constants naming the two relationship kinds; this class does not itself compare
     * adjType against them.
     */
    public static final class Relationship {
        public static final String MANAGER = "MANAGER";
        public static final String SUBORDINATE = "SUBORDINATE";
    }
} // end class
