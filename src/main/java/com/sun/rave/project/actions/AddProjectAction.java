/*
 * Menu action that shows itself as a submenu holding the new-project and open-project append
 * actions, the same way in menus and in popups. Invoking it directly only prints a message.
 */
package com.sun.rave.project.actions;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.Presenter;
import org.openide.util.actions.SystemAction;

public class AddProjectAction extends CallableSystemAction implements Presenter.Menu, Presenter.Popup {
    
    public AddProjectAction() {
    }
    
    public String getName() {
        return NbBundle.getMessage(AddProjectAction.class,"LBL_AddProjectAction");
    }
    
    /**
     * A fresh JMenu is built on each call; both child actions are fetched as shared instances and
     * must implement Presenter.Menu for the casts to succeed.
     */
    public JMenuItem getPopupPresenter() {
        SystemAction a;
        JMenu popupPresenter = new JMenu(getName());
        a = SystemAction.get(NewProjectAppendAction.class);
        popupPresenter.add(((Presenter.Menu)a).getMenuPresenter());
        a = SystemAction.get(OpenProjectAppendAction.class);
        popupPresenter.add(((Presenter.Menu)a).getMenuPresenter());
        
        
        return popupPresenter;
    }
    
    /**
     * Reuses the popup builder, so the main menu and the popup show the same two entries.
     */
    public JMenuItem getMenuPresenter() {
        return getPopupPresenter();
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    public void performAction() {
        System.out.println("action Performed");
    }
    
    
}
