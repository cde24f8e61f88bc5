package org.alrovex.webb.packet;

/**
 * thrown when a packet accessor method is used incorrectly
 * according to the definitions of the protocol.
 *
 * @see         CompositePacket
 */
public class ProtocolException extends Exception {

    public ProtocolException() {
	super();
    }

    /**
     * msg becomes the detail message returned by getMessage().
     */
    public ProtocolException(String msg) {
	super(msg);
    }

}
