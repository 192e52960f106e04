/*
 * Copies the current project under a new name and location chosen in a dialog. The dialog is shown
 * on the event thread, and modified files are saved. On OK, the name and location are checked for
 * characters outside seven-bit ASCII; failing the check shows an error and then the dialog again.
 * Accepted input starts the copy after a short delay through a background request, which hands it
 * back to the event thread. The main window shows a wait cursor until the copy ends.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.ui.CopyProjectDialog;

import java.awt.Cursor;
import java.io.File;

import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.actions.SaveAllAction;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.CookieAction;
import org.openide.windows.WindowManager;

public class CopyProjectAction extends CookieAction {
    /**
     * Read once from the bundle when the class is initialised and returned by getName.
     */
    private static final String copyLabel =
	NbBundle.getMessage(DeleteProjectAction.class,
	"LBL_CopyProject");

    protected Class[] cookieClasses() {
        return new Class[0];
    }
    
    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }
    
    public void performAction(org.openide.nodes.Node[] nodes) {
        final Project project = ProjectManager.getInstance().getCurrentProject();
        if (project == null) {
            return;
        }
        
        // Show the dialog
        final CopyProjectDialog dialog = new CopyProjectDialog();
        boolean validInput = false;
        // Loops until the dialog closes with an option other than OK, or until OK is given with
        // input that passes the character check; the same dialog object is shown on each pass.
        while (!validInput) {
            // The dialog is always shown on the event dispatch thread; from any other thread,
            // invokeAndWait makes this thread wait until show returns, so the close option is read
            // afterwards.
            if (SwingUtilities.isEventDispatchThread()) {
                dialog.getDialog().show();
            } else {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            dialog.getDialog().show();
                        }
                    });
                } catch (Exception e) {
                    // If the dialog cannot be shown this way, the error is reported and nothing is
                    // copied.
                    ErrorManager.getDefault().notify(e);
                    return;
                }
            }

            // Save modified files. This is a very simple solution to ensure
            // files are saved prior to copying their contents.
            SaveAllAction saveAction = SaveAllAction.findObject(SaveAllAction.class, true);
            // This save runs on every pass, including a cancel, before the close option is
            // checked.
            saveAction.performAction();
            
            if (dialog.getCloseOption() == DialogDescriptor.OK_OPTION) {
                final String name = dialog.getProjectName();
                final String location = dialog.getProjectLocation();
                // Example: name Proj and location /work give Proj, the separator, then /work; any
                // char at 128 or above in either part, such as an accented letter, rejects the
                // input.
                String dir = name + File.separator + location;
                String msg = "";
                int n = dir.length();
                boolean isMultiByte = false;
                for (int i = 0; i < n; i++) {
                    if (dir.charAt(i) >= 128) {
                        isMultiByte = true;
                        break;
                    }
                }
                if (isMultiByte) {
                    msg = NbBundle.getMessage(NewProjectAction.class, "MSG_NoMultiByte");
                    NotifyDescriptor.Message nderr = new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notify(nderr);
                    // validInput stays false here, so the loop shows the dialog again.
                    continue;
                }
                validInput = true;
                
                // Copy the project
                WindowManager.getDefault().getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The post returns at once and runs after 100 ms; the copy itself then runs on the
                // event thread through invokeLater, so this loop ends before copying starts.
                RequestProcessor.getDefault().post(new Runnable() {
                    public void run() {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    ProjectManager.getDefault().copyProject(project, location, name);
                                } catch (Exception e) {
                                    ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
                                    String msg = NbBundle.getMessage(CopyProjectAction.class,
                                    "MSG_UnableCreateProject", name);
                                    NotifyDescriptor nd = new NotifyDescriptor.Message(msg,
                                    NotifyDescriptor.ERROR_MESSAGE);
                                    DialogDisplayer.getDefault().notify(nd);
                                } finally {
                                    // The cursor is reset whether the copy succeeds or fails,
                                    // undoing the wait cursor set before the post.
                                    WindowManager.getDefault().getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                }
                            }
                        });
                    }
                }, 100);
            } else {
                // Any option other than OK ends the loop without copying.
                validInput = true;
            }
        }
    }
        
    public String getName() {
        return copyLabel;
    }

    protected String iconResource() {
        return "com/sun/rave/project/resources/blank.gif";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected boolean enable(org.openide.nodes.Node[] nodes) {
        return ProjectManager.getInstance().getCurrentProject() != null;
    }

    protected boolean asynchronous() {
        return false;
    }
}
