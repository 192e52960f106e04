/*
 * Stand-in for the IDE's debugger (org.netbeans.modules.debugger): the state every debugger
 * reports. DEBUGGER_NOT_RUNNING (1) means idle; the app server stand-in's debug sessions run
 * with DEBUGGER_RUNNING.
 */
package org.netbeans.modules.debugger;

public abstract class AbstractDebugger {

    public static final int DEBUGGER_NOT_RUNNING = 1;
    public static final int DEBUGGER_RUNNING = 2;

    public abstract int getState();
}
