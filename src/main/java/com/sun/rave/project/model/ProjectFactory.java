package com.sun.rave.project.model;

import com.sun.rave.project.ProjectFileSystem;
import com.sun.rave.project.ProjectUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import org.openide.ErrorManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.util.Utilities_RAVE;

/**
 * A Project is an instantiation of an XML template stored in the templates directory.
 * This class handles the instantiation and writing of the template into the named
 * project directory.  This class is a Factory for creating the data structure of a
 * Project.
 *
 */
public abstract class ProjectFactory {

    public static final String TEMPLATE_PACKAGE = "com.sun.rave.project.templates";
    public static final String TEMPLATE_EXTENSION = "xml";   //NOI18N

    public abstract ProjectFactory createNewInstance();

    public abstract String getTemplateName();

    public abstract String getShortDescription();

    public abstract void setShortDescription(String s);

    /**
     * Attempt to create a project with the passed name.  The passed directory
     * is the place where the actual files will reside.  The passed properties
     * hold 'substitution' variables for folder names in the format: ${key}.
     *
     * @param projectDirectory a complete path name of where this project instantiates it files
     * @param projectName the name of this project
     * @param props a <code>Properties</code> object to be used as variable substitution for project files
     * @return the newly created <code>Project</code> data structure
     *
     * @exception IOException if something strange happens
     */
    public Project createProject(String projectDirectory, String projectName, Properties props)
        throws IOException {
        
        // The template is read from the jar as a stream; the finally block below closes it whether
        // or not parsing succeeds.
        InputStream is = ProjectUtil.getISfromJarFile(this, TEMPLATE_PACKAGE, getTemplateName(), TEMPLATE_EXTENSION);
        // readData sets the project's absolute path to the grandparent directory of this file.
        // createFromTemplate later replaces that path with the absolute path of projectDirectory.
        File projectFile = new File(projectDirectory + File.separator + Project.getProjectFileName());

        Project project = null;
        ArrayList libRefs = new ArrayList(3);
        ArrayList pkgRoots = new ArrayList(3);
        ProjectFileHandler pfh = new ProjectFileHandler(props);

        try {
            project = (Project) pfh.readData(is, projectFile);
        } catch (Exception e) {
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
            throw new IOException("Unable to parse template file for " + project + " " + e);
        } finally {
            if (is != null) {
                is.close();
            }
        }

        // The current project encoding is global state. Non-web projects reset it to null so that
        // an encoding from an earlier web app project does not stay in effect.
        if (project instanceof WebAppProject) {
            Utilities_RAVE.setCurrentProjectEncoding(((WebAppProject)project).getSourceEncoding());
        } else {
            Utilities_RAVE.setCurrentProjectEncoding(null);
        }
        // At this point, we have succesfully created (but not instantiated) the
        // data structure for the project.
        
        // We need to actually make the project in the file system now

        // Create the folder named by projectDirectory name
        createFromTemplate(project, projectDirectory, projectName, props);

        // Now, we have the new directory structure built and waiting, in pieces.
        // We need to make a folder in the filesystem, and then foreach GenericFolder
        // and GenericItem instantiate the indicated file in its respective folder.

        // The project needs to know if it is valid, and set its internal properties.
        project.validate();

        // Set the Package Roots
        processPackageRoots(project, pfh.getPkgRoots());

        // Set the LibraryReferences
        loadLibraryReferences(project, pfh.getLibRefs()); 

        // OK, now that the project is all set, notify the Portfolio
        Portfolio.fireProjectCreated(project);

        return project;
    }


    /**
     * Actually create an instance of a Project file from a file on disk.
     * @param projectFile the project file to read.
     * @return a Project, hopefully instantiated.
     */
    public static Project openProject(File projectFile)
        throws IOException {
        // No substitution properties are passed here, so the handler works with an empty set.
        ProjectFileHandler pfh = new ProjectFileHandler(null);
        // The stream is opened before the try, so a missing file throws FileNotFoundException
        // directly and is not reported through ErrorManager.
        InputStream is = new FileInputStream(projectFile);
        Project project = null;

        try {
            project = (Project) pfh.readData(is, projectFile);
        } catch (Exception e) {
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
            throw new IOException("Unable to parse template file for " + project + " " + e);
        } finally {
            if (is != null) {
                is.close();
            }
        }
        
        if (project instanceof WebAppProject) {
            Utilities_RAVE.setCurrentProjectEncoding(((WebAppProject)project).getSourceEncoding());
        } else {
            Utilities_RAVE.setCurrentProjectEncoding(null);
        }
        
        // Unlike createProject, this creates no files and does not notify the Portfolio. It only
        // rebuilds the in-memory structure from the file on disk.
        project.validate();
        
        // Set the Package Roots
        processPackageRoots(project, pfh.getPkgRoots());

        // Set the LibraryReferences
        loadLibraryReferences(project, pfh.getLibRefs()); 
        
        return project;
    }

    /**
     * Create the actual project template, with all the files and folders set up.  
     *
     * @param project the instantied <code>Project</code> object
     * @param projectDirectory the name of the directory in which this project is to be created
     * @param projectName the name you want to call this project
     * @param props properties for substituations of the form ${key}
     * @exception IOException if something strange occurs
     */
    protected void createFromTemplate(Project project, String projectDirectory, String projectName, Properties props) 
        throws IOException {
        // Any failure in this method, including one from the recursive template instantiation, is
        // reported at ERROR level and rethrown as an IOException.
        File dirFile = new File(projectDirectory);

        try {
            // Create the dirs, up to and including the leaf dir
            dirFile.mkdirs();
            
            // Set the displayName property
            project.setProperty("displayName", projectName); //NOI18N
            // The name and displayName must both be set before the tree is mounted and
            // instantiated.
            project.setName(projectName);

            // Set the absolutePath
            project.setAbsolutePath(dirFile.getAbsolutePath());

            // Mount the base folder
            FileSystem FS = ProjectFileSystem.getDefault().mount(project, dirFile);
            // Top-level template folders and files are created relative to this root, which
            // corresponds to dirFile.
            FileObject FO = FS.getRoot();

            // Set the file's descriptor's display name, too
            project.getDescriptor().setDisplayName(projectName);

            // Now, for each GenericFolder, create a folder and 
            // for each item, instantiate the template
            recurseFolder(project, project, FO, props);
        } catch (Exception e) {
            ErrorManager.getDefault().notify(ErrorManager.ERROR, e);
            throw new IOException("Error instantiating template files: " + e);
        }
    }

    /**
     * Recurse through each folder of the project and create folders in the file system
     * where necessary.  Create each of the files as well.
     *
     * @param rootFolder the root <code>ProjectFolder</code> object
     * @param parentFolder a <code>GenericFolder</code> objects whose contents & folders will be looked through
     * @param folderObject a <code>FileObject</code> which is the actual file on the disk which corresponds
     * to the parent folder
     * @param props properties passed down through the recursion
     * @exception IOException is something goes horribly wrong
     */
    protected void recurseFolder(final ProjectFolder rootFolder, final GenericFolder parentFolder, final FileObject folderObject, final Properties props)
        throws IOException {
        // Items are handled in collection order. Items that are neither a GenericFolder nor a
        // GenericFile are ignored.
        Collection subFolders = parentFolder.getContents();

        // Note:  this collection may well contain both GenericFolders and GenericFiles.
        // In the first case, create a folder, than make this recursive call.  In
        // the second case, instantiate the template of this generic file.

        Iterator i = subFolders.iterator();
        while (i.hasNext()) {
            GenericItem item = (GenericItem) i.next();
            
            if (item instanceof GenericFolder) {
                final GenericFolder f = (GenericFolder) item;
                
                // Create the folder inside an atomic action
                folderObject.getFileSystem().runAtomicAction(new FileSystem.AtomicAction(){
                    public void run() throws IOException {
                        folderObject.createFolder(f.getName());
                    }
                });
                                
                // The new folder is looked up again by name so that subDirFO refers to the folder
                // just created.
                FileObject subDirFO = folderObject.getFileObject(f.getName());

                // Declare this folder a packageRoot, if necessary.
                String packageRoot = f.getProperty("packageRoot", "false"); //NOI18N
                // Only the exact string "true" marks a package root. A missing property defaults
                // to "false".
                if (packageRoot.equals("true")) {
                    // This folder is declared a package root, so we want a 
                    // different FS mount.
                    FileSystem folderSystem = ProjectFileSystem.getDefault().mount(rootFolder, new File(f.getAbsolutePath()));
                    subDirFO = folderSystem.getRoot();
                }
                
                recurseFolder(rootFolder, f, subDirFO, props);
            } else if (item instanceof GenericFile) {
                // Files are created directly in folderObject, the FileObject of the current
                // folder.
                instantiateFile(folderObject, (GenericFile) item);
            }
        }
    }

    /**
     * Utility method to instantiate a template into a specific FileObject.
     *
     * @param folder a <code>FileObject</code> to create this file 
     * @param file the <code>GenericFile</code> describing the file to create
     */
    protected void instantiateFile(final FileObject folder, final GenericFile file)
        throws IOException {
        // Note: instantiating the template happens ATOMICALLY!
        folder.getFileSystem().runAtomicAction(new FileSystem.AtomicAction() {
            public void run() throws IOException {
                // The whole template copy runs as one atomic action on the target folder's
                // filesystem.
                instantiateFileAtomic(folder, file);
            }
        }); 
    }

    /**
     * Does the actual work of instantiating a file from a template.
     * Files without a "template" property are skipped.
     *
     * @param folder the <code>FileObject</code> for the folder that is to contain this file
     * @param file the <code>GenericFile</code> that should be instantiated from the template
     * @exception IOException if something strange occurs
     */
    protected void instantiateFileAtomic(final FileObject folder, GenericFile file)
        throws IOException {

        // A file with no "template" property is left uninstantiated.
        String tmpl = file.getProperty("template");
        if (tmpl == null) {
            return;
        }
        // The property is removed before instantiation, so a later pass over the same GenericFile
        // skips it.
        file.removeProperty("template");

        instantiateFileTemplate(folder, tmpl, file.getName());
    }

    /**
     * Instantiate a given template into a targetted Folder, with a proposed name
     * of the targetted file
     *
     * @param folder a <code>FileObject</code> to create this file 
     * @param templateName a path name (not filesystem, but resource path)
     * @param name a proposed name of a file to instaniate this template (note that this name may not end up being the actual filename, due to clashes)
     * @exception IOException if something strange comes up
     * @return a <code>FileObject</code> of the filename created in the file system
     */
    public static FileObject instantiateFileTemplate(FileObject folder, String templateName, String name)
        throws IOException {
        // templateName is a resource path in the default filesystem, not a path on disk.
        FileSystem fs = Repository.getDefault().getDefaultFileSystem();
        FileObject FO = fs.findResource(templateName);
        if (FO == null) {
            IOException iox = new IOException("Can't find template FileObject for " + templateName);
            ErrorManager.getDefault().notify(ErrorManager.ERROR, iox);
            throw iox;
        }

        // folder must resolve to a DataFolder, or this cast throws ClassCastException.
        DataFolder folderDataObj = (DataFolder) DataObject.find(folder);
        DataObject DObj = DataObject.find(FO);

        // Strip the extension; the template supplies its own
        String ext = FileUtil.getExtension(name);
        // The extension and its dot are dropped because the template supplies its own extension.
        // Example: "index.jsp" gives ext "jsp", lastIndexOf = 6, so substring(0, 5) = "index".
        // "a.b.java" becomes "a.b".
        if (ext.length() > 0) {
            name = name.substring(0, name.lastIndexOf(ext) - 1);
        }
        DataObject newDO = DObj.createFromTemplate(folderDataObj, name);

        // If createFromTemplate produces no DataObject, the caller receives null rather than an
        // exception.
        if (newDO == null) {
            return null;
        }
        return newDO.getPrimaryFile();
    }
    
    /**
     * Convert strings read from project.xml to <code>PackageRoot</code> objects.
     * These are stored by name on the read-in, and they need to be converted to 
     * the actual objects.
     * 
     * @param project the <code>Project</code> data structure
     * @param pkgRoots the collection of package root names that need to be added to the project
     */
    protected static void processPackageRoots(Project project, ArrayList pkgRoots) {
        // A null project adds nothing. pkgRoots itself must not be null.
        if (project == null) {
            return;
        }
        // The list is expected to hold only Strings. Any other element type makes toArray throw
        // ArrayStoreException.
        String[] packageRoots = (String[]) pkgRoots.toArray(new String[0]);
        for (int i = 0; i < packageRoots.length; i++) {
            project.addPackageRoot(new PackageRoot(packageRoots[i]));        
        }
    }

    /**
     * Take <code>LibraryReference</code> object and perform the necessary steps to get it 
     * loaded BEFORE we actually add it to the project.
     *
     * @param project an instantiated <code>Project</code> object (hopefully, with
     * reference objects in it)
     * @param libRefs the references read from the project file
     */
    protected static void loadLibraryReferences(Project project, ArrayList libRefs) {
        if (project == null) {
            return;
        }
        Reference[] references = (Reference[]) libRefs.toArray(new Reference[0]);
        for (int i = 0; i < references.length; i++) {
            // Only LibraryReferences that have a "path" property load their definition file.
            if (references[i] instanceof LibraryReference) {
                LibraryReference libRef = (LibraryReference) references[i];
                String path = libRef.getProperty("path"); //NOI18N
                if (path != null) {
                    SymbolicPath symPath = new SymbolicPath(path);
                    // A definition file that fails to load is reported, and the reference is
                    // still added.
                    try {
                        libRef.loadDefinitionFile(project, symPath);
                    } catch (Exception e) {
                        ErrorManager.getDefault().notify(ErrorManager.WARNING, e);
                    }
                }
            }
            // Every reference is added, in file order, whether or not its definition loaded.
            project.addReference(references[i]);
        }
    }
}
