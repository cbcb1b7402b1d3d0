/*
 * Builds a service request as named string parameters in an LWDataBinder and runs it through the
 * connection's IdcServerBean. The response is then available as named result sets, as a string or
 * as raw bytes. execute clears the cached result sets before each run, and getCMSResultSet wraps a
 * named binder result set on its first request and caches it until the next execute.
 */
package com.welvalia.ea.framework.services.cms;

import com.welvalia.ea.cms.CMSConnection;
import com.welvalia.ea.cms.CMSException;
import com.welvalia.ea.cms.CMSResultSet;
import com.welvalia.ea.cms.CMSStatement;

import idcbean.data.LWDataBinder;
import idcbean.data.LWResultSet;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CMSStatementImpl implements CMSStatement
{
  private LWDataBinder binder = new LWDataBinder();
  private CMSConnectionImpl connection;
  private HashMap cmsResultSets = new HashMap();

  private static final int MAX_BYTES = 16384;

  public CMSStatementImpl(CMSConnectionImpl connection)
  {
    this.connection = connection;
  }

  public CMSConnection getConnection() throws CMSException
  {
    return connection;
  }

  public void execute() throws CMSException
  {
    cmsResultSets.clear();
    connection.getServerBean().executeService(this.binder, true);      

  }

  public String getResponse() throws CMSException
  {
    // Runs the service with the second argument false, where execute passes true, and then returns
    // the bean's response string.
    connection.getServerBean().executeService(this.binder, false);

    return connection.getServerBean().getResponseString();
  }

  public byte[] getResponseAsBytes() throws CMSException
  {

    connection.getServerBean().executeService(this.binder, false);

    //TODO try IOException , Do not close stream in getResponseStream method ??
    BufferedInputStream bis = connection.getServerBean().getResponseStream();

    // A null stream returns null without closing the connection.
    if (bis == null)
    {
      return null;
    }

    // Implementation gets server response as an inputStream.
    // Procedure here is to simply read the stream in and store it all
    // into one very large byte array. Any alternate implementation should look
    // like this one from the outside. 
    byte[] bytes = new byte[0];  // truly empty
    byte[] tempByte = null;
    int nRead = 0;
    byte[] b = new byte[MAX_BYTES];

    try{
      // Each chunk grows the array by copying: a 40000-byte response read as 16384, 16384 and 7232
      // bytes yields arrays of 16384, 32768 and 40000 bytes. The loop ends when read returns 0 or
      // -1.
      while ((nRead = bis.read(b, 0, MAX_BYTES)) > 0)
      {
        int beginIdx = bytes.length;
        tempByte = bytes;
        bytes = new byte[tempByte.length + nRead];
        if (tempByte.length > 0)
        {
          System.arraycopy(tempByte, 0, bytes, 0, tempByte.length);
        }
        System.arraycopy(b, 0, bytes, beginIdx, nRead);
        tempByte = null;
      }

    }
    catch(Exception e){
      throw new CMSException(e.getMessage());
    }finally{
      if (bis != null)
        try{
          bis.close();
        } catch (IOException ioe){}
    }

    //TODO There is no connection pool ?
    connection.close();


    // The connection is closed just above, after a full read. A read error throws before that
    // point and leaves the connection open.
    return bytes;

  }

  //TODO Careful about data value, need to return array list ?

  public String getParameter(String paramName)
  {
    return binder.getLocal(paramName);    
  }

  public CMSResultSet getCMSResultSet(String resultSetName)
  throws CMSException
  {
    CMSResultSet resultSet = (CMSResultSet)cmsResultSets.get(resultSetName);

    // If the binder has no result set of that name, null is returned and nothing is cached, so a
    // later call looks again.
    if( resultSet == null)
    {
      resultSet = createCMSResultSet(resultSetName);
    }

    return resultSet;

  }


  private CMSResultSet createCMSResultSet(String resultSetName)
  throws CMSException
  {
    LWResultSet inputResultSet = binder.getResultSet(resultSetName);

    if(inputResultSet == null)
    {
      return null;
    }

    CMSResultSet resultSet = new CMSResultSetImpl
    (inputResultSet, binder.getLocalData());

    cmsResultSets.put(resultSetName,resultSet);

    return resultSet;

  }

  public void execute(Map nameValuePairs)
  throws CMSException
  {
    // Clearing first drops any parameters added earlier through add, so only the map's pairs are
    // sent. A null map throws NullPointerException.
    binder.clear();

    Iterator iter = nameValuePairs.keySet().iterator();

    while(iter.hasNext())
    {
      String key = (String)iter.next();

      binder.putLocal(key, (String)nameValuePairs.get(key));
    }
    execute();
  }

  public void add (String key, String value)
  {
    binder.putLocal(key, value);

  }

  public String remove(String name){

    return (String)binder.getLocalData().remove(name);
  }

  /**
   * Clears only the binder; cached result sets remain until the next execute.
   */
  public void clear()
  {
    binder.clear();

  }

  public void serverAddFile(String fileTitle, String filePath,
      InputStream inputStream, long iFileSize)
  {
    binder.serverAddFile(fileTitle, filePath, inputStream, iFileSize);
  }

}
