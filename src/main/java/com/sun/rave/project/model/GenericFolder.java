package com.sun.rave.project.model;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base class for generic project folder elements.
 * <p>
 *
 */
public class GenericFolder extends GenericItem {
    
    /** Folder preferences */
    private Settings settings = new Settings();
    
    /** Display name */
    private String displayName = null;

    /** Folder's contents */
    private Collection contents = null;
    
    /** Creates a new instance of GenericFolder */
    public GenericFolder(String aName, GenericItem aParent) {
        super(aName, aParent);
        // Insertion order is kept, and getItem returns the first item whose name matches.
        contents = new Vector(5);
    }
    
    /**
     * Store a <code>GenericItem</code> for use later.
     */
    public void addItem(GenericItem item) {
        contents.add(item);
    }
    
    /**
     * Get the contents of this folder.
     * <p>
     *
     * @return A Collection of the contents.
     */
    public Collection getContents() {
        // Returns a copy, so callers may change it freely and getItem iterates without touching
        // the live list.
        return new Vector(contents);
    }

    /**
     * Get the contents of a folder in this subfolder.
     * <p>
     *
     * @param subFolder The subfolder name relative to this folder.
     * @return A Collection of the contents of the subfolder, null if the folder does not exist.
     */
    public Collection getContents(String subFolder) {
        
        Collection c = null;
        
        GenericItem item = getItem(subFolder);
        
        // Null when the subfolder is missing and also when the path names a file.
        if (item != null && item instanceof GenericFolder) {
            c = ((GenericFolder) item).getContents();
        }
        
        return c;
    }
    
    /**
     * Delete item from folder.
     * <p>
     *
     * @param item The item to be deleted in the folder.
     *
     * @return <code>true</code> if the specified item exists in folder.
     */
    public boolean deleteItem(GenericItem item) {

        return contents.remove(item);
    }
    
    /**
     * Delete an item from folder.
     * <p>
     *
     * @param itemName The item name.
     * @return <code>true</code> if the specified item exists in folder.
     */
    public boolean deleteItem(String itemName) {

        // An unknown name gives null from getItem, so nothing is removed and false is returned
        // unless a null item was stored.
        return contents.remove(getItem(itemName));
    }
    
    /**
     * Rename the item in a folder, but leave file on
     * disk unchange.
     */
    public boolean renameItem(String oldName, String newName) {
        boolean status = false;
        
        GenericItem item = getItem(oldName);
                
        if (item != null) {
            // oldName may be a relative path. Only setDisplayName marks the project modified, and
            // the file on disk is not renamed.
            item.setName(newName);
            item.setDisplayName(newName);
            status = true;
        }
        
        return status;
    }
    
    /**
     * Return a (sub)item of this folder.  Must be a relative path using
     * "/" separators.
     *
     */
    public GenericItem getItem(String relPath) {
        
        // An empty path means this folder; a null path throws NullPointerException.
        if (relPath.equals("")) {
            return this;
        }
        
        // Both "/" and "\" split the path and empty segments are skipped, so "a//b" finds the same
        // item as "a/b".
        StringTokenizer pathTokens = new StringTokenizer(relPath, "/\\");
        String path = null;
        GenericFolder f = this;
        Collection contents;
        GenericItem item = null;
        
        while (pathTokens.hasMoreTokens()) {
            path = pathTokens.nextToken();
            
            contents = f.getContents();
            item = null;
            
            // Look for path element in current tree
            
            for (Iterator i = contents.iterator(); i.hasNext(); ) {
                GenericItem testItem = (GenericItem) i.next();
                if (testItem.getName().equals(path)) {
                    item = testItem;
                    break;
                }                
            }
            
            // Return null item if not down to path yet.
            
            if (item == null) {
                break;
            } else if (!(item instanceof GenericFolder)) {
                // A file is returned only as the last segment; a file followed by more segments
                // gives null.
                if (pathTokens.hasMoreTokens()) {
                    item = null;  // found file before path end
                }
                break;
            }
            
            f = (GenericFolder) item;
        }
        
        return item;
    }
    
    public GenericItem findByAbsolutePath(String absPath) {

        String myAbsPath = getAbsolutePath();
        
        if (!(absPath + File.separator).startsWith(myAbsPath + File.separator))
            return null;
        
        // With myAbsPath "/p/src" and absPath "/p/src/a/B.java" this leaves "/a/B.java", and one
        // leading separator character is then dropped.
        String relPath = absPath.substring(myAbsPath.length());
        if (relPath.length() > 0 && relPath.startsWith(File.separator))
            relPath = relPath.substring(1);
        
        return getItem(relPath);
    }
    
}
