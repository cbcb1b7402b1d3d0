package com.welvalia.ea.framework.adapters.jdbc;

/**
 * Depending on the value of root element of JDBCInteractionSpec the appropriate implementation
 * in order to perform the request is returned.
 * This class acts as a static class with one sole method getJCAImpl().
 */
public class JCAImplFactory 
{
	/**
	 * Constructs the appropriate implementation to execute the SQL statement(s) the way
	 * it has been specified in the mapping document.
	 * @param spec JDBCInteractionSpec which specifies the element in the mapping document.
	 */		
	public static JCAImpl getJCAImpl(JDBCInteractionSpec spec) 
	{
		JCAImpl impl = null;

		// Checks run in this order, so a spec flagged as several kinds is treated as the first
		// match.
		if (spec.isQuery()) 
		{
			impl =  new JCAQuery();
		} 
		else if (spec.isProcedure()) 
		{
			impl =  new JCAProcedure();
		} 
		else if (spec.isPersistence())
		{
			impl = new JCAPersistence();
		}	
		// Returns null when the spec is none of the three kinds.
		return impl;
	}
}
