/*
 * Stand-in for the IDE's debugger (org.netbeans.modules.debugger): the one debugger of the IDE,
 * idle until the app server stand-in starts a debug session on a deployed web application, and
 * running until that session is finished (by finishDebugger or by undeploying the application).
 * The stand-in sets no breakpoints or watches, so there are none to remove.
 */
package org.netbeans.modules.debugger;

import org.netbeans.modules.debugger.support.java.JavaDebugger;
import org.openide.debugger.DebuggerException;

public class CoreDebugger extends AbstractDebugger {

    /** The running session, or null when the debugger is idle. */
    JavaDebugger session;

    CoreDebugger() {
    }

    public int getState() {
        return session == null ? DEBUGGER_NOT_RUNNING : DEBUGGER_RUNNING;
    }

    /**
     * Makes the given session the running one.
     */
    public void startDebugger(JavaDebugger session) {
        this.session = session;
    }

    public void removeAllBreakpoints() {
    }

    public void removeAllWatches() {
    }

    /**
     * Ends the running session, if any; the debugger is idle again.
     */
    public void finishDebugger() throws DebuggerException {
        session = null;
    }
}
