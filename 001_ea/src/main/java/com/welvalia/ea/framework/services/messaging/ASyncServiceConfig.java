package com.welvalia.ea.framework.services.messaging;

import java.io.Serializable;

/**
 * This class represents one of the message types that a service is able to process. 
 * Let's say the WtcService serviceB is able to process two different messages "AddFile" and "ReadFile". 
 * You would have two ASyncServiceConfig objects, each one with messageType AddFile and ReadFile pointing
 * to the busines object name and the serviceName
 *
 */
public class ASyncServiceConfig implements Serializable {
	//message type 
	private String messageType;

	//GBO or EJB object that implements operation
	private String businessObject;

	//name of the service that processes this message type
	private String serviceName;
	
	/**
	 * The listener compares this against "EJB" and "LOCAL" ignoring case, and it must be set
	 * before a message arrives.
	 */
	private String serviceType;
	
	//set to true when the configuration is extracted and frozen, no changes after
	private boolean configured = false;

	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		// After freeze() every setter throws IllegalStateException, so all values must be set
		// while the rules build the object.
		if (configured) throw new IllegalStateException("Configuration is frozen");
		this.messageType = messageType;
	}
	public String getBusinessObject() {
		return businessObject;
	}
	public void setBusinessObject(String businessObj) {
		if (configured) throw new IllegalStateException("Configuration is frozen");
		this.businessObject = businessObj;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		if (configured) throw new IllegalStateException("Configuration is frozen");
		this.serviceName = serviceName;
	}
	/**
	 * Freeze config
	 */
	public void freeze() {
		// The freeze is one-way; nothing here clears the flag.
		this.configured =true;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		if (configured) throw new IllegalStateException("Configuration is frozen");
		this.serviceType = serviceType;
	}
}
