package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.model.Project;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Listed in ProfileToolbarComboBox after ProfileDebugAction; its label comes from
 * LBL_ProfileReleaseAction in this package's bundle.
 */
public class ProfileReleaseAction extends CallableSystemAction {
    
    public ProfileReleaseAction() {
    }
    
    /**
     * The name of the action.
     * Used a label of a JMenuItem/Button in the IDE.
     * Implementation of the CallableSystemAction abstract method.
     */
    public String getName () {
        return NbBundle.getMessage(ProfileReleaseAction.class, 
                "LBL_ProfileReleaseAction");
    }

    /**
     * Identification of this action in the IDE Help System.
     */
    public HelpCtx getHelpCtx () {
        return HelpCtx.DEFAULT_HELP;
    }

    public void performAction() {
        Project project = ProjectManager.getInstance().getCurrentProject();
        if (project != null) {
            project.setProperty("activeProfile", "Release"); // NOI18N
        }
    }
    
}
