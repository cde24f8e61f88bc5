package org.alrovex.webb;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.alrovex.webb.packet.Packet;

/**
 * Test helper: the server end of one JabberConnection, on a loopback socket.  It answers
 * the client's stream header with its own, then sends and receives what a test says.
 */
public class Peer implements AutoCloseable
{
  static final String HEADER = "<?xml version='1.0'?><stream:stream xmlns:stream='http://etherx.alrovex.org/streams'"
    + " xmlns='jabber:client' from='test' id='s42'>";

  public final JabberConnection connection = new JabberConnection();
  public final List<Packet> packets = new ArrayList<>();
  private final StringBuilder received = new StringBuilder();
  /** the client's stream header, as it arrived */
  public final String client_header;
  private Socket socket;

  /** connects a new JabberConnection to a new peer */
  public Peer() throws Exception
  {
    connection.addJabberConnectionListener(evt -> {
      if (evt.getSource() != connection) throw new AssertionError("event source is not the connection");
      packets.add(evt.getPacket());
    });
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      Thread accept = new Thread(() -> {
        try
        {
          socket = server.accept();
          socket.setSoTimeout(5000);
          send(HEADER);
        }
        catch (IOException e) { throw new RuntimeException(e); }
      });
      accept.start();
      connection.connect("127.0.0.1", server.getLocalPort(), "test");
      accept.join();
    }
    client_header = receive("streams\">");
  }

  public void send(String xml) throws IOException
  {
    socket.getOutputStream().write(xml.getBytes(StandardCharsets.UTF_8));
    socket.getOutputStream().flush();
  }

  /** reads until the text received since the last call ends with suffix, and returns it */
  public String receive(String suffix) throws IOException
  {
    InputStream in = socket.getInputStream();
    byte [] buf = new byte[4096];
    while (received.indexOf(suffix) < 0)
    {
      int n = in.read(buf);
      if (n < 0) break;
      received.append(new String(buf, 0, n, StandardCharsets.UTF_8));
    }
    int end = (received.indexOf(suffix) < 0) ? received.length() : received.indexOf(suffix) + suffix.length();
    String text = received.substring(0, end);
    received.delete(0, end);
    return text;
  }

  /** true once the client has closed its end */
  public boolean closedByClient() throws IOException
  {
    return socket.getInputStream().read() < 0;
  }

  /** pumps the connection until the condition holds or the stream is closed */
  public void pumpUntil(BooleanSupplier done) throws Exception
  {
    for (int i = 0 ; i < 1000 && !done.getAsBoolean() && connection.isOpen() ; ++i) connection.readPump();
  }

  /** sends xml, pumps until a packet has arrived, and returns it */
  public Packet deliver(String xml) throws Exception
  {
    int before = packets.size();
    send(xml);
    pumpUntil(() -> packets.size() > before);
    return packets.get(before);
  }

  public void close() throws IOException
  {
    socket.close();
  }
}
