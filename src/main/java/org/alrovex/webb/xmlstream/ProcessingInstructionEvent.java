/*
 * Carries one processing instruction's target and text, as a Stream hands it to a DataListener;
 * both strings are kept exactly as given.
 */
package org.alrovex.webb.xmlstream;

/**
 * A ProcessingInstructionEvent carries a processing instruction's target and text.
 */
public class ProcessingInstructionEvent extends XMLStreamEvent
{
  private String target;
  private String text;

  public ProcessingInstructionEvent(Object source, String target, String text)
  {
    super(source);
    this.target = target;
    this.text = text;
  }

  public final String getTarget() { return target; }
  public final String getText() { return text; }
}
