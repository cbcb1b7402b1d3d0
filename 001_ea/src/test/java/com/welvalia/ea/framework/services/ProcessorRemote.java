/*
 * Remote interface that joins EJBObject with MessageProcessor for the processor bean.
 */
package com.welvalia.ea.framework.services;

import com.welvalia.ea.framework.services.messaging.MessageProcessor;

import javax.ejb.EJBObject;

public interface ProcessorRemote extends EJBObject, MessageProcessor {
}
