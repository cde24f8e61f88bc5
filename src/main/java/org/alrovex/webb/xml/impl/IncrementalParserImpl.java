package org.alrovex.webb.xml.impl;

import javax.xml.stream.XMLStreamConstants;

import com.fasterxml.aalto.AsyncByteArrayFeeder;
import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.fasterxml.aalto.stax.InputFactoryImpl;

import org.alrovex.webb.xml.AttributeList;
import org.alrovex.webb.xml.DTDHandler;
import org.alrovex.webb.xml.DocumentHandler;
import org.alrovex.webb.xml.ErrorHandler;
import org.alrovex.webb.xml.HandlerBase;
import org.alrovex.webb.xml.IncrementalParser;
import org.alrovex.webb.xml.XMLException;
import org.alrovex.webb.xml.XMLParseException;

/**
 * IncrementalParser on top of Aalto's asynchronous byte-array reader.  Each piece is fed
 * to Aalto, then its events are taken and handed to the handler until Aalto needs more
 * input.  Aalto reads namespaces; the handler is given names as written, with their
 * prefix, and the namespace declarations as ordinary attributes.
 */
public class IncrementalParserImpl implements IncrementalParser
{
  /** just printouts */
  private static boolean debug = false;

  private final AsyncXMLStreamReader<AsyncByteArrayFeeder> reader =
    new InputFactoryImpl().createAsyncForByteArray();

  private DocumentHandler document_handler = new HandlerBase();

  /** open elements; text outside the root element is not character data */
  private int level = 0;

  public IncrementalParserImpl() { super(); }

  public static void setDebug(boolean flag) { debug = flag; }

  public void setDocumentHandler(DocumentHandler handler) { document_handler = handler; }
  /** DTDHandler and ErrorHandler define no events, so there is nothing to keep */
  public void setDTDHandler(DTDHandler handler) { }
  public void setErrorHandler(ErrorHandler handler) { }

  public void parse(byte [] buf, int off, int len, boolean end) throws XMLException
  {
    try
    {
      if (len > 0) reader.getInputFeeder().feedInput(buf, off, len);
      if (end) reader.getInputFeeder().endOfInput();
      int event;
      while (((event = reader.next()) != AsyncXMLStreamReader.EVENT_INCOMPLETE)
             && (event != XMLStreamConstants.END_DOCUMENT))
      {
        // a handler's Exception comes out wrapped; an Error goes through as it is
        try { fireEvent(event); }
        catch(XMLParseException bad) { throw bad; }
        catch(Exception ex) { throw new XMLException(ex); }
      }
    }
    catch(javax.xml.stream.XMLStreamException bad)
    {
      if (debug) System.err.println("IncrementalParserImpl.parse: " + bad.getMessage());
      throw new XMLParseException(bad.getMessage());
    }
  }

  /** hand the reader's current event to the document handler */
  private void fireEvent(int event) throws Exception
  {
    switch (event)
    {
      case XMLStreamConstants.START_ELEMENT:
      {
        int ns_count = reader.getNamespaceCount();
        int count = ns_count + reader.getAttributeCount();
        String [] names = new String[count];
        String [] values = new String[count];
        for (int i = 0 ; i < ns_count ; ++i)
        {
          String prefix = reader.getNamespacePrefix(i);
          names[i] = ((prefix == null) || (prefix.length() == 0)) ? "xmlns" : "xmlns:" + prefix;
          values[i] = reader.getNamespaceURI(i);
        }
        for (int i = ns_count ; i < count ; ++i)
        {
          names[i] = qualify(reader.getAttributePrefix(i - ns_count), reader.getAttributeLocalName(i - ns_count));
          values[i] = reader.getAttributeValue(i - ns_count);
        }
        String name = qualify(reader.getPrefix(), reader.getLocalName());
        if (debug) System.err.println("IncrementalParserImpl: <" + name + "> " + count + " attribute(s)");
        ++level;
        document_handler.startElement(name, new AttributeList(names, values));
        break;
      }
      case XMLStreamConstants.END_ELEMENT:
      {
        String name = qualify(reader.getPrefix(), reader.getLocalName());
        if (debug) System.err.println("IncrementalParserImpl: </" + name + ">");
        --level;
        document_handler.endElement(name);
        break;
      }
      case XMLStreamConstants.CHARACTERS:
      case XMLStreamConstants.CDATA:
      case XMLStreamConstants.SPACE:
        if (level > 0)
          document_handler.characters(reader.getTextCharacters(), reader.getTextStart(), reader.getTextLength());
        break;
      case XMLStreamConstants.PROCESSING_INSTRUCTION:
        document_handler.processingInstruction(reader.getPITarget(), reader.getPIData());
        break;
      case XMLStreamConstants.ENTITY_REFERENCE:
        // Aalto reports an entity it doesn't know; with no DTD, that is malformed input
        throw new XMLParseException("undeclared entity &" + reader.getLocalName() + ";");
      default:
        // the XML declaration, comments and the DTD give no event
        break;
    }
  }

  /** the name as written: prefix:local, or local alone */
  private static String qualify(String prefix, String local)
  {
    return ((prefix == null) || (prefix.length() == 0)) ? local : prefix + ":" + local;
  }
}
