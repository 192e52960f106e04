/*
 * Recognizes files with the pfo or prj extension and wraps each matched file in a
 * ProjectFileDataObject, which is the class named by the no-argument constructor. The extension
 * list is set in initialize, after superclass setup. The display name comes from the resource
 * bundle.
 */
package com.sun.rave.project;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.ExtensionList;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.UniFileLoader;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

public class ProjectFileDataLoader extends UniFileLoader {
	private static final long serialVersionUID = 1L;  // used for serializable
    /**
    * Constructs a ProjectFileDataLoader.
    */
    public ProjectFileDataLoader () {
        // The recognized class is passed by its fully qualified name, so it must match
        // ProjectFileDataObject if that class is moved or renamed.
        this("com.sun.rave.project.ProjectFileDataObject"); // NOI18N
    }
    /**
    * Constructs a ProjectFileDataLoader for the given recognized
    * data object class.
    */
    protected ProjectFileDataLoader(String recognizedObjectClass) {
        super(recognizedObjectClass);
    }
    protected String defaultDisplayName() {
        return NbBundle.getMessage(ProjectFileDataLoader.class, "LBL_ProjectFileDataLoader"); // NOI18N
    }
    protected void initialize () {
        super.initialize ();
        ExtensionList list = new ExtensionList ();
        list.addExtension("pfo");
        list.addExtension("prj");
        // This replaces any extension list the superclass set up.
        this.setExtensions (list);
    }
    protected SystemAction[] defaultActions() {
        // Returning an empty array gives these files no context actions.
        return new SystemAction [] {
        };
    }
    protected MultiDataObject createMultiObject(FileObject primaryFile)
			throws DataObjectExistsException, IOException {
        return new ProjectFileDataObject (primaryFile, this);
    }
}
