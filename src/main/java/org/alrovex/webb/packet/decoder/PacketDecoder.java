package org.alrovex.webb.packet.decoder;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.alrovex.webb.packet.Creator;
import org.alrovex.webb.packet.DirectPacket;
import org.alrovex.webb.packet.ExtensionCreator;
import org.alrovex.webb.packet.NullPacket;
import org.alrovex.webb.packet.Packet;
import org.alrovex.webb.packet.PacketFilter;
import org.alrovex.webb.packet.PacketListener;
import org.alrovex.webb.packet.QueryDataCreator;
import org.alrovex.webb.packet.RawPacket;
import org.alrovex.webb.xmlstream.CharacterDataEvent;
import org.alrovex.webb.xmlstream.DataListener;
import org.alrovex.webb.xmlstream.DataListenerAdapter;
import org.alrovex.webb.xmlstream.ElementDataEvent;
import org.alrovex.webb.xmlstream.Stream;

/**
 *  converts incoming events into Packet objects and passes them to
 *  interested listeners
 *
 *  the incoming series of Data events is converted into Packet
 *  instances.  Listeners can then register for the completed packets
 *  by implementing the PacketListener interface.
 */
public class PacketDecoder
{
	//------------------------------------------------------------------
	// our DataListener implementation

	class PacketDecoderListener extends DataListenerAdapter
	{
		/**
		 * depth of open elements; 0 means between packets, 1 means inside a packet's top element
		 */
		private int		level;
		private DirectPacket	current_packet;
		private DataListener	current_listener;

		public PacketDecoderListener()
		{
			super();

			level = 0;
			current_packet = null;
			current_listener = null;
		}

		public void startElement( ElementDataEvent ev ) throws java.lang.Exception
		{
			boolean		consumed = false;

			// only the top-level start tag builds a packet; deeper tags are forwarded to that
			// packet's input handler
			if (level++ == 0) {
				Creator		c;

				// start of a new packet
				Debug.print(new StringBuffer()
						.append("[PacketDecoderListener].startElement: new packet ")
						.append(ev.toString())
						.toString());

				// the key is normalized, so "message" is looked up as "jabber:client:message" and
				// names with a colon are used as given
				c = (Creator) registered_creators.get(
					normalizeTagName(ev.getElementName()));
				try {
					if (c != null)
						current_packet = c.createPacket( ev );
					else	current_packet = new RawPacket( ev );
				}
				catch (Exception e) {
					Debug.print("--!!-- WTF? exception on packet create?");
					Debug.trace( e );
					// level was already bumped and current_packet stays null, so if the matching
					// end tag still arrives it resets level and nothing is dispatched
					throw e;
				}

				// a creator may return null; the listener then stays null, so the whole element's
				// events are dropped and nothing is dispatched
				if (current_packet != null) {
					Debug.print(new StringBuffer()
							.append("[PacketDecoderListener].startElement: new packet of class ")
							.append(current_packet.getClass().getName())
							.toString());

					// the packet gets the creators current at its start; later setter calls only
					// affect packets begun afterwards
					current_packet.setCreators( ext_creator, qd_creator );
					current_listener = current_packet.getInputHandler();

					// the creator already consumed this top-level event, so it is not forwarded to
					// the handler as well
					consumed = true;
				}
			}

			// send off the data to the packet
			if ((current_listener != null) && !consumed)
				current_listener.startElement( ev );
		}

		public void endElement( ElementDataEvent ev ) throws java.lang.Exception
		{
			// the listener is cleared before the forward below, so the top-level end tag never
			// reaches the handler
			if (--level == 0) {
				// end of a packet

				Debug.print("[PacketDecoderListener].endElement: packet done");

				current_listener = null;
				DirectPacket	cp = current_packet;
				// state is reset before listeners run, so the next packet starts clean even if a
				// listener throws
				current_packet = null;

				if (cp != null)
					dispatchCompletedPacket( cp );
			}

			// send off the data to the packet
			if (current_listener != null)
				current_listener.endElement( ev );
		}

		/**
		 * character data between packets arrives with no listener and is dropped
		 */
		public void characterData( CharacterDataEvent ev ) throws java.lang.Exception
		{
			// send off the data to the packet
			if (current_listener != null)
				current_listener.characterData( ev );
		}
	}

	//------------------------------------------------------------------
	// tag name normalizer

	static final String normalizeTagName( String s )
	{
		// a null name throws NullPointerException; e.g. "iq" becomes "jabber:client:iq", "foo:bar"
		// is unchanged
		if (s.indexOf(':') >= 0)
			return s;
		else	{
			StringBuffer buf = new StringBuffer( JABBER_CLIENT_NAMESPACE );
			buf.append( ':' ).append( s );
			return buf.toString();
		}
	}

	//------------------------------------------------------------------
	// state variables

	public static final String JABBER_CLIENT_NAMESPACE = "jabber:client";

	/**
	 * keys are normalized tag names, values are Creators
	 */
	private Hashtable	registered_creators = new Hashtable();
	private Vector		filters = new Vector();
	private Vector		listeners = new Vector();

	/**
	 * each decoder gets its own default creators unless replaced by the setters below
	 */
	private ExtensionCreator ext_creator = new StandardExtensionCreator();
	private QueryDataCreator qd_creator = new StandardQueryCreator();

	//------------------------------------------------------------------
	// finalize

	protected void finalize() throws Throwable
	{
		registered_creators.clear();
		registered_creators = null;

		filters.removeAllElements();
		filters = null;

		listeners.removeAllElements();
		listeners = null;

		ext_creator = null;
		qd_creator = null;
	}

	//------------------------------------------------------------------
	// enable/disable debugging output

	public static void setDebug( boolean b )
	{ Debug.setDebug( b ); }

	//------------------------------------------------------------------
	// dispatch a completed packet
	//
	// packet has been received.  Send it to all the registered
	// PacketListeners

	private void dispatchCompletedPacket( Packet p )
	{
		Debug.print(new StringBuffer()
				.append("PacketDecoder.dispatchCompletedPacket: packet of class ")
				.append(p.getClass().getName())
				.toString());

		Packet		np = p;
		Enumeration	e;

		// first pass this to the filters.  The first filter to return
		// a different non-null Packet determines which packet object
		// is sent to listeners (a NullPacket discards it).

		e = filters.elements();
		while (e.hasMoreElements()) {
			PacketFilter	f;

			f = (PacketFilter) e.nextElement();
			// every filter is handed the original packet, never an earlier filter's result
			np = f.filterPacket( p );
			if (np != null) {
				// returning the same packet counts as "no change", like returning null, and the
				// next filter is tried
				if (np == p)
					np = null;
				else if (np instanceof NullPacket) {
					Debug.print("PacketDecoder.dispatchCompletedPacket: filters discarded packet!");
					return;
				}
				else	{
					Debug.print(new StringBuffer()
							.append("PacketDecoder.dispatchCompletedPacket: filters substituted a new packet of class ")
							.append(np.getClass().getName())
							.toString());
					break;
				}
			}
		}

		// now pass this along to all the registered listeners

		e = listeners.elements();
		// listeners are called in registration order with the same object; an exception from one
		// leaves the later ones uncalled
		while (e.hasMoreElements()) {
			PacketListener	l;

			l = (PacketListener) e.nextElement();
			l.newPacket( (np != null) ? np : p );
		}
	}

	//==================================================================
	// public methods

	//------------------------------------------------------------------
	// install YOUR DataListener

	public void listenToXMLStream( Stream s )
	{ s.addDataListener( new PacketDecoderListener() ); }

	//------------------------------------------------------------------
	// register a Creator for packets of a specific type
	//
	// sets the packet creator for a given packet type.

	public Creator registerPacketCreator( String packet_type, Creator creator )
	{ return (Creator) registered_creators.put(
		normalizeTagName(packet_type), creator); }

	//------------------------------------------------------------------
	// unregister a Creator
	//
	// removed from our table.  previous value returned

	public Creator unregisterPacketCreator( String tag_name )
	{ return (Creator) registered_creators.remove(
		normalizeTagName(tag_name)); }

	//------------------------------------------------------------------
	// completed packet filter handlers

	public void addFilter( PacketFilter f )
	{ filters.addElement( f ); }

	/**
	 * removes only the first equal entry, so a filter added twice needs two removals
	 */
	public void removeFilter( PacketFilter f )
	{ filters.removeElement( f ); }

	//------------------------------------------------------------------
	//  completed packet handlers

	public void addListener( PacketListener l )
	{ listeners.addElement( l ); }

	/**
	 * removes only the first equal entry, so a listener added twice needs two removals
	 */
	public void removeListener( PacketListener l )
	{ listeners.removeElement( l ); }

	//------------------------------------------------------------------
	// acquire/set custom ExtensionCreator

	public ExtensionCreator getExtensionPacketCreator()
	{ return ext_creator; }

	/**
	 * affects only packets started after this call
	 */
	public void setExtensionPacketCreator( ExtensionCreator ext_creator )
	{ this.ext_creator = ext_creator; }

	//------------------------------------------------------------------
	// acquire/set custom QueryDataCreator

	public QueryDataCreator getQueryDataPacketCreator()
	{ return qd_creator; }

	/**
	 * affects only packets started after this call
	 */
	public void setQueryDataPacketCreator( QueryDataCreator qd_creator )
	{ this.qd_creator = qd_creator; }
}
