package com.welvalia.ea.framework.services.cms;

import com.welvalia.ea.cms.CMSException;
import com.welvalia.ea.cms.CMSStatement;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContentHelper
{
    private static final char REPLACE_CHAR = '#';

    private static final char WITH_START_CHAR = '<';

    private static final char WITH_END_CHAR = '>';
    
    private static final char SINGLE_QUOTE_CHAR = '\''; 

    /**
     * Method decode.
     * <p>
     * In configuration file, instead of < and > '#' is used. So here the
     * '#' characters are replaced alternately with "<" and ">". A doubled
     * "##" yields a single '#', and each single quote is doubled.
     * 
     * @param input
     * @return String
     */
    public static String decode( String input )
    {
        // Each single '#' toggles between '<' and '>', starting with '<'; "##" gives a literal '#'
        // and does not change the toggle. Example: "#b#x##y'z" gives "<b>x#y''z".
        StringBuffer buffer = new StringBuffer();
        int length = input.length();
        boolean bStartChar = true;
        for (int i = 0; i < length; i++)
        {
            char inputChar = input.charAt( i );
            if ( inputChar == REPLACE_CHAR )
            {
                // determine if next char is to be included as a character
                if ( i + 1 < length && input.charAt( i + 1 ) == REPLACE_CHAR )
                    i++;
                else if ( bStartChar )
                {
                    inputChar = WITH_START_CHAR;
                    bStartChar = false;
                }
                else
                {
                    inputChar = WITH_END_CHAR;
                    bStartChar = true;
                }
            }
            else if (inputChar == SINGLE_QUOTE_CHAR )
            {
            	// Single quotes are doubled because decoded values are later used as MessageFormat
            	// patterns, where one quote starts quoted text.
            	buffer.append( inputChar );
            }
            buffer.append( inputChar );
        }
        return buffer.toString();
    }

    /**
     * Merge toMergeMap with configMap into the statement <br>
     * For each key in configMap a String value in toMergeMap is used directly;
     * otherwise the config value is formatted with the String[] (or no) arguments.
     * 
     * @param statement
     * @param configMap
     * @param toMergeMap
     * @throws CMSException
     */
    public static void mergeData( CMSStatement statement, Map configMap, Map toMergeMap )
        throws CMSException
    {
        // A null merge map means every config value is formatted with no arguments.
        if ( toMergeMap == null )
            toMergeMap = new HashMap();

        Iterator iter = configMap.keySet().iterator();
        while (iter.hasNext())
        {
            String key = (String) iter.next();
            Object toMergeValue = toMergeMap.get( key );

            // A String given by the caller replaces the config value as it is, without formatting.
            if ( toMergeValue instanceof String )
            {
                statement.add( key, (String) toMergeValue );
                continue;
            }
            // Values that are neither String nor String[] cause the key to be skipped entirely, so
            // it is never sent.
            if ( ( toMergeValue != null ) && ( !( toMergeValue instanceof String[] ) ) )
                continue;
            String configValue = (String) configMap.get( key );

            // A null argument array still runs the pattern through MessageFormat, so quotes are
            // collapsed and unmatched placeholders remain.
            configValue = MessageFormat.format( configValue, (String[]) toMergeValue );

            statement.add( key, configValue );
        }
    }
}
