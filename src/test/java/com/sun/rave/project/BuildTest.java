/*
 * Runs Build and Clean on fresh projects through builder(p).start, passing a list of targets. The
 * tests check the compiled classes and the war entries. They also check that clean removes the
 * build and dist folders, that the root context builds, and that a compile error raises
 * BuildException and leaves no war. Another test rebuilds a damaged build script when a stylesheet
 * it uses is missing. The last one checks how a library reference's path actions decide between
 * the compile class path and copying into WEB-INF.
 */
package com.sun.rave.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.SymbolicPath;
import com.sun.rave.project.model.WebAppProject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.Test;

/** J10: Build and Clean through the project's BuildPerformer and the Ant build scripts. */
public class BuildTest extends BuildTestCase {

    @Test
    public void buildMakesTheWarAndCleanRemovesTheRoots() throws Exception {
        Project p = newProject("Shop");
        // The dotted default package becomes a folder path, so the class file can be found under
        // build and inside the war.
        String pkg = ((WebAppProject)p).getDefaultPackage().replace('.', '/');
        builder(p).start(p, COMPILE_DIST);

        File war = new File(p.getAbsolutePath(), "dist/Shop.war");
        assertTrue(new File(p.getAbsolutePath(), "build/WEB-INF/classes/" + pkg + "/Page1.class").isFile());
        assertNotNull(entry(war, "WEB-INF/classes/" + pkg + "/Page1.class"));
        assertNotNull(entry(war, "Page1.jsp"));
        // entry returns the entry's text, so the generated web.xml can be searched for the welcome
        // file.
        assertTrue(entry(war, "WEB-INF/web.xml").contains("<welcome-file>faces/Page1.jsp</welcome-file>"));

        builder(p).start(p, new String[] { "clean" });
        assertFalse(new File(p.getAbsolutePath(), "build").exists());
        assertFalse(war.getParentFile().exists());

        // the root context builds too
        ((WebAppProject)p).setContextPath("/");
        builder(p).start(p, COMPILE_DIST);
        assertTrue(new File(p.getAbsolutePath(), "dist/.war").isFile());
    }

    /** The war of the last good build is gone too, so Export WAR finds none to copy. */
    @Test
    public void aSyntaxErrorFailsTheBuildWithoutAWar() throws Exception {
        Project p = newProject("Broken");
        builder(p).start(p, COMPILE_DIST);
        File bean = bean(p);
        // The brace is escaped because replaceFirst takes a regex. An initializer without an
        // expression is inserted after the bean's first brace.
        write(bean, read(bean).replaceFirst("\\{", "{ int broken = ;"));
        bean.setLastModified(System.currentTimeMillis() + 2000); // newer than its class for Ant
        try {
            builder(p).start(p, COMPILE_DIST);
            fail("the build succeeded");
        } catch (BuildException e) {
            // The exception message carries Ant's result code.
            assertEquals("Build failed, result=1", e.getMessage());
        }
        assertFalse(new File(p.getAbsolutePath(), "dist/Broken.war").exists());
    }

    /** A build script damaged or out of date is made anew when a stylesheet it uses is missing. */
    @Test
    public void aMissingStylesheetRenewsTheBuildScript() throws Exception {
        Project p = newProject("Renewed");
        builder(p).start(p, new String[] { "clean" });
        File impl = new File(p.getAbsolutePath(), "project-data/build-impl.xml");
        // The script is cut down to an empty project, and the export stylesheet is deleted through
        // the project's file objects.
        write(impl, "<project name=\"build-impl\"/>");
        p.getDataObject().getPrimaryFile().getFileObject("project-data/export-web-xml.xsl").delete();

        builder(p).start(p, COMPILE_DIST);
        // The renewed script has its dist target back, and the build that follows makes the war.
        assertTrue(read(impl).contains("<target name=\"dist\""));
        assertTrue(new File(p.getAbsolutePath(), "dist/Renewed.war").isFile());
    }

    /**
     * Library references: a jar marked classpath and copy is on the compile class path and in
     * WEB-INF/lib, a folder marked so is copied into WEB-INF/classes, a jar marked classpath only
     * is not copied.
     */
    @Test
    public void markedLibraryPathsAreOnTheClassPathAndCopied() throws Exception {
        Project p = newProject("Lib");
        // lib/greet.jar with the class lib.Greeting
        File src = new File(work, "libsrc/lib/Greeting.java");
        write(src, "package lib; public class Greeting { public static String hello() { return \"hi\"; } }");
        File classes = new File(work, "libclasses");
        classes.mkdirs();
        // The system compiler returns 0 on success. It writes lib/Greeting.class under libclasses.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", classes.getPath(), src.getPath()));
        File jar = new File(work, "greet.jar");
        // greet.jar holds that single class. cponly.jar is a byte copy of it, so only its action
        // differs.
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new ZipEntry("lib/Greeting.class"));
        out.write(Files.readAllBytes(new File(classes, "lib/Greeting.class").toPath()));
        out.close();
        File jarOnly = new File(work, "cponly.jar");
        Files.copy(jar.toPath(), jarOnly.toPath());
        File folder = new File(work, "bundles");
        // The folder holds a properties file and a Java source, to show which files a copied
        // folder contributes.
        write(new File(folder, "msg/Texts.properties"), "a=b");
        write(new File(folder, "msg/Texts.java"), "not copied");

        File def = new File(work, "Greet.xml");
        // Each class path has a comma-separated action list. The source, documentation and
        // dependency sections are empty.
        write(def, "<library name=\"Greet\"><class>"
                + "<path name=\"" + jar + "\" action=\"classpath,copy\"/>"
                + "<path name=\"" + jarOnly + "\" action=\"classpath\"/>"
                + "<path name=\"" + folder + "\" action=\"classpath,copy\"/>"
                + "</class><source/><documentation/><dependency/></library>");
        // The reference is loaded from the definition file and added to the project before the
        // build.
        LibraryReference ref = new LibraryReference("Greet", p);
        ref.loadDefinitionFile(p, new SymbolicPath(def.getPath()));
        p.addReference(ref);
        File bean = bean(p);
        // The bean's constructor now calls lib.Greeting.hello(), so compiling it needs the class
        // from one of the library jars.
        write(bean, read(bean).replace("public " + "Page1() {", "public Page1() { lib.Greeting.hello();"));

        builder(p).start(p, COMPILE_DIST);

        File build = new File(p.getAbsolutePath(), "build/WEB-INF");
        // Only the jar whose action includes copy lands in WEB-INF/lib.
        assertTrue(new File(build, "lib/greet.jar").isFile());
        assertFalse(new File(build, "lib/cponly.jar").exists());
        // From the copied folder the properties file lands in WEB-INF/classes, but the Java source
        // does not.
        assertTrue(new File(build, "classes/msg/Texts.properties").isFile());
        assertFalse(new File(build, "classes/msg/Texts.java").exists());
        assertNotNull(entry(new File(p.getAbsolutePath(), "dist/Lib.war"), "WEB-INF/lib/greet.jar"));
    }
}
