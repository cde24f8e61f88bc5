package org.alrovex.webb.xmlstream;

/**
 * A DataListener that does nothing; extend it and override what you need.
 */
public class DataListenerAdapter implements DataListener
{
  public DataListenerAdapter() { super(); }

  public void startElement(ElementDataEvent evt) throws Exception { }
  public void endElement(ElementDataEvent evt) throws Exception { }
  public void characterData(CharacterDataEvent evt) throws Exception { }
  public void processingInstruction(ProcessingInstructionEvent evt) throws Exception { }
}
