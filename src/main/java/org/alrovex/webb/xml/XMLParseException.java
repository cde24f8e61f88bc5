package org.alrovex.webb.xml;

/**
 * Thrown out of IncrementalParser.parse() on malformed input.
 */
public class XMLParseException extends XMLException
{
  public XMLParseException(String msg) { super(msg); }
}
