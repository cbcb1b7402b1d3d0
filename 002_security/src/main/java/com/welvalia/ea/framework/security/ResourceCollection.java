package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.Set;

/**
 * Callers cast each entry of getResourceNames to String and send it as an object path, so only
 * String resource names may be added.
 */
public interface ResourceCollection extends Serializable
{
        /** Add the specified resource to the list of "protected resources"
          * @param anyResourceString  Resource string to add to list
        */
        public void addResource(String anyResourceString);

        /** Removes the specified resource from the list of "protected resources"
         * @param anyResourceString resource to be removed
         */
         public void removeResource(String anyResourceString);

        /** Determines whether the specified resource is in the list of "protected resources"
         * @param anyResourceString  Resource string to Check for
         */
        public boolean containsResource(String anyResourceString);

         /** Gets the resources
       */
        public Set getResourceNames();

        /**
            Used for building string
        */
        public String toResourcesString();
}
