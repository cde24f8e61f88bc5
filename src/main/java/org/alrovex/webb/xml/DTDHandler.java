package org.alrovex.webb.xml;

/**
 * Receives DTD events from an IncrementalParser.  An XML stream has no DTD, so no
 * event is defined.
 */
public interface DTDHandler
{
}
