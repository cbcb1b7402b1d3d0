/*
 * Starts Jetty with UDDIRegistryServlet, Apache SOAP's RPCRouterServlet and a DefaultServlet that
 * serves the WSDL files in the /webservices classpath folder. It then deploys CalculatorService
 * under urn:calculator, binds the registry's inquiry and publish URLs in JNDI and loads
 * webServicesConfig.xml. Tests run in name order because later lookups need what
 * aPublishIntoTheRegistry saved: a business plus four tModel and service pairs.
 * bInvokeTheServiceFoundInTheRegistry finds services through the registry and calls add over SOAP,
 * and cErrorsOfTheLookup checks the failures. publish and assertError are helpers that the tests
 * share.
 */
package com.welvalia.ea.framework.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.controller.WebTestServer;
import com.welvalia.ea.framework.error.GlicException;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.soap.Constants;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.server.DeploymentDescriptor;
import org.apache.soap.server.ServiceManagerClient;
import org.apache.soap.server.http.RPCRouterServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.uddi4j.datatype.OverviewDoc;
import org.uddi4j.datatype.binding.AccessPoint;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.BindingTemplates;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;

import stubs.uddi.UDDIRegistryServlet;

/**
 * Entries published into the UDDI registry stand-in, then a SOAP call to the
 * service they describe, served by Apache SOAP's router in Jetty.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebServiceTest {

	/**
	 * Shared by all tests and stopped in stop.
	 */
	private static Server jetty;
	/**
	 * Loopback address and port of the started server; publish uses it for WSDL locations and SOAP
	 * endpoints.
	 */
	private static String base;
	/**
	 * Loaded after the naming bindings are in place, since its services look up the registry URLs.
	 */
	private static GlicApplicationConfig appConfig;

	@BeforeClass
	public static void start() throws Exception {
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// The classpath folder is turned into a file path, so it must be a real directory, not one
		// inside a jar.
		context.setResourceBase(new File(WebServiceTest.class.getResource("/webservices").toURI()).getPath());
		context.addServlet(UDDIRegistryServlet.class, "/uddi/*");
		context.addServlet(RPCRouterServlet.class, "/soap/rpcrouter");
		// Mapped to / so that the overview URL base + "/calculator.wsdl" resolves to the WSDL
		// file.
		context.addServlet(new ServletHolder("files", DefaultServlet.class), "/");
		jetty = WebTestServer.start(context);
		base = "http://127.0.0.1:" + WebTestServer.port(jetty);

		DeploymentDescriptor descriptor = new DeploymentDescriptor();
		descriptor.setID("urn:calculator");
		descriptor.setProviderType(DeploymentDescriptor.PROVIDER_JAVA);
		descriptor.setProviderClass(CalculatorService.class.getName());
		// Application scope makes the router keep one CalculatorService instance for all calls.
		descriptor.setScope(DeploymentDescriptor.SCOPE_APPLICATION);
		descriptor.setMethods(new String[] { "add" });
		// Deployment is posted to the router's own URL, so it can only happen after Jetty is
		// running.
		new ServiceManagerClient(new URL(base + "/soap/rpcrouter")).deploy(descriptor);

		Hashtable environment = new Hashtable();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
		Context naming = new InitialContext(environment);
		naming.rebind("inquiryURL", new URL(base + "/uddi/inquiry"));
		naming.rebind("publishURL", new URL(base + "/uddi/publish"));
		appConfig = EAServicesFramework.createAppConfig("webservices/webServicesConfig.xml");
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
	}

	/**
	 * Publishes a tModel named interfaceName whose overview document is the WSDL at base/wsdl. It
	 * then publishes a service under businessKey with one binding to the SOAP router that refers
	 * to that tModel's key. It returns the service key from publishService.
	 */
	private static String publish(WebService publisher, String serviceName, String interfaceName, String wsdl, String businessKey) {
		WSTModelInput tModel = new WSTModelInput();
		tModel.setTmodelName(interfaceName);
		OverviewDoc overview = new OverviewDoc();
		overview.setOverviewURL(base + "/" + wsdl);
		tModel.setOverviewDoc(overview);
		String tModelKey = publisher.publishTModel(tModel);
		assertNotNull(tModelKey);

		WSBusinessServiceInput service = new WSBusinessServiceInput();
		service.setServiceName(serviceName);
		Vector instances = new Vector();
		instances.add(new TModelInstanceInfo(tModelKey));
		TModelInstanceDetails details = new TModelInstanceDetails();
		details.setTModelInstanceInfoVector(instances);
		BindingTemplate binding = new BindingTemplate("", details, new AccessPoint(base + "/soap/rpcrouter", "http"));
		BindingTemplates bindings = new BindingTemplates();
		bindings.getBindingTemplateVector().add(binding);
		service.setBindingTemplates(bindings);
		return publisher.publishService(businessKey, service);
	}

	/** A business, its tModels and services are saved in the registry, each under a new key. */
	@Test
	public void aPublishIntoTheRegistry() throws Exception {
		WebService publisher = appConfig.findWebService("publisher");
		WSBusinessInput business = new WSBusinessInput();
		business.setBusinessName("Welvalia Test");
		String businessKey = publisher.publishBusiness(business);
		assertNotNull(businessKey);
		WSBusinessInput again = new WSBusinessInput();
		again.setBusinessName("Welvalia Test");
		// A second business with the same name gets the key of the first one, not a new key.
		assertEquals("publishing again finds the saved business", businessKey, publisher.publishBusiness(again));
		// The test expects each pair to be saved; the WSDL file chosen decides how the later call
		// to that service behaves.
		assertNotNull(publish(publisher, "Calculator", "CalculatorInterface", "calculator.wsdl", businessKey));
		assertNotNull(publish(publisher, "Blank", "BlankInterface", "blank.wsdl", businessKey));
		assertNotNull(publish(publisher, "Twice", "TwiceInterface", "twice.wsdl", businessKey));
		assertNotNull(publish(publisher, "Mixed", "MixedInterface", "mixed.wsdl", businessKey));
	}

	/** The service found through the registry answers the SOAP call, also where two bindings give the operation's namespace. */
	@Test
	public void bInvokeTheServiceFoundInTheRegistry() throws Exception {
		Vector parameters = new Vector();
		// Both values are SOAP-encoded Integers, so every service that reaches CalculatorService
		// returns 2 + 40 = 42.
		parameters.add(new Parameter("a", Integer.class, Integer.valueOf(2), Constants.NS_URI_SOAP_ENC));
		parameters.add(new Parameter("b", Integer.class, Integer.valueOf(40), Constants.NS_URI_SOAP_ENC));
		Parameter result = appConfig.findWebService("calculator").invokeMethod(null, "add", null, parameters);
		assertEquals(Integer.valueOf(42), result.getValue());
		// The same parameter vector is reused for each service.
		assertEquals(Integer.valueOf(42), appConfig.findWebService("twice").invokeMethod(null, "add", null, parameters).getValue());
		assertEquals(Integer.valueOf(42), appConfig.findWebService("firstOfTwo").invokeMethod(null, "add", null, parameters).getValue());
		assertEquals(Integer.valueOf(42), appConfig.findWebService("mixed").invokeMethod(null, "add", null, parameters).getValue());
	}

	@Test
	public void cErrorsOfTheLookup() throws Exception {
		// GlicException messages end in a newline, which assertError appends before it compares.
		assertError("unknownBusiness", "The business Nobody Inc was not found in the UDDI registry");
		assertError("unknownService", "The service was not found in the UDDI registry");
		try {
			// Finding "blank" succeeds; the call fails before any request is sent.
			appConfig.findWebService("blank").invokeMethod(null, "add", null, new Vector());
			fail("a call without a namespace went out");
		} catch (GlicException expected) {
			assertEquals("The WSDL gives no namespace for the operation\n", expected.getMessage());
		}
	}

	/**
	 * Expects the lookup itself to throw, and compares the whole message.
	 */
	private static void assertError(String service, String message) {
		try {
			appConfig.findWebService(service);
			fail(service + " was found");
		} catch (GlicException expected) {
			assertEquals(message + "\n", expected.getMessage());
		}
	}
}
