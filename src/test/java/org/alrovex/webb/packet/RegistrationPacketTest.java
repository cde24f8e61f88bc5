/*
 * Walks through in-band registration over a Peer. A get request is sent, and the server's form is
 * decoded into instructions and field names. A set answer built from that form sends the form's
 * key back ahead of the fields filled in. The second test checks that setFieldValue refuses the
 * reserved instructions name, names it does not know, and any packet that is not a set, and that
 * setRemove also needs a set.
 */
package org.alrovex.webb.packet;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.Peer;
import org.junit.jupiter.api.Test;

class RegistrationPacketTest
{
  @Test
  void readsTheFormAndAnswersItWithTheKey() throws Exception
  {
    try (Peer peer = new Peer())
    {
      // false makes a get, which is printed with an empty register query; the id comes last.
      peer.connection.send(new RegistrationPacket(JabberID.parse("host"), false, "r1"));
      assertEquals("<iq to=\"host\" id=\"r1\" type=\"get\"><query xmlns='jabber:iq:register'/></iq>", peer.receive("</iq>"));

      RegistrationPacket form = assertInstanceOf(RegistrationPacket.class, peer.deliver(
        "<iq type='result' from='host' id='r1'><query xmlns='jabber:iq:register'>"
        + "<instructions>Pick a name</instructions><username/><password/><key>k1</key></query></iq>"));
      assertTrue(form.isResponse());
      assertEquals("Pick a name", form.getInstructions());
      // Field names keep document order, and instructions is excluded from them.
      assertEquals(List.of("username", "password", "key"), Collections.list(form.getFieldNames()));
      assertFalse(form.isField("instructions"));

      // Building from the form addresses the answer to the form's sender and carries the form's
      // key, as the sent text below shows.
      RegistrationPacket answer = new RegistrationPacket(form, "r2");
      answer.setFieldValue("username", "alice");
      answer.setFieldValue("password", "secret");
      peer.connection.send(answer);
      String sent = peer.receive("</iq>");
      assertTrue(sent.startsWith("<iq to=\"host\" id=\"r2\" type=\"set\"><query xmlns='jabber:iq:register'>"), sent);
      // key comes first because it came from the form; username and password follow in the order
      // they were set.
      assertTrue(sent.contains("<key>k1</key><username>alice</username><password>secret</password>"), sent);

      // true makes a set, which is what allows setRemove.
      RegistrationPacket remove = new RegistrationPacket(JabberID.parse("host"), true, "r3");
      remove.setRemove(true);
      assertTrue(remove.formatAsXML().contains("<remove/>"));
    }
  }

  @Test
  void refusesReservedAndUnknownFieldsAndNonSetPackets() throws Exception
  {
    RegistrationPacket set = new RegistrationPacket(JabberID.parse("host"), true);
    assertThrows(ProtocolException.class, () -> set.setFieldValue("instructions", "x"));
    // A name that is not among the known fields is refused as well.
    assertThrows(ProtocolException.class, () -> set.setFieldValue("shoesize", "9"));
    RegistrationPacket get = new RegistrationPacket(JabberID.parse("host"), false);
    assertThrows(ProtocolException.class, () -> get.setFieldValue("username", "alice"));
    assertThrows(ProtocolException.class, () -> get.setRemove(true));
    // A get built without a form has no fields.
    assertEquals(0, get.getFieldCount());
  }
}
