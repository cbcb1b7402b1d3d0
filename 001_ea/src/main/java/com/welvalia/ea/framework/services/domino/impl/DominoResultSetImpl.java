/*
 * Builds a paged XML summary of a Domino query result. setData, setCount and setParent fill in the
 * state first. getData reads the start record and page size from the parent query, caps the page
 * size, and passes both to getRangeData. getRangeData wraps the first data element in a ROOTDOC
 * element and appends a PARAMETERS element carrying RECFROM, RECTO and TOTALCOUNT.
 */
package com.welvalia.ea.framework.services.domino.impl;

import com.welvalia.ea.framework.services.domino.DominoQuery;
import com.welvalia.ea.framework.services.domino.DominoResultSet;

import java.util.List;

public class DominoResultSetImpl implements DominoResultSet {

	/**
	 * Only the first element is used, through its toString, as the body inside ROOTDOC, so the
	 * list must be non-empty before getRangeData runs.
	 */
	private List data;
	/**
	 * The total record count reported as TOTALCOUNT and used to clamp RECTO; it is set separately
	 * and is not derived from the list.
	 */
	private int count;
	/**
	 * Supplies the start record and page size to getData, so it must be set before that call.
	 */
	private DominoQuery parent;

	/* (non-Javadoc)
	 * @see com.welvalia.ea.framework.services.domino.DominoResultSet#getData()
	 */
	public final String getData() throws Exception{
		int nStart = parent.getStartRecord();
		int nCount = parent.getCount();
		// A page size of 0 or above 100 becomes 100; for example, 250 gives 100 and 30 stays 30.
		if(nCount > 100 || nCount == 0){
			nCount = 100;
		}
		return getRangeData(nStart, nCount);
	} 

	/* (non-Javadoc)
	 * @see com.welvalia.ea.framework.services.domino.DominoResultSet#getRangeData(int, int)
	 */
	public final String getRangeData(int start, int count) throws Exception{
		if(start <= 0){
			throw new Exception("Start should be greater than zero");
		}
		
		if(count <= 0){
			throw new Exception("Count should be greater than zero");
		}
		int nRecToShow = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("<ROOTDOC>");
		sb.append(this.data.get(0).toString());

		// The number of records shown is the smaller of the requested count and the total; for
		// example, a total of 12 and a count of 20 gives 12.
		if(count > this.getCount()){
			nRecToShow = this.getCount() == 0 ? 0 : this.getCount();
		}else{
			nRecToShow = count == 0 ? 0 : count;
		}
		
        if(nRecToShow != 0){
        	sb.append(new StringBuffer("<PARAMETERS RECFROM='").append(start).append("' ").toString());
        	// RECTO is start plus shown minus one, clamped to the total: start 5, shown 10 and
        	// total 12 give 5+9=14, so RECTO becomes 12.
        	if((start + (nRecToShow - 1)) > getCount()){
        		sb.append(new StringBuffer(" RECTO='").append(new Integer(this.getCount()).toString()).append("' ").toString());
        	}else{
        		sb.append(new StringBuffer(" RECTO='").append(new Integer(start + (nRecToShow - 1)).toString()).append("' ").toString());
        	}
	    }else{
	    	// With a total of zero, the range is reported as 0 to 0 whatever start was passed.
	    	sb.append("\n<PARAMETERS RECFROM='0' ");
	    	sb.append(" RECTO='0' ");
	    }
        
        sb.append(new StringBuffer(" TOTALCOUNT='").append(this.getCount()).append("' ").toString());
        sb.append("/>"); 
        sb.append("</ROOTDOC>");
        
        return sb.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.welvalia.ea.framework.services.domino.DominoResultSet#getCount()
	 */
	public final int getCount() throws Exception{
        return this.count;
	}
	
	/* (non-Javadoc)
	 * @see com.welvalia.ea.framework.services.domino.DominoResultSet#setData(java.util.List)
	 */
	public final void setData(List data) {
		this.data = data;
	}

	/* (non-Javadoc)
	 * @see com.welvalia.ea.framework.services.domino.DominoResultSet#setCount(int)
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/* (non-Javadoc)
	 * @see com.welvalia.ea.framework.services.domino.DominoResultSet#getParent()
	 */
	public DominoQuery getParent() {
		return parent;
	}

	/* (non-Javadoc)
	 * @see com.welvalia.ea.framework.services.domino.DominoResultSet#setParent(com.welvalia.ea.framework.services.domino.DominoQuery)
	 */
	public void setParent(DominoQuery parent) {
		this.parent = parent;
	}

}
