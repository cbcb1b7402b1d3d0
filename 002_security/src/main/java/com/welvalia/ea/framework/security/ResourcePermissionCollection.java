package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The Class ResourcePermissionCollection. This class has the overriding
 * implementation of the <code> PermissionCollection </code> class
 */
public class ResourcePermissionCollection extends PermissionCollection implements Serializable {

    /** The permissions, keyed by resource name. */
    private Hashtable permissions = new Hashtable();
    /**
     * A Collection of ResourcePermissions is kept in a HashTable. A
     * ResourcePermission is accessed by Resource name.
     * 
     * @return The enumeration of the ResourcePermissions
     */
    public Enumeration elements() {

        // Yields one merged permission per resource name.
        return permissions.elements();
    }

    /**
     * Checks if a Collection of ResourcePermissions implies the resourcePermission specified in
     * the argument.
     * 
     * @param permission
     *            the ResourcePermission to check
     * @return true, if successful
     */
    public boolean implies(Permission permission) {

        if (!(permission instanceof ResourcePermission)) {
            // A foreign permission type throws here instead of returning false.
            throw new IllegalArgumentException("Wrong Permission type");
        }

        ResourcePermission rcsPermission = (ResourcePermission) permission;

        // There is at most one entry per name, because add merges into any existing entry.
        ResourcePermission aggregate = (ResourcePermission) permissions.get(rcsPermission.getName());

        if (aggregate == null) {
            return false;
        }

        return aggregate.implies(permission);
    }

    /**
     * This method is used to add a ResourcePermission to a collection of ResourcePermissions
     * 
     * 
     * @param permission
     *            the ResourcePermission to be added
     */
    public void add(Permission permission) {

        // Once setReadOnly has been called, every add fails.
        if (isReadOnly()) {
            throw new IllegalArgumentException("Read only collection");
        }

        if (!(permission instanceof ResourcePermission)) {
            throw new IllegalArgumentException("Wrong Permission type");
        }

        ResourcePermission aggregate = null;
        ResourcePermission newPermission = (ResourcePermission) permission;
        // A second permission for the same name replaces the stored entry with the merged one
        // under the same key.
        ResourcePermission existing = (ResourcePermission) permissions.get(newPermission.getName());

        if (existing != null) {
            aggregate = merge(newPermission, existing);
        } else {
            aggregate = newPermission;
        }

        permissions.put(aggregate.getName(), aggregate);
    }

    /**
     * Returns a ResourcePermission by agregating two ResourcePermissions that contain the same
     * Resource
     * 
     * @param a
     *            a ResourcePermission
     * @param b
     *            a ResourcePermission
     */
    private ResourcePermission merge(ResourcePermission a, ResourcePermission b) {

        // If one side has null or empty actions, the other is returned unchanged. If both do, the
        // stored one (b) is kept.
        String aActions = a.getActions();
        if (aActions == null || aActions.equals(""))
            return b;

        String bActions = b.getActions();
        if (bActions == null || bActions.equals(""))
            return a;

        // Actions are concatenated, new ones first. For example, "r" added to an existing "rw"
        // gives "rrw". Duplicates are harmless because implies only tests whether each character
        // is present.
        ResourcePermission newPermission = new ResourcePermission(a.getName(), aActions
                + bActions);

        return newPermission;
    }
}
