package com.sun.rave.project;

import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.WebAppProject;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.openide.nodes.Node;

/**
 * Test helper of the build, run, export and deploy tests: the project's build cookie, its page
 * bean, file and war contents. The first build adds build.xml to the project, which leaves the
 * project modified; it is saved after each test, as Save All does, so closing the portfolio asks
 * nothing.
 */
public abstract class BuildTestCase extends IdeTestCase {

    static final String[] COMPILE_DIST = { "compile", "dist" };

    static BuildCookie builder(Project p) {
        return (BuildCookie)p.getCookie(BuildCookie.class);
    }

    static File bean(Project p) {
        String pkg = ((WebAppProject)p).getDefaultPackage().replace('.', '/');
        return new File(p.getAbsolutePath(p.getDefaultPackageRoot()), pkg + "/Page1.java");
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    static void write(File f, String s) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes("UTF-8"));
    }

    static String entry(File zip, String name) throws Exception {
        ZipFile z = new ZipFile(zip);
        try {
            ZipEntry e = z.getEntry(name);
            return e == null ? null : new String(z.getInputStream(e).readAllBytes(), "UTF-8");
        } finally {
            z.close();
        }
    }

    /** The project's node in the Project Explorer, where the user picks the project's actions. */
    static Node projectNode() {
        return ProjectExplorer.getDefault().getPortfolioNode().getChildren().getNodes(true)[0];
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to a minute for work posted to the request processors (builds) to show c. */
    static void waitUntil(Condition c) throws Exception {
        for (int i = 0; i < 600 && !c.holds(); i++) {
            Thread.sleep(100);
        }
        settle();
    }
}
