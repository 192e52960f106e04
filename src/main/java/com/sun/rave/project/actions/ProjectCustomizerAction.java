/*
 * Opens the project settings dialog for the single selected node that offers a
 * ProjectCustomizerCookie. The cookie's model decides the outcome: a Project gets a settings
 * dialog, and any other model gets nothing.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectCustomizerCookie;
import com.sun.rave.project.model.Portfolio;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectFolder;
import com.sun.rave.project.settings.ProjectSettingsDialog;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;

/**
 * Opens the project settings dialog for a node providing a
 * ProjectCustomizerCookie; only Projects get a dialog.
 *
 */
public class ProjectCustomizerAction extends CookieAction {
    

    protected Class[] cookieClasses() {
        return new Class[] {ProjectCustomizerCookie.class};
    }

    protected int mode() {
        // Exactly one node with the cookie must be selected for the action to be enabled, so
        // performAction can read nodes[0] without a length check.
        return CookieAction.MODE_EXACTLY_ONE;
    }

    protected void performAction(Node[] nodes) {
        ProjectCustomizerCookie cookie = nodes[0].getCookie(ProjectCustomizerCookie.class);
        
        // The null check guards against the node not returning the cookie when it is asked.
        if (cookie != null) {
            ProjectFolder model = cookie.getModel();
            
            ProjectSettingsDialog dlg = null;
            if (model instanceof Project) {
                dlg = ProjectSettingsDialog.createProjectSettingsDialog(
                        (Project)model);
            } else if (model instanceof Portfolio) {
                // TBD: create portfolio dialog
            }
            // dlg stays null for a Portfolio or any other model type, so nothing is shown.
            if (dlg != null) {
                dlg.show();
            }
        }
    }
    
    public String getName() {
        return NbBundle.getMessage(ProjectCustomizerAction.class,
            "LBL_ProjectCustomizer");
    }
    
    public org.openide.util.HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
}
