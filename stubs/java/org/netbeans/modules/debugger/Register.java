/*
 * Stand-in for the IDE's debugger registry (org.netbeans.modules.debugger.Register): the IDE's
 * one debugger and its running session.
 */
package org.netbeans.modules.debugger;

public class Register {

    private static final CoreDebugger coreDebugger = new CoreDebugger();

    private Register() {
    }

    public static CoreDebugger getCoreDebugger() {
        return coreDebugger;
    }

    /**
     * The running debug session, or null when the debugger is idle.
     */
    public static AbstractDebugger getCurrentDebugger() {
        return coreDebugger.session;
    }
}
