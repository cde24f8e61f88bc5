/*
 * Checks login packets in both directions on a Peer connection. The constructor that takes the
 * connection reads the stream id the Peer sent ("s42") and hashes it with the password. The sent
 * XML therefore carries a digest and never the plain password. Without a connection there is no
 * stream id, so the packet falls back to a plain password field. The second test delivers server
 * answers and checks which ones become AuthenticationPacket, and how isQuery, isSuccess, isFailure
 * and the error getters read them.
 */
package org.alrovex.webb.packet;

import static org.junit.jupiter.api.Assertions.*;

import org.alrovex.webb.Peer;
import org.junit.jupiter.api.Test;

class AuthenticationPacketTest
{
  static final String DIGEST = "11a96bc5b1a5fc87df69e1b8fd49f9ebcfdf2650";  // SHA-1 of "s42secret"

  @Test
  void logsInWithTheDigestOfStreamIdAndPassword() throws Exception
  {
    // digestify takes the stream id first and the password second; their order changes the hash.
    assertEquals(DIGEST, AuthenticationPacket.digestify("s42", "secret"));
    try (Peer peer = new Peer())
    {
      // Passing the connection is what turns on digest mode, because the stream id comes from the
      // peer's header on that connection.
      AuthenticationPacket login = new AuthenticationPacket(peer.connection, "alice", "secret", "home");
      assertTrue(login.usesDigestAuthentication());
      assertFalse(login.isQuery());
      // Once digested, the password is no longer held, so getPassword reads null.
      assertNull(login.getPassword());
      peer.connection.send(login);
      String sent = peer.receive("</iq>");
      assertTrue(sent.contains("<digest>" + DIGEST + "</digest>"), sent);
      assertTrue(sent.contains("<username>alice</username>") && sent.contains("<resource>home</resource>"), sent);
      // Any occurrence of "secret" in the sent text would mean the password went out in the clear.
      assertFalse(sent.contains("secret"), sent);

      String plain = new AuthenticationPacket("alice", "secret", "home").formatAsXML();
      assertTrue(plain.contains("<password>secret</password>") && !plain.contains("digest"), plain);
    }
  }

  @Test
  void readsResultAndErrorFromTheServer() throws Exception
  {
    try (Peer peer = new Peer())
    {
      // a bare result, as servers answer a login, passes every filter and stays an iq
      InfoQueryPacket bare = assertInstanceOf(InfoQueryPacket.class, peer.deliver("<iq type='result' id='a1'/>"));
      assertEquals("result", bare.getType());

      // A get carrying an auth query is treated as a query, unlike the set this client sends.
      AuthenticationPacket fields = assertInstanceOf(AuthenticationPacket.class,
        peer.deliver("<iq type='get' id='a0'><query xmlns='jabber:iq:auth'><username>alice</username></query></iq>"));
      assertTrue(fields.isQuery());

      AuthenticationPacket ok = assertInstanceOf(AuthenticationPacket.class,
        peer.deliver("<iq type='result' id='a2'><query xmlns='jabber:iq:auth'/></iq>"));
      assertTrue(ok.isSuccess());
      assertFalse(ok.isFailure());

      // Even a refused login is still decoded as an AuthenticationPacket, with the username read
      // from its query.
      AuthenticationPacket refused = assertInstanceOf(AuthenticationPacket.class, peer.deliver(
        "<iq type='error' id='a3'><query xmlns='jabber:iq:auth'><username>alice</username></query>"
        + "<error type='401'>Unauthorized</error></iq>"));
      assertTrue(refused.isFailure());
      assertFalse(refused.isSuccess());
      assertEquals("401", refused.getErrorType());
      assertEquals("Unauthorized", refused.getErrorMessage());
      assertEquals("alice", refused.getUserName());
      // A refusal does not close the stream, so another login can follow on the same connection.
      assertTrue(peer.connection.isOpen());
    }
  }
}
