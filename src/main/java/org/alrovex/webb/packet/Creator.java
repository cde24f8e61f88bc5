package org.alrovex.webb.packet;

import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
 * <i>Creator</i> is a handy abstract class that provides a place to stash a
 * single creation method for one specific <i>DirectPacket</i> class.
 * Designed to be used in conjunction with
 * <code>StandardExtensionCreator</code> and <code>StandardQueryCreator</code>.
 */
public abstract class Creator
{
    /**
     * Constructs and returns a new <i>DirectPacket</i> subclass instance
     * created from the provided event.
     *
     * @param event The event containing the packet
     * @return The newly formed object
     */
    public abstract DirectPacket createPacket(ElementDataEvent event);


}//end class Creator
