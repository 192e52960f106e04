/*
 * Opens the platform's new-from-template wizard, and is enabled only when the one selected node's
 * data object is a folder. The enable check narrows CookieAction's exactly-one rule, and
 * performAction then hands off to the NewTemplateAction singleton.
 */
package com.sun.rave.project.actions;

import org.openide.actions.NewTemplateAction;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;

public class AddNewItemAction extends CookieAction {
    
    public AddNewItemAction() {
    }
    
    protected Class[] cookieClasses() {
        return new Class[] {
            org.openide.loaders.DataObject.class,
    };
    }
    
    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }
    
    protected void performAction(Node[] nodes) {
        DataObject DO = nodes[0].
        getCookie(org.openide.loaders.DataObject.class);
        
        // findObject with true returns the shared NewTemplateAction instance, creating it if none
        // exists yet.
        NewTemplateAction.findObject(NewTemplateAction.class,true).performAction();
        
    }
    
    
    public String getName() {
        return NbBundle.getMessage(AddNewItemAction.class,"LBL_AddNewItemAction");
    }
    
    protected String iconResource() {
        return "com/sun/rave/project/resources/blank.gif";
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /**
     * super.enable first ensures that exactly one node carries a DataObject, so nodes[0] exists; a
     * node whose primary file is a plain file yields false.
     */
    protected boolean enable(Node[] nodes) {
        if (!super.enable(nodes)) {
            return false;
        }
        DataObject DO = nodes[0].getCookie(org.openide.loaders.DataObject.class);
        if (DO != null && DO.getPrimaryFile().isFolder()){
            return true;
        }else{
            return false;
        }
    }
    
}
