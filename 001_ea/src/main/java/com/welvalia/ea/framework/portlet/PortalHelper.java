package com.welvalia.ea.framework.portlet;

public class PortalHelper {

	/**
	 * Obtain the servlet mapping from the URL.
	 * 
	 * The URL has the format http://server:port/portalcontext/servletmapping or /portalcontext/servletmapping
	 * 
	 * This method assumes that the servlet mapping for the portal will only have one "*" wildcard in it 
	 * 
	 * @param url - The URL to extract the servlet mapping from
	 * @param urlMappings - The list of servlet mappings found in the web.xml
	 * @param contextPath - The portal servlet context path
	 * @return The servlet mapping
	 */
	public static String getServletPath(String url, String[][] urlMappings, String contextPath) {
		String path = url;

		int indserv = path.indexOf("://");
		if (indserv >= 0) {
			indserv = path.indexOf("/",indserv+3);
			if (indserv >= 0) {
				path = path.substring(indserv);
			}
		}

		if (contextPath.length() > 0 && contextPath.charAt(0) != '/') contextPath = new StringBuffer().append('/').append(contextPath).toString();
		
		if (path.startsWith(contextPath)) { 
			// Also drops the slash after the context, e.g. "/portal/x.do" with context "portal"
			// gives "x.do", and "/x.do" with the root context "" gives "x.do".
			path = path.substring(contextPath.length()+1);
		}
		
		for (int i = 0; i < urlMappings.length; i++) {
			// Matches when the path starts with the part before "*" and ends with the part after
			// it; the first matching mapping wins.
			if (path.startsWith(urlMappings[i][0]) && path.endsWith(urlMappings[i][1])) {
				return path;	
			}
		}
		
		return null;
	}
    
    
    public static boolean isActionURL(String url, String[][] urlMappings){
        String path = url;
		int indserv = path.indexOf("://");
		// Absolute URLs that include a scheme are never treated as actions, even when their path
		// would match.
		if (indserv >= 0) return false;
        for (int i = 0; i < urlMappings.length; i++)
        {
            if (path.startsWith(urlMappings[i][0]) && path.endsWith(urlMappings[i][1]))
            {
                return true;
            }
        }
        return false;
    }
	
	public static String getContextPath(String url) {
		String path = url;
		int indserv = path.indexOf("://");
		if (indserv >= 0) {
			indserv = path.indexOf("/",indserv+3);
			if (indserv >= 0) {
				path = path.substring(indserv);
			}
		}
		return path;

	}

	public static String decodedAction(String action){
		return replaceSubstring(action,"@@","/");
	}

	public static String encodedAction(String action){
		return replaceSubstring(action,"/","@@");
	}
	
	 public static String replaceSubstring(String action, String stringIn, String stringOut) {
		 StringBuffer buff = new StringBuffer();

		 int beginIndex = 0;
		 int endIndex = action.indexOf(stringIn);
		 int incSize = stringIn.length();
		 // Occurrences are replaced left to right without overlap; an empty stringIn would make
		 // this loop run forever.
		 while (endIndex != -1) {
			 buff.append(action.substring(beginIndex,endIndex));
			 buff.append(stringOut);
			 beginIndex = endIndex+incSize;
			 endIndex = action.indexOf(stringIn,beginIndex);
		 }
		 endIndex = action.length();
		 buff.append(action.substring(beginIndex,endIndex));
		 return buff.toString();
	 }
}
