/*
 * Tests the incremental XML parser. Feeding a document one byte per call must give the same
 * handler events as feeding it all at once, and malformed input must raise XMLParseException. A
 * handler's checked exception must come out wrapped in a plain XMLException, while an Error passes
 * through. escapeStringXML must escape the five predefined entities.
 */
package org.alrovex.webb.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.alrovex.webb.xml.impl.IncrementalParserImpl;
import org.junit.jupiter.api.Test;

class IncrementalParserTest
{
  /**
   * The stream is never closed. The text mixes two- and three-byte UTF-8 characters, an entity and
   * a CDATA section, so one-byte chunks cut through both characters and markup.
   */
  static final String DOC = "<?xml version=\"1.0\"?>\n<stream:stream xmlns:stream=\"http://etherx.alrovex.org/streams\""
    + " xmlns=\"jabber:client\" id=\"s1\"><message to=\"a@b\"><body>h\u00e9llo \u20ac &amp; <![CDATA[<x>]]></body></message>"
    + "<?app go?><iq><query xmlns=\"jabber:iq:roster\"/></iq>";

  /** records events as text, joining adjacent character runs */
  static class Recorder extends HandlerBase
  {
    final List<String> events = new ArrayList<>();
    public void startElement(String name, AttributeList attlist)
    {
      StringBuilder b = new StringBuilder("<" + name);
      for (int i = 0 ; i < attlist.getLength() ; ++i) b.append(' ').append(attlist.getName(i)).append('=').append(attlist.getValue(i));
      events.add(b.toString());
    }
    public void endElement(String name) { events.add("</" + name); }
    /**
     * Adjacent runs are joined because the parser may report character data in more pieces when
     * fed byte by byte. Joining them makes the two recordings comparable.
     */
    public void characters(char [] ch, int offset, int length)
    {
      String s = new String(ch, offset, length);
      int last = events.size() - 1;
      if (last >= 0 && events.get(last).startsWith("#")) events.set(last, events.get(last) + s);
      else events.add("#" + s);
    }
    public void processingInstruction(String target, String data) { events.add("?" + target + " " + data); }
  }

  static IncrementalParser parser(HandlerBase handler)
  {
    IncrementalParser p = new IncrementalParserImpl();
    p.setDocumentHandler(handler);
    p.setDTDHandler(handler);
    p.setErrorHandler(handler);
    return p;
  }

  @Test
  void chunksSplittingTagsAndCharactersGiveTheSameEventsAsOneChunk() throws Exception
  {
    byte [] bytes = DOC.getBytes(StandardCharsets.UTF_8);
    Recorder whole = new Recorder();
    parser(whole).parse(bytes, 0, bytes.length, false);

    Recorder split = new Recorder();
    IncrementalParser p = parser(split);
    byte [] buf = new byte[4];
    for (int i = 0 ; i < bytes.length ; ++i)
    { // one byte a chunk, at an offset in a reused buffer, as Stream's read pump feeds it
      // Each call overwrites the same slot. So a character like the euro sign, three bytes long,
      // reaches the parser over three calls, and the parser must carry the partial character
      // between them.
      buf[2] = bytes[i];
      p.parse(buf, 2, 1, false);
    }

    assertEquals(whole.events, split.events);
    // Expected events in order: stream start, message start, body start, one joined text run, body
    // end, message end, the instruction, iq start, query start. The CDATA text joins the run, and
    // the entity arrives decoded.
    assertEquals("</message", whole.events.get(5));
    assertTrue(whole.events.get(0).startsWith("<stream:stream "));
    assertTrue(whole.events.get(0).contains(" xmlns:stream=http://etherx.alrovex.org/streams"));
    assertTrue(whole.events.get(0).contains(" xmlns=jabber:client"));
    assertTrue(whole.events.get(0).contains(" id=s1"));
    assertEquals("#h\u00e9llo \u20ac & <x>", whole.events.get(3));
    assertEquals("?app go", whole.events.get(6));
    assertEquals("<query xmlns=jabber:iq:roster", whole.events.get(8));
  }

  @Test
  void malformedInputThrowsParseException() throws Exception
  {
    // A mismatched end tag, an unquoted attribute value and an undefined entity.
    for (String doc : new String[] { "<message><body></message>", "<a b=c/>", "<a>&bogus;</a>" })
    {
      IncrementalParser p = parser(new Recorder());
      byte [] bad = doc.getBytes(StandardCharsets.UTF_8);
      assertThrows(XMLParseException.class, () -> p.parse(bad, 0, bad.length, false), doc);
    }
  }

  @Test
  void handlerExceptionComesOutWrappedAndErrorUnwrapped() throws Exception
  {
    final Exception thrown = new Exception("listener failed");
    byte [] doc = "<a><b/>".getBytes(StandardCharsets.UTF_8);
    IncrementalParser p = parser(new HandlerBase()
    {
      public void startElement(String name, AttributeList attlist) throws Exception { if (name.equals("b")) throw thrown; }
    });
    XMLException x = assertThrows(XMLException.class, () -> p.parse(doc, 0, doc.length, false));
    assertFalse(x instanceof XMLParseException);
    assertSame(thrown, x.getException());

    // Only b can ever close, since <a> stays open, so this shows that an empty-element tag calls
    // endElement.
    IncrementalParser q = parser(new HandlerBase()
    {
      public void endElement(String name) { throw new StackOverflowError("unwind"); }
    });
    assertThrows(StackOverflowError.class, () -> q.parse(doc, 0, doc.length, false));
  }

  @Test
  void escapeStringXMLWritesTheFiveEntities()
  {
    StringBuffer buf = new StringBuffer("x=");
    Utility.escapeStringXML(buf, "a&b<c>d\"e'f \u00e9");
    // The prefix stays, so the text is appended; é is not one of the five and is left as it is.
    assertEquals("x=a&amp;b&lt;c&gt;d&quot;e&apos;f \u00e9", buf.toString());
  }
}
