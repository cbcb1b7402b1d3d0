package com.welvalia.ea.framework.services.messaging;

import java.lang.reflect.Field;
import java.util.List;

/** 
 * Configuration dat to find where to listen to or send messages
 */
public class JMSDestinationConfig {
    /** Name of the destination */
	private String name=null;
	
    /** Whether the destination is a QUEUE or TOPIC */
	private String type=null;

    /** Whether the queue or topic is used for Request or Response */
	private String usage=null;
	
    /** How the JMS messages are encoded */
	private String encoding=null;

	/**
	 * Default Constructor.
	 */
	public JMSDestinationConfig() {
	}	
    
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUsage() {
		return usage;
	}
	public void setUsage(String usage) {
		this.usage = usage;
	}
	public String getEncoding() {
		return encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	/**
	 * Returns the bean properties in a Format 'name=value'
	 * Intended for use in Logs
	 * 
	 * @return String representation of the bean
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer("\n");
		// Every declared field of the runtime class is listed, so new fields show up
		// automatically.
		Field[] fields = this.getClass().getDeclaredFields();
		Object obj = null;
		int i = 0;
		try {
			for (i = 0; i < fields.length; i++) {
				obj = fields[i].get(this);
				// List elements are appended without a field name or separators.
				if (obj instanceof java.util.List) {
					List list = (List) obj;
					for (int j = 0; j < list.size(); j++) {
						buff.append(list.get(j).toString());
					}
				} else if (obj == null) {
					buff.append(fields[i].getName());
					buff.append("=");
					buff.append(" ");
				} else {
					buff.append(fields[i].getName());
					buff.append("=");
					buff.append(" ");
					buff.append(fields[i].get(this));
					buff.append(" ");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buff.toString();
	}

	/**
	 * Sets the type of the destination to TOPIC.
	 * @param ignored not used
	 */
	public void markAsTopic(String ignored) {
		// The argument is ignored; only calling this method matters.
		setType(Constants.DEST_TOPIC);
	}
	
	/**
	 * Sets the type of the destination to QUEUE.
	 * @param ignored not used
	 */
	public void markAsQueue(String ignored) {
		setType(Constants.DEST_QUEUE);
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
