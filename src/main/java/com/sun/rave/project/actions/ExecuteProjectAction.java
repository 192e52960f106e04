package com.sun.rave.project.actions;

import com.sun.rave.project.BuildCookie;
import com.sun.rave.project.ProjectExplorer;
import com.sun.rave.project.ProjectNode;
import com.sun.rave.project.model.Portfolio;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectRenameEvent;
import com.sun.rave.project.model.ProjectStateAdapter;
import com.sun.rave.project.model.ProjectStateEvent;

import javax.swing.SwingUtilities;

import org.netbeans.modules.debugger.AbstractDebugger;
import org.netbeans.modules.debugger.Register;
import org.openide.ErrorManager;
import org.openide.actions.MenuToolbarCallableAction;
import org.openide.actions.SaveAllAction;
import org.openide.cookies.ExecCookie;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.windows.TopComponent;

/**
 * Builds the current application (the "compile" target) and starts it
 * through the ExecCookie of its project node.
 *
 * <p>This action is enabled/disabled based on the presence and state of the 
 * the IDE Debugger. The execute action must be disabled if the debugger is
 * running and/or a debugging session is in progress.</p>
 *
 */
public class ExecuteProjectAction extends MenuToolbarCallableAction {
    
    /**
     * Set when a project opens and cleared when it starts closing; used as the fallback target
     * when no project node is activated.
     */
    private Project currentProject;
    
    public ExecuteProjectAction() {
        // Stays disabled until a project has been opened.
        setEnabled(false);
        Portfolio.addProjectStateListener(new ProjectStateAdapter() {
            public void projectCreated(ProjectStateEvent evt) {}
            
            public void projectOpened(ProjectStateEvent evt) {
                currentProject = evt.getProject();
                // Listener callbacks may come from any thread, so the enabled state is changed on
                // the event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setEnabled(true);
                    }
                });
            }

            public void projectRenamed(ProjectRenameEvent evt) {}

            public void projectClosing(ProjectStateEvent evt) {
                currentProject = null;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setEnabled(false);
                    }
                });
            }
            
            public void projectClosed(ProjectStateEvent evt) {}
        });
    }
    
    /**
     * Override the superclass method, isEnabled(). If the debugger is present,
     * then disable the execute project action while the debugging session is 
     * active.
     *
     * @return <code>true</code> if the action is enabled, <code>false</code>
     * otherwise.
     */
    public boolean isEnabled() {
        // The debugger check is applied on top of the enabled state kept by the project listener.
        if (!super.isEnabled())
            return false;
        
        AbstractDebugger debugger = Register.getCoreDebugger();
        if (debugger == null)
            return true;
        
        // Only DEBUGGER_NOT_RUNNING keeps the action enabled; any other state disables it.
        return (debugger.getState() == AbstractDebugger.DEBUGGER_NOT_RUNNING);
    }
    
    public void performAction() {
        // Activated nodes are captured here, before the background task runs, because the
        // selection can change meanwhile.
        final Node[] nodes = TopComponent.getRegistry().getActivatedNodes();
        SaveAllAction.findObject(SaveAllAction.class, true).performAction();
        // Everything is saved first so the build sees current edits; building and running then
        // happen off the calling thread, and a second save follows the run.
        RequestProcessor.getDefault().post(new Runnable() {
            public void run() {
                doPerformAction(nodes);
                SaveAllAction.findObject(SaveAllAction.class, true).performAction();
            }
        });
    }
    
    /**
     * Find the node of the currently opened project in the ProjectExplorer.
     */
    private ProjectNode getCurrentProjectNode() {
        // The field is read once into a local, since the project listener may clear it at any
        // time.
        Project project = currentProject;
        if (project == null)
            return null;
        
        Node folioNode = ProjectExplorer.getDefault().getPortfolioNode();
        Node[] subNodes = folioNode.getChildren().getNodes();
        
        for (int i=0; i<subNodes.length; i++) {
            if (subNodes[i] instanceof ProjectNode) {
                ProjectNode pNode = (ProjectNode)subNodes[i];
                if (pNode.getModel() == project)
                    return pNode;
            }
        }
        return null;
    }
    
    private void doPerformAction(Node[] nodes) {
        // The project of the activated nodes wins; the currently opened project is used only when
        // none is found.
        ProjectNode pNode = (ProjectNode)ProjectNode.findProjectNode(nodes);
        if (pNode == null) {
            pNode = getCurrentProjectNode();
        }
        if (pNode == null)
            return;
        
        BuildCookie bCookie = (BuildCookie)pNode.getCookie(BuildCookie.class);
        
        // Build the project here
        Project project = pNode.getModel();
        final String [] targets = { "compile" };
        try {
            // Any exception from the build is reported informationally and the project is then not
            // run.
            bCookie.start(project, targets);
        } catch (Exception ex) {
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, ex);
            return;
        }
        runProject(pNode);
    }
    
    protected void runProject(ProjectNode pNode) {
        ExecCookie eCookie = (ExecCookie)pNode.getCookie(ExecCookie.class);
        
        // A project node without an ExecCookie is built but not started.
        if (eCookie != null)
            eCookie.start();
    }
    
    public String getName() {
        return NbBundle.getMessage(BuildAction.class, "LBL_ExecuteProject"); // NOI18N
    }

    protected String getMenuIconName() {
        return "org/openide/resources/actions/execute16.png";
    }
    
    protected String getToolbarIconName() {
        return "org/openide/resources/actions/execute24.png";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }
}
