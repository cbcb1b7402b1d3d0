package com.welvalia.ea.framework.security;

import java.io.Serializable;

/**
 * A class that represents a Role to which a user belongs.
 */
public class GlicRole extends AbstractRole implements Serializable {

   /**  
   * Basic Constructor.  Instantiates a new Role.
   */
   public GlicRole() {
     super();
  }

  /**
   * Role Constructor. Instantiates a new Role object and initialises the Role name.
   */
  public GlicRole(String roleName) {
    // The name is stored by AbstractRole.
    super(roleName);
  }

}
