/*
 * Shows the Project Explorer when performed, by calling installMode(true) on the explorer's shared
 * default instance; the name comes from the bundle, and the icon and default help context are
 * fixed.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectExplorer;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * An action that opens the Project Explorer.
 *
 */
public class ExplorerAction extends CallableSystemAction {
    
    public ExplorerAction() {
    }
    
    public String getName() {
        return NbBundle.getMessage(ExplorerAction.class, "LBL_ProjectExplorer"); // NOI18N
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected String iconResource() {
        return "com/sun/rave/project/resources/rave.png"; // NOI18N
    }
    
    public void performAction() {
        ProjectExplorer.getDefault().installMode(true);
    }
    
    /**
     * Returning false makes performAction run on the invoking thread instead of being posted to a
     * background processor.
     */
    protected boolean asynchronous() {
        return false;
    }
}
