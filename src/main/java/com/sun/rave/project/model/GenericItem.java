package com.sun.rave.project.model;

import com.sun.rave.project.ProjectFileSystem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.nodes.CookieSet;
import org.openide.nodes.Node;

/**
 * Base class for NetBeans project elements.
 * <p>
 *
 */
public class GenericItem {
    
    /** The name of the item. */
    protected String name = null;
    
    /** The parent folder. */
    protected GenericItem parent = null;
    
    /** Item settings */
    protected Settings settings = new Settings();
    
    /** Display name */
    protected String displayName = null;
    
    /** Corresponding node */
    protected Node node = null;
   
    /**
     * Creates a new instance of GenericItem.
     *
     * @param aName Name of item.
     * @param aParent The parent folder of the item.
     */
    public GenericItem(String aName, GenericItem aParent) {
        this.name = aName;
        this.parent = aParent;
    }
    
    
    /**
     * Set the name of this item.
     *
     * @param n The name
     */
    public void setName(String n) {
        // Unlike setDisplayName and setProperty, this neither marks the project modified nor fires
        // events.
        this.name = n;
    }
    
    /**
     * Return the name of this item.
     *
     * @return The name
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Set the parent folder for this item.
     *
     * @param newParent The parent folder.
     */
    public void setParent(GenericItem newParent) {
        this.parent = newParent;
    }
    
    /**
     * Return the parent folder of this item.
     *
     * @return The parent folder.
     */
    public GenericItem getParent() {
        return this.parent;
    }
    
    /**
     * Return a string value of the item.
     * <p>
     *
     * @return The string representation of this item.
     */
    public String toString() {
        // Object.toString is appended so items with equal names stay distinguishable in output.
        return getName() + " (" + super.toString() + ")";
    }
    
    /**
     * Return the item settings.
     */
    public Properties getProperties() {
        
        return this.settings.getProperties();
    }
    
    /**
     * Set the display name property of the item.
     */
    public void setDisplayName(String name) {
        this.displayName = name;
        
        // Mark containing project as modified
        
        ProjectFolder p = getProjectFolder();
        
        if (p != null) {
            p.setModified(true);
        }
    }
    
    /**
     * Return the display name property of the item.
     */
    public String getDisplayName() {
        return this.displayName;
    }
    
    /**
     * Set the given property name to the given value in the
     * property map.
     * <p>
     *
     * @param name The name of the property to be added.
     * @param newValue The value of the property.
     */
    public void setProperty(String name, String newValue) {
        // Read before the change so listeners get both the old and the new value.
        String oldValue = settings.getValue(name);
        
        // A null name or value is rejected; use removeProperty to clear a property.
        if (name == null || newValue == null) {
            throw new IllegalStateException("Parameters cannot be null. name = " + name + ", value = " + newValue);
        }
        
        settings.setValue(name, newValue);
        
        // Mark containing project as modified
        
        ProjectFolder p = getProjectFolder();
        
        if (p != null) {
            p.setModified(true);
        }
        
        // Listeners are called directly, so they are notified even when the value did not change.
        // Listeners on all items run before this item's own.
        firePropertyChange(this, name, oldValue, newValue);
        fireNonStaticPropertyChange(this, name, oldValue, newValue);
    }

    /**
     * Remove a named property from the list
     */
    public void removeProperty(String name) {
        String oldValue = settings.getValue(name);
        
	// An absent property changes nothing: no event is fired and the project is not marked
	// modified.
	if (oldValue != null) {
            this.settings.remove(name);
            // Mark containing project as modified
            ProjectFolder p = getProjectFolder();
            
            if (p != null) {
                p.setModified(true);
            }
            firePropertyChange(this, name, oldValue, null);
	    fireNonStaticPropertyChange(this, name, oldValue, null);
        }
    }

    /**
     * Return the value of the given property name.
     *
     * @param name The name of the property in question.
     * @return The value of the property or null if non-existant.
     */
    public String getProperty(String name) {
        return this.settings.getValue(name);
    }

    /**
     * Return the value of the given property name.
     *
     * @param name The name of the property in question.
     * @param defaultValue The value if the property has not been set.
     * @return The value of the property or given default.
     */
    public String getProperty(String name, String defaultValue) {
        return this.settings.getValue(name, defaultValue);
    }

    /**
     * Set the node
     */
    public void setNode(Node node) {
        this.node = node;
    }

    /**
     * Get the node
     */
    public Node getNode() {
        return this.node;
    }

    /**
     * Return true iff this item is a GenericFolder instance
     */
    public boolean isFolder() {
        return this instanceof GenericFolder;
    }

    /**
     * A list of <code>PropertyChangeListener</code>s for this manager.
     */
    private static EventListenerList listeners = new EventListenerList();
    /**
     * A list of non-static <code>PropertyChangeListener</code>s 
     * for this instance.
     */
    private EventListenerList nonStaticListeners = new EventListenerList();
    
    /**
     * Register a <code>PropertyChangeListener</code> to listen for changes
     * to the project state.
     *
     * @param l The <code>PropertyChangeListener</code> to be added
     * @see #removePropertyChangeListener
     */
    public static final synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        // Static list shared by every item: a listener here hears property changes of all items,
        // with the changed item as event source.
        listeners.add(PropertyChangeListener.class, l);
    }
    
    /**
     * Remove a <code>PropertyChangeListener</code>.
     *
     * @param l The <code>PropertyChangeListener</code> to be removed
     * @see #addPropertyChangeListener
     */
    public static final synchronized void removePropertyChangeListener(PropertyChangeListener l) {
        listeners.remove(PropertyChangeListener.class, l);
    }
    
    /**
     * Register a <code>PropertyChangeListener</code> to listen for changes
     * to an instance of this class
     *
     * @param l The <code>PropertyChangeListener</code> to be added
     * @see #removePropertyChangeListener
     */
    public final synchronized void addNonStaticPropertyChangeListener(PropertyChangeListener l) {
        nonStaticListeners.add(PropertyChangeListener.class, l);
    }
    
    /**
     * Remove a <code>PropertyChangeListener</code> from an instance of this 
     * class.
     *
     * @param l The <code>PropertyChangeListener</code> to be removed
     * @see #addPropertyChangeListener
     */
    public final synchronized void removeNonStaticPropertyChangeListener(PropertyChangeListener l) {
        nonStaticListeners.remove(PropertyChangeListener.class, l);
    }
    
    /**
     * Fire a property change event to all <code>PropertyChangeListener</code>s.
     */
    public static synchronized void firePropertyChange(GenericItem item, String name, String oldValue, String newValue) {
        // The array holds class and listener pairs, hence stepping by 2 from the end so the newest
        // listener is called first. One event is built lazily and shared by all listeners.
        Object[] listenerList = listeners.getListenerList();
        PropertyChangeEvent pce = null;

        // Process the listeners last to first, notifying those
        // that are interested in this event

        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == PropertyChangeListener.class) {
                if (pce == null)
                    pce = new PropertyChangeEvent(item, name, oldValue, newValue);

                ((PropertyChangeListener) listenerList[i + 1]).propertyChange(pce);
            }
        }
    }
    
    /**
     * Fire a property change event to all interested non-static
     * <code>PropertyChangeListener</code>s.
     */
    public synchronized void fireNonStaticPropertyChange(GenericItem item, String name, String oldValue, String newValue) {
        // Same pair walk as firePropertyChange, over this item's own listeners only.
        Object[] listenerList = nonStaticListeners.getListenerList();
        PropertyChangeEvent pce = null;

        // Process the listeners last to first, notifying those
        // that are interested in this event

        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == PropertyChangeListener.class) {
                if (pce == null)
                    pce = new PropertyChangeEvent(item, name, oldValue, newValue);
                ((PropertyChangeListener) listenerList[i + 1]).propertyChange(pce);
            }
        }
    }
    
    /**
     * Change listener registration; currently does nothing.
     */
    public static void addChangeListener(ChangeListener l) {
    }
    
    
    /**
     * Change listener removal; currently does nothing.
     */
    public static void removeChangeListener(ChangeListener l) {
    }
    
    /**
     * Get the absolute path for this item relative to the project root.
     * <p>
     *
     * @return The absolute path.
     */
    public String getAbsolutePath() {
        // Recurses up the parents; reaching an item with a null parent here throws
        // NullPointerException, so the top of the chain must answer on its own.
        return this.parent.getAbsolutePath() + "/" + this.getName();
    }

    /**
     * Get the relative path for this item to the nearest project folder.
     * <p>
     *
     * @return The relative path.
     */
    public String getRelativePath() {
        String path = null;
        String parentPath = this.parent.getRelativePath();
        
        // An empty parent path avoids a leading "/": parent "" and name "src" gives "src".
        if (parentPath.equals("")) {
            path = getName();
        } else {
            path = parentPath + "/" + getName();
        }
        
        return path;
    }

    /**
     * Return the nearest ProjectFolder in this item's heritage, including
     * itself.
     *
     * @return The project folder, null if none is found.
     */
    public ProjectFolder getProjectFolder() {
        
        // This base version only delegates upward; with no parent the answer is null.
        if (this.parent != null) {
            return this.parent.getProjectFolder();
        }
        
        return null;
    }
    
    /**
     * Returns the Project containing this item, or null if none found.
     *
     * @return The parent project container.
     */
    public Project getProject() {
        
        ProjectFolder folder = getProjectFolder();
 
        // Only the nearest ProjectFolder is checked; if it is not a Project the result is null
        // even when a Project lies further up.
        if (folder != null && folder instanceof Project) {
            return (Project) folder;
        }
        
        return null;
    }

    /**
     * Return the package root associated with this item, null if none found.
     * If an item has this property set, then this is the package root path.  Otherwise,
     * use the package root of its parent.
     *
     * @return The package root, null if not found.
     */
    public GenericFolder getPackageRoot() {
        String pkgRootSetting = getProperty("packageRoot");
        GenericFolder pkgRoot = null;
        
        // The first item upward with a "packageRoot" property is the root; with none set, the
        // topmost ancestor is. The cast throws ClassCastException if that item is not a
        // GenericFolder.
        if (pkgRootSetting == null) {
            if (this.parent == null) {
                pkgRoot = (GenericFolder) this;
            } else {
                pkgRoot = this.parent.getPackageRoot();
            }
        } else {
            pkgRoot = (GenericFolder) this;
        }

        return pkgRoot;
    }
    
    /**
     * Get the package path for this item to the nearest package root folder.
     * This path should be suitable for use with ClassLoader loadClass().
     * @return The relative path.
     */
    public String getPackagePath() {
        // Only the presence of "packageRoot" matters, not its value. Names below the root are
        // joined, the root excluded: root R, then com, acme, Foo.java gives "com/acme/Foo.java".
        String path = getProperty("packageRoot");
        
        if (path == null) {
            if (this.parent == null) {
                path = "";
            } else {
                String parentPath = this.parent.getPackagePath();
                
                if (parentPath.equals("")) {
                    path = getName();
                } else {
                    path = parentPath + "/" + getName();
                }
            }
        } else {
            path = "";
        }
        
        return path;
    }
    
    public String getPackageName() {
        String pathOnly = getPackagePath();
        
        // Drops the last segment and turns "/" into ".": "com/acme/Foo.java" gives "com.acme", and
        // a path without "/" gives "", the default package.
        int base = pathOnly.lastIndexOf("/");
        
        if (base >= 0) {
            pathOnly = pathOnly.substring(0, base);
        } else {
            pathOnly = "";
        }
        
        return pathOnly.replace('/', '.');
    }
    
    private CookieSet cookieSet = null;

    public CookieSet getCookieSet() {
        // Built on first use; this is not synchronized.
        if (cookieSet == null) {
            cookieSet = new CookieSet();
        }
        return cookieSet;
    }
    
    public Node.Cookie getCookie(Class clazz) {
        return getCookieSet().getCookie(clazz);
    }

    /** DataObject associated with this item.  */
    private DataObject dobj;

    public DataObject getDataObject() {

        // Only a non-null result is cached; a null lookup is repeated on each call.
        if (dobj == null) {
            dobj = ProjectFileSystem.getInstance().findDataObject(this);
        }
        return dobj;
    }

    public FileObject getFileObject() {

        DataObject dataObject = getDataObject();

        if (dataObject != null) {
            return dataObject.getPrimaryFile();
        }
        return null;
    }

    /** Determine is an item is anywhere under folder
     *
     * @param folder to search under
     * @return true iff item is a descendant of folder
     */

    public boolean isUnder(GenericFolder folder) {
        String thisRelPath = getRelativePath();
        String folderRelPath = folder.getRelativePath();
        // An empty path must become zero segments, since "".split("/") would give one empty
        // segment.
        String[] thisPath = thisRelPath.length() > 0 ? thisRelPath.split("/") : new String[0];
        String[] folderPath = folderRelPath.length() > 0 ? folderRelPath.split("/") : new String[0];
        int pos;

        for (pos = 0; pos < folderPath.length && pos < thisPath.length; pos++ ) {
            if (!folderPath[pos].equals(thisPath[pos]))
                break;
        }

        // True when the folder's segments are a prefix of this item's, whole segments only: folder
        // "src" covers "src/a" but not "srcx". A folder counts as under itself, and an empty
        // folder path covers everything.
        return pos == folderPath.length;
    }

    public static GenericItem findItem(DataObject dObj) {
        return ProjectFileSystem.getInstance().findProjectItem(dObj);
    }
    
}
