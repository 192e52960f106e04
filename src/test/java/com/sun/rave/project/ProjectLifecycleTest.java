/*
 * These tests cover the Copy, Rename and Delete project actions by queuing answers with
 * TestDialogs before each action runs; the action's dialogs then take those answers in order. The
 * assertions read back TestDialogs.shown, the current project in ProjectManager, the recent list
 * in ProjectMRU, and the project file on disk, decoded as UTF-8. copy() and perform() run an
 * action on the event thread, then sleep and call settle(), because the actions post their work
 * instead of finishing inside the call. Rejected input is tested by queuing a bad answer, an OK
 * for the message it causes, and then a valid answer.
 */
package com.sun.rave.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.rave.project.actions.CopyProjectAction;
import com.sun.rave.project.actions.DeleteProjectAction;
import com.sun.rave.project.actions.NewProjectAction;
import com.sun.rave.project.actions.RenameProjectAction;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectDescriptor;
import com.sun.rave.project.model.WebAppProject;
import com.sun.rave.project.ui.CopyProjectDialog;
import com.sun.rave.project.ui.ExitDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.Test;
import org.netbeans.modules.j2ee.deployment.devmodules.api.UndeployCookie;
import org.openide.NotifyDescriptor;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

/** J15: Copy, Rename and Delete a project. */
public class ProjectLifecycleTest extends IdeTestCase {

    @Test
    public void copyOpensTheCopyUnderItsNewName() throws Exception {
        // The origin is kept so that the test can check at the end that its project file still
        // names it Origin.
        final Project origin = newProject("Origin");
        // The first location contains a non-ASCII character and is rejected; the OK answers the
        // resulting message, and the third answer gives a valid location.
        TestDialogs.answer(copyTo(new File(work, "Caf\u00e9")));
        TestDialogs.answer(NotifyDescriptor.OK_OPTION);
        TestDialogs.answer(copyTo(new File(work, "Copy")));
        copy();

        // Index 1 is the second dialog shown, the message that followed the rejected location.
        assertEquals(NbBundle.getMessage(NewProjectAction.class, "MSG_NoMultiByte"), TestDialogs.shown.get(1).getMessage());
        Project copy = ProjectManager.getDefault().getCurrentProject();
        assertEquals("Copy", copy.getName());
        assertEquals(new File(work, "Copy").getAbsolutePath(), copy.getAbsolutePath());
        assertTrue(new File(copy.getAbsolutePath(), "src/web/Page1.jsp").exists());
        ProjectDescriptor latest = ProjectMRU.getList()[0];
        // The copy's project file becomes the newest entry in the recent list.
        assertEquals(new File(copy.getAbsolutePath(), Project.getProjectFileName()).getAbsolutePath(), latest.getAbsolutePath());
        assertEquals("Copy", latest.getDisplayName());
        // The copy does not rewrite the original's project file.
        assertTrue(read(new File(origin.getAbsolutePath(), Project.getProjectFileName())).contains("name=\"Origin\""));

        // the new name is the copy's change to save
        TestDialogs.answer(NbBundle.getMessage(ExitDialog.class, "LBL_SaveAll"));
        // Closing the portfolio brings up the exit dialog, which takes the queued Save All answer
        // and writes the copy's new name to its file.
        onEdt(new Callable() {
            public Object call() throws Exception {
                ProjectManager.getDefault().closePortfolio();
                return null;
            }
        });
        assertTrue(read(new File(copy.getAbsolutePath(), Project.getProjectFileName())).contains("name=\"Copy\""));
    }

    @Test
    public void enterDoesNotCopyIntoAFolderThatIsNotEmpty() throws Exception {
        newProject("Kept");
        final File full = new File(work, "Full");
        // Making a subfolder is enough to make Full non-empty.
        new File(full, "x").mkdirs();
        TestDialogs.answer(new TestDialogs.Answer() {
            public Object answer(NotifyDescriptor d) {
                CopyProjectDialog dialog = (CopyProjectDialog)d.getMessage();
                dialog.setProjectLocation(full.getPath());
                // Enter typed in the name field; unless that closed the dialog, the user cancels.
                type(find(dialog, JTextField.class, null), '\n');
                // The dialog's own value is returned only if Enter hid the dialog; otherwise the
                // copy is cancelled, so a copy happens only when Enter closed the dialog.
                return TestDialogs.hidden.contains(d) ? d.getValue() : NotifyDescriptor.CANCEL_OPTION;
            }
        });
        copy();
        assertEquals("Kept", ProjectManager.getDefault().getCurrentProject().getName());
        // No copy was written, and Kept remains the current project.
        assertFalse(new File(full, Project.getProjectFileName()).exists());
    }

    @Test
    public void renameMovesTheProjectFolderAndItsRecentEntry() throws Exception {
        Project p = newProject("Before");
        File before = new File(p.getAbsolutePath());
        // An existing folder named Taken makes the first name rejected with MSG_ProjectExists, and
        // the OK answers that message before After is given.
        new File(work, "Taken").mkdir();
        TestDialogs.answer(newName("Taken"));
        TestDialogs.answer(NotifyDescriptor.OK_OPTION);
        TestDialogs.answer(newName("After"));
        perform(RenameProjectAction.class, p);

        assertEquals(NbBundle.getMessage(RenameProjectAction.class, "MSG_ProjectExists", "Taken"), TestDialogs.shown.get(1).getMessage());
        Project renamed = ProjectManager.getDefault().getCurrentProject();
        assertEquals("After", renamed.getName());
        assertEquals(new File(work, "After").getAbsolutePath(), renamed.getAbsolutePath());
        // The old folder no longer exists, so the project was moved rather than copied.
        assertFalse(before.exists());
        assertTrue(read(new File(renamed.getAbsolutePath(), Project.getProjectFileName())).contains("name=\"After\""));
        assertEquals(new File(renamed.getAbsolutePath(), Project.getProjectFileName()).getAbsolutePath(),
                ProjectMRU.getList()[0].getAbsolutePath());
        // The recent list no longer holds the old project file's path.
        assertFalse(inRecentProjects(new File(before, Project.getProjectFileName())));
    }

    @Test
    public void renameCancelledAtTheSavePromptKeepsTheNameAndTheRecentEntry() throws Exception {
        // The context path is changed in memory and the page is marked modified, so the rename
        // first asks to save; the queued CANCEL answers that prompt.
        Project p = newProject("Kept");
        ((WebAppProject)p).setContextPath("/shop");
        DataObject page = ((WebAppProject)p).getWebFolder().getItem("Page1.jsp").getDataObject();
        page.setModified(true);
        TestDialogs.answer(newName("Other"));
        TestDialogs.answer(NotifyDescriptor.CANCEL_OPTION);
        perform(RenameProjectAction.class, p);
        // The page is marked clean again after the action, so nothing is left unsaved once the
        // test has made its point.
        page.setModified(false);

        assertEquals("Kept", p.getName());
        // Cancelling keeps the unsaved context path in memory, as well as the name and the folder.
        assertEquals("/shop", ((WebAppProject)p).getContextPath());
        assertTrue(inRecentProjects(new File(p.getAbsolutePath(), Project.getProjectFileName())));
        assertFalse(new File(work, "Other").exists());
    }

    @Test
    public void deleteAsksUndeploysRemovesTheFoldersAndTheRecentEntry() throws Exception {
        Project p = newProject("Doomed");
        File root = new File(p.getAbsolutePath());
        final boolean[] undeployed = new boolean[1];
        // The project's UndeployCookie is swapped for one that only records the call; the old one
        // is removed first, so the recording cookie is the only one left in the set.
        p.getCookieSet().remove(p.getCookie(UndeployCookie.class));
        p.getCookieSet().add(new UndeployCookie() {
            public void undeploy() {
                undeployed[0] = true;
            }
        });

        // Answering NO to the confirmation leaves the project file in place.
        TestDialogs.answer(NotifyDescriptor.NO_OPTION);
        perform(DeleteProjectAction.class, p);
        assertTrue(new File(root, Project.getProjectFileName()).exists());

        // Answering YES undeploys the project, deletes its root folder, closes the portfolio and
        // drops the recent entry.
        TestDialogs.answer(NotifyDescriptor.YES_OPTION);
        perform(DeleteProjectAction.class, p);
        assertTrue(undeployed[0]);
        assertFalse(root.exists());
        assertEquals(null, ProjectManager.getDefault().getPortfolio());
        assertFalse(inRecentProjects(new File(root, Project.getProjectFileName())));
    }

    /** Runs Copy Project as its menu item does, and waits for the copy it posts. */
    private static void copy() throws Exception {
        onEdt(new Callable() {
            public Object call() {
                ((CopyProjectAction)SystemAction.get(CopyProjectAction.class)).performAction(new Node[0]);
                return null;
            }
        });
        // The pause gives the posted copy time to start before settle() is called.
        Thread.sleep(300);
        settle();
    }

    /** Runs the action of the project's node popup on it, as the explorer does. */
    private static void perform(final Class action, Project p) throws Exception {
        ProjectExplorer.getDefault();
        final Node node = p.getNode();
        onEdt(new Callable() {
            public Object call() {
                ((CookieAction)SystemAction.get(action)).createContextAwareInstance(Lookups.singleton(node))
                        .actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, ""));
                return null;
            }
        });
        Thread.sleep(300);
        settle();
    }

    /**
     * The answer sets the dialog's location field and then confirms with OK.
     */
    private static TestDialogs.Answer copyTo(final File location) {
        return new TestDialogs.Answer() {
            public Object answer(NotifyDescriptor d) {
                ((CopyProjectDialog)d.getMessage()).setProjectLocation(location.getPath());
                return NotifyDescriptor.OK_OPTION;
            }
        };
    }

    /**
     * The rename prompt is a NotifyDescriptor.InputLine; its text is set to the new name and
     * confirmed with OK.
     */
    private static TestDialogs.Answer newName(final String name) {
        return new TestDialogs.Answer() {
            public Object answer(NotifyDescriptor d) {
                ((NotifyDescriptor.InputLine)d).setInputText(name);
                return NotifyDescriptor.OK_OPTION;
            }
        };
    }

    /**
     * Entries are matched by comparing absolute path strings exactly.
     */
    private static boolean inRecentProjects(File projectFile) {
        ProjectDescriptor[] list = ProjectMRU.getList();
        for (int i = 0; i < list.length; i++) {
            if (list[i].getAbsolutePath().equals(projectFile.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file is decoded as UTF-8 so that a name with non-ASCII characters reads back correctly.
     */
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
