package com.welvalia.ea.framework.security;

import java.io.Serializable;

/**
 * Implementation of the RoleCollection interface responsible for
 * managing a collection of Role instances that represent the
 * set of roles that an authenticated user belongs to.
 */
public class GlicRoleCollection extends AbstractRoleCollection implements Serializable {

  
}
