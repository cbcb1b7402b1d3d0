/*
 * Describes one named output field of a CICS commarea by a one-based starting position and a
 * length, which CICSService uses to cut the field from the response text and wrap it in an element
 * of the same name. After freeze, setParent throws IllegalStateException, while the other setters
 * stay open.
 */
package com.welvalia.ea.framework.services.cics;

//TODO get rid of CICS references???
public class CICSOutputConfig
{

  private String name = null;
  private int startingPosition = 0;
  private int length = 0;
  private CICSService parent;
  private boolean configured = false;

  public CICSOutputConfig()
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
