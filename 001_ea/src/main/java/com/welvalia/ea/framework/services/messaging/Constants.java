/*
 * Shared string and number constants for the messaging code: destination kinds, connection and
 * transaction modes, payload encodings, request or response usage, message property names and
 * numeric payload kind codes. JMSDestinationConfig uses DEST_QUEUE and DEST_TOPIC as its type
 * values.
 */
package com.welvalia.ea.framework.services.messaging;

public class Constants {
	static public final String DEST_QUEUE="QUEUE";
	static public final String DEST_TOPIC="TOPIC";
	static public final String DEST_TESTQ="TESTQ";

	static public final String CONN_REGULAR="regular";
	static public final String CONN_XA="XA";

	static public final String ENCODING_SOAP ="SOAP";
	static public final String ENCODING_SCHEMA="SCHEMA";
	static public final String ENCODING_NONE ="none";
	static public final String ENCODING_CSV  ="CSV";
	
	static public final String USAGE_REQUEST="request";
	static public final String USAGE_RESPONSE="response";
	
	static public final String JMSCorrelationID = "JMSCorrelationID";
	
	/**
	 * Matches the JMS default message priority of 4.
	 */
	static public final int DEFAULT_PRIORITY=4;


	static public final String TRANSACTION_NONE="none";
	static public final String TRANSACTION_REGULAR="regular";
	static public final String TRANSACTION_XA="XA";

	
	/**
	 * GlicMessageListener.onMessage reads this property name, written there as the same literal,
	 * to pick a registered service; a missing value falls back to the default service.
	 */
	static public final String GLIC_MESSAGE_TYPE = "GLIC_MESSAGE_TYPE";
	static public final String GLIC_APPLICATION  = "GLIC_APPLICATION";
	static public final String JMS_MESSAGE_TYPE  = "JMS_MESSAGE_TYPE";
	
	/**
	 * GlicMessage.setJmsMessageType stores these codes as strings, so TEXT is kept as "0" and LIST
	 * as "5".
	 */
	static public final int JMS_MESSAGE_TYPE_TEXT     = 0;
	static public final int JMS_MESSAGE_TYPE_STREAM   = 1;
	static public final int JMS_MESSAGE_TYPE_OBJECT   = 2;	
	static public final int JMS_MESSAGE_TYPE_BYTES    = 3;
	static public final int JMS_MESSAGE_TYPE_MAP      = 4;
	static public final int JMS_MESSAGE_TYPE_LIST     = 5;
	
}
