package org.alrovex.webb;

/**
* Exception thrown when a JabberID is of an invalid format.
*/

public class MalformedJabberIDException extends Exception {
/**
* Creates a MalformedJabberIDException with no description.
*/
	public MalformedJabberIDException() { super(); }
/**
* Creates a MalformedJabberIDException with the specified description.
* @param	desc	human-readable explanation for exception
*/
	public MalformedJabberIDException(String desc) { super(desc); }
}
