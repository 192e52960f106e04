package com.sun.rave.project.actions;

import com.sun.rave.project.TemplateFolders;

import java.io.File;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;

public class RemoveTemplateFolderAction extends CookieAction {

    /**
     * Return an array of the <code>Cookie</code> types that will be
     * passed to enable(), performAction(), etc.
     */
    protected Class[] cookieClasses() {
        return new Class[] {TemplateFolders.TemplateFolderCookie.class};
    }

    /**
     * Determine which actions are applicable to the number of the selected
     * nodes and that have the requested cookie types for all selected nodes.
     */
    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }

    /**
     * This is the method that is called when the action is to be
     * executed.
     */
    protected void performAction(Node[] nodes) {
        // Only the first node is used, which matches the exactly-one mode.
        TemplateFolders.TemplateFolderCookie cookie = nodes[0].getCookie(
            TemplateFolders.TemplateFolderCookie.class);
        if (cookie == null) {
            return;
        }
        File folder = cookie.getFolder();
        // The registered folder is removed by its absolute path string.
        TemplateFolders.remove(folder.getAbsolutePath());
    }

    /**
     * Name to display on pop-up menu item, toolbar tooltip, etc.
     */
     public String getName() {
        // BuildAction is in the same package, so the label comes from this package's bundle.
        return NbBundle.getMessage(BuildAction.class, "LBL_RemoveTemplateFolder");
    }

    /**
     * Path to the icon to be displayed in pop-up menu, toolbar,
     * etc.
     */
    protected String iconResource() {
        return "com/sun/rave/project/resources/build.gif";
    }

    /** 
     * Help context where to find more about the action.
     * @return the help context for this action
     */
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Set to true if this action should run asynchronously.
     */
    protected boolean asynchronous() {
        // The removal runs off the invoking thread. No dialog is involved here, unlike
        // RemoveReferenceAction.
        return true;
    }
}
