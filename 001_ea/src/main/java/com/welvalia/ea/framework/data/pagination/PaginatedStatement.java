/*
 * Holds the SQL, parameters and JNDI name inherited from SimpleStatement, plus a page window
 * (starting position and fetch size) and an order by clause built up across calls. DB2SQLHelper
 * and OracleSQLHelper read the window to bind the row_number range and put getOrderByString into
 * the over(...) clause, using their own default when it returns null.
 */
package com.welvalia.ea.framework.data.pagination;

/**
 * PaginatedStatement specific implementation.
 */
public class PaginatedStatement extends SimpleStatement implements IPaginatedStatement {

	private int startingPosition;
	private int fetchSize;
	private StringBuffer orderBy;

	/* (non-Javadoc)
	 * @see com.welvalia.ea.framework.data.pagination.IPaginatedStatement#getStartingPosition()
	 */
	public int getStartingPosition() {
		return startingPosition;
	}

	/* (non-Javadoc)
	 * @see com.welvalia.ea.framework.data.pagination.IPaginatedStatement#setStartingPosition(int)
	 */
	public void setStartingPosition(int start) {
		this.startingPosition = start;
	}

	/* (non-Javadoc)
	 * @see com.welvalia.ea.framework.data.pagination.IPaginatedStatement#getFetchSize()
	 */
	public int getFetchSize() {
		return fetchSize;
	}

	/* (non-Javadoc)
	 * @see com.welvalia.ea.framework.data.pagination.IPaginatedStatement#setFetchSize(int)
	 */
	public void setFetchSize(int size) {
		this.fetchSize = size;
	}

	/* (non-Javadoc)
	 * @see com.welvalia.ea.framework.data.pagination.IPaginatedStatement#setOrderBy(java.lang.String)
	 */
	public void setOrderBy(String fieldName) {
		// The first call starts the buffer with ORDER_BY, and later calls add fields separated by
		// commas. For example, setOrderBy("a") then setOrderBy("b") gives "order by a ,b ".
		if (null == orderBy) {
			orderBy = new StringBuffer(100);
			orderBy.append(ORDER_BY);
			orderBy.append(fieldName).append(" ");
		}
		else
			orderBy.append(",").append(fieldName).append(" ");
	}

	/* (non-Javadoc)
	 * @see com.welvalia.ea.framework.data.pagination.IPaginatedStatement#setDecedingOrderBy(java.lang.String)
	 */
	public void setDecedingOrderBy(String fieldName) {
		setOrderBy(fieldName);
		// DESCENDING applies only to the field just added. orderBy is never null here because
		// setOrderBy has just run.
		orderBy.append(DESCENDING).append(" ");
	}

	public String getOrderByString() {
		if (null != orderBy)
			return orderBy.toString();
		else
			return null;
	}
	
	/**
	 * Replaces the whole order by clause with the given expression.
	 */
	public void setOrderByString(String orderByString) {
		// Unlike setOrderBy, this discards any fields added earlier instead of adding to them.
		orderBy = new StringBuffer(100);
		orderBy.append(ORDER_BY);
		orderBy.append(orderByString);
	}		

}
