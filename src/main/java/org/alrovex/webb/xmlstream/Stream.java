package org.alrovex.webb.xmlstream;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

import org.alrovex.webb.xml.AttributeList;
import org.alrovex.webb.xml.HandlerBase;
import org.alrovex.webb.xml.IncrementalParser;
import org.alrovex.webb.xml.XMLException;
import org.alrovex.webb.xml.XMLParseException;
import org.alrovex.webb.xml.impl.IncrementalParserImpl;

/**
 * <p>
 * The Stream object is the protocol engine of the xmlstream packages: it writes stream
 * data to the transport and draws events out of an incremental XML parser fed from it.
 * It is an abstract reference implementation of an XML stream.  Subclasses are responsible
 * for actual data transport by implementing read() and write().
 * </p>
 * <p>
 * Reading is driven by readPump().  A caller that needs to do local work can throttle the
 * stream simply by not calling readPump() for a while.
 * </p>
 * <p>
 * Once you have your Stream object, you'll need to register some listeners:
 * <DL>
 * <DT>ConnectionListener
 * <DD>Notified when the socket connects or disconnects, when the stream header has been
 * received (streamConnected), when the stream is closed (streamDisconnected) and when the
 * remote end sends a stream error (streamErrorMessage).
 * </DD>
 * <DT>DataListener
 * <DD>Notified on the XML events (start/end element, character data, processing instructions)
 * parsed from the data sent by the remote end, below the stream root element.
 * </DD>
 * </DL>
 * </p>
 * <p>
 * Parser events are fired in the same thread that calls readPump().
 * </p>
 */
public abstract class Stream
{
  /** local class used to unwind out of the parser when the stream has been closed
      by the remote end; caught by readPump() */
  private static class IWantClose extends Error
  {
    // the stream that should be shutting down
    private final Stream stream;
    /**
     * Extends Error rather than Exception so the handler methods need no throws clause for it and
     * catch(Exception) blocks, such as those around listeners, do not catch it.
     */
    IWantClose(Stream stream) { super(); this.stream = stream; }
  }


  /** Handler for stream events */
  private class StreamParserHandler extends HandlerBase
  {
    /** nest level of elements @see startElement */
    private int level = 0;
    
    /** track <stream:error>... condition, nothing within is processed */
    private StringBuffer on_error = null;
    
    StreamParserHandler() { super(); }
    protected void finalize() throws Throwable { on_error = null; }

    /**
     * Level counts open elements: after <stream:stream><message> it is 2, and the matching
     * </message> brings it back to 1.
     */
    public void startElement(String qname, AttributeList attlist) throws XMLStreamException
    {
      Debug.print("[StreamParserHandler].startElement: entry, name='" + qname + "'");

      /* the root element must be <stream:stream>; it signals the stream connection.
       * everything below it is passed on as normal element events. */

      if (level++ == 0)
      { // do stream level event(s) if nesting level is root (0)
        if (!qname.equals("stream:stream"))
        {
          // root isnt stream:stream?  not a valid xml stream document
          Debug.print("[StreamParserHandler].startElement: expected <stream:stream>, got <" + qname + ">");
          throw new XMLFatalStreamException("not a valid XML Stream");
        }
        String ns_uri = attlist.getValue("xmlns:stream");
        // A missing xmlns:stream attribute is accepted; only a different value is rejected.
        if ((ns_uri != null) && (!ns_uri.equals(NAMESPACE_URI)))
        {
          // stream namespace is bogus
          Debug.print("[StreamParserHandler].startElement: namespace '" + ns_uri + "' is bogus");
          throw new XMLFatalStreamException("not a valid XML Stream");
        }
        
        // connection is go
        Debug.print("[StreamParserHandler].startElement: connection is go!");
        // Set before listeners are told, so sendStreamOpen's polling loop can end. If a listener
        // throws, readPump's polite close still reports streamDisconnected.
        data_connection_established = true;
        fireStreamConnected(attlist);
      }
      else
      { // remaining depths are generated as normal events:
        // Only one stream:error may be open at a time; a nested one is fatal.
        if (qname.equals("stream:error"))
        {
          // possible error response
          if (on_error != null) throw new XMLFatalStreamException("error nesting invalid");
          // Inside an error, element tags are dropped, but the text of nested elements is still
          // collected into the message.
          on_error = new StringBuffer();  // strip all subelements of errors
        }
        else
        {
          if (on_error == null)
          {
            // NOTE we dont process anything inside an error block
            fireStartElement(qname, attlist);
          }
        }
      }
    }
    
    public void endElement(String qname) throws XMLStreamException
    {
      // Reaching 0 means the root is closing, so any other name is a mismatched document.
      if (--level == 0)
      {
        if (qname.equals("stream:stream"))
        { // /stream:stream is valid close element
          Debug.print("[StreamParserHandler].endElement: disconnect signalled");
          // Listeners hear of the close before IWantClose unwinds out of the parser.
          if (data_connection_established) fireStreamDisconnected(null);
          // readPump catches this, tears down the data and returns normally instead of throwing.
          throw new IWantClose(Stream.this);
        }
        else
        {
          // non-closing tag returns us to level 0?  invalid document
          Debug.print("[StreamParserHandler].endElement: expected </stream:stream>, got </" + qname + ">");
          throw new XMLFatalStreamException("not a valid XML Stream");
        }
      }
      else
      { // non-termination of stream:stream tag
        if (qname.equals("stream:error"))
        {
          // closing error tag without an open one
          if (on_error == null) throw new XMLFatalStreamException("error nesting invalid");
          String error_msg = on_error.toString();
          on_error = null;
          fireStreamError(error_msg);
        }
        else
        {
          if (on_error == null)
          {
            fireEndElement(qname);
          }
        }
      }
    }
    
    public void characters(char [] ch, int offset, int length) throws XMLStreamException
    {
      // Text before the root element has started is fatal.
      if (level == 0)
      { // way early
        Debug.print("[StreamParserHandler].characters: we need a stream tag first");
        throw new XMLFatalStreamException("not a valid XML Stream");
      }
      else
      {      
        // Text at any depth inside stream:error goes into the message, not to data listeners.
        if (on_error != null)
        {
          // chunk to error handler
          on_error.append(ch, offset, length);
        }
        else fireCharacterData(ch, offset, length);
      }
    }
    
    public void processingInstruction(String target, String text) throws XMLStreamException
    {
      // Forwarded at every depth, including inside stream:error.
      fireProcessingInstruction(target, text);
    }
  }


  /** callback used to fire one event on each data listener */
  abstract class DataListenerInvoker
  {
    abstract void invoke(DataListener listener) throws Exception;
  }
  /** callback used to fire one event on each connection listener */
  abstract class ConnectionListenerInvoker
  {
    abstract void invoke(ConnectionListener listener) throws Exception;
  }


  /** constants */
  public static final int DEFAULT_READBUFFER_SIZE = 1024;  // used by read pump

  public static final String NAMESPACE_URI = "http://etherx.alrovex.org/streams";

  /**
   * With 10, a run of zero available() results makes 10 pumps return without reading; the 11th
   * does a full-buffer read.
   */
  private static final int MAX_ZERO_READS = 10;


  /** buffer used by read pump */
  private byte [] readbuffer = new byte[DEFAULT_READBUFFER_SIZE];

  /** our fragmented XML reader;
   * @see #closeParser */
  private IncrementalParser parser = null;

  /** we like to send data events */
  private Vector data_listeners = new Vector();

  /** we like to send connection events */
  private Vector connection_listeners = new Vector();

  /** stream header has been received; gated on by readers */
  private boolean data_connection_established = false;

  /** determine if we can write to the stream.
   * @see #closeParser */
  private boolean accept_data = false;  

  /** @see #MAX_ZERO_READS */
  private int num_zero_avail_tries = 0;

  /** nuffin doin */
  protected Stream() { super(); }
  protected void finalize() throws Throwable
  {
    // Nulls the buffer and parser; the listener vectors are emptied first, then dropped.
    readbuffer = null; parser = null;
    data_listeners.removeAllElements(); data_listeners = null;
    connection_listeners.removeAllElements(); connection_listeners = null;
  }


  /** ******************************************************************************* I/O ROUTINES */
  // here's our read/write routine signatures.  EXTEND ME!

  /** called from read-pump routines; child does actual work, for example go to sockets
   * @return int cast unsigned byte */
  protected abstract int read() throws IOException;
  /** typically called from writeXMLData */
  protected abstract void write(byte b) throws IOException;
  
  /** @see java.io.InputStream#read */
  protected int read(byte [] buffer, int off, int len) throws IOException
  {
    // Blocks byte by byte until len bytes arrive or read() returns -1. It returns -1 only if the
    // first byte is end of stream. Example: len 5 with EOF after 3 bytes returns 3, and the next
    // call returns -1.
    if (len == 0) return 0;
    int ch = read();
    if (ch == -1) return -1;
    buffer[off++] = (byte)ch;
    int index;
    for (index = 1 ; index < len ; ++index)
    {
      ch = read();
      if (ch == -1) break;
      buffer[off++] = (byte)ch;
    }
    return index;
  }
  /** @see java.io.InputStream#read */
  protected int read(byte [] buffer) throws IOException { return read(buffer, 0, buffer.length); }
  
  /** @see java.io.OutputStream#write */
  protected void write(byte [] buffer, int off, int len) throws IOException
  {
    while (len-- > 0) write(buffer[off++]);
  }
  /** @see java.io.OutputStream#write */
  protected void write(byte [] buffer) throws IOException { write(buffer, 0, buffer.length); }

  /** available for data to read, or 0 if unknown */
  protected int available() throws IOException { return 0; }

  /** tears down the data connection; subclasses close their transport here.
   * @param reason non-null only if on error */
  protected void closeData(Exception reason) { /* default only drops the parser */ closeParser(); }


  /** ******************************************************************************* DATA PARSING ROUTINES */
  
  /** fire the startElement() dataEvent */
  private void fireStartElement(final String net_name, final AttributeList attlist)
    throws XMLStreamException
  {
    final ElementDataEvent evt = new ElementDataEvent(this, net_name, attlist);
    invokeDataListeners(new DataListenerInvoker()
    {
      void invoke(DataListener listener) throws Exception { listener.startElement(evt); }
    });
  }
  
  /** fire the endElement() dataEvent */
  private void fireEndElement(final String net_name) throws XMLStreamException
  {
    final ElementDataEvent evt = new ElementDataEvent(this, net_name);
    invokeDataListeners(new DataListenerInvoker()
    {
      void invoke(DataListener listener) throws Exception { listener.endElement(evt); }
    });
  }
  
  /** fire the characterData() dataEvent */
  private void fireCharacterData(final char [] ch, final int offset, final int len)
    throws XMLStreamException
  {
    final CharacterDataEvent evt = new CharacterDataEvent(this, ch, offset, len);
    invokeDataListeners(new DataListenerInvoker()
    {
      void invoke(DataListener listener) throws Exception { listener.characterData(evt); }
    });
  }

  /** fire the processingInstruction() dataEvent */
  private void fireProcessingInstruction(final String target, final String pi_text)
    throws XMLStreamException
  {
    final ProcessingInstructionEvent evt = new ProcessingInstructionEvent(this, target, pi_text);
    invokeDataListeners(new DataListenerInvoker()
    {
      void invoke(DataListener listener) throws Exception { listener.processingInstruction(evt); }
    });
  }

  // generalized wrapper for firing events on the XML side of the connection
  private void invokeDataListeners(DataListenerInvoker invoker) throws XMLStreamException
  {
    // Only the last failure is rethrown; earlier ones are only traced.
    Exception last_error = null;    // last error thrown by a listener
    synchronized(data_listeners)
    {
      for (Enumeration e = data_listeners.elements() ; e.hasMoreElements() ; )
      {
        DataListener listener = (DataListener)e.nextElement();
        try { invoker.invoke(listener); }
        catch(Exception ex)
        {
          /* a failing listener doesn't stop the others from being notified;
           * the error is rethrown once all listeners have been called */
          Debug.print("*Hey!* invokeDataListeners caught an exception!");
          Debug.trace(ex);
          last_error = ex;
        }
      }
    }
    if (last_error != null)
    {
      // Every listener failure, even an XMLFatalStreamException, arrives here as a plain
      // XMLStreamException, so readPump treats it as non-fatal and closes the stream politely.
      throw new XMLStreamException(last_error);
    }
  }


  /** ******************************************************************************* CONNECTION PROTOCOL HANDLING */
  
  /** fire the streamConnected() connectionEvent */
  private void fireStreamConnected(final AttributeList stream_attrs) throws XMLStreamException
  {
    final EstablishingEvent evt = new EstablishingEvent(this, stream_attrs);
    invokeConnectionListeners(new ConnectionListenerInvoker()
    {
      void invoke(ConnectionListener listener) throws Exception { listener.streamConnected(evt); }
    });
  }
  
  /** fire the streamDisconnected() connectionEvent */
  private void fireStreamDisconnected(final Exception reason) throws XMLStreamException
  {
    final ConnectionEvent evt = new ConnectionEvent(this, reason);
    invokeConnectionListeners(new ConnectionListenerInvoker()
    {
      void invoke(ConnectionListener listener) throws Exception { listener.streamDisconnected(evt); }
    });
  }
  
  /** fire the streamErrorMessage() connectionEvent */
  private void fireStreamError(final String err_text) throws XMLStreamException
  {
    final StreamErrorEvent evt = new StreamErrorEvent(this, err_text);
    invokeConnectionListeners(new ConnectionListenerInvoker()
    {
      void invoke(ConnectionListener listener) throws Exception { listener.streamErrorMessage(evt); }
    });
  }

  // generalized wrapper for firing events on the connection side
  private void invokeConnectionListeners(ConnectionListenerInvoker invoker) throws XMLStreamException
  {
    Exception last_error = null;
    synchronized(connection_listeners)
    {
      for (Enumeration e = connection_listeners.elements() ; e.hasMoreElements() ; )
      {
        ConnectionListener listener = (ConnectionListener)e.nextElement();
        try { invoker.invoke(listener); }
        catch(Exception ex)
        {
          Debug.print("--!!-- WTF? invokeConnectionListeners invoker threw an exception?");
          Debug.trace(ex);
          last_error = ex;
        }
      }
    }
    if (last_error != null)
    {
      // Same wrapping as for data listeners.
      throw new XMLStreamException(last_error);
    }
  }


  /** sendStreamOpen Send the begin stream tag
   *    this method returns once data_connection_established is set
   * @see #readPump
   * @param remote our initial connection target
   * @param local our connection idea of itself
   * @param default_ns stream namespace */
  protected final void sendStreamOpen(String remote, String local, String default_ns) throws XMLStreamException
  {
    Debug.print("Stream.sendStreamOpen: to='" + remote + "', from='" + local + "', def_ns='" + default_ns + "'");
    // Shares the object lock with closeParser, so parser and flag setup is not interleaved with a
    // teardown.
    synchronized(this)
    {
      // A fresh parser and handler per open, so a reopened stream starts again at level 0 with no
      // pending error.
      parser = new IncrementalParserImpl();
      StreamParserHandler handler = new StreamParserHandler();
      parser.setDocumentHandler(handler);
      parser.setDTDHandler(handler);
      parser.setErrorHandler(handler);  // same handler suffice for the three
      data_connection_established = false;
      // Must be true before the header loop, since readPump refuses to run without it.
      accept_data = true;  // we can write from here on out until someone calls sendStreamClose()
      // Attribute values are inserted as given, without escaping.
      StringBuffer streamopen = new StringBuffer("<?xml version=\"1.0\"?><");
      streamopen.append("stream:stream").append(" to=\"").append(remote);
      streamopen.append("\" from=\"").append(local).append("\" xmlns=\"");
      streamopen.append(default_ns).append('"');
      streamopen.append(" xmlns:stream=\"");
      streamopen.append(NAMESPACE_URI).append("\">");
      try { write(streamopen.toString().getBytes("UTF8")); }
      catch(IOException ex)
      {
        Debug.print("Stream.sendStreamOpen: IO error on write, SOCKET close");
        XMLFatalStreamException x = new XMLFatalStreamException("IO error writing stream open sequence",ex);
        closeData(x);
        throw x;
      }
    } // release this to readPump as well
    // short pause before polling for the remote stream header
    try { Thread.currentThread().sleep(100); } catch(InterruptedException ex) { /* ignored */ }

    // Pumps with nothing available return at once, so this loop polls. If the stream is torn down
    // first, readPump throws "stream not open", which ends the loop.
    while (!data_connection_established)
    {
      readPump();   // pump until the stream header has come in
    }
    
    // now return to caller
    Debug.print("Stream.sendStreamOpen: data connection now established");
  }


  /** sendStreamClose() Send the close stream tag
   *    this method leaves accept_data false on return
   * @see #closeParser
   * @param reason if non-null, the cause passed on to the streamDisconnected event */
  protected final void sendStreamClose(Exception reason) throws XMLStreamException
  {
    if (reason == null) Debug.print("Stream.sendStreamClose: entry, no exception");
    else Debug.print("Stream.sendStreamClose: entry, exception of type " + reason.getClass().getName());
    synchronized(this)
    {
      // accept_data stays true if this write fails; closeData then clears it through the default
      // closeParser.
      try { write("</stream:stream>".getBytes("UTF8")); }
      catch(IOException ex)
      {
        Debug.print("Stream.sendStreamClose: IO error on write, SOCKET close");
        XMLFatalStreamException x = new XMLFatalStreamException("IO error writing stream close sequence", ex);
        closeData(x);
        throw x;
      }
      accept_data = false;  // "closes" a write-enabled stream
    }
    // Fired only if the remote header was seen. The parser is kept, but isOpen and writes fail
    // from now on.
    if (data_connection_established) fireStreamDisconnected(reason);
  }


  /** closeParser()
   * @see #sendStreamOpen
   * @see #readPump */
  protected final synchronized void closeParser()
  {
    Debug.print("Stream.closeParser: entry");
    // Together with accept_data, a null parser makes readPump, writeXMLData and sendErrorMessage
    // throw "stream not open".
    parser = null;  // parser object is completely nonfunctional now
    data_connection_established = false;  // likewise, forget we're data-connected
    accept_data = false;  // nothing and I mean nothing is going outta here
  }

  
  /** signal data transport layer has connected */
  protected final void fireSocketConnected(final InetAddress peer) throws XMLStreamException
  {
    final ConnectionEvent evt = new ConnectionEvent(this, peer);
    invokeConnectionListeners(new ConnectionListenerInvoker()
    {
      void invoke(ConnectionListener listener) throws Exception { listener.socketConnected(evt); }
    });
  }
  

  /** signal data transport layer has disconnected */
  protected final void fireSocketDisconnected(final InetAddress peer, final Exception reason)
    throws XMLStreamException
  {
    final ConnectionEvent evt = new ConnectionEvent(this, peer, reason);
    invokeConnectionListeners(new ConnectionListenerInvoker()
    {
      void invoke(ConnectionListener listener) throws Exception { listener.socketDisconnected(evt); }
    });
  }


  /** ******************************************************************************* DRIVER ROUTINES */

  /** just printouts, lid on eh */
  public static void setDebug(boolean debug)
  {
    Debug.setDebug(debug);
    IncrementalParserImpl.setDebug(debug);
  }

  /** data buffer size as used by read pump */
  public final int getReadBufferSize() { return readbuffer.length; }
  /**
   * Takes effect on the next pump. A size of 0 makes each pump parse nothing, and a negative size
   * throws NegativeArraySizeException.
   */
  public final void setReadBufferSize(int size) { readbuffer = new byte[size]; }

  /** facilitates listener registration
   * @see #removeDataListener */
  public final void addDataListener(DataListener dl)
  {
    synchronized(data_listeners) { data_listeners.addElement(dl); }
  }

  /** facilitates listener de-registration
   * @see #addDataListener */
  public final void removeDataListener(DataListener dl)
  {
    synchronized(data_listeners) { data_listeners.removeElement(dl); }
  }
  
  /** facilitates listener registration
   * @see #removeConnectionListener */
  public final void addConnectionListener(ConnectionListener cl)
  {
    synchronized(connection_listeners) { connection_listeners.addElement(cl); }
  }

  /** facilitates listener de-registration
   * @see #addConnectionListener */
  public final void removeConnectionListener(ConnectionListener cl)
  {
    synchronized(connection_listeners) { connection_listeners.removeElement(cl); }
  }
  
  /** close the connection, politely (sending the stream close tag) unless forced */
  public void close(boolean force) throws XMLStreamException
  {
    Debug.print("Stream.close: entry, force = " + force);
    // Forced close skips the close tag and goes straight to the subclass teardown.
    if (force) closeData(null);
    else
    {
      // Once the close tag has been sent, a second polite close falls through to closeData.
      if (accept_data) sendStreamClose(null);
      else closeData(null);    // do subclass's tear-down anyway, if half-shut
    }
  }
  
  /** return true if stream is in-use */
  public boolean isOpen() { return (parser != null) && accept_data; }

  /** write a bunch of text into the stream. */
  public void writeXMLData(String data) throws XMLStreamException
  {
    if ((parser != null) && accept_data)
    {
      // The text is sent as UTF-8 bytes, as given, without escaping or checking.
      try { write(data.getBytes("UTF8")); }
      catch(IOException ex)
      {
        Debug.print("Stream.writeXMLData: IO error on write, SOCKET close");
        XMLFatalStreamException x = new XMLFatalStreamException("IO error writing stream", ex);
        closeData(x);
        throw x;
      }
    }
    else
    {
      Debug.print("Stream.writeXMLData: stream not open, yIkes!");
      throw new XMLStreamException("stream not open");
    }
  }
 
  /** sendErrorMessage push the message up as an error to the stream */
  public void sendErrorMessage(String message) throws XMLStreamException
  {
    if ((parser != null) && accept_data)
    {
      // Three separate writes: a failure partway leaves a partial error element on the wire before
      // closeData runs.
      try { write("<stream:error>".getBytes("UTF8"));
            write(message.getBytes("UTF8"));
            write("</stream:error>".getBytes("UTF8")); }
      catch(IOException ex)
      {
        Debug.print("Stream.sendErrorMessage: IO error on write, SOCKET close");
        XMLFatalStreamException x = new XMLFatalStreamException("IO error writing stream", ex);
        closeData(x);
        throw x;
      }
    }
    else
    {
      Debug.print("Stream.sendErrorMessage: stream not open, yIkes!");
      throw new XMLStreamException("stream not open");
    }
  }

  /** readPump() do one pass of the parser read
   *    this accesses the transport, so calling it less often throttles the stream.
   * @see #sendStreamOpen
   * @see #sendStreamClose
   * @exception org.alrovex.webb.xmlstream.XMLStreamException */
  public void readPump() throws XMLStreamException
  {
    if ((parser != null) && accept_data)
    {
      /* called from sendStreamOpen not just the recv thread (it boots this to get the
       * xml stream header) */
        byte [] readbuffer = this.readbuffer;
        // now read out the input stream -- try for readbuffers
        int len;
        try
        {
          len = this.available();
          if (len == 0)
          { /* the transport may not report available bytes, so a zero doesn't mean
             * nothing is waiting.  let a number of calls return without reading,
             * then try a blocking read of a full buffer. */
            if (num_zero_avail_tries++ < MAX_ZERO_READS) return;
            Debug.print("Stream.readPump: exceeded max zero tries, reading full buffer");
            num_zero_avail_tries = 0;
            len = readbuffer.length;  // reset counter and just do it
          }
          else num_zero_avail_tries = 0;  // we DID get a real read
          // available() may report more than the buffer holds.
          if (len > readbuffer.length) len = readbuffer.length;           
          len = read(readbuffer, 0, len);
          // End of stream fires no streamDisconnected; only the subclass teardown runs.
          if (len == -1)
          { // end of stream, call closeData immediately
            Debug.print("Stream.readPump: EOF on stream, SOCKET close");
            data_connection_established = false;
            closeData(null);
            return;
          }
        }
        catch(IOException ex)
        { // it ain't workin like we thought!
          Debug.print("Stream.readPump: IO error on read, SOCKET close");
          XMLFatalStreamException x = new XMLFatalStreamException("IO error reading stream", ex);
          closeData(x);
          throw x;
        }
        
        try
        {
          // The final argument is false on every pump, since the stream is never ended through the
          // parser.
          parser.parse(readbuffer, 0, len, false);
        }
        catch(XMLException ex)
        {
          // Handler exceptions reach here wrapped in an XMLException. The fatal check must come
          // before the XMLStreamException check because the fatal class is a subclass.
          if (ex instanceof XMLParseException)
          { // malformed XML from the remote end
            Debug.print("Stream.readPump: XMLParseException, SOCKET close");
            XMLFatalStreamException x = new XMLFatalStreamException("XML parser error: " + ex.toString(),
              ex.getException());
            closeData(x);
            throw x;
          }
          else if (ex.getException() instanceof XMLFatalStreamException)
          { // fatal stream error from the handler, drop the connection
            Debug.print("Stream.readPump: XMLFatalStreamException, SOCKET close");
            closeData(ex.getException());
            throw (XMLFatalStreamException)ex.getException();
          }
          else if (ex.getException() instanceof XMLStreamException)
          { // non-fatal stream error, close the stream politely
            Debug.print("Stream.readPump: XMLStreamException, STREAM close");
            // This writes the close tag and fires streamDisconnected in the reading thread, before
            // rethrowing.
            sendStreamClose(ex.getException());
            throw (XMLStreamException)ex.getException();
          }
          else
          { // XML parse blew up
            Debug.print("Stream.readPump: XML parser weird error, SOCKET close");
            Debug.trace(ex);
            XMLFatalStreamException x = new XMLFatalStreamException("exception in XML parsing", ex);
            closeData(x);
            throw x;
          }
        }
        catch(IWantClose ex)
        {
          // remote end closed the stream
          Debug.print("Stream.readPump: IWantClose signalled!");
          data_connection_established = false;
          closeData(null);
        }
    }
    else
    {
      Debug.print("Stream.readPump: stream not open, yIkes!");
      throw new XMLStreamException("stream not open");
    }
  }// readPump() 
}// class Stream
