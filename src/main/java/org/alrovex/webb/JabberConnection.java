package org.alrovex.webb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import org.alrovex.webb.packet.AgentListPacket;
import org.alrovex.webb.packet.AgentListQueryData;
import org.alrovex.webb.packet.AgentPacket;
import org.alrovex.webb.packet.AgentQueryData;
import org.alrovex.webb.packet.AuthenticationPacket;
import org.alrovex.webb.packet.DelayLoggerExtension;
import org.alrovex.webb.packet.IdentityRoutingExtension;
import org.alrovex.webb.packet.InfoQueryPacket;
import org.alrovex.webb.packet.Packet;
import org.alrovex.webb.packet.PacketListener;
import org.alrovex.webb.packet.RegistrationPacket;
import org.alrovex.webb.packet.RosterPacket;
import org.alrovex.webb.packet.SearchPacket;
import org.alrovex.webb.packet.decoder.PacketDecoder;
import org.alrovex.webb.packet.decoder.StandardExtensionCreator;
import org.alrovex.webb.packet.decoder.StandardQueryCreator;
import org.alrovex.webb.xmlstream.ConnectionEvent;
import org.alrovex.webb.xmlstream.ConnectionListener;
import org.alrovex.webb.xmlstream.EstablishingEvent;
import org.alrovex.webb.xmlstream.Stream;
import org.alrovex.webb.xmlstream.StreamErrorEvent;
import org.alrovex.webb.xmlstream.StreamIDHolder;
import org.alrovex.webb.xmlstream.XMLStreamException;

/**
* A Jabber client connection: a Stream over a TCP socket, whose elements a PacketDecoder
* turns into packets for the connection's listeners.  Reading is driven by the caller
* through readPump(); there is no reader thread.
*/

public class JabberConnection extends Stream implements StreamIDHolder {
	private Socket socket = null;
	private InputStream in = null;
	private OutputStream out = null;
	private String stream_id = null;
	private PacketDecoder decoder = new PacketDecoder();
	private Vector listeners = new Vector();

/**
* Creates an unconnected JabberConnection, with every packet type of the library registered
* on its decoder.
*/
	public JabberConnection() {
		decoder.listenToXMLStream(this);
		InfoQueryPacket.register(decoder);
		AuthenticationPacket.register(decoder);
		AgentPacket.register(decoder);
		AgentListPacket.register(decoder);
		RegistrationPacket.register(decoder);
		RosterPacket.register(decoder);
		SearchPacket.register(decoder);
		StandardQueryCreator queries = (StandardQueryCreator)decoder.getQueryDataPacketCreator();
		AgentQueryData.register(queries);
		AgentListQueryData.register(queries);
		StandardExtensionCreator extensions = (StandardExtensionCreator)decoder.getExtensionPacketCreator();
		DelayLoggerExtension.register(extensions);
		IdentityRoutingExtension.register(extensions);
		decoder.addListener(new PacketListener() {
			public void newPacket(Packet packet) { firePacketReceived(packet); }
		});
		addConnectionListener(new ConnectionListener() {
			public void socketConnected(ConnectionEvent evt) { }
			public void socketDisconnected(ConnectionEvent evt) { }
			public void streamConnected(EstablishingEvent evt) { stream_id = evt.getAttribute("id"); }
			public void streamDisconnected(ConnectionEvent evt) { }
			public void streamErrorMessage(StreamErrorEvent evt) { }
		});
	}

	private void firePacketReceived(Packet packet) {
		PacketEvent evt = new PacketEvent(this, packet);
		synchronized (listeners) {
			for (Enumeration e = listeners.elements(); e.hasMoreElements(); )
				((JabberConnectionListener)e.nextElement()).packetReceived(evt);
		}
	}

/**
* Gets the decoder, so that a caller can register creators for packets the library has no
* class for.
* @return			this connection's PacketDecoder
*/
	public final PacketDecoder getPacketDecoder() { return this.decoder; }

	public final void addJabberConnectionListener(JabberConnectionListener l) {
		synchronized (listeners) { listeners.addElement(l); }
	}

	public final void removeJabberConnectionListener(JabberConnectionListener l) {
		synchronized (listeners) { listeners.removeElement(l); }
	}

/**
* Opens a TCP connection and a stream to a server; returns once the server's stream header
* has come in.
* @param	host		server host
* @param	port		server port
* @param	domain		the server's domain, written as the stream's 'to'
*/
	public void connect(String host, int port, String domain) throws IOException, XMLStreamException {
		socket = new Socket(host, port);
		in = socket.getInputStream();
		out = socket.getOutputStream();
		fireSocketConnected(socket.getInetAddress());
		sendStreamOpen(domain, socket.getLocalAddress().getHostAddress(), "jabber:client");
	}

/**
* Gets the stream ID the server gave in its stream header.
* @return			stream ID, or null before the header has come in
*/
	public String getID() { return this.stream_id; }

/**
* Sends a packet.
* @param	packet		the packet to send
*/
	public void send(Packet packet) throws Exception { writeXMLData(packet.formatAsXML()); }

	// transport
	protected int read() throws IOException { return in.read(); }
	/** returns what one socket read gives, so a reply shorter than the buffer is parsed at once */
	protected int read(byte[] buffer, int off, int len) throws IOException { return in.read(buffer, off, len); }
	protected void write(byte b) throws IOException { out.write(b); out.flush(); }
	protected void write(byte[] buffer, int off, int len) throws IOException { out.write(buffer, off, len); out.flush(); }
	protected int available() throws IOException { return in.available(); }

	protected void closeData(Exception reason) {
		closeParser();
		if (socket == null)
			return;
		Socket s = socket;
		socket = null;
		try { s.close(); } catch (IOException e) { /* closing anyway */ }
		try { fireSocketDisconnected(s.getInetAddress(), reason); }
		catch (XMLStreamException e) { /* a listener failed; the socket is closed all the same */ }
	}
}
