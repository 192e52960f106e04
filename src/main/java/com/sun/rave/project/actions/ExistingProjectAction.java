package com.sun.rave.project.actions;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Placeholder action that only reports on the console that it was performed.
 *
 */
public class ExistingProjectAction extends CallableSystemAction {
    
    public ExistingProjectAction() {
    }
    
    public String getName() {
        return NbBundle.getMessage(ExistingProjectAction.class, "LBL_ExistingProjectAction"); // NOI18N
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /**
     * Only prints this action to standard output; nothing else happens.
     */
    public void performAction() {
        System.out.println(("Action Performed: ") + this); // NOI18N
    }
}
