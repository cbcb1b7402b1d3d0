/*
 * Creates a new JDBCInteraction for the given JNDI name on each call; the instance gets its
 * database connection only later, when execute looks the name up.
 */
package com.welvalia.ea.framework.adapters.jdbc;

import javax.resource.cci.Interaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Factory to obtain an Interaction.
 */
public class JDBCInteractionFactory {
    protected static transient Log log = LogFactory.getLog(JDBCInteractionFactory.class.getName());
  public static Interaction getJDBCInteraction(String jndiName)
  {
      return new JDBCInteraction(jndiName);
  }

}
