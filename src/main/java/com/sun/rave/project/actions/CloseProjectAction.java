/*
 * Closes the whole portfolio from a project command, then activates the first window of the
 * welcome mode, if that mode exists and holds any windows, and refreshes the project explorer.
 * Enabled only while a portfolio with at least one project is open.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectExplorer;
import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.UserCancelledException;
import com.sun.rave.project.model.Portfolio;

import java.io.IOException;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class CloseProjectAction extends CookieAction {
    protected Class[] cookieClasses() {
        return new Class[0];
    }
    
    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }

    protected void performAction(org.openide.nodes.Node[] activatedNodes) {
        try {
            ProjectManager.getDefault().closePortfolio();
            
            // Bring the welcome window to the front
            Mode mode = WindowManager.getDefault().findMode ("welcome");
            // The welcome window is brought forward only after the close succeeds; either
            // exception below skips it along with the explorer refresh.
            if (mode != null) {
                TopComponent[] tcs  = mode.getTopComponents ();
                if(tcs!=null && tcs.length>0) {
                    tcs[0].requestActive();
                }
            }
        } catch (IOException e) {
            // An I/O failure returns quietly, with no message and no refresh.
            return;
        } catch (UserCancelledException e) {
            // No dialog necessary
            return;
        }
        ProjectExplorer.getDefault().update();
    }

    public String getName() {
        // The key is read from the package bundle shared with ClosePortfolioAction, since NbBundle
        // looks up the bundle by the given class's package.
        return NbBundle.getMessage(ClosePortfolioAction.class, "LBL_CloseProjectAction");
    }
    
    protected String iconResource() {
        return "com/sun/rave/project/resources/blank.gif";
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected boolean enable(Node[] nodes) {
        // Example: an open portfolio whose getProjects returns an empty array disables the action,
        // as does having no portfolio at all.
        Portfolio folio = ProjectManager.getInstance().getPortfolio();
        if(folio!=null) {
            if(folio.getProjects().length>0)
                return true;
        }
        return false;
    }
    protected boolean asynchronous() {
        return false;
    }
}
