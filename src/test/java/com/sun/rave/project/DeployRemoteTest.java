/*
 * Checks that the Deploy Remote submenu on the project node lists the servers declared through
 * system properties, and that choosing one builds the project for that server's J2EE platform and
 * copies the result into the server's folder. The test sets the four properties, asks for a new
 * presenter, and clicks the submenu's only item on the event thread. It then polls the status line
 * until the deploy reports success. The After method clears the properties so that later tests see
 * no remote server.
 */
package com.sun.rave.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.rave.project.actions.DeployRemoteMenuAction;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.WebAppProject;

import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Test;
import org.netbeans.modules.j2ee.deployment.common.api.J2EEPlatformType;
import org.openide.awt.StatusDisplayer;
import org.openide.util.actions.SystemAction;

/** J13: Deploy to a remote server, configured through the app server stand-in's properties. */
public class DeployRemoteTest extends BuildTestCase {

    /**
     * Clears every property the test sets, so that a presenter built by a later test finds no
     * server and stays disabled, as the first assertion of the test expects.
     */
    @After
    public void removeTheServer() {
        System.clearProperty("appserver.remote.servers");
        System.clearProperty("appserver.remote.test.name");
        System.clearProperty("appserver.remote.test.platform");
        System.clearProperty("appserver.remote.test.dir");
    }

    /** The Deploy Remote submenu of the project node's popup menu. */
    static JMenu presenter() throws Exception {
        // A new presenter is requested on each call, so it reflects the system properties as they
        // are at that moment. projectNode() runs first, on the event thread, and needs a project
        // in the portfolio.
        return (JMenu)onEdt(new Callable() {
            public Object call() {
                projectNode();
                return SystemAction.get(DeployRemoteMenuAction.class).getPopupPresenter();
            }
        });
    }

    @Test
    public void deployRemoteListsTheServerAndBuildsForItsPlatform() throws Exception {
        Project p = newProject("Outlet");
        // No server property is set yet, so the submenu is disabled.
        assertFalse(presenter().isEnabled());

        // Declares one server under the key "test"; its name, platform and target folder come from
        // properties named after that key.
        System.setProperty("appserver.remote.servers", "test");
        System.setProperty("appserver.remote.test.name", "Test server");
        System.setProperty("appserver.remote.test.platform", "1.3");
        System.setProperty("appserver.remote.test.dir", new File(work, "remote").getPath());
        final JMenu menu = presenter();
        assertTrue(menu.isEnabled());
        // Cleared so the wait below cannot match a "Deployed to" message left by an earlier test.
        StatusDisplayer.getDefault().setStatusText("");
        onEdt(new Callable() {
            public Object call() {
                menu.setSelected(true); // the submenu opens
                // One server was declared, so the open submenu holds exactly one item, labelled
                // with that server's name property.
                assertEquals(1, menu.getItemCount());
                JMenuItem server = menu.getItem(0);
                assertEquals("Test server", server.getText());
                server.doClick(0);
                return null;
            }
        });
        // The deploy runs on the request processor; waitUntil polls every 100 ms for up to 600
        // tries, then settles the queues.
        waitUntil(new Condition() {
            public boolean holds() {
                return StatusDisplayer.getDefault().getStatusText().startsWith("Deployed to");
            }
        });

        String pkg = ((WebAppProject)p).getDefaultPackage().replace('.', '/');
        // The compiled page bean, under the project's name and default package path in the remote
        // folder, shows that the deploy copied the built classes there.
        assertTrue(new File(work, "remote/Outlet/WEB-INF/classes/" + pkg + "/Page1.class").isFile());
        // built for the server's platform, then the project's own is back
        assertTrue(entry(new File(p.getAbsolutePath(), "dist/Outlet.war"), "WEB-INF/web.xml").contains("web-app_2_3.dtd"));
        assertEquals(J2EEPlatformType.J2EE_14, ((WebAppProject)p).getJ2EEPlatform());
    }
}
