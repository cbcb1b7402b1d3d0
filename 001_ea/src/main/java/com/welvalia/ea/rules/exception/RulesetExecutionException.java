package com.welvalia.ea.rules.exception;

/**
 * A ruleset could not be loaded or found.
 */
public class RulesetExecutionException extends Exception {

	/**
	 * Carries only a message; no cause is kept.
	 */
	public RulesetExecutionException(String message) {
		super(message);
	}
}
