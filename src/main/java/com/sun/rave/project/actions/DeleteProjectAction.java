/*
 * Deletes the project behind a selected project node once the user confirms. Both enable and
 * performAction locate the node with ProjectNode.findProjectNode. After a yes, all modified
 * documents are saved synchronously. The deletion is then posted to the request processor with a
 * 100 ms delay and handed from there to the Swing event thread. If the deletion throws, the
 * failure is shown as an information message.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.ProjectNode;
import com.sun.rave.project.model.Project;

import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.actions.SaveAllAction;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.CookieAction;

public class DeleteProjectAction extends CookieAction {
    /**
     * Read once when the class loads, and used both as the action name and as the confirmation
     * dialog title.
     */
    private static final String deleteLabel = NbBundle.getMessage(DeleteProjectAction.class, "LBL_DeleteProject");
    
    /**
     * No cookie classes are listed; enable is overridden and decides from findProjectNode alone.
     */
    protected Class[] cookieClasses() {
        return new Class[] {
        };
    }
    
    protected int mode() {
        return MODE_EXACTLY_ONE;
    }
    
    protected void performAction(Node[] nodes) {
        // A null result means the selection holds no project node, so nothing is asked or deleted.
        ProjectNode pNode = (ProjectNode) ProjectNode.findProjectNode(nodes);
        if (pNode == null) {
            return;
        }
        final Project project = pNode.getModel();
        
        String msg = NbBundle.getMessage(DeleteProjectAction.class, "MSG_DeleteProjectRUsure");
        String result = MessageFormat.format(msg, new Object [] {project.getName()});
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(result, deleteLabel, NotifyDescriptor.YES_NO_OPTION);
        Object ret = DialogDisplayer.getDefault().notify(nd);
        if (ret != NotifyDescriptor.YES_OPTION) {
            return;
        }
        
        // The save runs on the current thread before the deletion is scheduled, so it finishes
        // before the project is removed.
        SaveAllAction.findObject(SaveAllAction.class, true).performAction();
        
        // The 100 ms post followed by invokeLater defers the deletion until after this action
        // returns, and then runs it on the event dispatch thread.
        RequestProcessor.getDefault().post(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            ProjectManager.getInstance().deleteProject(project);
                        } catch (Exception e) {
                            String errmsg = NbBundle.getMessage(DeleteProjectAction.class, "MSG_DeleteProjectIncomplete");
                            NotifyDescriptor.Message nderr = new NotifyDescriptor.Message(errmsg, NotifyDescriptor.INFORMATION_MESSAGE);
                            DialogDisplayer.getDefault().notify(nderr);
                        }
                    }
                });
            }
        }, 100);
    }
    
    public String getName() {
        return deleteLabel;
    }
    
    protected String iconResource() {
        return "com/sun/rave/project/resources/blank.gif"; //NOI18N
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected boolean enable(Node[] nodes) {
        return (ProjectNode.findProjectNode(nodes) != null);
    }
    
    protected boolean asynchronous() {
        return false;
    }
    
}
