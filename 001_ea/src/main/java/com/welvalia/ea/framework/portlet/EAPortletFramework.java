package com.welvalia.ea.framework.portlet;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.config.GlicDigester;
import com.welvalia.ea.framework.controller.EAFrameworkWeb;
import com.welvalia.ea.framework.user.UserProfile;
import com.welvalia.ea.framework.view.ResponseProxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletAdapter;
import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

/**
 * This class is a specialized version of the <b>EAFramework</b> class for Portlet.
 * For general information and details of its use refer to the <b>EAFrameworkWeb</b> class.
 *
 *
 * @see EAFrameworkWeb
 */

public class EAPortletFramework extends EAFrameworkWeb
{

	private static final String HOME_PAGE = "homePage";

	/**
	 * The servlet mappings that are obtained from the web.xml file.
	 */
	private ArrayList servletMappings = new ArrayList();

	/**
	 * The welcome file defined in web.xml
	 */
	private ArrayList defaultPages = new ArrayList();

    /** Portal and portal service references */
	private PortletContext portletContext;
	private PortletConfig portletConfig;

	private String homePage;

	private static final String PREFIXES_KEY = "com.welvalia.ea.framework.EAFramework.PREFIXES_KEY";


	/**
	 * Construction only hands the portlet to the superclass; init(PortletAdapter) must still be
	 * called before the context, config or URL mappings exist.
	 */
	public EAPortletFramework(PortletAdapter portlet)
	{
		super(portlet);
	}

	/**
	 * Stores the portlet context and config, initializes the framework and
	 * reads the servlet mappings from web.xml.
	 *
	 * @param portlet
	 * @throws ServletException
	 */

	public void init(PortletAdapter portlet) throws ServletException
	{
		// The context and config are stored before super.init() so that overridden hooks reached
		// from it, and buildServletMappingsList, can already use them.
		portletContext = portlet.getPortletConfig().getContext();
		portletConfig = portlet.getPortletConfig();
		super.init();
		// Runs after super.init(), so any failure reading web.xml leaves the framework initialised
		// but with empty mappings and default pages.
		buildServletMappingsList();
	}

	/**
	 * The main method for processing a portlet request or a portlet action request.
	 * After processing, the portlet config is stored as a request attribute.
	 *
	 * @param request – The PortletRequest object
	 * @param response – The PortletResponse object
	 *
	 */

	public void process(PortletRequest request, PortletResponse response) throws IOException, ServletException
	{
		super.process(request, response);
		// Set only after super.process returns normally; if processing throws, the attribute is
		// never stored.
		request.setAttribute("com.welvalia.ea.framework.globals.PORTLET_CONFIG",portletConfig);
	}

	public boolean processCache(PortletRequest request, PortletResponse response) throws IOException, PortletException
	{
		// Caching is never used for portlets: this always returns false.
		return false;
	}

	/**
	 * Not supported for portlets; always throws.
	 *
	 * @throws ServletException always
	 */

	protected void invalidateCache(
			PortletRequest request,
			PortletResponse response)
			throws IOException, ServletException
	{
		throw new ServletException("Use request.InvalidateCache Instead");
	}


	protected String[] getApplicationPrefixes(ServletContext context)
	{
		// The prefix list is computed once per context and cached under PREFIXES_KEY; application
		// configs registered later are not picked up.
		String[] prefixes = (String[]) context.getAttribute(PREFIXES_KEY);
		if (prefixes != null)
		{
			return prefixes;
		}
		else
		{
			ArrayList list = new ArrayList();
			Enumeration names = context.getAttributeNames();
			while (names.hasMoreElements())
			{
				String name = (String)names.nextElement();
				if (!name.startsWith("com.welvalia.ea.framework.action.APPLICATION"))
					continue;
				GlicApplicationConfig ac = (GlicApplicationConfig)context.getAttribute(name);
				// The prefix is whatever follows the APPLICATION attribute name; the attribute
				// with no suffix gives an empty prefix and is left out of the list.
				String prefix = name.substring("com.welvalia.ea.framework.action.APPLICATION".length());
				if (prefix.length() >0)
				{
					list.add(prefix);
				}
			}
			prefixes = (String[]) list.toArray(new String[list.size()]);
			context.setAttribute(PREFIXES_KEY, prefixes);
			return prefixes;
		}
	}


	protected String getServletPath(HttpServletRequest request)
	{
		// The servlet path comes from a request attribute set by processHomePage or the caller,
		// not from the request URI, and is null when unset.
		return (String)request.getAttribute("com.welvalia.ea.framework.globals.SERVLET_PATH");
	}

	public void processHomePage(PortletRequest request, PortletResponse response) throws IOException, ServletException{
		String homePage = getHomePage (request, getPortletContext ());

		if (getLogger().isDebugEnabled()) {
			getLogger().debug(new StringBuffer("[EAPortletFramework]: method :processHomePage: ").
									  append ("homePage : ").append (homePage).toString());
		}

		if(homePage == null){
			getLogger().error(
					"Home page is NULL");
		}
		else {
			String[][] urlMappings = (String[][]) getPortletContext().getAttribute("com.welvalia.ea.framework.globals.URL_MAPPINGS");
			// A home page that matches a servlet mapping is run as an action; otherwise it is only
			// recorded as the view to render.
			if (PortalHelper.isActionURL(homePage,urlMappings))
	        {
				request.setAttribute("com.welvalia.ea.framework.globals.SERVLET_PATH" , homePage);
	            process(request,response);
	        } else {
				request.setAttribute ("com.welvalia.ea.framework.globals.VIEW_SERVLET", homePage);
			}
		}
	}

	public String getHomePage(PortletRequest request, PortletContext context){
		// Lookup order is portlet settings, then application settings, then the homePage init
		// parameter, then the first usable welcome file.
		String home =  (String)request.getPortletSettings().getAttribute (HOME_PAGE);
		if (home == null){
			home =  (String)request.getPortletSettings().getApplicationSettings().getAttribute (HOME_PAGE);
		}
		if (home != null){
			// A settings value without a leading slash gets one, e.g. "main.do" becomes
			// "/main.do"; an empty string would throw here.
			home = (home.charAt(0) == '/')?home:new StringBuffer().append('/').append(home).toString();
			return home;
		}
		if (homePage != null){
			return homePage;
		}
		String[][] urlMappings = (String[][]) getPortletContext().getAttribute("com.welvalia.ea.framework.globals.URL_MAPPINGS");
        for (int i = 0; i < defaultPages.size(); i++) {
			try {
				if (PortalHelper.isActionURL((String) defaultPages.get(i),urlMappings) ||
					((ServletContext)context).getResource((String)defaultPages.get(i))!= null) {
					homePage =  (String) defaultPages.get(i);
					return homePage;
				}
			}
			catch (MalformedURLException e) {
			}
        }
		// Null when nothing qualifies; processHomePage then only logs an error.
		return null;
	}

	private void buildServletMappingsList() throws ServletException
	{
		InputStream input = null;
		GlicDigester digester = new GlicDigester();
		// The framework itself is the digester root, so the callMethod rules call addDefaultPages
		// and addServletMapping on this object.
		digester.push(this);
		digester.setNamespaceAware(true);
		digester.setValidating(false);
		// Register the local DTDs.
		String[] publicEntities = getPublicEntities();

		// getPublicEntities holds pairs of public id and resource path, so the loop steps by two;
		// ids whose resource is missing are skipped.
		for (int i = 0; i < publicEntities.length; i += 2)
		{
			URL url = getClass().getResource(publicEntities[i + 1]);
			if (url != null)
				digester.register(publicEntities[i], url.toString());
		}
		// Set up all the rules for parsing the web.xml file.
		digester.addCallMethod("web-app/welcome-file-list/welcome-file", "addDefaultPages", 0);
		digester.addCallMethod("web-app/servlet-mapping", "addServletMapping", 1);
		// The url-pattern text becomes the single argument of addServletMapping, fired once the
		// servlet-mapping element ends.
		digester.addCallParam("web-app/servlet-mapping/url-pattern", 0);
		try
		{
			input = portletContext.getResourceAsStream("/WEB-INF/web.xml");
			digester.parse(input);
		}
		catch (Throwable e)
		{
			// A missing or unparsable web.xml is logged only at debug level, leaving mappings
			// built from whatever was read before the failure.
			if (getLogger().isDebugEnabled()){
				getLogger().debug("[EAPortletFramework]: method :buildServletMappingsList : Exception occured",e);
			}
		}
		finally
		{
			if (input != null)
			try
			{
				input.close();
			}
			catch (IOException ioe)
			{
			}
			finally
			{
				input = null;
			}
		}
		// Process the servlet mappings information after the parsing is done
		String[][] urlMappings = processServletMappings();
		if (urlMappings != null)
		{
			// Stored on the portlet context so that HTMLPortletResponseSerializer and
			// processHomePage can read the same mappings.
			portletContext.setAttribute("com.welvalia.ea.framework.globals.URL_MAPPINGS", urlMappings);
		}
	}

	/**
	 * Callback method that is used with the parsing of the web.xml file. It adds each
	 * servlet mapping to an ArrayList for processing after the tag.
	 *
	 * @param mapping - the servlet mapping pattern defined in the web.xml file
	 */

	public void addServletMapping(String mapping)
	{
		// Empty or missing patterns, and exact ones without "*" (such as /servlet/ViewServlet), are
		// dropped so that each stored mapping holds text to split on "*".
		if (mapping == null || mapping.indexOf("*") < 0)
		{
			return;
		}
		//add the servlet mappings (strings) to the ArrayList
		servletMappings.add(mapping);
	}

	/**
	 * Callback method that is used with the parsing of the web.xml file. It adds each
	 * DefaultPages to an ArrayList for processing after the tag.
	 *
	 * @param defaultPage - the DefaultPages in web.xml file
	 */

	public void addDefaultPages(String defaultPage)
	{
		if (defaultPage == null || defaultPage.length()<1)
			return;
		// Welcome files are kept with a leading slash, e.g. "index.jsp" becomes "/index.jsp", so
		// they can be matched and looked up as resources.
		if (defaultPage.charAt(0) != '/'){
			defaultPages.add (new StringBuffer().append('/').append(defaultPage).toString());
		} else {
			defaultPages.add(defaultPage);
		}
	}

	/**
	 * Builds a two-dimensional array based on the servletMappings ArrayList.
	 * The array consists of one row for each servlet mapping and two columns.
	 * The first column begins from the beginning of the servlet mapping pattern and
	 * ends at the * wildcard character and the second column begins immediately
	 * after the * wildcard and ends at the end of the string.
	 *
	 * @return a two-dimensional array of servlet matching patterns
	 */

	private String[][] processServletMappings()
	{
		if (getLogger().isDebugEnabled()){
		    getLogger().debug("[EAPortletFramework]: method :processServletMappings");
		}
		//build an array of Strings from the ArrayList
		String[][] urlMappings = new String[servletMappings.size()][2];
		for (int i = 0; i < servletMappings.size(); i++)
		{
			String temp = (String) servletMappings.get(i);
			int index = temp.indexOf("*");
			urlMappings[i][0] = temp.substring(0,index);
			urlMappings[i][1] = temp.substring(index + 1);
			if (urlMappings[i][1] == null)
			{
				urlMappings[i][1] = "";
			}
		}
		return urlMappings;
	}

	protected PortletContext getPortletContext()
	{
		return portletContext;
	}

	protected void setServletContext(ServletContext servletContext)
	{
		super.setServletContext(servletContext);
	}

	protected void processResponse(HttpServletRequest request, ResponseProxy responseProxy) throws IOException
	{
		super.processResponse(request, responseProxy);
	}

	protected void initOther(ServletConfig servletConfig) throws ServletException
	{
		// Holds the config value in effect before super.initOther, so it can tell whether the
		// superclass changed it.
		String defaultConfig = config;
		super.initOther(servletConfig);
		// without a base prefix, drop the config if it is still the default one
		if (basePrefix.length() <= 0)
			if (config != null)
				if (defaultConfig.equalsIgnoreCase(config))
					config = null;
		String value = null;
		value = servletConfig.getInitParameter(HOME_PAGE);
		if (value != null)
			homePage = (value.charAt(0) == '/')?value:new StringBuffer().append('/').append(value).toString();
	}

	/**
	 * Retrieves the User Profile from the portal user and uses it for
	 * processing the request. If there is no userProfile, instantiate a
	 * new one and store it on the portal user.
	 *
	 */
	public void populateUserProfile(HttpServletRequest request, String applicationID) throws ServletException {
		PortletRequest portletRequest = (PortletRequest)request;

		// Without a portal user nothing is set, so the request goes on without a user profile.
		if (portletRequest.getUser () == null) return;

		UserProfile profile = (UserProfile) portletRequest.getUser().getAttribute("com.welvalia.ea.framework.security.SESS_PROFILE");
		if (profile == null) {
			// A new UserProfile is needed, store it on the portal user
			try {
				profile = userProfileManager.getFactory().createInstance(applicationID, request);
			}catch (Exception e) {
				throw new PortletException(e.getMessage());
			}
			// The profile is kept on the portal user, so later requests from the same user reuse
			// it rather than create a new one.
			portletRequest.getUser().setAttribute("com.welvalia.ea.framework.security.SESS_PROFILE", profile);
		}

		// Set UserProfile
		userProfileManager.setUserProfile(profile, request);
	}

}
