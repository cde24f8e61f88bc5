/*
 * Tests JabberConnection against a Peer that stands in for the server side. Each test opens a Peer
 * in try-with-resources, writes raw XML to the client and pumps until a condition holds. It then
 * checks the packets decoded, the stream ID and the order of the ConnectionListener events.
 */
package org.alrovex.webb;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.alrovex.webb.packet.Packet;
import org.alrovex.webb.packet.RosterPacket;
import org.alrovex.webb.xmlstream.ConnectionEvent;
import org.alrovex.webb.xmlstream.ConnectionListener;
import org.alrovex.webb.xmlstream.EstablishingEvent;
import org.alrovex.webb.xmlstream.StreamErrorEvent;
import org.alrovex.webb.xmlstream.XMLFatalStreamException;
import org.junit.jupiter.api.Test;

class JabberConnectionTest
{
  /** records the connection events by name */
  static class Events implements ConnectionListener
  {
    final List<String> seen = new ArrayList<>();
    /**
     * Exception from the last socketDisconnected event; it is null when the connection closed
     * normally.
     */
    Exception disconnect_reason;
    public void socketConnected(ConnectionEvent evt) { seen.add("socketConnected"); }
    public void socketDisconnected(ConnectionEvent evt) { seen.add("socketDisconnected"); disconnect_reason = evt.getException(); }
    public void streamConnected(EstablishingEvent evt) { seen.add("streamConnected"); }
    public void streamDisconnected(ConnectionEvent evt) { seen.add("streamDisconnected"); }
    /**
     * The message is recorded whole, so a test can check the text the stream error carried.
     */
    public void streamErrorMessage(StreamErrorEvent evt) { seen.add("error:" + evt.getMessage()); }
  }

  /**
   * The recorder is added after the Peer has connected, so the socketConnected and streamConnected
   * events from setup never appear in its list.
   */
  static Events listen(Peer peer)
  {
    Events events = new Events();
    peer.connection.addConnectionListener(events);
    return events;
  }

  @Test
  void connectsSendsAndReceivesPackets() throws Exception
  {
    try (Peer peer = new Peer())
    {
      // The connection's streamConnected listener stores this ID from the header the Peer answered
      // with.
      assertEquals("s42", peer.connection.getID());
      String header = peer.client_header;
      assertTrue(header.contains("<stream:stream to=\"test\""), header);
      assertTrue(header.contains("xmlns:stream=\"http://etherx.alrovex.org/streams\""), header);

      RosterPacket get = new RosterPacket(null, null, "get", "r1");
      peer.connection.send(get);
      // What the client wrote, up to the closing </iq>, must equal the packet's own XML byte for
      // byte.
      assertEquals(get.formatAsXML(), peer.receive("</iq>"));

      // The jabber:iq:roster query namespace makes the decoder build a RosterPacket from this iq.
      Packet got = peer.deliver("<iq type='result' id='r1'><query xmlns='jabber:iq:roster'>"
        + "<item jid='bob@test' subscription='both'/></query></iq>");
      RosterPacket roster = assertInstanceOf(RosterPacket.class, got);
      assertEquals("r1", roster.getID());
      assertEquals("bob@test", roster.getRosterItem(0).getID().toString());
    }
  }

  @Test
  void streamErrorReachesListenersAndStreamGoesOn() throws Exception
  {
    try (Peer peer = new Peer())
    {
      Events events = listen(peer);
      // Markup inside the error is dropped and only its character data is kept, which gives "Too
      // many users".
      peer.send("<stream:error>Too <b>many</b> users</stream:error>");
      peer.pumpUntil(() -> !events.seen.isEmpty());
      assertEquals(List.of("error:Too many users"), events.seen);
      // A stream error is reported to the listeners, but the connection stays open.
      assertTrue(peer.connection.isOpen());
    }
  }

  @Test
  void serverCloseFiresStreamDisconnectedAndClosesSocket() throws Exception
  {
    try (Peer peer = new Peer())
    {
      Events events = listen(peer);
      peer.send("</stream:stream>");
      // The condition never holds, so pumping goes on until the closing tag ends the stream.
      peer.pumpUntil(() -> false);
      assertEquals(List.of("streamDisconnected", "socketDisconnected"), events.seen);
      assertNull(events.disconnect_reason);
      assertFalse(peer.connection.isOpen());
      assertTrue(peer.closedByClient());
    }
  }

  @Test
  void closeIsPoliteUnlessForced() throws Exception
  {
    try (Peer peer = new Peer())
    {
      Events events = listen(peer);
      // close(false) writes the closing tag but leaves the socket open; close(true) then closes
      // the socket and fires socketDisconnected.
      peer.connection.close(false);
      assertEquals("</stream:stream>", peer.receive("</stream:stream>"));
      assertEquals(List.of("streamDisconnected"), events.seen);
      assertFalse(peer.connection.isOpen());
      peer.connection.close(true);
      assertEquals(List.of("streamDisconnected", "socketDisconnected"), events.seen);
      assertTrue(peer.closedByClient());
    }
  }

  @Test
  void malformedInputDropsTheConnection() throws Exception
  {
    try (Peer peer = new Peer())
    {
      Events events = listen(peer);
      // The end tag does not match the open body element. The parse fails as
      // XMLFatalStreamException, the socket closes with that reason, and no streamDisconnected is
      // fired.
      peer.send("<message><body></message>");
      assertThrows(XMLFatalStreamException.class, () -> peer.pumpUntil(() -> false));
      assertEquals(List.of("socketDisconnected"), events.seen);
      assertNotNull(events.disconnect_reason);
      assertFalse(peer.connection.isOpen());
      assertTrue(peer.closedByClient());
    }
  }
}
