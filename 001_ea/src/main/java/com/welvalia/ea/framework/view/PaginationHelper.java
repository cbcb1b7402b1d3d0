/*
 * Builds the paging navigation XML for a PaginationData and splices it into a result document.
 * getPageNavigationXML writes a pagingData root holding the settings as child elements. It then
 * adds page elements for the previous group, the previous page, each page of the current group,
 * the next page and the next group, in that order, each only when PaginationData allows it.
 * addNavigation places that string directly before the first rowset tag of an XMLResultSet's XML.
 */
package com.welvalia.ea.framework.view;

import com.welvalia.ea.framework.util.XMLResultSet;

public class PaginationHelper {

	/** paging data element **/
	public static final String ELEM_PAGING_DATA = "pagingData";
	/** page element **/
	public static final String ELEM_PAGE = "page";
	public static final String ELEM_SCRIPT = "script";
	public static final String ELEM_ACTION = "action";
	public static final String ELEM_FORM = "form";
	public static final String ELEM_GROUP_SIZE = "groupSize";
	public static final String ELEM_CURRENT_PAGE = "currentPage";
	public static final String ELEM_RECORD_COUNT = "recordCount";
	public static final String ELEM_PAGE_SIZE = "pageSize";
	
	/** number attribute **/
	public static final String ATTR_NUM = " num=\"";
	/**
	 * Attribute prefixes carry a leading space and the opening quote, and SYNT_ATTR_CLOSE adds the
	 * closing quote and a space, so a next link for page 4 comes out as <page num="4"  nav="next"
	 * />.
	 */
	public static final String ATTR_NAV = " nav=\"";
	public static final String ATTR_TYPE = " type=\"";

	public static final String ATTV_PREV = "prev";
	public static final String ATTV_NEXT = "next";
	public static final String ATTV_GROUP = "group";
	public static final String ATTV_CURRENT = "current";
	
	public static final String SYNT_BEGIN = "<";
	public static final String SYNT_END = ">";
	public static final String SYNT_CLOSE_END = "/>";
	public static final String SYNT_CLOSE_BEGIN = "</";
	public static final String SYNT_ATTR_CLOSE = "\" ";
	
	public static final String INSERT_BEFORE_ELEMENT = "<rowset>";
	
	/**
	 * Builds the paging navigation XML for the given pagination data.
	 */
	public static String getPageNavigationXML(PaginationData pagingData) {

		// The helpers below append to this buffer in call order, so the order of calls in this
		// method is the order of the elements in the output.
		StringBuffer xml = new StringBuffer();
		
		addPagingRoot(xml);
		// Values are appended as given, so the empty-string defaults in PaginationData give empty
		// elements such as <form></form>.
		addElement(xml, ELEM_FORM, pagingData.getActionForm());
		addElement(xml, ELEM_ACTION, pagingData.getAction());
		addElement(xml, ELEM_SCRIPT, pagingData.getClientSideFunction());
		addElement(xml, ELEM_GROUP_SIZE, String.valueOf(pagingData.getGroupSize()));
		addElement(xml, ELEM_CURRENT_PAGE, String.valueOf(pagingData.getCurrentPage()));
		// This calls getRange(), so setRange must have been called on the data first; the record
		// count written is the range's boundary end.
		addElement(xml, ELEM_RECORD_COUNT, String.valueOf(pagingData.getRange().getBoundaryEnd()));
		addElement(xml, ELEM_PAGE_SIZE, String.valueOf(pagingData.getPageSize()));

		// Construct the Navigation string
		// Add Prev Group Navigation
		if(pagingData.showPrevGroup()) {
			// Add Prev Group Page Navigation Element
			addPrevPageGroup(xml, (pagingData.getCurrentGroup() - 2) * pagingData.getGroupSize() + 1);
		}

		// Add Previous Page Navigation Element
		if(pagingData.showPrev()) {
			// Add Prev Page Navigation Element
			addPrevPage(xml, pagingData.getCurrentPage() - 1);
		}

		// Only add the Current Group if we have more than one page
		if (pagingData.getNumberOfPages() > 1) {
			
			// Add Pages in the current group
			for (int i = 1; i <= pagingData.getPagesInCurrentGroup(); i++) {
				// Pages of the current group start at (currentGroup-1)*groupSize+1. With groupSize
				// 5 and currentPage 12, currentGroup is ceil(12/5)=3, so pages 11 to 15 are listed
				// for a full group, and the previous-group link above points to (3-2)*5+1=6.
				addPage(xml, i + (pagingData.getCurrentGroup() - 1) * pagingData.getGroupSize());
			}
		}
		
		// Add Next Page "Navigation"
		if(pagingData.showNext()) {
			// Add Next Page Navigation Element
			addNextPage(xml, pagingData.getCurrentPage() + 1);
		}
		
		// The next-group link targets the first page of the following group,
		// currentGroup*groupSize+1, which is 16 in the example above.
		if(pagingData.showNextGroup()) {
			// Add Next Group Page Navigation Element
			addNextPageGroup(xml, pagingData.getCurrentGroup() * pagingData.getGroupSize() + 1);
		}
		closePagingRoot(xml);
		return xml.toString();
	}

	/**
	 * A plain page link holds only the number; the prev and next helpers add a nav attribute, and
	 * the group helpers also add type="group".
	 */
	private static void addPage(StringBuffer buf, int num) {
		buf.append(SYNT_BEGIN).append(ELEM_PAGE);
		buf.append(ATTR_NUM).append(String.valueOf(num)).append(SYNT_ATTR_CLOSE);
		buf.append(SYNT_CLOSE_END);
	}
	
	private static void addPrevPageGroup(StringBuffer buf, int num) {
		buf.append(SYNT_BEGIN).append(ELEM_PAGE);
		buf.append(ATTR_NUM).append(String.valueOf(num)).append(SYNT_ATTR_CLOSE);
		buf.append(ATTR_NAV).append(ATTV_PREV).append(SYNT_ATTR_CLOSE);
		buf.append(ATTR_TYPE).append(ATTV_GROUP).append(SYNT_ATTR_CLOSE);
		buf.append(SYNT_CLOSE_END);
	}

	private static void addNextPageGroup(StringBuffer buf, int num) {
		buf.append(SYNT_BEGIN).append(ELEM_PAGE);
		buf.append(ATTR_NUM).append(String.valueOf(num)).append(SYNT_ATTR_CLOSE);
		buf.append(ATTR_NAV).append(ATTV_NEXT).append(SYNT_ATTR_CLOSE);
		buf.append(ATTR_TYPE).append(ATTV_GROUP).append(SYNT_ATTR_CLOSE);
		buf.append(SYNT_CLOSE_END);
	}

	private static void addPrevPage(StringBuffer buf, int num) {
		buf.append(SYNT_BEGIN).append(ELEM_PAGE);
		buf.append(ATTR_NUM).append(String.valueOf(num)).append(SYNT_ATTR_CLOSE);
		buf.append(ATTR_NAV).append(ATTV_PREV).append(SYNT_ATTR_CLOSE);
		buf.append(SYNT_CLOSE_END);
	}

	private static void addNextPage(StringBuffer buf, int num) {
		buf.append(SYNT_BEGIN).append(ELEM_PAGE);

		buf.append(ATTR_NUM).append(String.valueOf(num)).append(SYNT_ATTR_CLOSE);
		buf.append(ATTR_NAV).append(ATTV_NEXT).append(SYNT_ATTR_CLOSE);
		buf.append(SYNT_CLOSE_END);
	}

	private static void addPagingRoot(StringBuffer buf) {
		buf.append(SYNT_BEGIN).append(ELEM_PAGING_DATA).append(SYNT_END);
	}

	private static void closePagingRoot(StringBuffer buf) {
		buf.append(SYNT_CLOSE_BEGIN).append(ELEM_PAGING_DATA).append(SYNT_END);
	}



	private static void addElement(StringBuffer buf, String name, String value) {
		buf.append(SYNT_BEGIN).append(name).append(SYNT_END);
		buf.append(value);
		buf.append(SYNT_CLOSE_BEGIN).append(name).append(SYNT_END);
	}
	

	
	/**
	 * This method adds the navigation String to the Result XML 
	 * @param xml
	 * @param pagingData
	 */
	public static String addNavigation(XMLResultSet xml, PaginationData pagingData) {
		String navigationString = getPageNavigationXML(pagingData);
		StringBuffer resultXML = new StringBuffer(xml.getResultXML());
		// The offset is taken from the original string, and replace with equal start and end
		// inserts without removing anything; if the XML has no <rowset>, indexOf gives -1 and
		// replace throws StringIndexOutOfBoundsException.
		int insertPosition = xml.getResultXML().indexOf(INSERT_BEFORE_ELEMENT);
		resultXML.replace(insertPosition, insertPosition, navigationString);
		return resultXML.toString();
	}


}
