/*
 * A plain HashSet of entitlements that adds no behaviour of its own.
 */
package com.welvalia.ea.framework.security;

public class EntitlementCollection extends java.util.HashSet implements java.io.Serializable, java.lang.Cloneable {
}
