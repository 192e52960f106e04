package com.sun.rave.project.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <h4>Library References</h4>
 * A library reference is a set of one or more classpaths and documentation paths
 * and an optional source path.  The paths might be specified relative to one of the
 * predefined root paths, or might be absolute.  The set of one or more paths define
 * what classes and optional documentation will be available in the project/library
 * whose classpath schematic includes the library reference.
 * <p>
 *
 */

public class LibraryReference extends Reference {
    
    /** Library reference type. */
    private final static ReferenceType type = ReferenceType.LIBRARY;
    
    /** Library Reference file extension */
    public final static String FILE_EXTENSION = "xml";
    /**
     * Library Reference tags. The library reference file uses XML-like tags.
     * Tags are the elements found in a library reference file. They define the library reference.
     */
    /** Library reference element */
    public static final String   TAG_LIBRARY = "library";
    /** Library reference name */
    public static final String   TAG_NAME = "name";
    /** Library reference classpath */
    public static final String   TAG_CLASS = "class";
    /** Library reference path */
    public static final String   TAG_PATH = "path";
    /** Library reference source path */
    public static final String   TAG_SOURCE = "source";
    /** Library reference documentation path */
    public static final String   TAG_DOCUMENTATION = "documentation";
    /** Library reference dependency */
    public static final String   TAG_DEPENDENCY = "dependency";
    /** Library reference action */
    public static final String   TAG_ACTION = "action";
    /** Library reference action copy */
    public static final String   TAG_COPY = "copy";
    /** Library reference action classpath */
    public static final String   TAG_CLASSPATH = "classpath";
    /** Library reference status, if exist its value will be "required" which indicates
     * that this library should not be removed without implication.
     */
    public static final String   TAG_STATUS = "status";
    
    /**
     * These properties define actions associated with a library path. These can be defined
     * as properties in the library path SymbolicPath. The possible actions are "action_copy"
     * and "action_classpath".
     */
    /** Library reference copy */
    public static final String   TAG_ACTION_COPY = "action_copy";
    /** Library reference action classpath */
    public static final String   TAG_ACTION_CLASSPATH = "action_classpath";
    /** Library reference action copy value */
    public static final String   ACTION_COPY = "action_copy";
    /** Library reference action classpath value */
    public static final String   ACTION_CLASSPATH = "action_classpath";
    
    /**
     * Values
     */
    public static final String   VALUE_TRUE = "true";
    public static final String   VALUE_FALSE = "false";
    public static final String   VALUE_REQUIRED = "required";
    
    /** A set of classpath paths for a library reference */
    private ArrayList classPaths;
    
    /** A set of library documentation paths */
    private ArrayList documentationPaths;
    
    /** A set of library source paths used in the library reference */
    private ArrayList sourcePaths;
    
    /** A set of library reference dependencies */
    private ArrayList dependencyPaths;
    
    /** Creates a new instance of LibraryReference */
    public LibraryReference(String name, GenericItem parent) {
        super(name, parent);
        
        // Initial capacities only; the lists grow as paths are added.
        classPaths = new ArrayList(3);
        sourcePaths = new ArrayList(1);
        documentationPaths = new ArrayList(1);
        dependencyPaths = new ArrayList(1);
        // Even in the constructor this marks the nearest project modified, if the parent chain has
        // one.
        setDisplayName(name);
    }
    
    public LibraryReference(String name, GenericItem parent, ArrayList aClassPaths,
            ArrayList aDocPaths, ArrayList aSourcePaths) {
        // The given lists are stored, not copied, so later changes on either side are shared.
        // dependencyPaths keeps the empty list made by the other constructor.
        this(name, parent);
        classPaths = aClassPaths;
        documentationPaths = aDocPaths;
        sourcePaths = aSourcePaths;
    }
    
    public void copyFrom(Reference ref) {
        
        if (ref instanceof LibraryReference) {
            
            LibraryReference lref = (LibraryReference) ref;
            
            // The lists become shared with ref rather than copied.
            classPaths = lref.classPaths;
            sourcePaths = lref.sourcePaths;
            documentationPaths = lref.documentationPaths;
            dependencyPaths = lref.dependencyPaths;
            setSymbolicPath(lref.getSymbolicPath());
            setName(lref.getName());
            setDisplayName(lref.getDisplayName());
        }
    }
    
    public ReferenceType getType() {
        return type;
    }
    
    public SymbolicPath[] getClassPaths() {
        // Every stored element must be a SymbolicPath, otherwise toArray throws
        // ArrayStoreException.
        return (SymbolicPath[]) classPaths.toArray(new SymbolicPath[0]);
    }
    
    public SymbolicPath[] getDocPaths() {
        return (SymbolicPath[]) documentationPaths.toArray(new SymbolicPath[0]);
    }
    
    public void addClassPath(SymbolicPath sp) {
        classPaths.add(sp);
    }
    
    public void removeClassPath(SymbolicPath sp) {
        classPaths.remove(sp);
    }
    
    public SymbolicPath[] getSourcePaths() {
        return (SymbolicPath[]) sourcePaths.toArray(new SymbolicPath[0]);
    }
    
    public void addSourcePath(SymbolicPath sp) {
        sourcePaths.add(sp);
    }
    
    public void removeSourcePath(SymbolicPath sp) {
        sourcePaths.remove(sp);
    }
    
    public SymbolicPath[] getdocumentationPaths() {
        return (SymbolicPath[]) documentationPaths.toArray(new SymbolicPath[0]);
    }
    
    public void addADocPath(SymbolicPath sp) {
        documentationPaths.add(sp);
    }
    
    public void removeDocPath(SymbolicPath sp) {
        documentationPaths.remove(sp);
    }
    
    public SymbolicPath[] getdependencyPaths() {
        return (SymbolicPath[]) dependencyPaths.toArray(new SymbolicPath[0]);
    }
    
    public void addDependency(SymbolicPath sp) {
        dependencyPaths.add(sp);
    }
    
    public void removeDependency(SymbolicPath sp) {
        dependencyPaths.remove(sp);
    }
    
    // static library reference Utility methods:
    
    public static void addPathAction(SymbolicPath sp, String action) {
        // action is the property key, such as ACTION_COPY ("action_copy"), not the bare "copy"
        // used in the file.
        sp.setProperty(action, VALUE_TRUE);
    }
    
    public static void removePathAction(SymbolicPath sp, String action) {
        sp.removeProperty(action);
    }
    
    /**
     * Returns the value of the property specified as action, from the symbolicPath
     * sp. Returns null, if the property does not exist.
     */
    
    public static String getPathAction(SymbolicPath sp, String action) {
        return sp.getProperty(action);
    }
    
    public static boolean isPathAction(SymbolicPath sp, String action) {
        String s = getPathAction(sp, action);
        if (s == null) return false;
        
        // Only the exact string "true" counts; any other value, including "TRUE", gives false.
        return ((s.equals(VALUE_TRUE)) ? true : false);
    }
    
    public static SymbolicPath formPathInProjectScope(String refName) {
        // A null refName gives the references directory instead of a file; "Foo" gives Foo.xml
        // under the project references root.
        if (null == refName)
            return new SymbolicPath("{project.home}" + "/" +
                    com.sun.rave.project.model.Project.getReferencesRoot());
        
        return new SymbolicPath("{project.home}" + "/" +
                com.sun.rave.project.model.Project.getReferencesRoot() + "/" + refName +
                "." + FILE_EXTENSION);
    }
    
    public static SymbolicPath formPathInUserScope(String refName) {
        if (null == refName)
            return new SymbolicPath("{user.home}/lib/references");
        
        // For example "Foo" gives "{user.home}/lib/references/Foo.xml".
        return new SymbolicPath("{user.home}/lib/references/" + refName + "." + FILE_EXTENSION);
    }
    
    public static SymbolicPath formPathInToolsScope(String refName) {
        if (null == refName)
            return new SymbolicPath("{tools.home}/lib/references");
        
        return new SymbolicPath("{tools.home}/lib/references/" + refName + "." + FILE_EXTENSION);
    }
    
    public void setLock(boolean lock) {
        // Locked means the status property equals "required"; unlocking removes the property
        // rather than storing another value.
        if (lock == true) {
            // lock it, by setting the status txt to the LOCKED value.
            setProperty(TAG_STATUS, VALUE_REQUIRED);
        } else
            // unlock it, by removing the status element/property.
            removeProperty(TAG_STATUS);
    }
    
    public boolean isLocked() {
        // The "" default makes a missing status read as unlocked.
        return getProperty(TAG_STATUS, "").equals(VALUE_REQUIRED);
    }
    
    public void loadDefinitionFile(SymbolicPath spFile) throws IOException, DOMException {
        
        // Resolves against the nearest project folder; the cast throws ClassCastException if that
        // folder is not a Project.
        loadDefinitionFile((Project) getProjectFolder(), spFile);
    }
    
    public void loadDefinitionFile(Project pr, SymbolicPath spFile) throws IOException,
            DOMException {
        
        File f = new java.io.File(spFile.getResolvedPath(pr));
        Document doc = null;
        Node library = null;
        NodeList libChildrenLst = null;
        
        // A missing file throws IOException and leaves this reference unchanged.
        if (f.exists()) {
            // Parse a library reference file, and return a library reference object:
            
            doc = ProjectDOM.parse(f.getAbsolutePath());
            library = doc.getDocumentElement();
            // getAttr returns "" rather than null, so a library element without a name attribute
            // gives an empty name.
            setName(getAttr(library, TAG_NAME));
            setDisplayName(getName());
            setSymbolicPath(spFile);
            libChildrenLst = library.getChildNodes();
            
            if (libChildrenLst != null) {
                // parse the NodeList libChildrenLst, and create a library reference object:
                
                for (int i=0; i < libChildrenLst.getLength(); i++) {
                    Node childNode = libChildrenLst.item(i);
                    String nodeName = childNode.getNodeName();
                    
                    if (nodeName.equals(TAG_CLASS)) {
                        loadPaths(childNode.getChildNodes(), classPaths);
                    } else if (nodeName.equals(TAG_SOURCE)) {
                        loadPaths(childNode.getChildNodes(), sourcePaths);
                    } else if (nodeName.equals(TAG_DOCUMENTATION)) {
                        loadPaths(childNode.getChildNodes(), documentationPaths);
                    } else if (nodeName.equals(TAG_DEPENDENCY)) {
                        loadPaths(childNode.getChildNodes(), dependencyPaths);
                    }
                }
            }
        } else {
            throw new IOException("Library reference file " + f.getAbsolutePath() + " does not exist");
        }
    }
    
    private void loadPaths(NodeList pathList, ArrayList paths) throws DOMException {
        
        Node pathNode = null;
        
        for (int i=0; i < pathList.getLength(); i++) {
            
            pathNode = pathList.item(i);
            
            if (pathNode.getNodeName().equals(TAG_PATH)) {
                
                // A path element without a name attribute yields "" here, giving an empty
                // SymbolicPath.
                String path = getAttr(pathNode, TAG_NAME);
                
                if (path != null) {
                    SymbolicPath sp = new SymbolicPath(path);
                    paths.add(sp);
                    
                    // Both actions default to "false"; the action attribute then sets the listed
                    // ones to "true".
                    sp.setProperty(ACTION_COPY, VALUE_FALSE);
                    sp.setProperty(ACTION_CLASSPATH,VALUE_FALSE);
                    
                    // deal with its actions here if any:
                    
                    String actions = getAttr(pathNode, "action");
                    if (actions != null) {
                        // For example action="classpath,copy" sets action_classpath and
                        // action_copy to "true". Tokens are not trimmed, so "classpath, copy"
                        // yields the key "action_ copy", and unknown tokens become extra
                        // properties.
                        String[] actionItems = actions.split(",");
                        
                        for (int j=0; j < actionItems.length; j++) {
                            sp.setProperty("action_" + actionItems[j], VALUE_TRUE);
                        }
                    }
                }
            }
        }
    }
    
    private String getAttr(Node node, String attr) {
        
        // Never returns null: "" when the node has no attributes, lacks this one, or reading its
        // value throws.
        String attrVal = "";
        Node attrValNode = null;
        NamedNodeMap attrs = node.getAttributes();
        
        if (attrs != null) {
            attrValNode = attrs.getNamedItem(attr);
            if (attrValNode != null) {
                try {attrVal = attrValNode.getNodeValue();} catch (Exception exc) {}
            }
        }
        
        return attrVal;
    }
    
    public void writeDefinitionFile(SymbolicPath spFile) {
        
        AbstractWriter lrWriter = new LibRefProjectWriter(this);
        java.io.File outFile = new java.io.File(spFile.getResolvedPath((Project) getProjectFolder()));
        // Parent directories are created and any old file removed before writing.
        outFile.getParentFile().mkdirs();  // make sure directory exists
        outFile.delete();  // remove it in case it existed
        
        ProjectDOM.writeXml(outFile.getAbsolutePath(), lrWriter.getDocument());
    }
    
    private class LibRefProjectWriter implements AbstractWriter {
        
        private Document doc = null;
        
        private Node stackNode = null;
        
        /**
         * Paths come from the enclosing reference and only the name from lr; writeDefinitionFile
         * passes this, so both match.
         */
        public LibRefProjectWriter(LibraryReference lr) {
            
            doc = ProjectDOM.createDocument();
            insertRef(lr);
        }
        
        public Document getDocument() {
            
            return doc;
        }
        
        private void insertRef(LibraryReference lRef) {
            
            Node library = ProjectDOM.insertNode(doc, doc, TAG_LIBRARY, TAG_NAME, lRef.getName());
            insertPaths(library, TAG_CLASS, LibraryReference.this.classPaths);
            insertPaths(library, TAG_SOURCE, LibraryReference.this.sourcePaths);
            insertPaths(library, TAG_DOCUMENTATION, LibraryReference.this.documentationPaths);
            insertPaths(library, TAG_DEPENDENCY, LibraryReference.this.dependencyPaths);
        }
        
        private void insertPaths(Node parent, String parentName, ArrayList paths) {
            
            // An element is written for each category even when its list is empty.
            Node pathsParent = ProjectDOM.insertNode(doc, parent, parentName);
            Node path = null;
            for (int i=0; i < paths.size(); i++) {
                path = ProjectDOM.insertNode(doc, pathsParent, TAG_PATH);
                
                SymbolicPath sp = (SymbolicPath) paths.get(i);
                
                // deal with actions: <path name="..." action="classpath,copy">
                
                String action = "";
                
                if (sp.getProperty(ACTION_CLASSPATH, VALUE_FALSE).equals(VALUE_TRUE)) {
                    // substring(7) strips the "action_" prefix, so "action_classpath" gives
                    // "classpath", the form loadPaths reads back. Classpath is listed before copy.
                    action = ACTION_CLASSPATH.substring(7);
                }
                
                if (sp.getProperty(ACTION_COPY, VALUE_FALSE).equals(VALUE_TRUE)) {
                    if (!action.equals("")) action = action + ",";
                    action = action + ACTION_COPY.substring(7);
                }
                
                // Omitted when neither action is set; on reload both then default to false.
                if (!action.equals("")) ((Element) path).setAttribute("action", action);
                
                // next set the name:
                
                ((Element) path).setAttribute("name", sp.getSymbolicPath());
            }
        }
    }
}
