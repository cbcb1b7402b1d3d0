/*
 * Stores actions as single strings that embed their group, built by toString as a bracketed group
 * name followed by the action. Every group-aware method encodes its arguments the same way before
 * it touches the set. Methods without a group argument use the default group from Constants.
 * getActionNames(String) decodes entries by prefix, while addActionString stores an already
 * encoded entry as it is.
 */
package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 *  Set of actions with several groups of actions.
 *  The actions in the <Primary> group is the default group (the group used in the methods of the ActionCollection interface that do not have a group name in the argument list)
 *
 */
public class GlicActionCollection implements ActionCollection, Serializable {
	/**
	 * Entries look like "[primary]read" for action read in group primary; a bare action name is
	 * never stored by the group-aware methods.
	 */
	protected HashSet actions = new HashSet();

	public void addAction(String action){
		addAction(Constants.ENTITLEMENT_DEFAULT_ACTION_GROUP, action);
	}

	public void addAction(String actionGroup, String action){
		String actionName = toString(actionGroup, action);
		if (!actions.contains(actionName))
			actions.add(actionName);
	}

	public void removeAction(String action){
		removeAction( Constants.ENTITLEMENT_DEFAULT_ACTION_GROUP, action) ;
	}

	public void removeAction(String actionGroup, String action){
		String actionName = toString(actionGroup, action);
		if (actions.contains(actionName))
			actions.remove(actionName);
	}

	public boolean containsAction(String action){
		return containsAction( Constants.ENTITLEMENT_DEFAULT_ACTION_GROUP, action) ;
	}

	public boolean containsAction(String actionGroup, String action){
		String actionName = toString(actionGroup, action);
		return actions.contains(actionName);		
	}

	/**
	 * Returns the backing set itself with encoded names, so changes made to it alter this
	 * collection.
	 */
	public Set getActionNames(){
		return actions;
	}

	/**
	 * The delimiter goes between entries only, never before the first; order follows HashSet
	 * iteration, not insertion.
	 */
	public String toActionsString(){
		Iterator actionIterator = actions.iterator();
		StringBuffer actionStringBuffer = new StringBuffer();
		
		if (actionIterator.hasNext()){
			actionStringBuffer.append( (String) actionIterator.next());
		}
		
		while (actionIterator.hasNext()){

			actionStringBuffer.append(Constants.ENTITLEMENT_ACTION_DELIMITER);
			actionStringBuffer.append( (String) actionIterator.next());
		}
		return actionStringBuffer.toString();
	}

	protected String toString(String actionGroup, String action){
		return new StringBuffer(Constants.ENTITLEMENT_ACTION_GROUP_DELIMITER_LEFT).append(actionGroup)
			.append(Constants.ENTITLEMENT_ACTION_GROUP_DELIMITER_RIGHT).append(action).toString();
	}

	/**
	 * Keeps entries that begin with "[group]" and strips everything up to the first closing
	 * bracket: for group admin, "[admin]edit" gives edit and "[primary]edit" is skipped.
	 */
	public Set getActionNames(String actionGroup){
		HashSet groupActions = new HashSet();
		Iterator actionIterator = actions.iterator();
		String actionName = new String();
		// stored names start with the "[group]" prefix
		String actionGroupString = toString(actionGroup, "" );
		
		while (actionIterator.hasNext()){
			actionName = (String) actionIterator.next();
			if (actionName.indexOf(actionGroupString) == 0 )
				groupActions.add(actionName.substring( actionName.indexOf(Constants.ENTITLEMENT_ACTION_GROUP_DELIMITER_RIGHT)+1  ));
		}
		
		return groupActions;
	}

        /**
         * Does no encoding, so the caller must pass the full "[group]action" form, or the entry
         * will not match the group-aware lookups.
         */
        public void addActionString(String actionGroupAction) {
                if (!actions.contains(actionGroupAction))
                        actions.add(actionGroupAction);
        }

}
