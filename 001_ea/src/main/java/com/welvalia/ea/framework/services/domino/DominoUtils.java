package com.welvalia.ea.framework.services.domino;

import com.welvalia.ea.framework.util.XMLUtility;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;

import lotus.domino.Item;

public class DominoUtils {

	/**
	 * Helper to make sure its a valid parameter
	 * 
	 * @param param
	 *            the parameter object to check for validity
	 * @throws Exception
	 *             When parameter is null, or in case of string, blank
	 */
	protected static void validateParameter(Object param) throws Exception {
		if (param == null) {
			throw new Exception("Parameter cannot be null");
		}
		if ((param instanceof String) && ((String) param).trim().length() == 0) {
			throw new Exception("Parameter cannot be blank");
		}
	}

	/**
	 * Binds the given parameter values into the query text using MessageFormat.
	 * 
	 * @param queryText
	 *            The query text containing the placeholders
	 * @param paramArray
	 *            Array containing values of various parameters to replace.
	 * @return Returns the query in form of String
	 */
	protected static String replaceParameters(String queryText, Object[] paramArray) {
		return MessageFormat.format(queryText, paramArray);
	}
	
	
	/**
	 * The following method is used to convert View and Document Items to String
	 * 
	 * @param aVector
	 * 		Vector containing the Item Value
	 * @param anType
	 * 		Item Type	
	 * @return Returns the String with the item value
	 */
	protected static String convertItemToString(Vector aVector, int anType){
		int nSize = aVector.size();
		StringBuffer sb = new StringBuffer();
		switch (anType) {
		// text item
		case Item.TEXT:
        	if(nSize > 1) {
        		sb.append("<textlist>");
        	}
        	Iterator it = aVector.iterator();
			while(it.hasNext()){
        		sb.append("<text>");
        		sb.append(XMLUtility.encode((String)it.next()));
        		sb.append("</text>");
        	}
        	if(nSize > 1) {
        		sb.append("</textlist>");
        	}
        	if(nSize == 0) {
        		sb.append("<text>");
        		sb.append("</text>");
        	}
			break;
		// number item
		case Item.NUMBERS:
        	if(nSize > 1) {
        		sb.append("<numberlist>");
        	}
        	Iterator it1 = aVector.iterator();
			while(it1.hasNext()){
        		sb.append("<number>");
        		sb.append(it1.next());
        		sb.append("</number>");
        	}
        	if(nSize > 1) {
        		sb.append("</numberlist>");
        	}
        	if(nSize == 0) {
        		sb.append("<number>");
        		sb.append("</number>");
        	}
			break;
		// date/time item
		case Item.DATETIMES:
        	if(nSize > 1) {
        		sb.append("<datetimelist>");
        	}
        	Iterator it2 = aVector.iterator();
			while(it2.hasNext()){
        		sb.append("<datetime>");
        		sb.append(it2.next());
        		sb.append("</datetime>");
        	}
        	if(nSize > 1) {
        		sb.append("</datetimelist>");
        	}
        	if(nSize == 0) {
        		sb.append("<datetime>");
        		sb.append("</datetime>");
        	}
			break;
		default:
        	if(nSize > 1) {
        		sb.append("<textlist>");
        	}
        	Iterator it3 = aVector.iterator();
			while(it3.hasNext()){
        		sb.append("<text>");
        		sb.append(it3.next());
        		sb.append("</text>");
        	}
        	if(nSize > 1) {
        		sb.append("</textlist>");
        	}
        	if(nSize == 0) {
        		sb.append("<text>");
        		sb.append("</text>");
        	}
			break;
		}
		return sb.toString();
	}
	
    public static String replaceStringWithString(String incomingString, String what, String by) {
        try {
            int whatLength = what.length();
            int offset = 0;
            int whatIndex = 0;
            StringBuffer replaced = new StringBuffer();
            if (incomingString == null) return null;
            while ((whatIndex = incomingString.indexOf(what, offset)) >= 0) {
                replaced.append(incomingString.substring(offset, whatIndex));
                if (by != null && !by.equals("null")) {
                    replaced.append(by);
                }
                offset = whatIndex + whatLength;
            }
            if (offset <= incomingString.length()-1) {
                replaced.append(incomingString.substring(offset, incomingString.length()));
            }
            return replaced.toString();
        } catch (Exception e) {
            return "";
        }
    }

}
