package org.alrovex.webb.packet;

import org.alrovex.webb.xmlstream.ElementDataEvent;

/**
 * This interface can be used with certain <i>DirectPacket</i>s to attempt
 * the creation of a packet extension handler object based on the identified
 * element data.  Extension handlers provide the main logic used to process
 * some form of message payload that occurs outside of the conventions defined
 * by the Jabber protocol.
 */
public interface ExtensionCreator
{
    /**
     * Creates an instance of an extension data object based on the provided
     * element data.  For efficiency, the events requested here will contain
     * an element that has yet to receive any of it's attributes or data.  To
     * see those, it is necessary to wait for receipt of the ending notification
     * of that element.  Implementations of this interface are assumed to be
     * handling that themselves.
     *
     * @param tag The element tag
     * @param namespace The namespace URI for the element's packet scheme
     * @param event The establishment event
     * @return The newly formed extension data object, or a <i>RawPacket</i>
     *         instance if the creator fails to create an instance.
     */
    public DirectPacket createExtensionPacket(String tag, String namespace, ElementDataEvent event);


}//end interface ExtensionCreator
