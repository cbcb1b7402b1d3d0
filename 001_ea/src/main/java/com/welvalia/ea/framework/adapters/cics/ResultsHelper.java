package com.welvalia.ea.framework.adapters.cics;

import com.welvalia.ea.framework.adapters.Parameter;
import com.welvalia.ea.framework.util.XMLUtility;

import java.util.List;

import javax.resource.cci.Record;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResultsHelper
{
	/**
	 * Logger for this class
	 */
	protected static transient Log log =
		LogFactory.getLog(ResultsHelper.class);

	/**
	 * Convert form inputs to format to pass to cics commarea variable and return 
	 * a javastringrecord object containing the commarea data which will be 
	 * passed in the execute command of the interaction object
	 * @return CICS commarea formatted input data.
	 */
	public static Record getFormattedCommareaInput(
		int commAreaSize,
		List values,
		List cicsInputConfigs)
	{
		JavaStringRecord jsr = null;
		// Unset bytes stay zero rather than EBCDIC blanks.
		byte[] commArea = new byte[commAreaSize];
		Object value = null;
		Parameter cicsInputConfig = null;

		if (values != null && values.size() > 0)
		{
			for (int i = 0; i < values.size(); i++)
			{
				try
				{
					value = values.get(i);
					// Configs are matched to values by position, so both lists must be in the same
					// order.
					cicsInputConfig = (Parameter) cicsInputConfigs.get(i);
					cicsInputConfig.getType();
					// Each value is converted to EBCDIC bytes before it is placed.
					byte[] byteValue = value.toString().getBytes("Cp037");
					int length = cicsInputConfig.getLength();
					// Positions here are 0-based, unlike the 1-based output positions.
					int startingPosition = cicsInputConfig.getStartingPosition();
					int byteValueSize = byteValue.length;
					// right-align the value within its field
					for (int j = startingPosition+length; j > startingPosition; j--)
					{
						if (byteValueSize > 0)
						{
							commArea[j-1] = byteValue[byteValueSize-1];
							byteValueSize--;							
						}
						else
						{
							break;
						}
					}//end for loop
				}//try
				catch (Exception e)
				{
					// A bad entry is skipped so that the remaining fields are still written.
					log.error("Error in getFormattedCommareaInput");
					e.printStackTrace();
				}//catch
			}//end for loop
			jsr = new JavaStringRecord();
			jsr.setCommArea(commArea);
		}//end if
		else
		{
			// An empty or null values list yields no record at all.
			return null;
		}
		return jsr;
	}
	
	/**
	 * Create the output String for the CICS transaction by:
	 * 1) Check to see if the output and the output configuration are present
	 * 2) if there is configuration set for formatting the output then loop 
	 * through the list of defined objects and use the start position and length
	 * to strip off the appropriate data.
	 * 3) if not just wrap the results as is.
	 * After the results are formatted return back.
	 * @return CICS commarea formatted output data
	 */

	public static String getFormattedCommareaOutput(String output, List cicsOutputConfigs)
	{
		int outputSize = (output != null) ? output.length() : 0;
		String XMLString = null;

		if (output == null || cicsOutputConfigs == null
			|| outputSize <= 0 || cicsOutputConfigs.size() <= 0)
		{
			// Without output or config, the whole text is wrapped; a null output becomes the text
			// "null".
			XMLString =
				CICSConstants.START_TAG
					+ "cicsOutput"
					+ CICSConstants.END_TAG
					+ XMLUtility.encode(output)
					+ CICSConstants.START_END_TAG
					+ "cicsOutput"
					+ CICSConstants.END_TAG;
		}
		else
		{
			Parameter cicsOutputConfig = null;
			int endIndex = 0;
			int startIndex = 0;
			int startingPosition = 0;
			int length = 0;
			for (int i = 0; i < cicsOutputConfigs.size(); i++)
			{
				cicsOutputConfig = (Parameter) cicsOutputConfigs.get(i);		
				// set string variables to values
				length = cicsOutputConfig.getLength();
				startingPosition = cicsOutputConfig.getStartingPosition();
				// starting positions in the configuration are 1-based, so
				// subtract 1 to get the appropriate substring
				endIndex = (startingPosition + length - 1);
				startIndex = (startingPosition - 1);
				// validate indices are not out of bounds
				if (endIndex > outputSize)
				{
					endIndex = outputSize;	
				}
				else if (endIndex < 0)
				{
					endIndex = 0;
				} 
				// If startIndex ends up greater than endIndex after clamping, substring throws.
				if (startIndex > outputSize)
				{
					startIndex = outputSize;	
				}
				else if (startIndex < 0)
				{
					startIndex = 0;
				} 
				
				if (XMLString != null)
				{
					XMLString =
						XMLString
							+ CICSConstants.START_TAG
							+ cicsOutputConfig.getName()
							+ CICSConstants.END_TAG
							+ XMLUtility.encode(output.substring(
								startIndex,
								endIndex))
							+ CICSConstants.START_END_TAG
							+ cicsOutputConfig.getName()
							+ CICSConstants.END_TAG;
				}
				else
				{
					XMLString =
						CICSConstants.START_TAG
							+ cicsOutputConfig.getName()
							+ CICSConstants.END_TAG
							+ XMLUtility.encode(output.substring(
								startIndex,
								endIndex))
							+ CICSConstants.START_END_TAG
							+ cicsOutputConfig.getName()
							+ CICSConstants.END_TAG;
				}
			}//end for loop
		}//end else of if
		// The fields are concatenated without a root element.
		return XMLString;
	}
}
