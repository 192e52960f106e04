/*
 * Tests the new web form wizard, driving the Page.jsp template's iterator as the wizard would.
 * Each test builds a fresh project and calls newWebForm, then checks the files on disk, the
 * project's folder items and the dialogs recorded by TestDialogs. A good name yields a JSP under
 * src/web and a page bean under src/java in the package that matches the page's folder. A refused
 * name or place yields null, one dialog and no page file.
 */
package com.sun.rave.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.rave.project.actions.AddNewItemAction;
import com.sun.rave.project.model.WebAppProject;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Test;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.TemplateWizard;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

/** J8: Add New Item, the new web form wizard making page and bean in step. */
public class AddItemTest extends IdeTestCase {

    /**
     * Runs the iterator of the Page.jsp template on the target folder and name, as the New
     * wizard does on Finish.
     */
    static Set newWebForm(final DataFolder folder, final String name) throws Exception {
        // The template is looked up in the configuration file system before the Callable runs, so
        // a missing template fails here.
        final DataObject template = DataObject.find(FileUtil.getConfigFile("Templates/webapps/Page.jsp"));
        return (Set)onEdt(new Callable() {
            public Object call() throws Exception {
                TemplateWizard wizard = new TemplateWizard();
                wizard.setTemplate(template);
                wizard.setTargetFolder(folder);
                wizard.setTargetName(name);
                TemplateWizard.Iterator iterator = TemplateWizard.getIterator(template);
                // The iterator must be initialized on the wizard before instantiate. The finally
                // block uninitializes it even when instantiate throws.
                iterator.initialize(wizard);
                try {
                    // For a refused form this returns null (see invalidWebFormsAreRefused); for a
                    // good one it returns a set of one object.
                    return iterator.instantiate(wizard);
                } finally {
                    iterator.uninitialize(wizard);
                }
            }
        });
    }

    /** Saves the open projects, so closing the portfolio asks nothing, also after a failure. */
    static String read(File f) throws Exception {
        // Reads the whole file and decodes it as UTF-8 so the bean's source can be searched as
        // text.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void newWebFormMakesPageAndBeanInStep() throws Exception {
        WebAppProject p = (WebAppProject)newProject("Forms");
        settle();
        // Add New Item works on the project node (its web folder) and not on a file's node.
        final Node projectNode = ProjectExplorer.getDefault().getPortfolioNode().getChildren().getNodes(true)[0];
        final Node pageNode = p.getWebFolder().getItem("Page1.jsp").getDataObject().getNodeDelegate();
        // The action must be enabled for a lookup holding the project node and disabled for one
        // holding a page's node.
        assertTrue((Boolean)onEdt(new Callable() {
            public Object call() {
                AddNewItemAction a = (AddNewItemAction)SystemAction.get(AddNewItemAction.class);
                return a.createContextAwareInstance(Lookups.fixed(projectNode)).isEnabled()
                    && !a.createContextAwareInstance(Lookups.fixed(pageNode)).isEnabled();
            }
        }));

        DataFolder web = (DataFolder)p.getWebFolder().getDataObject();
        Set made = newWebForm(web, "Page2");
        settle();
        // Page and bean are both made, yet the returned set holds one object.
        assertEquals(1, made.size());
        File root = new File(p.getAbsolutePath());
        assertTrue(new File(root, "src/web/Page2.jsp").isFile());
        // The bean goes under src/java in a package named after the project, here Forms.
        String bean = read(new File(root, "src/java/Forms/Page2.java"));
        assertTrue(bean, bean.contains("package Forms;") && bean.contains("public class Page2 {"));
        assertNotNull(p.getWebFolder().getItem("Page2.jsp"));
        assertNotNull(p.getBackingFolder().getItem("Page2.java"));

        // A name typed with ".jsp" is the same page; a page in a subfolder gets its bean in the
        // matching package, made on demand.
        newWebForm(web, "Page3.jsp");
        // DataFolder.create makes the admin subfolder, so the bean lands in package Forms.admin
        // under src/java/Forms/admin.
        newWebForm(DataFolder.create(web, "admin"), "Login");
        settle();
        assertTrue(new File(root, "src/web/Page3.jsp").isFile());
        assertTrue(new File(root, "src/java/Forms/Page3.java").isFile());
        bean = read(new File(root, "src/java/Forms/admin/Login.java"));
        assertTrue(bean, bean.contains("package Forms.admin;") && bean.contains("public class Login {"));
        assertNotNull(p.getSrcFolder().getItem("Forms/admin/Login.java"));
        // An empty list means no dialog was shown during the whole test.
        assertEquals("[]", TestDialogs.messages().toString());
    }

    @Test
    public void invalidWebFormsAreRefused() throws Exception {
        WebAppProject p = (WebAppProject)newProject("Refused");
        settle();
        File root = new File(p.getAbsolutePath());
        DataFolder web = (DataFolder)p.getWebFolder().getDataObject();
        // A bean with no page, made on disk and then picked up by refreshing the backing folder,
        // so the name Orphan is already taken.
        new File(root, "src/java/Refused/Orphan.java").createNewFile();
        p.getBackingFolder().getFileObject().refresh();

        // Each call refuses its form, returns null and shows one dialog. The reasons are a Java
        // keyword, a dot in the name, the WEB-INF folder and a clash with Orphan.java.
        assertNull(newWebForm(web, "class"));
        assertNull(newWebForm(web, "a.b"));
        assertNull(newWebForm((DataFolder)p.getConfigFolder().getDataObject(), "Inside"));
        assertNull(newWebForm(web, "Orphan"));
        // Four dialogs, in call order, so index 2 names the WEB-INF folder and index 3 the
        // existing bean.
        assertEquals(4, TestDialogs.shown.size());
        assertTrue(TestDialogs.messages().get(2).toString().contains("src/web/WEB-INF"));
        assertTrue(TestDialogs.messages().get(3).toString().contains("Refused/Orphan.java"));
        assertFalse(new File(root, "src/web/class.jsp").exists());
        assertFalse(new File(root, "src/web/WEB-INF/Inside.jsp").exists());
        assertFalse(new File(root, "src/web/Orphan.jsp").exists());
    }
}
