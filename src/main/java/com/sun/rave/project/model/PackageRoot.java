/*
 * Mounts a project-relative directory as a file system and appends it to the project's class
 * loader, then fires a classpath change on the project; removeFromClassPath undoes both steps.
 * addToClassPath must run first, because removal returns early until fileObject and project are
 * set.
 */
package com.sun.rave.project.model;

import com.sun.rave.project.ProjectFileSystem;

import java.io.File;

import org.openide.ErrorManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;

/**
 * Represents a package root that can be added to the system classpath.
 * Some packages are binary and are usually not modifiable but can be
 * used as a simple package root like sources are.
 * <p>
 *
 */
public class PackageRoot {
    
    private String name = null;
    private FileObject fileObject = null;
    private Project project = null;
    
    public PackageRoot(String name) {
        this.name = name;
    }
    
    public void addToClassPath(Project project) {
        
        if (name == null || project == null) {
            return;
        }
        
        // Kept so removeFromClassPath unmounts from and updates the same project.
        this.project = project;
        
        File root = new File(project.getAbsolutePath(name));
        
	ProjectFileSystem pfs = ProjectFileSystem.getInstance();
	FileSystem fs = pfs.mount(project, root);
        fileObject = fs.getRoot();
        
        boolean classLoaderChanged = false;
        
        // If appending fails, the error is reported and no classpath event fires, but the file
        // system stays mounted.
        try {
            project.getProjectClassLoader().appendURL(root.toURL());
            classLoaderChanged = true;
        } catch (Exception e) {
            ErrorManager.getDefault().notify(e);
        }
        
        if (classLoaderChanged) {
            // Inform classpath being added.
            project.fireClassPathChanged(new GenericItem[] {project});
        }
    }
    
    public void removeFromClassPath() {
        
        // Does nothing unless addToClassPath got as far as mounting the root.
        if (fileObject == null || project == null) {
            return;
        }

	ProjectFileSystem pfs = ProjectFileSystem.getInstance();
	pfs.unMount(project, new File(project.getAbsolutePath(name)));

        boolean classLoaderChanged = false;
        
        try {
            // The URL is taken from the mounted root rather than from name again; any failure here
            // is reported and suppresses the event.
            File file = FileUtil.toFile(getFileObject());
            project.getProjectClassLoader().removeURL(file.toURL());
            classLoaderChanged = true;
        } catch (Exception e) {
            ErrorManager.getDefault().notify(e);
        }
        
        if (classLoaderChanged) {
            // Inform classpath being removed.
            project.fireClassPathChanged(new GenericItem[] {project});
        }
    }
    
    public FileObject getFileObject() {
        return fileObject;
    }
}
