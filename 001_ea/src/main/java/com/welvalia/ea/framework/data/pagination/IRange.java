package com.welvalia.ea.framework.data.pagination;

/**
 * ArrayList specific ranges implement this interface. The boundary corrections represents
 * adjustments have to be made to either the start or the end of a range.
 */
public interface IRange {
  public final static int BOUNDARY_START=1;
	
	public int getBoundaryStart();
	public int getBoundaryEnd();
	public int getStartPosition();
	public int getSize();

}
