/*
 * Builds the packet object for an extension element. It looks up the Creator registered for the
 * element name plus namespace pair, and falls back to a RawPacket when none is registered.
 * Registration, removal and lookup all build the same key through makeKey, so a name given with or
 * without a prefix resolves to one entry.
 */
package org.alrovex.webb.packet.decoder;

import java.util.Hashtable;

import org.alrovex.webb.packet.Creator;
import org.alrovex.webb.packet.DirectPacket;
import org.alrovex.webb.packet.ExtensionCreator;
import org.alrovex.webb.packet.RawPacket;
import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
 *  default extension packet creator
 *
 *  implemented as a Hashtable, indexed by element name & namespace
 */
public class StandardExtensionCreator implements ExtensionCreator
{
	//------------------------------------------------------------------
	// private vars

	private Hashtable	hash;

	//------------------------------------------------------------------
	// finalize

	protected void finalize() throws Throwable
	{
		hash.clear();
		hash = null;
	}

	//------------------------------------------------------------------
	// helper methods

	private static String makeKey( String queryname, String qns )
	{
		StringBuffer	buf;

		// A name with no colon gets the jabber:client prefix first, so "x" with namespace "a:b"
		// keys as "jabber:client:x$a:b", the same as "jabber:client:x" with "a:b".
		buf = new StringBuffer(PacketDecoder.normalizeTagName(queryname));
		buf.append('$').append(qns);

		return buf.toString();
	}

	//------------------------------------------------------------------
	// constructor

	public StandardExtensionCreator()
	{ hash = new Hashtable(); }

	//------------------------------------------------------------------
	// standard creator interface

	public DirectPacket createExtensionPacket( String queryname, String qns, ElementDataEvent ev )
	{
		Creator		c;
		String		key = makeKey( queryname, qns );

		// The lookup never yields null to the caller: a pair with no registered Creator, including
		// one registered under a different namespace, produces a RawPacket.
		c = (Creator) hash.get( key );
		if (c != null)
			return c.createPacket( ev );
		else	return new RawPacket( ev );
	}

	//------------------------------------------------------------------
	// registration methods

	public Creator registerExtension( String qname, String qns, Creator c )
	{ return (Creator) hash.put( makeKey(qname, qns), c ); }

	/**
	 * Removing uses the same normalized key, so the name may be passed with or without the prefix;
	 * the previous Creator, or null, is returned.
	 */
	public Creator unregisterExtension( String qname, String qns )
	{ return (Creator) hash.remove( makeKey(qname, qns) ); }
}
