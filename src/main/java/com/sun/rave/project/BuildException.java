package com.sun.rave.project;

/**
 * BuildException is the superclass of project build related errors.
 */
public class BuildException extends Exception {

    /** Creates a new instance of BuildException */
    public BuildException() {
    }

        
    /**
     * Constructor that takes an errormessage.
     *
     * @param msg Error message
     */
    public BuildException(String msg) {
	// The message is kept as the detail message returned by getMessage().
	super(msg);
    }
    
}
