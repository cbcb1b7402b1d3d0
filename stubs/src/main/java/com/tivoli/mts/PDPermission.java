/*
 * Stand-in for the Tivoli Access Manager runtime (com.tivoli.mts), which can't be had here.
 * A permission on a protected object. implies asks the in-memory access control lists of
 * PDPrincipal whether the PDPrincipal of the Subject in the current access-control context holds
 * the actions on the object; without such a Subject it denies.
 */
package com.tivoli.mts;

import java.security.AccessController;
import java.security.Permission;
import java.util.Iterator;

import javax.security.auth.Subject;

public class PDPermission extends Permission {

	private String actions;

	public PDPermission(String objectName, String actions) {
		super(objectName);
		this.actions = actions;
	}

	public boolean implies(Permission permission) {
		if (!(permission instanceof PDPermission)) {
			return false;
		}
		Subject subject = Subject.getSubject(AccessController.getContext());
		if (subject == null) {
			return false;
		}
		for (Iterator it = subject.getPrincipals(PDPrincipal.class).iterator(); it.hasNext();) {
			PDPrincipal principal = (PDPrincipal) it.next();
			if (PDPrincipal.isGranted(principal.getName(), permission.getName(), permission.getActions())) {
				return true;
			}
		}
		return false;
	}

	public String getActions() {
		return actions;
	}

	public boolean equals(Object other) {
		return other instanceof PDPermission && ((PDPermission) other).getName().equals(getName())
				&& String.valueOf(actions).equals(String.valueOf(((PDPermission) other).actions));
	}

	public int hashCode() {
		return getName().hashCode();
	}
}
