/*
 * Tests Save as Template, Delete Project Template and Remove Template Folder by running each
 * action on a node, as its popup menu does, with dialogs answered ahead of time through
 * TestDialogs. Before each test the user templates folder is set to a fresh work/templates and the
 * recently-used list is emptied. After each test the list is emptied and saved, the extra "more"
 * folder is dropped from TemplateFolders, and the templates folder is reset to null, so no global
 * setting leaks into other tests. A template tree is built on the event thread by panel(), and its
 * nodes are found by file. The last test checks that opening a template fires only on the panel
 * whose node was opened.
 */
package com.sun.rave.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.rave.project.actions.DeleteProjectTemplateAction;
import com.sun.rave.project.actions.RemoveTemplateFolderAction;
import com.sun.rave.project.actions.SaveAsTemplateAction;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.ui.SaveAsTemplateDialog;
import com.sun.rave.project.ui.TemplateExplorerPanel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openide.DialogDescriptor;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.ContextAwareAction;
import org.openide.util.actions.SystemAction;

/** J16: Save as Template, Delete Project Template, Add and Remove Template Folder. */
public class TemplatesTest extends IdeTestCase {

    /**
     * The user templates folder of the current test, set fresh by userTemplates.
     */
    private File templates;

    @Before
    public void userTemplates() {
        templates = new File(work, "templates");
        templates.mkdirs();
        ProjectSettings.getDefault().setUserTemplatesDir(templates);
        // Emptied so that the list's first entry, checked below, can only come from this test.
        TemplateMRU.removeAll();
    }

    @After
    public void forgetTemplates() {
        TemplateMRU.removeAll();
        // Saved as well, so the emptied list is what is stored, not this test's templates.
        TemplateMRU.save();
        TemplateFolders.remove(new File(work, "more").getPath());
        ProjectSettings.getDefault().setUserTemplatesDir(null);
    }

    /** A template tree with its nodes, made on the event thread as the dialogs make it. */
    private static TemplateExplorerPanel panel() throws Exception {
        // Built on the event thread, where the dialogs build it, since createNodes makes
        // Swing-backed nodes.
        return (TemplateExplorerPanel)onEdt(new Callable() {
            public Object call() {
                TemplateExplorerPanel tree = new TemplateExplorerPanel();
                tree.createNodes();
                return tree;
            }
        });
    }

    /** Runs a node's popup action on the node, as its popup menu item does. */
    private static void popup(final Class action, final Node node) throws Exception {
        onEdt(new Callable() {
            public Object call() {
                ((ContextAwareAction)SystemAction.get(action)).createContextAwareInstance(node.getLookup())
                        .actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, ""));
                return null;
            }
        });
        // The action may post its work on; a fixed pause and then settle give it time to finish
        // before the assertions.
        Thread.sleep(500);
        settle();
    }

    private static String read(File f) throws Exception {
        // Decoded as UTF-8, as the description file is compared as text.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void saveAsTemplate() throws Exception {
        newProject("Shop");
        settle();
        // Only one project is open, so the portfolio's first child is its node.
        Node projectNode = ProjectExplorer.getDefault().getPortfolioNode().getChildren().getNodes()[0];

        // The answer is queued before the action runs; when the dialog is shown, TestDialogs hands
        // it the dialog to fill and returns OK.
        TestDialogs.answer(new TestDialogs.Answer() {
            public Object answer(NotifyDescriptor d) {
                SaveAsTemplateDialog dialog = (SaveAsTemplateDialog)d.getMessage();
                dialog.setTargetName("ShopTemplate");
                dialog.setTitle("Shop Template");
                dialog.setDescription("<html><body>A shop</body></html>");
                return DialogDescriptor.OK_OPTION;
            }
        });
        popup(SaveAsTemplateAction.class, projectNode);

        File tmpl = new File(templates, "ShopTemplate");
        assertTrue(Project.isProjectRootFolder(tmpl));
        // The sources are copied with the template, here under the project's package folder Shop.
        assertTrue(new File(tmpl, "src/java/Shop/Page1.java").isFile());
        assertEquals("Shop Template", TemplateFolders.getTemplateTitle(tmpl));
        assertTrue(read(new File(tmpl, "project-data/description.html")).contains("A shop"));
        // A newly saved template goes to the head of the recently-used list.
        assertEquals(tmpl.getPath(), TemplateMRU.getList()[0]);

        // Saved again without a name typed: the dialog starts on the template folder and the
        // template goes into a new folder inside it, never into the template folder itself.
        TestDialogs.answer(new TestDialogs.Answer() {
            public Object answer(NotifyDescriptor d) {
                // Selecting the template folder itself, with no name typed, gives the default name
                // Untitled1 inside it.
                selectTemplate((SaveAsTemplateDialog)d.getMessage(), templates);
                return DialogDescriptor.OK_OPTION;
            }
        });
        popup(SaveAsTemplateAction.class, projectNode);
        // The template folder must not become a project root, or it would be saved over.
        assertFalse(Project.isProjectRootFolder(templates));
        assertTrue(Project.isProjectRootFolder(new File(templates, "Untitled1")));

        // A name typed, then a template picked in the tree: the new template goes beside it under
        // that name, and the picked one is not saved over.
        TestDialogs.answer(new TestDialogs.Answer() {
            public Object answer(NotifyDescriptor d) {
                SaveAsTemplateDialog dialog = (SaveAsTemplateDialog)d.getMessage();
                JTextField name = find(dialog, JTextField.class, null);
                name.setText("Mine");
                // The name is set and then a key is typed into the field, so the dialog sees an
                // edit made as by a user; the template is expected under Mine.
                type(name, 'e');
                selectTemplate(dialog, tmpl);
                return DialogDescriptor.OK_OPTION;
            }
        });
        popup(SaveAsTemplateAction.class, projectNode);
        // The typed name wins over the picked template's name, and the new template sits beside
        // the picked one in the same folder.
        assertTrue(Project.isProjectRootFolder(new File(templates, "Mine")));
        assertEquals(new File(templates, "Mine").getPath(), TemplateMRU.getList()[0]);
    }

    @Test
    public void deleteTemplateAndRemoveFolder() throws Exception {
        Project shop = newProject("Shop");
        settle();
        final File tmpl = new File(templates, "T1");
        // Made directly rather than through the dialog; the arguments are the target path, the
        // title and an empty description.
        ProjectManager.makeTemplate(shop, tmpl.getPath(), "T1", "");
        File more = new File(work, "more");
        more.mkdirs();
        TemplateFolders.add(more.getPath());

        TemplateExplorerPanel tree = panel();
        Node folder = tree.findNode(more);
        assertTrue(folder instanceof TemplateExplorerPanel.TemplateDirNode);
        // Removing the folder drops it from TemplateFolders, and its node leaves the tree's root,
        // leaving one child.
        popup(RemoveTemplateFolderAction.class, folder);
        assertFalse(Arrays.asList(TemplateFolders.getList()).contains(more.getPath()));
        assertEquals(1, tree.getExplorerManager().getRootContext().getChildren().getNodes(true).length);

        Node template = tree.findNode(tmpl);
        // NO on the confirmation keeps the template folder.
        TestDialogs.answer(NotifyDescriptor.NO_OPTION);
        popup(DeleteProjectTemplateAction.class, template);
        assertTrue(tmpl.isDirectory());
        TestDialogs.answer(NotifyDescriptor.YES_OPTION);
        // YES deletes it from disk, and the templates node is left with no children;
        // getNodes(true) computes children that are still pending.
        popup(DeleteProjectTemplateAction.class, template);
        assertFalse(tmpl.exists());
        assertEquals(0, tree.findNode(templates).getChildren().getNodes(true).length);
    }

    @Test
    public void doubleClickOpensTheTemplateInItsOwnPanel() throws Exception {
        Project shop = newProject("Shop");
        settle();
        File tmpl = new File(templates, "T1");
        ProjectManager.makeTemplate(shop, tmpl.getPath(), "T1", "");
        final List<String> fired = new ArrayList<String>();
        // Two panels, each with its own listener that records its name, show whether an open is
        // reported to all panels or to one.
        TemplateExplorerPanel[] panels = {panel(), panel()};
        for (int i = 0; i < panels.length; i++) {
            final String name = "panel" + i;
            panels[i].addPropertyChangeListener(TemplateExplorerPanel.PROP_OPEN_TEMPLATE, new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    fired.add(name);
                }
            });
        }
        final Node node = panels[1].findNode(tmpl);
        onEdt(new Callable() {
            public Object call() {
                // The preferred action is what a double-click runs.
                node.getPreferredAction().actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, ""));
                return null;
            }
        });
        Thread.sleep(300);
        settle();
        // Only the panel that owns the node fires, once.
        assertEquals(Arrays.asList(new String[] {"panel1"}), fired);
    }
}
