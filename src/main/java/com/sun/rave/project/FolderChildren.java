package com.sun.rave.project;

import com.sun.rave.project.model.GenericFolder;

import java.io.File;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;

/**
 * <p>These are the children of a <code>FolderNode</code>. Directories
 * become <code>FolderNode</code>s, using the matching
 * <code>GenericFolder</code> when there is one; other files become
 * plain <code>FilterNode</code>s.
 *
 */
public class FolderChildren extends FilterNode.Children {
    
    /** Creates a new instance of FolderChildren */
    public FolderChildren(Node orig) {
        super(orig);
    }
    
    public Object clone() {
        return new FolderChildren(original);
    }
    
    protected Node copyNode(Node original) {
        return new FolderNode(original);
    }
    
    /**
     * Each key is an original child node. A directory becomes a FolderNode, built from the project
     * item's DataObject when ProjectFileSystem knows the folder; any other file becomes a plain
     * FilterNode.
     */
    protected Node[] createNodes(Node key) {
        DataObject dObj = key.getCookie(DataObject.class);
        FileObject fObj = dObj.getPrimaryFile();
        // The child must have a DataObject backed by a file on local disk; otherwise dObj or f is
        // null and this throws NullPointerException.
        File f = FileUtil.toFile(fObj);
        if(f.isDirectory()) {
            // The cast assumes that any item found for a directory is a GenericFolder.
            GenericFolder folder = (GenericFolder)ProjectFileSystem.getInstance().findProjectItem(dObj);
            if(folder != null) {
                dObj = folder.getDataObject();
            }
            return new Node[] { new FolderNode(dObj.getNodeDelegate()) };
        }
        return new Node[] { new FilterNode(dObj.getNodeDelegate()) };
    }

}
