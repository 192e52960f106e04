/*
 * Wraps a node from the settings folder tree and, during construction, creates its SettingsPanel
 * from the wrapped node's InstanceCookie, so that callers walking the tree can read each node's
 * panel with getPanel.
 */
package com.sun.rave.project.settings;

import com.sun.rave.project.ProjectUtil;

import org.openide.ErrorManager;
import org.openide.cookies.InstanceCookie;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;

/**
 * Node wrapper for a settings panel.  In the DataFolder
 * layout for Panels, every SettingsPanel has an InstanceCookie
 * used to instantiate it.
 *
 */
public class SettingsNode extends FilterNode {
    
    /**
     * Stays null when the node has no InstanceCookie or creating the instance fails; callers skip
     * such nodes.
     */
    SettingsPanel panel = null;
    
    public SettingsNode(Node original) {
        super(original);
        panel = getPanelFromCookie(original);
    }
    public SettingsNode(Node original, org.openide.nodes.Children.Array children) {
        super(original, children);
        panel = getPanelFromCookie(original);
    }
    
    public SettingsPanel getPanel() {
        return panel;
    }
    
    private SettingsPanel getPanelFromCookie(Node nodeDelegate) {
        SettingsPanel p = null;
        InstanceCookie ic = nodeDelegate.getCookie(InstanceCookie.class);
        if (ic != null) {
            try {
                // An instance that is not a SettingsPanel throws ClassCastException, which the
                // handler below also catches, leaving the panel null.
                p = (SettingsPanel)ic.instanceCreate();
            } catch (Exception ex) {
                ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, ex);
                ProjectUtil.println("Can't instantiate panel from cookie " + ex);
            }
        }
        return p;
    }
}
