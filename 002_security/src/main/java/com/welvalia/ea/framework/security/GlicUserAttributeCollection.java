package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;

/**
 * Implementation of the UserAttributeCollection Interface responsible for
 * obtaining the attributes for an authenticated user.
 */
public class GlicUserAttributeCollection extends AbstractUserAttributeCollection implements Serializable{

  /**
  * Destroy this object's resources.
  */
  protected void finalize() throws Throwable {
    // Only delegates to the superclass finalizer.
    super.finalize();
  }
  
  /**
  * Get attributes for the user specified by the attribute collection. 
  *@param Collection of Attribute Names
  *@throws SecurityException is thrown if an error occurs.
  */
  public Hashtable getUserAttributes(Collection attributes) throws SecurityException {
    // Always returns null, whatever attribute names are asked for.
    return null;
  }

}
