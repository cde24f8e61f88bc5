/*
 * Drives agent discovery over a Peer's loopback connection. AgentListPacket and AgentPacket
 * requests are sent, and their XML is compared exactly. The server's replies are then delivered
 * and read back through the packets' getters. The second test feeds agent definitions that break
 * the decoder's rules and expects the read pump to throw an XMLStreamException wrapping a
 * ProtocolException, with no packet reaching the listener. Each bad case gets a fresh Peer because
 * a failed stream cannot be reused.
 */
package org.alrovex.webb.packet;

import static org.junit.jupiter.api.Assertions.*;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.Peer;
import org.alrovex.webb.xmlstream.XMLStreamException;
import org.junit.jupiter.api.Test;

class AgentPacketTest
{
  @Test
  void readsTheAgentListAndOneAgentsDefinition() throws Exception
  {
    try (Peer peer = new Peer())
    {
      AgentListPacket ask = new AgentListPacket(JabberID.parse("host"), "l1", "get");
      assertEquals("l1", ask.getID());
      assertEquals("get", ask.getType());
      peer.connection.send(ask);
      // The request prints its attributes in to, id, type order, with an empty query element in
      // the jabber:iq:agents namespace.
      assertEquals("<iq to=\"host\" id=\"l1\" type=\"get\"><query xmlns=\"jabber:iq:agents\"/></iq>", peer.receive("</iq>"));

      // deliver returns the first packet the connection's listener receives after the send.
      AgentListPacket list = assertInstanceOf(AgentListPacket.class, peer.deliver(
        "<iq type='result' id='l1' from='host'><query xmlns='jabber:iq:agents'>"
        + "<agent jid='users.host'><name>Directory</name><search/><register/></agent>"
        + "<agent jid='icq.host'><name>ICQ</name><transport>ICQ#</transport></agent></query></iq>"));
      assertEquals(2, list.getNumAgents());
      // Agents are indexed in document order, so index 1 is the ICQ entry.
      assertEquals(JabberID.parse("icq.host"), list.getAgentJID(1));
      // Lookup by JabberID finds the same definition as lookup by index. The empty search and
      // register tags set their flags, and the absent agents tag reads false.
      AgentDefinition directory = list.getAgentAttrs(JabberID.parse("users.host"));
      assertEquals("Directory", directory.getName());
      assertTrue(directory.getSearch() && directory.getRegister() && !directory.getAgents());
      assertEquals("ICQ#", list.getAgentAttrs(1).getTransport());

      AgentPacket one = new AgentPacket(JabberID.parse("users.host"), "a1", "get");
      assertEquals("a1", one.getID());
      assertEquals("get", one.getType());
      peer.connection.send(one);
      assertEquals("<iq to=\"users.host\" id=\"a1\" type=\"get\"><query xmlns=\"jabber:iq:agent\"/></iq>", peer.receive("</iq>"));

      AgentPacket agent = assertInstanceOf(AgentPacket.class, peer.deliver(
        "<iq type='result' id='a1' from='users.host'><query xmlns='jabber:iq:agent'>"
        + "<name>Directory</name><description>Find &amp; be found</description><service>jud</service><search/></query></iq>"));
      assertEquals("Directory", agent.getName());
      assertEquals("Find & be found", agent.getDescription());
      assertEquals("jud", agent.getService());
      assertTrue(agent.getSearch());
      // A flag tag that is absent reads false.
      assertFalse(agent.getRegister());
    }
  }

  @Test
  void nestedUnknownOrRepeatedTagsEndDecoding() throws Exception
  {
    // The cases are, in order: a tag nested inside a text field, an unknown tag, a repeated flag,
    // and a repeated text field.
    for (String definition : new String[] { "<name>a<b/></name>", "<color>red</color>", "<search/><search/>", "<name>a</name><name>b</name>" })
    {
      try (Peer peer = new Peer())
      {
        peer.send("<iq type='result'><query xmlns='jabber:iq:agent'>" + definition + "</query></iq>");
        // The condition never holds, so pumping goes on until the decoder fails; the decoder's
        // ProtocolException arrives wrapped in the stream exception.
        XMLStreamException x = assertThrows(XMLStreamException.class, () -> peer.pumpUntil(() -> false), definition);
        assertInstanceOf(ProtocolException.class, x.getException(), definition);
        assertTrue(peer.packets.isEmpty(), definition);
      }
    }
  }
}
