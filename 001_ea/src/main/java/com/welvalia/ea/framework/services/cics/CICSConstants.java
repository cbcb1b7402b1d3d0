package com.welvalia.ea.framework.services.cics;

//TODO This class has constants that need to be set up
//     in an extensible way
public class CICSConstants
{

  // *********** General Constants *************	
  public static final int DEFAULT_SIZE = 100;
  /**
   * MINIMUM_SIZE and DEFAULT_SIZE are not read by the code here; the commarea buffer is sized from
   * the service's configured commarea size.
   */
  public static final int MINIMUM_SIZE = 40;
  public static final int MAX_COMMAREA_SIZE = 32500;
  public static final String DEFAULT_URL = "local:";
  /**
   * Code page used to decode the returned commarea; input fields are encoded with "Cp037", which
   * Java treats as the same charset.
   */
  public static final String ENCODING = "IBM037";
  public static final String START_TAG = "<";
  public static final String END_TAG = ">";
  public static final String START_END_TAG = "</";

}
