/*
 * Declares a set of action names sorted into named action groups, with one-argument forms for a
 * default group and a string form of the whole set.
 */
package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.Set;

public interface ActionCollection extends Serializable {
     void addAction(String action) ;
     void addAction(String actionGroup, String action) ;
     void removeAction(String action) ;
     void removeAction(String actionGroup, String action) ;
     boolean containsAction(String action) ;
     boolean containsAction(String actionGroup, String action) ;
     Set getActionNames();
     Set getActionNames(String actionGroup) ;
     String toActionsString();
     void addActionString(String actionGroupAction) ;
}
