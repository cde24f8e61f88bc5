/*
 * Registers PresenceRequestPacket as the decoder for presence on a Peer's connection. It then
 * checks the XML of a subscribe request and the decoding of a "subscribed" reply with its status
 * text. A show child inside a subscription presence must end decoding with a ProtocolException,
 * with no packet delivered.
 */
package org.alrovex.webb.packet;

import static org.junit.jupiter.api.Assertions.*;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.Peer;
import org.alrovex.webb.xmlstream.ElementDataEvent;
import org.alrovex.webb.xmlstream.XMLStreamException;
import org.junit.jupiter.api.Test;

class PresenceRequestPacketTest
{
  /** a peer whose connection decodes presence as the caller registers it */
  static Peer peer() throws Exception
  {
    Peer peer = new Peer();
    peer.connection.getPacketDecoder().registerPacketCreator("presence", new Creator()
    {
      public DirectPacket createPacket(ElementDataEvent event) { return new PresenceRequestPacket(event); }
    });
    return peer;
  }

  @Test
  void sendsAndDecodesSubscriptionRequests() throws Exception
  {
    try (Peer peer = peer())
    {
      // The from address is null and is left out of the printed element.
      PresenceRequestPacket ask = new PresenceRequestPacket(JabberID.parse("bob@host"), null, "subscribe");
      peer.connection.send(ask);
      // The packet has no children, so it is printed self-closed, and the peer reads up to "/>".
      assertEquals("<presence to=\"bob@host\" type=\"subscribe\"/>", peer.receive("/>"));

      String xml = "<presence from=\"bob@host/home\" type=\"subscribed\"><status>Welcome &amp; hi</status></presence>";
      PresenceRequestPacket answer = assertInstanceOf(PresenceRequestPacket.class, peer.deliver(xml));
      assertEquals(JabberID.parse("bob@host/home"), answer.getFrom());
      assertEquals("Welcome & hi", answer.getStatus());
      // A "subscribed" reply counts as a subscribe packet but not as a request.
      assertTrue(answer.isSubscribe());
      assertFalse(answer.isRequest());
      // The entity in the status is escaped again on output, so the round trip is exact.
      assertEquals(xml, answer.formatAsXML());
    }
  }

  @Test
  void showChildIsRefused() throws Exception
  {
    try (Peer peer = peer())
    {
      peer.send("<presence type='subscribe'><show>away</show></presence>");
      XMLStreamException x = assertThrows(XMLStreamException.class, () -> peer.pumpUntil(() -> false));
      assertInstanceOf(ProtocolException.class, x.getException());
      assertTrue(peer.packets.isEmpty());
    }
  }
}
