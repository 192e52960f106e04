/*
 * Stand-in for the IDE's Java debugger (org.netbeans.modules.debugger.support.java): a debug
 * session on a deployed web application, with its console in the output window. The session is
 * running while it is the core debugger's session.
 */
package org.netbeans.modules.debugger.support.java;

import java.io.IOException;

import org.netbeans.modules.debugger.AbstractDebugger;
import org.netbeans.modules.debugger.Register;
import org.openide.ErrorManager;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

public class JavaDebugger extends AbstractDebugger {

    private final IOManager ioManager;

    /**
     * @param application what the session debugs, e.g. the URL of the deployed application
     */
    public JavaDebugger(String application) {
        ioManager = new IOManager(IOProvider.getDefault().getIO("Debugger Console", false)); // NOI18N
        ioManager.io.getOut().println("Debugging " + application); // NOI18N
    }

    public int getState() {
        return Register.getCurrentDebugger() == this ? DEBUGGER_RUNNING : DEBUGGER_NOT_RUNNING;
    }

    public IOManager getIOManager() {
        return ioManager;
    }

    /**
     * The session's console.
     */
    public static class IOManager {

        private final InputOutput io;

        IOManager(InputOutput io) {
            this.io = io;
        }

        /**
         * Clears the console.
         */
        public void reset() {
            try {
                io.getOut().reset();
            } catch (IOException e) {
                ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
            }
        }
    }
}
