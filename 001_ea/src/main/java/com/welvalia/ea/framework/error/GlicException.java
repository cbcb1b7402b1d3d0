package com.welvalia.ea.framework.error;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <strong>GlicException</strong> represents the exception that can be thrown in
 * case of errors.
 */
public class GlicException extends java.lang.Exception {

	// ----- Exception container
	private GlicErrors errors;

	/**
	 * errors may be null here; addError creates the container on demand.
	 */
	public GlicException(GlicErrors errors) {
		this.errors = errors;
	}

	/**
	 * Adds an error to the exception container
	 * @param property the property the error belongs to
	 * @param error the error to add
	 */
	public void addError(String property, GlicError error) {
		if (null == errors)
			errors = new GlicErrors();
		errors.add(property, error);
	}

	/**
	 * This methods returns all error messages, one per line
	 * @return the joined error messages
	 */
	public String getMessage() {
		// Each message gets a trailing newline, including the last. getMessages builds its whole
		// array before anything is appended, so any exception there yields an empty string.
		StringBuffer returnValue = new StringBuffer();
		try {
			String[] returnString = getMessages();
			for (int i = 0; i < returnString.length; i++){
				returnValue.append(returnString[i] + "\n");
			}
		} catch (Exception ex) {
			//Do nothing
		}
		return returnValue.toString();
	}

	/**
	 * Returns a Array of Strings from the error container
	 * @return the error messages
	 */
	public String[] getMessages() {
		GlicError error = null;
		ArrayList aList = new ArrayList();
		// errors must be non-null here. getMessage catches the failure, but direct callers of
		// getMessages do not.
		Iterator errorIt = errors.get();
		while (errorIt.hasNext()) {
			error = (GlicError) errorIt.next();
			error.getMessage();
			aList.add(error.getMessage());
		}

		return (String[])aList.toArray(new String[aList.size()]);
	}
	
	public GlicErrors getErrors() {
		return errors;
	}
	
	public void setErrors(GlicErrors errors) {
		this.errors = errors;
	}

}
