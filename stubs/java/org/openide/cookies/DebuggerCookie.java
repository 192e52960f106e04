/*
 * Stand-in for the removed platform cookie org.openide.cookies.DebuggerCookie: starts a debug
 * session on the object that carries it.
 */
package org.openide.cookies;

import org.openide.debugger.DebuggerException;
import org.openide.nodes.Node;

public interface DebuggerCookie extends Node.Cookie {

    /**
     * @param stopOnMain whether the session stops at the start of the program
     */
    public void debug(boolean stopOnMain) throws DebuggerException;
}
