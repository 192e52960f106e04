package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectFileSystem;
import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.UserCancelledException;
import com.sun.rave.project.model.ProjectFactory;
import com.sun.rave.project.ui.NewProjectDialog;

import java.awt.Cursor;
import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

/**
 * Action which creates a new project from a template picked in the New Project dialog. The
 * open portfolio is closed first (with the save prompt) and the project goes into a fresh one.
 * This package's bundle also holds the directory messages NewProjectDialog, CopyProjectDialog
 * and CopyProjectAction read through this class.
 */
public class NewProjectAction extends CallableSystemAction {

    public NewProjectAction() {
    }

    /**
     *  The name of the action.
     *  Used a label of a JMenuItem/Button in the IDE.
     *  Implementation of the CallableSystemAction abstract method.
     */
    public String getName () {
        return NbBundle.getMessage(NewProjectAction.class,
                "LBL_NewProjectAction");
    }

    /**
     * Identification of this action in the IDE Help System.
     */
    public HelpCtx getHelpCtx () {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Get whether the new project is appended to the open portfolio instead of replacing it.
     */
    protected boolean getAppendOption() {
        return false;
    }

    /**
     * The dialog checks the location itself and keeps OK disabled while it is unusable. The
     * project is made on the event thread after the dialog has gone, under a wait cursor.
     */
    public void performAction() {
        final NewProjectDialog dialog = new NewProjectDialog();
        dialog.showDialog();
        if (dialog.getCloseOption() != DialogDescriptor.OK_OPTION) {
            return;
        }

        final String projectName = dialog.getProjectName();
        final String location = dialog.getProjectLocation();
        final ProjectFactory factory = dialog.getProjectFactory();
        final boolean append = getAppendOption();
        final Frame mainWindow = WindowManager.getDefault().getMainWindow();
        mainWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        RequestProcessor.getDefault().post(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ProjectManager pm = ProjectManager.getDefault();
                        try {
                            if (append && pm.getPortfolio() != null) {
                                // Joining the open portfolio: only the file system listeners are
                                // turned off, as closeAndCreatePortfolio does; newProject turns
                                // them on again.
                                ProjectFileSystem.getDefault().enableListeners(false);
                            } else {
                                pm.closeAndCreatePortfolio();
                            }
                            pm.newProject(factory, projectName, location, append);
                        } catch (UserCancelledException e) {
                            // The user kept the open portfolio; nothing is created.
                        } catch (Exception e) {
                            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
                            String msg = NbBundle.getMessage(NewProjectAction.class,
                                    "MSG_UnableCreateProject", projectName);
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

    protected boolean asynchronous() {
        return false;
    }
}
