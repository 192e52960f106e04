/*
 * Action that asks the default ProjectExplorer to update its view. Its label is looked up through
 * ChangeViewAction, which shares this package and hence its message bundle.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectExplorer;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

public class RefreshViewAction extends CallableSystemAction {
    
    public void performAction() {
        ProjectExplorer.getDefault().update();
    }
    
    public String getName() {
        return NbBundle.getMessage(ChangeViewAction.class, "LBL_RefreshViewAction");
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
