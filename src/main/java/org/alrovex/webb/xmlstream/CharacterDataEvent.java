package org.alrovex.webb.xmlstream;

/**
 * A CharacterDataEvent carries a run of text; the characters are copied, since the
 * parser reuses its buffer.
 */
public class CharacterDataEvent extends XMLStreamEvent
{
  private String text;

  public CharacterDataEvent(Object source, char [] ch, int offset, int len)
  {
    super(source);
    text = new String(ch, offset, len);
  }

  /** append the characters to buf */
  public final void appendToBuffer(StringBuffer buf) { buf.append(text); }
}
