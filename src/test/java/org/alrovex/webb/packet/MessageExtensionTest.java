/*
 * Shows how a caller plugs its own message class into the packet decoder, which then builds
 * extension packets for each child. peer() registers a Creator for "message", so each incoming
 * message becomes a Message. The Message's input handler hands every top-level child to
 * createExtensionPacket by its xmlns and forwards the events nested inside that child to the
 * child's own handler. The tests check four things: delay and ident children decode and format
 * back to the same XML, an unregistered child becomes a RawPacket, short or missing stamps give no
 * timestamp, and a nested tag in ident is refused.
 */
package org.alrovex.webb.packet;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.NameIDPair;
import org.alrovex.webb.Peer;
import org.alrovex.webb.xmlstream.CharacterDataEvent;
import org.alrovex.webb.xmlstream.DataListener;
import org.alrovex.webb.xmlstream.DataListenerAdapter;
import org.alrovex.webb.xmlstream.ElementDataEvent;
import org.alrovex.webb.xmlstream.XMLStreamException;
import org.junit.jupiter.api.Test;

class MessageExtensionTest
{
  /** a caller's own message class: each child is an extension, made by the decoder's ExtensionCreator */
  static class Message extends DirectPacket
  {
    /**
     * Holds the extension packets in arrival order; formatAsXML writes them back in this same
     * order.
     */
    final List<DirectPacket> children = new ArrayList<>();

    Message(ElementDataEvent event) { super(event); }

    public DataListener getInputHandler()
    {
      return new DataListenerAdapter()
      {
        // Counts the depth below the message element; at 0 the next start tag is a new direct
        // child.
        int level = 0;
        DataListener child = null;

        public void startElement(ElementDataEvent event) throws Exception
        {
          // A start tag at level 0 creates a child; deeper ones go to that child's handler. For
          // <x><to>: x at level 0 creates the packet and level becomes 1, then to at level 1 is
          // forwarded and level becomes 2.
          if (level++ > 0) { child.startElement(event); return; }
          // The "message" element name and the child's xmlns choose the extension class, and the
          // child's own start event is passed in.
          DirectPacket packet = createExtensionPacket("message", event.getAttribute("xmlns"), event);
          children.add(packet);
          child = packet.getInputHandler();
        }
        public void endElement(ElementDataEvent event) throws Exception
        {
          // The end tag that brings the level back to 0 closes the child itself and is not
          // forwarded, mirroring its start tag, which went to createExtensionPacket instead of to
          // the handler.
          if (--level > 0) child.endElement(event);
        }
        public void characterData(CharacterDataEvent event) throws Exception
        {
          // Text lying directly inside the message, outside any child, is dropped.
          if (level > 0) child.characterData(event);
        }
      };
    }

    public String formatAsXML() throws Exception
    {
      StringBuffer buf = new StringBuffer("<message>");
      for (DirectPacket p : children) buf.append(p.formatAsXML());
      return buf.append("</message>").toString();
    }
  }

  static Peer peer() throws Exception
  {
    Peer peer = new Peer();
    // Messages from this peer are now built as Message instead of by the decoder's own choice.
    peer.connection.getPacketDecoder().registerPacketCreator("message", new Creator()
    {
      public DirectPacket createPacket(ElementDataEvent event) { return new Message(event); }
    });
    return peer;
  }

  @Test
  void decodesAndFormatsDelayAndIdentExtensions() throws Exception
  {
    // The saved default zone is restored in the finally block so that later tests see the host's
    // zone again.
    TimeZone zone = TimeZone.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));   // stamps are UTC whatever the host's zone
    try (Peer peer = peer())
    {
      // The stamp is eight date digits, a 'T', then six time digits, read as UTC.
      String delay = "<x xmlns=\"jabber:x:delay\" from=\"bob@host\" stamp=\"20261217T100509\">Offline &amp; stored</x>";
      String ident = "<x xmlns=\"jabber:x:ident\"><to id=\"alice@host\">Alice</to><to id=\"carol@host\">Carol</to>"
        + "<cc id=\"dave@host\"></cc><replyto id=\"bob@host/work\">Bob</replyto></x>";
      Message message = assertInstanceOf(Message.class, peer.deliver("<message>" + delay + ident + "<body>hi</body></message>"));

      DelayLoggerExtension delayed = assertInstanceOf(DelayLoggerExtension.class, message.children.get(0));
      assertEquals(JabberID.parse("bob@host"), delayed.getFrom());
      assertEquals("Offline & stored", delayed.getMessage());
      // "20261217T100509" reads as 10:05:09Z even though the default zone is GMT+2.
      assertEquals(Instant.parse("2026-12-17T10:05:09Z"), delayed.getTimestamp().toInstant());
      assertEquals(delay, delayed.formatAsXML());
      // With a null from and a null message, only the xmlns and the stamp are written, as an empty
      // element.
      assertEquals("<x xmlns=\"jabber:x:delay\" stamp=\"20261217T100509\"/>",
        new DelayLoggerExtension(null, null, Date.from(Instant.parse("2026-12-17T10:05:09Z"))).formatAsXML());

      IdentityRoutingExtension routing = assertInstanceOf(IdentityRoutingExtension.class, message.children.get(1));
      // The two to entries are counted separately from cc and replyto; a cc with no text gives an
      // empty name rather than null.
      assertEquals(2, routing.getToCount());
      assertEquals(new NameIDPair(JabberID.parse("carol@host"), "Carol"), routing.getTo(1));
      assertEquals(new NameIDPair(JabberID.parse("dave@host"), ""), routing.getCC(0));
      assertEquals("Bob", routing.getReplyTo().getName());
      // The ident has no from entry, so getFrom reads null.
      assertNull(routing.getFrom());
      assertEquals(ident, routing.formatAsXML());

      // body has no registered extension, so it is kept as a RawPacket.
      assertInstanceOf(RawPacket.class, message.children.get(2));

      // a delay with no stamp, or a short one, still decodes, with no timestamp
      Message late = assertInstanceOf(Message.class, peer.deliver(
        "<message><x xmlns='jabber:x:delay'>a</x><x xmlns='jabber:x:delay' stamp='2026'>b</x></message>"));
      for (DirectPacket p : late.children)
        assertNull(assertInstanceOf(DelayLoggerExtension.class, p).getTimestamp());
    }
    finally { TimeZone.setDefault(zone); }
  }

  @Test
  void nestedTagInIdentIsRefused() throws Exception
  {
    try (Peer peer = peer())
    {
      // A cc nested inside a to entry is refused; ident entries must not nest.
      peer.send("<message><x xmlns='jabber:x:ident'><to id='a@host'><cc id='b@host'/></to></x></message>");
      XMLStreamException x = assertThrows(XMLStreamException.class, () -> peer.pumpUntil(() -> false));
      assertInstanceOf(ProtocolException.class, x.getException());
      assertTrue(peer.packets.isEmpty());
    }
  }
}
