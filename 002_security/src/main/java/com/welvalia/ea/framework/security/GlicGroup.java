package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/** 
* A class that represents a group of authorized users.
*/
public class GlicGroup extends AbstractGroup implements Serializable{
  private Attributes attributes=null;		

   /**  
   * Basic Constructor.  Instantiates a new group.
   */
   public GlicGroup() {
     super();
  }

  /**
   * Group Constructor. Instantiates a new group and initializes the group name.
   */
  public GlicGroup(String groupName) {
    super(groupName);
  }

  /**
   * Gets a list of the group's members.
   * @return A list of group members
   */
  public List getUniqueMembers() throws Exception {
    List result = null;
    Attribute uniqueMemberAttr = null;
    NamingEnumeration userDNs = null;

    // Throws NullPointerException if setAttributes was never called, unlike getAttribute, which
    // checks for null first.
    Object attr = attributes.get("uniqueMember");
    if(attr != null) {
       uniqueMemberAttr = (Attribute)attr;
       userDNs = uniqueMemberAttr.getAll();
       result = new ArrayList();
       // Each uniqueMember value is cast to String, so a non-string value fails with
       // ClassCastException.
       while (userDNs.hasMore())
         result.add((String)userDNs.next());
       return result;
    }else {
       // Null, not an empty list, when the group has no uniqueMember attribute.
       return result;
    }
   
  }


  /**  
   * Initializes the LDAP attributes.
   */
  public void setAttributes(Attributes attributes) {
    this.attributes = attributes;
  }


  /**
  * Returns an attribute associated with this group (as indicated by 
  * the attribute name passed in).
  * @param String attrName The name of the attribute to retrieve.
  * @return Object the attribute value. May be null in case of bad attribute
  * name being specified. 
  * @throws Exception thrown if an error occurs.
  */
  public Object getAttribute(String attrName) 
	throws Exception {

    if (attributes==null)
      return null;

    Object result = null;
    Attribute attr = null;
    attr = attributes.get(attrName);
    if (attr!=null)
      result = attr.get();
    return result;
  }
	
}
