/*
 * Returns fixed product and version strings: getVersion joins getProduct and getVersionNum with a
 * single space between them, and the instance keeps no state.
 */
package com.welvalia.ea.framework;

/**
 * Version information
 */

public class Version {

    public Version() {
    }

    public static String getVersion() {
        return new StringBuffer(String.valueOf(getProduct())).append(" ").append(getVersionNum()).toString();
    }

    public static String getProduct() {
        return "Enterprise Architecture Framework";
    }

    public static String getVersionNum() {
        return "V5.0.2.1 from June 2nd 2005";
    }

}
