/*
 * Gathers the shared string and numeric constants of the security framework. Most are hyphenated
 * lowercase names that, per the comment below, give access to entries in the properties file named
 * by PROPERTIES_FILE_NAME. Those entries cover login setup, HTTP header names, LDAP connection and
 * search settings, attribute names and action names. A smaller set are values used as they stand,
 * such as the entitlement delimiters that GlicActionCollection uses to encode "[group]action"
 * strings and the uniqueMember attribute id that AbstractGroup reads.
 */
package com.welvalia.ea.framework.security;

import java.io.Serializable;

/**
 * Fields of an interface are implicitly public static final, so the repeated modifiers change
 * nothing, and an implementing class can refer to every name unqualified.
 */
public interface Constants extends Serializable {

	//Constans for access to properties file
	public static final String PROPERTIES_FILE_NAME = "secframework.properties";
	public static final String LOGIN_MODULE_CONFIG_ENTRY = "login-module";
	public static final String DEFAULT_CALL_BACK_HANDLER_ENTRY ="default-call-back-handler";
	public static final String CONFIG_URL = "pd-config-url";
	/**
	 * These keys name classes; when such a name is passed to
	 * AbstractUserSecurityProfile.setImplementorClass, the class needs an accessible no-argument
	 * constructor because it is created with newInstance, and any failure there is rethrown as a
	 * SecurityException.
	 */
	public static final String USER_SECURITY_PROFILE_CLASS="user-security-profile-class";
	public static final String USER_SECURITY_PROFILE_IMPLEMENTOR_CLASS="user-security-profile-implemetor-class";
	public static final String USER_ATTRIBUTE_COLLECTION_CLASS="user-attribute-collection-class";
	public static final String USER_ATTRIBUTE_COLLECTION_IMPLEMENTOR_CLASS="user-attribute-collection-implementor-class";
	public static final String USER_ID_HTTP_HEADER="user-id-http-header";
	public static final String USER_GROUPS_HTTP_HEADER="user-groups-http-header";
	public static final String USER_CREDENTIAL_HTTP_HEADER="user-credentials-http-header";
	public static final String USER_PASSWORD_HTTP_HEADER="user-password-http-header";
	/**
	 * LDAP connection and bind keys; the password constants hold the names of entries, not
	 * passwords themselves.
	 */
	public static final String LDAP_HOST="ldap-host";
	public static final String LDAP_PORT="ldap-port";
	public static final String AM_APPLICATION_BIND_ID="am-application-bind-id";
	public static final String AM_APPLICATION_BIND_PASSWORD="am-application-bind-password";
	public static final String SECKEY_FILEPATH="cryto-keypath";
	public static final String LDAP_APPLICATION_BIND_DN="ldap-application-bind-dn";
	public static final String LDAP_APPLICATION_BIND_PASSWORD="ldap-application-bind-password";
	public static final String LDAP_USER_SEARCH_BASE="ldap-user-search-base";
	public static final String LDAP_USER_SEARCH_GROUP_BASE="ldap-user-search-group-base";
	public static final String LDAP_USER_SEARCH_ROLE_BASE="ldap-user-search-role-base";
	public static final String LDAP_USER_ID_FILTER="ldap-user-id-filter";
	public static final String LDAP_USER_USERNAME_FILTER="ldap-user-username-filter";
	public static final String LDAP_USER_GROUP_NAME_FILTER="ldap-user-group-name-filter";
	public static final String LDAP_USER_GROUP_FILTER="ldap-user-group-filter";
	public static final String ENTITLEMENT_RESOURCE_DELIMITER=",";
	public static final String ENTITLEMENT_ACTION_DELIMITER="";
	/**
	 * Wrap the group name when GlicActionCollection encodes an action: group primary and action
	 * read become "[primary]read". Changing either bracket changes every stored entry, and
	 * getActionNames(String) relies on the right bracket to cut the group prefix off.
	 */
	public static final String ENTITLEMENT_ACTION_GROUP_DELIMITER_LEFT="[";
	public static final String ENTITLEMENT_ACTION_GROUP_DELIMITER_RIGHT="]";
	/**
	 * Group that the one-argument ActionCollection methods in GlicActionCollection fall back to.
	 */
	public static final String ENTITLEMENT_DEFAULT_ACTION_GROUP="primary";
    public static final String ENTITLEMENT_DEFAULT_NAME="default";
	public static final String LDAP_JNDI_CONTEXT_FACTORY="ldap-jndi-context-factory-class";

	//Security constants
	public static final String AM_ROLE_BASE="am-web-app-role-base";
	public static final String AM_ROLE_DEFAULT_PERMISSION="am-web-app-default-permission";

	//Attribute constants
	public static final String ATTRIBUTE_USER_ID ="ldap-attribute-uid";
	public static final String ATTRIBUTE_FIRST_NAME ="ldap-attribute-first-name";
	public static final String ATTRIBUTE_LAST_NAME ="ldap-attribute-last-name";
	public static final String ATTRIBUTE_EMAIL_ID ="ldap-attribute-email-id";
	public static final String ATTRIBUTE_LOCATION ="ldap-attribute-location";
	public static final String ATTRIBUTE_PROFIT_CENTER ="ldap-attribute-profit-center";
	public static final String ATTRIBUTE_SSN ="ldap-attribute-ssn";
	public static final String ATTRIBUTE_LEVEL ="ldap-attribute-level";
	public static final String ATTRIBUTE_TITLE ="ldap-attribute-title";
	public static final String ATTRIBUTE_EMPLOYEE_TYPE ="ldap-attribute-employee-type";
	public static final String ATTRIBUTE_TELEPHONE_NO ="ldap-attribute-telephone-no";
	public static final String ATTRIBUTE_PROFIT_CENTER_CODE ="ldap-attribute-profit-center-code";
	
	//Action Constants
	public static final String ACTION_READ= "am-action-read";
	public static final String ACTION_EXECUTE="am-action-execute";
	public static final String ACTION_VIEW="am-action-view";
	public static final String ACTION_TRAVERSE="am-action-traverse";
	public static final String ACTION_CREATE="am-action-create";
	public static final String ACTION_CONTROL="am-action-control";
	public static final String ACTION_DELEGATE="am-action-delegate";
	public static final String ACTION_MODIFY="am-action-modify";
	public static final String ACTION_ADD="am-action-add";
	public static final String ACTION_DELETE="am-action-delete";
	public static final String ACTION_BROWSE="am-action-browse";
	public static final String ACTION_INVOKE="am-action-invoke";
	public static final String ACTION_ATTACH="am-action-attach";

	//common AM config items
	public static final String USER_REGISTRY_TYPE="ldap";
	public static final String LDAP_SEARCH_LIMIT="ldap-search-limit";
	public static final String LDAP_SEARCH_TIMEOUT="ldap-search-timeout";
	public static final String LDAP_ATTRIBUTE_GROUP_NAME="ldap-attribute-group-name";
	public static final String LDAP_ATTRIBUTE_ROLE_NAME="ldap-attribute-role-name";
	public static final String DEBUG="debug";
	public static final String LDAP_USER_SEARCH_FILTER="ldap-user-search-filter";
	public static final String DEFAULT_RESOURCE_DELIMITER="/";
	public static final int DEFAULT_ROLE_TREE_DEPTH=3;
	public static final String DEFAULT_PRIVILEGE_PERMISSION="am-default-privilege-permission";
	public static final String DEFAULT_PRIVILEGE_BASE="am-default-privilege-base";
	public static final String LDAP_ATTRIBUTE_GROUP_MEMBER="ldap-attribute-member";
	public static final String AM_SERVICE_ID="am-service-acct-id";
	public static final String DEFAULT_SERVICE_DESC="Service Account";
	/**
	 * Used as a literal LDAP attribute id: AbstractGroup.getUniqueMembers looks up exactly this
	 * name among a group entry's attributes.
	 */
	public static final String LDAP_GROUP_UNIQUE_MEMBER="uniqueMember";
	public static final String USER_LOGIN_ATTRIBUTE="ldap-user-login-attribute";
	public static final String LDAP_USER_LOGIN_BASE="ldap-user-login-base";
	public static final String LDAP_GROUP_ATTRIBUTE_LIST="ldap-group-attribute-list"; 
}
