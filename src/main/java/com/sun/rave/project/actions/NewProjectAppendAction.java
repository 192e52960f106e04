package com.sun.rave.project.actions;

import org.openide.util.NbBundle;

/**
 * Creates a new project just like NewProjectAction, but the project joins the open portfolio
 * instead of replacing it; only the label and getAppendOption returning true differ.
 */
public class NewProjectAppendAction extends NewProjectAction {

    public NewProjectAppendAction() {
    }

    /**
     * Get whether the new project is appended to the open portfolio instead of replacing it.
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
        return NbBundle.getMessage(NewProjectAppendAction.class,
                "LBL_NewProjectAppendAction");
    }
}
