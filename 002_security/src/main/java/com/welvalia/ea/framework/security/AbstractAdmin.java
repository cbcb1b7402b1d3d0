package com.welvalia.ea.framework.security;

import java.io.Serializable;

/**
 * Base of the administrator classes.
 */
public abstract class AbstractAdmin implements Serializable {

}
