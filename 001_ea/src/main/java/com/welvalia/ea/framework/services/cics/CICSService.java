/*
 * Calls a CICS program through the CICS Transaction Gateway: execute builds a commarea of
 * commareaSize bytes, writes each supplied value into the slot its CICSInputConfig names, sends a
 * synchronous ECI request and turns the returned commarea into XML, one element per
 * CICSOutputConfig. The gateway client is static, so all instances share one connection, opened on
 * first use with the URL of whichever instance opens it. Later URL changes do not reopen it. A
 * failed request always ends in an exception, so execute either returns XML or throws.
 */
package com.welvalia.ea.framework.services.cics;

import com.welvalia.ea.framework.config.ServiceConfig;
import com.welvalia.ea.framework.util.JNDIFactory;
import com.welvalia.ea.framework.util.XMLUtility;
import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGateway;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CICSService extends ServiceConfig
{

  private static JavaGateway gateway = new JavaGateway();
  private String gatewayURL = "";
  //TODO these could be held in one reference
  //     instead of server and programName
  private String server = "";
  private String programName = "";
  private int commareaSize = 0;
  private String actualURL = "";
  /**
   * Keyed by field name, so a later config with the same name replaces the earlier one. HashMap
   * iteration order is unspecified, so the XML elements do not follow the order in which configs
   * were added.
   */
  private HashMap cicsInputConfigs = new HashMap();
  private HashMap cicsOutputConfigs = new HashMap();

  protected transient Log log = LogFactory
  .getLog("com.welvalia.ea.framework.services.cics.CICSService");

  public CICSService()
  {
    this.setServiceType("CICS_SERVICE");
  }

  /**
   * Stores the name as given, then looks it up through JNDIFactory and expects a URL. If the
   * lookup yields one, its external form minus the first seven characters becomes the actual URL.
   * A null name skips the lookup and leaves the actual URL unchanged.
   */
  public void setGatewayURL(String gatewayURL) throws NamingException
  {
    this.gatewayURL = gatewayURL;
    if (gatewayURL == null)
      return;
    URL url = (URL)JNDIFactory.lookup(gatewayURL);
    if (url != null)
    {
      setActualURL(url.toExternalForm());
    }
  }

  public String getGatewayURL()
  {
    return gatewayURL;
  }

  public void setActualURL(String actualURL)
  {
    // Keeps everything after the first seven characters; a string shorter than seven characters
    // makes substring throw StringIndexOutOfBoundsException.
    this.actualURL = actualURL.substring(7);
  }

  public String getActualURL()
  {
    return this.actualURL;
  }

  public void setServer(String server)
  {
    this.server = server;
  }

  public String getServer()
  {
    return server;
  }

  public void setProgramName(String programName)
  {
    this.programName = programName;
  }

  public String getProgramName()
  {
    return programName;
  }

  public void setCommareaSize(String commareaSize)
  {
    // Non-numeric text throws NumberFormatException. The value sets both the size of the commarea
    // array and the length sent with each request.
    this.commareaSize = Integer.parseInt(commareaSize);
  }

  public int getCommareaSize()
  {
    return commareaSize;
  }

  public void addInputParameter(CICSInputConfig cicsInputConfig)
  {
    synchronized (cicsInputConfigs)
    {
      // setParent throws IllegalStateException for a frozen config, and then nothing is added.
      cicsInputConfig.setParent(this);
      cicsInputConfigs.put(cicsInputConfig.getName(), cicsInputConfig);
    }
  }

  public CICSInputConfig findInputConfig(String inputName)
  {
    if (inputName != null)
    {
      return (CICSInputConfig)cicsInputConfigs.get(inputName);
    } else
    {
      return null;
    }
  }

  public void addOutputParameter(CICSOutputConfig cicsOutputConfig)
  {
    synchronized (cicsOutputConfigs)
    {
      cicsOutputConfig.setParent(this);
      cicsOutputConfigs.put(cicsOutputConfig.getName(), cicsOutputConfig);
    }
  }

  public CICSOutputConfig findOutputConfig(String outputName)
  {
    if (outputName != null)
    {
      return (CICSOutputConfig)cicsOutputConfigs.get(outputName);
    } else
    {
      return null;
    }
  }
  
  // TODO Move this functionality into a helper object
  private byte[] getFormattedCommareaInput(HashMap values, byte[] commArea)
  {
    // Writes each value right-aligned in its field: the value is encoded as EBCDIC code page 037
    // and copied from its last byte backwards into the field's last byte and onward. Returns null
    // for a null or empty map, though execute only calls it when entries are present.
    if ((values != null) && (values.size() > 0))
    {
      Iterator i = values.keySet().iterator();
      while (i.hasNext())
      {
        try
        {
          String key = (String)i.next();
          String value = (String)values.get(key);
          byte[] byteValue = value.getBytes("Cp037");
          // A key with no config makes the next line throw NullPointerException, and the catch
          // skips that key. An index outside the array is skipped the same way, but any bytes
          // written before the failure stay in place.
          CICSInputConfig cicsInputConfig = (CICSInputConfig)cicsInputConfigs.get(key);
          int length = cicsInputConfig.getLength();
          int startingPosition = cicsInputConfig.getStartingPosition();
          int byteValueSize = byteValue.length;

          //Remember that the starting position is counted from 
          //one when given by the user.
          for (int j = startingPosition - 1 + length; 
          j > startingPosition - 1 && byteValueSize>0; j--, byteValueSize--)
          {
            // Example: starting position 5 and length 4 cover indices 4 to 7, and value "AB" gives
            // j = 8 then 7, so B lands at index 7 and A at index 6. Indices 4 and 5 keep their
            // zero bytes. A value longer than the field contributes only its last length bytes.
            commArea[j-1] = byteValue[byteValueSize-1];
          }         
        } catch (Exception e)
        {
          // unknown or unusable parameters are skipped
        }
      }
      return commArea;
    } else
    {
      return null;
    }
  }

  public String execute(HashMap values, String userId, String password)
  throws Exception
  {
    String outData = null;
    //The following are the required fields needed to challenge a gateway request.
    byte[] commArea = new byte[commareaSize];

    // Without values or configs the commarea stays all zero bytes; with commareaSize still 0 it is
    // an empty array.
    if ((values != null) && (cicsInputConfigs != null) &&
        (values.size() > 0) && (cicsInputConfigs.size() > 0))
    {
      commArea = getFormattedCommareaInput(values, commArea);
    }

    // The user id and password are trimmed, so a null for either throws NullPointerException
    // before any request is sent.
    ECIRequest eci = new ECIRequest(
        ECIRequest.ECI_SYNC,// Flags
        this.getServer().trim(), // CICS Server
        userId.trim(),// User Id
        password.trim(),// Password
        this.getProgramName().trim(),// program
        null, commArea, // commarea
        commareaSize,// commarea length
        0, 0);
    openGateway();
    int returnCode = gateway.flow(eci);
    if (returnCode != ECIRequest.ECI_NO_ERROR)
    {
      // checkReturnCode throws on every non-zero code, so outData is returned only after a
      // successful flow.
      checkReturnCode(returnCode, eci);
    } else
    {
      // Get the output text
      outData = getFormattedCommareaOutput(eci);
    }
    return outData;
  }

  private void openGateway() throws Exception
  {
    //This allows you to refer to a modified local url
    actualURL = getActualURL();
    if (actualURL == null)
    {
      actualURL = CICSConstants.DEFAULT_URL;
    }
    
    //TODO check whether synchronizing here is needed
    //     under load and what the client object does internally
    synchronized (this)
    {
      if (gateway.isOpen() == false)
      {
        gateway.setURL(actualURL); //"local:"
        gateway.open();
      }
    }
  }

  //Returns an XML Formatted Response
  private String getFormattedCommareaOutput(ECIRequest eci)
  throws Exception
  {
    // The commarea is kept whole so that field positions hold; each field is trimmed of its
    // padding on its own.
    String output = new String(eci.Commarea, CICSConstants.ENCODING);
    int outputSize = output.length();
    String XMLString = null;
    if ((output != null) && (cicsOutputConfigs != null) && 
        (outputSize > 0) && (cicsOutputConfigs.size() > 0))
    {
      Iterator i = cicsOutputConfigs.keySet().iterator();
      while (i.hasNext())
      {
        String key = null;        
        try 
        {
          key = (String)i.next();
          CICSOutputConfig cicsOutputConfig = (CICSOutputConfig)cicsOutputConfigs.get(key);
          // Example: starting position 3 and length 5 give startIndex 2 and endIndex 7, which are
          // the characters at positions 3 to 7. With 6 characters of output, endIndex is clamped
          // to 6. A start beyond the end clamps both indices to the size and yields an empty
          // element.
          int length = cicsOutputConfig.getLength();
          int startingPosition = cicsOutputConfig.getStartingPosition();

          // Remember the starting position is counted from 
          // one when given by the user.      
          int endIndex = startingPosition + length - 1;
          int startIndex = startingPosition -1;

          // Both bounds are clamped into 0..outputSize so substring does not run past the
          // commarea text.
          if(endIndex > outputSize)
          {
            endIndex = outputSize;
          }
          else if(endIndex < 0)
          {
            endIndex = 0;
          }

          if(startIndex > outputSize)
          {
            startIndex = outputSize;
          }
          else if(startIndex < 0)
          {
            startIndex = 0;
          }

          if (XMLString != null)
            XMLString += CICSConstants.START_TAG + cicsOutputConfig.getName() + 
                CICSConstants.END_TAG + XMLUtility.encode(output.substring(startIndex, endIndex).trim()) + 
                CICSConstants.START_END_TAG +
                cicsOutputConfig.getName() + CICSConstants.END_TAG;
          else
            XMLString =  CICSConstants.START_TAG + cicsOutputConfig.getName() + 
            CICSConstants.END_TAG + XMLUtility.encode(output.substring(startIndex, endIndex).trim()) + 
                CICSConstants.START_END_TAG +
                cicsOutputConfig.getName() + CICSConstants.END_TAG;
        }catch (Exception e)
        {
          // A field whose bounds still fail is left out, such as a negative length that leaves
          // startIndex above endIndex. If every field fails, the method returns null.
          continue;
        }
      }
    }
    else
    {
      // With no output configs, or an empty decoded commarea, the whole trimmed commarea goes into
      // one cicsOutput element.
      XMLString =  CICSConstants.START_TAG + "cicsOutput" + 
      CICSConstants.END_TAG + XMLUtility.encode(output.trim()) + CICSConstants.START_END_TAG +
      "cicsOutput" + CICSConstants.END_TAG;      
    }
    return XMLString;
  }

  private void checkReturnCode(int returnCode, ECIRequest eci) throws Exception
  {
    // If the return code is non-zero, an error has occurred
    if (returnCode != ECIRequest.ECI_NO_ERROR)
    {
      // A gateway error with a CICS return code of 0 is reported with the gateway return text
      // only.
      if (eci.getCicsRc() == 0)
      {
        // A non-CICS error has occurred
        throw new Exception("Gateway exception: Return code number:"
            + returnCode + " Return code String: " + eci.getRcString());

      } else if ((eci.getCicsRc() == ECIRequest.ECI_ERR_SECURITY_ERROR)
          || ((eci.Abend_Code != null) &&
              (eci.Abend_Code.equalsIgnoreCase("AEY7"))))
      {

        // A security error, or abend code AEY7 compared without regard to case, is reported as a
        // credentials failure.
        throw new Exception("Server is unable to validate UserId or password");

      } else
      {

        throw new Exception("CICS exception: Return code number:" + returnCode
            + " Return code String: " + eci.getCicsRcString());
      }
    }
  }

}
