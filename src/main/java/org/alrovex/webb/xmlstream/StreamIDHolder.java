package org.alrovex.webb.xmlstream;

/**
 * The StreamIDHolder interface reveals a getID() method for the 
 * Stream object that implements it.
 */
public interface StreamIDHolder
{
  /** Gets the stream ID string
   * @return stream ID string */
  public String getID();
}
