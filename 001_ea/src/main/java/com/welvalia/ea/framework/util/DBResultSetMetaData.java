package com.welvalia.ea.framework.util;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The interface for an object that can be used to get information about the types and properties for the columns in a
 * ResultSet object.
 */
public final class DBResultSetMetaData implements ResultSetMetaData {

	/**
	 * Snapshot of every column property, taken when the object is built, so it can be read after
	 * the source ResultSet closes. Arrays are indexed from zero while callers pass one-based
	 * column numbers.
	 */
	private int columnCount;
	private Map columnNumbers;
	private String[] catalogNames;
	private String[] columnClassNames;
	private int[] columnDisplaySizes;
	private String[] columnLabels;
	private String[] columnNames;
	private int[] columnTypes;
	private String[] columnTypeNames;
	private int[] precisions;
	private int[] scales;
	private String[] schemaNames;
	private String[] tableNames;
	private boolean[] autoIncrements;
	private boolean[] caseSensitives;
	private boolean[] currencies;
	private boolean[] definitelyWritables;
	private int[] nullables;
	private boolean[] readOnlys;
	private boolean[] searchables;
	private boolean[] signs;
	private boolean[] writables;

	/**
	 * Throws at once on null so that no half-built object is ever returned.
	 */
	protected DBResultSetMetaData(ResultSetMetaData metaData) throws SQLException {
		if (metaData != null) {
			columnCount = metaData.getColumnCount();
			initialize();
			updateProperties(metaData);
		} else {
			throw new SQLException("ResultSetMetaData object is null");
		}
	}

	private void initialize() {

		// Sized to the column count so the map rarely needs to grow while the names are added.
		columnNumbers = new HashMap(columnCount, 0.80f);
		catalogNames = new String[columnCount];
		columnClassNames = new String[columnCount];
		columnDisplaySizes = new int[columnCount];
		columnLabels = new String[columnCount];
		columnNames = new String[columnCount];
		columnTypes = new int[columnCount];
		columnTypeNames = new String[columnCount];
		precisions = new int[columnCount];
		scales = new int[columnCount];
		schemaNames = new String[columnCount];
		tableNames = new String[columnCount];
		autoIncrements = new boolean[columnCount];
		caseSensitives = new boolean[columnCount];
		currencies = new boolean[columnCount];
		definitelyWritables = new boolean[columnCount];
		nullables = new int[columnCount];
		readOnlys = new boolean[columnCount];
		searchables = new boolean[columnCount];
		signs = new boolean[columnCount];
		writables = new boolean[columnCount];

	}

	private void updateProperties(ResultSetMetaData metaData) throws SQLException {
		for (int i = 0; i < this.columnCount; i++) {
			catalogNames[i] = metaData.getCatalogName(i + 1);
			columnClassNames[i] = metaData.getColumnClassName(i + 1);
			columnDisplaySizes[i] = metaData.getColumnDisplaySize(i + 1);
			columnLabels[i] = metaData.getColumnLabel(i + 1);
			columnNames[i] = metaData.getColumnName(i + 1);
			columnTypes[i] = metaData.getColumnType(i + 1);
			columnTypeNames[i] = metaData.getColumnTypeName(i + 1);
			precisions[i] = metaData.getPrecision(i + 1);
			scales[i] = metaData.getScale(i + 1);
			schemaNames[i] = metaData.getSchemaName(i + 1);
			tableNames[i] = metaData.getTableName(i + 1);
			autoIncrements[i] = metaData.isAutoIncrement(i + 1);
			caseSensitives[i] = metaData.isCaseSensitive(i + 1);
			currencies[i] = metaData.isCurrency(i + 1);
			definitelyWritables[i] = metaData.isDefinitelyWritable(i + 1);
			nullables[i] = metaData.isNullable(i + 1);
			readOnlys[i] = metaData.isReadOnly(i + 1);
			searchables[i] = metaData.isSearchable(i + 1);
			signs[i] = metaData.isSigned(i + 1);
			writables[i] = metaData.isWritable(i + 1);
			// Keyed by column name, not label, and compared case-sensitively. When two columns
			// share a name, the later column replaces the earlier one, so lookup by that name
			// finds the last of them.
			columnNumbers.put(metaData.getColumnName(i + 1), new Integer(i + 1));

		}

	}

	/**
	 * Turns an out-of-range column number into an SQLException instead of an
	 * ArrayIndexOutOfBoundsException from the arrays.
	 */
	private void validate(int columnNumber) throws SQLException {
		if (columnNumber < 1 || columnNumber > columnCount) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Column number should be between 1 and ").append(columnCount);
			throw new SQLException(buffer.toString());
		}
	}

	/**
	 * Clears string entries and then drops every array and the name map. Any later call on this
	 * object throws NullPointerException, so it must be the last use.
	 */
	protected void destroy() throws SQLException {
		for (int i = 0; i < columnCount; i++) {
			catalogNames[i] = null;
			columnClassNames[i] = null;
			columnLabels[i] = null;
			columnNames[i] = null;
			columnTypeNames[i] = null;
			schemaNames[i] = null;
			tableNames[i] = null;
		}

		columnNumbers.clear();
		columnNumbers = null;
		this.catalogNames = null;
		this.columnClassNames = null;
		this.columnDisplaySizes = null;
		this.columnLabels = null;
		this.columnNames = null;
		this.columnTypes = null;
		this.columnTypeNames = null;
		this.precisions = null;
		this.scales = null;
		this.schemaNames = null;
		this.tableNames = null;
		this.autoIncrements = null;
		this.caseSensitives = null;
		this.currencies = null;
		this.definitelyWritables = null;
		this.nullables = null;
		this.readOnlys = null;
		this.searchables = null;
		this.signs = null;
		this.writables = null;
	}

	/**
	 * Exact-match lookup against the column names saved at construction. An alias given as a label
	 * but not as a name is not found and throws.
	 */
	protected int getColumnNumber(String columnName) throws SQLException {
		Object obj = columnNumbers.get(columnName);
		if (obj != null) {
			return ((Integer) obj).intValue();
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append("ColumnName not found : ").append(columnName);
			throw new SQLException(buffer.toString());
		}

	}

	/**
	 * Returns the number of columns in this <code>ResultSet</code> object.
	 * 
	 * @return the number of columns
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public int getColumnCount() throws SQLException {
		return columnCount;

	}

	/**
	 * Indicates whether the designated column is automatically numbered, thus read-only.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return <code>true</code> if so; <code>false</code> otherwise
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public boolean isAutoIncrement(int columnNumber) throws SQLException {
		validate(columnNumber);
		return autoIncrements[columnNumber - 1];

	}

	/**
	 * Indicates whether a column's case matters.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return <code>true</code> if so; <code>false</code> otherwise
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public boolean isCaseSensitive(int columnNumber) throws SQLException {
		validate(columnNumber);
		return caseSensitives[columnNumber - 1];

	}

	/**
	 * Indicates whether the designated column can be used in a where clause.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return <code>true</code> if so; <code>false</code> otherwise
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public boolean isSearchable(int columnNumber) throws SQLException {
		validate(columnNumber);
		return searchables[columnNumber - 1];

	}

	/**
	 * Indicates whether the designated column is a cash value.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return <code>true</code> if so; <code>false</code> otherwise
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public boolean isCurrency(int columnNumber) throws SQLException {
		validate(columnNumber);
		return currencies[columnNumber - 1];

	}

	/**
	 * Indicates the nullability of values in the designated column.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return the nullability status of the given column; one of <code>columnNoNulls</code>,
	 *         <code>columnNullable</code> or <code>columnNullableUnknown</code>
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public int isNullable(int columnNumber) throws SQLException {
		validate(columnNumber);
		return nullables[columnNumber - 1];

	}

	/**
	 * Indicates whether values in the designated column are signed numbers.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return <code>true</code> if so; <code>false</code> otherwise
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public boolean isSigned(int columnNumber) throws SQLException {
		validate(columnNumber);
		return signs[columnNumber - 1];

	}

	/**
	 * Indicates the designated column's normal maximum width in characters.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return the normal maximum number of characters allowed as the width of the designated column
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public int getColumnDisplaySize(int columnNumber) throws SQLException {
		validate(columnNumber);
		return columnDisplaySizes[columnNumber - 1];

	}

	/**
	 * Gets the designated column's suggested title for use in printouts and displays.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return the suggested column title
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public String getColumnLabel(int columnNumber) throws SQLException {
		validate(columnNumber);
		return columnLabels[columnNumber - 1];

	}

	/**
	 * Gets the designated column's name.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return column name
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public String getColumnName(int columnNumber) throws SQLException {
		validate(columnNumber);
		return columnNames[columnNumber - 1];

	}

	/**
	 * Get the designated column's table's schema.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return schema name or "" if not applicable
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public String getSchemaName(int columnNumber) throws SQLException {
		validate(columnNumber);
		return schemaNames[columnNumber - 1];

	}

	/**
	 * Get the designated column's number of decimal digits.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return precision
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public int getPrecision(int columnNumber) throws SQLException {
		validate(columnNumber);
		return precisions[columnNumber - 1];

	}

	/**
	 * Gets the designated column's number of digits to right of the decimal point.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return scale
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public int getScale(int columnNumber) throws SQLException {
		validate(columnNumber);
		return scales[columnNumber - 1];

	}

	/**
	 * Gets the designated column's table name.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return table name or "" if not applicable
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public String getTableName(int columnNumber) throws SQLException {
		validate(columnNumber);
		return tableNames[columnNumber - 1];

	}

	/**
	 * Gets the designated column's table's catalog name.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return the name of the catalog for the table in which the given column appears or "" if not applicable
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public String getCatalogName(int columnNumber) throws SQLException {
		validate(columnNumber);
		return catalogNames[columnNumber - 1];

	}

	/**
	 * Retrieves the designated column's SQL type.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return SQL type from java.sql.Types
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public int getColumnType(int columnNumber) throws SQLException {
		validate(columnNumber);
		return columnTypes[columnNumber - 1];

	}

	/**
	 * Retrieves the designated column's database-specific type name.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return type name used by the database. If the column type is a user-defined type, then a fully-qualified type
	 *         name is returned.
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public String getColumnTypeName(int columnNumber) throws SQLException {
		validate(columnNumber);
		return columnTypeNames[columnNumber - 1];

	}

	/**
	 * Indicates whether the designated column is definitely not writable.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return <code>true</code> if so; <code>false</code> otherwise
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public boolean isReadOnly(int columnNumber) throws SQLException {
		validate(columnNumber);
		return readOnlys[columnNumber - 1];

	}

	/**
	 * Indicates whether it is possible for a write on the designated column to succeed.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return <code>true</code> if so; <code>false</code> otherwise
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public boolean isWritable(int columnNumber) throws SQLException {
		validate(columnNumber);
		return writables[columnNumber - 1];
	}

	/**
	 * Indicates whether a write on the designated column will definitely succeed.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return <code>true</code> if so; <code>false</code> otherwise
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public boolean isDefinitelyWritable(int columnNumber) throws SQLException {
		validate(columnNumber);
		return definitelyWritables[columnNumber - 1];

	}

	/**
	 * <p>
	 * Returns the fully-qualified name of the Java class whose instances are manufactured if the method
	 * <code>ResultSet.getObject</code> is called to retrieve a value from the column. <code>ResultSet.getObject</code>
	 * may return a subclass of the class returned by this method.
	 * 
	 * @param columnNumber
	 *            the first column is 1, the second is 2, ...
	 * @return the fully-qualified name of the class in the Java programming language that would be used by the method
	 *         <code>ResultSet.getObject</code> to retrieve the value in the specified column. This is the class name
	 *         used for custom mapping.
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public String getColumnClassName(int columnNumber) throws SQLException {
		validate(columnNumber);
		return columnClassNames[columnNumber - 1];
	}

	public Object unwrap(Class iface) throws SQLException {
		if (iface.isInstance(this)) {
			return this;
		}
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
		return iface.isInstance(this);
	}
}
