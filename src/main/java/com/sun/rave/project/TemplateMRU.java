package com.sun.rave.project;

import com.sun.rave.project.model.AbstractWriter;
import com.sun.rave.project.model.ProjectDOM;

import java.io.File;

import javax.swing.event.ChangeEvent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements persistence of the MRU.
 *
 * TemplateMRU is a singleton, that's itself persists itself across runs to a
 * user file called MRUtemplate.xml. It implements an MRU based on pathnames
 * rather than DataObjects. This MRU is kept in a flat XML file.
 *
 *
 */
public class TemplateMRU {

    public static final int DEFAULT_CAPACITY = 20;

    /** XML tags */
    //
    public static final String TAG_MRU = "mru";
    public static final String TAG_TEMPLATE = "template";

    /** XML attributes */
    //
    public static final String KEY_MAXELEMENTS = "maxElements";
    public static final String KEY_PATHNAME = "pathName"; // absolute path name of template

    /**
     * Created lazily by the first static call, which loads MRUtemplate.xml. All static methods
     * share this one stack.
     */
    private static TemplateMRU instance = null;
    private static ChangeEvent changeEvent = null;

    private MruStack stack = null;

    private TemplateMRU() {
        loadMRU();
    }

    private static TemplateMRU getInstance() {
        if (instance == null) {
            instance = new TemplateMRU();
        }

        return instance;
    }

    /**
     * Drops every equal entry before adding, so a template appears at most once and re-adding
     * moves it instead of duplicating it. The file is rewritten on each add.
     */
    public static void add(String template) {
        // Remove template if already present
        String[] list = getList();
        for (int i = 0; i < list.length; i++) {
            String s = list[i];
            if (s.equals(template)){
                getInstance().stack.remove(s);
            }
        }
        // Add template
        getInstance().stack.add(template);
        save();
    }

    public static void removeAll() {
        getInstance().stack.removeAll();
    }

    public static void remove(String template) {
        getInstance().stack.remove(template);
    }

    /**
     * Gets a directory listing of the mru's contents
     * Warning, the list returned is in mru order, most recent first.
     */
    public static String[] getList() {
        return (String[])getInstance().stack.getList(new String[0]);
    }

    public static int getSize() {
        return getInstance().stack.getSize();
    }

    public static void dump() {
        String[] list = getList();
        for(int i = 0; i < list.length; i++) {
            ProjectUtil.println("MRU[" + i + "] = " + list[i]);
        }
    }

    /**
     * Get the name of the file which is used to store persistent state
     * @return String The full path of the settings file
     */
    private static String getSettingsFileName() {
        // Stored next to TemplateFolders.xml, in netbeans.user/project.
        return System.getProperty("netbeans.user") //NOI18N
            + File.separator + "project" //NOI18N
            +  File.separator
            +  "MRUtemplate.xml"; //NOI18N
    }


    /**
     * convert the persistent state (XML) into a cache
     * of PD objects in memory.
     */
    private void loadMRU() {

        File settingsFile = new File(getSettingsFileName());

        // Without a file, or without a maxElements attribute, capacity is DEFAULT_CAPACITY (20).
        int maxElements = DEFAULT_CAPACITY;

        //parse the persistent state
        Document doc = null;
        Node mruNode = null;
        NodeList projectList = null;
        if (settingsFile.exists()){
            doc = ProjectDOM.parse(settingsFile.getAbsolutePath());
            // An unparsable file keeps the current stack when there is one, so a reload through
            // testLoadMRU does not wipe entries. On first load it starts empty.
            if (doc == null) {
                if (stack == null) {
                    stack = new MruStack(maxElements);
                }
                return;
            }
            mruNode = doc.getDocumentElement();
            NamedNodeMap attrs = mruNode.getAttributes();
            String max = getNamedItem(attrs, KEY_MAXELEMENTS);
            if (!max.equals("")){
                // A non-numeric value throws NumberFormatException out of loadMRU.
                maxElements = Integer.parseInt(max);
            }
            projectList = mruNode.getChildNodes();
        }

        // Replaces any existing stack, discarding entries that were not saved.
        stack = new MruStack(maxElements);

        //walk the DOM nodes looking for tags.
        if (projectList != null) {
            //get nodes
            for (int i = 0; i < projectList.getLength(); i++) {
                String pathName = "";   //NOI18N
                String displayName = "";    //NOI18N
                Node item = projectList.item(i);
                // Entries are re-added in document order. A template element without pathName adds
                // an empty string.
                if (item.getNodeName().equals(TAG_TEMPLATE)) {
                    NamedNodeMap projectAttrs = item.getAttributes();
                    if (projectAttrs != null) {
                        pathName = getNamedItem(projectAttrs, KEY_PATHNAME);
                    }
                    // ok, stuff name into mru list
                    stack.add(pathName);
                }
            }
        }
    }

    /**
     * named attribute utility method for xml reading
     * @parms The set of attributes, the name of the desired item
     * @return the string containing the value, empty if not found
     */
    private String getNamedItem(NamedNodeMap attrs, String name) {
        String value = "";  //NOI18N
        Node attr = attrs.getNamedItem(name);
        if (attr != null) {
            try {
                value = attr.getNodeValue();
            }
            catch (Exception e) {
            }
        }
        return value;
    }

    /** saves the persistent state. */
    public static void save() {
        //write the stack state
        AbstractWriter writer = new MruProjectWriter(getList());
        File outputFile = new File(getSettingsFileName());
        outputFile.getParentFile().mkdirs();
        outputFile.delete();
        ProjectDOM.writeXml(outputFile.getAbsolutePath(), writer.getDocument());
    }

    /**
     * MruProjectWriter is used to save the persistent state. */
    private static class MruProjectWriter implements AbstractWriter {
        private Document document = null;
        private Node stackNode = null;

        public MruProjectWriter(String[] templateList) {
            document = ProjectDOM.createDocument();
            insertStack(templateList);
        }

        public Document getDocument() {
            return document;
        }

        private void insertStack(String[] pdList) {
            stackNode = ProjectDOM.insertNode(document, document, TAG_MRU, KEY_MAXELEMENTS, Integer.toString(TemplateMRU.getSize()));
            insertProjects(pdList, stackNode);
        }

        private void insertProjects(String[] pdList, Node parentNode) {
            // Written in the reverse of getList order, so loadMRU, which adds in document order,
            // adds getList's last entry first and its first entry last.
            for(int i = pdList.length-1; i >= 0; i--) {
                Node node = ProjectDOM.insertNode(document, parentNode, TAG_TEMPLATE);
                ((Element)node).setAttribute(KEY_PATHNAME, pdList[i]);
            }
        }
    }

    // For unit testing
    public static void testResetMRU() {
        // Test hooks throw unless the system property rave.project.enableTestAPI is set. The reset
        // stack is not saved.
        if (System.getProperty("rave.project.enableTestAPI") == null) {
            throw new IllegalStateException();
        }
        getInstance().stack = new MruStack(DEFAULT_CAPACITY);
    }

    // For unit testing
    public static void testLoadMRU() {
        // Rereads the settings file, replacing the in-memory stack.
        getInstance().loadMRU();
    }
}
