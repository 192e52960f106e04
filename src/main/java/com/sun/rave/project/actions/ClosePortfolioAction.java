/*
 * Closes the open portfolio through the project manager and then refreshes the project explorer;
 * the action is enabled only while a portfolio is open.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectExplorer;
import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.UserCancelledException;

import java.io.IOException;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;

public class ClosePortfolioAction extends CookieAction {
    protected Class[] cookieClasses() {
        return new Class[0];
    }
    
    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }

    /**
     * The explorer is refreshed only after the close succeeds. An IOException is reported; a user
     * cancel returns with no refresh and no message.
     */
    protected void performAction(org.openide.nodes.Node[] activatedNodes) {
        try {
            ProjectManager.getDefault().closePortfolio();
        } catch (IOException e) {
            ErrorManager.getDefault().notify(e);
            return;
        } catch (UserCancelledException e) {
            // No dialog necessary
            return;
        }
        ProjectExplorer.getDefault().update();
    }

    public String getName() {
        return NbBundle.getMessage(ClosePortfolioAction.class, "LBL_ClosePortfolioAction");
    }
    
    protected String iconResource() {
        return "com/sun/rave/project/resources/blank.gif";
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /**
     * The answer depends only on whether a portfolio is open; the nodes passed in are not
     * examined.
     */
    protected boolean enable(Node[] nodes) {
        return ProjectManager.getInstance().getPortfolio() != null;
    }
}
