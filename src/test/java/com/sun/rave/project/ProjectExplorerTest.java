/*
 * These tests check what the shared project explorer shows for a project under its portfolio node.
 * Each test opens projects, waits with settle(), and then reads node display names one level at a
 * time through the child and names helpers. Actions are run the way their menu items run them, and
 * the tree is read again afterwards. projectNode always takes the first project under the
 * portfolio, so a test that opens two projects picks the second one by index. The summary view is
 * restored after every test, so each test starts from the same state.
 */
package com.sun.rave.project;

import static org.junit.Assert.*;

import com.sun.rave.project.actions.ChangeViewAction;
import com.sun.rave.project.actions.RefreshViewAction;
import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.SymbolicPath;
import com.sun.rave.project.model.WebAppProject;
import com.sun.rave.project.model.WebAppProjectFactory;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

/** J6: the Project Explorer's summary and detailed views of a project. */
public class ProjectExplorerTest extends IdeTestCase {

    /** The explorer is shared by all tests: each starts in the summary view. */
    @After
    public void backToSummary() throws Exception {
        // A test that fails between its two Change View runs would otherwise leave the detailed
        // view in place for the next test.
        ProjectExplorer.getDefault().setView(ExplorerView.LOGICAL_SPARSE);
    }

    @Test
    public void summaryAndDetailedViewsAndRefresh() throws Exception {
        // The cast is needed because getWebFolder, used below to place a page on disk, belongs to
        // WebAppProject.
        final WebAppProject p = (WebAppProject)newProject("Explored");
        settle();
        Node project = projectNode();
        assertSame(p, ((ProjectNode)project).getModel());
        // The summary view shows four logical groups, not the folders on disk.
        assertEquals("[Web Pages, Page Navigation, Java Sources, References]", names(project));
        assertEquals("[Page1.jsp]", names(child(project, "Web Pages")));
        // Under Java Sources, the page bean sits in a child named after the project.
        assertEquals("[Page1.java]", names(child(child(project, "Java Sources"), "Explored")));

        // A page written on disk shows after Refresh View.
        write(new File(p.getWebFolder().getAbsolutePath(), "Added.jsp"));
        // Added.jsp then appears after Page1.jsp in this view, whereas the detailed view below
        // lists WEB-INF first and Added.jsp before Page1.jsp.
        perform(RefreshViewAction.class);
        assertEquals("[Page1.jsp, Added.jsp]", names(child(projectNode(), "Web Pages")));

        // The project node's Show Detailed View: the project's folders, down to its files.
        perform(ChangeViewAction.class);
        assertSame(ExplorerView.LOGICAL_FULL, ProjectExplorer.getDefault().getView());
        // The project node is looked up again, so the assertions that follow read its children as
        // they are in the detailed view.
        project = projectNode();
        assertEquals("[src, project-data, build, dist]", names(project));
        Node web = child(child(project, "src"), "web");
        assertTrue(web instanceof FolderNode);
        assertEquals("[WEB-INF, Added.jsp, Page1.jsp]", names(web));
        assertTrue(child(web, "WEB-INF") instanceof FolderNode);
        assertEquals("[navigation.xml, web.xml]", names(child(web, "WEB-INF")));

        perform(ChangeViewAction.class);
        assertSame(ExplorerView.LOGICAL_SPARSE, ProjectExplorer.getDefault().getView());
        assertEquals("[Web Pages, Page Navigation, Java Sources, References]", names(projectNode()));
    }

    /** A library's class paths in {project.home} are shown from its own project, not the first. */
    @Test
    public void referenceNodesOfTheSecondProject() throws Exception {
        newProject("First");
        // The second project is created directly through ProjectManager with its folder under
        // work, so that it is opened next to First rather than replacing it.
        final Project second = (Project)onEdt(new Callable() {
            public Object call() throws Exception {
                return ProjectManager.getDefault().newProject(new WebAppProjectFactory(), "Second",
                        new File(work, "Second").getPath(), true);
            }
        });
        // The folder is made on disk so the class path node has a real folder behind the
        // DataObject that is checked at the end.
        new File(second.getAbsolutePath(), "classes").mkdir();
        onEdt(new Callable() {
            public Object call() throws Exception {
                LibraryReference lib = new LibraryReference("Lib", second);
                // Both paths start with {project.home}, which must expand to Second's folder and
                // not to First's.
                lib.setSymbolicPath(new SymbolicPath("{project.home}/project-data/references/Lib.xml"));
                lib.addClassPath(new SymbolicPath("{project.home}/classes"));
                second.addReference(lib);
                return null;
            }
        });
        settle();
        Node[] projects = ProjectExplorer.getDefault().getPortfolioNode().getChildren().getNodes(true);
        assertEquals(2, projects.length);
        // Index 1 is Second, because the portfolio lists First before it.
        Node lib = child(child(projects[1], "References"), "Lib");
        Node[] paths = lib.getChildren().getNodes(true);
        assertEquals(1, paths.length);
        // The display name keeps the symbolic form, while the short description shows the expanded
        // path, for example work/Second/classes.
        assertEquals("{project.home}/classes", paths[0].getDisplayName());
        assertEquals(new File(second.getAbsolutePath(), "classes").getPath(), paths[0].getShortDescription());
        DataObject folder = (DataObject)paths[0].getCookie(DataObject.class);
        assertEquals(new File(second.getAbsolutePath(), "classes"), FileUtil.toFile(folder.getPrimaryFile()));
    }

    /**
     * Only the file's existence matters to the explorer test; its fixed HTML content is never read
     * back.
     */
    static void write(File f) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write("<html></html>");
        w.close();
    }

    /** Runs the action as its menu item does, on the event thread, and waits for the explorer. */
    static void perform(final Class action) throws Exception {
        onEdt(new Callable() {
            public Object call() throws Exception {
                ((org.openide.util.actions.CallableSystemAction)SystemAction.get(action)).performAction();
                return null;
            }
        });
        settle();
    }

    /**
     * With a single project open, this is that project's node.
     */
    static Node projectNode() throws Exception {
        return ProjectExplorer.getDefault().getPortfolioNode().getChildren().getNodes(true)[0];
    }

    /**
     * The first node whose display name matches exactly is returned; when nothing matches, the
     * AssertionError lists the names that are present.
     */
    static Node child(Node parent, String name) {
        Node[] nodes = parent.getChildren().getNodes(true);
        for (int i = 0; i < nodes.length; i++) {
            if (name.equals(nodes[i].getDisplayName())) {
                return nodes[i];
            }
        }
        throw new AssertionError(name + " not in " + names(parent));
    }

    /**
     * List.toString produces the "[a, b]" form that the expected strings above are written in.
     */
    static String names(Node parent) {
        Node[] nodes = parent.getChildren().getNodes(true);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < nodes.length; i++) {
            names.add(nodes[i].getDisplayName());
        }
        return names.toString();
    }
}
