/*
 * Drives New Project and Add Project > New Project through the real actions and checks what they
 * write to disk. Each dialog is answered by a queued TestDialogs.Answer that fills in the
 * NewProjectDialog and returns OK or Cancel. perform then runs the action on the event thread and
 * polls the portfolio until the named project exists. Before each test an empty user template
 * folder under work is registered and the template MRU is emptied, and after each test both are
 * cleared again. Because of this, the dialog's list holds only what the test itself adds.
 */
package com.sun.rave.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.rave.project.actions.NewProjectAction;
import com.sun.rave.project.actions.NewProjectAppendAction;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.TemplateProjectFactory;
import com.sun.rave.project.ui.NewProjectDialog;
import com.sun.rave.project.ui.ProjectTemplateChooser;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.netbeans.core.windows.services.DialogDisplayerImpl;
import org.openide.DialogDescriptor;
import org.openide.NotifyDescriptor;
import org.openide.util.actions.SystemAction;

/** J2 New Project from the web application template (also into the open portfolio); J3 from a user template. */
public class NewProjectTest extends IdeTestCase {

    /**
     * The user template folder for the current test; it is recreated under work before each test,
     * and makeTemplate calls write into it.
     */
    private File templates;

    @Before
    public void userTemplates() {
        // Registering a fresh folder and emptying the MRU leaves only the built-in templates in
        // the list. In these tests, row 0 gives the web application project and row 1 the first
        // template added to the MRU.
        templates = new File(work, "templates");
        templates.mkdirs();
        ProjectSettings.getDefault().setUserTemplatesDir(templates);
        TemplateMRU.removeAll();
    }

    @After
    public void forgetTemplates() {
        // The MRU is saved after it is emptied, so the persisted list is empty too and no template
        // path leaks into a later test.
        TemplateMRU.removeAll();
        TemplateMRU.save();
        ProjectSettings.getDefault().setUserTemplatesDir(null);
    }

    /** Answers the New Project dialog: the given name in the folder, the list row, and OK. */
    private static TestDialogs.Answer fill(final String name, final File folder, final int row) {
        // The name is set before the location because the dialog derives the location from the
        // name (see locationIsCheckedAndFollowsTheName). Setting the location afterwards overrides
        // that, so fill("Shop", work, 0) places the project at work/Shop.
        return new TestDialogs.Answer() {
            public Object answer(NotifyDescriptor d) {
                NewProjectDialog dialog = (NewProjectDialog)d.getMessage();
                dialog.setProjectName(name);
                dialog.setProjectLocation(new File(folder, name).getPath());
                ((JList)find(dialog, JList.class, null)).setSelectedIndex(row);
                // Returning OK_OPTION stands for pressing OK, which lets the action go on and
                // create the project.
                return DialogDescriptor.OK_OPTION;
            }
        };
    }

    /** Runs the action as its menu item does, and waits for the project it posts to be made. */
    private static void perform(final Class action, String name) throws Exception {
        // The action is run on the event thread, as a menu click would run it, and the dialog
        // inside it is answered from the queue.
        onEdt(new Callable() {
            public Object call() {
                ((NewProjectAction)SystemAction.get(action)).performAction();
                return null;
            }
        });
        // Creation finishes after performAction returns, so this polls up to 100 times at 100 ms,
        // about 10 seconds. A null name skips the wait, for runs where the dialog is cancelled and
        // no project is expected.
        for (int i = 0; i < 100 && name != null && !made(name); i++) {
            Thread.sleep(100);
        }
        settle();
    }

    private static boolean made(String name) {
        // With no portfolio open, the project list is taken as empty instead of failing.
        Project[] ps = ProjectManager.getDefault().getPortfolio() == null ? new Project[0]
                : ProjectManager.getDefault().getPortfolio().getProjects();
        for (int i = 0; i < ps.length; i++) {
            if (ps[i].getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void newProjectFromTheWebApplicationTemplate() throws Exception {
        // Row 0 is the web application template; the project goes to work/Shop.
        TestDialogs.answer(fill("Shop", work, 0));
        perform(NewProjectAction.class, "Shop");

        File root = new File(work, "Shop");
        Project p = ProjectManager.getDefault().getCurrentProject();
        // The new project becomes the current one, rooted at the chosen folder.
        assertEquals(root.getPath(), p.getAbsolutePath());
        assertTrue(new File(root, "src/web/Page1.jsp").isFile());
        assertTrue(new File(root, "src/web/WEB-INF/web.xml").isFile());
        assertTrue(new File(root, "src/web/WEB-INF/navigation.xml").isFile());
        // The project file records the name typed in the dialog.
        assertTrue(read(new File(root, "project-data/project.prj")).contains("<project name=\"Shop\""));
        // The backing bean's package is the project name: src/java/Shop/Page1.java starts with
        // "package Shop;".
        File bean = new File(root, "src/java/Shop/Page1.java");
        String src = read(bean);
        assertTrue(src, src.startsWith("package Shop;") && src.contains("public class Page1 {"));
        File classes = new File(work, "classes");
        classes.mkdirs();
        // The generated bean must compile on its own. The compiler's run returns 0 on success and
        // writes Shop/Page1.class under work/classes. getSystemJavaCompiler is null without a JDK,
        // so this needs one.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", classes.getPath(), bean.getPath()));
        assertTrue(new File(classes, "Shop/Page1.class").isFile());

        // File > Add Project > New Project: the new project joins the open portfolio.
        TestDialogs.answer(fill("Blog", work, 0));
        // The append action keeps the open portfolio and adds the new project to it.
        perform(NewProjectAppendAction.class, "Blog");
        Project[] ps = ProjectManager.getDefault().getPortfolio().getProjects();
        // The appended project comes second, after Shop.
        assertEquals(2, ps.length);
        assertEquals("Blog", ps[1].getName());
        assertTrue(new File(work, "Blog/src/java/Blog/Page1.java").isFile());
    }

    @Test
    public void locationIsCheckedAndFollowsTheName() throws Exception {
        // work/full holds a subfolder, so it is not empty. It is also added to the template MRU,
        // which gives the list a row 1 that points at it.
        new File(work, "full/x").mkdirs();
        TemplateMRU.add(new File(work, "full").getPath());
        // The slots are filled out of index order. 0 is the location after a name is typed, 1 is
        // OK with a non-empty folder, 4 is OK after row 1 is picked, 5 is whether Enter closed the
        // dialog, 2 is the valid flag for a non-ASCII path, and 3 is OK for a new folder.
        final Object[] seen = new Object[6];
        TestDialogs.answer(new TestDialogs.Answer() {
            public Object answer(NotifyDescriptor d) {
                NewProjectDialog dialog = (NewProjectDialog)d.getMessage();
                // the dialog as the host shows it: its OK button follows the valid flag
                Dialog shown = new DialogDisplayerImpl().createDialog((DialogDescriptor)d);
                // The host dialog's OK button is found by its label, so its enabled state can be
                // read the way the user sees it.
                AbstractButton ok = find(shown, AbstractButton.class, "OK");
                // The location is set to work/x and then the name is typed, so the location
                // becomes work/Typed: the name replaces the last folder.
                dialog.setProjectLocation(new File(work, "x").getPath());
                dialog.setProjectName("Typed");
                seen[0] = dialog.getProjectLocation();
                // A location that already exists and has content must leave OK disabled.
                dialog.setProjectLocation(new File(work, "full").getPath());
                seen[1] = Boolean.valueOf(ok.isEnabled());
                // another template picked, then Enter typed in the name field
                ((JList)find(dialog, JList.class, null)).setSelectedIndex(1);
                // Picking row 1 still leaves OK disabled.
                seen[4] = Boolean.valueOf(ok.isEnabled());
                // With OK disabled, Enter in the name field must not close the dialog, so the
                // descriptor must not show up in TestDialogs.hidden.
                type(find(dialog, JTextField.class, null), '\n');
                seen[5] = Boolean.valueOf(TestDialogs.hidden.contains(d));
                // A location with the non-ASCII é makes the descriptor itself invalid.
                dialog.setProjectLocation(new File(work, "caf\u00e9").getPath());
                seen[2] = Boolean.valueOf(d.isValid());
                // A folder that does not exist yet makes OK enabled again.
                dialog.setProjectLocation(new File(work, "fresh").getPath());
                seen[3] = Boolean.valueOf(ok.isEnabled());
                // The host dialog is only disposed, never shown; its OK button was needed for the
                // checks above.
                shown.dispose();
                // Cancel creates nothing, so perform is given no name to wait for, and no
                // portfolio is open afterwards.
                return DialogDescriptor.CANCEL_OPTION;
            }
        });
        perform(NewProjectAction.class, null);
        assertEquals(new File(work, "Typed").getPath(), seen[0]);
        assertEquals(Boolean.FALSE, seen[1]);
        assertEquals(Boolean.FALSE, seen[2]);
        assertEquals(Boolean.TRUE, seen[3]);
        assertEquals(Boolean.FALSE, seen[4]);
        assertEquals(Boolean.FALSE, seen[5]);
        assertEquals(null, ProjectManager.getDefault().getPortfolio());
    }

    @Test
    public void newProjectFromAUserTemplate() throws Exception {
        // The Shop project is the source that the template is made from.
        Project shop = newProject("Shop");
        settle();
        File tmpl = new File(templates, "ShopTemplate");
        // The template is written into the user template folder as ShopTemplate.
        ProjectManager.makeTemplate(shop, tmpl.getPath(), "Shop Template", "<html></html>");
        // Adding the template to the MRU makes it row 1 in the dialog's list.
        TemplateMRU.add(tmpl.getPath());

        File projects = new File(work, "projects");
        // The project goes to work/projects/Store, from row 1, the user template.
        TestDialogs.answer(fill("Store", projects, 1));
        perform(NewProjectAction.class, "Store");

        File root = new File(projects, "Store");
        Project p = ProjectManager.getDefault().getCurrentProject();
        assertEquals("Store", p.getName());
        assertEquals(root.getPath(), p.getAbsolutePath());
        // The template's sources are copied as they are: the package folder stays Shop, not Store.
        assertTrue(new File(root, "src/java/Shop/Page1.java").isFile());
        // The new project file is renamed to Store, while the template's own project file keeps
        // Shop.
        assertTrue(read(new File(root, "project-data/project.prj")).contains("<project name=\"Store\""));
        assertTrue(read(new File(tmpl, "project-data/project.prj")).contains("<project name=\"Shop\""));
    }

    @Test
    public void chosenTemplateIsTheOneSelected() throws Exception {
        Project shop = newProject("Shop");
        settle();
        // Seven templates are made but only T1 to T6 go into the MRU, so T7 can be reached only
        // through Choose....
        for (int i = 1; i <= 7; i++) {
            ProjectManager.makeTemplate(shop, new File(templates, "T" + i).getPath(), "T" + i, "");
        }
        for (int i = 1; i <= 6; i++) {
            TemplateMRU.add(new File(templates, "T" + i).getPath());
        }
        final File t7 = new File(templates, "T7");
        final Object[] chosen = new Object[2];
        TestDialogs.answer(new TestDialogs.Answer() {
            public Object answer(NotifyDescriptor d) {
                final NewProjectDialog dialog = (NewProjectDialog)d.getMessage();
                // Choose... shows the template chooser; there T7 is picked and OK pressed.
                TestDialogs.answer(new TestDialogs.Answer() {
                    public Object answer(NotifyDescriptor c) {
                        selectTemplate((ProjectTemplateChooser)c.getMessage(), t7);
                        return DialogDescriptor.OK_OPTION;
                    }
                });
                ((AbstractButton)find(dialog, AbstractButton.class, "Choose...")).doClick();
                // The dialog's factory now copies from T7.
                chosen[0] = ((TemplateProjectFactory)dialog.getProjectFactory()).getSourceTemplate().getAbsolutePath();
                // Choosing T7 moves it to the front of the template MRU.
                chosen[1] = TemplateMRU.getList()[0];
                return DialogDescriptor.CANCEL_OPTION;
            }
        });
        perform(NewProjectAction.class, null);
        assertEquals(t7.getPath(), chosen[0]);
        assertEquals(t7.getPath(), chosen[1]);
        // The dialog is cancelled, so the default project folder WebApplication1 is never created.
        assertFalse(new File(work, "WebApplication1").exists());
    }
}
