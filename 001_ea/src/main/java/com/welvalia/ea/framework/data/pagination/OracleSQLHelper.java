package com.welvalia.ea.framework.data.pagination;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * OracleSQLHelper wraps a paginated statement into an Oracle specific
 * statement. This component is used as a singleton, so that only one
 * instance of this object can be created.
 * 
 */
public class OracleSQLHelper implements ISQLHelper {
	protected static transient Log log = LogFactory.getLog(OracleSQLHelper.class);

	/**
	 * Same layout and parameter order as the DB2 wrapper. Only the derived table has no alias
	 * here.
	 */
	private static final String SQLWRAP =
		"Select * from ("
			+ "Select row_number() over(ZZZZZ) as row_num, XXXXX) where row_num between ? and ? or row_num = (select count(*) from YYYYY)";

	/**
	 * These keywords match only with a space on each side. A "from" followed by a newline is not
	 * found.
	 */
	private static final String SQL_SELECT = " select ";
	private static final String SQL_FROM = " from ";
	private static final String MAIN_SQL_PLACE_HOLDER = "XXXXX";
	private static final String COUNT_SQL_PLACE_HOLDER = "YYYYY";
	private static final String ORDER_BY_PLACE_HOLDER = "ZZZZZ";
	/**
	 * Used when no order by was given, so over() always receives an ordering.
	 */
	public static final String ORDER_BY_DEFAULT = "order by rowid";
	
	private static int mainSQLPosition = 0;
	private static int countSQLPosition = 0;
	private static int orderByPosition = 0;

	private static OracleSQLHelper helper = null;

	public static ISQLHelper getInstance() {
		if (null == helper)
			helper = new OracleSQLHelper();
			
		mainSQLPosition = SQLWRAP.indexOf(MAIN_SQL_PLACE_HOLDER);
		countSQLPosition = SQLWRAP.indexOf(COUNT_SQL_PLACE_HOLDER);
		orderByPosition = SQLWRAP.indexOf(ORDER_BY_PLACE_HOLDER);

		return helper;
	}

	/**
	 * OracleSQLHelper private constructor.
	 */
	private OracleSQLHelper() {

	}

	/**
	 * Converts a non-database specific SQL statement into 
	 * Oracle specific statement.
	 * 
	 * @param   pageStatement A IPaginatedStatement instance.
	 * @return  An SimpleStatement instance.
	 */
	public IStatement convert(IPaginatedStatement pageStatement) {
		SimpleStatement stmt = new SimpleStatement();

		String stmtString = pageStatement.getSQL();
		// Keywords are found in a lower-cased copy, so the SQL itself keeps its case.
		String lowerString = stmtString.toLowerCase();

		if (log.isDebugEnabled())
			log.debug("SQL: " + stmtString);

		StringBuffer newStmt = new StringBuffer(SQLWRAP);

		// Replacement runs right to left, YYYYY before XXXXX before ZZZZZ, so the offsets taken in
		// the template stay valid.
		newStmt.replace(
			countSQLPosition,
			countSQLPosition + COUNT_SQL_PLACE_HOLDER.length(),
			stmtString.substring(
				lowerString.indexOf(SQL_FROM) + SQL_FROM.length()));

		newStmt.replace(
			mainSQLPosition,
			mainSQLPosition + MAIN_SQL_PLACE_HOLDER.length(),
			stmtString.substring(
				lowerString.indexOf(SQL_SELECT) + SQL_SELECT.length()));

		String orderByString = pageStatement.getOrderByString();
		if (null == orderByString)
			orderByString = ORDER_BY_DEFAULT;
		newStmt.replace(
			orderByPosition,
			orderByPosition + ORDER_BY_PLACE_HOLDER.length(),
			orderByString);

		stmt.setSQL(newStmt.toString());

		// Own parameters, then start and start plus fetch size, then own parameters again for the
		// count subquery.
		List params = new ArrayList();
		params.addAll(pageStatement.getParameters());
		params.add(String.valueOf(pageStatement.getStartingPosition()));
		params.add(
			String.valueOf(
				pageStatement.getStartingPosition()
					+ pageStatement.getFetchSize()));
		params.addAll(pageStatement.getParameters());

		stmt.setParameters(params);

		return stmt;
	}
}
