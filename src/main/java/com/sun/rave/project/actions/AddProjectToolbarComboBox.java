/*
 * Toolbar combo box offering the new-project and open-project actions. The field initializer runs
 * before the constructor body, so the array is already filled when the loop adds each action, and
 * each one must be a CallableSystemAction.
 */
package com.sun.rave.project.actions;

import org.openide.awt.ToolbarComboBox;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

public class AddProjectToolbarComboBox extends ToolbarComboBox {
    
    SystemAction actions[] = new SystemAction[]{
        SystemAction.get(NewProjectAction.class),
        SystemAction.get(OpenProjectAction.class)};
    
    public AddProjectToolbarComboBox() {
        for (int i = 0; i < actions.length; i++) {
            addAction((CallableSystemAction)actions[i]);
        }
    }
    
}
