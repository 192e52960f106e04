/*
 * Lets the user choose a directory and registers its absolute path as a template folder through
 * TemplateFolders. The action is enabled only when exactly one selected node carries a
 * TemplateFolderCookie. It runs synchronously, so the modal chooser blocks within the call.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.TemplateFolders;

import java.io.File;

import javax.swing.JFileChooser;

import org.openide.awt.JFileChooserRave;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;
import org.openide.windows.WindowManager;

/**
 * Action to add a template folder chosen by the user
 */
public class AddTemplateFolderAction extends CookieAction {
    private File currentDir = null;
    protected Class[] cookieClasses() {
        return new Class[] { TemplateFolders.TemplateFolderCookie.class };
    }
    
    protected int mode() { return CookieAction.MODE_EXACTLY_ONE; }
    
    protected void performAction(Node[] nodes) {
        File newDir = null;
        
        JFileChooser chooser = JFileChooserRave.getJFileChooser();
        // Restricting selection to directories means the chosen entry is a folder path rather than
        // a file.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        // The chooser starts in currentDir when that field holds a directory; otherwise it keeps
        // its own starting directory.
        if (currentDir != null)
            chooser.setCurrentDirectory(currentDir);
        
        int returnVal =
            chooser.showOpenDialog(WindowManager.getDefault().getMainWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            if (selectedFile != null) {
                newDir = new File(selectedFile.getAbsolutePath());
            }
        }
        
        // Cancelling, an error or an empty selection leaves newDir null, so nothing is registered.
        if (newDir != null) {
            TemplateFolders.add(newDir.getAbsolutePath());
        }
    }
    
    public String getName() {
        return NbBundle.getMessage(BuildAction.class,"LBL_AddTemplateFolder");
    }
    
    protected String iconResource() {
        return "com/sun/rave/project/resources/build.gif";
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected boolean asynchronous() {
        return false;
    }
    
}
