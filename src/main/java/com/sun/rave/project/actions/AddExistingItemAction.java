/*
 * Menu action with a localized label and default help; invoking it only prints the action's string
 * form to standard output.
 */
package com.sun.rave.project.actions;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

public class AddExistingItemAction extends CallableSystemAction {
    
    public AddExistingItemAction() {
    }
    
    public String getName() {
        return NbBundle.getMessage(AddExistingItemAction.class,"LBL_AddExistingItemAction");
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    public void performAction() {
        System.out.println("Action Performed: " + this);
    }
    
}
