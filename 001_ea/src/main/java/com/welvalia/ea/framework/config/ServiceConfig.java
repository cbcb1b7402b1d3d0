/*
 * Describes one configured service by its name, its service type and the ServicesConfig that owns
 * it. The type constants name the supported kinds, and a new instance starts as LOCAL. After
 * freeze, setServicesConfig throws IllegalStateException, while setName and setServiceType still
 * change the object.
 */
package com.welvalia.ea.framework.config;

public class ServiceConfig
{
	public static final String LOCAL_SERVICE = "LOCAL";
	public static final String EJB_SERVICE = "EJB";
	public static final String WEB_SERVICE = "WEB";
	public static final String CONTENT_SERVICE = "CONTENT";
	public static final String JMS_SERVICE = "JMS";
	public static final String MESSAGE_LISTENER = "MESSAGE_LISTENER";
	public static final String MESSAGE_DELEGATION = "MESSAGE_DELEGATION";
	public static final String RULE_SERVICES = "RULE_SERVICES";
	public static final String CICS_SERVICE = "CICS_SERVICE";
	public static final String DOMINO_SERVICE = "DOMINO_SERVICE";
	private String serviceType;

	public ServiceConfig()
	{
		setServiceType("LOCAL");
	}

	public String getServiceType()
	{
		return serviceType;
	}

	protected boolean configured=false;

	public void freeze()
	{
		configured=true;
	}

	protected ServicesConfig servicesConfig=null;

	public ServicesConfig getServicesConfig()
	{
		return servicesConfig;
	}
	
	public void setServicesConfig(ServicesConfig servicesConfig)
	{
		if(configured)
			throw new IllegalStateException("Configuration is frozen");
		this.servicesConfig = servicesConfig;
	}

	protected String name=null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	protected void setServiceType(String type)
	{
		serviceType = type;
	}

	/**
	 * Copies name, owner and type into config, or into a new ServiceConfig when config is null,
	 * then freezes that target and returns it. A target that is already frozen makes
	 * setServicesConfig throw IllegalStateException.
	 */
	public ServiceConfig clone(ServiceConfig config)
	{
		if(config==null)
			config = new ServiceConfig();
		config.setName(name);
		config.setServicesConfig(servicesConfig);
		config.setServiceType(serviceType);
		config.freeze();
		return config;
	}
}
