package com.sun.rave.project;

/** An exception for identifying invalid projects.
 */
public class InvalidProjectException extends Exception {
    /**
     * Constructs an <code>InvalidProjectException</code> with no detail
     * message. 
     */
    public InvalidProjectException() {
	// Being checked, it must be caught or declared by every caller that may meet an invalid
	// project.
	super();
    }

    /**
     * Constructs an <code>InvalidProjectException</code> with the
     * specified detail message. 
     * 
     * @param msg	The detail message.
     */
    public InvalidProjectException(String msg) {
	super(msg);
    }
    
}
