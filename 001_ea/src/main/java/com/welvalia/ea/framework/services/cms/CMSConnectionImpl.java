/*
 * Wraps an IdcServerBean as a CMSConnection. The public constructor creates the bean with a
 * reference, init connects it and checks the user's password, and createStatement hands out
 * statements that run services through this bean. The protected constructor leaves the bean null,
 * so setServerBean must be called before init or close.
 */
package com.welvalia.ea.framework.services.cms;

import com.welvalia.ea.cms.CMSConnection;
import com.welvalia.ea.cms.CMSException;
import com.welvalia.ea.cms.CMSStatement;
import com.welvalia.ea.cms.CMSURLRewriter;

import idcbean.IdcServerBean;

public class CMSConnectionImpl implements CMSConnection
{

  IdcServerBean serverBean = null;
  private String httpWebRoot;
  private boolean bClose = true;
  private CMSURLRewriter urlRewriter = null;



  protected CMSConnectionImpl() throws CMSException
  {
  }

  public CMSConnectionImpl(String reference) throws CMSException
  {
    serverBean = new IdcServerBean();
    serverBean.setIdcReference(reference);
  }

  public void init(String webRoot, String user, String password) throws CMSException
  {
    try
    {
      serverBean.init(webRoot,serverBean.getIdcReference(),user);
    }
    catch(Exception e)
    {
      throw new CMSException(e.getMessage());
    }

    // Set only after the bean's init succeeds but before validation, so a user who fails
    // validation still leaves the web root stored.
    setHttpWebRoot(webRoot);

    if (serverBean.validateUser(user, password, true) == false)
    {
      String message = new StringBuffer("Validation Failed for user: ").append(user).toString();
      throw new CMSException(message);
    }
  }




  public CMSStatement createStatement() throws CMSException
  {
    return new CMSStatementImpl(this);
  }

  public CMSURLRewriter getURLRewriter()
  throws CMSException
  {
    // Created on the first call and reused after that; setURLRewriter can replace it.
    if (urlRewriter == null)
    {
      urlRewriter = new CMSURLRewriterImpl();
    }
    return urlRewriter;
  }

  public void close() throws CMSException
  {

    serverBean.getConnector().closeServerConnection();
  }

  public String getHttpWebRoot()
  {
    return httpWebRoot;
  }

  public void setHttpWebRoot(String httpWebRoot)
  {
    this.httpWebRoot = httpWebRoot;
  }

  public void setURLRewriter(CMSURLRewriter urlRewriter)
  {
    this.urlRewriter = urlRewriter;

  }

  public IdcServerBean getServerBean()
  {
    return serverBean;
  }

  public void setServerBean(IdcServerBean serverBean)
  {
    this.serverBean = serverBean;
  }

}
