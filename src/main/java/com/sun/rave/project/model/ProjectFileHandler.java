package com.sun.rave.project.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Stack;

import org.openide.xml.EntityCatalog;
import org.openide.xml.XMLUtil;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a SAX parser-based implementation of the ProjectFile parser.
 *
 */

public class ProjectFileHandler
    extends DefaultHandler implements FileHandler {

    private Stack stack = null;
    private Project project = null;
    /**
     * Set once the closing project tag is seen. From then on, start and end events are ignored.
     */
    private boolean skipRemainder = false;
    private ArrayList libRefs = null;
    private ArrayList pkgRoots = null;
    private String rootDir = null;
    private Properties props = null;

    /**
     * A null props is replaced by an empty Properties object.
     */
    public ProjectFileHandler(Properties props) {
        // These lists are reused across readData calls and cleared at the start of each parse. The
        // getters return these same lists, so a later parse empties lists a caller still holds.
        libRefs = new ArrayList(3);
        pkgRoots = new ArrayList(3);
        if (props == null) {
            props = new Properties();
        }
        this.props = props;
    }

    public ArrayList getLibRefs() {
        return libRefs;
    }

    public ArrayList getPkgRoots() {
        return pkgRoots;
    }

    public ProjectFolder readData(InputStream is, File projectFile)
        throws SAXException, IOException {
        // getParentFile returns null for a path with fewer than two parent levels. That null would
        // throw here.
        rootDir = projectFile.getParentFile().getParentFile().getAbsolutePath();
        // All per-parse state is reset so the same handler can parse again.
        stack = new Stack();
        project = null;
        skipRemainder = false;
        libRefs.clear();
        pkgRoots.clear();
        getXMLParser().parse(new InputSource(is));
        // The descriptor is attached only after the whole document is parsed. This requires that a
        // project element was seen.
        project.setDescriptor(new ProjectDescriptor(projectFile.getAbsolutePath(), project));
        return project;
    }


    private XMLReader getXMLParser() throws SAXException {
        XMLReader parser = XMLUtil.createXMLReader();
        try {
            // Do not expand external general entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false); //NOI18N
        } catch (SAXException e) {
            // Feature not supported by this parser
        }
        parser.setContentHandler(this);
        // As error handler, DefaultHandler ignores recoverable errors. Fatal errors still throw.
        parser.setErrorHandler(this);
        parser.setEntityResolver(EntityCatalog.getDefault());
        return parser;
    }

    /**
     * Receive notification of the start of an element and build the
     * matching project structure object, which is pushed onto the stack.
     *
     * @param nameSpace The Namespace URI
     * @param name The local name
     * @param qname The qualified name
     * @param attrs The attributes attached to the element.
     * @exception SAXException if the element is not a known project file tag
     */
    public void startElement(String nameSpace, String name, String qname, Attributes attrs)
         throws SAXException {

        Object o = null;
        if (skipRemainder) {
            return;
        }
        
        if ("project".equals(qname)) { //NOI18N
            o = handleProject(attrs);
        } else if ("folder".equals(qname)) { //NOI18N
            o = handleFolder(attrs);
        } else if ("profile".equals(qname)) { //NOI18N
            o = handleProfile(attrs);
        } else if ("reference".equals(qname)) { //NOI18N
            o = handleReferences(attrs);
        } else if ("file".equals(qname)) { //NOI18N
            o = handleFile(attrs);
        } else if ("attr".equals(qname)) { //NOI18N
            o = handleAttr(attrs);
        } else if ("packageRoot".equals(qname)) { //NOI18N
            o = handlePackageRoot(attrs);
        }

        // Unrecognised tags abort the parse.
        if (o == null) {
            throw new SAXException("Illegal tag in Project file: " + qname); //NOI18N
        }

        // Every accepted element pushes exactly one object, even attr and packageRoot, so each
        // endElement pop stays balanced.
        stack.push(o);
    }

    private Object handleProject(Attributes attrs) {
        String type = attrs.getValue("type"); //NOI18N
        String name = attrs.getValue("name"); //NOI18N

        // The "type" attribute selects the class. Only the web app type produces a WebAppProject.
        if (type.equals(ProjectType.WEBAPP.getName())) {
            project = new WebAppProject(name, null);
        } else {
            project = new Project(name, null);
        }
        project.setType(type);
        project.setAbsolutePath(rootDir);
        return project;
    }

    /**
     * Try and instantiate a folder.
     * Note: a folder name of the format ${pattern} is assumed to be resolved
     * in the properties file as an actual package "pattern" to be used when 
     * creating folders.
     */
    private Object handleFolder(Attributes attrs) {
        GenericFolder f = null;
        // The enclosing element must be a folder or the project itself. Both are GenericFolders.
        GenericFolder parent = (GenericFolder)stack.peek();
        String name = attrs.getValue("name"); //NOI18N

        
        int firstIndex = name.indexOf('{');
        int lastIndex = name.lastIndexOf('}');
        // Example: "${package}" with package=com.acme.app becomes "com/acme/app". This creates the
        // nested folders com, acme and app, and the deepest one is returned. Nested elements and
        // attrs then apply to "app".
        if (firstIndex >= 0 && lastIndex >=0) {
            name = name.substring (firstIndex + 1, lastIndex);
            name = props.getProperty(name);
            name = name.replace('.', '/');
            String[] subDirs = name.split("/"); //NOI18N
            f = createSubFolder(subDirs, 0, parent);
        } else {
            f = new GenericFolder(attrs.getValue("name"), parent); //NOI18N
            parent.addItem(f);
        }
        return f;
    }

    /**
     * Given a series of package names, create those folders in the tree
     * @param names the array of names
     * @param index the current index within the array
     * @param parent the current parent in the folder hierarchy
     * @return the GenericFolder object that has been created.
     */
    private GenericFolder createSubFolder(String[] names, int index, GenericFolder parent) {
        // Each name becomes a child of the previous folder. Only the leaf is returned.
        GenericFolder f = new GenericFolder(names[index++], parent);
        parent.addItem(f);
        if (index < names.length) {
            return createSubFolder(names, index, f);
        }
        return f;
    }

    private Object handleProfile(Attributes attrs) {
        // A profile is valid only directly inside the project element.
        Project parent = (Project)stack.peek();
        Profile c = parent.createProfile(attrs.getValue("name"), parent);
        parent.addProfile(c);
        return c;
    }

    private Object handleReferences(Attributes attrs) {
        Reference r = null;
        Project parent = (Project)stack.peek();
        String refType = attrs.getValue("type");
        String refName = attrs.getValue("name");
        if (refType.equals(ReferenceType.LIBRARY.getName())) {
            r = new LibraryReference(refName, parent);
        } else if (refType.equals(ReferenceType.DATASOURCE.getName())) {
        
        } else if (refType.equals(ReferenceType.WEBSERVICE.getName())) {
        
        } else if (refType.equals(ReferenceType.PROJECT.getName())) {
        
        } else {
            // Unknown reference types are treated as library references.
            r = new LibraryReference(refName, parent);
        
        }
        if (r != null) {
            // References are only collected here. ProjectFactory adds them to the project after
            // the parse.
            libRefs.add(r);
        }
        // Data source, web service and project references have no model class: they are read
        // into a folder outside the project, so the rest of the file still loads.
        return (r != null) ? r : new GenericFolder(refName, null);
    }

    private Object handleFile(Attributes attrs) {
        GenericFolder parent = (GenericFolder)stack.peek();
        GenericFile f = new GenericFile(attrs.getValue("name"), parent);
        parent.addItem(f);
        return f;
    }

    private Object handleAttr(Attributes attrs) {
        // An attr applies to the enclosing item. That same item is pushed again, so after the pop
        // it is back on top.
        GenericItem s = (GenericItem)stack.peek();
        s.setProperty(attrs.getValue("name"), attrs.getValue("stringvalue"));
        return s;
    }
    
    private Object handlePackageRoot(Attributes attrs) {
        Project p = (Project)stack.peek();
        // Note: we need to hold on to the String until AFTER the project
        // has been parsed, so for now just hold the string in a collection.
        pkgRoots.add(attrs.getValue("name"));
        return p;
    }

    /**
     * Receive notification of the end of an element and pop its object
     * from the stack.  Everything after the closing project tag is ignored.
     *
     * @param nameSpace The Namespace URI
     * @param name The local name
     * @param qname The qualified name
     * @exception SAXException Any SAX exception
     */
    public void endElement(String nameSpace, String name, String qname)
        throws SAXException {
        if (skipRemainder) {
            return;
        }

        Object o = stack.peek();
        o = stack.pop();
        if (qname.equals("project")) { //NOI18N
            skipRemainder = true;
        }
    }
}
