/*
 * Lets the user browse to a project root folder and opens the project file inside it in the
 * background. performAction sets up the chooser and starts it in the last directory used, or the
 * default project path on the first call. It then loops: approving an ordinary folder moves the
 * chooser into that folder. Approving a project root whose project file exists schedules the open
 * and leaves the loop. Cancelling or an error also ends the loop. The file view shows project
 * roots with their own icon and marks them non-traversable, so the chooser does not enter them and
 * they can be approved as a selection. Subclasses override getAppendOption to open in append mode.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.ProjectSettings;
import com.sun.rave.project.UserCancelledException;
import com.sun.rave.project.model.Project;

import java.awt.Cursor;
import java.io.File;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.actions.MenuToolbarCallableAction;
import org.openide.awt.JFileChooserRave;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.windows.WindowManager;

/**
 * Action which opens a Project.
 *
 */
public class OpenProjectAction extends MenuToolbarCallableAction {

    /**
     * Directory the chooser starts in; it is kept between invocations and updated when
     * performAction finishes.
     */
    File currentDir = null;

    public OpenProjectAction () {

    }

    /**
     *  The name of the action.
     *  Used a label of a JMenuItem/Button in the IDE.
     *  Implementation of the CallableSystemAction abstract method.
     */
    public String getName () {
        return NbBundle.getMessage(OpenProjectAction.class,
                "LBL_OpenProjectAction");
    }

    /**
     * Identification of this action in the IDE Help System.
     */
    public HelpCtx getHelpCtx () {
        return HelpCtx.DEFAULT_HELP;
    }

    protected String getMenuIconName() {
        return "com/sun/rave/project/resources/openfile16.png"; //NOI18N
    }

    /**
     * Get whether the Append Project menu "radio button" option should
     * be set for this action.
     */
    protected boolean getAppendOption() {
        return false;
    }

    protected String getToolbarIconName() {
        return "com/sun/rave/project/resources/openfile24.png"; //NOI18N
    }

    public void performAction() {

        ProjectSettings prefs = ProjectSettings.getDefault();
        // ensure default doc directory is set before opening chooser
        prefs.initDefaultDocDirectory();

        JFileChooser chooser = JFileChooserRave.getJFileChooser();
        HelpCtx.setHelpIDString(chooser, getHelpCtx().getHelpID());
        // Directories must be selectable, because the user approves a project folder, not the
        // project file.
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(false);
        chooser.addChoosableFileFilter(new ProjectFilter());
        chooser.setFileView(new ProjectFileView());

        // Only the first invocation falls back to the default path; later ones reuse where the
        // user left off.
        if (currentDir == null) {
            currentDir = ProjectSettings.getDefault().getDefaultProjectPath();
        }

        chooser.setCurrentDirectory(currentDir);
        while (true) {
            // Blocks until the user approves, cancels or closes the dialog, and returns which of
            // these happened.
            int returnVal = chooser.showOpenDialog(WindowManager.getDefault().getMainWindow());

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                chooser.getSelectedFile();
               final File projectDir = chooser.getSelectedFile();
                // Approving a plain file or nothing simply reopens the dialog in the same place.
                if (projectDir == null || projectDir.isDirectory() == false) {
                    continue;
                }
                // keep descending until you find a project root folder
                if (!Project.isProjectRootFolder(projectDir)) {
                    // For example, approving "work" when it is not a project root moves the
                    // chooser into "work" and shows it again, so the user can keep descending
                    // until they reach a root.
                    chooser.setCurrentDirectory(projectDir);
                    continue;
                } else { // bingo, open project file in this dir
                    // The project file is expected directly inside the chosen root folder, under
                    // the name Project supplies.
                    final File projectFile = new File(projectDir, Project.getProjectFileName());
                    if (projectFile.exists()) {
                        // open project in background - put busy cursor up...
                        WindowManager.getDefault().getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // The task is posted to the RequestProcessor with a 100 ms delay, and that
                        // task hands the real work back to the event thread with invokeLater.
                        // openProject therefore runs on the event thread after performAction has
                        // returned, and the wait cursor stays up until then.
                        RequestProcessor.getDefault().post(new Runnable() {
                            public void run() {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        try {
                                            // getAppendOption is false here and true in
                                            // OpenProjectAppendAction; a UserCancelledException is
                                            // silently ignored.
                                            ProjectManager.getDefault().openProject(projectFile, getAppendOption());
                                        } catch (UserCancelledException e) {
                                            // do nothing, it's not an error
                                        } catch (Exception e) {
                                            // Any other failure is logged and then shown to the
                                            // user, naming the project file; the finally block
                                            // restores the cursor in every case.
                                            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
                                            // display error dialog for bad project
                                            String errmsg = NbBundle.getMessage(OpenProjectAction.class,
                                                    "MSG_CantOpenProject",
                                                    projectFile.getAbsolutePath());
                                            NotifyDescriptor.Message nderr = new NotifyDescriptor.Message(errmsg, NotifyDescriptor.ERROR_MESSAGE);
                                            DialogDisplayer.getDefault().notify(nderr);
                                        } finally {
                                            // take busy cursor down
                                            WindowManager.getDefault().getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                        }
                                    }
                                });
                            }
                        }, 100);
                        // Leaves the loop right after scheduling, without waiting for the open to
                        // finish.
                        break;
                    } else {
                        // display "file doesn't exist" message
                        String errmsg = NbBundle.getMessage(OpenProjectAction.class,
                                "MSG_ProjectDoesntExist",
                                projectFile.getAbsolutePath());
                        // A project root without its project file shows this message, and the
                        // dialog reopens.
                        NotifyDescriptor.Message nderr = new NotifyDescriptor.Message(errmsg, NotifyDescriptor.ERROR_MESSAGE);
                        DialogDisplayer.getDefault().notify(nderr);
                    }
                }

            } else {
                // Cancel and error results end the loop without opening anything.
                break;
            }
        } // end of custom file chooser loop

         // Runs after every loop exit, including cancel, so the next invocation starts in the last
         // directory browsed.
         currentDir = chooser.getCurrentDirectory();
     }

    private class ProjectFilter extends FileFilter {

        /**
         * Filters nothing; it only gives the chooser a labelled filter entry.
         */
        public boolean accept(File f) {

            // accept all files
            return true;
        }

        public String getDescription() {

            return NbBundle.getMessage(OpenProjectAction.class, "LBL_ProjectFiles");
        }
    }

    private class ProjectFileView extends FileView {

        public String getTypeDescription(java.io.File f){
            return null;
        }
        public Boolean isTraversable(java.io.File f){
            // Project roots report false so the chooser treats them as items to approve rather
            // than folders to enter; every other file reports true.
            return (Project.isProjectRootFolder(f)) ? Boolean.FALSE : Boolean.TRUE;
        }

        public String getName(File f) {
            return null;
        }

        public String getDescription(File f) {
            return null;
        }

        public Icon getIcon(File f) {
            // return project folder icon only
            if (Project.isProjectRootFolder(f)) {
                // The leading slash makes getResource resolve the path from the classpath root
                // rather than from this class's package.
                String iconName = "/com/sun/rave/project/resources/webapp.png"; //NOI18N
                URL url = OpenProjectAction.class.getResource(iconName);
                if (url != null) {
                    return new ImageIcon(url);
                }
            }
            
            // Null tells the chooser to use its default icon, which is what non-project files and
            // a missing icon resource get.
            return null;
        }
    }  // End of OpenProjectAction.ProjectFileView

    /**
     * Returning false makes the framework call performAction synchronously.
     */
    protected boolean asynchronous() {
        // perform the open project action synchronously
        return false;
    }
}
