/*
 * Tests that the project model follows file operations. Renaming, moving or deleting a page's JSP
 * or its Java bean does the same to the other, and the start page follows. A refresh picks up
 * files changed directly on disk. Each helper runs its data object operation on the event thread
 * and then settles, so the linked change has been made before anything is checked. saved() saves
 * the project and reads project.prj back, so tests can check the item list that was written.
 */
package com.sun.rave.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.rave.project.actions.RefreshViewAction;
import com.sun.rave.project.model.GenericFolder;
import com.sun.rave.project.model.WebAppProject;
import com.sun.rave.project.ui.StartPageSelectorDialog;

import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.openide.NotifyDescriptor;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.util.actions.SystemAction;

/** J9: the model follows the disk; a page and its bean are kept in step, and the start page. */
public class PageBeanTest extends IdeTestCase {

    /** Renames, moves or deletes as the explorer's actions do, on the page or bean's data object. */
    static void rename(final DataObject d, final String name) throws Exception {
        // The name carries no extension; the loader keeps the extension.
        onEdt(new Callable() {
            public Object call() throws Exception {
                d.rename(name);
                return null;
            }
        });
        settle();
    }

    static void delete(final DataObject d) throws Exception {
        onEdt(new Callable() {
            public Object call() throws Exception {
                d.delete();
                return null;
            }
        });
        settle();
    }

    static void refreshView() throws Exception {
        onEdt(new Callable() {
            public Object call() {
                SystemAction.get(RefreshViewAction.class).performAction();
                return null;
            }
        });
        settle();
    }

    static DataObject page(WebAppProject p, String name) {
        // The item must exist in the web folder, since getItem returns null for a missing name.
        // Nested items are named by their relative path, as in "staff/Main.jsp".
        return p.getWebFolder().getItem(name).getDataObject();
    }

    static DataObject bean(WebAppProject p, String name) {
        return p.getBackingFolder().getItem(name).getDataObject();
    }

    /** The project file as saved. */
    static String saved(WebAppProject p) throws Exception {
        // Settles first so that pending model updates are in before the project file is written.
        settle();
        p.save();
        return new String(Files.readAllBytes(new File(p.getAbsolutePath(), "project-data/project.prj").toPath()), "UTF-8");
    }

    @Test
    public void renamingAPageOrBeanRenamesTheOtherAndTheStartPage() throws Exception {
        // An opened project mounts Java Sources only when the explorer first asks for it.
        WebAppProject p = (WebAppProject)reopen(newProject("Renames"));
        File root = new File(p.getAbsolutePath());

        // Renaming Page1.jsp to Home renames its bean to Home.java and moves the start page along.
        rename(page(p, "Page1.jsp"), "Home");
        assertTrue(new File(root, "src/java/Renames/Home.java").isFile());
        assertFalse(new File(root, "src/java/Renames/Page1.java").exists());
        assertEquals("Home.jsp", p.getStartPage());
        String src = new String(Files.readAllBytes(new File(root, "src/java/Renames/Home.java").toPath()), "UTF-8");
        // The bean's class declaration and its constructor both take the new name.
        assertTrue(src, src.contains("public class Home {") && src.contains("public Home() {"));

        // The opposite direction: renaming the bean renames its page.
        rename(bean(p, "Home.java"), "Main");
        assertTrue(new File(root, "src/web/Main.jsp").isFile());
        src = new String(Files.readAllBytes(new File(root, "src/java/Renames/Main.java").toPath()), "UTF-8");
        // No trace of the old name Home is left in the renamed source.
        assertTrue(src, src.contains("public class Main {") && !src.contains("Home"));
        assertEquals("Main.jsp", p.getStartPage());
        String xml = saved(p);
        // The saved project file lists only the new names.
        assertTrue(xml, xml.contains("<file name=\"Main.jsp\"/>") && xml.contains("<file name=\"Main.java\"/>"));
        assertFalse(xml, xml.contains("<file name=\"Page1.j") || xml.contains("<file name=\"Home.j"));

        // A web folder and its Java package are renamed together; a bean moved to another
        // package takes its page to the matching folder.
        DataFolder web = (DataFolder)p.getWebFolder().getDataObject();
        // An admin folder is made under both the web folder and the Java package folder.
        DataFolder pages = DataFolder.create(web, "admin");
        DataFolder beans = DataFolder.create((DataFolder)p.getBackingFolder().getDataObject(), "admin");
        settle();
        // Renaming the web folder renames the matching package folder, so no admin item is left in
        // the backing folder.
        rename(pages, "staff");
        assertTrue(new File(root, "src/java/Renames/staff").isDirectory());
        assertNull(p.getBackingFolder().getItem("admin"));
        final DataObject main = bean(p, "Main.java");
        final DataFolder staff = (DataFolder)p.getBackingFolder().getItem("staff").getDataObject();
        onEdt(new Callable() {
            public Object call() throws Exception {
                // The move runs on the event thread, like the explorer's move.
                main.move(staff);
                return null;
            }
        });
        settle();
        // The page follows its bean into the matching web folder, src/web/staff.
        assertTrue(new File(root, "src/web/staff/Main.jsp").isFile());
        assertNotNull(p.getWebFolder().getItem("staff/Main.jsp"));
        assertNull(p.getWebFolder().getItem("Main.jsp"));

        // A class added under Java Sources is listed; deleting a bean deletes its page.
        p.getBackingFolder().getFileObject().createData("Foo", "java");
        // Deleting the bean also deletes its page from disk and from the saved list.
        delete(p.getBackingFolder().getItem("staff/Main.java").getDataObject());
        assertFalse(new File(root, "src/web/staff/Main.jsp").exists());
        xml = saved(p);
        assertTrue(xml, xml.contains("<file name=\"Foo.java\"/>") && !xml.contains("Main.j"));
    }

    @Test
    public void renamingTheLastFolderOfABackingPackageOfTwoSegmentsRenamesThePackage() throws Exception {
        WebAppProject p = (WebAppProject)reopen(newProject("Deep"));
        DataFolder beans = DataFolder.create((DataFolder)p.getBackingFolder().getDataObject(), "beans");
        settle();
        // The backing package is set to two segments that match the folder made above.
        p.setBackingPackage("Deep.beans");
        // Renaming the folder for the last segment gives Deep.pages, and the backing folder then
        // resolves to the renamed folder.
        rename(beans, "pages");
        assertEquals("Deep.pages", p.getBackingPackage('.'));
        assertTrue(p.getBackingFolder().getFileObject().isFolder());
    }

    @Test
    public void deletingThePageOfTheStartPageAsksOnceForANewOne() throws Exception {
        final WebAppProject p = (WebAppProject)newProject("Deletes");
        settle();
        File root = new File(p.getAbsolutePath());
        DataFolder web = (DataFolder)p.getWebFolder().getDataObject();
        // Three more web forms are added, so four pages exist: Page1, Two, Three and Four.
        for (String name : new String[] {"Two", "Three", "Four"}) {
            AddItemTest.newWebForm(web, name);
        }
        settle();
        TestDialogs.reset();

        // The chooser: pick Three.
        TestDialogs.answer(new TestDialogs.Answer() {
            public Object answer(NotifyDescriptor d) {
                ((StartPageSelectorDialog)d.getMessage()).setSelectedPage("Three.jsp");
                return NotifyDescriptor.OK_OPTION;
            }
        });
        // Deleting the start page's JSP removes its bean as well, and the chooser is shown exactly
        // once.
        delete(page(p, "Page1.jsp"));
        assertFalse(new File(root, "src/java/Deletes/Page1.java").exists());
        assertNull(p.getBackingFolder().getItem("Page1.java"));
        assertEquals(1, TestDialogs.shown.size());
        assertTrue(TestDialogs.shown.get(0).getMessage() instanceof StartPageSelectorDialog);
        assertEquals("Three.jsp", p.getStartPage());

        // Deleting the bean deletes its page; cancelling the chooser leaves no start page.
        TestDialogs.reset();
        // This time every dialog is cancelled.
        TestDialogs.answer(NotifyDescriptor.CANCEL_OPTION);
        // The bean of the current start page is deleted, so its page goes too. This delete records
        // two dialogs, and the cancelled choice leaves an empty start page.
        delete(bean(p, "Three.java"));
        assertFalse(new File(root, "src/web/Three.jsp").exists());
        assertNull(p.getWebFolder().getItem("Three.jsp"));
        assertEquals(2, TestDialogs.shown.size());
        assertEquals("", p.getStartPage());

        // With a single page left it becomes the start page without asking.
        TestDialogs.reset();
        // Two and Four remain. Two is made the start page and then deleted, so Four is the only
        // page left and takes over without a dialog.
        p.setStartPage("Two.jsp");
        delete(page(p, "Two.jsp"));
        assertEquals(0, TestDialogs.shown.size());
        assertEquals("Four.jsp", p.getStartPage());
        String xml = saved(p);
        assertTrue(xml, xml.contains("<file name=\"Four.jsp\"/>") && xml.contains("<file name=\"Four.java\"/>"));
        // No page or bean named Two, Three or Page1 is left in the saved file.
        assertFalse(xml, xml.contains("<file name=\"T") || xml.contains("<file name=\"Page1.j"));
    }

    @Test
    public void browsingForANewStartPageTakesOnePick() throws Exception {
        final WebAppProject p = (WebAppProject)newProject("Browses");
        settle();
        DataFolder web = (DataFolder)p.getWebFolder().getDataObject();
        AddItemTest.newWebForm(web, "Two");
        AddItemTest.newWebForm(web, "Three");
        settle();
        TestDialogs.reset();

        // The start page chooser: Browse..., and in the file chooser Three.jsp opened.
        TestDialogs.answer(new TestDialogs.Answer() {
            public Object answer(NotifyDescriptor d) {
                // Browse... opens a modal file chooser from inside this answer, so the answer
                // returns only after that chooser is done.
                find((Container)d.getMessage(), AbstractButton.class, "Browse...").doClick();
                return NotifyDescriptor.OK_OPTION;
            }
        });
        final DataObject page1 = page(p, "Page1.jsp");
        // The delete is posted to the event thread, so this thread stays free to find and approve
        // the chooser that the delete leads to. Runnable cannot throw a checked exception, so the
        // IOException is rethrown as an IllegalStateException.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    page1.delete();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // Three.jsp is approved in the file chooser opened by Browse....
        final JFileChooser again = OpenProjectTest.approve(OpenProjectTest.waitForChooser(),
                new File(p.getAbsolutePath(), "src/web/Three.jsp"));
        // If a second chooser appears, it is cancelled so the test does not hang, and the
        // assertNull below then fails.
        if (again != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    again.cancelSelection();
                }
            });
        }
        settle();
        assertNull(again);
        assertEquals("Three.jsp", p.getStartPage());
    }

    @Test
    public void theModelFollowsTheDiskOnRefresh() throws Exception {
        WebAppProject p = (WebAppProject)newProject("Disk");
        settle();
        File root = new File(p.getAbsolutePath());
        // A folder, a page, an HTML file and a bean are created directly on disk, behind the
        // model's back.
        new File(root, "src/web/sub").mkdirs();
        new File(root, "src/web/Extra.jsp").createNewFile();
        new File(root, "src/web/notes.html").createNewFile();
        new File(root, "src/java/Disk/Extra.java").createNewFile();
        refreshView();
        // After the refresh, the new subfolder is modelled as a GenericFolder and the new files
        // are listed.
        assertTrue(p.getWebFolder().getItem("sub") instanceof GenericFolder);
        assertNotNull(p.getWebFolder().getItem("Extra.jsp"));
        assertNotNull(p.getWebFolder().getItem("notes.html"));
        assertNotNull(p.getBackingFolder().getItem("Extra.java"));
        String xml = saved(p);
        assertTrue(xml, xml.contains("<file name=\"Extra.java\"/>") && xml.contains("<folder name=\"sub\"/>"));

        // A bean deleted on disk, never looked at in the IDE, leaves, and takes its page along.
        new File(root, "src/java/Disk/Extra.java").delete();
        new File(root, "src/web/notes.html").delete();
        refreshView();
        assertNull(p.getBackingFolder().getItem("Extra.java"));
        assertNull(p.getWebFolder().getItem("Extra.jsp"));
        assertFalse(new File(root, "src/web/Extra.jsp").exists());
        assertNull(p.getWebFolder().getItem("notes.html"));
        xml = saved(p);
        assertFalse(xml, xml.contains("Extra.j") || xml.contains("notes.html"));
    }
}
