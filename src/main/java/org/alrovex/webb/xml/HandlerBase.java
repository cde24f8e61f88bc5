package org.alrovex.webb.xml;

/**
 * Implements the three handler interfaces with methods that do nothing; extend it and
 * override what you need.
 */
public class HandlerBase implements DocumentHandler, DTDHandler, ErrorHandler
{
  public HandlerBase() { super(); }

  public void startElement(String name, AttributeList attlist) throws Exception { }
  public void endElement(String name) throws Exception { }
  public void characters(char [] ch, int offset, int length) throws Exception { }
  public void processingInstruction(String target, String data) throws Exception { }
}
