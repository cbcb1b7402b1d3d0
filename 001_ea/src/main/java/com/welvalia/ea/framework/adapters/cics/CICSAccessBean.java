package com.welvalia.ea.framework.adapters.cics;

import com.welvalia.ea.framework.adapters.AccessBean;
import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.config.Internals;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;
import com.ibm.connector2.cics.ECIInteractionSpec;

import java.util.List;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.Record;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CICSAccessBean extends AccessBean
{
	//Encoding used to store data for CICS
	private static final String ENCODING = "IBM037";
	//Name of the COBOL program to access
    private String programName;
    //Size of commarea
	private int commareaSize = CICSConstants.MINIMUM_SIZE;
   	
	/**
	 * Logger for this class
	 */
	protected transient Log log =
		LogFactory.getLog("com.welvalia.ea.framework.services.cics.CICSAccessBean");
   
   /**
    * Obtain the interaction for this bean.
    * Populate the commarea structure for the corresponding input values to
    * pass into the Program.
    * Using the program name configured for the bean populate the
    * InteractionSpec object.
    * Using the interaction execute the transaction and return the
    * results as an xml stream.
    * If the transaction fails, the interaction and connection objects
    * are closed and the failure is thrown.
    * @return String response from Transaction
    * @throws GlicException error for screen display
    */
   public String executeAsXML(String methodName, List values) throws GlicException
   {
      // The interaction comes from getInteraction, so this variable is never assigned here and the
      // close below skips it.
      Connection eciConn = null;
      Interaction eciInt = null;
      JavaStringRecord outputRec = null;
      String output = null;
      
      eciInt = getInteraction();
      
      // Returns null when values is null or empty; that null is then passed as the record to
      // execute.
      Record input = ResultsHelper.getFormattedCommareaInput(getCommareaSize(),values,
                        getMethod(methodName).getInputParameters());
      ECIInteractionSpec eSpec = (ECIInteractionSpec) 
              getInteractionSpec(getMethod(methodName));
      try
      {
         // Perform the CICS transaction
         eciInt.execute(eSpec, input, input);
         // cast the ouput variable to a javastringRecord object so that we can use it
         outputRec = (JavaStringRecord) input;
         // format the output into xml
         output = ResultsHelper.getFormattedCommareaOutput(
                                outputRec.getText(),
                                getMethod(methodName).getOutputParameters());  

      }
      catch (ResourceException e)
      {
         e.printStackTrace();
         try
         {
            if (eciInt != null)
            {
               eciInt.close();
            }
            if (eciConn != null)
            {
               eciConn.close();
            }
         }
         catch (ResourceException re)
         {
            re.printStackTrace();
         }
         GlicErrors errors = new GlicErrors();
         errors.add(null, new GlicError(Internals.getInternalResources(), "RESOURCE_ADAPTER_LAYER"));
         throw new GlicException(errors);
      }
      // The interaction is closed only on failure; on success it is left open.
      return output;
   }
   
   /**
    * @see com.welvalia.ea.framework.adapters.AccessBean#execute(Record)
    * no xml but returns record as output
    */
   public Record execute(Record input)
   {
   		// Always returns null; this bean produces output only through executeAsXML.
   		return null;
   }
   
	/**
	 * Returns the commareaSize.
	 * @return int
	 */
	public int getCommareaSize()
	{
		return commareaSize;
	}


	/**
	 * Returns the programName.
	 * @return String
	 */
	public String getProgramName()
	{
		return programName;
	}

	/**
	 * Sets the commareaSize.
	 * @param commareaSize The commareaSize to set
	 */
	public void setCommareaSize(int commareaSize)
	{
		this.commareaSize = commareaSize;
	}

	/**
	 * Sets the programName.
	 * @param programName The programName to set
	 */
	public void setProgramName(String programName)
	{
		this.programName = programName;
	}

	/**
	 * nothing to do.
	 * @see com.welvalia.ea.framework.adapters.AccessBean#setResources(GlicApplicationConfig)
	 */
	public void setResources(GlicApplicationConfig config)
		throws java.lang.Exception
	{
		// Nothing is loaded from config; only a debug line is written.
		log.debug("Return null");
	}

}
