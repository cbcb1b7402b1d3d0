package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.Set;

/**
 * getUserRoles fills one collection and caches it on the profile, so later calls return the same
 * instance.
 */
public interface RoleCollection extends Serializable
{
        /** Add the specified role to the list
         * @param anyRole Role to add
         */
        public void addRole(Role anyRole);

        /** Removes the specified role from the list
          * @param anyRole role to be removed
          */
        public void removeRole(Role anyRole);

        /** Determines whether the specified role is in the list
          * @param anyRole Role to Check for
          */
        public boolean contains(Role anyRole);

        /** Gets the roles
          */
        public Set getRoleNames();

}
