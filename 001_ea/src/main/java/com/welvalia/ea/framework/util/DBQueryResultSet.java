/*
 * Copies the rows of a JDBC ResultSet into memory as Object arrays, one per row, so they can be
 * read after the source is gone. Per column, getData picks the JDBC getter from the type kept in
 * DBResultSetMetaData; most numeric and character columns are stored as text, which the numeric
 * getters parse back. Callers must move the cursor with next(), first() or last() before any typed
 * getter, because preProcess rejects reads off a row. The paged constructor also records column 1
 * of the first and last source rows, which the IRange methods report.
 */
package com.welvalia.ea.framework.util;

import com.welvalia.ea.framework.data.pagination.IRange;

import java.io.InputStream;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBQueryResultSet implements IRange {

	protected static transient Log log;
	/**
	 * Zero-based index into table; -1 means before the first row.
	 */
	private int rowNumber = -1;
	private DBResultSetMetaData metaData;
	/**
	 * Set only when a constructor receives a null ResultSet, so it reports that case rather than
	 * whether the last column read was SQL NULL; preProcess then rejects every typed getter.
	 */
	boolean bWasNull = false;
	/**
	 * Each element is an Object[] of numberOfColumns values in column order.
	 */
	private ArrayList table = new ArrayList();
	private Object[] currentRow;
	private int numberOfColumns;
    /**
     * Column 1 of the last source row read, kept for getBoundaryEnd; stays 0 with the one-argument
     * constructor.
     */
    private int recordCount;
    /**
     * Number of rows actually kept by the paged constructor, not the limit passed in.
     */
    private int fetchSize;
    private int startrow;
	static {
		log = LogFactory.getLog(DBQueryResultSet.class.getName());
	}

	public DBQueryResultSet(ResultSet resultSet) throws SQLException {
		if (resultSet == null)
			bWasNull = true;
		else
			init(resultSet);
	}

	/**
	 * Keeps at most fetchSize rows but reads the source to its end. Example: limit 2 and column 1
	 * values 11, 12, 13 keep rows 11 and 12, with startrow 11, recordCount 13 and fetchSize 2.
	 * Column 1 must be readable as an int.
	 */
	public DBQueryResultSet(ResultSet resultSet, int fetchSize)
			throws SQLException {
		if (resultSet != null) {
			metaData = new DBResultSetMetaData(resultSet.getMetaData());
			numberOfColumns = metaData.getColumnCount();
			Object[] aRow = null;

			int rowCount = 0;

			while (resultSet.next()) {
				if (rowCount < fetchSize) {
					rowCount++;
					if(rowCount==1)
					{
					  startrow = resultSet.getInt(1); 
					}
					aRow = new Object[numberOfColumns];
					for (int col = 0; col < this.numberOfColumns; col++) {
						aRow[col] = getData(resultSet, col + 1);
					}
					table.add(aRow);
					aRow = null;
				}
				// Overwritten on every row, including rows past the limit, so it ends holding
				// column 1 of the final source row.
				recordCount = resultSet.getInt(1);
			}

			// With fewer source rows than the limit, for example one row and a limit of 5, getSize
			// returns 1.
			this.fetchSize = rowCount;
		} else {
			bWasNull = true;
		}
	}

	/**
	 * On an empty table size()-1 is -1, so the test fails at once and false is returned.
	 */
	public boolean next() throws SQLException {
		if (rowNumber < table.size() - 1) {
			currentRow = (Object[]) table.get(++rowNumber);
			return true;
		}
		return false;

	}

	/**
	 * Removes rows from the end and blanks each one, so next() returns false afterwards; the
	 * metadata is released last.
	 */
	public void close() throws SQLException {
		Object[] aRow = null;
		for (int i = table.size() - 1; i > -1; i--) {
			aRow = (Object[]) this.table.remove(i);

			for (int col = 0; col < this.numberOfColumns; col++)
				aRow[col] = null;

			aRow = null;
		}
		if (this.metaData != null)
			this.metaData.destroy();
	}

	public boolean wasNull() throws SQLException {
		return this.bWasNull;
	}

	public String getString(int columnIndex) throws SQLException {
		preProcess(columnIndex);
		Object value = this.currentRow[columnIndex - 1];
		// String.valueOf gives the stored object's text, so a BIGINT column stored as BigDecimal
		// 42 returns "42".
		return value == null ? null : java.lang.String.valueOf(value);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		preProcess(columnIndex);
		// The stored value must be a String; Boolean.valueOf yields true only for "true" in any
		// case, and false for any other text or null.
		return java.lang.Boolean.valueOf(
				(java.lang.String) this.currentRow[columnIndex - 1])
				.booleanValue();
	}

	public byte getByte(int columnIndex) throws SQLException {
		preProcess(columnIndex);
		// The value is parsed from its text, so a date or BLOB column fails here.
		return java.lang.Byte.valueOf(
				java.lang.String.valueOf(this.currentRow[columnIndex - 1]))
				.byteValue();
	}

	public short getShort(int columnIndex) throws SQLException {
		preProcess(columnIndex);
		return java.lang.Short.valueOf(
				java.lang.String.valueOf(this.currentRow[columnIndex - 1]))
				.shortValue();
	}

	public int getInt(int columnIndex) throws SQLException {
		preProcess(columnIndex);
		// The stored text must be a whole number: "42" returns 42, while "4.2" or a null value
		// throws NumberFormatException.
		return java.lang.Integer.valueOf(
				java.lang.String.valueOf(this.currentRow[columnIndex - 1]))
				.intValue();
	}

	public long getLong(int columnIndex) throws SQLException {
		preProcess(columnIndex);
		return java.lang.Long.valueOf(
				java.lang.String.valueOf(this.currentRow[columnIndex - 1]))
				.longValue();
	}

	public float getFloat(int columnIndex) throws SQLException {
		preProcess(columnIndex);
		return java.lang.Float.valueOf(
				java.lang.String.valueOf(this.currentRow[columnIndex - 1]))
				.floatValue();
	}

	public double getDouble(int columnIndex) throws SQLException {
		preProcess(columnIndex);
		return java.lang.Double.valueOf(
				java.lang.String.valueOf(this.currentRow[columnIndex - 1]))
				.doubleValue();
	}

	public java.math.BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		// The scale is not applied: the value comes back as stored.
		return getBigDecimal(columnIndex);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		preProcess(columnIndex);
		return (byte[]) this.currentRow[columnIndex - 1];
	}

	public java.sql.Date getDate(int columnIndex) throws SQLException {
		preProcess(columnIndex);
		// Any stored java.util.Date, including a Timestamp, is turned into a java.sql.Date with
		// the same milliseconds.
		java.util.Date value = (java.util.Date) this.currentRow[columnIndex - 1];
		return value == null ? null : new java.sql.Date(value.getTime());
	}

	public Time getTime(int columnIndex) throws SQLException {
		preProcess(columnIndex);
		// Only a column stored as Time can be read here; the cast fails for other stored types.
		return (Time) this.currentRow[columnIndex - 1];
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		preProcess(columnIndex);
		return (Timestamp) this.currentRow[columnIndex - 1];
	}

	/**
	 * Name lookups go through the metadata map, which is keyed by getColumnName rather than the
	 * label; an unknown name throws SQLException.
	 */
	public String getString(String columnLabel) throws SQLException {
		return getString(getColumnNumber(columnLabel));
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(getColumnNumber(columnLabel));
	}

	public byte getByte(String columnLabel) throws SQLException {
		return getByte(getColumnNumber(columnLabel));
	}

	public short getShort(String columnLabel) throws SQLException {
		return getShort(getColumnNumber(columnLabel));
	}

	public int getInt(String columnLabel) throws SQLException {
		return getInt(getColumnNumber(columnLabel));
	}

	public long getLong(String columnLabel) throws SQLException {
		return getLong(getColumnNumber(columnLabel));
	}

	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(getColumnNumber(columnLabel));
	}

	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(getColumnNumber(columnLabel));
	}

	public java.math.BigDecimal getBigDecimal(String columnLabel, int scale)
			throws SQLException {
		return getBigDecimal(getColumnNumber(columnLabel), scale);
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(getColumnNumber(columnLabel));
	}

	public java.sql.Date getDate(String columnLabel) throws SQLException {
		return getDate(getColumnNumber(columnLabel));
	}

	public Time getTime(String columnLabel) throws SQLException {
		return getTime(getColumnNumber(columnLabel));
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(getColumnNumber(columnLabel));
	}

	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		return this.metaData;
	}

	/**
	 * No preProcess here, so an index out of range throws ArrayIndexOutOfBoundsException instead
	 * of SQLException.
	 */
	public Object getObject(int columnIndex) throws SQLException {

		if (log.isDebugEnabled())
			log.debug(new StringBuffer().append("getObject with: ").append(
					columnIndex).toString());
		return this.currentRow[columnIndex - 1];
	}

	public Object getObject(String columnLabel) throws SQLException {
		return getObject(getColumnNumber(columnLabel));
	}

	public java.math.BigDecimal getBigDecimal(int columnIndex)
			throws SQLException {
		preProcess(columnIndex);
		Object value = this.currentRow[columnIndex - 1];
		// Built from toString, so stored text "12.50" gives a BigDecimal with scale 2.
		return value == null ? null : new java.math.BigDecimal(value.toString());
	}

	public java.math.BigDecimal getBigDecimal(String columnLabel)
			throws SQLException {
		return getBigDecimal(getColumnNumber(columnLabel));
	}

	public boolean isBeforeFirst() throws SQLException {

		return rowNumber < 0 ? true : false;
	}

	public boolean isAfterLast() throws SQLException {
		// next() never moves past the last row, so only afterLast() makes this true.
		return this.rowNumber > this.table.size() - 1 ? true : false;
	}

	public boolean isFirst() throws SQLException {
		return rowNumber == 0 ? true : false;
	}

	public boolean isLast() throws SQLException {
		return rowNumber == this.table.size() - 1 ? true : false;
	}

	/**
	 * currentRow is left as it was, but preProcess still rejects reads because the index is -1.
	 */
	public void beforeFirst() throws SQLException {
		rowNumber = -1;
	}

	public void afterLast() throws SQLException {
		// Puts the index one past the end; next() then returns false and getters are rejected.
		rowNumber = this.table.size();
	}

	public boolean first() throws SQLException {
		if (this.table.size() > 0) {
			rowNumber = -1;
			// Delegating to next() sets currentRow as well as the index.
			return next();
		}
		return false;
	}

	public boolean last() throws SQLException {
		if (this.table.size() > 0) {
			rowNumber = this.table.size() - 1;
			currentRow = (Object[]) table.get(rowNumber);
			return true;
		} else
			return false;
	}

	public int getRow() throws SQLException {

		// Zero-based: on the first row this returns 0.
		return rowNumber;
	}

	public int getType() throws SQLException {
		return java.sql.ResultSet.TYPE_FORWARD_ONLY;
	}

	public Object getObject(int columnIndex, Map map) throws SQLException {
		return null;
	}

	public Ref getRef(int columnIndex) throws SQLException {
		return null;
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		preProcess(columnIndex);
		// The cast holds for a BLOB column whose stream getData copied into a BlobObj.
		return (BlobObj) this.currentRow[columnIndex - 1];
	}

	public Clob getClob(int columnIndex) throws SQLException {
		return null;
	}

	public Array getArray(int columnIndex) throws SQLException {
		return null;
	}

	public Object getObject(String columnLabel, Map map) throws SQLException {
		return null;
	}

	public Ref getRef(String columnLabel) throws SQLException {
		return null;
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(getColumnNumber(columnLabel));
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return null;
	}

	public Array getArray(String columnLabel) throws SQLException {
		return null;
	}

	public java.sql.Date getDate(int columnIndex, Calendar cal)
			throws SQLException {
		return null;
	}

	public java.sql.Date getDate(String columnLabel, Calendar cal)
			throws SQLException {
		return null;
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return null;
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return null;
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		return null;
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal)
			throws SQLException {
		return null;
	}

	/**
	 * Copies every source row, unlike the paged constructor.
	 */
	private void init(ResultSet resultSet) throws SQLException {
		metaData = new DBResultSetMetaData(resultSet.getMetaData());
		numberOfColumns = metaData.getColumnCount();
		Object[] aRow = null;
		while (resultSet.next()) {
			aRow = new Object[numberOfColumns];
			for (int col = 0; col < this.numberOfColumns; col++) {
				if (log.isDebugEnabled())
					log.debug(new StringBuffer().append("Process row = ")
							.append(col).toString());
				aRow[col] = getData(resultSet, col + 1);
			}
			table.add(aRow);
			aRow = null;
		}

	}

	private void preProcess(int col) throws SQLException {
		// Guards all typed getters: the cursor must sit on an existing row and a non-null source
		// must have been given.
		if (rowNumber < 0 || rowNumber >= this.table.size() || this.bWasNull)
			throw new SQLException("Invalid method operation invoked at this time");

		// Column numbers are one-based, from 1 to numberOfColumns.
		if (col < 1 || col > this.numberOfColumns)
			throw new SQLException(new StringBuffer().append(
					"Column Number should be between 1 and ").append(
					this.numberOfColumns).append(" : ").append(col).toString());

	}

	private int getColumnNumber(String name) throws SQLException {

		return this.metaData.getColumnNumber(name);
	}

	private Object getData(ResultSet resultSet, int col) throws SQLException {
		if (log.isDebugEnabled())
			log.debug(new StringBuffer().append("Column Number ").append(col)
					.append("    ").append("Column Type: ").append(
							metaData.getColumnType(col)).toString());

		// The first case returns the driver's own object; character and most numeric types are
		// stored as text.
		switch (this.metaData.getColumnType(col)) {
		case -13:// bfile
			if (log.isDebugEnabled())
				log.debug("Process a BFILE ...");
			return resultSet.getObject(col);

		case Types.BIT:// Fall through
		case Types.TINYINT:// Fall through
		case Types.LONGVARCHAR:// Fall through
		case Types.CHAR:// Fall through
		case Types.NUMERIC:// Fall through
		case Types.DECIMAL:// Fall through
		case Types.INTEGER:// Fall through
		case Types.SMALLINT:// Fall through
		case Types.FLOAT:// Fall through
		case Types.REAL:// Fall through
		case Types.VARCHAR:// Fall through
		case Types.DISTINCT:

			return resultSet.getString(col);

		case Types.BIGINT:
			// BIGINT is kept as BigDecimal, so its full range survives without int overflow.
			return resultSet.getBigDecimal(col);
		case Types.LONGVARBINARY:// Fall through
		case Types.VARBINARY:// Fall through
		case Types.BINARY:
			// The bytes are copied, so they stay readable after the source ResultSet moves on or
			// closes.
			return resultSet.getBytes(col);
		case Types.DATE:
			return resultSet.getDate(col);
		case Types.TIME:
			return resultSet.getTime(col);
		case Types.TIMESTAMP:
			return resultSet.getTimestamp(col);
		case Types.JAVA_OBJECT:
			return resultSet.getObject(col);
		case Types.ARRAY:
			return resultSet.getArray(col);
		case Types.BLOB:
			// BLOB datatype
			try {
				// The whole stream is read into memory before the next source row is fetched.
				BlobObj blob = new BlobObj();
				InputStream instream = resultSet.getBinaryStream(col);
				blob.setBinaryStream(instream);
				return blob;
			} catch (Exception ex) {
				if (log.isErrorEnabled()) {
					log.error("Error while gettinh binary", ex);
				}
			}
			// a failed BLOB read falls through to the CLOB lookup

		case Types.CLOB:
			return resultSet.getClob(col);
		case java.sql.Types.REF:
			return resultSet.getRef(col);
		default:
			// Types not listed fall back to their text form.
			return resultSet.getString(col);

		}

	}

	public int getBoundaryStart() {
	    // The range always starts at 0.
	    return 0;
	    
	}

	public int getBoundaryEnd() {

		// Only the paged constructor sets this value.
		return recordCount;
	}

	public int getStartPosition() {

		// Column 1 of the first kept row, or 0 when no row was kept.
		return startrow;
	}

	public int getSize() {

		return fetchSize;
	}
}
