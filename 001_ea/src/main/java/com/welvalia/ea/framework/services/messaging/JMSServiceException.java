package com.welvalia.ea.framework.services.messaging;

/**
 * This class represents an exception raised by the JMS service.
 */
public class JMSServiceException extends Exception {

	/**
	 * Constructor For JMSServiceException
	 */
	public JMSServiceException() {
		// The exception is created with no detail message.
		super();
	}

	/**
	 * Constructor For JMSServiceException
	 * @param message String
	 */
	public JMSServiceException(String message) {
		// Only the cause's message text is kept, so the original stack trace is lost.
		super(message);
	}
}
