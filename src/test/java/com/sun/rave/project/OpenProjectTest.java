/*
 * Tests Open Project with its file chooser, the Add submenu's Open Project, the Recent Projects
 * menu, and project files that fail to open. The chooser is modal, so each flow starts the action
 * with invokeLater and then waits for a showing dialog that holds a JFileChooser. approve selects
 * a file, approves it later on the event thread and returns whatever chooser is showing
 * afterwards. A returned chooser means the chooser came back; null means it closed. Messages
 * reported on the way are recorded by TestDialogs and read from messages(), which reset clears
 * between steps.
 */
package com.sun.rave.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sun.rave.project.actions.AddProjectAction;
import com.sun.rave.project.actions.OpenProjectAction;
import com.sun.rave.project.actions.RecentProjectsAction;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectDescriptor;
import com.sun.rave.project.model.WebAppProject;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

/** J4: Open Project (also from the Add submenu) and Recent Projects. */
public class OpenProjectTest extends IdeTestCase {

    @Test
    public void chooserDescendsReportsAMissingProjectFileAndOpensARoot() throws Exception {
        // Two projects are made and then the portfolio is closed, so the chooser opens into an IDE
        // with nothing open.
        Project beta = newProject("Beta");
        Project alpha = newProject("Alpha");
        File broken = new File(work, "Broken");
        // Broken has the project data folder but no project file inside it.
        new File(broken, Project.getProjectDataRoot()).mkdirs();
        onEdt(new Callable() {
            public Object call() throws Exception {
                ProjectManager.getDefault().closePortfolio();
                return null;
            }
        });

        final OpenProjectAction open = (OpenProjectAction)SystemAction.get(OpenProjectAction.class);
        // The action shows a modal chooser, so it is started later on the event thread and this
        // thread waits for the chooser to appear.
        JFileChooser chooser = perform(new Runnable() {
            public void run() {
                open.performAction();
            }
        });
        // a folder that is no project root is entered
        chooser = approve(chooser, work);
        assertEquals(work.getAbsoluteFile(), chooser.getCurrentDirectory().getAbsoluteFile());
        // a root without its project file is reported, and the chooser comes back
        chooser = approve(chooser, broken);
        // The message names the absolute path of the missing project file.
        assertEquals(NbBundle.getMessage(OpenProjectAction.class, "MSG_ProjectDoesntExist",
                new File(broken, Project.getProjectFileName()).getAbsolutePath()), TestDialogs.messages().get(0));
        // Approving a real project root closes the chooser for good, so approve returns null.
        assertNull(approve(chooser, new File(work, "Alpha")));
        // Opening continues after the chooser closes, so there is a fixed wait before the IDE is
        // settled.
        Thread.sleep(300);
        settle();

        Project opened = ProjectManager.getDefault().getCurrentProject();
        assertEquals(alpha.getAbsolutePath(), opened.getAbsolutePath());
        // The recent list records the project file inside the root, not the root folder itself.
        assertEquals(new File(alpha.getAbsolutePath(), Project.getProjectFileName()).getAbsolutePath(),
                ProjectMRU.getList()[0].getAbsolutePath());

        // the Add submenu's Open Project, on the project already open
        TestDialogs.reset();
        // Item 1 of the Add submenu is its Open Project entry.
        final JMenu add = (JMenu)((AddProjectAction)SystemAction.get(AddProjectAction.class)).getMenuPresenter();
        // Opening the current project again only reports it; the same Project instance stays
        // current.
        addOpen(add, new File(work, "Alpha"));
        assertEquals(NbBundle.getMessage(ProjectManager.class, "MSG_ProjectAlreadyOpen", "Alpha"),
                TestDialogs.messages().get(0));
        assertSame(opened, ProjectManager.getDefault().getCurrentProject());

        // the Add submenu's Open Project appends another project to the open portfolio
        addOpen(add, new File(work, "Beta"));
        // Beta is appended after Alpha instead of replacing it.
        Project[] projects = ProjectManager.getDefault().getPortfolio().getProjects();
        assertEquals(2, projects.length);
        assertSame(opened, projects[0]);
        assertEquals(beta.getAbsolutePath(), projects[1].getAbsolutePath());

        // the second project of the portfolio is not opened twice either
        TestDialogs.reset();
        // The already-open check covers every project in the portfolio, not only the current one.
        addOpen(add, new File(work, "Beta"));
        assertEquals(NbBundle.getMessage(ProjectManager.class, "MSG_ProjectAlreadyOpen", "Beta"),
                TestDialogs.messages().get(0));
        assertEquals(2, ProjectManager.getDefault().getPortfolio().getProjects().length);
    }

    @Test
    public void recentProjectsListsNewestFirstKeepsTheListAndReopens() throws Exception {
        // Projects are made in order A then B, so B, the newest, is item 0.
        Project a = newProject("RecentA");
        Project b = newProject("RecentB");
        final RecentProjectsAction recent = (RecentProjectsAction)SystemAction.get(RecentProjectsAction.class);
        JMenu menu = (JMenu)recent.getMenuPresenter();
        assertEquals("RecentB", menu.getItem(0).getText());
        assertEquals("RecentA", menu.getItem(1).getText());

        // kept across restarts: written to the user folder and read back in the same order
        ProjectMRU.save();
        ProjectMRU.testLoadMRU();
        ProjectDescriptor[] list = ProjectMRU.getList();
        // Each entry's path is the project file inside the root; its display name is the project
        // name.
        assertEquals(new File(b.getAbsolutePath(), Project.getProjectFileName()).getAbsolutePath(), list[0].getAbsolutePath());
        assertEquals("RecentA", list[1].getDisplayName());

        menu = (JMenu)recent.getMenuPresenter();
        // Reopening RecentA through the menu moves it to the front. The same menu instance shows
        // this afterwards, since its item 0 is then RecentA.
        click(menu.getItem(1));
        assertEquals(a.getAbsolutePath(), ProjectManager.getDefault().getCurrentProject().getAbsolutePath());
        assertEquals("RecentA", menu.getItem(0).getText());

        // a project gone from the disk is reported, and the open project stays
        ProjectUtil.recursiveDelete(new File(b.getAbsolutePath()));
        Project current = ProjectManager.getDefault().getCurrentProject();
        click(menu.getItem(1));
        // The message reads as the absolute project file path followed by " does not exist.".
        assertEquals(new File(b.getAbsolutePath(), Project.getProjectFileName()).getAbsolutePath() + " does not exist.",
                TestDialogs.messages().get(0));
        assertSame(current, ProjectManager.getDefault().getCurrentProject());
    }

    @Test
    public void anOlderRecentProjectsMenuOpensTheProjectItShows() throws Exception {
        Project a = newProject("OlderA");
        newProject("OlderB");
        RecentProjectsAction recent = (RecentProjectsAction)SystemAction.get(RecentProjectsAction.class);
        JMenu menu = (JMenu)recent.getMenuPresenter();
        // The popup presenter is built after the menu, and the older menu must still open the
        // project its item shows.
        recent.getPopupPresenter();
        click(menu.getItem(1));
        assertEquals(a.getAbsolutePath(), ProjectManager.getDefault().getCurrentProject().getAbsolutePath());
    }

    @Test
    public void aProjectFileThatCannotBeReadLeavesTheOpenProjectListenedToAndNoEmptyPortfolio() throws Exception {
        WebAppProject kept = (WebAppProject)newProject("Kept");
        final File bad = new File(work, "Bad/" + Project.getProjectFileName());
        bad.getParentFile().mkdirs();
        // A project file whose content is not a project.
        Files.write(bad.toPath(), "no project".getBytes());
        // The failure while appending is an IOException, passed through unwrapped.
        assertEquals(IOException.class, openFails(bad, true).getClass());
        // After that failure, Kept still follows the disk: a file created in its web folder shows
        // up as an item.
        kept.getWebFolder().getFileObject().createData("notes", "txt");
        assertNotNull(kept.getWebFolder().getItem("notes.txt"));

        ProjectManager.getDefault().saveAll();
        // A failed open that is not appending closes the open portfolio without leaving an empty
        // one behind.
        openFails(bad, false);
        assertNull(ProjectManager.getDefault().getPortfolio());
    }

    /**
     * Returns the exception from openProject, which is expected to reach this thread unwrapped, as
     * the IOException check shows. The test fails if the file opens.
     */
    private static Exception openFails(final File projectFile, final boolean append) throws Exception {
        try {
            onEdt(new Callable() {
                public Object call() throws Exception {
                    return ProjectManager.getDefault().openProject(projectFile, append);
                }
            });
        } catch (Exception e) {
            return e;
        }
        throw new AssertionError("opened " + projectFile);
    }

    @Test
    public void aProjectFileWithADataSourceReferenceOpens() throws Exception {
        final File file = new File(newProject("Refs").getAbsolutePath(), Project.getProjectFileName());
        // The IDE is closed first so the project file can be rewritten while nothing holds it.
        closeIde();
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // A DataSource reference is inserted just before the closing project tag.
        Files.write(file.toPath(), xml.replace("</project>", "<reference name=\"Orders\" type=\"DataSource\">"
                + "<attr name=\"path\" stringvalue=\"jdbc/Orders\"/></reference></project>").getBytes("UTF-8"));
        Project opened = (Project)onEdt(new Callable() {
            public Object call() throws Exception {
                return ProjectManager.getDefault().openProject(file, false);
            }
        });
        settle();
        assertEquals("Refs", opened.getName());
        // The project still opens, with no reference taken from the file.
        assertEquals(0, opened.getReferences().length);
    }

    /** The Add submenu's Open Project, as a user: the chooser, the project folder, Open. */
    private static void addOpen(final JMenu add, File project) throws Exception {
        // The submenu item is clicked later on the event thread, because it shows the modal
        // chooser. The project folder is then approved, and the chooser must close. doClick(0)
        // skips the pressed-look delay.
        assertNull(approve(perform(new Runnable() {
            public void run() {
                add.getItem(1).doClick(0);
            }
        }), project));
        // The open goes on after the chooser closes, so there is a fixed wait and then a settle.
        Thread.sleep(300);
        settle();
    }

    private static void click(final JMenuItem item) throws Exception {
        onEdt(new Callable() {
            public Object call() {
                // The click runs on the event thread and the IDE is settled before any check.
                item.doClick(0);
                return null;
            }
        });
        settle();
    }

    /** Starts the action on the event thread and returns the chooser it shows. */
    private static JFileChooser perform(Runnable action) throws Exception {
        // invokeLater instead of a synchronous call, because the action blocks in its modal
        // chooser. The chooser is then found by polling from this thread.
        SwingUtilities.invokeLater(action);
        return waitForChooser();
    }

    /**
     * As a user: selects the file in the chooser and presses its Open button. Returns the chooser
     * shown next, or null when the chooser is gone for good.
     */
    static JFileChooser approve(final JFileChooser chooser, final File file) throws Exception {
        onEdt(new Callable() {
            public Object call() {
                // The parent folder is set before the selection, so the chooser's view and its
                // selection agree.
                chooser.setCurrentDirectory(file.getParentFile());
                chooser.setSelectedFile(file);
                return null;
            }
        });
        // Approval is posted instead of waited for, because it may show a message or the chooser
        // again, and both are modal.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                chooser.approveSelection();
            }
        });
        // A fixed 500 ms pause lets a following dialog appear before the search for a chooser.
        Thread.sleep(500);
        settle();
        return findChooser();
    }

    static JFileChooser waitForChooser() throws Exception {
        // Polls about 10 seconds, 100 times at 100 ms, before failing the test.
        for (int i = 0; i < 100; i++) {
            JFileChooser c = findChooser();
            if (c != null) {
                return c;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no file chooser shown");
    }

    /** The chooser of the showing dialog, null when none is showing. */
    private static JFileChooser findChooser() throws Exception {
        final JFileChooser[] found = new JFileChooser[1];
        onEdt(new Callable() {
            public Object call() {
                // Every showing dialog is searched; if several hold a chooser, the last one found
                // wins.
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i] instanceof Dialog && windows[i].isShowing()) {
                        JFileChooser c = find((Container)windows[i], JFileChooser.class, null);
                        if (c != null) {
                            found[0] = c;
                        }
                    }
                }
                return null;
            }
        });
        return found[0];
    }
}
