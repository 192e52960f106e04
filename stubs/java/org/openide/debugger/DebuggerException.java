/*
 * Stand-in for the removed platform class org.openide.debugger.DebuggerException: a debug session
 * could not be started or finished.
 */
package org.openide.debugger;

public class DebuggerException extends Exception {

    public DebuggerException(Throwable cause) {
        super(cause);
    }
}
