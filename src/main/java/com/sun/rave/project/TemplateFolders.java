package com.sun.rave.project;

import com.sun.rave.project.model.AbstractWriter;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectDOM;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.openide.ErrorManager;
import org.openide.util.NbBundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Manages the list of ordered folders for the template chooser. Each folder
 * in the list supplies a set of templates.
 *
 *
 */
public class TemplateFolders {

    public static final String TEMPLATE_FOLDER_PROPERTIES_FILE = "templatefolder.properties"; //NOI18N
    public static final String TEMPLATE_PROPERTIES_FILE = "template.properties"; //NOI18N
    public static final String TEMPLATE_FOLDER_DEFINITION_FILE = "TemplateFolders.xml"; //NOI18N

    /** XML tags */
    //
    public static final String TAG_TEMPLATE_FOLDERS = "templatefolders"; //NOI18N
    public static final String TAG_FOLDER = "folder"; //NOI18N

    /** XML attributes */
    //
    public static final String KEY_PATHNAME = "pathName"; // absolute path name of folder //NOI18N

    /**
     * The folder list is static and shared. It mirrors TemplateFolders.xml, and every getList call
     * clears and rebuilds it from that file, so only saved changes survive a read.
     */
    private static ArrayList/*<String>*/ folderList = new ArrayList/*<String>*/(5);
    private static EventListenerList/*<ChangeListener>*/ listeners = new EventListenerList();
    private static ChangeEvent changeEvent = null;

    /**
     * Appends without a duplicate check, so the same path can be listed twice. The file is
     * rewritten before listeners are notified, so a listener that calls getList sees the new
     * entry.
     */
    public static void add(String folder) {
        folderList.add(folder);
        save();
        fireChangeEvent();
    }

    public static void removeAll() {
        folderList.clear();
        save();
        fireChangeEvent();
    }

    /**
     * Removes only the first entry equal to folder. When none matches, the list is unchanged but
     * is still saved and listeners are still notified. folder must not be null while the list is
     * nonempty.
     */
    public static void remove(String folder) {
        int i = 0;
        while (i < folderList.size() && !folder.equals((String)folderList.get(i))) {
            i++;
        }
        if (i < folderList.size()) {
            folderList.remove(i);
        }
        save();
        fireChangeEvent();
    }

    /**
     * Deletes this template.  Uses recursive delete to clean up.
     */
    public static void deleteTemplate(File file) {
        // Deletes the template on disk only and leaves the folder list untouched. Listeners are
        // told so they can refresh.
        ProjectUtil.recursiveDelete(file);
        fireChangeEvent();
    }

    /**
     * Gets a directory listing of the folders from all resources
     * @returns A String[] of all folder names.
     */
    public static String[] getList() {
        // Rereads the settings file on every call, so the returned order is the document order of
        // the folder elements.
        loadFolders();
        return (String[])folderList.toArray(new String[folderList.size()]);
    }

    /**
     * Get the name of the file which is used to store persistent state
     * @return String The full path of the settings file
     */
    private static String getSettingsFileName() {
        return System.getProperty("netbeans.user") //NOI18N
            + File.separator + "project" //NOI18N
            +  File.separator
            +  TEMPLATE_FOLDER_DEFINITION_FILE;
    }

    /**
     * convert the persistent state (XML) into a cache
     * of folder path names in memory.
     *
     */
    private static void loadFolders() {
        // Start empty. A missing master file, a failed copy or an unparsable document all leave
        // the list empty.
        folderList.clear();

        // If user definition file doesn't exist ...
        File userDefs = new File(getSettingsFileName());
        // First run: seed the per-user file from the installed copy under netbeans.home/templates.
        if (!userDefs.exists()) {
            // ... see if it's been installed ...
            File masterDefs = new File(System.getProperty("netbeans.home") //NOI18N
                + File.separator + "templates" + File.separator //NOI18N
                + TEMPLATE_FOLDER_DEFINITION_FILE);
            if (!masterDefs.exists()) {
                return;
            }

            // ... copy to user directory
            try {
                // The user "project" directory may not exist yet, and the copy needs it.
                userDefs.getParentFile().mkdirs();
                ProjectUtil.copyFile(masterDefs, userDefs);

                // ... if S1WS "My Templates" folder doesn't exist ...
                File userTemplatesDir = ProjectSettings.getDefault().getUserTemplatesDir();
                // Only a newly created user templates directory gets a templatefolder.properties
                // with a localized title; an existing directory is left as is. Failures here are
                // logged at INFORMATIONAL level and do not stop loading.
                if (!userTemplatesDir.exists()) {
                    FileOutputStream out = null;
                    try {
                        // ... create empty folder
                        userTemplatesDir.mkdirs();

                        // ... create template folder title for "My Templates"
                        String s = NbBundle.getMessage(TemplateFolders.class, "FOLDER_MY_TEMPLATES");  //NOI18N
                        Properties props = new Properties();
                        props.setProperty("title", s); //NOI18N

                        // ... store properties
                        File propFile = new File(userTemplatesDir, "templatefolder.properties"); // NOI18N
                        out = new FileOutputStream(propFile);
                        props.store(out, null);
                        out.flush();
                    } catch (Exception e) {
                        ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                }
            } catch (Exception e) {
                return;
            }
        }

        //parse the persistent state
        Document doc = null;
        Node FoldersNode = null;
        NodeList projectList = null;
        if (userDefs.exists()){
            doc = ProjectDOM.parse(userDefs.getAbsolutePath());
            // A null parse result leaves the list empty.
            if (doc == null) return;
            FoldersNode = doc.getDocumentElement();
            projectList = FoldersNode.getChildNodes();
        }

        //walk the DOM notes looking for tags
        if (projectList != null) {
            //get nodes
            for (int i = 0; i < projectList.getLength(); i++) {
                String pathName = "";   //NOI18N
                Node item = projectList.item(i);
                // Only "folder" elements count, so whitespace text and other children of the root
                // are skipped. A folder element without pathName still adds an empty string.
                if (item.getNodeName().equals(TAG_FOLDER)) {
                    NamedNodeMap projectAttrs = item.getAttributes();
                    if (projectAttrs != null) {
                        pathName = getNamedItem(projectAttrs, KEY_PATHNAME);
                    }
                    // ok, stuff name into folder list

                    folderList.add(pathName);
                }
            }
        }
    }

    /**
     * named attribute utility method for xml reading
     * @parms The set of attributes, the name of the desired item
     * @return the string containing the value, empty if not found
     */
    private static String getNamedItem(NamedNodeMap attrs, String name) {
        // Returns "" when the attribute is absent or reading its value throws, so callers never
        // get null from here.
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
        AbstractWriter writer = new FoldersProjectWriter((String[])folderList.toArray(new String[folderList.size()]));
        // Writes the current list in order. Parent directories are created because save can run
        // before any load has copied the master file, and the old file is deleted before writing.
        File outputFile = new File(getSettingsFileName());
        outputFile.getParentFile().mkdirs();
        outputFile.delete();
        ProjectDOM.writeXml(outputFile.getAbsolutePath(), writer.getDocument());
    }

    /**
     * FoldersProjectWriter is used to save the persistent state. */
    private static class FoldersProjectWriter implements AbstractWriter {
        private Document document = null;
        private Node stackNode = null;

        public FoldersProjectWriter(String[] templateList) {
            document = ProjectDOM.createDocument();
            insertStack(templateList);
        }

        public Document getDocument() {
            return document;
        }

        private void insertStack(String[] pdList) {
            stackNode = ProjectDOM.insertNode(document, document, TAG_TEMPLATE_FOLDERS);
            insertProjects(pdList, stackNode);
        }

        private void insertProjects(String[] pdList, Node parentNode) {
            for(int i = 0; i < pdList.length; i++) {
                Node node = ProjectDOM.insertNode(document, parentNode, TAG_FOLDER);
                ((Element)node).setAttribute(KEY_PATHNAME, pdList[i]);
            }
        }
    }


    /* change listener support */

    public static final void addChangeListener(ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    public static final void removeChangeListener(ChangeListener listener) {
        listeners.remove(ChangeListener.class, listener);
    }

    /**
     * The listener list holds class/listener pairs, hence the step of 2 starting at length-2. One
     * ChangeEvent is created lazily and reused for every notification; its source is a plain
     * Object, not this class.
     */
    public static void fireChangeEvent() {
        // Guaranteed to return a non-null array
        Object[] listenerList = listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listenerList.length-2; i>=0; i-=2) {
            if (listenerList[i] == ChangeListener.class) {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(new Object());
                ((ChangeListener)listenerList[i+1]).stateChanged(changeEvent);
            }
        }
    }

    /**
     * Cookie through which a node supplies its template folder.
     */
    public interface TemplateFolderCookie extends org.openide.nodes.Node.Cookie {
        /**
         * Returns the folder.
         */
        File getFolder();
    }

    /**
     * Read iconic annotation from specified template
     */
    public static Image getTemplateIcon(File dir) {
        return null;
    }

    /**
     * Read visible annotation from specified template
     */
    public static String getTemplateTitle(File dir) {
        // Join the template's data directory with template properties filename
        File projDataDir = new File(dir, Project.getProjectDataRoot());
        // A template's title comes from template.properties inside its project data root, not from
        // the template directory itself. getProp accepts a null file and then returns the default.
        File propFile =
            ProjectUtil.getLocalizedFile(projDataDir, TEMPLATE_PROPERTIES_FILE);

        // Compute a default title based on the template's sub-directory name
        String defaultTitle = dir.getName();

        // Grab title property value
        return getProp(propFile, "title", defaultTitle); //NOI18N
    }

    /**
     * Read visible annotation from specified template folder
     */
    public static String getTemplateFolderTitle(File dir) {
        // Join the template folder's data directory with template properties
        // filename
        File propFile =
            ProjectUtil.getLocalizedFile(dir, TEMPLATE_FOLDER_PROPERTIES_FILE);

        // Compute a default title based on the template folder's
        // sub-directory name
        String defaultTitle = dir.getName();

        // Grab title property value
        return getProp(propFile, "title", defaultTitle); //NOI18N
    }

    /**
     * Returns defVal when propFile is null or missing, cannot be read, lacks the key, or maps it
     * to an empty string; read errors are swallowed. Example: a file containing "title=" yields
     * the directory name as the title.
     */
    public static String getProp(File propFile, String key, String defVal) {
        String val = defVal;
        if (propFile != null && propFile.exists()) {
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(propFile));
                Properties props = new Properties();
                props.load(in);
                String _val = props.getProperty(key, val);
                if (_val != null && !_val.equals(""))
                    val = _val;
            } catch (Exception e) {
                // ignore all errors
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {}
                }
            }
        }

        return val;
    }
}
