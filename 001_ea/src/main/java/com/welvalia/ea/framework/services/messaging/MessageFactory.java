/*
 * Converts between JMS messages and GlicMessage objects in both directions, and builds reply
 * headers. getGlicMessage reads a received JMS message into a GlicMessage. It stores the body in a
 * serializable form, and puts the JMS properties and the key header fields into two separate maps.
 * createMessage does the reverse on a Session, choosing the JMS body type from the GlicMessage's
 * type code. getGlicReplyMessage and getReplyServiceName read the header map that getGlicMessage
 * fills, so they depend on the keys defined by the constants here.
 */
package com.welvalia.ea.framework.services.messaging;

import com.welvalia.ea.framework.util.BlobObj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageFactory
{

	protected static transient Log log = LogFactory.getLog(MessageFactory.class);
	
	/**
	 * Keys for the header map of a GlicMessage; only JMSMessageID, JMSCorrelationID,
	 * JMSDestination and JMSReplyTo are written or read by the methods below.
	 */
	public static final String JMSType = "JMSType";

	public static final String JMSDeliveryMode = "JMSDeliveryMode";

	public static final String JMSPriority = "JMSPriority";

	public static final String JMSMessageID = "JMSMessageID";

	public static final String JMSTimestamp = "JMSTimestamp";

	public static final String JMSCorrelationID = "JMSCorrelationID";

	public static final String JMSDestination = "JMSDestination";

	public static final String JMSReplyTo = "JMSReplyTo";

	public static final String JMSRedelivered = "JMSRedelivered";

	/**
	 * Suffix that getReplyServiceName appends to the last path segment of a reply destination.
	 */
	public static final String PREFIX_SERVICE = "Service";

	public MessageFactory()
	{}

	public static GlicMessage getGlicMessage(Message msg) throws GlicMessageException
	{
		GlicMessage returnMsg = null;

		// A null input yields null rather than an empty GlicMessage.
		if (msg == null)
			return returnMsg;

		returnMsg = new GlicMessage();

		try
		{
			if (msg instanceof TextMessage)
			{
				returnMsg.setMessageData(((TextMessage) msg).getText());
				returnMsg.setJmsMessageType(Constants.JMS_MESSAGE_TYPE_TEXT);
			}

			else if (msg instanceof ObjectMessage)
			{
				((ObjectMessage) msg).getObject();
				returnMsg.setMessageData(((ObjectMessage) msg).getObject());
				returnMsg.setJmsMessageType(Constants.JMS_MESSAGE_TYPE_OBJECT);
			}
			else if (msg instanceof BytesMessage)
			{
				BytesMessage msgBytes = (BytesMessage) msg;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int i = -1;
				// readBytes returns -1 once the body is exhausted, and each pass copies only the i
				// bytes actually read, so a 2500-byte body arrives as chunks of 1024, 1024 and 452
				// bytes.
				while ((i = msgBytes.readBytes(buffer)) != -1)
				{
					out.write(Arrays.copyOf(buffer, i));
				}
				BlobObj obj = new BlobObj(out.toByteArray()); 
				returnMsg.setMessageData(obj);
				returnMsg.setJmsMessageType(Constants.JMS_MESSAGE_TYPE_BYTES);
			}

			else if (msg instanceof StreamMessage)
			{
				StreamMessage msgStream = (StreamMessage) msg;
				MessageStream obj = new MessageStream();
				boolean eos = false;
				// Reading stops at the first exception of any kind, which is how the end of the
				// stream is detected.
				while (!eos)
				{
					try{
						obj.writeObject(msgStream.readObject());
					}catch(Exception e){
						eos = true;
					}
				}

				returnMsg.setMessageData(obj);
				returnMsg.setJmsMessageType(Constants.JMS_MESSAGE_TYPE_STREAM);
			}
			else if (msg instanceof MapMessage)
			{
				MapMessage msgMap = (MapMessage) msg;
				Enumeration e1 = msgMap.getMapNames();
				SerializableMap map = new SerializableMap();
				String nextElem = null;
				while (e1.hasMoreElements())
				{
					nextElem = (String) e1.nextElement();
					map.put(nextElem, (Serializable) msgMap.getObject(nextElem));
				}
				returnMsg.setMessageData(map);
				returnMsg.setJmsMessageType(Constants.JMS_MESSAGE_TYPE_MAP);
			}

			// Every JMS property is copied into the app-header map whatever the body type,
			// including when no branch above matched and no body was stored.
			Enumeration propertyNames = msg.getPropertyNames();
			Map headers = new HashMap();
			String key = null;

			while (propertyNames.hasMoreElements())
			{
				key = (String) propertyNames.nextElement();
				headers.put(key, msg.getObjectProperty(key));
			}

			returnMsg.setAppHeaders(headers);

			// Message ID and destination are always stored, even when null; correlation ID and
			// reply-to are added only when present, and createMessage and getReplyServiceName test
			// for them.
			Map fMap = new HashMap();
			fMap.put(JMSMessageID, msg.getJMSMessageID());
			if (log.isDebugEnabled())
				log.debug(fMap.get(JMSMessageID));
			fMap.put(JMSDestination, msg.getJMSDestination());
			if (log.isDebugEnabled())
				log.debug(fMap.get(JMSDestination));
			if (msg.getJMSCorrelationID() != null)
			{
				fMap.put(JMSCorrelationID, msg.getJMSCorrelationID());
				if (log.isDebugEnabled())
					log.debug(fMap.get(JMSCorrelationID));
			}

			if (msg.getJMSReplyTo() != null)
			{
				fMap.put(JMSReplyTo, msg.getJMSReplyTo());
				if (log.isDebugEnabled())
					log.debug(fMap.get(JMSReplyTo));
			}
			returnMsg.setHeader(fMap);
		}
		catch (JMSException e)
		{
			// Both failure types are rethrown as GlicMessageException carrying only the message
			// text.
			log.error(e);
			throw new GlicMessageException(e.getMessage());
		}
		catch (IOException e)
		{
			log.error(e);
			throw new GlicMessageException(e.getMessage());
		}

		return returnMsg;
	}

	public static Message createMessage(Session session, GlicMessage message) throws GlicMessageException
	{
		Message o = null;
		try
		{
			// The type code is held as a string: a missing code means a text message, and a
			// non-numeric one makes parseInt throw NumberFormatException, which is not caught
			// here.
			int jmsMSGType = Constants.JMS_MESSAGE_TYPE_TEXT;
			if (message.getJmsMessageType() != null)
				jmsMSGType = Integer.parseInt(message.getJmsMessageType());

			switch (jmsMSGType)
			{

				case Constants.JMS_MESSAGE_TYPE_TEXT:
					o = session.createTextMessage((String) message.getMessageData());
					break;

				case Constants.JMS_MESSAGE_TYPE_MAP:
					MapMessage msgHash = session.createMapMessage();
					SerializableMap input = (SerializableMap) message.getMessageData();
					if (input != null && !input.isEmpty())
					{
						Iterator it1 = input.keySet().iterator();
						String key = null;
						while (it1.hasNext())
						{
							key = (String) it1.next();
							msgHash.setObject(key, input.get(key));
						}
					}
					o = msgHash;
					// Of all the branches, only the map branch copies the message type into
					// JMSType.
					o.setJMSType(message.getMessageType());
					break;

				case Constants.JMS_MESSAGE_TYPE_STREAM:
					StreamMessage msgStream = session.createStreamMessage();
					MessageStream obj = (MessageStream) message.getMessageData();
					// Items are read in order through the stream's own cursor, one per stored
					// item.
					for (int i = 0; i < obj.size(); i++)
					{
						msgStream.writeObject(obj.readObject());
					}
					o = msgStream;
					break;

				case Constants.JMS_MESSAGE_TYPE_OBJECT:
					o = session.createObjectMessage(message.getMessageData());
					break;

				case Constants.JMS_MESSAGE_TYPE_BYTES:
					BytesMessage msgBytes = session.createBytesMessage();
					
					BlobObj obj2 = (BlobObj) message.getMessageData();
					msgBytes.writeBytes(obj2.getBytes());
					o = msgBytes;
					break;
			}

			// The type property is set before the app headers, so an app header with the same name
			// overwrites it.
			if (message.getMessageType() != null)
			{
				o.setStringProperty("GLIC_MESSAGE_TYPE", message.getMessageType());
			}

			Map props = message.getAppHeaders();

			if (props != null && !props.isEmpty())
			{
				Iterator it1 = props.keySet().iterator();
				String key = null;
				while (it1.hasNext())
				{
					key = (String) it1.next();
					o.setObjectProperty(key, props.get(key));
				}
			}

			// Only correlation ID and reply-to are copied back onto the JMS message; the provider
			// assigns message ID and destination when the message is sent.
			props = message.getHeader();
			if (props != null)
			{
				if (props.get(JMSCorrelationID) != null)
				{
					o.setJMSCorrelationID((String) props.get(JMSCorrelationID));
				}
				if (props.get(JMSReplyTo) != null)
				{
					o.setJMSReplyTo((Destination) props.get(JMSReplyTo));
				}
			}
		}
		catch (JMSException e)
		{
			log.error(e);
			throw new GlicMessageException(e.getMessage());
		}
		return o;
	}

	public static GlicMessage getGlicReplyMessage(GlicMessage inMessage)
	{
		GlicMessage outMessage = new GlicMessage();

		Map incoming = inMessage.getHeader();
		Map outgoing = new HashMap();
		// The reply's correlation ID is the incoming message ID, which lets the requester match
		// the reply to its request.
		outgoing.put(JMSCorrelationID, incoming.get(JMSMessageID));
		// When the request named a reply-to, the reply's reply-to becomes the request's own
		// destination; for example, a request sent to queue A with reply-to B gets a reply whose
		// reply-to is A.
		if (incoming.get(JMSReplyTo) != null) // set outgoing ReplyTo header
			outgoing.put(JMSReplyTo, incoming.get(JMSDestination));

		outMessage.setHeader(outgoing);
		return outMessage;
	}

	public static String getReplyServiceName(GlicMessage inMessage)
	{
		Map map = inMessage.getHeader();
		String replyService = null;
		if (map.get(JMSReplyTo) != null)
			replyService = map.get(JMSReplyTo).toString();
		else
			return null;

		// Keeps the text after the last slash and appends the suffix, so a reply-to rendered as
		// queue/Orders gives OrdersService; with no slash, lastIndexOf gives -1 and the whole
		// string is kept.
		replyService = new StringBuffer(replyService.substring(replyService.lastIndexOf("/") + 1)).append(
			PREFIX_SERVICE).toString();
		return replyService;
	}

}
