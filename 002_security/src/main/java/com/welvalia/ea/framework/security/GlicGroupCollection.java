package com.welvalia.ea.framework.security;

import java.io.Serializable;

/**
 * Implementation of the GroupCollection interface responsible for
 * managing a collection of Group instances that represent the
 * set of groups that an authenticated user belongs to.
 */
public class GlicGroupCollection extends AbstractGroupCollection implements Serializable {

}
