/*
 * Cleans a project. It saves modified files, then on a background thread takes the project node
 * from the activated nodes and undeploys the project. A callback passed to the undeploy call runs
 * the clean target through the node's BuildCookie. I/O and build failures from the clean are
 * logged as informational, while exceptions thrown by the undeploy call itself go to the error
 * manager's default report.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.BuildCookie;
import com.sun.rave.project.BuildException;
import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.ProjectNode;
import com.sun.rave.project.model.Project;

import java.io.IOException;

import org.openide.ErrorManager;
import org.openide.actions.SaveAllAction;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.CookieAction;

public class CleanProjectAction extends CookieAction {
    /** Targets for cleaning the project */
    private static final String targets[] = {
	"clean",
    };
    
    protected Class[] cookieClasses() {
        return new Class[0];
    }
    
    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }
    
    protected void performAction(final org.openide.nodes.Node[] nodes) {
        // Save modified files before the project is cleaned.
        SaveAllAction.findObject(SaveAllAction.class, true).performAction();

	RequestProcessor.getDefault().post(new Runnable() {
	    public void run() {
		doPerformAction(nodes);
	    }
	});
    }
    
    /**
     * Unlike a build, there is no fallback to the current project: with no project node among the
     * activated nodes, nothing happens.
     */
    private void doPerformAction(org.openide.nodes.Node[] nodes) {
        ProjectNode pNode = (ProjectNode)ProjectNode.findProjectNode(nodes);
        if (pNode == null) {
            return;
        }
        final BuildCookie cookie = 
        (BuildCookie)pNode.getCookie(BuildCookie.class);
        final Project project = pNode.getModel();
        try {
            // The clean target runs only from the callback handed to undeployProject, not after
            // the call returns, so the project manager decides when and on which thread it runs.
            ProjectManager.getInstance().undeployProject(project, new Runnable() {
		public void run() {
		    try {
			cookie.start(project, targets);
		    } catch (IOException ioe) {
			ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, ioe);
		    } catch (BuildException be) {
			ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, be);
		    }
		}
	    });
        } catch (Exception ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }
    
    public String getName() {
        return NbBundle.getMessage(CleanProjectAction.class, "LBL_CleanProject");
    }
    
    protected String iconResource() {
        return "com/sun/rave/project/resources/clean.gif";
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /**
     * Enablement depends only on a current project existing, so the action can be enabled yet do
     * nothing when the selection holds no project node.
     */
    protected boolean enable(org.openide.nodes.Node[] nodes) {
        return ProjectManager.getInstance().getCurrentProject() != null;
    }
    
    protected boolean asynchronous() {
        return false;
    }
    
}
