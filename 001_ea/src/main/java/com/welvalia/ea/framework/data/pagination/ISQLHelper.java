package com.welvalia.ea.framework.data.pagination;

/**
 * ISQLHelper provides additional limited database specific functionnalities when
 * the API is not sufficient to create a non-vendor specific solution.
 */
public interface ISQLHelper {

	/**
	 * Converts a non-database specific SQL statement into 
	 * database specific statement.
	 * 
	 * @param   stmt A IPaginatedStatement instance.
	 * @return  An SimpleStatement instance.
	 */
	public IStatement convert(IPaginatedStatement stmt);
}
