package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.ProjectNode;
import com.sun.rave.project.model.Project;

import java.io.File;
import java.io.IOException;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;

/**
 * Renames the project of the selected project node: asks for the new name and has
 * ProjectManager rename the project and its folder, which closes and reopens it.
 */
public class RenameProjectAction extends CookieAction {
    private static final String renameLabel = NbBundle.getMessage(RenameProjectAction.class, "LBL_RenameProject");

    protected Class[] cookieClasses() {
        // No cookies are required. Whether the action is enabled depends only on enable finding a
        // project node.
        return new Class[] {
        };
    }

    protected int mode() {
        return MODE_EXACTLY_ONE;
    }

    /**
     * An empty or unchanged name does nothing. A name with a char at or above 128, or one whose
     * folder already exists beside the project folder, is reported and asked for again.
     */
    protected void performAction(Node[] nodes) {
        ProjectNode pNode = (ProjectNode) ProjectNode.findProjectNode(nodes);
        if (pNode == null) {
            return;
        }
        final Project project = pNode.getModel();
        File parentDir = new File(project.getAbsolutePath()).getParentFile();

        NotifyDescriptor.InputLine nd = new NotifyDescriptor.InputLine(
                NbBundle.getMessage(RenameProjectAction.class, "LBL_NewProjectName"), renameLabel);
        nd.setInputText(project.getName());
        String newName;
        while (true) {
            if (DialogDisplayer.getDefault().notify(nd) != NotifyDescriptor.OK_OPTION) {
                return;
            }
            newName = nd.getInputText().trim();
            if (newName.length() == 0 || newName.equals(project.getName())) {
                return;
            }

            String errmsg = null;
            for (int i = 0; i < newName.length(); i++) {
                if (newName.charAt(i) >= 128) {
                    errmsg = NbBundle.getMessage(NewProjectAction.class, "MSG_NoMultiByte");
                    break;
                }
            }
            if (errmsg == null && new File(parentDir, newName).exists()) {
                errmsg = NbBundle.getMessage(RenameProjectAction.class, "MSG_ProjectExists", newName);
            }
            if (errmsg == null) {
                break;
            }
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(errmsg, NotifyDescriptor.ERROR_MESSAGE));
        }

        // renameProject only posts its work (undeploy, then close, rename the folder and reopen on
        // the event thread), which reports its own failures; it throws nothing itself.
        try {
            ProjectManager.renameProject(project, newName);
        } catch (IOException e) {
            ErrorManager.getDefault().notify(e);
        }
    }

    public String getName() {
        return renameLabel;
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
