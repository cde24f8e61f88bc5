/*
 * Exercises JabberID parsing and printing. A string with node, domain, resource and
 * percent-escaped query parameters is parsed, printed with toString, parsed back, and compared for
 * equality and hash code. Malformed forms must throw MalformedJabberIDException. The other tests
 * cover stripResource, matchNodes, getStringValue with and without the resource, and finalizing
 * one JabberID while another shares its parameter table. Each test builds its own IDs, so no state
 * passes between them.
 */
package org.alrovex.webb;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JabberIDTest
{
  @Test
  void parsesPrintsAndParsesBackWithEncodedParameters() throws Exception
  {
    // "a%20b" decodes to "a b" and "c%2fd%25" to "c/d%". "flag" has no '=', so it reads back as an
    // empty string, which makes three parameters in all.
    JabberID jid = JabberID.parse("jabber:user@host/home?x=1&a%20b=c%2fd%25&flag");
    assertEquals("user", jid.getNode());
    assertEquals("host", jid.getDomain());
    assertEquals("home", jid.getResource());
    assertEquals("1", jid.getParameter("x"));
    assertEquals("c/d%", jid.getParameter("a b"));
    assertEquals("", jid.getParameter("flag"));
    assertEquals(3, jid.getParameterCount());

    // For this round trip to work, toString must escape the parameters again; otherwise "c/d%"
    // would not parse back to an equal ID with the same hash.
    JabberID again = JabberID.parse(jid.toString());
    assertEquals(jid, again);
    assertEquals(jid.hashCode(), again.hashCode());
    // The same node, domain and resource without the scheme and parameters is not equal, so
    // equality looks beyond the three address parts.
    assertNotEquals(jid, JabberID.parse("user@host/home"));
    // Empty input gives null rather than an exception.
    assertNull(JabberID.parse(""));

    assertEquals(new NameIDPair(again, "User"), new NameIDPair(jid, "User"));
    assertNotEquals(new NameIDPair(jid, "User"), new NameIDPair(jid, "Other"));
  }

  @Test
  void rejectsMalformedForms()
  {
    // Each string breaks one rule: an empty node before '@', an empty resource after '/', an empty
    // domain, a truncated escape, a non-hex escape, and a bare '%'. The string itself is passed as
    // the failure message.
    for (String bad : new String[] { "@host", "host/", "user@/r", "host/r?x=%4", "host/r?x=%zz", "host/r?%" })
      assertThrows(MalformedJabberIDException.class, () -> JabberID.parse(bad), bad);
  }

  @Test
  void stripsResourceAndMatchesNodes() throws Exception
  {
    JabberID full = JabberID.parse("user@host/home?x=1");
    // The two-argument constructor takes the domain first, then the node; the result drops both
    // the resource and the parameters.
    assertEquals(new JabberID("host", "user"), full.stripResource());
    JabberID bare = JabberID.parse("user@host");
    // An ID that already has no resource is returned as the same object, not as a copy.
    assertSame(bare, bare.stripResource());

    // matchNodes compares node and domain only: a different resource still matches, a different
    // node does not, and an ID with no node never matches one that has a node.
    assertTrue(full.matchNodes(JabberID.parse("user@host/work")));
    assertFalse(full.matchNodes(JabberID.parse("other@host/home?x=1")));
    assertFalse(full.matchNodes(JabberID.parse("host/home")));
  }

  @Test
  void getStringValueLeavesOutResourceOnlyWhenAsked() throws Exception
  {
    JabberID full = JabberID.parse("user@host/home?x=1");
    assertEquals("user@host/home?x=1", full.getStringValue(true));
    assertEquals("user@host", full.getStringValue(false));
  }

  @Test
  void aCollectedJabberIDLeavesItsSharedParameterTableAlone() throws Throwable
  {
    // The same table is passed to both constructors, so the two IDs share it.
    Hashtable<String, String> table = new Hashtable<>(Map.of("x", "1"));
    JabberID gone = new JabberID("host", "user", "home", table), kept = new JabberID(gone, "work", table);
    // finalize is called directly, as the collector would, to show it leaves the shared table's
    // contents in place.
    gone.finalize();
    assertEquals("1", kept.getParameter("x"));
  }
}
