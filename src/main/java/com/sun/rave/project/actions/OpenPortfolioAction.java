/*
 * Lets the user pick a portfolio file in a dialog and hands the file to the project manager to
 * open. The first call to performAction builds the file chooser, its descriptor and the dialog,
 * and keeps them in fields, so later calls show the same dialog again. The method then loops: it
 * shows the dialog, reads which option was pressed, and tries to open the selected file. The loop
 * ends when a file opens or when any option other than Open is chosen. A missing file or a failed
 * open shows an error and brings the dialog back. The inner filter limits the chooser to
 * directories and portfolio files.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectExplorer;
import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.ProjectSettings;

import java.awt.Dialog;
import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.actions.MenuToolbarCallableAction;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class OpenPortfolioAction extends MenuToolbarCallableAction {
    
    /**
     * Created together on the first performAction call and reused after that; dlg being null is
     * the only check for whether chooser and desc exist.
     */
    private ProjectFileChooser chooser = null;
    private DialogDescriptor desc      = null;
    private Dialog dlg                 = null;
    
    /**
     * These labels are the dialog's two options and also the values compared against
     * desc.getValue() to tell Open from Cancel, so both uses must stay the same strings.
     */
    private String openString   = NbBundle.getMessage(OpenProjectAction.class, "LBL_Open");
    private String cancelString = NbBundle.getMessage(OpenProjectAction.class, "LBL_Cancel");
    
    
    /**
     *  The name of the action.
     *  Used a label of a JMenuItem/Button in the IDE.
     *  Implementation of the CallableSystemAction abstract method.
     */
    public String getName () {
        return NbBundle.getMessage(OpenPortfolioAction.class, 
                "LBL_OpenPortfolioAction");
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
    
    protected String getToolbarIconName() {
        return "com/sun/rave/project/resources/openfile24.png"; //NOI18N
    }
    
    public void performAction () {
        File portfolioFile = null;
        
        // if no existing dialog...
        if(dlg == null) {
            // create it
            
            // create the file chooser
            chooser = new ProjectFileChooser();
            // The filter and start directory are set only when the dialog is built, so later calls
            // keep whatever directory the user last browsed to.
            chooser.setFilter(new PortfolioFileFilter());
            chooser.setCurrentDirectory(ProjectSettings.getDefault().getDefaultProjectPath());
        
            chooser.setAppendOptionVisible(false);
        
            // create the parent dialog
            desc = new DialogDescriptor(chooser,
                NbBundle.getMessage(OpenProjectAction.class, "LBL_SelectPortfolio"));
            
            // Replaces the descriptor's default buttons, so getValue() returns one of these two
            // labels when a button is pressed.
            desc.setOptions(new Object[] { openString, cancelString });
            dlg = DialogDisplayer.getDefault().createDialog(desc);
        }
        
                
        boolean quit = false;
        while(!quit) {
            // Off the event thread, invokeAndWait blocks until show returns, so the getValue()
            // check below always sees the outcome of this showing.
            if(SwingUtilities.isEventDispatchThread()) {
                dlg.show();
            } else {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            dlg.show();
                        }
                    });
                } catch(Exception e) {
                    // If the dialog cannot be shown on the event thread, the exception is reported
                    // and the whole action is abandoned.
                    org.openide.ErrorManager.getDefault().notify(e);
                    return;
                }
            }
        
            // if open...
            if(desc.getValue().equals(openString)) {
                // check for valid fileobject
                File selectedFile = chooser.getSelectedFile();
                // Pressing Open with nothing selected just shows the dialog again.
                if(selectedFile == null)
                    continue;
            
                portfolioFile = new File(selectedFile.getAbsolutePath());
                ProjectExplorer.getDefault();
                if(portfolioFile.exists()) {
                    // open the portfolio
                    try {
                        // The false argument is the same flag that OpenProjectAction passes from
                        // getAppendOption.
                        ProjectManager.getDefault().openProject(portfolioFile, false);
                        quit = true;
                    } catch(Exception e) {
                        // The failure is logged at informational level and also reported to the
                        // user; quit stays false, so the dialog reappears for another choice.
                        ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
                    
                        // display error dialog for bad portfolio
                        String errmsg = NbBundle.getMessage(OpenPortfolioAction.class, 
                            "MSG_CantOpenPortfolio",
                            portfolioFile.getAbsolutePath());
                        NotifyDescriptor.Message nderr =
                            new NotifyDescriptor.Message(errmsg, NotifyDescriptor.ERROR_MESSAGE);
                        DialogDisplayer.getDefault().notify(nderr);
                    }
                } else {
                    // display "file doesn't exist" message
                    String errmsg = NbBundle.getMessage(OpenPortfolioAction.class, 
                        "MSG_PortfolioDoesntExist",
                        portfolioFile.getAbsolutePath());
                    // A nonexistent path gets its own message, and the loop then shows the dialog
                    // again.
                    NotifyDescriptor.Message nderr =
                            new NotifyDescriptor.Message(errmsg, NotifyDescriptor.ERROR_MESSAGE);
                        DialogDisplayer.getDefault().notify(nderr);
                }
            } else { // cancel
                // Any value other than the Open label, including a window closed without a button,
                // ends the loop here.
                quit = true;
            }
        }
    }
    
    private class PortfolioFileFilter extends FileFilter {
        private static final String extension = ".pfo";
        
	public PortfolioFileFilter() {
        }

        public boolean accept(File f) {
            String name = f.getName();
            // Directories always pass so the user can navigate; the match is case-sensitive, so
            // "a.pfo" is listed and "a.PFO" is not.
            return f.isDirectory() || name.endsWith(extension);
        }

        public String getDescription() {
            // Produces the bundle label followed by the pattern, for example "<label> (*.pfo)".
            return NbBundle.getMessage(OpenPortfolioAction.class, "LBL_PortfolioFiles") + " (*" + extension + ")";
        }
    
    // End of OpenPortfolioAction.PortfolioFileFilter
    }
    
}
