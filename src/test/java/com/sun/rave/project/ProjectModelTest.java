/*
 * These tests check that a project file written to disk is read by ProjectFactory.openProject into
 * a model that dump turns into text, and that saving and reading it again gives the same text.
 * They also test the static rules for recognising a project root folder and for choosing a free
 * project name. Finally, they check the events and ordering of reference changes, which a listener
 * records as strings. The first test writes both a project file and the library file that its
 * reference points to, because the dump includes the library's class paths.
 */
package com.sun.rave.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.rave.project.model.GenericFolder;
import com.sun.rave.project.model.GenericItem;
import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.Profile;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectContentChangeEvent;
import com.sun.rave.project.model.ProjectContentChangeListener;
import com.sun.rave.project.model.ProjectContentRenameEvent;
import com.sun.rave.project.model.ProjectFactory;
import com.sun.rave.project.model.Reference;
import com.sun.rave.project.model.SymbolicPath;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

/** Issue 3: the project model read from and written back to its project file, and its rules. */
public class ProjectModelTest extends IdeTestCase {

    /**
     * The file holds project attrs, nested folders marked as package roots, two profiles, and one
     * library reference whose path is under {project.home}.
     */
    private static final String PROJECT_FILE =
        "<?xml version=\"1.0\"?>\n"
        + "<project name=\"Shop\" type=\"WebApp\">\n"
        + "  <attr name=\"displayName\" stringvalue=\"My Shop\"/>\n"
        + "  <folder name=\"src\">\n"
        + "    <folder name=\"web\"><attr name=\"packageRoot\" stringvalue=\"true\"/>\n"
        + "      <file name=\"Page1.jsp\"><attr name=\"k\" stringvalue=\"v\"/></file>\n"
        + "    </folder>\n"
        + "    <folder name=\"java\"><attr name=\"packageRoot\" stringvalue=\"true\"/><folder name=\"shop\"/></folder>\n"
        + "  </folder>\n"
        + "  <folder name=\"project-data\"/>\n"
        + "  <profile name=\"Debug\"><attr name=\"startPage\" stringvalue=\"Page1.jsp\"/></profile>\n"
        + "  <profile name=\"Release\"/>\n"
        + "  <reference name=\"Lib\" type=\"Library\">"
        + "<attr name=\"path\" stringvalue=\"{project.home}/project-data/references/Lib.xml\"/></reference>\n"
        + "</project>\n";

    /**
     * This is the library definition found at the reference's path, with a single class path.
     */
    private static final String LIBRARY_FILE =
        "<library name=\"Lib\"><class><path name=\"{user.home}/lib/x.jar\" action=\"classpath,copy\"/></class>"
        + "<source/><documentation/><dependency/></library>";

    /** What the project file above holds, as dump() shows it. */
    private static final String CONTENTS =
        "Shop WebApp {displayName=My Shop}\n"
        + " src {}\n"
        + "  web {packageRoot=true}\n"
        + "   Page1.jsp {k=v}\n"
        + "  java {packageRoot=true}\n"
        + "   shop {}\n"
        + " project-data {}\n"
        + "profile Debug {startPage=Page1.jsp}\n"
        + "profile Release {}\n"
        + "reference Lib Library {path={project.home}/project-data/references/Lib.xml} {user.home}/lib/x.jar\n";

    @Test
    public void projectFileReadAndWrittenBackKeepsItsContents() throws Exception {
        File root = new File(work, "Shop");
        File projectFile = new File(root, Project.getProjectFileName());
        // Files.write does not create parent folders, so the references root is made here first.
        new File(root, Project.getReferencesRoot()).mkdirs();
        Files.write(projectFile.toPath(), PROJECT_FILE.getBytes("UTF-8"));
        Files.write(new File(root, Project.getReferencesRoot() + "/Lib.xml").toPath(), LIBRARY_FILE.getBytes("UTF-8"));

        Project p = ProjectFactory.openProject(projectFile);
        assertEquals(CONTENTS, dump(p));
        assertEquals(root.getAbsolutePath(), p.getAbsolutePath());
        // Relative paths are formed with '/' separators from the project root.
        assertEquals("src/web/Page1.jsp", p.getItem("src/web/Page1.jsp").getRelativePath());
        assertEquals(projectFile.getAbsolutePath(), p.getDescriptor().getAbsolutePath());

        // Saving and reading the file again must give the same dump, which checks the round trip.
        p.save();
        Project reread = ProjectFactory.openProject(projectFile);
        assertEquals(CONTENTS, dump(reread));
        // A new folder's relative path is the parent's path plus "/admin".
        assertEquals("src/java/shop/admin", reread.addProjectFolder("src/java/shop", "admin").getRelativePath());
        // reading marks the project file modified (its references are added); leave it clean
        reread.setModified(false);
    }

    @Test
    public void projectRootFolderAndFreeProjectNames() throws Exception {
        File root = new File(work, "P");
        // A folder that does not exist yet is not a project root folder.
        assertFalse(Project.isProjectRootFolder(root));
        new File(root, Project.getProjectDataRoot()).mkdirs();
        // a root folder holds the project data root; the project file is not needed for that
        assertTrue(Project.isProjectRootFolder(root));
        // The project data folder is not itself a root folder.
        assertFalse(Project.isProjectRootFolder(new File(root, Project.getProjectDataRoot())));
        File plain = new File(work, "Q");
        new File(plain, "src").mkdirs();
        // Here the project data name is a plain file, so Q is not a root folder: the data root has
        // to be a folder.
        Files.write(new File(plain, Project.getProjectDataRoot()).toPath(), new byte[0]);
        assertFalse(Project.isProjectRootFolder(plain));

        String dir = work.getPath();
        // Numbering starts at 1, so App1 is the first name offered.
        assertEquals("App1", Project.findAvailableProjectName(dir, "App"));
        new File(work, "App1").mkdir();
        // a plain file takes the name as well
        Files.write(new File(work, "App2").toPath(), new byte[0]);
        // App1 is taken by a folder and App2 by a file, so App3 is the result.
        assertEquals("App3", Project.findAvailableProjectName(dir, "App"));
        // This makes App3 through App999, so every name from App1 to App999 is taken.
        for (int i = 3; i < 1000; i++) {
            new File(work, "App" + i).mkdir();
        }
        // With App1 to App999 all taken, the bare base name is returned.
        assertEquals("App", Project.findAvailableProjectName(dir, "App"));
    }

    @Test
    public void referenceChangesAreTold() throws Exception {
        // The project is built in memory only; no file is opened.
        Project p = new Project("P", null);
        final List<String> events = new ArrayList<String>();
        p.addProjectContentChangeListener(new ProjectContentChangeListener() {
            public void itemsAdded(ProjectContentChangeEvent e) {
                events.add("added " + names(e.getItems()));
            }
            public void itemsRemoved(ProjectContentChangeEvent e) {
                events.add("removed " + names(e.getItems()));
            }
            public void itemsRenamed(ProjectContentRenameEvent e) {
                events.add("renamed");
            }
            public void classPathChanged(ProjectContentChangeEvent e) {
                events.add("classPath");
            }
        });
        LibraryReference a = new LibraryReference("A", p);
        LibraryReference b = new LibraryReference("B", p);
        LibraryReference b2 = new LibraryReference("B2", p);
        LibraryReference c = new LibraryReference("C", p);
        p.addReference(a);
        p.addReference(b);
        // An update is reported as removed [B] followed by added [B2].
        p.updateReference(b, b2);
        p.removeReference(a);
        // Removing A a second time fires no event; the expected list below has only one removed
        // [A].
        p.removeReference(a);
        // an edited reference that is gone already comes back at the end
        p.updateReference(a, c);
        assertEquals(Arrays.asList("added [A]", "added [B]", "removed [B]", "added [B2]",
                "removed [A]", "added [C]"), events);
        assertEquals("[B2, C]", names(p.getReferences()));

        // an edit keeps the reference in its place
        p.addReference(a);
        // B2 sits at index 0, so B takes its place, which gives [B, C, A].
        p.updateReference(b2, b);
        assertEquals("[B, C, A]", names(p.getReferences()));
    }

    /**
     * List.toString gives the "[A, B]" form used by the event strings.
     */
    private static String names(GenericItem[] items) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            names.add(items[i].getName());
        }
        return names.toString();
    }

    /** The project's folders, files, attrs, profiles and references, one a line. */
    private static String dump(Project p) {
        // Copying the properties into a TreeMap sorts them by key, so the dump does not depend on
        // the order of the property map.
        StringBuilder sb = new StringBuilder(p.getName() + " " + p.getType().getName() + " "
                + new TreeMap(p.getProperties()) + "\n");
        dumpContents(p, " ", sb);
        Profile[] profiles = p.getProfiles();
        for (int i = 0; i < profiles.length; i++) {
            sb.append("profile " + profiles[i].getName() + " " + new TreeMap(profiles[i].getProperties()) + "\n");
        }
        Reference[] refs = p.getReferences();
        for (int i = 0; i < refs.length; i++) {
            sb.append("reference " + refs[i].getName() + " " + refs[i].getType().getName() + " "
                    + new TreeMap(refs[i].getProperties()));
            // The cast assumes every reference is a library, as in PROJECT_FILE.
            SymbolicPath[] cp = ((LibraryReference)refs[i]).getClassPaths();
            for (int j = 0; j < cp.length; j++) {
                sb.append(" " + cp[j].getSymbolicPath());
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    private static void dumpContents(GenericFolder folder, String indent, StringBuilder sb) {
        // The recursion adds one space of indent at each folder level, matching CONTENTS.
        for (Iterator i = folder.getContents().iterator(); i.hasNext(); ) {
            GenericItem item = (GenericItem)i.next();
            sb.append(indent + item.getName() + " " + new TreeMap(item.getProperties()) + "\n");
            if (item instanceof GenericFolder) {
                dumpContents((GenericFolder)item, indent + " ", sb);
            }
        }
    }
}
