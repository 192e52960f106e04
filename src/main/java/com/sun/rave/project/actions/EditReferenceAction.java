package com.sun.rave.project.actions;

import com.sun.rave.project.ItemCookie;
import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.ui.LibraryEditor;

import java.awt.Dialog;
import java.io.File;

import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;

/**
 * Edit a library reference and the definition file associated with it.
 *
 * <p>This class shows the LibraryEditor UI in a dialog to edit a library
 * reference of a project.</p>
 *
 * <p>To edit a library reference, perform the following steps:
 * <ol>
 * <li>Get a handle to the LibraryReference and Project object.
 * <li>Get the instance of the LibraryEditor.
 * <li>Launch a dialog window to view the contents of the library reference (in
 * the LibraryEditor).
 * <li>If OK was selected and the reference is not locked, delete the old file
 * unless it lives under the tools home, write the definition file of the
 * edited reference and update the project with it.
 * </ol></p>
 *
 */
public class EditReferenceAction extends CookieAction {
    
    DialogDescriptor desc = null;
    Dialog dlg = null;
    
    public EditReferenceAction() {
    }

    protected Class[] cookieClasses() {
        return new Class[] { ItemCookie.class };
    }
    
    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }
    
    /**
     * Each branch of the loop sets quit, so the editor dialog is shown once per invocation and the
     * loop ends after the user closes it.
     */
    protected void performAction(final Node[] activatedNodes) {
        if (activatedNodes.length < 1)
            return;
        
        ItemCookie nodeCookie = activatedNodes[0].getCookie(ItemCookie.class);
        if (nodeCookie == null)
            return;
        
        final LibraryReference libRef = (LibraryReference)nodeCookie.getItem();
        Project project = (Project)libRef.getProjectFolder();
        
        LibraryEditor editor = LibraryEditor.getInstance();
        // The title is looked up in OpenProjectAction's bundle, so the key must exist there.
        desc = new DialogDescriptor(editor, NbBundle.getMessage(OpenProjectAction.class, "LBL_EditLibraryReference")); // NOI18N
        desc.setOptions(new Object[] { DialogDescriptor.OK_OPTION, DialogDescriptor.CANCEL_OPTION });
        desc.setHelpCtx(new HelpCtx("projrave_ui_elements_dialogs_modify_lib_ref"));  // NOI18N
        desc.setValid(true);
        dlg = DialogDisplayer.getDefault().createDialog(desc);
        
        // Init the LibEditor.
        editor.initModel(libRef, false);
        boolean quit = false;
        while (!quit) {
            // The chosen option is read right after show returns, so off the event thread the call
            // waits with invokeAndWait instead of posting.
            if (SwingUtilities.isEventDispatchThread())
                dlg.show();
            else {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            dlg.show();
                        }
                    });
                } catch (Exception ex) {
                    ErrorManager.getDefault().notify(ex);
                    // If the dialog cannot be shown, the reference and its files stay untouched.
                    return;
                }
            }
            
            Object option = desc.getValue();
            if (option == DialogDescriptor.OK_OPTION) {
                // A locked reference is never changed, even when OK was chosen.
                if (!libRef.isLocked()) {
                    // 1. check symbolic path.
                    // 2. if outside tools home, edit and delete old file.
                    // 3. if inside tools home, edit only.
                    String oldPath = libRef.getSymbolicPath().getSymbolicPath();
                    // Definition files under {tools.home} are kept; any other old file is deleted
                    // before the new definition is written, so a new file at the same resolved
                    // path is rewritten afterwards.
                    if (!oldPath.startsWith("{tools.home}")) {
                        (new File(libRef.getSymbolicPath().getResolvedPath(project)))
                                .delete();
                    }
                    LibraryReference newLibRef = editor.getLibraryReference();
                    newLibRef.writeDefinitionFile(newLibRef.getSymbolicPath());
                    // The project swaps the old reference for the edited one.
                    project.updateReference(libRef, newLibRef);
                    // Must force a clean build!
                    project.setForceCleanBuild(true);
                }                
                quit = true;                    
            } else 
                quit = true;
        }
    }
    
    public String getName() {
        return NbBundle.getMessage(EditReferenceAction.class, "LBL_EditLibraryReference"); // NOI18N
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Runs on the calling thread, so the dialog blocks the action until closed.
     */
    protected boolean asynchronous() {
        return false;
    }
    
}
