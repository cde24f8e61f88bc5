package org.alrovex.webb.packet;

import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
 * used to programmatically determine exactly which packets
 * can be created from which IQ xmlns.  When adding new
 * packet wrappers for new IQ packet types, implement this
 * interface by returning the correct, prepared packet object.
 */
public interface QueryDataCreator {

    /**
     * Returns a packet wrapper for the IQ element in ede, ready for its content to stream in.
     */
    public DirectPacket createQueryData(ElementDataEvent ede);

}
