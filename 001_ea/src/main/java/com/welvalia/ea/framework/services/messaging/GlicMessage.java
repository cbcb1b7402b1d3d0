package com.welvalia.ea.framework.services.messaging;

import java.io.Serializable;
import java.util.Map;

/**
 * This is a data only  Java bean which represents a JMS message
 *  between the GLIC clients
 *	Note: It is transportable between disparate JVM
 */
public class GlicMessage  implements Serializable {
	
	/** message type */
	private String messageType;

	/** application name*/
	private String application;
	
	/** message data  */
	private Serializable messageData;	
	
	/** JMS message type, stored as a string */
	private String jmsMessageType;
	
	/**
	 * This map is separate from appHeaders.
	 */
	private Map header;
	
	/** This is a user-defined, application specific map of headers.*/
	private Map appHeaders = null;

	
	/**
	 * @return Returns the messageType.
	 */
	public String getMessageType() {
		return messageType;
	}
	/**
	 * @param messageType
	 *            The messageType to set.
	 */
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	/**
	 * @return Returns application name.
	 */
	public String getApplication() {
		return application;
	}
	/**
	 * @param application
	 *            The application name to set.
	 */
	public void setApplication(String application) {
		this.application = application;
	}
	/**
	 * @return Returns the messageData.
	 */
	public Serializable getMessageData() {
		return messageData;
	}
	/**
	 * @param messageData
	 *            The messageData to set.
	 */
	public void setMessageData(Serializable messageData) {
		this.messageData = messageData;
	}
	
	public Map getAppHeaders() {
		return appHeaders;
	}
	public void setAppHeaders(Map appHeaders) {
		this.appHeaders = appHeaders;
	}
	public String getJmsMessageType() {
		return jmsMessageType;
	}
	/**
	 * An int is taken but a String is stored, e.g. 3 becomes "3", so getters return the string
	 * form.
	 */
	public void setJmsMessageType(int jmsMessageType) {
		this.jmsMessageType = String.valueOf(jmsMessageType);
	}
	public Map getHeader() {
		return header;
	}
	public void setHeader(Map header) {
		this.header = header;
	}
	
	
}
