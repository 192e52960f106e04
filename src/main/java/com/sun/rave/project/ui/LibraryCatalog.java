/*
 * Looks up library definitions for the three scopes: project, user and tools. getCatalogRoots
 * gives each scope's root path with a localized label. loadReferences lists a single directory,
 * returning subdirectories for the caller to descend into and turning each .xml file into a
 * LibraryReference of the current project. Definitions under tools home are locked, and files that
 * fail to load are skipped. A static listener list lets UI code subscribe to catalog changes,
 * which fireChangeEvent announces. All state is static; getInstance returns a lazily created
 * object that holds none.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.ProjectUtil;
import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.SymbolicPath;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.openide.util.NbBundle;

public class LibraryCatalog {
    
    private static LibraryCatalog instance = null;
    public static final String PROP_CATALOG_DISPLAY_NAME = "catalogName";
    private static final String projectDisplayName = NbBundle.getMessage(LibraryCatalog.class, "LBL_LibRefDomain_Project");
    private static final String userDisplayName = NbBundle.getMessage(LibraryCatalog.class, "LBL_LibRefDomain_User");
    private static final String toolsDisplayName = NbBundle.getMessage(LibraryCatalog.class, "LBL_LibRefDomain_Tools");
    /**
     * Lets through subdirectories and .xml files, and nothing else.
     */
    private static FileFilter filter = new LibRefFilter();
    private static final EventListenerList listeners = new EventListenerList();
    /**
     * Created on the first delivery and reused for every later one; its source is a plain Object,
     * not the catalog.
     */
    private static ChangeEvent changeEvent = null;
    
    private LibraryCatalog() {}
    
    public static LibraryCatalog getInstance() {
        if (instance == null) {
            instance = new LibraryCatalog();
        }
        return instance;
    }
    
    /**
     * Index order matters: 0 is project, 1 is user, 2 is tools, and the labels below are assigned
     * by that position.
     */
    public static SymbolicPath[] getCatalogRoots() {
        // Root paths of the project, user and tools scopes, each
        // labeled with its display name.
        SymbolicPath[] paths = 
            {
                LibraryReference.formPathInProjectScope(null),
                LibraryReference.formPathInUserScope(null),
                LibraryReference.formPathInToolsScope(null)
            };
        paths[0].setProperty(PROP_CATALOG_DISPLAY_NAME, projectDisplayName);
        paths[1].setProperty(PROP_CATALOG_DISPLAY_NAME, userDisplayName);
        paths[2].setProperty(PROP_CATALOG_DISPLAY_NAME, toolsDisplayName);
        return paths;
    }
    
    /**
     *	Returns an ArrayList of LibraryReference or File (subdirectory)
     *  objects as elements.  Subdirectories are returned to the caller
     *  as is; definition files become library references.
     */
    public static ArrayList loadReferences(File targetDir) {
        ArrayList list = new ArrayList(5);
        Project project = ProjectManager.getInstance().getCurrentProject();
        // A directory that does not exist gives an empty list.
        if (targetDir.exists()) {
            File[] files = targetDir.listFiles(filter);
            for (int i = 0; i < files.length; i++) {
                // If it's a directory, push it back on the list so
                // that the caller may traverse it.
                if (files[i].isDirectory()) {
                    list.add(files[i]);
                } else {
                    LibraryReference libRef = new LibraryReference(files[i].getName(), project);
                    SymbolicPath fileSymPath = ProjectUtil.deriveSymbolicPath(files[i], project);
                    // Definitions whose symbolic path starts with {tools.home} come from the tools
                    // installation and are locked.
                    if (fileSymPath.getSymbolicPath().startsWith("{tools.home}")) {
                        libRef.setLock(true);
                    }
                    // A definition that fails to load is left out of the list.
                    try {
                        libRef.loadDefinitionFile(fileSymPath);
                        list.add(libRef);
                    } catch (Exception e) {}
                 }
            }
                        
        }
        return list;
    }
    
    /**
     * The listener list is static, so adding, removing and firing all lock on the class.
     */
    public static final synchronized void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    public static final synchronized void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }        
    
    /**
     * EventListenerList stores pairs of class and listener, so the loop steps back two at a time
     * and the most recently added listener hears first. For [C, l1, C, l2], i starts at 2 and
     * calls l2, then i is 0 and calls l1.
     */
    public static synchronized void fireChangeEvent() {
        Object[] listenerList = listeners.getListenerList();
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(new Object());
                }
                ((ChangeListener)listenerList[i+1]).stateChanged(changeEvent);
            }
        }
    }        
    
/**
 * Matches ".xml" case-sensitively, so "LIB.XML" is skipped; directories always pass so they can be
 * returned for traversal.
 */
private static class LibRefFilter implements FileFilter {
    
    private static final String extension = ".xml";
    
    public boolean accept(File f) {
        String name = f.getName();
        return f.isDirectory() || name.endsWith(extension);
    }
}
}
