package org.alrovex.webb.xml;

/**
 * Receives error events from an IncrementalParser.  Malformed input is reported by
 * parse() throwing XMLParseException, so no event is defined.
 */
public interface ErrorHandler
{
}
