package com.sun.rave.project.actions;

import org.openide.awt.ToolbarComboBox;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

/**
 * JComboBox to contain the list of available toolbar actions for choosing
 * a major application mode.
 *
 */
public class ProfileToolbarComboBox extends ToolbarComboBox {
    
    /**
     * The combo box entries appear in this array's order. Every element must be a
     * CallableSystemAction, or the cast in the constructor throws ClassCastException.
     */
    SystemAction[] actions = new SystemAction[] {
        SystemAction.get(ProfileDebugAction.class),
        SystemAction.get(ProfileReleaseAction.class)
    };
    
    public ProfileToolbarComboBox () {
        
        // programmatically populate the combobox from the list of actions
        for(int i=0; i < actions.length; i++) {
            addAction((CallableSystemAction)actions[i]);
        }
    }
}
