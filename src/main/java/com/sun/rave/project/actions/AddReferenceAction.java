/*
 * Creates a new library reference for the project that owns the one selected item, through a
 * LibraryEditor dialog. performAction picks a free default name, seeds the editor with a reference
 * scoped to the project and shows the dialog on the event thread. On OK it registers the edited
 * reference, writes its definition file and marks the project for a clean build. Any other result
 * leaves the project untouched.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ItemCookie;
import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.Reference;
import com.sun.rave.project.ui.LibraryEditor;

import java.awt.Dialog;

import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;

public class AddReferenceAction extends CookieAction {
    DialogDescriptor desc = null;
    Dialog dlg = null;
    
    protected Class[] cookieClasses() {
        return new Class[] {
            com.sun.rave.project.ItemCookie.class,
        };
    }
    
    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }
    
    protected void performAction(Node[] nodes) {
        if (nodes.length < 1) {
            return;
        }
        ItemCookie cookie = nodes[0].getCookie(
            com.sun.rave.project.ItemCookie.class);
        if (cookie == null) {
            return;
        }
        // The item's project folder is cast directly to Project, and the new reference is tied to
        // that project.
        Project project = (Project)cookie.getItem().getProjectFolder();
        LibraryEditor editor = LibraryEditor.getInstance();
        
        desc = new DialogDescriptor(
            editor,
            NbBundle.getMessage(OpenProjectAction.class,"LBL_AddLibraryReference"));
        desc.setHelpCtx(new HelpCtx("projrave_ui_elements_dialogs_create_new_lib_ref"));
        desc.setValid(true);
        
        dlg = DialogDisplayer.getDefault().createDialog(desc);
        
        // For example, this yields the base name followed by 1 when no reference carries that name
        // yet.
        String name = findUniqueLibraryName(project);
        LibraryReference libRef = new LibraryReference(name, project);
        libRef.setSymbolicPath(
            LibraryReference.formPathInProjectScope(name));
        
        // The editor receives the seeded reference before the dialog is shown, so its fields start
        // with the generated name and path.
        editor.initModel(libRef, true);
        boolean quit = false;
        while (!quit) {
            // show() on the modal dialog blocks, so desc.getValue() below is read only after the
            // user has closed it; off the event thread, invokeAndWait blocks in the same way while
            // keeping the Swing work on the event thread.
            if (SwingUtilities.isEventDispatchThread()) {
                dlg.show();
            } else {
                try {
                    SwingUtilities.invokeAndWait( new Runnable() {
                        public void run() {
                            dlg.show();
                        }
                    });
                } catch (Exception e) {
                    // If invokeAndWait is interrupted or fails, the error is reported and nothing
                    // is added to the project.
                    ErrorManager.getDefault().notify(e);
                    return;
                }
            }
            if (desc.getValue() == DialogDescriptor.OK_OPTION) {
                LibraryReference newLibRef = editor.getLibraryReference();
                project.addReference(newLibRef);
                // The definition file is written after the reference is added, at the symbolic
                // path the edited reference reports.
                newLibRef.writeDefinitionFile(newLibRef.getSymbolicPath());
                // Marks the project so that its next build is a clean one.
                project.setForceCleanBuild(true);
                quit = true;
            } else {
                quit = true;
            }
        }
    }
    
    // XXX This is wrong; need to check refs in other libs too, since the new one
    // will be in project scope!
    private String findUniqueLibraryName(Project project) {
        // Tries the localized base name followed by 1, 2, 3 and so on, and returns the first
        // candidate that no existing project reference uses; for example, with references named
        // base1 and base2 the inner loop breaks early for both, and base3 is returned.
        String baseName = NbBundle.getMessage(AddReferenceAction.class, "LBL_LibraryBaseName");
        int count = 1;
        Reference [] refs = project.getReferences();
        while (true) {
            String testName = baseName + count;
            int i;
            for (i = 0; i < refs.length; i++) {
                if (refs[i].getName().equals(testName)) {
                    break;
                }
            }
            // i reaches refs.length only when the inner loop finished without a match; with no
            // references at all, the first candidate, base1, is returned.
            if (i == refs.length) {
                return testName;
            }
            count++;
        }
    }
    
    public String getName() {
        return NbBundle.getMessage(EditReferenceAction.class, "LBL_AddLibraryReference");
    }
    
    protected boolean asynchronous() {
        return false;
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
}
