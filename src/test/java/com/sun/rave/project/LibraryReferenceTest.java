/*
 * Works through a project's References node: adding, editing and removing library references, the
 * catalog of definitions, and symbolic paths. perform builds a context-aware instance of an action
 * on the given nodes, asserts that it is enabled, and fires it on the event thread. Dialog answers
 * are queued beforehand as lambdas that fill in the dialog's components. Before each change the
 * force-clean-build flag is reset, so the assertion after the change shows that the change set it.
 * User-scope definition files live in USER_DIR, which lasts across tests, so the After method
 * deletes them.
 */
package com.sun.rave.project;

import static org.junit.Assert.*;

import com.sun.rave.project.actions.AddExistingReferenceAction;
import com.sun.rave.project.actions.AddReferenceAction;
import com.sun.rave.project.actions.DeleteLibraryDefinitionAction;
import com.sun.rave.project.actions.EditReferenceAction;
import com.sun.rave.project.actions.RemoveReferenceAction;
import com.sun.rave.project.model.*;
import com.sun.rave.project.ui.LibraryRefTable;
import com.sun.rave.project.ui.LibraryReferenceChooser;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;
import org.openide.DialogDescriptor;
import org.openide.NotifyDescriptor;
import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.ContextAwareAction;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

/** J14: library references on the project's References node. */
public class LibraryReferenceTest extends IdeTestCase {

    /**
     * The folder where user-scope definitions are written; the edit step finds MyLib.xml here
     * after moving the definition to the user scope.
     */
    private final File userRefs = new File(USER_DIR, "lib/references");

    /** Drops the user definitions the test wrote. */
    @After
    public void dropUserDefinitions() throws Exception {
        // listFiles returns null if the folder was never created, and the loop guard allows for
        // that.
        File[] defs = userRefs.listFiles();
        for (int i = 0; defs != null && i < defs.length; i++) {
            defs[i].delete();
        }
    }

    @Test
    public void addEditAddExistingThenSaveAndReopen() throws Exception {
        Project p = newProject("Refs");
        settle();
        Node refs = referencesNode(p);

        // Add: a new definition MyLib with one class path (on the class path, not copied).
        p.setForceCleanBuild(false);
        // Fills the Add dialog: its first text field takes the name. The class path is marked
        // class-path only and added straight to the table's path list, so no file chooser is
        // needed.
        TestDialogs.answer((TestDialogs.Answer)d -> {
            find((Container)d.getMessage(), JTextField.class, null).setText("MyLib");
            SymbolicPath sp = new SymbolicPath("{project.home}/lib/a.jar");
            LibraryReference.addPathAction(sp, LibraryReference.ACTION_CLASSPATH);
            find((Container)d.getMessage(), LibraryRefTable.class, null).getPathList().add(sp);
            return DialogDescriptor.OK_OPTION;
        });
        perform(AddReferenceAction.class, refs);
        // A project-scope definition is stored under project-data/references, and the reference
        // points to it through a {project.home} path.
        File projectDef = new File(p.getAbsolutePath(), "project-data/references/MyLib.xml");
        assertEquals("{project.home}/project-data/references/MyLib.xml", p.getReferences()[0].getSymbolicPath().getSymbolicPath());
        assertTrue(new String(Files.readAllBytes(projectDef.toPath())).contains("{project.home}/lib/a.jar"));
        // Adding a reference sets the flag that was cleared just before.
        assertTrue(p.forceCleanBuild());
        // the jar is not there: its entry is shown as invalid
        assertTrue(child(refs, "MyLib").getChildren().getNodes(true)[0] instanceof InvalidNode);

        // Edit: moved to the user scope; the project's definition file goes, the user's comes.
        p.setForceCleanBuild(false);
        TestDialogs.answer((TestDialogs.Answer)d -> {
            // Picks index 1 of the first combo box. The assertions below show the effect: the
            // project's definition file is gone and a user file takes its place.
            find((Container)d.getMessage(), JComboBox.class, null).setSelectedIndex(1);
            return DialogDescriptor.OK_OPTION;
        });
        perform(EditReferenceAction.class, child(refs, "MyLib"));
        assertFalse(projectDef.exists());
        assertTrue(new File(userRefs, "MyLib.xml").exists());
        // Still a single reference, now pointing at the user's file rather than a second entry.
        assertEquals(1, p.getReferences().length);
        assertEquals("{user.home}/lib/references/MyLib.xml", p.getReferences()[0].getSymbolicPath().getSymbolicPath());
        assertTrue(p.forceCleanBuild());

        // Add Existing: the tools library Messages, picked in the catalog.
        p.setForceCleanBuild(false);
        TestDialogs.answer((TestDialogs.Answer)d -> {
            // Selects Messages under Tools Libraries in the chooser's catalog tree, then answers
            // with the dialog's first option. setSelectedNodes can refuse the selection with a
            // veto, which is rethrown as an AssertionError so the test fails.
            ExplorerManager em = catalogManager((Container)d.getMessage());
            try {
                em.setSelectedNodes(new Node[] {child(child(em.getRootContext(), "Tools Libraries"), "Messages")});
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return d.getOptions()[0];
        });
        perform(AddExistingReferenceAction.class, refs);
        // The chosen reference is appended second, with a {tools.home} path.
        assertEquals("{tools.home}/lib/references/Messages.xml", p.getReferences()[1].getSymbolicPath().getSymbolicPath());
        assertTrue(p.forceCleanBuild());

        // The project file keeps both, with their class paths and path actions.
        Project q = reopen(p);
        // reopen saves, closes and opens the project again from disk, so these references come
        // from the saved project file.
        Reference[] kept = q.getReferences();
        assertEquals(2, kept.length);
        assertEquals("MyLib", kept[0].getName());
        SymbolicPath cp = ((LibraryReference)kept[0]).getClassPaths()[0];
        assertEquals("{project.home}/lib/a.jar", cp.getSymbolicPath());
        // The class path kept the action it was given when added, class path only, and did not
        // gain the copy action.
        assertTrue(LibraryReference.isPathAction(cp, LibraryReference.ACTION_CLASSPATH));
        assertFalse(LibraryReference.isPathAction(cp, LibraryReference.ACTION_COPY));
        // {tools.home} resolves against netbeans.home, which IdeTestCase sets to stubs/ide-home.
        assertEquals(new File("stubs/ide-home/lib/messages").getAbsolutePath(),
                ((LibraryReference)kept[1]).getClassPaths()[0].getResolvedPath(q));
    }

    @Test
    public void removeWarnsOnceAndDeleteDefinitionSparesTheTools() throws Exception {
        Project p = newProject("Gone");
        settle();
        Node refs = referencesNode(p);
        // Two plain definitions and one locked through the editor's Locked button.
        addNew(refs, "One", false);
        addNew(refs, "Two", false);
        addNew(refs, "Fixed", true);
        Node one = child(refs, "One"), two = child(refs, "Two");

        // A locked reference cannot be removed.
        assertFalse(enabled(RemoveReferenceAction.class, child(refs, "Fixed")));

        // One question for several references; Cancel keeps them, Delete removes them all.
        TestDialogs.reset();
        // Answering with the question's second option removes nothing: all three references
        // remain.
        TestDialogs.answer((TestDialogs.Answer)d -> d.getOptions()[1]);
        perform(RemoveReferenceAction.class, one, two);
        assertEquals(3, p.getReferences().length);
        // The first option removes both selected references, leaving only Fixed.
        TestDialogs.answer((TestDialogs.Answer)d -> d.getOptions()[0]);
        p.setForceCleanBuild(false);
        perform(RemoveReferenceAction.class, one, two);
        assertEquals(1, p.getReferences().length);
        assertTrue(p.forceCleanBuild());
        // Two removal attempts on two references each gave two questions, so the question is asked
        // once per attempt, not once per reference.
        assertEquals(2, TestDialogs.shown.size());
        assertEquals("Remove the selected library references from the project?", TestDialogs.messages().get(0));
        // After the reset, message 0 is the question for a single selected node, which is worded
        // in the singular. Cancel answers it.
        TestDialogs.reset();
        TestDialogs.answer(DialogDescriptor.CANCEL_OPTION);
        perform(RemoveReferenceAction.class, one);
        assertEquals("Remove the selected library reference from the project?", TestDialogs.messages().get(0));

        // The definition files stay; the catalog deletes them after a Yes, never the tools' ones.
        File oneDef = new File(p.getAbsolutePath(), "project-data/references/One.xml");
        // Removing the reference left its definition file on disk.
        assertTrue(oneDef.exists());
        // A new, updated chooser supplies a catalog tree with Project Libraries and Tools
        // Libraries folders.
        Node catalog = (Node)onEdt(() -> {
            LibraryReferenceChooser chooser = new LibraryReferenceChooser();
            chooser.update();
            return catalogManager(chooser).getRootContext();
        });
        Node entry = child(child(catalog, "Project Libraries"), "One");
        Node tools = child(child(catalog, "Tools Libraries"), "Messages");
        // Delete is disabled for a tools entry, for any selection that includes one, and for a
        // selection that includes a folder node.
        assertFalse(enabled(DeleteLibraryDefinitionAction.class, tools));
        assertFalse(enabled(DeleteLibraryDefinitionAction.class, entry, tools));
        assertFalse(enabled(DeleteLibraryDefinitionAction.class, entry, child(catalog, "Project Libraries")));
        // No keeps the definition file; the Yes that follows deletes it.
        TestDialogs.answer(NotifyDescriptor.NO_OPTION);
        perform(DeleteLibraryDefinitionAction.class, entry);
        assertTrue(oneDef.exists());
        TestDialogs.answer(NotifyDescriptor.YES_OPTION);
        perform(DeleteLibraryDefinitionAction.class, entry);
        assertFalse(oneDef.exists());
        // findChild returns null once the deleted entry has left the catalog folder.
        assertNull(child(catalog, "Project Libraries").getChildren().findChild("One"));
    }

    @Test
    public void doubleClickAddsTheEntryOfItsOwnChooser() throws Exception {
        Project p = newProject("Clicks");
        settle();
        // A second chooser: its entry double-clicked (selected, then its default action run).
        Node entry = (Node)onEdt(() -> {
            // A first chooser is created and updated but not used, so the assertions show that the
            // double click adds the entry from the chooser that holds it.
            new LibraryReferenceChooser().update();
            LibraryReferenceChooser chooser = new LibraryReferenceChooser();
            chooser.update();
            ExplorerManager em = catalogManager(chooser);
            Node messages = child(child(em.getRootContext(), "Tools Libraries"), "Messages");
            // Selects the entry first, as a double click does, and returns it for the second
            // event-thread task.
            em.setSelectedNodes(new Node[] {messages});
            return messages;
        });
        onEdt(() -> {
            // Runs in a separate event-thread task, after the selection has been set.
            entry.getPreferredAction().actionPerformed(new ActionEvent(entry, ActionEvent.ACTION_PERFORMED, ""));
            return null;
        });
        // The project was new, so the entry it added is its only reference.
        assertEquals(1, p.getReferences().length);
        assertEquals("Messages", p.getReferences()[0].getName());
    }

    @Test
    public void symbolicPathsResolveAndDeriveFromTheRoots() throws Exception {
        Project p = newProject("Paths");
        String home = System.getProperty("netbeans.home");
        // {project.home} resolves to the project folder and {tools.home} to netbeans.home.
        // {user.home} resolves to USER_DIR, and it resolves without a project.
        assertEquals(p.getAbsolutePath() + "/lib/a.jar", new SymbolicPath("{project.home}/lib/a.jar").getResolvedPath(p));
        assertEquals(home + "/lib", new SymbolicPath("{tools.home}/lib").getResolvedPath(p));
        assertEquals(USER_DIR.getPath() + "/x", new SymbolicPath("{user.home}/x").getResolvedPath());

        // Deriving works the other way: a file under one of these roots gets that root's prefix
        // and the rest of its path.
        assertEquals("{project.home}/lib/a.jar",
                ProjectUtil.deriveSymbolicPath(new File(p.getAbsolutePath(), "lib/a.jar"), p).getSymbolicPath());
        assertEquals("{tools.home}/lib/messages",
                ProjectUtil.deriveSymbolicPath(new File(home, "lib/messages"), p).getSymbolicPath());
        assertEquals("{user.home}/lib/b.jar",
                ProjectUtil.deriveSymbolicPath(new File(USER_DIR, "lib/b.jar"), p).getSymbolicPath());
        // work holds the project folder but lies above it and under neither of the other roots, so
        // its path stays absolute with no prefix.
        assertEquals(work.getAbsolutePath(), ProjectUtil.deriveSymbolicPath(work, p).getSymbolicPath());
    }

    /** Adds a new library through Add, locked in the editor when asked. */
    private void addNew(Node refs, String name, boolean lock) throws Exception {
        // The first text field takes the name. The Locked button is found by its text and clicked
        // only when lock is true.
        TestDialogs.answer((TestDialogs.Answer)d -> {
            find((Container)d.getMessage(), JTextField.class, null).setText(name);
            if (lock) {
                find((Container)d.getMessage(), AbstractButton.class, "Locked").doClick();
            }
            return DialogDescriptor.OK_OPTION;
        });
        perform(AddReferenceAction.class, refs);
    }

    private static Node referencesNode(Project p) {
        // Takes the first node that a ReferencesElement of the project creates.
        return new ReferencesElement(p).createNodes(p)[0];
    }

    private static ExplorerManager catalogManager(Container chooser) {
        // find searches the chooser depth first for the first component that provides an
        // ExplorerManager.
        return find(chooser, ExplorerManager.Provider.class, null).getExplorerManager();
    }

    private static Node child(Node parent, String name) {
        // Fails with the child's name as the message when no child matches.
        Node n = parent.getChildren().findChild(name);
        assertNotNull(name, n);
        return n;
    }

    /** Runs an action on the nodes as their popup menu does. */
    private static void perform(Class action, Node... nodes) throws Exception {
        onEdt(() -> {
            Action a = context(action, nodes);
            // The action is asserted enabled before it is fired, so a disabled action fails with
            // its class name.
            assertTrue(action.getName(), a.isEnabled());
            // The first node is the event's source.
            a.actionPerformed(new ActionEvent(nodes[0], ActionEvent.ACTION_PERFORMED, ""));
            return null;
        });
    }

    private static boolean enabled(Class action, Node... nodes) throws Exception {
        // onEdt returns an Object, so the result comes back as a Boolean and is unboxed here.
        return ((Boolean)onEdt(() -> context(action, nodes).isEnabled())).booleanValue();
    }

    private static Action context(Class action, Node[] nodes) {
        // Lookups.fixed holds every given node, so the action sees the whole selection, as with a
        // multiple selection in the explorer.
        return ((ContextAwareAction)SystemAction.get(action)).createContextAwareInstance(Lookups.fixed((Object[])nodes));
    }
}
