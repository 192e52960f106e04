/*
 * Starts a debug session for a project node through its DebuggerCookie, as a subclass of the
 * execute-project action that overrides runProject and supplies its own name and icons.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectNode;

import org.openide.ErrorManager;
import org.openide.cookies.DebuggerCookie;
import org.openide.debugger.DebuggerException;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class DebugProjectAction extends ExecuteProjectAction {    
    protected void runProject(ProjectNode pNode) {
        DebuggerCookie cookie = 
        (DebuggerCookie)pNode.getCookie(DebuggerCookie.class);
        // A node without a debugger cookie is skipped silently; a debugger failure is reported
        // through the error manager at exception severity.
        if (cookie != null) {
            try {
                cookie.debug(false);
            } catch (DebuggerException dexc) {
                ErrorManager.getDefault().notify(
                ErrorManager.EXCEPTION, dexc);
            }
        }
    }
    
    public String getName() {
        // The label comes from the package bundle, looked up through BuildAction, which is in the
        // same package.
        return NbBundle.getMessage(BuildAction.class, "LBL_DebugProject");
    }
    
    protected String getMenuIconName() {
        return "com/sun/rave/project/resources/DebugProject.png";
    }
    
    protected String getToolbarIconName() {
        return "com/sun/rave/project/resources/DebugProject24.png";
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
}
