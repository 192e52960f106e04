/*
 * Runs and debugs a new project through the IDE's SystemAction singletons, then checks what lands
 * in DEPLOY_DIR, the status text and the core debugger's state. perform clears the status bar,
 * invokes the action on the event thread and waits until the status reads "Deployed", so each test
 * waits out the asynchronous build and deploy. The first test then deletes the project and waits
 * for the portfolio to empty. The second cleans from the project node and waits for the build
 * folder to go. endDebugging finishes the debugger after every test, so a debug session never
 * carries into the next one.
 */
package com.sun.rave.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.rave.project.actions.CleanProjectAction;
import com.sun.rave.project.actions.DebugProjectAction;
import com.sun.rave.project.actions.ExecuteProjectAction;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.WebAppProject;

import java.awt.event.ActionEvent;
import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.netbeans.modules.debugger.AbstractDebugger;
import org.netbeans.modules.debugger.Register;
import org.openide.awt.StatusDisplayer;
import org.openide.util.lookup.Lookups;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

/** J11: Run and Debug build the project and deploy it to the app server stand-in. */
public class RunProjectTest extends BuildTestCase {

    @After
    public void endDebugging() throws Exception {
        // Without this, a test that failed mid-debug would leave the debugger running, and the
        // next test would find Run and Debug disabled.
        Register.getCoreDebugger().finishDebugger();
    }

    static void perform(final ExecuteProjectAction action) throws Exception {
        // Cleared first so that a "Deployed" text left by an earlier run cannot satisfy the wait
        // below at once.
        StatusDisplayer.getDefault().setStatusText("");
        onEdt(new Callable() {
            public Object call() throws Exception {
                action.performAction();
                return null;
            }
        });
        // The action returns before the build and deploy finish, so the test waits on the status
        // text they end with.
        waitUntil(new Condition() {
            public boolean holds() {
                return StatusDisplayer.getDefault().getStatusText().startsWith("Deployed");
            }
        });
    }

    @Test
    public void runDeploysTheStartPageAndDeleteUndeploysIt() throws Exception {
        // The IDE creates its actions at start, before a project opens.
        ExecuteProjectAction run = (ExecuteProjectAction)SystemAction.get(ExecuteProjectAction.class);
        // The project is created after the action exists, so the action has to notice a project
        // opened later.
        Project p = newProject("Store");
        // The package uses dots; the classes folder needs slashes, e.g. "a.b" becomes "a/b".
        String pkg = ((WebAppProject)p).getDefaultPackage().replace('.', '/');

        perform(run);
        File app = new File(DEPLOY_DIR, "Store");
        // The start-page URL is on localhost:8080, under a context named after the project, with
        // the faces/ prefix before the page.
        assertEquals("Deployed: http://localhost:8080/Store/faces/Page1.jsp",
                StatusDisplayer.getDefault().getStatusText());
        assertTrue(new File(app, "WEB-INF/classes/" + pkg + "/Page1.class").isFile());
        assertTrue(new File(app, "Page1.jsp").isFile());

        // Deleting the project clears the portfolio asynchronously; once it is null, the deployed
        // copy and the project folder must both be gone.
        ProjectManager.deleteProject(p);
        waitUntil(new Condition() {
            public boolean holds() {
                return ProjectManager.getDefault().getPortfolio() == null;
            }
        });
        assertFalse(app.exists());
        assertFalse(new File(p.getAbsolutePath()).exists());
    }

    @Test
    public void debugKeepsTheDebuggerBusyUntilCleanUndeploys() throws Exception {
        ExecuteProjectAction run = (ExecuteProjectAction)SystemAction.get(ExecuteProjectAction.class);
        DebugProjectAction debug = (DebugProjectAction)SystemAction.get(DebugProjectAction.class);
        final Project p = newProject("Traced");
        // settle lets the actions' enabled state catch up with the new project before it is
        // checked.
        settle();
        assertTrue(run.isEnabled());

        perform(debug);
        assertTrue(new File(DEPLOY_DIR, "Traced/Page1.jsp").isFile());
        assertEquals(AbstractDebugger.DEBUGGER_RUNNING, Register.getCoreDebugger().getState());
        // While the debugger runs, both Run and Debug are disabled, so a second session cannot
        // start.
        assertFalse(run.isEnabled());
        assertFalse(debug.isEnabled());

        final CleanProjectAction clean = (CleanProjectAction)SystemAction.get(CleanProjectAction.class);
        onEdt(new Callable() {
            public Object call() throws Exception {
                // as from the project node's popup menu
                Node node = projectNode();
                // A context-aware instance over a lookup that holds only the project node acts as
                // the popup item does.
                clean.createContextAwareInstance(Lookups.singleton(node)).actionPerformed(
                        new ActionEvent(node, ActionEvent.ACTION_PERFORMED, ""));
                return null;
            }
        });
        waitUntil(new Condition() {
            public boolean holds() {
                // Clean is asynchronous; the vanished build folder marks its end. After that, the
                // app must be undeployed, the debugger stopped and Run enabled again.
                return !new File(p.getAbsolutePath(), "build").exists();
            }
        });
        assertFalse(new File(DEPLOY_DIR, "Traced").exists());
        assertEquals(AbstractDebugger.DEBUGGER_NOT_RUNNING, Register.getCoreDebugger().getState());
        assertTrue(run.isEnabled());
    }
}
