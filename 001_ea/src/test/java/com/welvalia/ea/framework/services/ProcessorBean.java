package com.welvalia.ea.framework.services;

import com.welvalia.ea.framework.services.messaging.GlicMessage;

/**
 * The EJB processor: answers "EJB:" and the text.
 */
public class ProcessorBean {

	public void onMessage(GlicMessage message) throws Exception {
		// Reply data is "EJB:" plus the request data, e.g. "EJB:hello".
		EchoProcessor.reply(message, "EJB:" + message.getMessageData());
	}
}
