/*
 * Tests RosterPacket and RosterItem. It covers decoding a roster result into items with groups,
 * subscription and ask states, and sending a removal built from a decoded item. It also covers the
 * put and remove rules of putRosterItem and removeRosterItem, which look items up by JabberID.
 * Finally, it checks how the two subscription toggles move an item between the none, to, from and
 * both states.
 */
package org.alrovex.webb.packet;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import org.alrovex.webb.JabberID;
import org.alrovex.webb.Peer;
import org.alrovex.webb.packet.som.ElementNode;
import org.junit.jupiter.api.Test;

class RosterPacketTest
{
  @Test
  void decodesItemsWithGroupsSubscriptionAndAsk() throws Exception
  {
    try (Peer peer = new Peer())
    {
      RosterPacket roster = assertInstanceOf(RosterPacket.class, peer.deliver(
        "<iq type='result' id='g1'><query xmlns='jabber:iq:roster'>"
        + "<item jid='bob@host' name='Bob' subscription='both'><group>Friends</group><group>Work</group></item>"
        + "<item jid='eve@host' subscription='none' ask='subscribe'/></query></iq>"));
      // Items are kept in document order.
      assertEquals(2, roster.getNumRosterItems());
      RosterItem bob = roster.getRosterItem(0);
      assertEquals(JabberID.parse("bob@host"), bob.getID());
      assertEquals("Bob", bob.getName());
      assertEquals(RosterItem.SUBSCR_BOTH, bob.getSubscription());
      // Groups come back in the order they were received.
      assertEquals(List.of("Friends", "Work"), Collections.list(bob.getGroups()));
      // The enumeration gives items in the same order as the index getter.
      RosterItem eve = (RosterItem)Collections.list(roster.getRosterItems()).get(1);
      assertEquals(RosterItem.SUBSCR_NONE, eve.getSubscription());
      assertEquals(RosterItem.ASK_SUBSCRIBE, eve.getAsk());

      RosterPacket removal = new RosterPacket(null, null, "set", "g2");
      // markRemove turns the item's subscription into "remove", and the sent item carries that
      // value.
      eve.markRemove();
      // true lets the put add an item that is not yet in the packet.
      removal.putRosterItem(eve, true);
      peer.connection.send(removal);
      String sent = peer.receive("</iq>");
      // With no to or from, the iq starts directly with its id.
      assertTrue(sent.startsWith("<iq id=\"g2\" type=\"set\"><query xmlns='jabber:iq:roster'><item "), sent);
      assertTrue(sent.contains("jid=\"eve@host\"") && sent.contains("subscription=\"remove\""), sent);
    }
  }

  @Test
  void putReplacesOrCreatesAndRemoveTakesTheItemOut() throws Exception
  {
    RosterPacket set = new RosterPacket(null, null, "set", "s1");
    RosterItem bob = new RosterItem(JabberID.parse("bob@host"), "Bob");
    // With false, put only replaces an existing item; bob is not present yet, so nothing is added
    // and it returns false.
    assertFalse(set.putRosterItem(bob, false));
    assertEquals(0, set.getNumRosterItems());
    assertTrue(set.putRosterItem(bob, true));
    assertTrue(set.putRosterItem(new RosterItem(JabberID.parse("eve@host"), "Eve"), true));

    // This item has the same jid as bob, so the put with false below replaces bob in place.
    RosterItem renamed = new RosterItem(JabberID.parse("bob@host"), "Robert");
    renamed.addGroup("Friends");
    // Adding the same group twice keeps one copy.
    renamed.addGroup("Friends");
    assertTrue(set.putRosterItem(renamed, false));
    assertEquals(2, set.getNumRosterItems());
    RosterItem first = set.getRosterItem(0);
    // The replacement takes bob's slot at index 0, ahead of Eve.
    assertEquals("Robert", first.getName());
    assertEquals(List.of("Friends"), Collections.list(first.getGroups()));
    assertEquals("Eve", set.getRosterItem(1).getName());

    set.removeRosterItem(JabberID.parse("bob@host"));
    // Removing a jid that is not present changes nothing and does not throw.
    set.removeRosterItem(JabberID.parse("nobody@host"));
    assertEquals(1, set.getNumRosterItems());
    assertEquals("Eve", set.getRosterItem(0).getName());
  }

  @Test
  void subscriptionTogglesMoveBetweenStates() throws Exception
  {
    // An item with no subscription stays unspecified whatever the toggles do.
    RosterItem unspecified = new RosterItem(JabberID.parse("bob@host"), null);
    unspecified.weSubscribeToThem(true);
    unspecified.theySubscribeToUs(true);
    assertEquals(RosterItem.SUBSCR_UNSPECIFIED, unspecified.getSubscription());

    ElementNode node = new ElementNode(null, "item");
    node.putAttribute("jid", "bob@host");
    node.putAttribute("subscription", "none");
    RosterItem item = new RosterItem(node);
    item.weSubscribeToThem(true);
    // Starting from none: we subscribe gives to, they subscribe gives both, clearing ours gives
    // from, and clearing theirs gives none.
    assertEquals(RosterItem.SUBSCR_TO, item.getSubscription());
    item.theySubscribeToUs(true);
    assertEquals(RosterItem.SUBSCR_BOTH, item.getSubscription());
    assertTrue(item.weSubscribeToThem() && item.theySubscribeToUs());
    item.weSubscribeToThem(false);
    assertEquals(RosterItem.SUBSCR_FROM, item.getSubscription());
    item.theySubscribeToUs(false);
    assertEquals(RosterItem.SUBSCR_NONE, item.getSubscription());
    // A value outside the ask states is rejected with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> item.setAsk(7));
  }
}
