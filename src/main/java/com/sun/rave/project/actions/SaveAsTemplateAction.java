package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.ProjectNode;
import com.sun.rave.project.TemplateMRU;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.ui.SaveAsTemplateDialog;

import java.awt.Cursor;
import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.CookieAction;
import org.openide.windows.WindowManager;

/**
 * Saves the project of the selected project node as a project template: the Save As Template
 * dialog picks the template folder, title and description, ProjectManager.makeTemplate copies
 * the project there, and the template is added to the template MRU so the New Project dialog
 * lists it. This package's bundle holds MSG_NotADirectory for SaveAsTemplateDialog.
 */
public class SaveAsTemplateAction extends CookieAction {
    private static final String saveAsTemplateLabel =
	NbBundle.getMessage(SaveAsTemplateAction.class,
	"LBL_SaveAsTemplate");

    /**
     * Built on first use and kept, so the dialog starts at the folder chosen last time.
     */
    private SaveAsTemplateDialog dialog = null;

    protected Class[] cookieClasses() {
        return new Class[0];
    }

    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }

    /**
     * A chosen folder that is already a project root is replaced by makeTemplate. The copy runs
     * on the event thread after the dialog has gone, under a wait cursor.
     */
    public void performAction(Node[] nodes) {
        ProjectNode pNode = (ProjectNode) ProjectNode.findProjectNode(nodes);
        if (pNode == null) {
            return;
        }
        final Project project = pNode.getModel();

        if (dialog == null) {
            dialog = new SaveAsTemplateDialog();
        }
        dialog.showDialog();
        if (dialog.getCloseOption() != DialogDescriptor.OK_OPTION) {
            return;
        }

        final String location = dialog.getTargetLocation().getAbsolutePath();
        final String title = dialog.getTitle();
        final String description = dialog.getDescription();
        final Frame mainWindow = WindowManager.getDefault().getMainWindow();
        mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        RequestProcessor.getDefault().post(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            ProjectManager.makeTemplate(project, location, title, description);
                            TemplateMRU.add(location);
                        } catch (Exception e) {
                            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
                            String msg = NbBundle.getMessage(SaveAsTemplateAction.class,
                                    "MSG_UnableCreateTemplate", location);
                            NotifyDescriptor nd = new NotifyDescriptor.Message(msg,
                                    NotifyDescriptor.ERROR_MESSAGE);
                            DialogDisplayer.getDefault().notify(nd);
                        } finally {
                            mainWindow.setCursor(null);
                        }
                    }
                });
            }
        }, 100);
    }

    public String getName() {
        return saveAsTemplateLabel;
    }

    protected String iconResource() {
        return "com/sun/rave/project/resources/blank.gif";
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
