/*
 * Collects name/value pairs and renders them as a selector expression in which each pair becomes
 * name='value' and pairs are joined by AND.
 */
package com.welvalia.ea.framework.services.messaging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageSelector
{
	public static final String EQUAL = "=";
	public static final String SINGLE_QUOUTE = "'";
	public static final String AND = " AND ";
	
	private Map map = null;
	
	public MessageSelector()
	{
		map = new HashMap();
	}
	
	/**
	 * A null name or value is dropped, and a repeated name overwrites its earlier value.
	 */
	public void setSelector(String name,String value){
		if(name != null && value!= null)
			map.put(name, value);
	}
	
	public String toString(){
		StringBuffer buff = new StringBuffer();
		
		// With no pairs set, this returns null, not an empty string.
		if (map.isEmpty())
			return null;
		
		Iterator it1 = map.keySet().iterator();
		String key = null;
		while (it1.hasNext())
		{
			key = (String) it1.next();
			// AND goes only between terms, in HashMap iteration order, e.g. a='x' AND b='it''s'.
			if (buff.length() > 0)
				buff.append(AND);
			buff.append(key);
			buff.append(EQUAL);
			buff.append(SINGLE_QUOUTE);
			// quotes inside a selector literal are escaped by doubling them
			buff.append(((String) map.get(key)).replace(SINGLE_QUOUTE, SINGLE_QUOUTE + SINGLE_QUOUTE));
			buff.append(SINGLE_QUOUTE);
		}
		return buff.toString();
	}
}
