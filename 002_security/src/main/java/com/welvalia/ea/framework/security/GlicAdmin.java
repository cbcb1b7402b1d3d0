package com.welvalia.ea.framework.security;

import java.io.Serializable;

/**
 * The implemention class for Administrator interface.
 */
public class GlicAdmin extends AbstractAdmin implements Serializable {

}
