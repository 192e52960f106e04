/*
 * Tests closing a project or portfolio that has unsaved edits, and Open Portfolio. edit types into
 * Page1.jsp in its editor so that the file is modified. The save prompt, an ExitDialog, is then
 * answered by Cancel or by a button label from the bundle. After each step, checks look at the
 * current project, the open editor panes and the file's content on disk. Open Portfolio is fed by
 * a sequence of queued answers that pick files in its chooser and dismiss the error messages that
 * follow.
 */
package com.sun.rave.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.rave.project.actions.ClosePortfolioAction;
import com.sun.rave.project.actions.CloseProjectAction;
import com.sun.rave.project.actions.OpenPortfolioAction;
import com.sun.rave.project.actions.OpenProjectAction;
import com.sun.rave.project.model.PortfolioWriter;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectDOM;
import com.sun.rave.project.ui.ExitDialog;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.text.StyledDocument;

import org.junit.Test;
import org.openide.DialogDescriptor;
import org.openide.NotifyDescriptor;
import org.openide.cookies.EditorCookie;
import org.openide.loaders.DataObject;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

/** J5: Close Project and Close Portfolio (with the save prompt), Open Portfolio. */
public class PortfolioTest extends IdeTestCase {

    @Test
    public void closingWithAModifiedFileAsksAndCancelKeepsTheProjectOpen() throws Exception {
        final Project p = newProject("Shop");
        File page = new File(p.getAbsolutePath(), "src/web/Page1.jsp");
        // The page's content before the edit, to compare against after saving or discarding.
        String saved = new String(Files.readAllBytes(page.toPath()), "UTF-8");
        final DataObject pageObject = edit(p);
        settle();
        assertTrue(inEditor(pageObject));

        // Cancelling the prompt keeps the project current, the edit unsaved and the editor open.
        TestDialogs.answer(NotifyDescriptor.CANCEL_OPTION);
        perform((CloseProjectAction)SystemAction.get(CloseProjectAction.class));
        assertTrue(((DialogDescriptor)TestDialogs.shown.get(0)).getMessage() instanceof ExitDialog);
        assertSame(p, ProjectManager.getDefault().getCurrentProject());
        assertTrue(pageObject.isModified());
        assertTrue(inEditor(pageObject));

        // The answer is the Save All button's label, taken from the same bundle that the dialog
        // uses.
        TestDialogs.answer(NbBundle.getMessage(ExitDialog.class, "LBL_SaveAll"));
        perform((CloseProjectAction)SystemAction.get(CloseProjectAction.class));
        assertNull(ProjectManager.getDefault().getPortfolio());
        // the project's editor window closed with it
        assertFalse(inEditor(pageObject));
        // Save All wrote the edit: the inserted comment followed by the old content.
        assertEquals("<!-- edited -->" + saved, new String(Files.readAllBytes(page.toPath()), "UTF-8"));

        // Close Portfolio asks the same; Discard All drops the change
        final Project again = (Project)onEdt(new Callable() {
            public Object call() throws Exception {
                return ProjectManager.getDefault().openProject(new File(p.getAbsolutePath(), Project.getProjectFileName()), false);
            }
        });
        settle();
        // Read again, because the saved content now includes the first edit.
        saved = new String(Files.readAllBytes(page.toPath()), "UTF-8");
        edit(again);
        TestDialogs.reset();
        TestDialogs.answer(NbBundle.getMessage(ExitDialog.class, "LBL_DiscardAll"));
        perform((ClosePortfolioAction)SystemAction.get(ClosePortfolioAction.class));
        // Close Portfolio asks once; Discard All leaves the file as it was on disk, with no
        // modified object left.
        assertEquals(1, TestDialogs.shown.size());
        assertNull(ProjectManager.getDefault().getPortfolio());
        assertEquals(saved, new String(Files.readAllBytes(page.toPath()), "UTF-8"));
        assertEquals(0, DataObject.getRegistry().getModified().length);
    }

    /** Open Portfolio reads the chosen .pfo file as a project file. */
    @Test
    public void openPortfolioOpensTheProjectFileItIsGiven() throws Exception {
        Project p = newProject("Folio");
        File portfolioFile = new File(work, "Folio.pfo");
        // A real portfolio file is written with PortfolioWriter, for the open to reject.
        ProjectDOM.writeXml(portfolioFile.getPath(), new PortfolioWriter(ProjectManager.getDefault().getPortfolio()).getDocument());
        File missing = new File(work, "None.pfo");
        // A copy of the project file named Folio.pfo is placed in the project data folder.
        File projectAsPortfolio = new File(p.getAbsolutePath(), Project.getProjectDataRoot() + "/Folio.pfo");
        Files.copy(new File(p.getAbsolutePath(), Project.getProjectFileName()).toPath(), projectAsPortfolio.toPath());
        String open = NbBundle.getMessage(OpenProjectAction.class, "LBL_Open");
        // Five answers in order: choose the portfolio file, OK its error, choose the missing file,
        // OK its error, and choose the project copy. The chooser keeps coming back after each
        // error, so shown indices 1 and 3 are the two messages.
        TestDialogs.answer(choose(portfolioFile, open));
        TestDialogs.answer(NotifyDescriptor.OK_OPTION);
        TestDialogs.answer(choose(missing, open));
        TestDialogs.answer(NotifyDescriptor.OK_OPTION);
        TestDialogs.answer(choose(projectAsPortfolio, open));

        final OpenPortfolioAction action = (OpenPortfolioAction)SystemAction.get(OpenPortfolioAction.class);
        onEdt(new Callable() {
            public Object call() {
                action.performAction();
                return null;
            }
        });
        settle();

        // a portfolio file as PortfolioWriter writes it is no project file
        assertEquals(NbBundle.getMessage(OpenPortfolioAction.class, "MSG_CantOpenPortfolio", portfolioFile.getAbsolutePath()),
                TestDialogs.shown.get(1).getMessage());
        assertEquals(NbBundle.getMessage(OpenPortfolioAction.class, "MSG_PortfolioDoesntExist", missing.getAbsolutePath()),
                TestDialogs.shown.get(3).getMessage());
        assertEquals(5, TestDialogs.shown.size());
        Project opened = ProjectManager.getDefault().getCurrentProject();
        assertEquals(p.getAbsolutePath(), opened.getAbsolutePath());
        // The recent list records the .pfo path that was opened, not project.prj.
        assertEquals(projectAsPortfolio.getAbsolutePath(), ProjectMRU.getList()[0].getAbsolutePath());
    }

    /** Selects the file in the dialog's chooser and presses the given button. */
    private static TestDialogs.Answer choose(final File file, final Object button) {
        return new TestDialogs.Answer() {
            public Object answer(NotifyDescriptor d) {
                // The file is selected inside the dialog's chooser, and the returned button closes
                // the dialog as if it were pressed.
                findChooser((Container)d.getMessage()).setSelectedFile(file);
                return button;
            }
        };
    }

    /**
     * Depth first: returns the first chooser found among the children, or among their children,
     * and null if there is none.
     */
    private static JFileChooser findChooser(Container c) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JFileChooser) {
                return (JFileChooser)children[i];
            }
            if (children[i] instanceof Container && findChooser((Container)children[i]) != null) {
                return findChooser((Container)children[i]);
            }
        }
        return null;
    }

    /** Types into the project's page in its editor, so that it is modified. */
    private static DataObject edit(final Project p) throws Exception {
        // The item path is relative to the project root.
        final DataObject page = p.getItem("src/web/Page1.jsp").getDataObject();
        onEdt(new Callable() {
            public Object call() throws Exception {
                // openDocument loads the page into an editor document, and inserting at offset 0
                // marks the data object modified.
                StyledDocument doc = ((EditorCookie)page.getCookie(EditorCookie.class)).openDocument();
                doc.insertString(0, "<!-- edited -->", null);
                return null;
            }
        });
        assertTrue(page.isModified());
        return page;
    }

    /** Whether the file is open in an editor window. */
    private static boolean inEditor(final DataObject file) throws Exception {
        // getOpenedPanes is null when no editor shows the file. The comparison with == works
        // because Boolean.valueOf returns the shared TRUE and FALSE instances.
        return onEdt(new Callable() {
            public Object call() {
                return Boolean.valueOf(((EditorCookie)file.getCookie(EditorCookie.class)).getOpenedPanes() != null);
            }
        }) == Boolean.TRUE;
    }

    private static void perform(final SystemAction action) throws Exception {
        // The action runs on the event thread, and the IDE settles before the caller checks
        // anything.
        onEdt(new Callable() {
            public Object call() {
                ((CallableSystemAction)action).performAction();
                return null;
            }
        });
        settle();
    }
}
