/*
 * Keeps every ruleset in one insertion-ordered map under the key appID + "/" + name, so adding and
 * looking up must build the same key. For example, ADMIN and checks give ADMIN/checks. A pair that
 * is missing makes the lookup throw rather than return null.
 */
package com.welvalia.ea.rules.config;

import com.welvalia.ea.rules.exception.RulesetExecutionException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rules configuration: the rulesets of every application, by application ID and name.
 */
public class RuleManager implements Serializable {

	private Map rulesets = new LinkedHashMap();

	public void addRuleset(Ruleset ruleset) {
		// A ruleset whose app ID and name are already present replaces the earlier one and keeps
		// that one's place in the printed order.
		rulesets.put(ruleset.getAppID() + "/" + ruleset.getName(), ruleset);
	}

	public Ruleset getRulesetByAppIDName(String appID, String name) throws RulesetExecutionException {
		Ruleset ruleset = (Ruleset) rulesets.get(appID + "/" + name);
		if (ruleset == null) {
			throw new RulesetExecutionException("No ruleset " + name + " for application " + appID);
		}
		return ruleset;
	}

	public String printConfiguration() {
		StringBuffer text = new StringBuffer("Rulesets:");
		for (Iterator it = rulesets.values().iterator(); it.hasNext();) {
			Ruleset ruleset = (Ruleset) it.next();
			text.append(" [appID=").append(ruleset.getAppID()).append(", name=").append(ruleset.getName()).append("]");
		}
		return text.toString();
	}
}
