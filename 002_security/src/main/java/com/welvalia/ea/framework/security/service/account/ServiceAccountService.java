/*
 * Builds a value bean for a service account: a key is formed from the resource and application
 * IDs, passed to ServiceAccount, and its user ID and password are copied into the bean.
 */
package com.welvalia.ea.framework.security.service.account;

import com.welvalia.ea.framework.security.ServiceAccount;

public final class ServiceAccountService {
  
  public static final String ID_SUFFIX = "ID";
  
  public static final String ID_DELIMITER = "_";
  
  public static ServiceAccountValueBean getAccount(String appID, String resourceID) {
    ServiceAccountValueBean result = new ServiceAccountValueBean();
    
    // A null ID becomes the text "null" here; resource "R1" with app "A1" gives the key
    // "R1_A1_ID".
    String tamKey = new StringBuffer(String.valueOf(resourceID)).append(ID_DELIMITER).append(appID).append(ID_DELIMITER).append(ID_SUFFIX).toString();
    
    ServiceAccount serviceAccount = new ServiceAccount(tamKey);
    
    result.setTamKey(tamKey);
    result.setAppID(appID);
    result.setResourceID(resourceID);
    result.setUserID(serviceAccount.getServiceUserID());
    result.setPassword(serviceAccount.getServicePassword());
    
    return result;
  }
  
}
