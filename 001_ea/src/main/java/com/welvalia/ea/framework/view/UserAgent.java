package com.welvalia.ea.framework.view;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class hold a list of Browsers and Version Numbers as recognized by the 
 * User Agent Header. 
 */
public class UserAgent {

	private ArrayList browsers;  // List to hold the Browsers
	/**
	 * Entries are kept in step with browsers by index. The array grows in steps of 5, so its
	 * length can be greater than the number of browsers.
	 */
	private double[] versionNos; // Version Numbers correspond to the Browsers list indices
	
	public UserAgent() {
		browsers = new ArrayList();
	}
	
	/**
	 *  HEADER = "User-Agent"; 
	 *  Example USER_AGENT="Mozilla/4.0 (compatible; MSIE 5.00; Windows 98)"
	 *          USER_AGENT="Mozilla/4.58 [en] (Win98; I)"
	 *          USER_AGENT="Mozilla/4.76 [en] (Win98; U)"
	 *          USER_AGENT="Mozilla/5.0 (compatible; MSIE 5.5; Windows 98; Win 9x 4.90)"
	 *          USER_AGENT="Mozilla/5.0 (compatible; MSIE 6.0; Windows 98; Win 9x 4.90)"
	 * @param uaString
	 */
	public void addAgent(String uaString) {

		double versionNo = 0.0;
		StringTokenizer st = null;
		int index = 0, index2 = 0;
		String uaToken = uaString, strVersion;
		
		// Check for the User Agent Token -> Mozilla or IE or Netscape or Opera etc
		index = uaString.indexOf("(");
		if(index >= 0) {
			uaToken = uaString.substring(0, index);
			uaToken = uaToken.trim();
			// Rip out the version Number
			index2 = uaToken.indexOf('/');
			if(index2 >= 0) {
				try {
					versionNo = Double.parseDouble(uaToken.substring(index2+1));
				} catch(NumberFormatException nfe) {
					versionNo = 0.0;
				}
				uaToken = uaToken.substring(0,index2);
			}
			add(uaToken, versionNo);
			uaToken = uaString.substring(index+1);
			index = uaToken.indexOf(")");
			if(index >= 0) {
				uaToken = uaToken.substring(0, index);
			} 
			
		} 
		
		// When there is no "(", the whole string is split on ';' instead. A null string throws
		// NullPointerException.
		st = new StringTokenizer(uaToken, ";");
		while(st.hasMoreTokens()) {
			uaToken = st.nextToken();
			// The version is the text after the last space, as in "MSIE 5.5", which gives MSIE and
			// 5.5. A leading space on a token gives an empty version, which parses as 0.0.
			index = uaToken.lastIndexOf(' ');
			if(index >= 0) {
				strVersion =  uaToken.substring(index+1);
				uaToken = uaToken.substring(0, index);
				strVersion = strVersion.trim();
				// Keep only the major and minor parts of the version
				index = strVersion.indexOf('.');
				// "4.90" stays 4.90 while "1.2.3" is cut to 1.2, so Double.parseDouble can read
				// it.
				if(index >= 0){
					index = strVersion.indexOf('.', index+1);
					if(index >= 0) {
						strVersion = strVersion.substring(0, index);
					}
				}
				try {
					versionNo = Double.parseDouble(strVersion);
				} catch(NumberFormatException nfe) {
					versionNo = 0.0;
				}
				
				add(uaToken, versionNo);
				
			} else {
				add(uaToken,0.0);
			}
		}
	}

	/**
	 * Counts the browsers of this agent that the given agent also lists
	 * with an equal or higher version number.
	 * @param ua
	 */
	public int evaluateCompatibilityCount(final UserAgent ua) {
		
		int count = 0, index = 0, thisCount = 0;
		
		if(ua != null && browsers.size() >= 1) {
			// Tally up the compatibilities to determine a Score
			ArrayList uaBrowsers = ua.getBrowsers();
			thisCount = browsers.size();
			for(int i = 0; i < thisCount; i++){
				// Check if there is a valid browser match
				// for the User Agent passed
				if((index = uaBrowsers.indexOf(browsers.get(i))) != -1){
					// Check if the version match holds, for the User Agent passed
					double uaVersion = ua.getVersionNos()[index];
					// This agent's version is the minimum; the other agent matches when its
					// version is the same or higher.
					if(versionNos[i] <= uaVersion) {
						// Matched
						count++;
					}
				}
			}
			return count;
		} else {
			return count;
		}
	}

	/**
	 * It adds the browser and version number to respective arrays
	 * @param browser
	 * @param versionNo
	 */
	private void add(String browser, double versionNo) {

		// check if array of version numbers has space and 
		// create space if not
		int count = browsers.size();
		// The array grows before writing so that index count is always in range.
		if(versionNos == null || versionNos.length <= count) {
			double temp[] = new double[count + 5];
			if(versionNos != null) {
				System.arraycopy(versionNos, 0, temp, 0, versionNos.length);
			}
			versionNos = temp;
		}
		versionNos[count] = versionNo;
		browsers.add(browser.trim());
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
	}
	/**
	 * @return Returns the browsers.
	 */
	public ArrayList getBrowsers() {
		return browsers;
	}
	/**
	 * @return Returns the versionNos.
	 */
	public double[] getVersionNos() {
		return versionNos;
	}
	/**
	 * @param browsers The browsers to set.
	 */
	public void setBrowsers(ArrayList browsers) {
		this.browsers = browsers;
	}
	/**
	 * @param versionNos The versionNos to set.
	 */
	public void setVersionNos(double[] versionNos) {
		this.versionNos = versionNos;
	}
}
