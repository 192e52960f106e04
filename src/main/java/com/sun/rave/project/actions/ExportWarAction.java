/*
 * Exports the current web application project as a war file. performAction shows a shared export
 * dialog pre-filled with a suggested path, asks before overwriting an existing file, saves all
 * documents, then builds and copies in a background task. During that build, the project's J2EE
 * platform is switched to the one picked in the dialog and afterwards set back. exportToChosenFile
 * is another route to the same build-and-copy, with the target picked through a file chooser by
 * browse. The static fields carry the chosen directories, the last context path and the dialog
 * from one export to the next, across all instances of this action.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.ProjectUtil;
import com.sun.rave.project.model.WebAppProject;
import com.sun.rave.project.ui.ExportWarDialog;

import java.awt.Dialog;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;

import org.netbeans.modules.j2ee.deployment.common.api.J2EEPlatformType;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.actions.SaveAllAction;
import org.openide.awt.JFileChooserRave;
import org.openide.awt.StatusDisplayer;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.CookieAction;

/**
 * Export a war file that contains a deployed version of the project.
 *
 * <p>This class presents an export dialog to the end user. The action then
 * builds the project and copies the resulting war file to the target that
 * was chosen within the dialog.</p>
 *
 */
public class ExportWarAction extends BuildAction {
    
    /**
     * Holds the suggested war path in performAction and the chooser's last directory in browse, so
     * the two routes overwrite each other's value.
     */
    private static File currentDir = null;
    /**
     * Base directory for the suggested war file; performAction sets it to the user's home
     * directory the first time it finds it null.
     */
    private static File exportDir = null;
    private static String lastContext = null;
    
    private DialogDescriptor desc = null;
    private Dialog dlg = null;
    /**
     * Created at class load and reused by every export, so fields typed into it may still be there
     * on the next run.
     */
    private static ExportWarDialog exportWarDialog = new ExportWarDialog();
    
    public ExportWarAction() {
    }
    
    /**
     * No cookie types are listed; the project to export is taken from ProjectManager, not from the
     * selected nodes.
     */
    protected Class[] cookieClasses() {
        return new Class[0];
    }
    
    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }
    
    protected void performAction(final Node[] nodes) {
        
        // Get the dialog of the export dialog if not already done
        if (dlg == null) {
            dlg = exportWarDialog.getDialog();
        }
        
        if (exportDir == null) {
            exportDir = new File(System.getProperty("user.home"));
        }
        
        // The cast requires the current project to be a WebAppProject.
        final WebAppProject project = (WebAppProject)ProjectManager.getInstance().getCurrentProject();
        // Kept so the platform chosen in the dialog applies only to this export's build.
        final J2EEPlatformType savedJ2eePlatform = project.getJ2EEPlatform();
        if (lastContext == null || !project.getContextPath().equals(lastContext)) {
            lastContext = project.getContextPath();
        }
        
        // For example, exportDir /home/u and context path shop give the suggested name
        // /home/u/shop.war.
        currentDir = new File(exportDir, lastContext + ".war");
        exportWarDialog.setWarFileName(currentDir.getAbsolutePath());
        
        boolean done = false;
        while (!done) {
            dlg.show();
            // Tells which option closed the dialog; anything other than OK ends the loop without
            // exporting.
            Object selectedOption = exportWarDialog.getCloseOption();
            
            if (selectedOption == DialogDescriptor.OK_OPTION) {
                done = true;
                final File destWar = new File(exportWarDialog.getWarFileName());
                if (destWar.exists()) {
                    String msg = NbBundle.getMessage(ExportWarAction.class, "MSG_FileExistsWarning"); // NOI18N
                    msg = MessageFormat.format(msg, new Object[] { destWar });
                    NotifyDescriptor.Message warning =
                        new NotifyDescriptor.Message(msg, NotifyDescriptor.QUESTION_MESSAGE);
                    warning.setOptions(new Object [] {
                        NotifyDescriptor.YES_OPTION,
                        NotifyDescriptor.NO_OPTION,
                        NotifyDescriptor.CANCEL_OPTION
                    });
                    Object option = DialogDisplayer.getDefault().notify(warning);
                    // Only Yes keeps the existing file as target; No or Cancel reopen the export
                    // dialog so another name can be chosen.
                    if (option == NotifyDescriptor.YES_OPTION) {
                        done = true;
                    } else {
                        done = false;
                        continue;
                    }                    
                }
                // Saves open edits first so the build sees them.
                SaveAllAction.findObject(SaveAllAction.class, true).performAction();
                // The build and copy run on the request processor, so performAction returns as
                // soon as the task is posted.
                RequestProcessor.getDefault().post(new Runnable() {
                    public void run() {
                        project.setJ2EEPlatform(exportWarDialog.getJ2EESelection());
                        doPerformAction(nodes);
                        project.setJ2EEPlatform(savedJ2eePlatform);
                        // The built war is expected at dist root plus the last part of the
                        // context path plus ".war", as the build names it, e.g. /p/dist and
                        // /shop/app give /p/dist/app.war; if it is missing, nothing is copied or
                        // reported.
                        File srcWar = new File(project.getAbsolutePath(project.getDistRoot()) +
                            File.separator + new File(project.getContextPath()).getName() + ".war");
                        if (srcWar.exists()) {
                            try {
                                // Replaces the chosen target with the built war and reports the
                                // destination on the status line.
                                ProjectUtil.copyFile(srcWar, destWar);
                                String msg = NbBundle.getMessage(ExportWarAction.class,
                                "LBL_ExportConfirmation", destWar.getAbsolutePath()); // NOI18N
                                StatusDisplayer.getDefault().setStatusText(msg);
                            } catch (Exception e) {
                                String msg = NbBundle.getMessage(ExportWarAction.class, "LBL_CantExport", e); // NOI18n
                                NotifyDescriptor.Message warning =
                                    new NotifyDescriptor.Message(msg, NotifyDescriptor.WARNING_MESSAGE);
                                DialogDisplayer.getDefault().notify(warning);
                            }
                        }
                    }
                });
            } else {
                done = true;
            }
        }

    }
    
    /**
     * Picks the destination with browse; if the user cancels, nothing is saved or built.
     */
    protected void exportToChosenFile(Node[] nodes) {
        final File destWar = browse();
        
        if (destWar == null)
            return;
        
        SaveAllAction.findObject(SaveAllAction.class, true).performAction();
        RequestProcessor.getDefault().post(new Runnable() {
            public void run() {
                doPerformAction(nodes);
                WebAppProject project = (WebAppProject)ProjectManager.getInstance().getCurrentProject();
                // Here the war name uses the whole context path, e.g. dist root /p/dist and
                // context app give /p/dist/app.war.
                File srcWar = new File(project.getAbsolutePath(project.getDistRoot()) +
                    File.separator + project.getContextPath() + ".war");
                if (srcWar.exists()) {
                    try {
                        ProjectUtil.copyFile(srcWar, destWar);
                        String msg = NbBundle.getMessage(ExportWarAction.class, "LBL_ExportConfirmation", destWar.getAbsolutePath()); // NOI18N
                        StatusDisplayer.getDefault().setStatusText(msg);
                    } catch (Exception e) {
                        String msg = NbBundle.getMessage(ExportWarAction.class, "LBL_CantExport", e); // NOI18n
                        NotifyDescriptor.Message warning =
                            new NotifyDescriptor.Message(msg, NotifyDescriptor.WARNING_MESSAGE);
                        DialogDisplayer.getDefault().notify(warning);
                    }
                }
            }
        });
        
    }
    
    /**
     * Returns the file to write, or null when the user cancels the chooser or the overwrite
     * question.
     */
    private File browse() {
        File selectedFile = null;
        File warFile;
        
        JFileChooser chooser = JFileChooserRave.getJFileChooser();
        // Reopens the chooser where the last export or browse left off.
        if (currentDir != null)
            chooser.setCurrentDirectory(currentDir);
        
        // Ask for a target file; confirm before overwriting an existing one.
        boolean quit = false;
        while (!quit) {
            int chooserOption = chooser.showSaveDialog(null);
            // Remembered even when the chooser is cancelled, for the next browse.
            currentDir = chooser.getCurrentDirectory();
            
            if (chooserOption == JFileChooser.APPROVE_OPTION) {
                selectedFile = chooser.getSelectedFile();
                // An approved dialog with no selected file is shown again.
                if (selectedFile == null)
                    continue;
                
                warFile = new File(selectedFile.getAbsolutePath());
                if (warFile.exists()) {
                    String msg = NbBundle.getMessage(ExportWarAction.class, "MSG_FileExistsWarning"); // NOI18N
                    msg = MessageFormat.format(msg, new Object[] { warFile });
                    NotifyDescriptor.Message warning = 
                        new NotifyDescriptor.Message(msg, NotifyDescriptor.QUESTION_MESSAGE);
                    warning.setOptions(new Object [] {
                        NotifyDescriptor.YES_OPTION,
                        NotifyDescriptor.NO_OPTION,
                        NotifyDescriptor.CANCEL_OPTION
                    });
                    Object option = DialogDisplayer.getDefault().notify(warning);
                    // Yes accepts the existing file, Cancel aborts the whole browse, and No shows
                    // the chooser again.
                    if (option == NotifyDescriptor.YES_OPTION) {
                        return warFile;
                    } else if (option == NotifyDescriptor.CANCEL_OPTION) {
                        return null;
                    } else {
                        continue;
                    }
                } else
                    return warFile;
            } else
                break;
        }
        
        // Reached only when the chooser is closed without approving.
        return null;
    }
    
    public String getName() {
        return NbBundle.getMessage(ExportWarAction.class, "LBL_ExportWar"); // NOI18N
    }

    /**
     * Uses a blank image, so the action shows no visible icon.
     */
    protected String iconResource() {
        return "com/sun/rave/project/resources/blank.gif";
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
