/*
 * Handles an import element while the application config is parsed. It builds a new
 * WebApplicationConfig that shares the root config's prefix, servlet context and logger. When a
 * path attribute is given, that servlet-context resource is parsed into the new config by a fresh
 * GlicDigester with the same rule sets, validation setting and DTD registrations. begin pushes the
 * new config onto the outer digester and end pops it, so the addSetNext registered for the same
 * pattern sees it on top.
 */
package com.welvalia.ea.framework.config;

import com.welvalia.ea.framework.services.GlicServicesRuleSet;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.Rule;
import org.apache.commons.logging.Log;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Rule that adds the imported Framework Configuration to the digester
 */

final class AddImportConfigRule extends Rule {

	public AddImportConfigRule(Digester d) {
		super();
		this.setDigester(d);
	}

	/**
	 * Process the beginning of this element.
	 * 
	 * @param attributes
	 *            The attribute list of this element
	 */
	public void begin(Attributes attributes) throws Exception {

		// Access the Frameworks configuration object
		String path = attributes.getValue("path");
		// Index getCount() - 1 is the deepest stack entry, the first object pushed, not the
		// current top.
		GlicApplicationConfig parentConfig = (GlicApplicationConfig) this.digester
				.peek(this.digester.getCount() - 1);
		// The cast requires the root config to be a WebApplicationConfig, or a ClassCastException
		// is thrown.
		GlicApplicationConfig appConfig = new WebApplicationConfig(parentConfig
				.getPrefix(), ((WebApplicationConfig) parentConfig).getServletContext());
		appConfig.setLogger(parentConfig.getLogger());
		Log log = this.digester.getLogger();
		// If we have a path String let's import it
		if (null != path) {

			GlicDigester frameworkConfigDigester = new GlicDigester();
			frameworkConfigDigester.setNamespaceAware(true);
			frameworkConfigDigester.setValidating(this.digester
					.getValidating());
			frameworkConfigDigester.setUseContextClassLoader(true);
			frameworkConfigDigester.addRuleSet(new GlicConfigRuleSet());
			frameworkConfigDigester.addRuleSet(new GlicServicesRuleSet());
			// Sharing the registration map lets the nested parse resolve the same DTD identifiers
			// as the outer one.
			HashMap registrations = ((GlicDigester) this.digester)
					.getInternalRegistrations();
			frameworkConfigDigester.setInternalRegistrations(registrations);
			if (frameworkConfigDigester.getParser().isValidating()) {
				try {
					frameworkConfigDigester
							.getXMLReader()
							.setFeature(
									"http://apache.org/xml/features/validation/schema",
									true);
				} catch (SAXException se) {
					// A parser without schema support only logs the error, and parsing continues
					// without schema validation.
					if (log.isErrorEnabled())
						log.error("Schema Validation not supported by Parser",
								se);
				}
			}
			// Pushed as the nested digester's root so its rules fill in this config.
			frameworkConfigDigester.push(appConfig);
			InputStream input = null;
			
				input = ((WebApplicationConfig) parentConfig)
				.getServletContext().getResourceAsStream(path);
				frameworkConfigDigester.parse(input);
				input.close();
		}
		// Pushed even when no path is given, so the pop in end stays balanced.
		this.digester.push(appConfig);
	}

	public void end() throws Exception {
		Object ac = this.digester.pop();
		if (this.digester.getLogger().isDebugEnabled())
			this.digester.getLogger().debug(
					new StringBuffer("[ImportRule]{").append(
							this.digester.getMatch()).append("} Pop ").append(
							ac.getClass().getName()).toString());
	}

}
