/*
 * Holds where one named input field sits in a CICS commarea: a one-based starting position and a
 * length in bytes, which CICSService uses to place an encoded value. After freeze is called,
 * setParent throws IllegalStateException, but name, position and length can still be changed.
 */
package com.welvalia.ea.framework.services.cics;

public class CICSInputConfig
{

  private String name = null;
  private int startingPosition = 0;
  private int length = 0;
  private CICSService parent;

  private boolean configured = false;

  public CICSInputConfig()
  {
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return this.name;
  }

  public void setStartingPosition(int startingPosition)
  {
    this.startingPosition = startingPosition;
  }

  public int getStartingPosition()
  {
    return this.startingPosition;
  }

  public void setLength(int length)
  {
    this.length = length;
  }

  public int getLength()
  {
    return this.length;
  }

  public CICSService getParent()
  {
    return parent;
  }

  public void setParent(CICSService parent)
  {
    if (configured)
    {
      throw new IllegalStateException("Configuration is frozen");
    }
    this.parent = parent;
  }

  public void freeze()
  {
    this.configured = true;
  }

}
