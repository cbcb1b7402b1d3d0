package com.welvalia.ea.framework.services.messaging;

/**
 * Exception for errors processing GlicMessage
 *
 */
public class GlicMessageException extends Exception  {



	  /**
	   * Empty constructor.
	   */
	  public GlicMessageException() {
	    // This carries no message or cause.
	    super();
	  }

	  /**
	   * Creates a GlicMessageException with the given message.
	   *
	   * @param   s the message.
	   */
	  public GlicMessageException(String s) {
	    super(s);
	  }

}
