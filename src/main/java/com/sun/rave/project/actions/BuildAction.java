/*
 * Builds a project on request: it saves all modified files, then on a background request-processor
 * thread finds the target project node and passes an ordered list of build targets to that node's
 * BuildCookie. The project node comes from the activated nodes. Failing that, it comes from the
 * portfolio node's children whose model is the current project. A project flag selects a clean
 * build, which adds a clean target first and is cleared once the build starts without throwing.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.BuildCookie;
import com.sun.rave.project.ProjectExplorer;
import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.ProjectNode;
import com.sun.rave.project.model.Project;

import org.openide.ErrorManager;
import org.openide.actions.SaveAllAction;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.CookieAction;

/**
 * Build the contents of the project.
 */
public class BuildAction extends CookieAction {
    /** Targets for a normal build */
    private static final String buildTargets[] = {
	"compile",
        "dist",
    };
    
    /** Targets for a clean build */
    private static final String buildCleanTargets[] = {
	"clean",
	"compile",
        "dist",
    };
    
    protected Class[] cookieClasses() {
        return new Class[0];
    }
    
    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }
    
    /**
     * The save runs on the calling thread before the build is queued, so the build sees the saved
     * files; the build itself is posted, so this method returns without waiting for it.
     */
    protected void performAction(final org.openide.nodes.Node[] nodes) {
        // Save modified files. This is a simple solution to ensure
        // files are saved prior to compiling their contents.
        SaveAllAction.findObject(SaveAllAction.class, true).performAction();

	RequestProcessor.getDefault().post(new Runnable() {
	    public void run() {
		doPerformAction(nodes);
	    }
	});
    }

    protected void doPerformAction(org.openide.nodes.Node[] nodes) {
        ProjectNode pNode = (ProjectNode)ProjectNode.findProjectNode(nodes);
        if (pNode == null) {
            pNode = getCurrentProjectNode();
        }
        if (pNode == null) {
            return;
        }
        final BuildCookie cookie = 
            (BuildCookie)pNode.getCookie(BuildCookie.class);
        final Project project = pNode.getModel();
        try {
	    // Example: with the flag set, the targets are clean, compile and dist, and the flag is
	    // then reset, so the next run uses only compile and dist; if start throws, the reset is
	    // skipped and the next build cleans again.
	    if (project.forceCleanBuild()) {
		cookie.start(project, buildCleanTargets);
		project.setForceCleanBuild(false);
	    } else {
		cookie.start(project, buildTargets);
	    }
        } catch (Exception ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    /**
     * Matches by identity (==) against the current project and looks only at the direct children
     * of the portfolio node; returns null when no project is current or no child holds it.
     */
    private ProjectNode getCurrentProjectNode() {
        Project project = ProjectManager.getInstance().getCurrentProject();
        if (project == null) {
            return null;
        }
        Node folioNode = ProjectExplorer.getDefault().getPortfolioNode();
        Node[] subNodes = folioNode.getChildren().getNodes();
        for (int i=0; i<subNodes.length; i++) {
            if (subNodes[i] instanceof ProjectNode) {
                ProjectNode pNode = (ProjectNode)subNodes[i];
                if (pNode.getModel() == project) {
                    return pNode;
                }
            }
        }
        return null;
    }

    public String getName() {
        return NbBundle.getMessage(BuildAction.class, "LBL_BuildProject");
    }
    
    protected String iconResource() {
        return "com/sun/rave/project/resources/build.gif";
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /**
     * Enabled whenever a current project exists, whatever nodes are passed in.
     */
    protected boolean enable(Node[] nodes) {
        return ProjectManager.getInstance().getCurrentProject() != null;
    }
    
    /**
     * False keeps performAction on the calling thread, so the save happens there before this class
     * posts the build itself.
     */
    protected boolean asynchronous() {
        return false;
    }
}
