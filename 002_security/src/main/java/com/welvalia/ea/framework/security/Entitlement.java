/*
 * Combines actions, resources and a Principal identity in one serializable type.
 */
package com.welvalia.ea.framework.security;

public interface Entitlement extends com.welvalia.ea.framework.security.ActionCollection, com.welvalia.ea.framework.security.ResourceCollection, java.security.Principal, java.io.Serializable {
}
