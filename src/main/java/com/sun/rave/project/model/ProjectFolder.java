/*
 * Models a project folder tree: its profiles, nested folders and items, and registered
 * sub-elements. Changes to the tree mark the on-disk project file as modified and notify content
 * listeners. setDescriptor, and later save, bind the folder to its project file by mounting the
 * file's directory into ProjectFileSystem and caching its ProjectFileDataObject; until that
 * succeeds, setModified does nothing. Add, remove and rename calls take a path relative to this
 * folder, separated by slashes or backslashes, and resolve or create intermediate GenericFolders
 * through createSubFolders. They then set the modified flag and fire an itemsAdded, itemsRemoved
 * or itemsRenamed event.
 */
package com.sun.rave.project.model;

import com.sun.rave.project.ProjectFileDataObject;
import com.sun.rave.project.ProjectFileSystem;
import com.sun.rave.project.ProjectUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.openide.ErrorManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;

public class ProjectFolder extends GenericFolder implements ProjectElement {
    
    /**
     * Set by setDescriptor; its name locates the project file that bindDataObject looks up.
     */
    private ProjectDescriptor projectDescriptor = null;
    /**
     * Ordered list of Profile objects; the order matters because getActiveProfile falls back to
     * the first entry.
     */
    private ArrayList profiles = new ArrayList(3);
    /**
     * Cached data object of the project file; null until bindDataObject finds it, and while it is
     * null, modified flags are dropped.
     */
    private ProjectFileDataObject projectFileDataObject = null;
    /**
     * Holds ProjectContentChangeListener entries as class/listener pairs, which the fire methods
     * read.
     */
    private EventListenerList listeners = null;
    /**
     * A Vector, so adds and removes are synchronized; getElements hands out this same instance.
     */
    private Collection subElements = null;
    
    public ProjectFolder(String name, GenericItem parent) {
        super(name, parent);
        listeners = new EventListenerList();
        subElements = new Vector(5);
    }
    
    /**
     * p must be non-null because it is dereferenced at once; its display name is overwritten with
     * this folder's name before the project file is bound.
     */
    public void setDescriptor(ProjectDescriptor p) {
        this.projectDescriptor = p;
        
        projectDescriptor.setDisplayName(getName());
        
        bindDataObject();
    }
    
    public ProjectDescriptor getDescriptor() {
        return projectDescriptor;
    }
    
    /**
     * Builds the XML DOM through the project's writer and writes it to the project file inside the
     * project's absolute directory. bindDataObject runs afterwards so that a file created on the
     * first save gets its data object, and only then can setModified(false) reach that object and
     * clear the flag.
     */
    public void save() throws IOException {
        // Only Project instances are saved
        if (!(this instanceof Project))
            return;
        
        Project p = (Project)this;
        AbstractWriter writer = p.createWriter();
        String fileName = p.getAbsolutePath() + "/" + Project.getProjectFileName();
        
        ProjectDOM.writeXml(fileName, writer.getDocument());
        
        bindDataObject();
        setModified(false);
    }
    
    /**
     * Looks the file up only while no data object is cached, so a failed attempt is retried on the
     * next setDescriptor or save. An absolute descriptor name is used as is. For a relative name
     * only the file-name part is kept and placed under this folder's absolute path: "sub/app.xml"
     * in /home/p resolves to /home/p/app.xml with parent /home/p.
     */
    private void bindDataObject() {
        if (projectFileDataObject == null) {
            File projectFile = new File(this.projectDescriptor.getName());
            
            File parentFile = null;
            
            if (projectFile.isAbsolute()) {
                parentFile = projectFile.getParentFile();
            } else {
                File absPath = new File(getAbsolutePath() + File.separator + projectFile.getName());
                parentFile = absPath.getParentFile();
            }
            
            // Stop if the project folder does not exist
            if (!parentFile.exists())
                return;
            
            // Add project root folder
            assert parentFile != null;
            // Mounting the parent directory puts the project file at the root of the returned file
            // system; the refresh makes a file just written by save visible there.
            FileSystem fs = ProjectFileSystem.getDefault().mount(this, parentFile);
            fs.refresh(true);
            
            // Find project file in added folder
            FileObject fo = fs.findResource(projectFile.getName());
            if (fo != null) {
                try {
                    DataObject testDO = DataObject.find(fo);
                    // Any other kind of data object is ignored and the field stays null.
                    if (testDO instanceof ProjectFileDataObject)
                        projectFileDataObject = (ProjectFileDataObject)testDO;
                } catch (Exception e) {
                    // Lookup failures are reported at informational level and leave the folder
                    // unbound, instead of making setDescriptor or save fail.
                    org.openide.ErrorManager.getDefault().notify(org.openide.ErrorManager.INFORMATIONAL, e);
                    ProjectUtil.println("DataObject.find exception: " + e);
                }
            }
        }
    }
    
    public ProjectFileDataObject getProjectFileDataObject() {
        return projectFileDataObject;
    }
    
    /**
     * Has no effect until a project file data object has been bound.
     */
    public void setModified(boolean value) {
        if (projectFileDataObject != null)
            projectFileDataObject.setModified(value);
    }
    
    // ------------------------------------------------
    public void addProfile(Profile profile) {
        // Appends without checking for an existing name, so two profiles may share a name;
        // getProfileByName then returns the later one.
        profiles.add(profile);
        setModified(true);
        fireContentAdded(new GenericItem[] {profile});
    }
    
    /**
     * Returns a new array on each call, so changing it does not alter the list.
     */
    public Profile[] getProfiles() {
        return (Profile[])profiles.toArray(new Profile[profiles.size()]);
    }
    
    /**
     * Scans the whole list without stopping early, so with duplicate names the last match wins;
     * returns null when nothing matches.
     */
    public Profile getProfileByName(String name) {
        Profile profile = null;
        for (int i = 0; i < profiles.size(); i++) {
            Profile p = (Profile)profiles.get(i);
            if (p.getName().equals(name))
                profile = p;
        }
        return profile;
    }
    
    public Profile getActiveProfile() {
        // The name comes from the "activeProfile" property and defaults to "Debug"; unlike
        // getProfileByName, this loop stops at the first match.
        String activeProfileName = getProperty("activeProfile", "Debug");
        Profile activeProfile = null;
        for (int i = 0; activeProfile == null && i < profiles.size(); i++) {
            Profile p = (Profile)profiles.get(i);
            if (p.getName().equals(activeProfileName))
                activeProfile = p;
        }
        
        // Fallback: use the first profile, or a new one if there are none
        if (activeProfile == null) {
            // The new profile is not added to the list, so while there are no profiles each call
            // returns a different fresh instance named after the active-profile setting.
            if (profiles.size() == 0)
                activeProfile = new Profile(activeProfileName, this);
            else
                activeProfile = (Profile)profiles.get(0);
        }
        
        assert activeProfile != null: "Failure creating fallback profile";
        return activeProfile;
    }
    
    // -----------------------------------------------
    public GenericFolder addProjectFolder(String relPath, String folderName) {
        // A null relPath stands for the project root itself, which is never added as a child. An
        // empty relPath has no tokens, so createSubFolders returns null and nothing is added
        // either.
        if (relPath == null) {
            ProjectUtil.println("addProjectFolder detected root object (skipped): " + folderName);
            return null; // Trying to add the project node again!
        }
        
        // Create subfolders if necessary
        GenericFolder subFolder = createSubFolders(this, relPath, false);
        
        // Add new folder
        GenericFolder newFolder = null;
        // folderName goes through createSubFolders with returnNullIfExists set. For example,
        // relPath "web/pages" with folderName "images" finds or creates web and then pages, and
        // creates images under pages. The result is null if images already exists or if a path
        // part names a non-folder item.
        if (subFolder != null) {
            newFolder = createSubFolders(subFolder, folderName, true);
        }
        
        // Trigger event
        if (newFolder != null) {
            // The modified flag and the event happen only when a folder was actually created.
            setModified(true);
            fireContentAdded(new GenericItem[] {newFolder});
        }
        
        return newFolder;
    }
    
    public GenericItem addProjectItem(String relPath, String itemName) {
        if (relPath == null) {
            ProjectUtil.println("addProjectItem detected root object (skipped): " + itemName);
            return null; // Trying to add the project node again!
        }
        
        // Intermediate folders are created as needed, the same way addProjectFolder does it.
        GenericFolder subFolder = createSubFolders(this, relPath, false);
        GenericItem newItem = null;
        if (subFolder != null) {
            // Passing true makes any existing entry of that name, folder or file, yield null, so
            // no event fires for it.
            newItem = createSubItem(subFolder, itemName, true);
        }
        
        // Trigger event
        if (newItem != null) {
            fireContentAdded(new GenericItem[] {newItem});
            setModified(true);
        }
        
        return newItem;
    }
    
    public boolean removeProjectItem(String relPath, String itemName) {
        boolean deleteSuccessful = false;
        // The cast requires getItem to return a GenericFolder or null for relPath.
        GenericFolder folder = (GenericFolder)getItem(relPath);
        if (folder != null) {
            GenericItem item = folder.getItem(itemName);
            if (item != null) {
                deleteSuccessful = folder.deleteItem(itemName);
                // The removal event goes out once the item is found, whatever deleteItem returns;
                // only a successful delete marks the project modified.
                fireContentRemoved(new GenericItem[] {item});
                if (deleteSuccessful)
                    setModified(true);
            }
        }
        return deleteSuccessful;
    }
    
    /**
     * Returns false and logs the reason when the folder is missing or renameItem fails. If the
     * folder exists but holds no item named oldName, it returns false without logging.
     */
    public boolean renameProjectItem(String relPath, String oldName, String newName) {
        boolean renameSuccessful = false;
        GenericFolder folder = (GenericFolder)getItem(relPath);
        if (folder != null) {
            GenericItem item = folder.getItem(oldName);
            if (item != null) {
                renameSuccessful = folder.renameItem(oldName, newName);
                if (renameSuccessful) {
                    setModified(true);
                    // The event carries the item object found under oldName together with that old
                    // name, so listeners can match the item to its previous name.
                    fireContentRenamed(new GenericItem[] {item}, new String[] {oldName});
                } else
                    ProjectUtil.println("Cant find item for " + oldName);
            }
        } else
            ProjectUtil.println("Cant find folder for: " + relPath);
        return renameSuccessful;
    }
    
    // ---------------------------------------------------------
    
    private GenericFolder createSubFolders(GenericFolder parent, String relPath, boolean returnNullIfExists) {
        // Walks relPath one component at a time, with both "/" and "\" as separators and empty
        // components skipped, reusing an existing child folder or creating and adding a new
        // GenericFolder. Returns the deepest folder, or null when relPath has no components, when
        // a component matches a non-folder item, or when returnNullIfExists is set and the last
        // component already exists. For example, "a\b" under a root holding folder a returns a new
        // b inside a.
        StringTokenizer tokenizer = new StringTokenizer(relPath, "/\\");
        GenericFolder parentFolder = parent;
        GenericFolder folder = null;
        while (tokenizer.hasMoreTokens()) {
            String childName = tokenizer.nextToken();
            Collection contents = parentFolder.getContents();
            Iterator i = contents.iterator();
            // Reset for each component so the check after the inner loop tells whether this
            // component matched.
            folder = null; // New - anyway
            while (i.hasNext() && folder == null) {
                GenericItem testItem = (GenericItem)i.next();
                if (testItem.getName().equals(childName)) {
                    // Only the final component counts as a duplicate; existing earlier components
                    // are simply reused.
                    if (returnNullIfExists && !tokenizer.hasMoreTokens())
                        return null;
                    if (!(testItem instanceof GenericFolder))
                        return null;
                    folder = (GenericFolder)testItem;
                    parentFolder = folder;
                }
            }
            
            if (folder == null) {
                ProjectUtil.println("Adding folder " + relPath + " to " + this);
                folder = new GenericFolder(childName, parentFolder);
                parentFolder.addItem(folder);
                parentFolder = folder;
            }
        }
        return folder;
    }
    
    /**
     * Looks for an entry named itemName directly in parentFolder. With returnNullIfExists set, a
     * match returns null; otherwise the existing item is returned unchanged. When no entry
     * matches, a new plain GenericItem is created and added.
     */
    private GenericItem createSubItem(GenericFolder parentFolder, String itemName, boolean returnNullIfExists) {
        Collection contents = parentFolder.getContents();
        Iterator i = contents.iterator();
        GenericItem item = null; // New - anyway
        while (i.hasNext() && item == null) {
            GenericItem testItem = (GenericItem)i.next();
            if (testItem.getName().equals(itemName)) {
                if (returnNullIfExists)
                    return null;
                else
                    item = testItem;
            }
        }
        
        if (item == null) {
            item = new GenericItem(itemName, parentFolder);
            ProjectUtil.println("Adding item " + item + " to " + parentFolder);
            parentFolder.addItem(item);
        } else
            ProjectUtil.println("Item already exists: " + item);
        
        return item;
    }
    
    // -----------------------------------------------
    
    public void addElement(ProjectElement e) {
        subElements.add(e);
    }
    
    public void removeElement(ProjectElement e) {
        subElements.remove(e);
    }
    
    /**
     * Returns the live Vector, so callers see, and can change, the registered elements.
     */
    public Collection getElements() {
        return subElements;
    }
    
    // -----------------------------------------------
    public void addProjectContentChangeListener(ProjectContentChangeListener l) {
        // Stores the listener under its interface class, which is the key the fire methods match
        // on.
        listeners.add(com.sun.rave.project.model.ProjectContentChangeListener.class, l);
    }
    
    public void removeProjectContentChangeListener(ProjectContentChangeListener l) {
        listeners.remove(com.sun.rave.project.model.ProjectContentChangeListener.class, l);
    }
    
    /**
     * getListenerList yields alternating class and listener entries, hence the step of two from
     * the end; listeners therefore run in reverse order of registration. The other three fire
     * methods follow the same pattern.
     */
    public void fireClassPathChanged(GenericItem[] changeList) {
        // Guaranteed to return a non-null array
        Object[] l = listeners.getListenerList();
        ProjectContentChangeEvent e = null;
        
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = l.length-2; i>=0; i-=2) {
            if (l[i] == com.sun.rave.project.model.ProjectContentChangeListener.class) {
                // The event is built only once a matching listener exists, and the same instance
                // is shared by all of them.
                if (e == null)
                    e = new ProjectContentChangeEvent(this, changeList);
                try {
                    ((ProjectContentChangeListener)l[i+1]).classPathChanged(e);
                } catch (Exception ex) {
                   // A listener that throws is reported at informational level, and the remaining
                   // listeners still get the event.
                   org.openide.ErrorManager.getDefault().notify(org.openide.ErrorManager.INFORMATIONAL, ex);
                }
            }
        }
    }
    
    /**
     * Same dispatch as fireClassPathChanged, calling itemsAdded.
     */
    public void fireContentAdded(GenericItem[] changeList) {
        // Guaranteed to return a non-null array
        Object[] l = listeners.getListenerList();
        ProjectContentChangeEvent e = null;
        
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = l.length-2; i>=0; i-=2) {
            if (l[i] == com.sun.rave.project.model.ProjectContentChangeListener.class) {
                if (e == null)
                    e = new ProjectContentChangeEvent(this, changeList);
                try {
                    ((ProjectContentChangeListener)l[i+1]).itemsAdded(e);
                } catch (Exception ex) {
                    org.openide.ErrorManager.getDefault().notify(org.openide.ErrorManager.INFORMATIONAL, ex);
                }
            }
        }
    }
    
    /**
     * Same dispatch, calling itemsRemoved.
     */
    public void fireContentRemoved(GenericItem[] changeList) {
        // Guaranteed to return a non-null array
        Object[] l = listeners.getListenerList();
        ProjectContentChangeEvent e = null;
        
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = l.length-2; i>=0; i-=2) {
            if (l[i] == com.sun.rave.project.model.ProjectContentChangeListener.class) {
                if (e == null)
                    e = new ProjectContentChangeEvent(this, changeList);
                try {
                    ((ProjectContentChangeListener)l[i+1]).itemsRemoved(e);
                } catch (Exception ex) {
                     org.openide.ErrorManager.getDefault().notify(org.openide.ErrorManager.INFORMATIONAL, ex);
                }
            }
        }
    }
    
    /**
     * oldNames is passed unchanged alongside changeList; renameProjectItem supplies one old name
     * per item, in the same position.
     */
    public void fireContentRenamed(GenericItem[] changeList, String[] oldNames) {
        // Guaranteed to return a non-null array
        Object[] l = listeners.getListenerList();
        ProjectContentRenameEvent e = null;
        
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = l.length-2; i>=0; i-=2) {
            if (l[i] == com.sun.rave.project.model.ProjectContentChangeListener.class) {
                if (e == null)
                    e = new ProjectContentRenameEvent(this, changeList, oldNames);
                try {
                    ((ProjectContentChangeListener)l[i+1]).itemsRenamed(e);
                } catch (Exception ex) {
                   org.openide.ErrorManager.getDefault().notify(org.openide.ErrorManager.INFORMATIONAL, ex);
                }
            }
        }
    }
    
    // ------------------------------
    // If you can create nodes, implement this
    public Node[] createNodes(ProjectElement parent) {
        // The default returns a fresh empty array rather than null, so callers can iterate without
        // a check.
        return new Node[0]; // No nodes
    }
    
    // If you can report expanded nodes, implement this
    public Node[] getExpandedNodes() {
        return new Node[0];
    }
    
    // If you can open something in the editor, implement this
    public void openProjectElements() {
        // Does nothing by default
    }
}
