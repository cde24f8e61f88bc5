/*
 * Holds character data in a mutable buffer and renders it XML-escaped. TreeCreator extends one
 * node through appendEvent while consecutive character events arrive.
 */
package org.alrovex.webb.packet.som;

import org.alrovex.webb.xml.Utility;
import org.alrovex.webb.xmlstream.CharacterDataEvent;

/* module public */
public class TextNode extends Node
{
	private StringBuffer		text;

	//------------------------------------------------------------------
	// constructor

	public TextNode( Node parent, CharacterDataEvent ev )
	{
		super( parent );

		text = new StringBuffer();
		// The event writes its characters straight into the new buffer.
		ev.appendToBuffer( text );
	}

	public TextNode( Node parent, String init )
	{
		super( parent );

		text = new StringBuffer();
		// A null init becomes the text "null", since StringBuffer appends null that way.
		text.append( init );
	}

	//------------------------------------------------------------------
	// finalizer

	protected void finalize() throws Throwable
	{
		text = null;

		// Calling the parent finalizer also clears the parent link.
		super.finalize();
	}

	//==================================================================
	// our own stuff

	public void renderHere( StringBuffer buf )
	{ Utility.escapeStringXML( buf, text.toString() ); }

	//------------------------------------------------------------------
	// accessors

	public String getText()
	{ return text.toString(); }

	public void setText( String t )
	{
		// Emptying the buffer first makes setText replace the text rather than extend it.
		text.setLength( 0 );
		text.append( t );
	}

	public void appendEvent( CharacterDataEvent ev )
	{ ev.appendToBuffer( text ); }
}
