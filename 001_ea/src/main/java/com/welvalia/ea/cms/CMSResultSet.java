package com.welvalia.ea.cms;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Defines the methods available to flip through
 * the metadata and results of a UCM service call
 * 
 */

public interface CMSResultSet {
    /**
     * Returns the response metadata, which is separate from the rows of this result set.
     */
    Properties getMetaData();

    boolean deleteCurrentRow();

    void deleteRow(int row);

    /**
     * Moves the row cursor to the first row. Returns false when there are no rows.
     */
    boolean first();

    int getCurrentRow();

    Properties getCurrentRowProps();

    Date getDateValue(int index);

    /**
     * Looks up a column position by name. Use this position with getStringValue(int) and
     * getDateValue(int).
     */
    int getFieldIndex(String name);

    String getFieldName(int index);

    int getIndex(String name);

    int getNumFields();

    int getNumRows();

    Vector getRow();

    String getStringValue(int index);

    String getStringValue(String name);

    boolean isEmpty();

    boolean isRowPresent();

    /**
     * Moves the cursor forward one row. Returns false once it passes the last row.
     */
    boolean next();

    boolean previous();

    void reset();

    void resetLocale();
}
