/*
 * Stand-in for WebSphere's connection manager exception, which can't be had here: the
 * SQLException a stale pooled connection raises.
 */
package com.ibm.websphere.ce.cm;

import java.sql.SQLException;

public class StaleConnectionException extends SQLException {

	public StaleConnectionException(String reason) {
		super(reason);
	}
}
