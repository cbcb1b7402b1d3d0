/*
 * Adapts an LWResultSet to the CMSResultSet interface: every row, cursor and field method passes
 * straight through to the wrapped result set and returns its value unchanged. The only addition is
 * a Properties object held beside the result set and returned by getMetaData.
 */
package com.welvalia.ea.framework.services.cms;

import com.welvalia.ea.cms.CMSResultSet;

import idcbean.data.LWResultSet;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

public class CMSResultSetImpl implements CMSResultSet
{
  private LWResultSet resultSet;
  private Properties metaData;

  /**
   * When CMSStatementImpl creates the object, the metadata is the binder's local parameter
   * Properties, passed as the same reference.
   */
  public CMSResultSetImpl(LWResultSet resultSet, Properties metaData)
  {
    this.resultSet = resultSet;
    this.metaData = metaData;
  }

  public Properties getMetaData()
  {
    return metaData;
  }

  /**
   * The cursor and row state live in the wrapped LWResultSet, so these methods act on whatever
   * state that object holds.
   */
  public boolean deleteCurrentRow()
  {
    return resultSet.deleteCurrentRow();
  }

  public void deleteRow(int row)
  {
    resultSet.deleteRow(row);
  }

  public boolean first()
  {
    return resultSet.first();
  }

  public int getCurrentRow()
  {
    return resultSet.getCurrentRow();
  }

  public Properties getCurrentRowProps()
  {
    return resultSet.getCurrentRowProps();
  }

  public Date getDateValue(int columnIndex)
  {
    return resultSet.getDateValue(columnIndex);
  }

  public int getFieldIndex(String value)
  {
    return resultSet.getFieldIndex(value);
  }

  public String getFieldName(int columnIndex)
  {
    return resultSet.getFieldName(columnIndex);
  }

  public int getIndex(String columnName)
  {
    return resultSet.getIndex(columnName);
  }

  public int getNumFields()
  {
    return resultSet.getNumFields();
  }

  public int getNumRows()
  {
    return resultSet.getNumRows();
  }

  public Vector getRow()
  {
    return resultSet.getRow();
  }

  public String getStringValue(int columnIndex)
  {
    return resultSet.getStringValue(columnIndex);
  }

  public String getStringValue(String columnName)
  {
    return resultSet.getStringValue(columnName);
  }

  public boolean isEmpty()
  {
    return resultSet.isEmpty();
  }

  public boolean isRowPresent()
  {
    return resultSet.isRowPresent();
  }

  public boolean next()
  {
    return resultSet.next();
  }

  public boolean previous()
  {
    return resultSet.previous();
  }

  public void reset()
  {
    resultSet.reset();
  }

  public void resetLocale()
  {
    resultSet.resetLocale();
  }
}
