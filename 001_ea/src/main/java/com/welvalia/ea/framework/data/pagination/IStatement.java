package com.welvalia.ea.framework.data.pagination;

import java.util.List;

/**
 * IStatement is a non database specific encapulsation
 * of a SQL statement with request specific information. 
 * 
 * It is up to a database specific sub-class to apply the logic to
 * produce a valid statement respecting a given dialect.
 */
public interface IStatement {

	public String getSQL();
	public void setSQL(String sqlString);
	/**
	 * Parameters are positional and must follow the order of the ? markers in getSQL.
	 */
	public List getParameters();
	public void setParameters(List params);
	public void setJNDIName(String jndiName);
	public String getJNDIName();

}
