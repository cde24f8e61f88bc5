/*
 * Builds a node tree from a stream of element and character events, starting with the root element
 * given to the constructor. current_element acts as a cursor: each start event adds a child
 * element and moves into it, and each end event moves back to the parent. Runs of character data
 * between tags merge into one TextNode; getRootNode returns the root whatever the cursor position.
 */
package org.alrovex.webb.packet.som;

import org.alrovex.webb.xmlstream.CharacterDataEvent;
import org.alrovex.webb.xmlstream.DataListenerAdapter;
import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
 *  used to create a tree of SOM nodes based on incoming data events
 */
public class TreeCreator extends DataListenerAdapter
{
	private Node		root_element;
	private ElementNode	current_element;
	private TextNode	current_text = null;

	public TreeCreator( ElementDataEvent ev )
	{
		current_element = new ElementNode(null, ev);
		root_element = current_element;
	}

	protected void finalize() throws Throwable
	{
		root_element = null;
		current_element = null;
		current_text = null;
	}

	//------------------------------------------------------------------
	// some event handlers

	public void startElement( ElementDataEvent ev ) throws Exception
	{
		// Once the root has ended the cursor is null, so any later events are ignored.
		if (current_element == null) return;

		ElementNode	n = new ElementNode( current_element, ev );
		current_element.appendChildNode( n );
		current_element = n;

		// Clearing current_text makes text after a tag start a new node, so "a<b/>c" gives two
		// text children around b.
		current_text = null;
	}

	public void endElement( ElementDataEvent ev ) throws Exception
	{
		if (current_element == null) return;

		// The root's parent is null, so ending the root leaves the cursor null.
		current_element = (ElementNode) current_element.getParent();
		current_text = null;
	}

	public void characterData( CharacterDataEvent ev ) throws Exception
	{
		if (current_element == null) return;

		// Only the first event of a run creates a TextNode; later ones append to it.
		if (current_text == null) {
			current_text = new TextNode( current_element, ev );
			current_element.appendChildNode( current_text );
		}
		else current_text.appendEvent( ev );
	}

	//------------------------------------------------------------------
	// what we produced

	public Node getRootNode()
	{ return root_element; }
}
