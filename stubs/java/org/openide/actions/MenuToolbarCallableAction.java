/*
 * Stand-in for the IDE host's MenuToolbarCallableAction: a callable action whose menu item and
 * toolbar button each have their own icon, named by the subclass (getMenuIconName,
 * getToolbarIconName).
 */
package org.openide.actions;

import java.awt.Component;

import javax.swing.JButton;

import org.openide.awt.Actions;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.CallableSystemAction;

public abstract class MenuToolbarCallableAction extends CallableSystemAction {

    /** Resource path of the menu item's icon. */
    protected abstract String getMenuIconName();

    /** Resource path of the toolbar button's icon. */
    protected abstract String getToolbarIconName();

    /** The action's own icon, which the menu and popup items show, is the menu icon. */
    protected String iconResource() {
        return getMenuIconName();
    }

    /**
     * A button bound to this action the Swing way (it performs the action and follows its enabled
     * state) showing the toolbar icon; the platform's own toolbar button would derive its icon
     * from the menu icon instead.
     */
    public Component getToolbarPresenter() {
        JButton button = new JButton(this);
        button.setHideActionText(true);
        button.setIcon(ImageUtilities.loadImageIcon(getToolbarIconName(), false));
        button.setToolTipText(Actions.cutAmpersand(getName()));
        return button;
    }
}
