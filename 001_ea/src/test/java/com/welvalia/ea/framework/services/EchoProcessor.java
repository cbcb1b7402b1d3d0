/*
 * Answers each incoming GlicMessage by building a reply from its data, choosing the rule by the
 * runtime type of that data. onMessage computes the answer and hands it to reply, which
 * ProcessorBean also calls. reply builds the reply message, keeps the request's JMS message type
 * and sends it through the JMS service that MessageFactory names for replies. Any failure on the
 * way reaches the caller as a RemoteException.
 */
package com.welvalia.ea.framework.services;

import com.welvalia.ea.framework.config.ServiceConfig;
import com.welvalia.ea.framework.services.messaging.GlicMessage;
import com.welvalia.ea.framework.services.messaging.MessageFactory;
import com.welvalia.ea.framework.services.messaging.MessageProcessor;
import com.welvalia.ea.framework.services.messaging.MessageStream;
import com.welvalia.ea.framework.services.messaging.SerializableMap;
import com.welvalia.ea.framework.util.BlobObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.rmi.RemoteException;

/**
 * The LOCAL processor: answers each message with a reply computed from it, of the same type.
 */
public class EchoProcessor extends ServiceConfig implements MessageProcessor {

	public void onMessage(GlicMessage message) throws RemoteException {
		Serializable data = message.getMessageData();
		Serializable answer;
		try {
			if (data instanceof String) {
				// Text is upper-cased, so "hello" becomes "HELLO".
				answer = ((String) data).toUpperCase();
			} else if (data instanceof SerializableMap) {
				SerializableMap map = new SerializableMap();
				map.putAll((SerializableMap) data);
				// The count is the size of the request map, taken before the key is added, so
				// {a=1} becomes {a=1, count=1}.
				map.put("count", Integer.valueOf(((SerializableMap) data).size()));
				answer = map;
			} else if (data instanceof BlobObj) {
				// The bytes are reversed in a clone, so the request's bytes stay unchanged;
				// {1,2,3} becomes {3,2,1}, with the middle byte left in place.
				byte[] bytes = ((BlobObj) data).getBytes().clone();
				for (int i = 0; i < bytes.length / 2; i++) {
					byte b = bytes[i];
					bytes[i] = bytes[bytes.length - 1 - i];
					bytes[bytes.length - 1 - i] = b;
				}
				answer = new BlobObj(bytes);
			} else if (data instanceof MessageStream) {
				MessageStream in = (MessageStream) data;
				MessageStream out = new MessageStream();
				// Values are read in the order they were written: "go" and 21 become "go!" and 42.
				out.writeString(in.readString() + "!");
				out.writeInt(in.readInt() * 2);
				answer = out;
			} else {
				// Every other kind of data is cast to ArrayList, so an unexpected type fails with
				// a ClassCastException that is rethrown below.
				ArrayList list = new ArrayList((ArrayList) data);
				Collections.reverse(list);
				answer = list;
			}
			reply(message, answer);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	static void reply(GlicMessage message, Serializable answer) throws Exception {
		GlicMessage reply = MessageFactory.getGlicReplyMessage(message);
		reply.setMessageData(answer);
		// The request's type comes back as a String and is parsed back to an int; text that is not
		// a number throws here.
		reply.setJmsMessageType(Integer.parseInt(message.getJmsMessageType()));
		EAServicesFramework.getAppConfig().findJMSService(MessageFactory.getReplyServiceName(message)).send(reply);
	}
}
