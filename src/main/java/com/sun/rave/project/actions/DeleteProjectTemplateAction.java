/*
 * Deletes a project template folder reached through a node that carries a TemplateFolderCookie.
 * The action is enabled for exactly one such node whose folder is not under the tool root.
 * performAction asks for confirmation, then calls TemplateFolders.deleteTemplate only when
 * Project.isProjectRootFolder accepts the folder.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectUtil;
import com.sun.rave.project.TemplateFolders;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.SymbolicPath;

import java.io.File;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;

/**
 * Action that deletes a project template.
 */
public class DeleteProjectTemplateAction extends CookieAction {

    protected Class[] cookieClasses() {
        return new Class[] { TemplateFolders.TemplateFolderCookie.class };
    }

    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }

    protected void performAction(Node[] nodes) {
        // This guards an empty array even though exactly one node is required by mode.
        if (nodes.length < 1) {
            return;
        }
        // Only the first node is read; MODE_EXACTLY_ONE means it is the only node.
        TemplateFolders.TemplateFolderCookie cookie = nodes[0].getCookie(TemplateFolders.TemplateFolderCookie.class);
        if (cookie == null) {
            return;
        }
        String msg = NbBundle.getMessage(DeleteProjectTemplateAction.class, "MSG_DeleteTemplateRUsure");
        String confirmDelete = NbBundle.getMessage(DeleteProjectTemplateAction.class, "LBL_ConfirmTemplateDelete");
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(msg, confirmDelete, NotifyDescriptor.YES_NO_OPTION);
        Object ret = DialogDisplayer.getDefault().notify(nd);
        if (ret == NotifyDescriptor.YES_OPTION) {
            File folder = cookie.getFolder();
            // A folder that is not a project root is left alone even after a yes, with no message
            // to the user.
            if (Project.isProjectRootFolder(folder)) {
                TemplateFolders.deleteTemplate(folder);
            }
        }
    }

    public String getName() {
        return NbBundle.getMessage(DeleteProjectTemplateAction.class, "LBL_DeleteTemplate"); // NOI18N
    }

    protected String iconResource() {
        return "com/sun/rave/project/resources/build.gif"; //NOI18N
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Disable if the folder lies under the tool root
     */
    protected boolean enable( Node[] nodes) {
        if (nodes.length < 1) {
            return false;
        }
        TemplateFolders.TemplateFolderCookie cookie = nodes[0].getCookie(TemplateFolders.TemplateFolderCookie.class);
        if (cookie == null) {
            return false;
        }
        File folder = cookie.getFolder();
        if (folder == null) {
            return false;
        }
        // No project is passed because the folder is tested against the tool root alone. A null
        // relative path means the folder lies outside the tool root, which is the only case that
        // enables deletion.
        String relPath = ProjectUtil.pathRelativeTo(SymbolicPath.TOOL_ROOT, folder, null);
        return (relPath == null);
    }

    protected boolean asynchronous() {
        return false;
    }
}
