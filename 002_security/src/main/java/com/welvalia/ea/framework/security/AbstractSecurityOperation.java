package com.welvalia.ea.framework.security;

import java.io.Serializable;

/**
 * An operation handed to a user security profile's doPrivileged.
 */
public abstract class AbstractSecurityOperation implements Serializable {

}
