/*
 * Loads an authenticated user's LDAP entry and group memberships and answers attribute lookups
 * from them. A static initializer builds one JNDI environment, shared by all instances, from
 * configuration, with the bind DN and password decrypted through CryptoUtils. refreshAttributes
 * opens a directory context with that environment, finds the user's entry by ID, keeps its
 * attributes, and wraps each matching group in a GlicGroup. The attribute getters read only those
 * kept attributes, so refreshAttributes must run before them. getPDPrincipal finds the PDPrincipal
 * among the Subject's principals and caches it.
 */
package com.welvalia.ea.framework.security;

import com.welvalia.ea.framework.security.util.CryptoUtils;
import com.tivoli.mts.PDPrincipal;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Implementation of the UserAttributeCollection Interface responsible for
 * obtaining the attributes for an authenticated user from JNDI
 */
public class PDUserAttributeCollectionImpl extends AbstractUserAttributeCollectionImpl {
  
  /**
   * The User's PDPrincipal instance
   */
   protected transient PDPrincipal thePDPrincipal=null;
   /**
    * Attributes of the user entry found by the last successful refreshAttributes call; until then
    * it is null, and the getters end in SecurityException.
    */
   protected Attributes userAttributes=null;
   /**
    * Receives one GlicGroup per group matched in refreshAttributes; it is created empty by the
    * constructor.
    */
   protected GroupCollection groups=null;
   /**
    * These statics are set once when the class loads and are shared by every instance.
    */
   protected static CryptoUtils cryptoUtils;
   protected static String ldapBindDN;
   protected static String ldapBindPwd;
   protected static Hashtable ldapenv;	
   protected DirContext ldapctx;


   static{
     // If any step fails, the stack trace is printed and the statics not yet set stay null, so
     // later directory contexts use only the entries put before the failure.
     try {
       cryptoUtils=new CryptoUtils(config.getProperty("cryto-keypath"));
       ldapBindDN=cryptoUtils.decrypt(config.getProperty("ldap-application-bind-dn"));
       ldapBindPwd=cryptoUtils.decrypt(config.getProperty("ldap-application-bind-password"));
       ldapenv = new Hashtable();
       ldapenv.put(Context.INITIAL_CONTEXT_FACTORY, 
                   config.getProperty("ldap-jndi-context-factory-class"));
       ldapenv.put(Context.PROVIDER_URL,"ldap://"+
                                        config.getProperty("ldap-host")+
                                        ":"+
                                        config.getProperty("ldap-port"));
     
       ldapenv.put(Context.SECURITY_PRINCIPAL, ldapBindDN);
       ldapenv.put(Context.SECURITY_CREDENTIALS, ldapBindPwd);

     } catch (Exception e1) {
       e1.printStackTrace();
     }
   } 


  /**
  * Set the User's PDPrincipal instance
  */
  protected void setPDPrincipal(PDPrincipal newPDPrincipal) {
    thePDPrincipal = newPDPrincipal;
  }


  /**
  * Returns the PDPrincipal instance
  * for the user associated with the property instance
  * @return PDPrincipal instance of CDI principal
  */
  protected PDPrincipal getPDPrincipal() throws SecurityException {
    
    // A cached principal is returned at once. Otherwise the first PDPrincipal among the Subject's
    // principals is cached and returned. An empty principal set, or one with no PDPrincipal,
    // raises SecurityException.
    if(thePDPrincipal != null)
	return thePDPrincipal;
    else {
	    if(thePDPrincipal == null) {
		    Set principals = getSubject().getPrincipals();
		    if(principals.isEmpty()) 
			    throw new SecurityException("UnAuthorized User");
		    else {
			    Iterator iterator = principals.iterator();
			    Object obj;
			    while(iterator.hasNext()) {
				    obj = iterator.next();
				    if(obj instanceof PDPrincipal) {
					    setPDPrincipal((PDPrincipal)obj);
					    return (PDPrincipal)obj;
				    }
			    }
			    throw new SecurityException("UnAuthorized User");
		    }
	    }
	    else return null;
    } 
  }
  
  /**
   * Returns the user's ID.
   */
  protected String getUserID() {
  	return userID;
  }
  
/**
  * Get the various attributes of the user identified by the userID (i.e. String) for the
  * attributes named in the supplied Set.
  */
  public Hashtable getUserAttributes(Set attributes) {
	  // Names whose value is null are left out, because a Hashtable rejects null keys and values.
	  Hashtable userattrs=new Hashtable();
	  Iterator iterator=attributes.iterator();
	  String attrName=new String(); 
	  String attrValue=new String(); 
	  while(iterator.hasNext()){
		  attrName = (String)iterator.next();
		  attrValue = getUserAttribute(attrName);
		  if(attrName!=null && attrValue!=null)
			  userattrs.put(attrName,attrValue); 
		 	if  (config.isDebug()) {
		 	  System.out.println("AttrName = " + attrName);
		 	  System.out.println("Attrval = " + attrValue);
		 	}  
		  
	  } 
	  return userattrs;
  }
 
  /**
  *Constructor.
  */
  protected PDUserAttributeCollectionImpl() throws Exception {
  	this.groups=new GlicGroupCollection();
  }
  
	
  /**
  * Get an attribute of the user identified by the userID (i.e. String).
  */
  public String getUserAttribute(String attributeName) {
    String retAttribute = null;
    String mappedAttributeName=null;
    Attribute attr=null;
    try {
      // A configuration property named after the attribute acts as an alias: if present, its value
      // is the directory attribute looked up; otherwise the name is used as given.
      mappedAttributeName=config.getProperty(attributeName);
      if (mappedAttributeName!=null) {
        attr=userAttributes.get(mappedAttributeName);
      } else {
        attr=userAttributes.get(attributeName);
      }
      if (attr==null) return null;
      // Only the first value is returned. Any failure, including a value that is not a String,
      // becomes SecurityException.
      retAttribute=(String)attr.get();
      
    }
    catch(Exception exception) {
      if  (config.isDebug()) {
        exception.printStackTrace();
      }
      throw new SecurityException("Exception in getting attribute:" + attributeName);
    }

    return retAttribute;
  }
  
  /**
  * Get multiple values of the given attribute (LDAP) of the user identified by the userID (i.e. String).
  */
  public Set getUserAttributeMultipleValues(String attributeName) throws SecurityException {

    NamingEnumeration retAttributes = null;
    HashSet attrs = new HashSet();
    String mappedAttributeName=null;
    Attribute attr=null;
    try {
      mappedAttributeName=config.getProperty(attributeName);
      if (mappedAttributeName!=null) {
        attr=userAttributes.get(mappedAttributeName);
      } else {
        attr=userAttributes.get(attributeName);
      }
      // An absent attribute gives null rather than an empty set.
      if (attr==null) return null;
      // All values are collected, so duplicates collapse in the HashSet.
      retAttributes=attr.getAll();
      while(retAttributes.hasMoreElements()) {
        attrs.add((String)retAttributes.nextElement());
      }
      
    }
    catch(Exception exception) {
      if  (config.isDebug()) {
        exception.printStackTrace();
      }
      throw new SecurityException("Exception in getting attribute:" + attributeName);
    }

    return attrs;
  }

  /**
   * Escapes the characters that have a special meaning in an LDAP search filter.
   */
  private static String escapeFilterValue(String value) {
    // Each special character becomes a backslash and two hex digits, so "a*b" becomes "a\2ab".
    // Null passes through unchanged.
    if (value==null) return null;
    StringBuffer escaped=new StringBuffer();
    for (int i=0; i<value.length(); i++) {
      char c=value.charAt(i);
      switch (c) {
        case '\\': escaped.append("\\5c"); break;
        case '*': escaped.append("\\2a"); break;
        case '(': escaped.append("\\28"); break;
        case ')': escaped.append("\\29"); break;
        case '\0': escaped.append("\\00"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Loads the user's attributes and groups from the LDAP registry.
   */
  protected void refreshAttributes() throws SecurityException {
    try {
    
      // A fresh context is opened on each refresh and kept in the field so the catch block can
      // close it.
      ldapctx = new InitialDirContext(ldapenv);
    
      SearchControls userctls = new SearchControls();
      userctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
      userctls.setCountLimit(Integer.parseInt(config.getProperty("ldap-search-limit")));
      userctls.setTimeLimit(Integer.parseInt(config.getProperty("ldap-search-timeout")));
      // The configured prefix must open the filter, because the code only appends the escaped ID
      // and "))". For example, prefix "(&(objectClass=person)(uid=" with ID "jo" gives
      // "(&(objectClass=person)(uid=jo))".
      String userfilter =config.getProperty("ldap-user-search-filter")+escapeFilterValue(getUserID())+"))";
      NamingEnumeration searchEnums=ldapctx.search(config.getProperty("ldap-user-search-base"),userfilter,userctls);
      // Only the first matching entry is used.
      if (searchEnums.hasMore()) {
        SearchResult searchResult=(SearchResult)searchEnums.next();
        userAttributes=searchResult.getAttributes();
        if (userAttributes==null) {
          throw new SecurityException("User not found in User Registry");
        }
		if  (config.isDebug()) {
		  Attribute attrValue=userAttributes.get("sn");
			if(attrValue!=null) {
		  	  System.out.println("User Surname = " + (String)attrValue.get());
			}
		}
        /**
         **Get Group Details
         */
        SearchControls ctls = new SearchControls();
        // The group attributes to return come from a comma-separated list. If that list is not
        // set, the group-name property alone is used.
        String groupAttrList=config.getProperty("ldap-group-attribute-list");
        if(groupAttrList==null)
        	groupAttrList=config.getProperty("ldap-attribute-group-name");               
        StringTokenizer groupAttrTokenizer=new StringTokenizer(groupAttrList,",");
        Vector groupAttrVector=new Vector();
        while(groupAttrTokenizer.hasMoreElements()){
        	groupAttrVector.add(groupAttrTokenizer.nextElement());
        }
        String[] attrIDs=new String[256];
        groupAttrVector.copyInto(attrIDs);
        System.out.print(attrIDs[0]+attrIDs[1]);
        ctls.setReturningAttributes(attrIDs);
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        ctls.setCountLimit(Integer.parseInt(config.getProperty("ldap-search-limit")));
        ctls.setTimeLimit(Integer.parseInt(config.getProperty("ldap-search-timeout")));

        // Groups are matched on a member value built from the escaped ID, a comma and the login
        // base. For example, ID "jo" with base "ou=people" ends the filter with "jo,ou=people)) ".
        String filter = config.getProperty("ldap-user-group-filter")+escapeFilterValue(getUserID())+","+config.getProperty("ldap-user-login-base")+")) ";
        if  (Boolean.valueOf(config.getProperty("debug")).booleanValue()) 
          System.out.println("Filter :"+ filter);
        			
        NamingEnumeration answerGroups = ldapctx.search(config.getProperty("ldap-user-search-group-base"),filter,ctls);
       	while (answerGroups.hasMoreElements()) {
        	SearchResult result = (SearchResult)answerGroups.nextElement();
        	Attributes attrs = result.getAttributes();
        	System.out.println("Test Group:"+attrs.get("cn"));
        	GlicGroup userGroup=new GlicGroup();
       		userGroup.setAttributes(result.getAttributes());
			if  (Boolean.valueOf(config.getProperty("debug")).booleanValue()) 
			  System.out.println("Group :"+(String)userGroup.getAttribute(config.getProperty("ldap-attribute-group-name")));
        	// The group's name is the first value of the attribute named by the group-name
        	// property.
        	userGroup.setName((String)userGroup.getAttribute(config.getProperty("ldap-attribute-group-name")));
        	groups.addGroup(userGroup);
        }
		// This close covers the success path; on failure the catch block closes the context
		// instead.
		ldapctx.close();			
      } else {
        throw new SecurityException("User not found in User Registry");
      }
    } catch (Exception e) {
	  // Every failure, including "User not found", is rethrown as SecurityException carrying its
	  // message. If closing the context also fails, that exception's message is thrown instead.
	  if  (config.isDebug()) e.printStackTrace();
      try {
        if(ldapctx!=null)
		      ldapctx.close();			
      } catch (Exception ex) {
	     throw new SecurityException(ex.getMessage());
      }
      throw new SecurityException(e.getMessage());
    }
  }
  /** 
   * Returns the groups in which the user belongs.
   */
   public GroupCollection getGroups() {
    // The field itself is returned, so callers see groups added by later refreshes.
    return groups;
  }
  	
	
}
