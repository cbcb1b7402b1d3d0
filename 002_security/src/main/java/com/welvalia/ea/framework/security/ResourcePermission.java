package com.welvalia.ea.framework.security;

import com.tivoli.mts.PDPermission;

import java.io.Serializable;
import java.security.Permission;
import java.util.Objects;

/**
 * The Class ResourcePermission. ResourcePermission class extended by Java
 * Security Manager class
 */
public class ResourcePermission extends Permission implements Serializable {

	/**
	 * The actions Have to be a String
	 */
	private String actions = null;

	/**
	 * The resource. Have to be a String
	 */
	private String resource = null;

	/**
	 * Instantiates a new ResourcePermission class.
	 *
	 * @param name
	 *            the String name of the resource
	 * @param actions
	 *            the String names of the actions
	 */
	public ResourcePermission(String name, String actions) {
		// The name is kept both as the Permission name and as resource. Neither has a setter, so
		// the two stay equal.
		super(name);
		this.actions = actions;
		this.resource = name;
	}

	/**
	 * Gets the actions as a String object.
	 *
	 * @return String
	 */
	public String getActions() {
		return actions;
	}

	/**
	 * Checks if this ResourcePermission implies the permission specified in the
	 * argument.
	 *
	 * @param permission
	 *            the argument - represents the permission to be checked
	 *
	 * @return true, if successful
	 */
	public boolean implies(Permission permission) {

		// Names must match exactly; there is no wildcard or prefix matching.
		if (!(permission instanceof ResourcePermission) || !getName().equals(permission.getName())) {
			return false;
		}

		String requested = permission.getActions();
		if (requested != null) {
			// Every character of the requested actions must occur somewhere in this permission's
			// actions; order and repeats do not matter. For example, "rw" is implied by "wrx" but
			// "rz" is not. Null requested actions skip this check.
			for (int i = 0; i < requested.length(); i++) {
				if (actions == null || actions.indexOf(requested.charAt(i)) < 0) {
					return false;
				}
			}
		}

		PDPermission pdPerm = new PDPermission(resource, requested);

		return pdPerm.implies(pdPerm);
	}

	/**
	 * Returns hash code for this instance of ResourcePermission.
	 *
	 * @return int
	 */
	public int hashCode() {
		// StringBuffer appends null actions as "null". Equal permissions still hash alike, because
		// equals compares the same two values.
		StringBuffer value = new StringBuffer(getName());
		value.append(getActions());

		return value.toString().hashCode();
	}

	/**
	 * Indicates whether some other ResourcePermission object is "equal to" this
	 * one by Resource name and Actions names.
	 *
	 * @param object
	 *            the object
	 *
	 * @return true, if equals
	 */
	public boolean equals(Object object) {
		if (!(object instanceof ResourcePermission))
			return false;

		ResourcePermission p = (ResourcePermission) object;

		// Objects.equals lets two permissions with null actions compare equal.
		if (p.getName().equals(getName()) && Objects.equals(p.getActions(), this.getActions()))
			return true;

		return false;
	}
}
