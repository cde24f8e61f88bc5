/*
 * Tests InfoQueryPacket in five areas: building a query and comparing the sent XML; decoding a
 * result and reading its query children; error fields being readable only while the type is
 * "error"; a second query child being a protocol error that also closes the stream; and adding and
 * inserting query child nodes directly. The names helper flattens getQueryElements into the child
 * names in order, so order can be asserted as a list.
 */
package org.alrovex.webb.packet;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.Peer;
import org.alrovex.webb.packet.som.ElementNode;
import org.alrovex.webb.packet.som.Node;
import org.alrovex.webb.xmlstream.XMLStreamException;
import org.junit.jupiter.api.Test;

class InfoQueryPacketTest
{
  static List<String> names(InfoQueryPacket iq)
  {
    List<String> names = new ArrayList<>();
    // The enumeration is untyped, so each element is cast to Node before its name is read.
    for (Object n : Collections.list(iq.getQueryElements())) names.add(((Node)n).getName());
    return names;
  }

  @Test
  void buildsFormatsAndDecodesQueries() throws Exception
  {
    try (Peer peer = new Peer())
    {
      // The from address is null and is left out of the output; in this five-argument constructor
      // the id comes last.
      InfoQueryPacket ask = new InfoQueryPacket(JabberID.parse("svc@host"), null, "get", "jabber:iq:version", "v1");
      // Given a name string, addQueryElement adds an empty element, printed as <name/>.
      ask.addQueryElement("name");
      peer.connection.send(ask);
      // The query's xmlns is printed in single quotes, while the iq attributes use double quotes,
      // and the expected strings must match exactly.
      assertEquals("<iq to=\"svc@host\" id=\"v1\" type=\"get\"><query xmlns='jabber:iq:version'><name/></query></iq>",
        peer.receive("</iq>"));

      String answer = "<iq from=\"svc@host\" id=\"v1\" type=\"result\"><query xmlns='jabber:iq:version'>"
        + "<name>webb</name><os/></query></iq>";
      InfoQueryPacket iq = assertInstanceOf(InfoQueryPacket.class, peer.deliver(answer));
      assertEquals("jabber:iq:version", iq.getQueryNamespace());
      // getQueryElementValue returns a child's text, "" for an empty child, and null when the
      // child is absent.
      assertEquals("webb", iq.getQueryElementValue("name"));
      assertEquals("", iq.getQueryElementValue("os"));
      assertNull(iq.getQueryElementValue("version"));
      assertEquals(JabberID.parse("svc@host"), iq.getFrom());
      // Formatting reproduces the received text exactly because the answer is written in the
      // packet's own output form, including attribute order and quoting.
      assertEquals(answer, iq.formatAsXML());
    }
  }

  @Test
  void errorIsReadOnlyWhileTheTypeIsError() throws Exception
  {
    try (Peer peer = new Peer())
    {
      // The error element follows the query, and its "&amp;" decodes to "&" on reading and is
      // escaped again on output.
      String xml = "<iq id=\"e1\" type=\"error\"><query xmlns='jabber:iq:version'/><error type=\"404\">Not &amp; Found</error></iq>";
      InfoQueryPacket iq = assertInstanceOf(InfoQueryPacket.class, peer.deliver(xml));
      assertEquals("404", iq.getErrorType());
      assertEquals("Not & Found", iq.getErrorMessage());
      assertEquals(xml, iq.formatAsXML());

      // Once the type is changed away from "error", the error getters read null and
      // setErrorMessage throws. setError, however, is accepted and makes a message readable again.
      iq.setType("result");
      assertNull(iq.getErrorType());
      assertNull(iq.getErrorMessage());
      assertThrows(ProtocolException.class, () -> iq.setErrorMessage("x"));
      iq.setError("500", "Oops");
      assertEquals("Oops", iq.getErrorMessage());
    }
  }

  @Test
  void secondQueryChildEndsDecoding() throws Exception
  {
    try (Peer peer = new Peer())
    {
      // Two query children in one iq break the one-query rule.
      peer.send("<iq type='result'><query xmlns='a'/><query xmlns='b'/></iq>");
      XMLStreamException x = assertThrows(XMLStreamException.class, () -> peer.pumpUntil(() -> false));
      assertInstanceOf(ProtocolException.class, x.getException());
      assertTrue(peer.packets.isEmpty());
      // The protocol failure also closes the connection, not just the packet.
      assertFalse(peer.connection.isOpen());
    }
  }

  @Test
  void addsAndInsertsQueryNodes() throws Exception
  {
    // This four-argument constructor takes no id.
    InfoQueryPacket iq = new InfoQueryPacket(null, null, "set", "jabber:iq:private");
    Node a = new ElementNode(null, "a"), c = new ElementNode(null, "c");
    iq.addQueryElement(a);
    iq.addQueryElement(c);
    assertEquals(List.of("a", "c"), names(iq));
    // insertQueryElement places the new node before the given reference node.
    iq.insertQueryElement(c, new ElementNode(null, "b"));
    assertEquals(List.of("a", "b", "c"), names(iq));
    // A null reference, or one that is not among the children, appends the node at the end.
    iq.insertQueryElement(null, new ElementNode(null, "d"));
    iq.insertQueryElement(new ElementNode(null, "absent"), new ElementNode(null, "e"));
    assertEquals(List.of("a", "b", "c", "d", "e"), names(iq));

    // Built with null as the last argument, the packet refuses query children, and addQueryElement
    // throws ProtocolException.
    InfoQueryPacket bare = new InfoQueryPacket(null, null, "get", "x", "1", null);
    assertThrows(ProtocolException.class, () -> bare.addQueryElement(a));
  }
}
