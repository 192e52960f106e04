package com.sun.rave.project;

import com.sun.rave.project.model.AbstractWriter;
import com.sun.rave.project.model.ProjectDOM;
import com.sun.rave.project.model.ProjectDescriptor;

import java.io.File;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Model class for storing MRU (Most Recently Used) projects between sessions.
 */
public class ProjectMRU {

    /** The default number of entries in the MRU list. (10)
     *
     */
    public static final int DEFAULT_CAPACITY = 10;
    /** The name of the MRU node in the settings <code>Document</code> instance.
     *
     */
    public static final String TAG_MRU = "mru";
    /** The name of the project node in the settings <code>Document</code> instance.
     *
     */
    public static final String TAG_PROJECT = "project";
    /** The keys stored in the NamedNodeMap for each project node in the settings <code>Document</code> instance.
     *
     */
    public static final String KEY_MAXELEMENTS = "maxElements",
            KEY_DISPLAYNAME = "displayName",
            KEY_PATHNAME = "pathName";
    
    /**
     * Created on first use by getInstance, whose constructor also loads the settings file.
     */
    private static ProjectMRU instance = null;   // singleton instance;
    private static EventListenerList listeners = new EventListenerList();
    /**
     * Created on the first fire and reused for every later notification, with the singleton as its
     * source.
     */
    private static ChangeEvent changeEvent = null;
    private MruStack stack = null;
    
    /**
     * The constructor is private in order to enforce a singleton implementation.
     */
    private ProjectMRU() {
        loadMRU();
    }
    
    /**
     * Allows access to the singleton object.
     *
     * @return The singleton instance
     */
    private static ProjectMRU getInstance() {
        if(instance == null)
            instance = new ProjectMRU();
        return instance;
    }
    
    /**
     * Add an entry to the list of most recently used projects.
     *
     * @param entry The entry describing the project as a <code>ProjectDescriptor</code> instance.
     */
    public static void add(ProjectDescriptor entry) {
        // Any entry with the same absolute path is removed first, so a project is listed only
        // once. The list is saved and listeners are notified after every add.
        ProjectDescriptor[] list = getList();
        for(int i = 0; i < list.length; i++) {
            ProjectDescriptor pd = list[i];
            if(pd.getAbsolutePath().equals(entry.getAbsolutePath())) 
                getInstance().stack.remove(pd);            
        }
        getInstance().stack.add(entry);
        ProjectMRU.save();
        fireMRUChange();
    }
    
    /**
     * Remove all entries from the list of most recently used projects.
     */
    public static void removeAll() {
        // Unlike add, neither this method nor remove writes the settings file; the change reaches
        // disk only the next time save runs.
        getInstance().stack.removeAll();
        fireMRUChange();
    }
    
    /**
     * Remove an entry from the list of most recently used projects.
     *
     * @param entry The entry describing the project as a <code>ProjectDescriptor</code> instance.
     */
    public static void remove(ProjectDescriptor entry) {
        getInstance().stack.remove(entry);
        fireMRUChange();
    }
    
    /**
     * Retrieves the list of most recently used projects.
     *
     * @return The list of most recently used projects as an arry of <code>ProjectDescriptor</code>s.
     *
     */
    public static ProjectDescriptor[] getList() {
        return (ProjectDescriptor[])getInstance().stack.getList(new ProjectDescriptor[0]);
    }
    
    /**
     * Method to add <code>ChangeLister</code>s for MRU events.
     *
     * @param l THe <code>ChangeListener</code> to be added.
     */
    public static final synchronized void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }
    
    /**
     * Method to remove <code>ChangeLister</code>s for MRU events.
     *
     * @param l THe <code>ChangeListener</code> to be removed.
     */
    public static final synchronized void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }
    
    /**
     * Method to fire a change event to the <code>ChangeListener</code>s waiting for changes.
     *
     */
    public synchronized static void fireMRUChange() {
        // Guaranteed to return a non-null array
        Object[] listenerList = listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for(int i = listenerList.length - 2; i>=0; i -= 2) {
            // The listener array holds class and listener in pairs. The loop therefore steps by
            // two from the last pair, and the listener sits at i + 1.
            if(listenerList[i] == ChangeListener.class) {
                // Lazily create the event:
                if(changeEvent == null)
                    changeEvent = new ChangeEvent(getInstance());
                ((ChangeListener)listenerList[i + 1]).stateChanged(changeEvent);
            }
        }
    }
    
    /**
     * Method to determine the size of the project MRU stack.
     *
     * @return The capacity of the stack, the most elements it keeps.
     */
    public static int getSize() {
        return getInstance().stack.getSize();
    }
    
    public static void dump() {
        ProjectDescriptor[] list = getList();
        for(int i =0; i < list.length; i++) {
            ProjectUtil.println("MRU[" + i + "] = " + list[i].getDisplayName() + " - " + list[i].getAbsolutePath());
        }
    }
    
    
    /**
     * Obtains the full path name of the settings document.
     *
     * @return The full path name of the settings document.
     */
    private static String getSettingsFileName() {
        // The settings file lives under the directory named by the netbeans.user system property.
        return System.getProperty("netbeans.user") + File.separator + "project" + File.separator + "MRUproject.xml";
    }
    
    
    /**
     * Loads a project MRU list into the model, and is initially called by the singleton constructor.
     * This method can be used in the testing environment when the MRU stack can be resetted for each test.
     *
     */
    private void loadMRU() {
        File settingsFile = new File(getSettingsFileName());
        int maxElements = DEFAULT_CAPACITY;
        Document doc = null;
        Node mruNode = null;
        NodeList projectList = null;
        
        if(settingsFile.exists()) {
            doc = ProjectDOM.parse(settingsFile.getAbsolutePath());
            mruNode = doc.getDocumentElement();
            NamedNodeMap attrs = mruNode.getAttributes();
            // A missing or empty maxElements attribute keeps the default of 10. A non-numeric
            // value makes loadMRU throw NumberFormatException.
            String max = getNamedItem(attrs, KEY_MAXELEMENTS);
            if(!max.equals(""))
                maxElements = Integer.parseInt(max);
            projectList = mruNode.getChildNodes();
        }
        stack = new MruStack(maxElements);
        if(projectList != null) {
            for(int i = 0; i < projectList.getLength(); i++) {
                String pathName = "";
                String displayName = "";
                Node item = projectList.item(i);
                // Only project elements become entries; whitespace text and other child nodes are
                // skipped. A missing attribute leaves an empty display name or path name.
                if(item.getNodeName().equals("project")) {
                    NamedNodeMap projectAttrs = item.getAttributes();
                    if(projectAttrs != null) {
                        displayName = getNamedItem(projectAttrs, KEY_DISPLAYNAME);
                        pathName = getNamedItem(projectAttrs, KEY_PATHNAME);
                    }
                    ProjectDescriptor p = new ProjectDescriptor(pathName, null);
                    p.setDisplayName(displayName);
                    stack.add(p);
                }
            }
        }
    }
    
    /**
     * Returns an empty string, never null, when the attribute is missing or its value cannot be
     * read.
     */
    private String getNamedItem(NamedNodeMap attrs, String name) {
        String value = "";
        Node attr = attrs.getNamedItem(name);
        if(attr != null) {
            try {
                value = attr.getNodeValue();
            }catch(Exception e) {}
        }
        return value;
    }
    
    /**
     * Saves the current list of most recently used projects to the settings <code>Document</code> instance.
     */
    public static void save() {
        AbstractWriter writer = new MruProjectWriter(getList());
        File outputFile = new File(getSettingsFileName());
        // The old file is deleted before the new document is written.
        outputFile.getParentFile().mkdirs();        // Make sure the dir is created
        outputFile.delete();
        ProjectDOM.writeXml(outputFile.getAbsolutePath(), writer.getDocument());
    }
    
    /**
     * Allows for resetting the MRU stack and the listener list via code,
     * for use in tests.
     */
    public static void testResetMRU() {
        // The property only needs to exist, with any value. The settings file is left untouched.
        if (System.getProperty("rave.project.enableTestAPI") == null) {
            throw new IllegalStateException();
        }
        getInstance().stack = new MruStack(DEFAULT_CAPACITY);
        listeners = new EventListenerList();
    }
    
    /**
     * Invokes the method that loads the MRU list from the settings file.
     */
    public static void testLoadMRU() {
        // Replaces the current stack with the contents of the settings file.
        getInstance().loadMRU();
    }
    
    private static class MruProjectWriter implements AbstractWriter {
        private Document document = null;
        private Node stackNode = null;
        
        /** Creates a new instance of MruProjectWriter */
        public MruProjectWriter(ProjectDescriptor[] pdList) {
            document = ProjectDOM.createDocument();
            insertStack(pdList);
        }
        
        public Document getDocument() {
            return document;
        }
        
        private void insertStack(ProjectDescriptor[] pdList) {
            stackNode = ProjectDOM.insertNode(document, document, TAG_MRU, KEY_MAXELEMENTS, Integer.toString(getSize()));
            insertProjects(pdList, stackNode);
        }
        
        private void insertProjects(ProjectDescriptor[] pdList, Node parentNode) {
            // Entries are written last to first, and loadMRU adds them in document order. On
            // reload, the first element of the list is therefore added last.
            for(int i = pdList.length - 1; i >= 0; i--) {
                Node node = ProjectDOM.insertNode(document, parentNode, TAG_PROJECT);
                ((Element)node).setAttribute(KEY_DISPLAYNAME, pdList[i].getDisplayName());
                ((Element) node).setAttribute(KEY_PATHNAME, pdList[i].getAbsolutePath());
            }
        }
    }
    
}
