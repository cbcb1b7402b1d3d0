package com.welvalia.ea.framework.view;

import com.welvalia.ea.framework.data.pagination.Range;

/**
 * This class will contain all the information used when creating Pagination XML
 * that will be returned to the view to display the navigation elements from.
 */
public class PaginationData {

	private int currentPage = 0;
	private int numberOfPages = 0;
	private int numberOfGroups = 0;
	private int pageSize = 10;
	private String clientSideFunction = "";
	private String action = "";
	private String actionForm = "";
	private int groupSize = 0;
	private boolean showPrevNext = true;
	private Range range;
	
	public static final String PAGE_NUMBER_FIELD = "pageNo";
	
	/**
	 * Sets the range and derives the page and group counts from it.
	 * A group size of 0 means all pages form a single group.
	 */
	public void setRange(final Range range) {
		this.range = range;
		// Page counts round up, so 25 records at 10 per page give 3 pages and a start position of
		// 21 gives page 3. A page size of 0 makes both results overflow.
		numberOfPages = (int )Math.ceil((double )range.getBoundaryEnd() / pageSize);
		currentPage = (int )Math.ceil((double )range.getStartPosition() / pageSize);
		// Group size must be set before the range; a value of 0 at this point becomes the page
		// count, so every page falls in one group.
		if(groupSize == 0) {
			groupSize = numberOfPages;
		}
		// With an empty range the page count is 0, group size stays 0, and 0/0 as a double is NaN,
		// which casts to 0 groups.
		numberOfGroups = (int ) Math.ceil((double )numberOfPages / groupSize);
	}
	
	public boolean showPrev() {
		if (currentPage > 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean showPrevGroup() {
		if(getCurrentGroup() > 1) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean showNext() {
		if (currentPage < numberOfPages) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean showNextGroup() {
		if (getCurrentGroup() < getNumberOfGroups()) {
			return true;
		} else {
			return false;
		}
	}
	

	public int getCurrentPage() {
		return currentPage;
	}
	
	/**
	 * Returns the size of the current page. The last page in the result set may contain fewer records
	 * than a complete page.
	 */
	public int getCurrentPageSize() {
	    if(currentPage < numberOfPages) {
	        return pageSize;
	    } else {
	        // The last page holds the remainder: 25 records at 10 per page leave 25 - 2*10 = 5 on
	        // page 3.
	        return range.getBoundaryEnd() - (currentPage - 1) * pageSize;
	    }
	}
	

	public int getCurrentGroup() {
		// Example: page 7 with groups of 5 is group 2.
		return (int )Math.ceil((double )currentPage / groupSize);
	}
	
	public int getNumberOfGroups() {
		return numberOfGroups;
	}

	/**
	 * Returns the number of pages in the current group; the last group may be partial.
	 */
	public int getPagesInCurrentGroup() {
		
		int pageCount = 0;

		// Zero groups or page 0 (no start position yet) yield no pages, which also avoids a
		// division by a zero group size.
		if(getNumberOfGroups() == 0 || getCurrentGroup() == 0) {
			pageCount = 0;
		} else if(getCurrentGroup() < getNumberOfGroups()) {
			pageCount = groupSize;
		} else {
			// The last group may be partial: 12 pages in groups of 5 leave 12 - 2*5 = 2 pages.
			pageCount = numberOfPages - (getNumberOfGroups() - 1)  * groupSize;
		}
		return pageCount;
	}
	
	
	/**
	 * @return Returns the actionForm.
	 */
	public String getActionForm() {
		return actionForm;
	}
	/**
	 * @param actionForm The actionForm to set.
	 */
	public void setActionForm(String actionForm) {
		this.actionForm = actionForm;
	}
	
	public String getAction() {
		return action;
	}
	
	public void setAction(String action) {
		this.action = action;
	}
	
	public String getClientSideFunction() {
		return clientSideFunction;
	}
	
	public void setClientSideFunction(String clientSideFunction) {
		this.clientSideFunction = clientSideFunction;
	}
	
	
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	
	public int getNumberOfPages() {
		return numberOfPages;
	}
	
	
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getGroupSize() {
		return groupSize;
	}
	public void setGroupSize(int groupSize) {
		this.groupSize = groupSize;
	}
	
	
	public Range getRange() {
		return range;
	}
}
