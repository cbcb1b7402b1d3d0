package com.welvalia.ea.framework.security;

import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;

import javax.security.auth.Subject;

/**
 * Implements a sample Policy object that grants
 * no permissions to the user.
 */
public class GlicPolicy extends Policy {

        /**
         * Constructor.
         * Refreshes the Policy.
         */
        public GlicPolicy() {
                // Runs the overridable refresh, which currently does nothing.
                refresh();
        }

        /**
         * Returns an empty permission collection for the
         * given subject and code source.
         */
        public PermissionCollection getPermissions(Subject subject, CodeSource codeSource) {
                // A new empty collection on every call, so no permission is ever granted, whatever
                // the subject or code source.
                return new Permissions();
        }


        /**
         * Does nothing at present.
         */
        public void refresh() {

        }
        
     
}
