package com.welvalia.ea.framework.services.domino;

import java.util.List;

public interface DominoResultSet {

	public void setCount(int aCount);

	/**
	 * Gets the number of documents in the collection
	 * 
	 * @return The number of documents in the collection
	 * @throws Exception
	 *             cannot retrieve document collection
	 */
	public int getCount() throws Exception;

	/**
	 * Gets the documents in the given range of the document collection
	 * 
	 * @param start
	 * 		Start Position(1 index based)
	 * @param end
	 * 		End Position(1 index based)
	 * 	
	 * @return The Document in the collection as String
	 * @throws Exception
	 *             Call to this method failed due to a exception
	 */
	public String getRangeData(int start, int end) throws Exception;

	/**
	 * Gets the documents from the document collection
	 * 
	 * @return The Documents in the collection
	 * @throws Exception
	 *             Call to this method failed due to a exception
	 */
	public String getData() throws Exception;

	/**
	 * Sets the collection documents reference
	 * 
	 * @param aData
	 *            Reference to a collection of documents
	 */
	public void setData(List aData);

	/**
	 * Sets the parent DominoQuery object
	 * 
	 * @param aParent
	 *            The DominoQuery object
	 */
	public void setParent(DominoQuery aParent);

}
