package com.welvalia.ea.framework.data.pagination;

/**
 * The IPaginatedStatement interface defines common convenience 
 * methods that are database vendor agnostic.
 * 
 */
public interface IPaginatedStatement extends IStatement {
	/**
	 * ORDER_BY ends in a space so a field name can follow directly. DESCENDING is padded on both
	 * sides.
	 */
	public static final String ORDER_BY = "order by ";
	public static final String DESCENDING = " desc ";

	int getStartingPosition();
	void setStartingPosition(int start);
	void setFetchSize(int size);
	int getFetchSize();
	void setOrderBy(String fieldName);
	void setDecedingOrderBy(String fieldName);
	public String getOrderByString();
}
