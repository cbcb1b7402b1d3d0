package com.welvalia.ea.framework.services.domino;

import com.welvalia.ea.framework.services.domino.impl.DominoResultSetImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewColumn;

public class DominoQuery implements IDominoConstants {

	private String name;

	private IDominoProduct parent;

	private String queryText;

	private int start = 1;

	private int count = 10;

	private int totalQueryResultCount = 0;

	/**
	 * Sets the 1 based Start Record from which the query result should start .
	 * 
	 * @param start
	 */
	public final void setStartRecord(int start) {
		this.start = start;
	}

	/**
	 * get the 1 based Start Record from which the query result should start.
	 * 
	 * @return The start record
	 */
	public final int getStartRecord() {
		return this.start;
	}

	/**
	 * Sets the maximum number of records the query result should return.
	 * 
	 * @param count
	 */
	public final void setResultCount(int count) {
		this.count = count;
	}

	/**
	 * get the maximum number of records the query result should return.
	 * 
	 * @return The result count
	 */
	public final int getResultCount() {
		return this.count;
	}

	/**
	 * Sets the name of the query.
	 * 
	 * @param name
	 *            The name of the query
	 * @throws Exception
	 *             When name is null or empty.
	 */
	public final void setName(String name) throws Exception {
		validateParameter(name);
		this.name = name;
	}

	/**
	 * Gets the name of the query.
	 * 
	 * @return The name of the query
	 */
	public final String getName() throws Exception {
		return this.name;
	}

	/**
	 * Gets the parent IDomino object.
	 * 
	 * @return The IDomino object
	 */
	public final IDominoProduct getParent() {
		return this.parent;
	}

	/**
	 * Sets the parent IDomino object.
	 * 
	 * @param parent
	 *            The IDomino object
	 * @throws Exception
	 *             When parent is null
	 */
	public final void setParent(IDominoProduct parent) throws Exception {
		validateParameter(parent);
		this.parent = parent;
	}

	/**
	 * Sets the query text.
	 * 
	 * @param queryText
	 *            The query text
	 */
	public final void setText(String queryText) {
		this.queryText = queryText;
	}

	/**
	 * Gets the query text.
	 * 
	 * @return The query text
	 */
	public String getText() {
		return this.queryText;

	}

	/**
	 * Get the processed query text for DB calls
	 * 
	 * @param paramMap
	 * @return The query text
	 */
	public final String getActualQuery(Map paramMap) {

		return this.queryText;
	}

	/**
	 * Executes the currently stored query text, and returns the result set
	 * 
	 * @return The result set
	 * @throws NotesException
	 *             When LN throws a exception
	 * @throws Exception
	 *             When this method fails due to any other issue
	 */
	public DominoResultSet execute(Map paramMap, Session ns,
			List fields) throws NotesException, Exception {
		String strDatabase = getDatabasePath(ns);
		String strView = parent.getViewType();
		Database db = ns.getDatabase("", strDatabase);
		// This condition checks if the view type is empty then execute the database call and if not execute the view call
		if (strView != null && strView.length() > 0) {
			DominoResultSet dominoResultSet = viewExecute(paramMap, ns, fields, db);
			Vector vec = new Vector();
			vec.add(db);
			if (ns != null) {
				//recycle all Domino objects
				ns.recycle(vec);
			}
			paramMap = null;
			fields = null;
			return dominoResultSet;
		} else {
			DominoResultSet dominoResultSet = dbExecute(paramMap, ns, fields, db);
			Vector vec = new Vector();
			vec.add(db);
			if (ns != null) {
				//recycle all Domino objects
				ns.recycle(vec);
			}
			paramMap = null;
			fields = null;
			return dominoResultSet;
		}
	}

	/**
	 * The path of the configured database, or of the session user's mail file when the query
	 * names no database type.
	 */
	private String getDatabasePath(Session ns) throws Exception {
		String strDatabase = parent.getDatabaseType();
		if (strDatabase == null) {
			DbDirectory lDbDir = ns.getDbDirectory(ns.getServerName());
			strDatabase = lDbDir.openMailDatabase().getFilePath();
		}
		return strDatabase;
	}

	/**
	 * Executes the currently stored query text on the view.
	 * 
	 * @param paramMap 
	 * 	Parameter Map to be replaced against query
	 * @param ns 
	 * 	Domino Session Object
	 * @param fields 
	 * 	Fields to be used if result type is not XML
	 * @param db
	 * 	Domino Database Object
	 * @return
	 * 	DominoResultSet
	 * 	The matching view data
	 * @throws Exception
	 *             Call to this method failed due to a exception
	 */
	private DominoResultSet viewExecute(Map paramMap, Session ns,
			List fields, Database db) throws NotesException, Exception {
		StringBuffer sbResultSet = new StringBuffer();
		DominoResultSet resultSet = new DominoResultSetImpl();
		resultSet.setParent(this);
		String strView = parent.getViewType();
		View view = db.getView(strView);
		if (this.queryText != null && this.queryText.trim().length() > 0) {
			Object[] paramArray = paramMap.values().toArray();
			this.totalQueryResultCount = view.FTSearch(DominoUtils.replaceParameters(this.queryText,paramArray));
		} else {
			this.totalQueryResultCount = view.getAllEntries().getCount();
		}
		resultSet.setCount(this.totalQueryResultCount);
		if (this.getStartRecord() == 0) {
			this.setStartRecord(1);
		}
		Document doc = null;
		doc = view.getNthDocument(this.getStartRecord());
		ArrayList data = new ArrayList();
		int loopCount = 0;

		if (doc != null && fields == null) {
			Vector fieldsVector = view.getColumns();
			ViewColumn viewColumn;
			Iterator fieldsIterator = fieldsVector.iterator();
			fields = new ArrayList();
			while (fieldsIterator.hasNext()) {
				viewColumn = (ViewColumn) fieldsIterator.next();
				if(!viewColumn.isHidden()) {
					fields.add(viewColumn.getItemName());
				}
			}
		}

		if (this.getResultCount() > 10) {
			while (doc != null && loopCount < this.getResultCount()) {
				sbResultSet.append(doc.generateXML());
				doc = view.getNextDocument(doc);
				loopCount++;
			}
		} else {
			while (doc != null && loopCount < this.getResultCount()) {
				Map hashNew = new HashMap();
				for (int i = 0; i < fields.size(); i++) {
					if (((String) fields.get(i)).startsWith("@")) {
						Method method = doc.getClass().getMethod((((String) fields.get(i)).substring(1)), null);
						Object obj = method.invoke(doc, null);
						String value = obj.toString();
						value = new StringBuffer("<text>").append(value).append("</text>").toString();
						hashNew.put(((String) fields.get(i)).substring(1), value);
					} else if (((String) fields.get(i)) != null) {
						String strField = ((String) fields.get(i));
						if(doc.getFirstItem((String) fields.get(i)) == null) {
							hashNew.put(strField, "<text></text>");
						} else {
							int nType = doc.getFirstItem((String) fields.get(i)).getType();
							String strValue = DominoUtils.convertItemToString(doc.getItemValue(strField),nType);
							hashNew.put(strField, strValue);
						}
					} else {
						hashNew.put(((String) fields.get(i)), "");
					}
				}
				sbResultSet.append(generateCustomXML(hashNew));
				doc = view.getNextDocument(doc);
				loopCount++;
			}
		}
		data.add(sbResultSet.toString());
		resultSet.setData(data);
		view.clear();
		return resultSet;
	}

	/**
	 * Executes the currently stored query text on the database
	 * 
	 * @param paramMap
	 * 	Parameter Map to be replaced against query
	 * @param ns
	 * 	Domino Session Object
	 * @param fields
	 * 	Fields to be used if result type is not XML
	 * @param db
	 * 	Domino Database Object
	 * @return 
	 * 	DominoResultSet
	 * 	The matching database data
	 * @throws Exception
	 *             Call to this method failed due to a exception
	 */
	private DominoResultSet dbExecute(Map paramMap, Session ns,
			List fields, Database db) throws NotesException, Exception {
		StringBuffer sbResultSet = new StringBuffer();
		boolean isFieldSpecified = false;
		DominoResultSet resultSet = new DominoResultSetImpl();
		resultSet.setParent(this);
		DocumentCollection dc = null;

		if (this.queryText != null && this.queryText.trim().length() > 0) {
			Object[] paramArray = paramMap.values().toArray();
			dc = db.FTSearch(DominoUtils.replaceParameters(this.queryText,paramArray));
			this.totalQueryResultCount = dc.getCount();
		} else {
			dc = db.getAllDocuments();
			this.totalQueryResultCount = db.getAllDocuments().getCount();
		}

		resultSet.setCount(this.totalQueryResultCount);
		if (this.getStartRecord() == 0) {
			this.setStartRecord(1);
		}
		Document doc = null;
		doc = dc.getNthDocument(this.getStartRecord());
		ArrayList data = new ArrayList();
		int loopCount = 0;

		if (doc != null && fields != null) {
			isFieldSpecified = true;
		}

		if (!isFieldSpecified || this.getResultCount() > 10) {
			while (doc != null && loopCount < this.getResultCount()) {
				sbResultSet.append(doc.generateXML());
				doc = dc.getNextDocument();
				loopCount++;
			}
		} else {
			int nullFieldCounter = 0;
			while (doc != null && loopCount < this.getResultCount()) {
				Map hashNew = new HashMap();
				for (int i = 0; i < fields.size(); i++) {
					if (((String) fields.get(i)).startsWith("@")) {
						Method method = doc.getClass().getMethod((((String) fields.get(i)).substring(1)), null);
						Object obj = method.invoke(doc, null);
						String value = obj.toString();
						value = new StringBuffer("<text>").append(value).append("</text>").toString();
						hashNew.put(((String) fields.get(i)).substring(1), value);
					} else if (((String) fields.get(i)) != null) {
						String strField = ((String) fields.get(i));
						if(doc.getFirstItem((String) fields.get(i)) == null) {
							hashNew.put(strField, "<text></text>");
						} else {
							int nType = doc.getFirstItem((String) fields.get(i)).getType();
							String strValue = doc.getItemValueString((String) fields.get(i)) == null ? "" : DominoUtils.convertItemToString(doc.getItemValue(strField),nType);
							hashNew.put(strField, strValue);
						}
					} else {
						hashNew.put(((String) fields.get(i)), " ");
						nullFieldCounter++;
					}
				}
				if (nullFieldCounter < fields.size()) {
					sbResultSet.append(generateCustomXML(hashNew));
				}
				nullFieldCounter = 0;
				doc = dc.getNextDocument();
				loopCount++;
			}
		}
		data.add(sbResultSet.toString());
		resultSet.setData(data);

		return resultSet;
	}

	/**
	 * Gets the total number of documents matched by the last executed query
	 * 
	 * @return The number of matching documents
	 * @throws Exception
	 *             Call to this method failed due to a exception
	 */
	public final int getCount() throws Exception {
		return this.totalQueryResultCount;
	}

	/**
	 * Returns the value of a single field of the document with the given UNID
	 * 
	 * @param documentId
	 * 	The UNID of the Document to be retrieved
	 * @param ns
	 * 	Domino Session Object
	 * @param fieldName
	 * 	Name of the field to be returned
	 * @return
	 * 	The field value as String, empty if the document is not found
	 */
	public final String getDocumentById(String documentId, Session ns, String fieldName) throws NotesException,Exception {
		String strDatabase = getDatabasePath(ns);
		StringBuffer sbResultSet = new StringBuffer();
		Database db = ns.getDatabase("", strDatabase);
		Document doc = db.getDocumentByUNID(documentId);
		if(doc != null) {
			sbResultSet.append(doc.getItemValueString(fieldName));
		}
		Vector vec = new Vector();
		vec.add(db);
		if (ns != null) {
			//recycle all Domino objects
			ns.recycle(vec);
		}
		return sbResultSet.toString();
	}
	
	/**
	 * Returns the XML of the document with the given UNID
	 * 
	 * @param documentId
	 * 	The UNID of the Document to be retrieved
	 * @param ns
	 * 	Domino Session Object
	 * @param arrFields
	 * 	Names of the fields to be returned, or null for the whole document
	 * @return
	 * 	XML as String, empty if the document is not found
	 */
	public final String getDocumentById(String documentId, Session ns, ArrayList arrFields) throws NotesException, Exception {
		String strDatabase = getDatabasePath(ns);
		Database db = ns.getDatabase("", strDatabase);
		Document doc = db.getDocumentByUNID(documentId);
		StringBuffer sbResultSet = new StringBuffer();
		boolean isFieldSpecified = false;
		if(doc != null && arrFields != null) {
			isFieldSpecified = true;
		}
		if(!isFieldSpecified) {
			if(doc != null) {
				sbResultSet.append(doc.generateXML());
			}
		}
		else {
			int nullFieldCounter = 0;
			if(doc != null) {
				Map hashNew = new HashMap();
				for (int i = 0; i < arrFields.size(); i++) {
					if (((String) arrFields.get(i)).startsWith("@")) {
						Method method = doc.getClass().getMethod((((String) arrFields.get(i)).substring(1)), null);
						Object obj = method.invoke(doc, null);
						String value = obj.toString();
						value = new StringBuffer("<text>").append(value).append("</text>").toString();
						hashNew.put(((String) arrFields.get(i)).substring(1), value);
					} else if (((String) arrFields.get(i)) != null) {
						String strField = ((String) arrFields.get(i));
						if(doc.getFirstItem((String) arrFields.get(i)) == null) {
							hashNew.put(strField, "<text></text>");
						} else {
							int nType = doc.getFirstItem((String) arrFields.get(i)).getType();
							String strValue = doc.getItemValueString((String) arrFields.get(i)) == null ? "" : DominoUtils.convertItemToString(doc.getItemValue(strField),nType);
							hashNew.put(strField, strValue);
						}
					} else {
						hashNew.put(((String) arrFields.get(i)), " ");
						nullFieldCounter++;
					}
				}
				if (nullFieldCounter < arrFields.size()) {
					sbResultSet.append(generateCustomXML(hashNew));
				}
			}
		}
		Vector vec = new Vector();
		vec.add(db);
		if (ns != null) {
			//recycle all Domino objects
			ns.recycle(vec);
		}
		return sbResultSet.toString();
	}

	/**
	 * Helper to make sure its a valid parameter
	 * 
	 * @param param
	 *            the parameter object to check for validity
	 * @throws Exception
	 *             When parameter is null, or in case of string, blank
	 */
	private void validateParameter(Object param) throws Exception {
		if (param == null) {
			throw new Exception("Parameter cannot be null");
		}
		if ((param instanceof String) && ((String) param).trim().length() == 0) {
			throw new Exception("Parameter cannot be blank");
		}
	}
	
	private StringBuffer generateCustomXML(Map hashDoc) {
		StringBuffer sb = new StringBuffer();
		sb.append("<document>");
		Set keySet = hashDoc.keySet();
		Iterator keyIterator = keySet.iterator();
		while (keyIterator.hasNext()) {
			String fieldName = (String) keyIterator.next();
			sb.append(new StringBuffer("<item name='").append(fieldName).append("'>").toString());
			if (hashDoc.get(fieldName) != null) {
				String strTemp1 = (String) hashDoc.get(fieldName);
				if (strTemp1.indexOf("\"") > -1) {
					sb.append(strTemp1);
				} else {
					sb.append((String) hashDoc.get(fieldName));
				}
			} else {
				sb.append(hashDoc.get(fieldName));
			}
			sb.append("</item>");
		}
		sb.append("</document>");
		return sb;
	}

}
