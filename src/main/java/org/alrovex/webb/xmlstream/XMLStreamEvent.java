package org.alrovex.webb.xmlstream;

import java.util.EventObject;

/**
 * A generic event received by the XMLStream lib
 */
public class XMLStreamEvent extends EventObject
{
  /**
   * Every event fired by Stream passes that Stream as the source.
   */
  public XMLStreamEvent(Object source) { super(source); }
}
