/*
 * Shared constants for the CICS adapter: commarea sizes (access beans start at MINIMUM_SIZE), a
 * default URL, the code page name, and XML tag pieces.
 */
package com.welvalia.ea.framework.adapters.cics;

public class CICSConstants {
    public static final int DEFAULT_SIZE = 100;
    public static final int MINIMUM_SIZE = 40;
    public static final int MAX_COMMAREA_SIZE = 32500;
    public static final String DEFAULT_URL = "local:";
    public static final String ENCODING = "IBM037";
    public static final String START_TAG = "<";
    public static final String END_TAG = ">";
    public static final String START_END_TAG = "</";
}
