/*
 * Exercises directory search over a Peer. The get request is sent and matched exactly, and the
 * returned form is read for instructions, timeout and field names. A set query with one filled
 * field is then sent, and the result's items are read both by index and by enumeration. Further
 * tests check that the timeout reads 0 when missing or not a number, and that setFieldValue
 * refuses non-set packets and the reserved item name.
 */
package org.alrovex.webb.packet;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.Peer;
import org.junit.jupiter.api.Test;

class SearchPacketTest
{
  @Test
  void asksForFieldsFillsThemAndReadsTheItems() throws Exception
  {
    JabberID me = JabberID.parse("alice@host/home"), directory = JabberID.parse("users.host");
    try (Peer peer = new Peer())
    {
      // The three-argument constructor reports the type as get, yet the sent XML below has no type
      // attribute.
      SearchPacket ask = new SearchPacket(me, directory, "s1");
      assertEquals(directory, ask.getTo());
      assertEquals(me, ask.getFrom());
      assertEquals("s1", ask.getID());
      assertEquals("get", ask.getType());
      peer.connection.send(ask);
      // Attributes print in to, from, id order, with the query empty.
      assertEquals("<iq to=\"users.host\" from=\"alice@host/home\" id=\"s1\"><query xmlns='jabber:iq:search'/></iq>",
        peer.receive("</iq>"));

      SearchPacket form = assertInstanceOf(SearchPacket.class, peer.deliver(
        "<iq type='result' id='s1' from='users.host'><query xmlns='jabber:iq:search'>"
        + "<instructions>Fill in a field</instructions><timeout>30</timeout><name/><email/></query></iq>"));
      assertEquals("Fill in a field", form.getInstructions());
      // The timeout text is read as a number.
      assertEquals(30, form.getTimeout());
      // instructions and timeout are excluded from the field names, leaving two fields.
      assertEquals(List.of("name", "email"), Collections.list(form.getFieldNames()));
      assertEquals(2, form.getFieldCount());
      assertFalse(form.containsItems());
      assertEquals(0, form.getNumSearchItems());

      // The fourth argument sets the type, and it is printed, unlike the default get above.
      SearchPacket query = new SearchPacket(me, directory, "s2", "set");
      query.setFieldValue("name", "bob");
      peer.connection.send(query);
      // Only the field that was filled in is written.
      assertEquals("<iq to=\"users.host\" from=\"alice@host/home\" id=\"s2\" type=\"set\"><query xmlns='jabber:iq:search'>"
        + "<name>bob</name></query></iq>", peer.receive("</iq>"));

      SearchPacket result = assertInstanceOf(SearchPacket.class, peer.deliver(
        "<iq type='result' id='s2' from='users.host'><query xmlns='jabber:iq:search'>"
        + "<item jid='bob@host'><name>Bob</name><email>bob@example.org</email></item>"
        + "<item jid='bobby@host'><name>Bobby</name></item></query></iq>"));
      assertTrue(result.containsItems());
      // A result holding items has no form fields; the children of an item are not counted as
      // fields.
      assertEquals(0, result.getFieldCount());
      assertFalse(result.isField("name"));
      assertEquals(2, result.getNumSearchItems());
      SearchItem bob = result.getSearchItem(0);
      assertEquals(JabberID.parse("bob@host"), bob.getID());
      // getField reads the text of an item's child by its name.
      assertEquals("bob@example.org", bob.getField("email"));
      assertEquals(2, Collections.list(result.getSearchItems()).size());
    }
  }

  @Test
  void timeoutReadsZeroWhenMissingOrNotANumber() throws Exception
  {
    // A request that carries no form reads a timeout of 0.
    assertEquals(0, new SearchPacket(null, JabberID.parse("users.host"), "t1").getTimeout());
    try (Peer peer = new Peer())
    {
      // "soon" is not a number, so the timeout reads 0; timeout is not counted as a field either.
      SearchPacket form = (SearchPacket)peer.deliver("<iq type='result'><query xmlns='jabber:iq:search'><timeout>soon</timeout></query></iq>");
      assertEquals(0, form.getTimeout());
      assertEquals(0, form.getFieldCount());
    }
  }

  @Test
  void setFieldValueRefusesReservedNamesAndNonSetPackets() throws Exception
  {
    SearchPacket get = new SearchPacket(null, JabberID.parse("users.host"), "f1");
    assertThrows(ProtocolException.class, () -> get.setFieldValue("name", "bob"));
    SearchPacket set = new SearchPacket(null, JabberID.parse("users.host"), "f2", "set");
    // On a set packet, "item" is refused as a reserved name.
    assertThrows(ProtocolException.class, () -> set.setFieldValue("item", "x"));
  }
}
