package org.alrovex.webb.xml;

/**
 * Receives the document's content events from an IncrementalParser.  Element names are
 * given as written, with their prefix; namespace declarations come as ordinary attributes.
 */
public interface DocumentHandler
{
  public void startElement(String name, AttributeList attlist) throws Exception;
  public void endElement(String name) throws Exception;
  public void characters(char [] ch, int offset, int length) throws Exception;
  public void processingInstruction(String target, String data) throws Exception;
}
