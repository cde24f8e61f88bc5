package org.alrovex.webb.xmlstream;

import java.util.EventListener;

/**
 * Notified of the XML events a Stream parses below its root element.
 */
public interface DataListener extends EventListener
{
  public void startElement(ElementDataEvent evt) throws Exception;
  public void endElement(ElementDataEvent evt) throws Exception;
  public void characterData(CharacterDataEvent evt) throws Exception;
  public void processingInstruction(ProcessingInstructionEvent evt) throws Exception;
}
