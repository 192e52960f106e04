package com.sun.rave.project.actions;

import org.openide.util.NbBundle;

/**
 * Opens projects just like OpenProjectAction; only the label and getAppendOption returning true
 * differ.
 */
public class OpenProjectAppendAction extends OpenProjectAction {
    
    public OpenProjectAppendAction() {
    }

    /**
     * Get whether the Append Project menu "radio button" option should
     * be set for this action.
     */
    protected boolean getAppendOption() {
        return true;
    }
    
    /**
     *  The name of the action.
     *  Used a label of a JMenuItem/Button in the IDE.
     *  Implementation of the CallableSystemAction abstract method.
     */
    public String getName () {
        return NbBundle.getMessage(OpenProjectAppendAction.class, 
                "LBL_OpenProjectAppendAction");
    }
}
