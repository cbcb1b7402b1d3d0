package com.welvalia.ea.rules.config;

import java.io.Serializable;

/**
 * A set of rules, named within the application it belongs to.
 */
public class Ruleset implements Serializable {

	/**
	 * Together with name, this forms the key under which RuleManager stores the ruleset.
	 */
	private String appID;
	private String name;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
