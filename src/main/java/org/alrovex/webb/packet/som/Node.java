/*
 * Base of the node tree. It keeps the parent link and supplies defaults for every element
 * operation: reads return null, zero, false or an empty enumeration, while writes throw
 * InternalError. Subclasses override what they support, and toString renders any node through its
 * subclass's renderHere.
 */
package org.alrovex.webb.packet.som;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/* module public */
public abstract class Node
{
	private Node			parent;

	//------------------------------------------------------------------
	// constructor

	protected Node( Node parent )
	{ this.parent = parent; }

	//------------------------------------------------------------------
	// finalize

	protected void finalize() throws Throwable
	{ parent = null; }

	//------------------------------------------------------------------
	// accessors

	public Node getParent()
	{ return parent; }

	/**
	 * Only this link changes; the node is not added to or removed from any parent's child list.
	 */
	public void setParent( Node parent )
	{ this.parent = parent; }

	//------------------------------------------------------------------
	// toString support

	public String toString()
	{
		StringBuffer	buf;
		buf = new StringBuffer();
		// The whole subtree below this node is rendered on every call.
		renderHere( buf );
		return buf.toString();
	}

	//==================================================================
	// overloaded methods

	public abstract void renderHere( StringBuffer buf );

	public String getName()
	{ return null; }

	/**
	 * Writes throw InternalError rather than doing nothing, so an edit aimed at a node that cannot
	 * hold it fails at once.
	 */
	public void setName( String name )
	{ throw new InternalError("node has no name"); }

	public int getAttributeCount()
	{ return 0; }

	public String getAttribute( String name )
	{ return null; }

	public boolean isAttribute( String name )
	{ return false; }

	public void putAttribute( String name, String value )
	{ throw new InternalError("node can have no attributes"); }

	public void removeAttribute( String name )
	{ throw new InternalError("node can have no attributes"); }

	/**
	 * An enumeration that is always empty, returned for nodes without attributes or children; each
	 * call builds a new one.
	 */
	class DummyEnum implements Enumeration
	{
		public DummyEnum() { }
		public boolean hasMoreElements() { return false; }
		/**
		 * Since there is never a next element, this follows the Enumeration contract by throwing
		 * NoSuchElementException.
		 */
		public Object nextElement() { throw new NoSuchElementException(); }
	}

	public Enumeration getAttributeNames()
	{ return new DummyEnum(); }

	public int getChildNodeCount()
	{ return 0; }

	public Node getChildNode( int index )
	{ return null; }

	public void appendChildNode( Node c )
	{ throw new InternalError("node can have no children"); }

	public void insertChildNode( Node c, Node sib )
	{ throw new InternalError("node can have no children"); }

	public void removeChildNode( Node c )
	{ throw new InternalError("node can have no children"); }

	public Enumeration getChildNodes()
	{ return new DummyEnum(); }

	public String getText()
	{ return null; }

	public void setText( String t )
	{ throw new InternalError("node has no text"); }

	//------------------------------------------------------------------
	// children

	public Node getChildByName( String name )
	{ return null; }

}
