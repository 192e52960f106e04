package com.sun.rave.project;

import com.sun.rave.project.model.GenericFolder;
import com.sun.rave.project.model.GenericItem;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectClassLoader;
import com.sun.rave.project.model.ProjectFolder;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.openide.ErrorManager;
import org.openide.filesystems.FileAttributeEvent;
import org.openide.filesystems.FileChangeListener;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileRenameEvent;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.JarFileSystem;
import org.openide.filesystems.LocalFileSystem;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataObject;

/** Class to manage the creation and deletion of NetBeans FileSystems and the
 * addition/deletion of its children nodes in the project tree.
 *
 * Any type of GenericFolder may create new FileSystems.
 *
 * Each active FileSystem is a node in the NB repository. Many GenericFolder
 * objects may be associated with one NB filesystem. Therefore a reference
 * list is maintained. Each time a GenericFolder object accesses a particular
 * NB FileSystem object it will locate and 'mount' it using one of the
 * methods available in this class. This has the effect of adding a
 * reference in the ProjectFileSystem object.
 *
 * When a particular GenericFolder object is no longer interested in the NB
 * filesystem, it will call one of the unMount() methods. This will remove
 * the reference for a particular FileSystem.
 *
 * When a Folder calls ProjectFileSystem.unMountProjectFileSystems(Folder),
 * all references to the Folder object will be deleted.
 * If no references remain for an instance of a NB filesystem, it will be
 * removed from the NB Repository and forgotten.
 *
 * The ProjectFileSystem class will also setup and use a FileChangeListener for
 * change events in the NB FileSystem. This will cause the appropriate
 * maintenance to the project tree and the GenericItem object tree in the
 * folder that maps to the path of the FileSystem.
 *
 * For example, as a new object is added to the filesystem, it's corresponding
 * GenericItem will be added to its parent folder. Likewise when the item is
 * removed, the associated GenericItem will be deleted from it's parent.
 */
public class ProjectFileSystem {
    /**
     * Created lazily by getInstance; every caller shares the one mount table below.
     */
    private static ProjectFileSystem     instance = null;    // Singleton instance

    /**
     * Maps each NetBeans FileSystem mounted or reused here to the ProjectReference listing the
     * folders that use it. The unmount methods remove an entry once its reference list is empty,
     * and they remove its repository mount at the same time.
     */
    private Hashtable hashTable = new Hashtable(11);    // create a new hash table for 11 buckets
    /**
     * Records the value last passed to enableListeners, so a repeated call with the same value
     * does nothing.
     */
    private boolean listenersEnabled = false;


    /**
     * This is a singleton class. The constructor is private.
     */
    private ProjectFileSystem() {
    }

    /**
     * Method to get the singlton instance of the <code>ProjectFileSystem</code>
     * object. The object is 'lazily' created.
     *
     * @return The singleton instance of the <code>ProjectFileSystem</code> class.
     */
    public static ProjectFileSystem getInstance() {
        if (instance == null) {
            instance = new ProjectFileSystem();
        }
        return instance;
    }


    /**
     * Returns the same instance as getInstance.
     */
    public static ProjectFileSystem getDefault() {
        return getInstance();
    }

    /**
     * Method to mount a Folder with the file system referenced by root. The
     * file system will be decribed by <code>root</code>. If there is no mount
     * point in the list of names a new site will be defined.
     *
     * @param projectContainer A ProjectFolder object that is mounting a NB FileSystem.
     * @param root A physical file object that represents the root of the NB File System.
     * @return A NB FileSystem object representing the contents for the given mount point.
     */
    public FileSystem mount(ProjectFolder projectContainer, File root) {
        return mountWithCapability(projectContainer, root);
    }

    /**
     * Method to mount a Folder with the file system referenced by root. The
     * file system will be decribed by <code>root</code>. If there is no mount
     * point in the list of names a new site will be defined. It is used for
     * "JavaDoc" directories; the platform's file systems carry no compile,
     * execute or debug capability to turn off, so it mounts just as mount does.
     *
     * @param projectContainer A ProjectFolder object that is mounting a NB FileSystem.
     * @param root A physical file object that represents the root of the NB File System.
     * @return A NB FileSystem object representing the contents for the given mount point.
     */
    public FileSystem mountJavaDoc(ProjectFolder projectContainer, File root) {
        return mountWithCapability(projectContainer, root);
    }


    /**
     * Method to mount a Folder with the file system referenced by root. The
     * file system will be decribed by <code>root</code>. If there is no mount
     * point in the list of names a new site will be defined.
     *
     * @param projectContainer A ProjectFolder object that is mounting a NB FileSystem.
     * @param root A physical file object that represents the root of the NB File System.
     * @return A NB FileSystem object representing the contents for the given mount point.
     */
    public FileSystem mountWithCapability(ProjectFolder projectContainer, File root) {
        FileSystem fileSystem = null;
        // Determine the mount type
        String ext = FileUtil.getExtension(root.getName());
        // Only the lowercase extensions jar and zip select a JarFileSystem. Every other root, such
        // as a.JAR or a plain directory, is mounted as a LocalFileSystem.
        boolean isArchive = (ext.equals("jar") || ext.equals("zip"));

        // Lookup an existing local/jar system in the repository
        Repository rep = Repository.getDefault();
        // An already-mounted file system is reused, so several folders with one root share a
        // single mount instead of adding a duplicate. Archives match on absolute path. Directories
        // match on File.equals, which compares path text, so two spellings of one directory do not
        // match.
        Enumeration systems = rep.getFileSystems();
        ProjectReference projRef = null;
        while (systems.hasMoreElements()) {
            FileSystem fs = (FileSystem)systems.nextElement();
            if (isArchive) {
                if (fs instanceof JarFileSystem) {
                    File jar = ((JarFileSystem)fs).getJarFile();
                    if (root.getAbsolutePath().equals(jar.getAbsolutePath())) {
                        fileSystem = (JarFileSystem)fs;
                        break;
                    }
                }
            } else {
                if (fs instanceof LocalFileSystem) {
                    LocalFileSystem lfs = (LocalFileSystem)fs;
                    if (lfs.getRootDirectory().equals(root)) {
                        fileSystem = lfs;
                        break;
                    }
                }
            }
        }

        // If no existing system, create and mount the specified root
        if (fileSystem == null) {
            // Exceptions from creating, configuring or adding the file system are printed and are
            // not rethrown to the caller; nothing is then recorded and null is returned.
            try {
                if (isArchive) {
                    fileSystem = new JarFileSystem();
                    ((JarFileSystem)fileSystem).setJarFile(root);
                } else {
                    fileSystem = new LocalFileSystem();
                    ((LocalFileSystem)fileSystem).setRootDirectory(root);
                    // A new local root mounted for a Project is also appended to the project's
                    // class loader, so classes under it can be loaded. This happens only when the
                    // file system is created here, not when an existing one is reused. A failure,
                    // including a loader that is not a ProjectClassLoader, is reported without
                    // stopping the mount.
                    if (projectContainer instanceof Project) {              // The projectContainer can be a ProjectFolder, hense the cast
                        try {
                            ProjectClassLoader pcl = (ProjectClassLoader) ((Project) projectContainer).getClassLoader();
                            pcl.appendURL(root.toURL());
                        }
                        catch (Exception urlEx) {
                            ErrorManager.getDefault().notify(ErrorManager.ERROR, urlEx);
                        }
                    }
                }
                rep.addFileSystem(fileSystem);
            } catch (Exception ex) {
                ex.printStackTrace();
                fileSystem = null;
            }
        }

        if (fileSystem != null) {
            // To update references
            fileSystem.refresh(true);
            // Does the hashtable contain a project reference
            projRef = (ProjectReference)hashTable.get(fileSystem);
            // There is one ProjectReference per file system. addReference ignores a folder already
            // in the list, so mounting one root twice from the same folder leaves a single
            // reference, and one unmount releases it.
            if (projRef == null) {
                // No current projectreference - create one for the project item
                projRef = new ProjectReference(fileSystem);
                // A file system mounted while the listeners are on is listened to from the start.
                if (listenersEnabled) {
                    projRef.enableListener(true);
                }
            }
            // We either found a projectreference or created one.
            // In both cases add the item-reference
            projRef.addReference(projectContainer);
            hashTable.put(fileSystem, projRef);
        }
        return fileSystem;
    }

    public void enableListeners(boolean value) {
        ProjectUtil.println("FileSystem listeners " + (value ? "enabled" : "disabled"));

        if (value == listenersEnabled) {
            return;
        }
        // References already in the table are switched here; one created later follows
        // listenersEnabled in mountWithCapability. The loop runs over a copy of the values.
        for (ProjectReference projRef : (ProjectReference[])hashTable.values().toArray(new ProjectReference[0])) {
            projRef.enableListener(value);
        }
        listenersEnabled = value;
    }

    /**
     * Mounts the item's package root, which also records a reference from the item's project
     * folder, then looks up the item's package path. Returns null if the project folder cannot be
     * obtained, if the resource is not found, or if DataObject.find fails.
     */
    public DataObject findDataObject(GenericItem item) {
        ProjectFolder rootFolder = null;
        DataObject dObj = null;
        FileObject fo = null;
        try {
            rootFolder = item.getProjectFolder();
        } catch (Exception e) {
            return null;
        }

        GenericFolder packageFolder = item.getPackageRoot();
        FileSystem fs = mount(rootFolder, new File(packageFolder.getAbsolutePath()));
        fo = fs.findResource(item.getPackagePath());

        if (fo != null)
            try{
                dObj = DataObject.find(fo);
            } catch (Exception e) {}

        return dObj;
    }

    public GenericItem findProjectItem(DataObject dObj) {
        // Only the current project is searched; the result is null when there is no current
        // project.
        Project project =ProjectManager.getInstance().getCurrentProject();
        if (project == null) {
            return null;
        }
        GenericItem item = findProjectItem(project, dObj);
        ProjectUtil.println("Lookup project item for dataobject (" + dObj + ") = " + item);
        return item;
    }

    /**
     * Searches depth-first from item and returns the first item, in contents order, whose absolute
     * path names the same File as the data object's primary file, or null. Paths are compared as
     * File objects, not in canonical form.
     */
    public GenericItem findProjectItem(GenericItem item, DataObject dObj) {
        File dObjFile = FileUtil.toFile(dObj.getPrimaryFile());
        File itemFile = new File(item.getAbsolutePath());

        if (itemFile.equals(dObjFile)) {
            return item;
        }

        GenericItem foundItem = null;
        if (item.isFolder()) {
            Iterator i = ((GenericFolder)item).getContents().iterator();
            while (i.hasNext() && foundItem == null) {
                foundItem = findProjectItem((GenericItem)i.next(), dObj);
            }
        }

        return foundItem;
    }

    // Remove all mount references for a particular folder
    public void unMountProjectFileSystems(GenericFolder container) {
        // Loops over a copy of the values because entries are removed from hashTable inside the
        // loop. Any reference left empty is removed from the table and the repository, even one
        // that never held container.
        ProjectReference[] projRefs = (ProjectReference[])hashTable.values().toArray(new ProjectReference[0]);
        for (int i = projRefs.length - 1; i >= 0; i--) {
            ProjectReference projRef = projRefs[i];
            if (projRef.hasReference(container)) {
                projRef.removeReference(container);
            }
            if (projRef.isEmpty()) {                    // If no more references
                projRef.enableListener(false);
                hashTable.remove(projRef.getFileSystem());
                Repository rep = Repository.getDefault();
                rep.removeFileSystem(projRef.getFileSystem());
            }
        }
    }

    /**
     * getFileSystemRoot returns a canonical path, so rootDir matches only when given in the same
     * canonical form. Empty references are dropped here just as in unMountProjectFileSystems.
     */
    public void unMount(ProjectFolder container, File rootDir) {
        for (ProjectReference projRef : (ProjectReference[])hashTable.values().toArray(new ProjectReference[0])) {
            if (new File(projRef.getFileSystemRoot()).equals(rootDir)) {  // Remove the item only if it matches
                projRef.removeReference(container);
            }
            if (projRef.isEmpty()) {                    // If no more references
                projRef.enableListener(false);
                hashTable.remove(projRef.getFileSystem());
                Repository rep = Repository.getDefault();
                rep.removeFileSystem(projRef.getFileSystem());
            }
        }
    }

    /**
     * Drops every tracked file system, whatever folders still refer to it. Each reference list is
     * cleared first, then the entry is removed from the table and the repository.
     */
    public void unMountAll() {
        ProjectReference[] projRefs = (ProjectReference[])hashTable.values().toArray(new ProjectReference[0]);
        for (int i = projRefs.length - 1; i >= 0; i--) {
            ProjectReference projRef = projRefs[i];
            projRef.purge();
            projRef.enableListener(false);
            hashTable.remove(projRef.getFileSystem());
            Repository.getDefault().removeFileSystem(projRef.getFileSystem());
        }
    }

    public Set getFileSystems() {
        // Returns a copy, so callers cannot change the mount table through it.
        return new HashSet(hashTable.keySet());
    }

    // ************************************************************************
    // Nested classes
    // ************************************************************************

    /** Inner class to contain a list of references for a particular filesystem.
     *  This class also acts as the listener for the NetBeans FileSystem.
     */
    private class ProjectReference implements FileChangeListener {

        /**
         * Each folder appears at most once; see addReference.
         */
        private Vector   referenceList = new Vector(1);     // The vector of Folder Objects
        private FileSystem nbFileSystem = null;
        /**
         * Canonical path of the directory root or of the archive file. It stays null if
         * canonicalization fails or the file system is neither local nor an archive.
         */
        private StringBuffer fileSystemRootPath = null;
        private boolean isJar = false;


        public ProjectReference(FileSystem fs) {
            nbFileSystem = fs;
            try {
                if (fs instanceof LocalFileSystem) {
                    fileSystemRootPath = new StringBuffer(((LocalFileSystem)fs).getRootDirectory().getCanonicalPath());
                } else if (fs instanceof JarFileSystem) {
                    fileSystemRootPath = new StringBuffer(((JarFileSystem)fs).getJarFile().getCanonicalPath());
                    isJar = true;
                }
            } catch (Exception e) {
            }
        }

        public void purge() {
            referenceList.clear();
        }

        public void enableListener(boolean value) {
            if (value) {
                nbFileSystem.addFileChangeListener(this);
            } else {
                nbFileSystem.removeFileChangeListener(this);
            }
        }

        Vector getReferenceList() {
            return referenceList;
        }

        /**
         * Duplicates are detected with equals and ignored.
         */
        public void addReference(GenericFolder container) {
            for (GenericFolder f: (GenericFolder[])referenceList.toArray(new GenericFolder[0])) {
                if (f.equals(container)) {
                    return;
                }
            }
            referenceList.add(container);
        }

        /**
         * Vector.remove drops the first element equal to container. A folder that is not in the
         * list is only logged.
         */
        public void removeReference(GenericFolder container) {
            for (GenericFolder f: (GenericFolder[])referenceList.toArray(new GenericFolder[0])) {
                if (f.equals(container)) {
                    referenceList.remove(container);
                    return;
                }
            }
            // This should never happen! Something is out of sync
            ProjectUtil.println("Unrecognized object in project list: " + container);
        }

        public boolean hasReference(GenericFolder container) {
            for (GenericFolder f : (GenericFolder[]) referenceList.toArray(
                    new GenericFolder[0])) {
                if (f.equals(container)) {
                    return true;
                }
            }
            return false;
        }

        public boolean isEmpty() {
            return referenceList.isEmpty();
        }

        public FileSystem getFileSystem() {
            return nbFileSystem;
        }

        public String getFileSystemRoot() {
            return fileSystemRootPath.toString();
        }

        // ********************************************************************
        // Implementation of FileChangeListener
        // ********************************************************************
        public void fileAttributeChanged(FileAttributeEvent fileAttributeEvent) {
            ProjectUtil.println("*** fileAttributeChanged " + fileAttributeEvent.toString());
        }

        public void fileChanged(FileEvent fileEvent) {
            ProjectUtil.println("*** fileChanged " + fileEvent.toString());
        }

        /**
         * This event is fired when file data is created.
         *
         * @param fileEvent The file object attached to this event.
         */
        public void fileDataCreated(FileEvent fileEvent) {
            // The DataObject is looked up only for the log output; handleAddEvent does its own
            // lookup.
            FileObject FO = fileEvent.getFile();
            DataObject DO = null;
            try {
                DO = DataObject.find(FO);
            }
         catch (Exception e) {
            }
            ProjectUtil.println("fileDataCreated *************************************");
            ProjectUtil.println("     DO = " + DO);
            ProjectUtil.println("     FO = " + FO.getPath());
            ProjectUtil.println("*****************************************************");
            handleAddEvent(fileEvent);
        }

        public void fileDeleted(FileEvent fileEvent) {
            FileObject FO = fileEvent.getFile();
            DataObject DO = null;
            try {
                DO = DataObject.find(FO);
            }
         catch (Exception e) {
            }
            ProjectUtil.println("fileDeleted *****************************************");
            ProjectUtil.println("     DO = " + DO);
            ProjectUtil.println("     FO = " + FO.getPath());
            ProjectUtil.println("*****************************************************");
            handleDeletedEvent(fileEvent);
        }

        public void fileFolderCreated(FileEvent fileEvent) {
            ProjectUtil.println("*** fileFolderCreated " + fileEvent.toString());
            handleAddEvent(fileEvent);
        }

        public void fileRenamed(FileRenameEvent fileRenameEvent) {
            ProjectUtil.println("*** fileRenamed " + fileRenameEvent.toString());
            // Rebuilds the name from before the rename out of the event's name and extension. For
            // example, name Foo and ext java give Foo.java; an empty extension leaves the bare
            // name.
            String oldFile = fileRenameEvent.getExt();
            if (oldFile.equals("")) {
                oldFile = fileRenameEvent.getName();
            } else {
                oldFile = fileRenameEvent.getName() + "." + oldFile;
            }
            FileObject fo = fileRenameEvent.getFile();
            String parent = "";
            Iterator i = referenceList.iterator();
            while (i.hasNext()) {
                ProjectFolder folder = (ProjectFolder) i.next();
                // Strips the folder's absolute path from the front of the canonical root path,
                // which assumes the folder path is a leading part of it. Example: folder /p and
                // root /p/src leave /src, which gives src, a separator, then the file's path
                // inside the file system, such as src/a/B.java. If the root is the folder itself,
                // or the remainder does not start with a separator, only the file's own path is
                // used.
                String relPath = fileSystemRootPath.substring(folder.getAbsolutePath().length());

                if(relPath.length() > 0 && relPath.startsWith(File.separator)) {
                    relPath = relPath.substring(1);
                    relPath = relPath + File.separator + fo.getPath();
                } else {
                    relPath = fo.getPath();
                }

                File newFile = new File(relPath);
                // getParent returns null for an entry directly under the folder. Here it is passed
                // on as null, while handleDeletedEvent turns it into an empty string.
                parent = newFile.getParent();
                folder.renameProjectItem(parent, oldFile, newFile.getName());
            }
        }

        private void handleAddEvent(FileEvent fileEvent) {
            // Archive mounts never change the project tree.
            if (isJar) {
                return; // We are currently read-only on JAR files
            }

            String parent = "";
            FileObject fo = fileEvent.getFile();
            try {
                DataObject DO = DataObject.find(fo);
                // Only the primary file of a DataObject gets a project item, so the secondary
                // files of a multi-file object are skipped. If the lookup fails, the assertion
                // stops here when assertions are enabled; otherwise the item is still added.
                if (fo != DO.getPrimaryFile()) {
                    return;
                }
            }
            catch (Exception e) {
                ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
                assert false: "Exception obtaining data object for FileObject: " + e;
            }

            Iterator i = referenceList.iterator();
            while (i.hasNext()) {
                ProjectFolder folder = (ProjectFolder) i.next();
                // Uses the same relative path rule as fileRenamed.
                String relPath = fileSystemRootPath.substring(folder.getAbsolutePath().length());
                if(relPath.length() > 0 && relPath.startsWith(File.separator)) {
                    relPath = relPath.substring(1);
                    relPath = relPath + File.separator + fo.getPath();
                } else {
                    relPath = fo.getPath();
                }

                File newFile = new File(relPath);
                parent = (newFile.getParent());
                if (fo.isFolder()) {
                    folder.addProjectFolder(parent, newFile.getName());
                } else {
                  folder.addProjectItem(parent, newFile.getName());
                }
            }
        }

        private void handleDeletedEvent(FileEvent fileEvent) {
            if (isJar) {
                return; // read only
            }

            String parent = "";
            FileObject fo = fileEvent.getFile();
            Iterator i = referenceList.iterator();
            while (i.hasNext()) {
                ProjectFolder folder = (ProjectFolder) i.next();
                String relPath = fileSystemRootPath.substring(folder.getAbsolutePath().length());
                if(relPath.length() > 0 && relPath.startsWith(File.separator)) {
                    relPath = relPath.substring(1);
                    relPath = relPath + File.separator + fo.getPath();
                } else {
                    relPath = fo.getPath();
                }
                File newFile = new File(relPath);
                parent = (newFile.getParent());

                if (parent == null) {  // The path has no parent component
                    parent = "";
                }
                folder.removeProjectItem(parent, newFile.getName());
            }
        }
    }
}
