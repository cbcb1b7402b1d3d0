/*
 * Holds the string keys for framework error and status messages, grouped by the part that raises
 * them: UDDI and web service lookup, configuration, EJB, JNDI, content, CICS, the resource adapter
 * and JDBC. It also lazily supplies the message bundle those keys are looked up in. Callers pass
 * one of these constants as the key into the MessageResources returned by getInternalResources.
 * The first call loads that bundle, and later calls reuse the same shared instance.
 */
package com.welvalia.ea.framework.config;

import org.apache.struts.util.MessageResources;

public class Internals
{

	public static final String MSG_RESOURCE_NULL = "MSG_RESOURCE_NULL";
	
	//UDDI
	public static final String UDDI_REGISTRY_URL= "UDDI_REGISTRY_URL";
	public static final String UDDI_REGISTRY_CONNECTION = "UDDI_REGISTRY_CONNECTION";
	public static final String WS_NAME_NOT_FOUND = "WS_NAME_NOT_FOUND";
	public static final String WS_BUSINESS_NOT_FOUND = "WS_BUSINESS_NOT_FOUND";
	public static final String WS_BUSINESSINPUT_NULL = "WS_BUSINESSINPUT_NULL";
	public static final String BUSINESS_TRANSPORT = "BUSINESS_TRANSPORT";
	public static final String UDDI_FIND_BUSINESS = "UDDI_FIND_BUSINESS";
	public static final String BUSINESS_QUERY_OVERRIDE = "BUSINESS_QUERY_OVERRIDE";
	public static final String BUSINESS_SERVICE_MISMATCH = "BUSINESS_SERVICE_MISMATCH";
	public static final String SERVICE_NOT_FOUND = "SERVICE_NOT_FOUND";
	public static final String WS_SERVICEINPUT_NULL = "WS_SERVICEINPUT_NULL";
	public static final String WS_BUSINESSENTITY_NULL = "WS_BUSINESSENTITY_NULL";
	public static final String WS_SERVICE_TRANSPORT_EXCEPTION = "WS_SERVICE_TRANSPORT_EXCEPTION";
	public static final String UDDI_FIND_SERVICE = "UDDI_FIND_SERVICE";
	public static final String WS_TMODEL_NOT_FOUND = "WS_TMODEL_NOT_FOUND";
	public static final String WS_TMODELINPUT_NULL = "WS_TMODELINPUT_NULL";
	public static final String TMODEL_QUERY_OVERRIDE = "TMODEL_QUERY_OVERRIDE";
	public static final String INPUT_TMODELS_NOT_FOUND = "INPUT_TMODELS_NOT_FOUND";
	public static final String WS_TMODEL_TRANSPORT_EXCEPTION = "WS_TMODEL_TRANSPORT_EXCEPTION";
	public static final String UDDI_FIND_TMODEL = "UDDI_FIND_TMODEL";
	public static final String WS_BINDING_NOT_FOUND = "WS_BINDING_NOT_FOUND";
	public static final String SERVICE_QUERY_OVERRIDE = "SERVICE_QUERY_OVERRIDE";
	public static final String UDDI_FIND_BINDING = "UDDI_FIND_BINDING";
	public static final String WS_BINDING_TRANSPORT_EXCEPTION = "WS_BINDING_TRANSPORT_EXCEPTION";
	public static final String UDDI_GET_TMODELDETAIL = "UDDI_GET_TMODELDETAIL";
	public static final String TMODELDETAIL_TRANSPORT_EXCEPTION = "TMODELDETAIL_TRANSPORT_EXCEPTION";
	public static final String WS_METHOD_NOT_FOUND = "WS_METHOD_NOT_FOUND";
	public static final String WS_METHOD_AMBIGUITY = "WS_METHOD_AMBIGUITY";
	public static final String BINDING_WSDL_NULL = "BINDING_WSDL_NULL";
	public static final String WSDL_READER = "WSDL_READER";
	public static final String BINDING_NO_INTERFACES = "BINDING_NO_INTERFACES";
	public static final String BINDING_QUERY_OVERRIDE = "BINDING_QUERY_OVERRIDE";
	public static final String WS_BINDING_NULL = "WS_BINDING_NULL";
	public static final String WS_ACCESSPOINT_NOT_FOUND = "WS_ACCESSPOINT_NOT_FOUND";
	public static final String WS_NO_NAMESPACE = "WS_NO_NAMESPACE";
	public static final String WS_INVOKE_METHOD_URL = "WS_INVOKE_METHOD_URL";
	public static final String WS_INVOKE_METHOD_SOAP_EXCEPTION = "WS_INVOKE_METHOD_SOAP_EXCEPTION";
	public static final String WS_OTHER = "WS_OTHER";

	// Configration
	public static final String CONFIG_INSTATIATION_EXCEPTION = "CONFIG_INSTATIATION_EXCEPTION";
	/**
	 * Covers the two reflection failures that can occur when a configuration class is
	 * instantiated.
	 */
	public static final String CONFIG_ILLEGAL_ACCESS_EXCEPTION = "CONFIG_ILLEGAL_ACCESS_EXCEPTION";

	//EJB
	public static final String EJB_METHOD_NOT_FOUND= "EJB_METHOD_NOT_FOUND";
	public static final String EJB_SECURITY_EXCEPTION= "EJB_SECURITY_EXCEPTION";
	public static final String EJB_ILLEGAL_ACCESS_EXCEPTION= "EJB_ILLEGAL_ACCESS_EXCEPTION";
	public static final String EJB_ILLEGAL_ARGUMENT_EXCEPTION= "EJB_ILLEGAL_ARGUMENT_EXCEPTION";
	public static final String EJB_INVOCATION_TARGET_EXCEPTION= "EJB_INVOCATION_TARGET_EXCEPTION";
	public static final String EJB_EXCEPTION= "EJB_EXCEPTION";
	public static final String EJB_NAMING_EXCEPTION= "EJB_NAMING_EXCEPTION";
	public static final String EJB_CLASS_NOT_FOUND_EXCEPTION= "EJB_CLASS_NOT_FOUND_EXCEPTION";
	public static final String EJB_GETHOME_EXCEPTION= "EJB_GETHOME_EXCEPTION";
	/**
	 * The JDBC query key sits in the EJB group, but its value follows the same name-equals-value
	 * pattern.
	 */
	public static final String DBUTIL_QUERY_SQL_EXCEPTION= "DBUTIL_QUERY_SQL_EXCEPTION";

	//JNDI
	public static final String JNDI_NAMING_EXCEPTION= "JNDI_NAMING_EXCEPTION";

	// Domino.
	public static final String CMS_NAME_NOT_FOUND = "CMS_NAME_NOT_FOUND";
	
	// CICS
	public static final String CICS_NOT_FOUND = "CICS_NOT_FOUND";


	// Resource Adapter.
	public static final String RESOURCE_ADAPTER_LAYER = "RESOURCE_ADAPTER_LAYER";
	/**
	 * The key string is longer than the constant name, so the bundle entry must be
	 * METHOD_EXECUTION_USING_REFLECTION_FAILED, not METHOD_REFLECTION_FAILED.
	 */
	public static final String METHOD_REFLECTION_FAILED = "METHOD_EXECUTION_USING_REFLECTION_FAILED";
	public static final String JDBC_INTERACTION_FAILED = "JDBC_INTERACTION_FAILED";
	/**
	 * From here to JDBC_PERSISTENCE_FAILED the value spells out the short constant name. For
	 * example, JDBC_EXEC_AS_XML_RES_FAILED maps to JDBC_EXECUTING_EXEC_AS_XML_RESULTSET_FAILED,
	 * and the bundle must contain that longer string.
	 */
	public static final String JDBC_EXEC_METHOD_FAILED = "JDBC_EXECUTING_EXEC_METHOD_FAILED";
	public static final String JDBC_EXEC_AS_XML_RES_FAILED = "JDBC_EXECUTING_EXEC_AS_XML_RESULTSET_FAILED";
	public static final String JDBC_EXEC_FAILED = "JDBC_EXECUTING_EXECUTE_FAILED";
	public static final String JDBC_EXEC_AS_DOM_FAILED = "JDBC_EXECUTING_EXEC_AS_DOM_FAILED";
	public static final String JDBC_EXEC_AS_RES_FAILED = "JDBC_EXECUTING_EXEC_AS_RESULTSET_FAILED";
	public static final String JDBC_EXEC_AS_XML_FAILED = "JDBC_EXECUTING_EXEC_AS_XML_FAILED";
	public static final String JDBC_QUERY_FAILED = "JDBC_EXECUTING_QUERY_FAILED";
	public static final String JDBC_PROCEDURE_FAILED = "JDBC_EXECUTING_PROCEDURE_FAILED";
	public static final String JDBC_PERSISTENCE_FAILED = "JDBC_EXECUTING_PERSISTENCE_OPERATION_FAILED";
	public static final String CONFIGPARSE = "CONFIGPARSE";

	/**
	 * Both of these values are also long sentence-style keys that differ from their constant
	 * names.
	 */
	public static final String SQL_EXCEPTION_PROCESSING_RESULTSET = "SQL_EXCEPTION_OCCURED_WHILE_PROCESSING_RESULT_SET";
	public static final String JDBC_CONNECTION_NAMING_ERROR = "NAMING_ERROR_WHILE_OBTAING_A_CONNECTION";

	/**
	 * Shared by every caller; it stays null until getInternalResources first loads it, and nothing
	 * here resets it.
	 */
	private static MessageResources resource=null;

	/**
	 * Loads the GlicResources bundle through GlicMessageResources on first use and returns the
	 * cached instance afterwards.
	 */
	public static MessageResources getInternalResources()
	{
		// This unlocked check lets every call after initialisation skip the synchronized block.
		if(resource==null)
		{
			synchronized(Internals.class)
			{
		    	// Two threads can both see null above. Rechecking under the class lock makes the
		    	// second thread find the field already set, so it does not load a second bundle.
		    	if(resource==null)
		    		resource=(GlicMessageResources)GlicMessageResources.getMessageResources("com.welvalia.ea.framework.config.GlicResources");
		    }
		}
		// If the load left the field null, this returns null, and the next call repeats the load.
		return resource;
	}
}
