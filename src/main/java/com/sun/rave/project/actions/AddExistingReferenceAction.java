/*
 * Lets the user pick library references from a catalog dialog and add them to the project that
 * owns the one selected item. performAction gets the project from the node's ItemCookie, builds
 * the dialog around a reused LibraryReferenceChooser and blocks until it closes. The shared Add
 * button is wired to actionPerformed, which adds the current selection while the dialog stays
 * open. Both paths share the project field, so actionPerformed depends on performAction having set
 * it first.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ItemCookie;
import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.ui.LibraryReferenceChooser;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;

/**
 * Action for adding existing library references to the project.
 */
public class AddExistingReferenceAction extends CookieAction implements ActionListener  {
    private DialogDescriptor desc = null;
    private Dialog dlg = null;
    private LibraryReferenceChooser chooser = null;
    private Project project;
    
    /**
     * Static, so one button instance serves every instance of this action, and the dialog's
     * options are compared against it by reference.
     */
    private static final JButton ADD_TO_PROJECT_OPTION = new JButton(
        NbBundle.getMessage(AddExistingReferenceAction.class,"LBL_AddToProject"));
    private static final String CLOSE_OPTION =
        NbBundle.getMessage(AddExistingReferenceAction.class, "LBL_Close");
    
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
        // Stored in a field so the Add button listener in actionPerformed works on the same
        // project.
        project = (Project)cookie.getItem().getProjectFolder();
        
        // The chooser is created and the listener registered only on the first invocation of each
        // action instance, so later invocations reuse the chooser and add no further listeners.
        if (chooser == null) {
            chooser = new LibraryReferenceChooser();
            chooser.setActivationButton(ADD_TO_PROJECT_OPTION);
            ADD_TO_PROJECT_OPTION.addActionListener(this);
        }
        
        desc = new DialogDescriptor(
            chooser,
            NbBundle.getMessage(OpenProjectAction.class,"LBL_LibraryCatalogTitle"));
        desc.setOptions(new Object[] {  ADD_TO_PROJECT_OPTION, CLOSE_OPTION });
        // Only Close dismisses the dialog; pressing Add leaves it open, so several libraries can
        // be added in one session.
        desc.setClosingOptions(new Object[] { CLOSE_OPTION });
        desc.setValid(false);
        desc.setHelpCtx(new HelpCtx("projrave_ui_elements_dialogs_lib_catalog"));
        
        dlg = DialogDisplayer.getDefault().createDialog(desc);
        chooser.update();
        dlg.show();
        
        // Compared by reference against the static Add button instance.
        Object selectedOption = desc.getValue();
        if (selectedOption == ADD_TO_PROJECT_OPTION) {
            Node[] selectedNodes = chooser.getSelectedNodes();
            // Only LibEntryNode selections carry a LibraryReference; any other selected node is
            // skipped.
            for (int i=0; i < selectedNodes.length; i++) {
                if (selectedNodes[i] instanceof LibraryReferenceChooser.LibEntryNode) {
                    LibraryReference libRef =
                        ((LibraryReferenceChooser.LibEntryNode)selectedNodes[i]).getReference();
                    chooser.addToProject(project, libRef);
                }
            }
        }

    }
    
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(ADD_TO_PROJECT_OPTION)) {
            Node[] selectedNodes = chooser.getSelectedNodes();
            for (int i=0; i < selectedNodes.length; i++) {
                if (selectedNodes[i] instanceof LibraryReferenceChooser.LibEntryNode) {
                    LibraryReference libRef =
                        ((LibraryReferenceChooser.LibEntryNode)selectedNodes[i]).getReference();
                    chooser.addToProject(project, libRef);
                }
            }
        } else {
            // Events from any other source fall back to the CookieAction's normal handling.
            super.actionPerformed(e);
        }
    }
    
    public String getName() {
        return NbBundle.getMessage(AddReferenceAction.class,"LBL_LibraryCatalog");
    }
    
    /**
     * False makes performAction run in the invoking call rather than in the background, so the
     * dialog is shown and its result read within the same call.
     */
    protected boolean asynchronous() {
        return false;
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
}
