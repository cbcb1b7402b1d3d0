package com.welvalia.ea.framework.data.pagination;

import java.io.Serializable;

/**
 * A page of a larger list: where it starts, how many items it holds and how many items the whole
 * list has (the boundary end).
 */
public class Range implements IRange, Serializable {

	private int startPosition;
	private int size;
	private int boundaryEnd;

	public int getBoundaryStart() {
		return IRange.BOUNDARY_START;
	}

	public int getBoundaryEnd() {
		return boundaryEnd;
	}

	public void setBoundaryEnd(int boundaryEnd) {
		this.boundaryEnd = boundaryEnd;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
