package com.sun.rave.project.model;

import com.sun.rave.project.ProjectUtil;

import java.io.File;
import java.util.Vector;

/**
 * A project: the top folder of a project's item tree, kept in a project file
 * under the project root folder. Besides its folders and files a project
 * holds its type, its profiles, its references and its class loader.
 * <p>
 * The layout of a project root folder:
 * <pre>
 *   build.xml                      the build file, see getBuildFile()
 *   project-data/                  see getProjectDataRoot()
 *       project.prj                the project file, see getProjectFileName()
 *       references/                project library definitions, see getReferencesRoot()
 *   src/                           see getSourceRoot()
 *       java/                      the Java package root, see getDefaultPackageRoot()
 *       web/                       the web folder
 *   build/                         see getBuildRoot()
 *   dist/                          see getDistRoot()
 * </pre>
 * The source, Java package, build and dist roots are project properties with
 * the defaults shown; all paths are relative to the project root folder.
 */
public class Project extends ProjectFolder {
    
    /**
     * Property names and defaults of the project's roots.
     */
    public static final String KEY_SOURCEROOT = "sourceRoot";
    public static final String DEFAULT_SOURCEROOT = "src";
    public static final String KEY_DEFAULTPACKAGEROOT = "defaultPackageRoot";
    public static final String DEFAULT_DEFAULTPACKAGEROOT = "src/java";
    public static final String KEY_BUILDROOT = "buildRoot";
    public static final String DEFAULT_BUILDROOT = "build";
    public static final String KEY_DISTROOT = "distRoot";
    public static final String DEFAULT_DISTROOT = "dist";
    
    /**
     * Property that holds the display name.
     */
    public static final String KEY_DISPLAYNAME = "displayName";
    
    private static final String PROJECT_DATA_ROOT = "project-data";
    private static final String PROJECT_FILE_NAME = PROJECT_DATA_ROOT + "/project.prj";
    private static final String REFERENCES_ROOT = PROJECT_DATA_ROOT + "/references";
    private static final String BUILD_FILE = "build.xml";
    
    /** The project root folder. */
    private String absolutePath = null;
    
    /** The name of the project type. */
    private String type = null;
    
    /** The references, in the order they were added. */
    private Vector references = new Vector(3);
    
    /** Set when the next build must clean first. */
    private boolean forceCleanBuild = false;
    
    /** The class loader of this project. */
    private ProjectClassLoader classLoader = new ProjectClassLoader(Project.class.getClassLoader());
    
    /**
     * Creates a new instance of Project.
     *
     * @param name The project name.
     * @param parent The parent item, null for a top level project.
     */
    public Project(String name, GenericItem parent) {
        super(name, parent);
    }
    
    // -----------------------------------------------
    // Project layout
    
    /**
     * Return the path of the project file, relative to the project root
     * folder. It lies in the project data root.
     */
    public static String getProjectFileName() {
        return PROJECT_FILE_NAME;
    }
    
    /**
     * Return the path of the folder holding the project's own data (the
     * project file, private settings, build support files), relative to the
     * project root folder.
     */
    public static String getProjectDataRoot() {
        return PROJECT_DATA_ROOT;
    }
    
    /**
     * Return the path of the folder holding the project's library definition
     * files, relative to the project root folder.
     */
    public static String getReferencesRoot() {
        return REFERENCES_ROOT;
    }
    
    /**
     * Return the name of the build file in the project root folder.
     */
    public static String getBuildFile() {
        return BUILD_FILE;
    }
    
    /**
     * Return true iff the folder is a project root folder, that is, it holds
     * a project data root. The project file itself is not checked.
     *
     * @param folder The folder to test.
     */
    public static boolean isProjectRootFolder(File folder) {
        return new File(folder, PROJECT_DATA_ROOT).isDirectory();
    }
    
    /**
     * Generate a project name that is a variation on the name stub passed in
     * and is not already used in the given folder: base1, base2, ... up to
     * base999, then the base name itself.
     *
     * @param projDir The folder the project will be created in.
     * @param projectBaseName The name stub.
     * @return The name.
     */
    public static String findAvailableProjectName(String projDir, String projectBaseName) {
        String uniqueName = null;
        int count = 1;
        String testName = projectBaseName + count++;
        do {
            if (ProjectUtil.projectDirExists(projDir, testName)) {
                testName = projectBaseName + count++;
            } else {
                uniqueName = testName;
            }
        } while (uniqueName == null && count < 1000);
        if (uniqueName == null) {
            uniqueName = projectBaseName;
        }
        return uniqueName;
    }
    
    // -----------------------------------------------
    // Paths
    
    /**
     * Set the project root folder.
     *
     * @param path The absolute path of the folder.
     */
    public void setAbsolutePath(String path) {
        this.absolutePath = path;
    }
    
    /**
     * Return the absolute path of the project root folder. The paths of the
     * project's items are built on it.
     */
    public String getAbsolutePath() {
        return absolutePath;
    }
    
    /**
     * Return the absolute path of a path relative to the project root folder.
     *
     * @param relPath The relative path, using "/" separators.
     */
    public String getAbsolutePath(String relPath) {
        return getAbsolutePath() + "/" + relPath;
    }
    
    /**
     * The project is the top of the relative paths of its items, so its own
     * relative path is empty.
     */
    public String getRelativePath() {
        return "";
    }
    
    /**
     * A project is its own project folder.
     */
    public ProjectFolder getProjectFolder() {
        return this;
    }
    
    public String getSourceRoot() {
        return getProperty(KEY_SOURCEROOT, DEFAULT_SOURCEROOT);
    }
    
    public String getDefaultPackageRoot() {
        return getProperty(KEY_DEFAULTPACKAGEROOT, DEFAULT_DEFAULTPACKAGEROOT);
    }
    
    public String getBuildRoot() {
        return getProperty(KEY_BUILDROOT, DEFAULT_BUILDROOT);
    }
    
    public String getDistRoot() {
        return getProperty(KEY_DISTROOT, DEFAULT_DISTROOT);
    }
    
    // -----------------------------------------------
    // Type, name and appearance
    
    /**
     * Set the project type by name (see <code>ProjectType.getName</code>).
     */
    public void setType(String typeName) {
        this.type = typeName;
    }
    
    /**
     * Return the project type, null if the type name set is not a known
     * project type.
     */
    public ProjectType getType() {
        if (ProjectType.WEBAPP.getName().equals(type)) {
            return ProjectType.WEBAPP;
        }
        return null;
    }
    
    /**
     * Return the display name property, or the name if it is not set.
     */
    public String getDisplayName() {
        return getProperty(KEY_DISPLAYNAME, getName());
    }
    
    /**
     * Rename the project: its name and display name. The project root folder
     * is left as it is. Portfolio listeners are told of the rename.
     *
     * @param newName The new name.
     */
    public void rename(String newName) {
        setName(newName);
        setProperty(KEY_DISPLAYNAME, newName);
        Portfolio.fireProjectRenamed(this);
    }
    
    public String getIconBase() {
        return "com/sun/rave/project/resources/webapp"; //NOI18N
    }
    
    // -----------------------------------------------
    // Persistence and profiles
    
    /**
     * Return the writer that builds the project file of this project.
     */
    public AbstractWriter createWriter() {
        return new ProjectWriter(this);
    }
    
    /**
     * Create a profile of the kind this project uses. The profile is not
     * added to the project.
     *
     * @param name The profile name.
     * @param parent The parent item of the profile.
     */
    public Profile createProfile(String name, GenericItem parent) {
        return new Profile(name, parent);
    }
    
    /**
     * Called once the project has been read, to bring its state in line with
     * its contents. A plain project has nothing to add; subclasses add what
     * their contents imply, such as class path entries.
     */
    public void validate() {
    }
    
    // -----------------------------------------------
    // References
    
    /**
     * Add a reference at the end of the project's references.
     */
    public void addReference(Reference ref) {
        references.add(ref);
        setModified(true);
        fireContentAdded(new GenericItem[] {ref});
    }
    
    /**
     * Remove a reference from the project. Its definition file is left as it
     * is.
     */
    public void removeReference(Reference ref) {
        if (references.remove(ref)) {
            setModified(true);
            fireContentRemoved(new GenericItem[] {ref});
        }
    }
    
    /**
     * Put a new reference in the place of an old one, as after the old one was
     * edited. If the old reference is not in the project, the new one is
     * added at the end.
     *
     * @param oldRef The reference replaced.
     * @param newRef The reference that takes its place.
     */
    public void updateReference(Reference oldRef, Reference newRef) {
        int index = references.indexOf(oldRef);
        if (index < 0) {
            addReference(newRef);
            return;
        }
        references.set(index, newRef);
        setModified(true);
        fireContentRemoved(new GenericItem[] {oldRef});
        fireContentAdded(new GenericItem[] {newRef});
    }
    
    /**
     * Return the project's references, in the order they were added.
     */
    public Reference[] getReferences() {
        return (Reference[]) references.toArray(new Reference[references.size()]);
    }
    
    // -----------------------------------------------
    // Class path and build
    
    /**
     * Put a package root on the project's class path.
     */
    public void addPackageRoot(PackageRoot pkgRoot) {
        pkgRoot.addToClassPath(this);
    }
    
    /**
     * Return the project's class loader, a <code>ProjectClassLoader</code>.
     */
    public ClassLoader getClassLoader() {
        return classLoader;
    }
    
    /**
     * Return the project's class loader; the same object as getClassLoader().
     */
    public ProjectClassLoader getProjectClassLoader() {
        return classLoader;
    }
    
    /**
     * Return true if the next build must clean first, because a change such as
     * a reference or package change leaves stale build output.
     */
    public boolean forceCleanBuild() {
        return forceCleanBuild;
    }
    
    public void setForceCleanBuild(boolean value) {
        this.forceCleanBuild = value;
    }
}
