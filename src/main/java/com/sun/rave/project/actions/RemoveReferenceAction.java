/*
 * Removes library references from their projects after one confirmation dialog. The action is
 * enabled only when a single node is selected whose item is an unlocked library reference.
 * performAction then asks once, and for each node removes the reference and sets the project's
 * force-clean-build flag.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ItemCookie;
import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.Project;

import java.awt.Dialog;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;

public class RemoveReferenceAction extends CookieAction {

    /**
     * These are the dialog option labels; performAction compares the returned choice to
     * deleteString by identity, so the same instance must be passed as the option.
     */
    private static String deleteString = 
        NbBundle.getMessage(OpenProjectAction.class, "LBL_Delete");
    
    private static String cancelString = 
        NbBundle.getMessage(OpenProjectAction.class, "LBL_Cancel");

    private static String msgSingle = NbBundle.getMessage(
            RemoveReferenceAction.class, "LBL_RemoveReferenceWarning");

    private static String msgMultiple = NbBundle.getMessage(
            RemoveReferenceAction.class, "LBL_RemoveMultipleReferenceWarning");

    private static String title = NbBundle.getMessage(
        RemoveReferenceAction.class, "LBL_RemoveReferenceTitle");

    protected Class[] cookieClasses() {
        return new Class[] {ItemCookie.class};
    }

    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }

    protected void performAction(Node[] nodes) {
        // Starting at deleteString lets the loop enter; any other answer later stops it.
        Object selectedOption = deleteString;
        for (int i = 0; i < nodes.length && selectedOption == deleteString; i++) { 
            ItemCookie cookie = nodes[i].getCookie(
                    ItemCookie.class);
            if (cookie == null) {
                return;
            }
            LibraryReference libRef = (LibraryReference) cookie.getItem();

            // Only the first node triggers the dialog, and its answer covers the rest.
            if (i < 1) { // Ask once if deleting more than one
                String msg = (nodes.length > 1) ? msgMultiple : msgSingle;
                DialogDescriptor desc = new DialogDescriptor(msg, title);
                desc.setOptions(new Object[] {deleteString, cancelString});
                desc.setMessageType(DialogDescriptor.WARNING_MESSAGE);
                Dialog dlg = DialogDisplayer.getDefault().createDialog(desc);
                // The descriptor is modal, so show returns only after the user picks an option or
                // closes the dialog; closing yields a value other than deleteString.
                dlg.show();
                selectedOption = desc.getValue();
            }
            if (selectedOption != deleteString) {
                return;
            }

            Project p = (Project) libRef.getProjectFolder();
            p.removeReference(libRef);
            p.setForceCleanBuild(true);
        }
    }

    public String getName() {
        return NbBundle.getMessage(AddReferenceAction.class, "LBL_RemoveLibraryReference");
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean enable(Node[] nodes) {
        // An empty selection, a non-library item or a locked reference disables the action.
        if (nodes.length < 1) {
            return false;
        }
        ItemCookie cookie = nodes[0].getCookie(
                ItemCookie.class);
        if (cookie != null) {
            Object item = cookie.getItem();
            if (item instanceof LibraryReference) {
                return !((LibraryReference) item).isLocked();
            }
        }
        return false;
    }

    protected boolean asynchronous() {
        // Runs on the calling thread, so the dialog is shown from there.
        return false;
    }
}
