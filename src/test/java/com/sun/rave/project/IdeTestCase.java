package com.sun.rave.project;

import com.sun.rave.project.actions.ExplorerAction;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.WebAppProjectFactory;
import com.sun.rave.project.ui.TemplateExplorerPanel;

import ide.host.IdeHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.openide.nodes.Node;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.SystemAction;

/**
 * Test helper: starts the module as the IDE host does (the folders of the stubs/ host, a fresh
 * user folder), answers dialogs through TestDialogs, and closes the portfolio after each test.
 */
public abstract class IdeTestCase {

    protected static final File USER_DIR = temp("user");
    protected static final File DEPLOY_DIR = temp("deploy");

    static {
        System.setProperty("netbeans.home", new File("stubs/ide-home").getAbsolutePath());
        System.setProperty("netbeans.user", USER_DIR.getPath());
        System.setProperty("com.sun.aas.installRoot", new File("stubs/appserver").getAbsolutePath());
        System.setProperty("appserver.deploy.dir", DEPLOY_DIR.getPath());
        System.setProperty("rave.project.enableTestAPI", "true");
        System.setProperty("rave.project.dir", temp("projects").getPath());
        // Surefire sets basedir; Ant would take it as the base folder of every project's build.
        System.clearProperty("basedir");
        IdeHost.dockEditors();
        try {
            // The host opens the Project Explorer on the event thread when it starts.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    SystemAction.get(ExplorerAction.class).performAction();
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected File work;

    static File temp(String name) {
        try {
            return Files.createTempDirectory(name).toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUpIde() throws Exception {
        TestDialogs.reset();
        work = temp("work");
    }

    /** What the test changed is saved first, so closing the portfolio asks nothing. */
    @After
    public void closeIde() throws Exception {
        TestDialogs.reset();
        settle();
        onEdt(new Callable() {
            public Object call() throws Exception {
                ProjectManager.getDefault().saveAll();
                ProjectManager.getDefault().closePortfolio();
                return null;
            }
        });
        settle();
    }

    public interface Callable {
        Object call() throws Exception;
    }

    /** Runs c on the event thread, as the IDE runs its actions, and returns its result. */
    protected static Object onEdt(final Callable c) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = c.call();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return result[0];
    }

    /** Waits until the request processor and the event queue have run what was posted to them. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            RequestProcessor.getDefault().post(new Runnable() { public void run() { } }).waitFinished();
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
        }
    }

    /** The first component of the type (with that button text, if given) in the container. */
    protected static <T> T find(Container c, Class<T> type, String text) {
        for (Component x : c.getComponents()) {
            if (type.isInstance(x) && (text == null || text.equals(((AbstractButton)x).getText()))) {
                return type.cast(x);
            }
            T t = (x instanceof Container) ? find((Container)x, type, text) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Selects the node of the template or template folder in the template tree in the container. */
    protected static void selectTemplate(Container c, File template) {
        TemplateExplorerPanel tree = find(c, TemplateExplorerPanel.class, null);
        try {
            tree.getExplorerManager().setSelectedNodes(new Node[] {tree.findNode(template)});
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key typed in the field, as its key listeners hear it (before the text changes). */
    protected static void type(JTextField field, char c) {
        KeyEvent typed = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c);
        KeyListener[] listeners = field.getKeyListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].keyTyped(typed);
        }
    }

    /** Saves and closes the portfolio, then opens the project again from disk, as File > Open Project does. */
    protected static Project reopen(final Project p) throws Exception {
        settle();
        Project q = (Project)onEdt(new Callable() {
            public Object call() throws Exception {
                ProjectManager.getDefault().saveAll();
                ProjectManager.getDefault().closePortfolio();
                return ProjectManager.getDefault().openProject(new File(p.getAbsolutePath(), Project.getProjectFileName()), false);
            }
        });
        settle();
        return q;
    }

    /** Makes a new web application project in work, in a fresh portfolio, as New Project does. */
    protected Project newProject(final String name) throws Exception {
        return (Project)onEdt(new Callable() {
            public Object call() throws Exception {
                ProjectManager pm = ProjectManager.getDefault();
                pm.closeAndCreatePortfolio();
                return pm.newProject(new WebAppProjectFactory(), name,
                        new File(work, name).getPath(), false);
            }
        });
    }
}
