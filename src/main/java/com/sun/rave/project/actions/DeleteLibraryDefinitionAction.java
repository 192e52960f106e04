/*
 * Deletes the files behind selected library entries in a chooser, after asking the user once. The
 * action is enabled only when every selected node is a LibEntryNode whose resolved library path
 * does not fall under the tool root. performAction resolves each entry's symbolic path against
 * that entry's own project and deletes the file. After each entry's deletion it fires a catalog
 * change event.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectUtil;
import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.SymbolicPath;
import com.sun.rave.project.ui.LibraryCatalog;
import com.sun.rave.project.ui.LibraryReferenceChooser;

import java.io.File;
import java.text.MessageFormat;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;

/**
 * This action deletes a project component library.
 */
public class DeleteLibraryDefinitionAction extends NodeAction {

    protected void performAction(Node[] nodes) {
        Object ret = NotifyDescriptor.YES_OPTION;
        // The loop stops as soon as the answer is anything other than yes, so a No or a closed
        // dialog touches no further node. ret starts as YES so that the first pass reaches the
        // prompt.
        for (int i = 0; i < nodes.length && ret == NotifyDescriptor.YES_OPTION; i++) {
            if (nodes[i] instanceof LibraryReferenceChooser.LibEntryNode) {
                LibraryReference libRef = ((LibraryReferenceChooser.LibEntryNode)nodes[i]).getReference();
                
                // The prompt is shown only for the node at index 0. For a multiple selection the
                // message still names that first library, and every later node reuses the same
                // answer.
                if (i < 1) {
                    String msg = NbBundle.getMessage(DeleteLibraryDefinitionAction.class, "MSG_DeleteLibraryDefinitionRUsure");
                    if (nodes.length > 1) {
                        msg = NbBundle.getMessage(DeleteLibraryDefinitionAction.class, "MSG_DeleteLibraryDefinitionRUsureMultiple");
                    }
                    // The display name fills placeholder 0 of whichever message was chosen above.
                    String result = MessageFormat.format(msg, new Object[] {libRef.getDisplayName()});
                    String confirmDelete = NbBundle.getMessage(DeleteLibraryDefinitionAction.class, "LBL_ConfirmLibraryDefinitionDelete");
                    NotifyDescriptor nd = new NotifyDescriptor.Confirmation(result, confirmDelete, NotifyDescriptor.YES_NO_OPTION);
                    ret = DialogDisplayer.getDefault().notify(nd);
                }
                
                if (ret == NotifyDescriptor.YES_OPTION) {
                    Project p = libRef.getProject();
                    // The path is resolved against the reference's own project, as enable does.
                    File f = new File(libRef.getSymbolicPath().getResolvedPath(p));
                    // Catalog listeners are notified once per entry, after that entry's file
                    // deletion has been attempted.
                    f.delete();
                    LibraryCatalog.fireChangeEvent();
                }
            }
        }
    }
    
    public String getName() {
        return NbBundle.getMessage(DeleteLibraryDefinitionAction.class, "LBL_DeleteLibraryDefinition"); // NOI18N
    }
    
    protected String iconResource() {
        return "com/sun/rave/project/resources/build.gif"; //NOI18N
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /**
     * Only enable this when every selected node is a LibEntryNode
     * whose library does not lie under the tool root.
     */
    protected boolean enable( Node[] nodes) {
        // An empty selection disables the action.
        if (nodes.length < 1) {
            return false;
        }
        for (int i = 0; i < nodes.length; i++) {
            if (!(nodes[i] instanceof LibraryReferenceChooser.LibEntryNode)) {
                return false;
            }
            LibraryReference libRef = ((LibraryReferenceChooser.LibEntryNode)nodes[i]).getReference();
            File f = new File(libRef.getSymbolicPath().getResolvedPath(libRef.getProject()));
            if (f == null) {
                return false;
            }
            // A non-null relative path means the library file lies under the tool root, and one
            // such node is enough to disable the whole selection.
            String relPath = ProjectUtil.pathRelativeTo(SymbolicPath.TOOL_ROOT, f, libRef.getProject());
            if (relPath != null) {
                return false;
            }
        }
        return true;
    }
    
     /**
      * Returning false makes performAction run on the calling thread, so the confirmation dialog
      * is modal to the invocation.
      */
     protected boolean asynchronous() {
        return false;
    }   
}
