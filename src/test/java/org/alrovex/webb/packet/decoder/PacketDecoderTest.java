/*
 * Tests packet decoding on a Peer's connection. Filters can keep, replace or discard each incoming
 * packet before listeners see it, and an element with no packet class of its own comes through as
 * a RawPacket whose tree renders back unchanged.
 */
package org.alrovex.webb.packet.decoder;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.alrovex.webb.Peer;
import org.alrovex.webb.packet.NullPacket;
import org.alrovex.webb.packet.Packet;
import org.alrovex.webb.packet.RawPacket;
import org.alrovex.webb.packet.som.ElementNode;
import org.alrovex.webb.packet.som.Node;
import org.junit.jupiter.api.Test;

class PacketDecoderTest
{
  static String rootName(Packet p)
  {
    return (p instanceof RawPacket) ? ((RawPacket)p).getTreeRoot().getName() : null;
  }

  @Test
  void filtersSubstituteOrDiscardAndListenersGoInOrder() throws Exception
  {
    try (Peer peer = new Peer())
    {
      PacketDecoder decoder = peer.connection.getPacketDecoder();
      List<String> seen = new ArrayList<>();
      // The expected list implies these rules: returning null or the same packet keeps it, a
      // NullPacket discards it, and a new packet replaces it for later filters. So swap becomes
      // first, which the third filter no longer matches.
      decoder.addFilter(p -> "drop".equals(rootName(p)) ? new NullPacket() : null);
      decoder.addFilter(p -> "swap".equals(rootName(p)) ? new RawPacket(new ElementNode(null, "first")) : p);
      decoder.addFilter(p -> "swap".equals(rootName(p)) ? new RawPacket(new ElementNode(null, "second")) : null);
      // The suffix shows whether peer.packets already holds the packet when the listener runs; the
      // test expects it does, so listeners run after the connection's own handling.
      decoder.addListener(p -> seen.add(rootName(p) + (peer.packets.contains(p) ? " after the connection" : " first")));

      peer.send("<drop/><swap/><keep/>");
      peer.pumpUntil(() -> seen.size() == 2);
      assertEquals(List.of("first after the connection", "keep after the connection"), seen);
    }
  }

  @Test
  void unknownElementArrivesAsRawPacketWhoseTreeRendersBack() throws Exception
  {
    try (Peer peer = new Peer())
    {
      String xml = "<thing a=\"1&amp;2\"><b c=\"x\">t&lt;u</b>tail<e/></thing>";
      RawPacket raw = assertInstanceOf(RawPacket.class, peer.deliver(xml));
      assertEquals(xml, raw.formatAsXML());
      Node b = raw.getTreeRoot().getChildByName("b");
      assertEquals("t<u", b.getText());
      assertEquals("1&2", raw.getTreeRoot().getAttribute("a"));
      // Three: the b element, the text tail and the empty e.
      assertEquals(3, raw.getTreeRoot().getChildNodeCount());
    }
  }
}
