package com.welvalia.ea.framework.adapters;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Specialized implementation of <code>RuleSetBase</code> that
 * defines the basic set of rules for parsing the application Adapters file.
 * </p>
 */
public class AdapterRuleSet extends RuleSetBase {

    // ----------------------------------------------------- Instance Variables

	/** 
  	* Apache Commons logging engine 
  	*/
 	protected static transient Log log = LogFactory.getLog(AdapterRuleSet.class.getName());

    // --------------------------------------------------------- Public Methods

    /**
     * <p>Add the set of Rule instances defined in this RuleSet to the
     * specified <code>Digester</code> instance. This method should only be called
     * by a Digester instance.</p>
     *
     * @param digester Digester instance to which the new Rule instances
     *  should be added.
     */
    public void addRuleInstances(Digester digester) {

        // Glic Application Adapter configuration
        digester.addObjectCreate  ("glicApplication/adapters",
                                   "com.welvalia.ea.framework.adapters.AdapterFactory", "className");
        // Copies XML attributes onto the factory through its setters, such as name to setName.
        digester.addSetProperties ("glicApplication/adapters");
        // Passes the finished factory to the parent object on the digester stack, which must have
        // a setAdapterFactory method.
        digester.addSetNext       ("glicApplication/adapters",
        		"setAdapterFactory",
        		"com.welvalia.ea.framework.adapters.AdapterFactory");
        
        // JDBC Adapter configuration
        digester.addObjectCreate  ("glicApplication/adapters/jdbcAdapter",
                                   "com.welvalia.ea.framework.adapters.jdbc.JDBCAdapter",
                                   "className");
        // Attributes such as name, jndiName and propertyFileName are mapped to the matching
        // adapter setters.
        digester.addSetProperties ("glicApplication/adapters/jdbcAdapter");
        // Calls addJDBCAdapter, which forces the adapter type to jdbc before it is stored.
        digester.addSetNext       ("glicApplication/adapters/jdbcAdapter",
        		"addJDBCAdapter",
        		"com.welvalia.ea.framework.adapters.jdbc.JDBCAdapter");

        // JDBC Adapter Access Bean configuration
        digester.addObjectCreate  ("glicApplication/adapters/jdbcAdapter/accessBean",
                                   "com.welvalia.ea.framework.adapters.jdbc.JDBCAccessBean",
                                   "className");
        // Attributes of accessBean map to its setters, so propertyFileName here overrides the
        // adapter's file.
        digester.addSetProperties ("glicApplication/adapters/jdbcAdapter/accessBean");
        // The adapter's addAccessBean takes an AccessBean; the parameter type named here is the
        // JDBC subclass.
        digester.addSetNext       ("glicApplication/adapters/jdbcAdapter/accessBean",
        		"addAccessBean",
        		"com.welvalia.ea.framework.adapters.jdbc.JDBCAccessBean");

        // JDBC Adapter Access Bean Method configuration
        digester.addObjectCreate ("glicApplication/adapters/jdbcAdapter/accessBean/method",
                                  "com.welvalia.ea.framework.adapters.Method",
                                  "className");
        // A fetchSize attribute is converted to int by the digester before setFetchSize runs.
        digester.addSetProperties("glicApplication/adapters/jdbcAdapter/accessBean/method");
        // The method is registered by name on the enclosing access bean, which also sets its
        // back-reference.
        digester.addSetNext      ("glicApplication/adapters/jdbcAdapter/accessBean/method",
                                  "addMethod",
                                  "com.welvalia.ea.framework.adapters.Method");

        // JDBC Adapter Access Bean Method Output Paramter configuration
        digester.addObjectCreate ("glicApplication/adapters/jdbcAdapter/accessBean/method/output",
                                  "com.welvalia.ea.framework.adapters.Parameter",
                                  "className");
        // JDBC methods only define output parameters; no input rule exists for them.
        digester.addSetProperties("glicApplication/adapters/jdbcAdapter/accessBean/method/output");
        // Appends to the method's output list in document order.
        digester.addSetNext      ("glicApplication/adapters/jdbcAdapter/accessBean/method/output",
                                  "addOutputParameter",
                                  "com.welvalia.ea.framework.adapters.Parameter");

        
        // CICS Adapter Configuration
        digester.addObjectCreate  ("glicApplication/adapters/cicsAdapter",
                "com.welvalia.ea.framework.adapters.cics.CICSAdapter",
                "className");
		// Same attribute mapping as for JDBC adapters.
		digester.addSetProperties ("glicApplication/adapters/cicsAdapter");
		// Calls addCICSAdapter, which forces the type to cics.
		digester.addSetNext ("glicApplication/adapters/cicsAdapter",
				"addCICSAdapter",
				"com.welvalia.ea.framework.adapters.cics.CICSAdapter");

		// CICS Adapter Access Bean configuration
		digester.addObjectCreate ("glicApplication/adapters/cicsAdapter/accessBean",
				"com.welvalia.ea.framework.adapters.cics.CICSAccessBean",
				"className");
		digester.addSetProperties ("glicApplication/adapters/cicsAdapter/accessBean");
		// CICS access beans are created as CICSAccessBean unless a className attribute names
		// another class.
		digester.addSetNext ("glicApplication/adapters/cicsAdapter/accessBean",
				"addAccessBean",
				"com.welvalia.ea.framework.adapters.cics.CICSAccessBean");
		
        // CICS Adapter Method configuration.
        digester.addObjectCreate  ("glicApplication/adapters/cicsAdapter/accessBean/method",
                                   "com.welvalia.ea.framework.adapters.Method",
                                   "className");
        digester.addSetProperties ("glicApplication/adapters/cicsAdapter/accessBean/method");
        // Same method class as in JDBC; only the parameter rules differ.
        digester.addSetNext       ("glicApplication/adapters/cicsAdapter/accessBean/method",
                            	           "addMethod",
                                   "com.welvalia.ea.framework.adapters.Method");
        
        // CICS Adapter Method Input configuration.
        digester.addObjectCreate ("glicApplication/adapters/cicsAdapter/accessBean/method/input",
                                  "com.welvalia.ea.framework.adapters.Parameter",
                                  "className");
        // A string position attribute can match either setPosition overload; the String one parses
        // with Integer.parseInt.
        digester.addSetProperties("glicApplication/adapters/cicsAdapter/accessBean/method/input");
        // Input parameters are appended in document order.
        digester.addSetNext      ("glicApplication/adapters/cicsAdapter/accessBean/method/input",
                                  "addInputParameter",
                                  "com.welvalia.ea.framework.adapters.Parameter");

        // CICS Adapter Method Output configuration.
        digester.addObjectCreate ("glicApplication/adapters/cicsAdapter/accessBean/method/output",
                                  "com.welvalia.ea.framework.adapters.Parameter",
                                  "className");
        digester.addSetProperties("glicApplication/adapters/cicsAdapter/accessBean/method/output");
        digester.addSetNext      ("glicApplication/adapters/cicsAdapter/accessBean/method/output",
                                  "addOutputParameter",
                                  "com.welvalia.ea.framework.adapters.Parameter");

    }

}
