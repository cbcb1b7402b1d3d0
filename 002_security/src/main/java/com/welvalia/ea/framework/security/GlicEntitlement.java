package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.Set;

/**
 * A Class that implements resource and action aware entitlement.
 */
public class GlicEntitlement implements Entitlement,Serializable {

	/**
	 * Resource names live in the collection; this class only delegates to it.
	 */
	protected ResourceCollection resources; //collection of resource names
	protected ActionCollection actions; //collection of action names
	protected String name;

	/**
	 * Create a an entitlement with a new blank resource and 
	 * action collections with the name 'default'.
	 */
	public GlicEntitlement() {
		resources = new GlicResourceCollection();
		actions = new GlicActionCollection();
		name = "default";
	}

	/**
	 * Create an entitlement with the given name and
	 * new blank resource and action collections.
	 */
	public GlicEntitlement(String entitlementName) {
		this();
		name = entitlementName;
	}

	/**
	 * Create an entitlement with the given name and
	 * preset resource and action collections.
	 */
	public GlicEntitlement(String entitlementName, ResourceCollection resources, ActionCollection actions) {
		// Delegates first so the collections are assigned, then replaces the null name that
		// constructor leaves behind.
		this(resources, actions);
		name = entitlementName;
	}

	/**
	 * Create an entitlement with a preset resource and action collection.
	 */
	public GlicEntitlement(ResourceCollection resources, ActionCollection actions) {
		// The given collections are kept by reference, not copied, so later changes made through
		// them show up in this entitlement.
		this.resources = resources;
		this.actions = actions;
	}

	/**
	 * Add a action to the entitlement.
	 */
	public void addAction(String action) {
		actions.addAction(action);
	}

	/**
	 * Add a action to the entitlement.
	 */
	public void addActionString(String actionGroupAction) {
		actions.addActionString(actionGroupAction);
	}

	/**
	 * Add a action with its action group to the entitlement.
	 */
	public void addAction(String actionGroup, String action) {
		actions.addAction(actionGroup, action);
	}

	/**
	 * Remove a action with its action group from the entitlement.
	 */
	public void removeAction(String actionGroup, String action) {
		actions.removeAction(actionGroup, action);
	}

	/**
	 * Remove a action with ungrouped action.
	 */
	public void removeAction(String action) {
		actions.removeAction(action);
	}

	/**
	 * Whether the entitlement contains the given (ungrouped)action.
	 */
	public boolean containsAction(String action) {
		return actions.containsAction(action);
	}

	/**
	 * Whether the entitlement contains the given grouped action.
	 */
	public boolean containsAction(String actionGroup, String action) {
		return actions.containsAction(actionGroup, action);
	}

	/**
	 * Get action names.
	 */
	public Set getActionNames() {
		return actions.getActionNames();
	}

	/**
	 * Get action names.
	 */
	public Set getActionNames(String actionGroup) {
		return actions.getActionNames(actionGroup);
	}

	/**
	 * Returns all actions in a comma separated string.
	 */
	public String toActionsString() {
		return actions.toActionsString();
	}

	/**
	 * Add a resource to the entitlement.
	 */
	public void addResource(String resource) {
		resources.addResource(resource);
	}

	/**
	 * Remove a resource from the entitlement.
	 */
	public void removeResource(String resource) {
		resources.removeResource(resource);
	}

	/**
	 * Whether the entitlement contains the given resource.
	 */
	public boolean containsResource(String resource) {
		return resources.containsResource(resource);
	}

	/**
	 * Get resource names.
	 */
	public Set getResourceNames() {
		return resources.getResourceNames();
	}

	/**
	 * Returns all resources in a comma separated string.
	 */
	public String toResourcesString() {
		return resources.toResourcesString();
	}

	/**
	 * Returns the name of this entitlement.
	 */
	public String getName() {
		// With no name the resources and actions strings are joined by one space, e.g. resources
		// "a,b" and actions "read" give "a,b read".
		if(name == null)
			return new StringBuffer(String.valueOf(toResourcesString())).append(" ").append(toActionsString()).toString();
		else
			return name;
	}
}
