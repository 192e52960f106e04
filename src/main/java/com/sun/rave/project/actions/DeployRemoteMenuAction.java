/*
 * Offers a submenu of remote J2EE servers for the current web application project, and builds and
 * deploys the project to the server the user picks. Both presenters create a JMenuPlus whose
 * MainItemListener fills it with one J2eeServerMenuItem per remote server when it opens, and
 * empties it when it closes. Each item routes its click back to actionPerformed. actionPerformed
 * saves all documents and posts doPerformAction to the request processor. doPerformAction
 * temporarily sets the project's platform to the server's, runs the compile and dist targets,
 * restores the platform, and passes the project's data object to the server.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.BuildCookie;
import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.WebAppProject;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.netbeans.modules.j2ee.deployment.common.api.J2EEPlatformType;
import org.netbeans.modules.j2ee.deployment.devmodules.spi.J2eeModuleProvider;
import org.netbeans.modules.j2ee.deployment.devmodules.spi.J2eeRemoteServer;
import org.openide.ErrorManager;
import org.openide.actions.SaveAllAction;
import org.openide.awt.JMenuPlus;
import org.openide.awt.Mnemonics;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.CookieAction;
import org.openide.util.actions.SystemAction;

/**
 * Menu for deploying the current web application project to a remote server
 */
public class DeployRemoteMenuAction extends CookieAction {

    protected Class[] cookieClasses() {
        return new Class[]{
            J2eeModuleProvider.class
        };
    }

    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }

    /**
     * Override the menu item presenter in order to make a
     * dynamic menu.
     */
    public JMenuItem getMenuPresenter() {
        // The menu presenter also shows the action's icon, but unlike the popup presenter it does
        // not set an enabled state.
        JMenu mainItem = new JMenuPlus();
        Mnemonics.setLocalizedText(mainItem, this.getName());
        mainItem.setIcon(SystemAction.get(DeployRemoteMenuAction.class).getIcon());
        HelpCtx.setHelpIDString(mainItem, DeployRemoteMenuAction.class.getName());
        mainItem.addMenuListener(new MainItemListener());
        return mainItem;
    }

    /**
     * Override the popup presenter in order to make a
     * dynamic menu.
     */
    public JMenuItem getPopupPresenter() {
        //Same as the menu presenter, plus the enabled state
        JMenu mainItem = new JMenuPlus();
        Mnemonics.setLocalizedText(mainItem, this.getName());
        HelpCtx.setHelpIDString(mainItem, DeployRemoteMenuAction.class.getName());
        mainItem.addMenuListener(new MainItemListener());
        //test enabled state
        mainItem.setEnabled(enable(null));
        return mainItem;
    }

    /**
     * The item in the menu has been selected. Execute the action.
     */
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        // Only server items carry a project and a server, so events from any other source are
        // ignored.
        if (!(o instanceof J2eeServerMenuItem)) {
            return;
        }
        J2eeServerMenuItem item = (J2eeServerMenuItem) o;
        final WebAppProject project = item.getProject();
        final J2eeRemoteServer remoteServer = item.getRemoteServer();
        //If there is an unsaved doc, save it
        SaveAllAction.findObject(SaveAllAction.class, true).performAction();

        // The build and deployment run off the event thread. A second save follows once
        // doPerformAction returns, whether the build failed or the deployment ran.
        RequestProcessor.getDefault().post(new Runnable() {

            public void run() {
                doPerformAction(project, remoteServer);

                //Save any document changes
                SaveAllAction.findObject(SaveAllAction.class, true).performAction();
            }
        });
    }

    private void doPerformAction(WebAppProject project, J2eeRemoteServer remoteServer) {
        BuildCookie bCookie = project.getNode().getCookie(BuildCookie.class);

        J2EEPlatformType saveType = null;

        //set current platform
        if (!project.getJ2EEPlatform().equals(remoteServer.getPlatformType())) {
            saveType = project.getJ2EEPlatform();
            project.setJ2EEPlatform(remoteServer.getPlatformType());
        }

        //Build the project (generating the war)
        try {
            // Targets run in the order compile then dist, on the project's BuildCookie.
            bCookie.start(project, new String[]{"compile", "dist"});//NOI18N
        } catch (Exception e) {
            // A failed build is logged at informational level and the method returns before
            // deploying. The finally block still restores the platform first.
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
            return;
        } finally {
            //set original platform
            if (saveType != null) {
                project.setJ2EEPlatform(saveType);
            }
        }

        //Deploy
        DataObject df = project.getDataObject();
        // This point is reached only after a build that threw no exception, so only a successful
        // build is ever deployed.
        remoteServer.execute(df);
    }

    /**
     * Does nothing, the action is invoked from the menu items
     */
    public void performAction(Node[] nodes) {
    }

    public String getName() {
        return NbBundle.getMessage(DeployRemoteMenuAction.class, "LBL_DeployRemote"); // NOI18N
    }

    protected String iconResource() {
        return "com/sun/rave/project/resources/blank.gif"; //NOI18N
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Only for WebApp projects, and only if there are remote servers
     */
    protected boolean enable(Node[] nodes) {
        // The decision ignores the node selection and reads the project currently set in
        // ProjectManager.
        Project project = ProjectManager.getInstance().getCurrentProject();
        if (project == null) {
            return false;
        }

        if (!(project instanceof WebAppProject)) {
            return false;
        }


        J2eeModuleProvider jmp = project.getNode().getCookie(J2eeModuleProvider.class);
        if (jmp == null) {
            return false;
        }
        // An empty server list disables the action, since the submenu would otherwise open with no
        // items.
        return jmp.getRemoteServers().length > 0;
    }

    protected boolean asynchronous() {
        return false;
    }

    private class MainItemListener implements MenuListener {

        public void menuCanceled(MenuEvent e) {
            //no-op
        }

        public void menuDeselected(MenuEvent e) {
            JMenu menu = (JMenu) e.getSource();
            // Items are removed on close so that the next opening rebuilds the list from the
            // current servers instead of adding duplicates.
            menu.removeAll();
        }

        public void menuSelected(MenuEvent e) {
            JMenu menu = (JMenu) e.getSource();

            // The same checks as enable are repeated here; if any fails, the menu opens with no
            // items.
            Project project = ProjectManager.getInstance().getCurrentProject();
            if (project == null) {
                return;
            }

            if (!(project instanceof WebAppProject)) {
                return;
            }


            J2eeModuleProvider jmp = project.getNode().getCookie(J2eeModuleProvider.class);
            if (jmp == null) {
                return;
            }

            //Populate the menu with the current remote servers
            J2eeRemoteServer[] remoteServers = jmp.getRemoteServers();
            for (int i = 0; i < remoteServers.length; i++) {
                J2eeServerMenuItem item = new J2eeServerMenuItem(remoteServers[i], (WebAppProject) project);
                // The enclosing action is the listener, so a click reaches actionPerformed with
                // this item as the event source.
                item.addActionListener(DeployRemoteMenuAction.this);
                menu.add(item);
            }
        }
    }

    /**
     * Menu item bound to a remote server and the project to deploy.
     */
    private class J2eeServerMenuItem extends JMenuItem {

        /**
         * The server and project are fixed when the item is built and are read back in
         * actionPerformed.
         */
        private J2eeRemoteServer remoteServer;
        private WebAppProject project;

        protected J2eeServerMenuItem(J2eeRemoteServer rs, WebAppProject project) {
            // The item's label is the server's display name.
            super(rs.getDisplayName());
            remoteServer = rs;
            this.project = project;
        }

        protected J2eeRemoteServer getRemoteServer() {
            return remoteServer;
        }

        protected WebAppProject getProject() {
            return project;
        }
    }
}
