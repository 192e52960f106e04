/*
 * Checks the ProjectUtil rules in two tests, working under the base class's work folder. The first
 * derives safe names, relative paths and symbolic paths, the last against a project made by
 * newProject. The second copies a small folder tree into an existing folder, to a new path and as
 * a single file, then deletes one copy recursively.
 */
package com.sun.rave.project;

import static org.junit.Assert.*;

import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.SymbolicPath;

import java.io.File;

import org.junit.Test;

/** The ProjectUtil rules that names, start pages, references and project copies rest on. */
public class ProjectUtilTest extends IdeTestCase {

    @Test
    public void safeNamesAndRelativeAndSymbolicPaths() throws Exception {
        // A safe name is a Java package and a context path.
        assertEquals("MyProject2", ProjectUtil.deriveSafeName("My Project-2"));
        // A leading digit gets an underscore in front, since a Java identifier cannot start with a
        // digit.
        assertEquals("_2go", ProjectUtil.deriveSafeName("2go"));
        // A reserved word gets an underscore appended.
        assertEquals("class_", ProjectUtil.deriveSafeName("class"));

        // The base folder and the separator after it are stripped.
        assertEquals("a/Page1.jsp", ProjectUtil.deriveRelativePath("/p/web", "/p/web/a/Page1.jsp"));
        // A path equal to the base gives the empty string.
        assertEquals("", ProjectUtil.deriveRelativePath("/p/web", "/p/web"));
        // "/p/webx" starts with the text "/p/web" but is not inside that folder, so the path comes
        // back whole: the match must end on a folder boundary.
        assertEquals("/p/webx/Page1.jsp", ProjectUtil.deriveRelativePath("/p/web", "/p/webx/Page1.jsp"));

        // The project folder is tried first, then the tools and the user folders.
        Project p = newProject("Paths");
        File jar = new File(p.getAbsolutePath(), "lib/a.jar");
        // The project's own folder is tried first, so a jar under it becomes relative to
        // {project.home}.
        SymbolicPath sp = ProjectUtil.deriveSymbolicPath(jar, p);
        assertEquals("{project.home}/lib/a.jar", sp.getSymbolicPath());
        // Resolving against the same project gives the file back; both sides go through
        // File.getPath so separators compare alike.
        assertEquals(jar.getPath(), new File(sp.getResolvedPath(p)).getPath());
        File tools = new File(System.getProperty("netbeans.home"), "lib/references");
        // A path under netbeans.home takes the {tools.home} root.
        assertEquals("{tools.home}/lib/references", ProjectUtil.deriveSymbolicPath(tools, p).getSymbolicPath());
        // With no project, a file in USER_DIR takes the {user.home} root.
        assertEquals("{user.home}/x.jar", ProjectUtil.deriveSymbolicPath(new File(USER_DIR, "x.jar"), null).getSymbolicPath());
        // A folder under none of the roots keeps its absolute path.
        assertEquals(work.getAbsolutePath(), ProjectUtil.deriveSymbolicPath(work, null).getSymbolicPath());
        assertEquals("lib/references", ProjectUtil.pathRelativeTo(SymbolicPath.TOOL_ROOT, tools, null));
        // pathRelativeTo gives null for a file outside the named root.
        assertNull(ProjectUtil.pathRelativeTo(SymbolicPath.TOOL_ROOT, work, null));
    }

    @Test
    public void copyAndDeleteFolders() throws Exception {
        File src = new File(work, "src");
        new File(src, "a/b").mkdirs();
        ProjectExplorerTest.write(new File(src, "a/b/c.txt"));
        File into = new File(work, "into");
        into.mkdir();

        // Into an existing folder under its own name; else to the path given.
        ProjectUtil.copyFile(src, into);
        assertTrue(new File(into, "src/a/b/c.txt").isFile());
        // "copy" does not exist yet, so the folder's contents go straight to that path rather than
        // into a subfolder.
        ProjectUtil.copyFile(src, new File(work, "copy"));
        assertTrue(new File(work, "copy/a/b/c.txt").isFile());
        ProjectUtil.copyFile(new File(src, "a/b/c.txt"), new File(work, "d.txt"));
        // A single file copied to a file name; equal lengths show the content came across.
        assertEquals(new File(src, "a/b/c.txt").length(), new File(work, "d.txt").length());

        ProjectUtil.recursiveDelete(into);
        assertFalse(into.exists());
        // Deleting one copy leaves the source tree intact.
        assertTrue(new File(src, "a/b/c.txt").isFile());
    }
}
