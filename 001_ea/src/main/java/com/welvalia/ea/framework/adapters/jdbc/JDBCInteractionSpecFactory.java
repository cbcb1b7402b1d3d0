/*
 * Builds a JDBCInteractionSpec from a Method and a resource bundle. The Method's property key
 * picks the SQL text from the bundle, and its type, fetch size and order-by are copied onto the
 * spec.
 */
package com.welvalia.ea.framework.adapters.jdbc;

import com.welvalia.ea.framework.adapters.Method;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Factory to obtain a JDBCInteractionSpec.
 */
public class JDBCInteractionSpecFactory {
    protected static transient Log log = LogFactory.getLog(JDBCInteractionSpecFactory.class.getName());
  public static JDBCInteractionSpec getJDBCInteractionSpec(Method method, ResourceBundle beanProps)
  {
	  JDBCInteractionSpec spec;
      spec = new JDBCInteractionSpec();
      if (beanProps == null) {if (log.isDebugEnabled()) {log.debug("BEAN PROPS is NULL");}}
      // If the bundle has no such key, getString throws MissingResourceException.
      String propertyVal = beanProps.getString(method.getPropertyKey());
      spec.setSqlFunction(propertyVal);
      spec.setType(method.getType());
      spec.setFetchSize(method.getFetchSize());
      spec.setOrderBy(method.getOrderBy());
      return(spec);
  }

  public static JDBCInteractionSpec getJDBCInteractionSpec(Method method, ResourceBundle beanProps, List parts)
  {
	  JDBCInteractionSpec spec;
      spec = new JDBCInteractionSpec();
      String propertyVal = beanProps.getString(method.getPropertyKey());
      // MessageFormat fills numbered placeholders from parts: "SELECT * FROM {0}" with parts
      // ["T1"] gives "SELECT * FROM T1". A single quote in the bundle text is read as
      // MessageFormat quoting.
      String formattedString = MessageFormat.format(propertyVal, parts.toArray());
      log.info("formatted SQL:" + formattedString);
      spec.setSqlFunction(formattedString);
      spec.setType(method.getType());
      spec.setFetchSize(method.getFetchSize());
      spec.setOrderBy(method.getOrderBy());
      return(spec);
  }

}
