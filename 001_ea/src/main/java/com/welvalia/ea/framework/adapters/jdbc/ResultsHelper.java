/*
 * Converts a JDBC ResultSet into a DBQueryResultSet, an XML string, a DOM Document, or an
 * XMLResultSet paired with a pagination Range. The public XML methods write the declaration and
 * the glicApplication wrapper, and hand row output to private builders that return a bare rowset
 * fragment. Each conversion method closes the ResultSet it receives in a finally block, so the
 * caller cannot reuse the cursor afterwards. An SQLException is replaced by a GlicException
 * holding one RESOURCE_ADAPTER_LAYER error. getInstance hands out one lazily created shared
 * helper.
 */
package com.welvalia.ea.framework.adapters.jdbc;

import com.welvalia.ea.framework.adapters.Parameter;
import com.welvalia.ea.framework.config.Internals;
import com.welvalia.ea.framework.data.pagination.Range;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;
import com.welvalia.ea.framework.util.DBQueryResultSet;
import com.welvalia.ea.framework.util.XMLResultSet;
import com.welvalia.ea.framework.util.XMLUtility;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts JDBC query results into result set objects, XML strings or DOM documents.
 */
public class ResultsHelper extends Object {

	/**
	 * Pieces of the hand-built XML: each column becomes START_TAG + name + END_TAG, then the
	 * value, then CLOSE_TAG + name + END_TAG.
	 */
	private static final char START_TAG = '<';
	private static final String CLOSE_TAG = "</";
	private static final char END_TAG = '>';
	
	/**
	 * ROW_START_BEGIN + counter + ROW_START_END yields a row opener such as <row num="3">. ROW_END
	 * adds a space before the closing tag and a newline after it.
	 */
	private static final String ROW_START_BEGIN = "<row num=\"";
	private static final String ROW_START_END = "\">";
	private static final String ROW_END = " </row>\n";

	/**
	 * Element and attribute names used by processResultSetAsDocument, matching the tags that the
	 * string builders write by hand.
	 */
	public static final String ELEM_APPLICATION = "glicApplication";
	public static final String ELEM_ROWSET = "rowset";
	public static final String ELEM_ROW = "row";
	public static final String ATTR_NUM = "num";

	protected static transient Log log =
			LogFactory.getLog(ResultsHelper.class.getName());

	private static ResultsHelper helper = null;


	/** Creates a new instance of ResultsHelper */
	private ResultsHelper() {

	}


	/** Returns the shared instance of ResultsHelper, creating it on first use */
	public static ResultsHelper getInstance() {

		// The instance is created on the first call, and later calls return that same object.
		if ( helper == null ) {
			helper = new ResultsHelper();
		}

		return helper;

	}

	/**
	 * The wrapper is built while the cursor is still open. The finally block then closes resultSet
	 * whether or not construction succeeded, and the empty catch also absorbs the
	 * NullPointerException raised when resultSet is null.
	 */
	public DBQueryResultSet processResultSet( ResultSet resultSet ) throws GlicException {

        DBQueryResultSet result = null;

        try {
        	result = new DBQueryResultSet(resultSet);
        }
        catch (SQLException e) {

            // The SQLException is not attached. Callers only see a single RESOURCE_ADAPTER_LAYER
            // error stored under a null key.
            GlicErrors errors = new GlicErrors();

            GlicError error = new GlicError(Internals.getInternalResources(),
                                    "RESOURCE_ADAPTER_LAYER");

            errors.add(null,error);

            throw new GlicException(errors);
        }
        finally {
            try { resultSet.close(); }
            catch (Exception o) {};
        }

        return result;

	}

	/**
	 * Only obj[1] is read, as a Map from output-parameter name to Parameter. A positive fetchsize
	 * selects the range builder, but that builder caps rows with resultSet.getFetchSize(), not
	 * with this argument. For example, fetchsize 20 gives a rowset carrying a ubound attribute,
	 * while 0 gives a plain rowset.
	 */
	public String processResultSetAsXml( ResultSet resultSet, Object[] obj, int fetchsize ) throws GlicException {

		StringBuffer xml = new StringBuffer();
		int counter = 0;

		try {

            // With no parameter array, the simpler overload produces the same wrapper and rowset
            // with no output section.
            if ( obj == null ) {

            	if (log.isDebugEnabled()) {
            		log.debug("obj == null - call processResultSetAsXml(resultSet)");
            	}

            	return processResultSetAsXml(resultSet);

            }

            xml.append("<?xml version=\"1.0\"?>");
            xml.append("<glicApplication>");

            if (fetchsize > 0) {

                xml.append(processResultSetAsXmlRawRange(resultSet));

            }
            else {

                xml.append(processResultSetAsXmlRaw(resultSet));

            }

            // Check if there are some extra parameters coming from an SP
            if (obj != null) {

                // Each map entry becomes <out name="key">…</out> inside <output>, in the map's own
                // key iteration order. A null obj[1] leaves the output section out entirely.
                if (obj[1] != null) {

                    xml.append("<output>");

                    // Parameter Map
                    Map map = (Map)obj[1];

                    Iterator iter = map.keySet().iterator();
                    String position;
                    Parameter parameter;

                    while (iter.hasNext()) {
                        position = (String)iter.next();

                        parameter = (Parameter) map.get(position);

                        if (log.isDebugEnabled()) {
                            log.debug("process param: " + parameter);
                        }

                        String type = parameter.getType();

                        // The type is compared case-insensitively. A cursor's output result is
                        // cast to ResultSet and written as a nested rowset, which closes that
                        // cursor.
                        if (type.equalsIgnoreCase("cursor")) {

                            // Then we extract these parameters from the DB resultset
                            if (log.isDebugEnabled()) {
                                log.debug("process type: " + type);
                                log.debug("Got some : " + parameter.getOutputResult().getClass().getName());
                            }

                            xml.append("<out name=\"").append(position).append("\">");

                            xml.append(processResultSetAsXmlRaw((ResultSet) parameter.getOutputResult()));

                            xml.append("</out>");

                        }
                        else {

                            if (log.isDebugEnabled()) {
                                log.debug("process type: " + type);
                            }

                            xml.append("<out name=\"").append(position).append("\">");

                            // Any other type is written as text through String.valueOf and then
                            // XML-encoded. For example, an int output of 5 named "total" gives
                            // <out name="total">5</out>, and a null output gives the text "null".
                            xml.append(XMLUtility.encode(String.valueOf(parameter.getOutputResult()))).append("</out>");

                        }


                    }


                    xml.append("</output>");

                }


            }
            // End of the params


            xml.append("</glicApplication>");
		}
		finally {

			// The delegated builder has already closed resultSet, so this second close is a no-op
			// or its exception is swallowed.
			try { resultSet.close(); }
			catch (Exception e) {};

		}

		return xml.toString();
	}

	/**
	 * Output is <?xml version="1.0"?><glicApplication><rowset>…</rowset></glicApplication>, with
	 * no line breaks except the newline after each row.
	 */
	public String processResultSetAsXml( ResultSet resultSet ) throws GlicException {

		StringBuffer xml = new StringBuffer();
		int counter = 0;
		
		try {
			xml.append("<?xml version=\"1.0\"?>");
			xml.append("<glicApplication>");
	
			xml.append(processResultSetAsXmlRaw(resultSet));
			
			xml.append("</glicApplication>");
		}
		finally {

			try { resultSet.close(); }
			catch (Exception e) {};

		}			

		return xml.toString();
	}
	
	/**
	 * Returns only the rowset fragment, without a declaration. A null resultSet gives
	 * <rowset></rowset>. Column names from the metadata are used verbatim as tag names.
	 */
	private String processResultSetAsXmlRaw( ResultSet resultSet ) throws GlicException {
	
		StringBuffer xml = new StringBuffer();
	
        try {
    
        	ResultSetMetaData metaData = null;
    
        	if (log.isDebugEnabled()) {
    			log.debug("processResultSetAsXmlRaw ...");
    		}
    
    		if (resultSet != null) {
    			metaData = resultSet.getMetaData();
    		}
    		else {
    			if (log.isDebugEnabled()) {
    				log.debug("ResultSet is NULL");
    			}
    		}
    
    		if (resultSet != null) {
    
    			if (log.isDebugEnabled()) {
    				log.debug("ResultSet Class: " + resultSet.getClass().getName());
    			}
    
    		}
    
    		int counter = 0;
    
    		StringBuffer localBuff = new StringBuffer();
    		if (resultSet != null) {
    
    			// The pre-increment numbers rows from 1. Two rows with columns ID and NAME give
    			// <row num="1"><ID>7</ID><NAME>Ann</NAME> </row>, then the same shape with
    			// num="2".
    			while (resultSet.next() ) {
    
    				localBuff.append(ROW_START_BEGIN).append(++counter).append(ROW_START_END);
    
    				int numCols = metaData.getColumnCount();
    
    				for (int i=1; i<=numCols; i++) {
    
        				localBuff.append(START_TAG).append(metaData.getColumnName(i)).append(END_TAG);
    
        				// A SQL NULL yields an empty element such as <NAME></NAME>. Other values
        				// are trimmed and XML-encoded, so " a&b " becomes the encoded form of
        				// "a&b".
        				if (resultSet.getString(i) != null) {
        					localBuff.append(XMLUtility.encode(resultSet.getString(i).trim()));
        				}
        				
        				localBuff.append(CLOSE_TAG).append(metaData.getColumnName(i)).append(END_TAG);
    
    				}
    
    				localBuff.append(ROW_END);
    
    			}
    
    		}
    
    		if (log.isDebugEnabled()) {
    			log.debug("Exit processResultSetAsXmlRaw");
    		}
    
    		xml.append("<rowset>");
    		xml.append(localBuff);
    		xml.append("</rowset>");
        }
        catch (SQLException e) {

			// The stack trace is printed here because the thrown GlicException does not carry the
			// SQLException.
			e.printStackTrace();

			GlicErrors errors = new GlicErrors();

			GlicError error = new GlicError(Internals.getInternalResources(),
											"RESOURCE_ADAPTER_LAYER");

			errors.add(null,error);

			throw new GlicException(errors);
		}
		finally {

			try { resultSet.close(); }
			catch (Exception e) {};

		}			
		
		return xml.toString();
	}

	/**
	 * Builds a rowset holding at most fetch-size rows; the "ubound" attribute
	 * carries the value of the first column of the last row read.
	 */
	private String processResultSetAsXmlRawRange( ResultSet resultSet ) throws GlicException {
	
		StringBuffer xml = new StringBuffer();
	
        try {
    
        	ResultSetMetaData metaData = null;
    
        	if (log.isDebugEnabled()) {
    			log.debug("processResultSetAsXmlRaw ...");
    		}
    
    		if (resultSet != null) {
    			metaData = resultSet.getMetaData();
    		}
    		else {
    			if (log.isDebugEnabled()) {
    				log.debug("ResultSet is NULL");
    			}
    		}
    
    		if (resultSet != null) {
    
    			if (log.isDebugEnabled()) {
    				log.debug("ResultSet Class: " + resultSet.getClass().getName());
    			}
    			if (log.isDebugEnabled()) {
    				log.debug("ResultSet tostring: " + resultSet.toString());
    			}
    
    		}
    
    		int counter = 0;
    		int totalCount = 0;
    		int startRow = 0;    
    
    		StringBuffer localBuff = new StringBuffer();
    		if (log.isDebugEnabled()) {
    			log.debug("resultSet.getFetchSize(): " + resultSet.getFetchSize() );
    		}
    		if (resultSet != null) {
    
    			// The loop reads every row, but only rows numbered up to the fetch size are
    			// written. Each later row only refreshes totalCount through the == check, because
    			// counter stops growing once the limit is reached.
    			while (resultSet.next() ) {
    
    				if ( counter < resultSet.getFetchSize() ) {
    
    					if (log.isDebugEnabled()) {
    						log.debug("Looping the resultset ..." );
    					}
    
    					localBuff.append(ROW_START_BEGIN).append(++counter).append(ROW_START_END);
    
    					int numCols = metaData.getColumnCount();
    
    					for (int i=1; i<=numCols; i++) {

    	        			localBuff.append(START_TAG).append(metaData.getColumnName(i)).append(END_TAG);
    	
    	        			if (resultSet.getString(i) != null) {
        					    localBuff.append(XMLUtility.encode(resultSet.getString(i).trim()));
    	        			}
    	        			
    	        			localBuff.append(CLOSE_TAG).append(metaData.getColumnName(i)).append(END_TAG);
    	
    					}
    	
    					localBuff.append(ROW_END);
    	
    					// getInt(1) requires the first column to be readable as an int. Otherwise
    					// the SQLException becomes a GlicException and no XML is returned.
    					totalCount = resultSet.getInt(1);
    				}
    				// Trace with fetch size 2 and first-column values 10, 11, 12: rows 10 and 11
    				// are written, and ubound ends as 12. With fetch size 0, counter stays 0, so
    				// no row is written but ubound still tracks the last row.
    				if ( counter == resultSet.getFetchSize() ) {	
    					totalCount = resultSet.getInt(1);
    				}
    			}
    		}
        
    		// Rows are buffered separately because ubound is only known once the loop ends. An
    		// empty set gives <rowset ubound="0"></rowset>.
    		xml.append("<rowset ubound=\"").append(totalCount).append("\">");
    		xml.append(localBuff);
    
    		if (log.isDebugEnabled()) {
    			log.debug("Total >>> " +  totalCount );
    		}
    
    		xml.append("</rowset>");
        }
        catch (SQLException e) {

			e.printStackTrace();

			GlicErrors errors = new GlicErrors();

			GlicError error = new GlicError(Internals.getInternalResources(),
											"RESOURCE_ADAPTER_LAYER");

			errors.add(null,error);

			throw new GlicException(errors);
		}
		finally {

			try { resultSet.close(); }
			catch (Exception e) {};

		}			
	

		return xml.toString();
	}

	/**
	 * Builds the same glicApplication/rowset/row tree as DOM nodes. Values are trimmed but not
	 * encoded, because text nodes handle escaping when serialized. An empty set yields an
	 * application element holding an empty rowset.
	 */
	public Document processResultSetAsDocument( ResultSet resultSet ) throws GlicException {

		DocumentBuilder builder = null;
		Document doc = null;
		
		try {
			
            ResultSetMetaData metaData = resultSet.getMetaData();
		
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			
			// We create the document
			doc = builder.newDocument();

			// Main application element
			Element application = doc.createElement(ELEM_APPLICATION);
			
			Element rowSet = doc.createElement(ELEM_ROWSET);

			Element row = null; 
			Element column = null;
			int counter = 0;

			while (resultSet != null && resultSet.next() ) {
			
				row = doc.createElement(ELEM_ROW);
             
				counter++;
				
				row.setAttribute(ATTR_NUM, String.valueOf(counter));

				int numCols = metaData.getColumnCount();

				for (int i=1; i<=numCols; i++) {
				
					// Each column name becomes an element name. A name that is not a legal XML
					// name makes createElement throw a DOMException, which these catch blocks do
					// not wrap.
					column = doc.createElement(metaData.getColumnName(i));
					
    				if (resultSet.getString(i) != null) {
						column.appendChild(doc.createTextNode(resultSet.getString(i).trim()));
    				}

					row.appendChild(column);
				}

				rowSet.appendChild(row);

			}			

			application.appendChild(rowSet);

			// The application element is attached last, after every row has been added to the
			// rowset under it.
			doc.appendChild(application);

		}
		catch (SQLException e) {

			GlicErrors errors = new GlicErrors();

			GlicError error = new GlicError(Internals.getInternalResources(),
											"RESOURCE_ADAPTER_LAYER");

			errors.add(null,error);

			throw new GlicException(errors);
		} 
		catch (ParserConfigurationException pce) {

			GlicErrors errors = new GlicErrors();

			GlicError error = new GlicError(Internals.getInternalResources(),
											"RESOURCE_ADAPTER_LAYER");

			errors.add(null,error);

			throw new GlicException(errors);
		}
		finally {

			try { resultSet.close(); }
			catch (Exception e) {};

		}			

		return doc;

	}

    public DBQueryResultSet processResultSetRange( ResultSet resultSet ) throws GlicException {
        // Passing no spec means the fetch size is taken from the ResultSet itself.
        return processResultSetRange(resultSet, null);
    }

    public DBQueryResultSet processResultSetRange( ResultSet resultSet, JDBCInteractionSpec spec) throws GlicException {

        DBQueryResultSet result = null;

        int fetchSize = 0;

        try {

            // A spec's fetch size wins over the driver's. A spec reporting 0 falls through to the
            // unpaginated wrapper even if the ResultSet has a positive fetch size.
            if (spec != null ) {
            	fetchSize = spec.getFetchSize();
            }
            else {
            	fetchSize = resultSet.getFetchSize();
            }

            // For example, fetch size 25 builds DBQueryResultSet(resultSet, 25), while 0 or a
            // negative value uses the single-argument constructor.
            if (resultSet != null && fetchSize > 0 ) {

                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer("Inside pagination resultset").append(fetchSize).toString());
                }

                result = new DBQueryResultSet(resultSet, fetchSize);

            } else {

                result = new DBQueryResultSet(resultSet);

            }

        }
        catch (SQLException e) {

            e.printStackTrace();

            GlicErrors errors = new GlicErrors();

            GlicError error = new GlicError(Internals.getInternalResources(),
                                            "RESOURCE_ADAPTER_LAYER");

            errors.add(null,error);

            throw new GlicException(errors);
        }
        finally {

            try { resultSet.close(); }
            catch (Exception e) {};

        }

        return result;

    }

    /**
     * Works like the range builder, but reports the bounds in a Range instead of a ubound
     * attribute. The rowset here carries no attributes.
     */
    public XMLResultSet processResultSetRangeAsXml( ResultSet resultSet ) throws GlicException {

        XMLResultSet xmlRsltSet = null;

        StringBuffer xml = new StringBuffer();
        int counter = 0;
        xml.append("<?xml version=\"1.0\"?>");
        xml.append("<glicApplication><rowset>");

        int totalCount = 0;
        int startRow = 0;

        try {

            ResultSetMetaData metaData = resultSet.getMetaData();

            while (resultSet.next() ) {

                // Rows beyond the fetch size are still read but not written, and only the == check
                // below keeps updating totalCount.
                if ( counter < resultSet.getFetchSize() ) {

                    xml.append(ROW_START_BEGIN).append(++counter).append(ROW_START_END);

                    // The first column of the first row becomes the start position of the Range.
                    if (counter == 1) {
                        startRow = resultSet.getInt(1);
                    }

                    int numCols = metaData.getColumnCount();

                    for (int i=1; i<=numCols; i++) {
                        xml.append(START_TAG).append(metaData.getColumnName(i)).append(END_TAG);

                        if (resultSet.getString(i) != null) {
                            xml.append(XMLUtility.encode(resultSet.getString(i).trim()));
                        }

                        xml.append(CLOSE_TAG).append(metaData.getColumnName(i)).append(END_TAG);
                    }

                    xml.append(ROW_END);

                    totalCount = resultSet.getInt(1);
                }

                if ( counter == resultSet.getFetchSize() ) {
                    totalCount = resultSet.getInt(1);
                }


            }

            xml.append("</rowset>");
            xml.append("</glicApplication>");

            // Trace with fetch size 3 and first-column values 41 to 50: rows 41, 42 and 43 are
            // written, giving start 41, size 3 and boundary end 50. An empty set gives start 0,
            // size 0 and end 0.
            Range range = new Range();
            range.setStartPosition(startRow);
            range.setSize(counter);
            range.setBoundaryEnd(totalCount);

            xmlRsltSet = new XMLResultSet();
            xmlRsltSet.setResultXML( xml.toString() );
            xmlRsltSet.setRange( range );

            // The return value is fixed before the finally block runs, and that block still closes
            // resultSet.
            return xmlRsltSet;

        }
        catch (SQLException e) {

            GlicErrors errors = new GlicErrors();

            GlicError error = new GlicError(Internals.getInternalResources(),
                    "RESOURCE_ADAPTER_LAYER");

            errors.add(null,error);

            throw new GlicException(errors);
        }
        finally {

            try { resultSet.close(); }
            catch (Exception e) {};

        }
    }

}
