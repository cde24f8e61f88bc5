/*
 * Wraps a packet whose content is kept as a generic node tree instead of typed fields. When built
 * from an element event, one TreeCreator supplies both the root node and the listener the decoder
 * uses to stream in content. When built from an existing node, no listener exists. formatAsXML
 * renders whatever tree is held.
 */
package org.alrovex.webb.packet;

import org.alrovex.webb.packet.som.Node;
import org.alrovex.webb.packet.som.TreeCreator;
import org.alrovex.webb.xmlstream.DataListener;
import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
 * packet that keeps its content as a raw node tree.
 */
public class RawPacket extends DirectPacket {

    private Node tree_root;
    private DataListener input_handler;

    public RawPacket(ElementDataEvent ede) {
        super(ede);
        TreeCreator tc = new TreeCreator(ede);
        tree_root = tc.getRootNode();
        input_handler = tc;
    }

    /**
     * Does not pass through super(ede), and getInputHandler returns null for packets built this
     * way.
     */
    public RawPacket(Node root_node) {
	this.tree_root = root_node;
        input_handler = null;
    }

    protected void finalize() throws Throwable {
        tree_root = null;
        input_handler = null;
        super.finalize();
    }

    // used by decoder to stream in independent functional content
    public DataListener getInputHandler() { return input_handler; }

    public String formatAsXML() throws Exception {
        StringBuffer s = new StringBuffer();
        tree_root.renderHere(s);
	return s.toString();
    }

    public final Node getTreeRoot() { return tree_root; }

}
