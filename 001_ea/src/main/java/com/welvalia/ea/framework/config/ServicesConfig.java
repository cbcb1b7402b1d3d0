/*
 * Collects ServiceConfig entries keyed by service type followed by name. Each added entry is
 * linked back to this collection, and freeze freezes both the collection and every entry it holds.
 * getInquiryURL resolves the stored JNDI name on first use and caches the external form of the URL
 * it finds. setApplicationConfig must run before findServiceConfigs, freeze or
 * importServicesConfigs, because findServiceConfigs reads the logger from that config.
 */
package com.welvalia.ea.framework.config;

import com.welvalia.ea.framework.util.JNDIFactory;

import java.net.URL;
import java.util.HashMap;

import javax.naming.NamingException;

public class ServicesConfig
{
	private HashMap services;
	private boolean configured = false;
	private GlicApplicationConfig appConfig;
	private String inquiryURLJndiName;
	private String inquiryURL;

	public ServicesConfig()
	{
		services = new HashMap();
	}

	public void freeze()
	{
		configured = true;
		ServiceConfig serviceConfigs[] = findServiceConfigs();
		for(int i = 0; i < serviceConfigs.length; i++)
			serviceConfigs[i].freeze();

	}

	/**
	 * Adds a new configuration to this config
	 */
	public void addServiceConfig(ServiceConfig config)
	{
		if(configured)
			throw new IllegalStateException("Configuration is frozen");
		// Duplicates are dropped silently: if the type-plus-name key already exists, the first
		// config stays and the new one is not linked to this collection.
		if(findServiceConfig(config.getName(), config.getServiceType()) == null)
		{
			config.setServicesConfig(this);
			synchronized(services)
			{
				services.put((new StringBuffer(String.valueOf(config.getServiceType()))).append(config.getName()).toString(), config);
			}
		}
	}

	/** 
	 * Searches for a service config using name and service type
	 */
	public ServiceConfig findServiceConfig(String name, String serviceType)
	{
		// The key is the type followed by the name with no separator, so type EJB and name Orders
		// give EJBOrders. A null on either side becomes the text null.
		return(ServiceConfig)services.get((new StringBuffer(String.valueOf(serviceType))).append(name).toString());
	}

	/** 
	 * Returns all service configs of this configuration
	 */
	public ServiceConfig[] findServiceConfigs()
	{
		if(getApplicationConfig().getLogger().isDebugEnabled())
			getApplicationConfig().getLogger().debug("[ServicesConfig]: method :findServiceConfigs");
		ServiceConfig results[] = new ServiceConfig[services.size()];
		return(ServiceConfig[])services.values().toArray(results);
	}

	/**
	 * Each imported entry is re-parented to this collection through addServiceConfig, which throws
	 * if this collection is already frozen.
	 */
	public void importServicesConfigs(ServicesConfig servicesConfig)
	{
		ServiceConfig serviceConfigs[] = servicesConfig.findServiceConfigs();
		if(serviceConfigs != null)
		{
			for(int i = 0; i < serviceConfigs.length; i++)
				addServiceConfig(serviceConfigs[i]);

		}
	}

	public void setApplicationConfig(GlicApplicationConfig appConfig)
	{
		if(configured)
		{
			throw new IllegalStateException("Configuration is frozen");
		}
		else
		{
			this.appConfig = appConfig;
			return;
		}
	}

	public GlicApplicationConfig getApplicationConfig()
	{
		return appConfig;
	}

	public String getInquiryURLJndiName()
	{
		return inquiryURLJndiName;
	}

	public void setInquiryURLJndiName(String inquiryURLJndiName) {
		this.inquiryURLJndiName = inquiryURLJndiName;
	}

	public String getInquiryURL() throws NamingException {
		// The URL is cached only when the lookup finds one; a null result leaves the field null,
		// so the next call looks it up again.
		if(inquiryURL == null) {
			setInquiryURL(getInquiryURLJndiName());
		}
		return inquiryURL;
	}

	/**
	 * The argument is used as a JNDI name whose bound object is cast to URL, so an object of any
	 * other type causes a ClassCastException.
	 */
	public void setInquiryURL(String inquiryURLJndiName) throws NamingException {

		URL url = (URL)JNDIFactory.lookup(inquiryURLJndiName);
		if(url != null) {
			this.inquiryURL = url.toExternalForm();
		}
	}
 }
