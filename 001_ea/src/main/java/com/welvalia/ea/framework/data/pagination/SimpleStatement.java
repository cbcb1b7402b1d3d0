package com.welvalia.ea.framework.data.pagination;

import java.util.List;

/**
 * A SimpleStatement is a non-vendor specific SQL statement.
 */
public class SimpleStatement implements IStatement {

	/**
	 * setParameters stores the caller's list itself, so later changes to that list show through
	 * here.
	 */
	private String sql;
	private List parameters;
	private String jndiName;

	/**
	 * @see IStatement#getSQL()
	 */
	public String getSQL() {
		return sql;
	}

	/**
	 * @see IStatement#setSQL(String)
	 */
	public void setSQL(String sqlString) {
		sql = sqlString;
	}

	/**
	 * @see IStatement#getParameters()
	 */
	public List getParameters() {
		return parameters;
	}

	/**
	 * @see IStatement#setParameters(List)
	 */
	public void setParameters(List params) {
		this.parameters = params;
	}

	/**
	 * Getter for property jndiName.
	 * @return Value of property jndiName.
	 */
	public String getJNDIName() {
		return jndiName;
	}

	/**
	 * Setter for property jndiName.
	 * @param jndiName New value of property jndi.
	 */
	public void setJNDIName(String jndiName) {
		this.jndiName = jndiName;
	}

}
