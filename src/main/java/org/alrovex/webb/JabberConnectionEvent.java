package org.alrovex.webb;

import java.util.EventObject;

/**
* Base of the events that a JabberConnection sends its listeners.
*/

public class JabberConnectionEvent extends EventObject {
/**
* Creates a JabberConnectionEvent instance.
* @param	source		Object instance sending the event
*/
	public JabberConnectionEvent(Object source) { super(source); }
}
