/*
 * Gives the inherited add-project submenu its own display label; nothing else changes.
 */
package com.sun.rave.project.actions;

import org.openide.util.NbBundle;

public class AddAction extends AddProjectAction {
    
    public AddAction() {
    }
    
    public String getName() {
        return NbBundle.getMessage(AddAction.class,"LBL_Add");
    }
}
