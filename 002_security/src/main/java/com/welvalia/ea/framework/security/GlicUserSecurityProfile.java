package com.welvalia.ea.framework.security;

import java.io.Serializable;

/**
 * Proides common security methods that is not
 * associated with the user's Subject.
 */ 
public class GlicUserSecurityProfile extends AbstractUserSecurityProfile implements Serializable {
  
  /**
  * Constructor.
  */ 
  protected GlicUserSecurityProfile(String className) throws Exception {
    // The class name is passed straight to AbstractUserSecurityProfile.
    super(className);
  }
  
  /**
   * Leaves setup to the superclass default constructor.
   */
  protected GlicUserSecurityProfile() {

  }
}
