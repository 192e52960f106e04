/*
 * Presents the recently used projects as a submenu, one item per descriptor from ProjectMRU, and
 * opens the chosen project through ProjectManager. Every request for a menu or popup view builds a
 * fresh menu, stores it in popupPresenter and registers the action as an MRU change listener. On
 * each change only that latest menu is rebuilt. Item clicks reach actionPerformed, which reads the
 * descriptor stored on the item.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectMRU;
import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.UserCancelledException;
import com.sun.rave.project.model.ProjectDescriptor;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.Presenter;

/** Open Recent Projects action.
 */
public class RecentProjectsAction extends CallableSystemAction  implements Presenter.Menu, Presenter.Popup, ChangeListener {
    
    /**
     * Holds only the most recently built menu. stateChanged works on this one.
     */
    private JMenu popupPresenter = null;

    public String getName() {
        return NbBundle.getMessage(RecentProjectsAction.class, "LBL_RecentProjects");
    }
    
    /** Get the popup view of this action.
     */
    public JMenuItem getPopupPresenter() {

        // Replaces any earlier menu in the field, so earlier menus stop receiving rebuilds.
        popupPresenter = new JMenu(getName());

        String iconName = "/com/sun/rave/project/resources/blank.gif";
        URL url = RecentProjectsAction.class.getResource(iconName);
        // A missing icon resource leaves the menu without an icon rather than failing.
        if (url != null) {
            popupPresenter.setIcon(new ImageIcon(url));
        }
            
        menuInit();
        ProjectMRU.addChangeListener(this);

        return popupPresenter;
    }
    
    private void menuInit() {
        // Clearing first keeps a rebuild from duplicating items.
        popupPresenter.removeAll();
        
        ProjectDescriptor[] mruProjects = ProjectMRU.getList();
        // An empty list yields a disabled menu with no items.
        popupPresenter.setEnabled(mruProjects.length > 0);
        for (int i = 0; i < mruProjects.length; i++) {
            JMenuItem item = new JMenuItem(mruProjects[i].getDisplayName());
            item.putClientProperty(ProjectDescriptor.class, mruProjects[i]);
            item.addActionListener(this);
            popupPresenter.add(item);
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        // Each item holds the descriptor it was built for, so an item of any menu built by this
        // action opens the project it shows.
        openProject((ProjectDescriptor)((JMenuItem)e.getSource()).getClientProperty(ProjectDescriptor.class));
    }

    private void openProject(ProjectDescriptor pd) {
        // The existence check happens before any open attempt, so a stale entry for a deleted
        // project only produces a message.
        File projectFile = new File(pd.getAbsolutePath());

        if (projectFile.exists()) {
            try {
                ProjectManager.getDefault().openProject(projectFile, false);
            } catch (UserCancelledException uce) {
                return;
            }
            catch (Exception e) {
                // Other failures are logged at informational level and then reported to the user
                // with the project path.
                ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
                String errmsg = NbBundle.getMessage(RecentProjectsAction.class, "MSG_CantOpenProject", projectFile.getAbsolutePath());
                NotifyDescriptor.Message nderr = new NotifyDescriptor.Message(errmsg, NotifyDescriptor.ERROR_MESSAGE);
                DialogDisplayer.getDefault().notify(nderr);
            }
        }
        else {
            String errmsg = projectFile.getAbsolutePath() + " does not exist.";
            NotifyDescriptor.Message nderr = new NotifyDescriptor.Message(errmsg, NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(nderr);
        }
    }

    /** Get the menu version of this action.
     */
    public JMenuItem getMenuPresenter() {
        // The main menu and the popup share one construction path, so both replace popupPresenter.
        return getPopupPresenter();
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected String iconResource() {
        return "com/sun/rave/project/resources/blank.gif";
    }

    public void stateChanged(ChangeEvent e) {
        menuInit();
    }

    public void performAction() {
        // Invoking the action itself only prints; projects open only through the menu items.
        System.out.println("action Performed");
    }

}
