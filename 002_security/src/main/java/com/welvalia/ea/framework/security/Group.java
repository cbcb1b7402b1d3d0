package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.security.Principal;
import java.util.List;

import javax.naming.directory.Attributes;

/** 
 * This interface represents a group of related users.
 */
public interface Group  extends Principal, Serializable {
  
  /**
  * Returns the group instance description text.
  * @return String the group description text.
  */
  public String getDescription();

  /**
  * Returns the group instance type.
  * @return String the group type.
  */
  public String getType();


  /**
  * Sets the group instance's description string.
  * @param description the group description.
  */
  public void setDescription(String description);
	
  /**
  * Sets the group instance's type.
  * @param type the group type.
  */
  public void setType(String type);


  /**
   * Returns the value of the named group attribute.
   * @param String attribute name
   * @return Object attribute value 
   */
  public Object getAttribute(String attrName) throws Exception;

  /**
   * Gets the group member IDs.
   * @return List of the group member entries (elements of the List are of type String).
   * @throws Exception thrown if an error occurs.
   */
  public List getUniqueMembers() throws Exception;


  /**
   * Sets the attributes for this group.
   * @param Attributes 
   */
  public void setAttributes(Attributes attributes);

}
