package com.sun.rave.project;

import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectFactory;
import com.sun.rave.project.model.ProjectType;
import com.sun.rave.project.model.Reference;
import com.sun.rave.project.model.SymbolicPath;
import com.sun.rave.project.model.WebAppProject;
import com.sun.rave.project.model.WebXmlCookie;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;

import org.apache.tools.ant.module.api.AntProjectCookie;
import org.apache.tools.ant.module.api.AntTargetExecutor;
import org.netbeans.modules.j2ee.deployment.devmodules.spi.J2eeModuleProvider;
import org.openide.execution.ExecutorTask;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;

/**
 * <p>Instances of this class build applications when the 
 * <code>start()</code> method is called.</p>
 *
 */
public class BuildPerformer implements BuildCookie {
    
    /**
     * Ant target names passed to the build script; start() treats TARGET_CLEAN specially.
     */
    public static final String TARGET_ALL = "all";
    public static final String TARGET_COMPILE = "compile";
    public static final String TARGET_DIST = "dist";
    public static final String TARGET_CLEAN = "clean";

    /**
     * Both files are written under the project data root and rewritten from scratch on every
     * start().
     */
    public static final String BUILD_EXT_XML = "build-ext.xml";
    public static final String BUILD_PROPERTIES = "project.properties";

    private Properties antProps = new Properties();
    
    private AntProjectCookie cookie = null;
    private AntTargetExecutor antExec = null;
    private AntTargetExecutor.Env antEnvironment = null;
    
    private static final String BUILD_FILE_NAME = "build";
    private static final String BUILD_FILE_EXT = "xml";
    private static final String BUILD_FILE = BUILD_FILE_NAME + "." + BUILD_FILE_EXT;

    private static final String BUILD_FILE_TEMPL =
        "Templates/webapps/build-main.xml";

    private static final String BUILD_IMPL_FILE_NAME = "build-impl";
    private static final String BUILD_IMPL_FILE = BUILD_IMPL_FILE_NAME + "." + BUILD_FILE_EXT;

    private static final String BUILD_IMPL_FILE_TEMPL =
        "Templates/webapps/build-impl.xml";

    private static final String XSLT_EXT = "xsl";
    private static final String TEMPL_DIR = "Templates/webapps/";
    private static final String XSLT_EXPORT_WAR = "export-web-xml";
    private static final String XSLT_EXPORT_WAR_FILE = XSLT_EXPORT_WAR + "." + XSLT_EXT;
    private static final String XSLT_EXPORT_WAR_TEMPL = TEMPL_DIR + XSLT_EXPORT_WAR_FILE;
    private static final String XSLT_J2EE13 = "j2ee13-web-xml";
    private static final String XSLT_J2EE13_FILE = XSLT_J2EE13 + "." + XSLT_EXT;
    private static final String XSLT_J2EE13_TEMPL = TEMPL_DIR + XSLT_J2EE13_FILE;

    /**
     * Used when start() or build() receives a null target list.
     */
    private static final String[] DEFAULT_TARGETS = { TARGET_ALL };

    /**
     * <p>Initialize for the project.</p>
     *
     * @param project Project for which to initialize.
     */
    private void initExecutor(Project project) throws BuildException {
        // Missing files are created from templates: build.xml in the project root, then the two
        // stylesheets and build-impl.xml under the project data root. Any failure, including a
        // null lookup, is rethrown as BuildException carrying only the text of the cause.
        try {
            DataObject projectDO = project.getDataObject();
            FileObject projectFO = projectDO.getPrimaryFile();

            // Get the build.xml file for this project
            FileObject buildFileFO =
                projectFO.getFileObject(BUILD_FILE_NAME, BUILD_FILE_EXT);
            if (buildFileFO == null) {
                // Create corresponding build.xml file.
                ProjectUtil.println("Instantiating: " + BUILD_FILE);
                buildFileFO = ProjectFactory.instantiateFileTemplate(projectFO,
                        BUILD_FILE_TEMPL, BUILD_FILE);
            }

            FileObject projectDataFO =
                projectFO.getFileObject(Project.getProjectDataRoot());

            // Set when either stylesheet had to be created, so an existing build-impl.xml is also
            // replaced by the template.
            boolean buildImplUpdate = false;
            FileObject exportWarFO =
                projectDataFO.getFileObject(XSLT_EXPORT_WAR, XSLT_EXT);
            if (exportWarFO == null) {
                ProjectUtil.println("Instantiating: " 
                    + XSLT_EXPORT_WAR_FILE);

                exportWarFO =
                    ProjectFactory.instantiateFileTemplate(projectDataFO,
                    XSLT_EXPORT_WAR_TEMPL, XSLT_EXPORT_WAR_FILE);

                buildImplUpdate = true;
            }

            FileObject xsltJ2ee13FO =
                projectDataFO.getFileObject(XSLT_J2EE13, XSLT_EXT);
            if (xsltJ2ee13FO == null) {
                ProjectUtil.println("Instantiating: " 
                    + XSLT_J2EE13_FILE);

                xsltJ2ee13FO =
                    ProjectFactory.instantiateFileTemplate(projectDataFO,
                    XSLT_J2EE13_TEMPL, XSLT_J2EE13_FILE);

                buildImplUpdate = true;
            }

            // Replace an existing build-impl.xml when one of the
            // stylesheets it relies on had to be created.
            FileObject buildImplFileFO =
            projectDataFO.getFileObject(BUILD_IMPL_FILE_NAME, BUILD_FILE_EXT);
            if (buildImplFileFO == null) {
                // Create corresponding build-impl.xml file.
                ProjectUtil.println("Instantiating: " + BUILD_IMPL_FILE);

                buildImplFileFO =
                    ProjectFactory.instantiateFileTemplate(projectDataFO,
                    BUILD_IMPL_FILE_TEMPL, BUILD_IMPL_FILE);

            } else if (buildImplUpdate) {
                // Delete this build-impl.xml file and replace it
                // with a fresh copy of the template.
                ProjectUtil.println("Replacing: " + BUILD_IMPL_FILE);

                buildImplFileFO.delete();

                buildImplFileFO =
                    ProjectFactory.instantiateFileTemplate(projectDataFO,
                    BUILD_IMPL_FILE_TEMPL, BUILD_IMPL_FILE);
            }

            // Get build file DO from FO
            DataObject dataObj = DataObject.find(buildFileFO);
            if(dataObj == null) {
                throw new BuildException(
                    "Can't obtain build file DataObject from FileObject "
                    + "(unexpected), FileObject=" + buildFileFO);
            }

            // Get the cookie for the build file
            cookie = dataObj.getCookie(AntProjectCookie.class);

            // Get the executor
            antEnvironment = new AntTargetExecutor.Env();
            // A new executor with a default environment is created on every call.
            antExec = AntTargetExecutor.createTargetExecutor(antEnvironment);
        }
        catch(Exception e) {
            throw new BuildException("Build error: " + e);
        }
    }

    /**
     * <p>Build application contained in the given project.</p>
     *
     * @param proj Project containing the application to build.
     * @param targets List of Ant targets to be built.
     */
    public void start(Project proj, String[] targets) throws IOException, BuildException {
        // Only a WebAppProject is accepted; any other type, and null, fail here before any file is
        // written.
        if (!(proj instanceof WebAppProject)) {
            throw new BuildException("Project " + proj + " is not a web application");
        }

        WebAppProject project = (WebAppProject) proj;

        // Get the webxml stuff
        WebXmlCookie wc = (WebXmlCookie) proj.getCookie(WebXmlCookie.class);
        // The returned bean is discarded. A project without a WebXmlCookie fails here with
        // NullPointerException.
        wc.getBaseBean();

        // Order matters: the executor and both generated files must be in place before build()
        // starts Ant.
        initExecutor(project);

        writeProperties(project);
        writeCopyScript(project);

        if (targets == null) {
            targets = DEFAULT_TARGETS;
        }

        // Blocks until Ant finishes; a non-zero result throws, so the cookie and context-root
        // updates below happen only after a successful build.
        build(targets);

        boolean didClean = false;
        // Clean may appear anywhere in the list, not only first.
        for (int i = 0; i < targets.length; i++) {
            if (targets[i].equals(TARGET_CLEAN)) {
                didClean = true;
                break;
            }
        }

        // Clean removes the build dir together with the deployment cookies,
        // so they are recreated here.
        if (didClean) {
            J2EEProjectStateAdapter.replaceDeploymentCookies(proj);
        }

        // Skipped when clean is the last target. An empty target array gets past build() and then
        // throws ArrayIndexOutOfBoundsException here.
        if (!targets[targets.length - 1].equals(TARGET_CLEAN)) {
            DataFolder df = (DataFolder) proj.getDataObject();
            J2eeModuleProvider.ConfigSupport cs = J2eeModuleProvider.getConfigSupport(df);
            cs.setWebContextRoot(project.getContextPath());
        }
    }

    /**
     * <p>Build with given targets.</p>
     *
     * @param targets List of Ant targets to be built.
     */
    private void build(String[] targets) throws IOException, BuildException {
        // Runs synchronously; only a zero result counts as success, e.g. result 1 throws "Build
        // failed, result=1".
        if (targets == null) {
            targets = DEFAULT_TARGETS;
        }
        ExecutorTask task = antExec.execute(cookie, targets);
        task.waitFinished();
        int result = task.result();
        if (result != 0) {
            throw new BuildException("Build failed, result=" + result);
        }
    }

    /**
     * <p>Clean the project via the Ant clean target.</p>
     *
     * @param project Project to be cleaned.
     */
    private void clean(WebAppProject project) throws IOException, BuildException {
        // Runs only the clean target, with the same success rule as build().
        String[] targets = { TARGET_CLEAN };
        ExecutorTask task = antExec.execute(cookie, targets);
        task.waitFinished();
        int result = task.result();
        if (result != 0) {
            throw new BuildException("Build failed, result=" + result);
        }
    }

    /**
     * <p>Write the defaults as properties for the Ant target to pick up.</p>
     *
     * @param project Project for which default properties are written.
     */
    private void writeProperties(WebAppProject project) throws IOException {
        // The parent directory is created when missing, and any old file is deleted before
        // writing.
        String propFilePath = project.getAbsolutePath(WebAppProject.getProjectDataRoot() + 
                "/" + BUILD_PROPERTIES);

        PrintWriter out = null;

        try {
            File propFile = new File(propFilePath);

            File parentPropFile = propFile.getParentFile();
            parentPropFile.mkdirs();

            if (propFile.exists()) propFile.delete();

            out = new PrintWriter(new FileOutputStream(propFile));

            // Example: context path "/shop/app" splits to "", "shop", "app", so app.name=app.
            // Trailing empty parts are dropped, so "/app/" also gives "app", and the root context
            // "/" gives an empty array and an empty app.name, the name Export WAR looks for.
            String contextPath = project.getContextPath();
            String [] pathElem = contextPath.split("/");
            String warName = pathElem.length == 0 ? "" : pathElem[pathElem.length - 1];

            // app.name is the last element of the context path
            out.println("app.name=" + warName);
            out.println("build.root=" + project.getBuildRoot());
            out.println("dist.root=" + project.getDistRoot());
            out.println("source.java.root=" + project.getDefaultPackageRoot());
            out.println("source.web.root=" + project.getSourceRoot() + "/web");
            out.println("source.encoding=" + project.getSourceEncoding());
            out.println("build.ext.xml=" + WebAppProject.getProjectDataRoot() + "/" + 
                    BUILD_EXT_XML);
            out.println("j2ee.platform=" + project.getJ2EEPlatform().getName());
            out.println("j2ee.welcome.file=faces/" + project.getStartPage());

            // On Windows, C:\AppServer is written as C:/AppServer. If the system property is
            // unset, peHome is null and the line reads "SJSAS8PE.home=null".
            String peHome = System.getProperty("com.sun.aas.installRoot");
            if (File.separator.equals("\\") && peHome != null) {
                // Write the path with forward slashes
                peHome = peHome.replace('\\', '/');
            }
            out.println("SJSAS8PE.home=" + peHome);

            // Add classpath from library references
            Reference [] refs = project.getReferences();
            String classpath = null;
            // Loading the file as Java properties removes the backslash, e.g.
            // build.classpath=/a/x.jar\:/b/y.jar is read as /a/x.jar:/b/y.jar.
            String pathSep = "\\:";

            // Only class paths marked action_classpath=true are joined, in reference order, as
            // canonical paths with forward slashes. With none, build.classpath is not written.
            for (int i = 0; i < refs.length; i++) {
                if (refs[i] instanceof LibraryReference) {
                    LibraryReference libRef = (LibraryReference) refs[i];
                    SymbolicPath [] libs = libRef.getClassPaths();
                    for (int j = 0; j < libs.length; j++) {
                        String cp = libs[j].getProperty("action_classpath");
                        if (cp != null && cp.equals("true")) {
                            String srcFile = libs[j].getResolvedPath(project);
                            if (classpath != null) {
                                classpath += pathSep + new File(srcFile).getCanonicalPath().replace('\\', '/');
                            }
                            else {
                                classpath = new File(srcFile).getCanonicalPath().replace('\\', '/');
                            }
                        }
                    }
                }
            }

            if (classpath != null) {
                out.println("build.classpath=" + classpath);
            }
        }
        catch (IOException e) {
            throw e;
        }
        finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * <p>Write an XML file that copies all extra resources specified via {@link LibraryReference}
     * instances into the web application WEB-INF/lib or WEB-INF/classes directories.</p>
     *
     * @param project Project for which resources are copied.
     */
    private void writeCopyScript(WebAppProject project) throws IOException {
        // For any other project type build-ext.xml is left as it is.
        if (project.getType() == ProjectType.WEBAPP) {
            Reference [] refs = project.getReferences();
            String listFilePath = project.getAbsolutePath(WebAppProject.getProjectDataRoot() + 
                    "/" + BUILD_EXT_XML);

            OutputStreamWriter out = null;

            try {
                File listFile = new File(listFilePath);

                File parentListFile = listFile.getParentFile();
                parentListFile.mkdirs();

                if (listFile.exists()) listFile.delete();

                out = new OutputStreamWriter(new FileOutputStream(listFile), "UTF-8");
                out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                out.write("<project name=\"build-ext\" default=\"default\" basedir=\".\">\n");
                out.write("  <target name=\"default\">\n");

                // Each class path marked action_copy=true yields one copy task. ${build.root} is
                // left for Ant to expand. With no marked entries the default target is empty.
                for (int i = 0; i < refs.length; i++) {
                    if (refs[i] instanceof LibraryReference) {
                        LibraryReference libRef = (LibraryReference) refs[i];
                        SymbolicPath [] libs = libRef.getClassPaths();
                        for (int j = 0; j < libs.length; j++) {
                            String cp = libs[j].getProperty("action_copy");
                            if (cp != null && cp.equals("true")) {
                                File srcFile = new File(libs[j].getResolvedPath(project));
                                // A .jar file is copied flat into WEB-INF/lib; anything else is
                                // treated as a directory whose tree, without .java files, goes
                                // into WEB-INF/classes. The match is case-sensitive, so ".JAR"
                                // takes the directory branch.
                                if (FileUtil.getExtension(srcFile.getName()).equals("jar")) {
                                    out.write("    <copy todir=\"${build.root}/WEB-INF/lib\" flatten=\"yes\"\n");
                                    out.write("      file=\"" + escapeXml(srcFile.getCanonicalPath()) + "\">\n");
                                    out.write("    </copy>\n");
                                }
                                else {
                                    out.write("    <copy todir=\"${build.root}/WEB-INF/classes\" flatten=\"no\">\n");
                                    out.write("      <fileset dir=\"" + escapeXml(srcFile.getCanonicalPath()) + "\"" + 
                                      " excludes=\"**/*.java\"" + "/>\n");
                                    out.write("    </copy>\n");
                                }
                            }
                        }
                    }
                }

                out.write("  </target>\n");
                out.write("</project>\n");
            }
            catch (IOException e) {
                throw e;
            }
            finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    /**
     * @param value text to be placed in an XML attribute
     * @return the text with XML special characters escaped
     */
    private static String escapeXml(String value) {
        // Ampersand must be replaced first, or the '&' of the entities added after it would be
        // escaped again. Example: a"b&c becomes a&quot;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

}
