/*
 * Serializes a Project into a new XML DOM document during construction; save then writes
 * getDocument() to disk. The root "project" element gets the project's name and type tag, followed
 * by its attributes, its folder tree, its profiles and its references. These become child elements
 * named "attr", "folder" or "file", "profile" and "reference". Every item's properties become
 * "attr" children carrying the value in "stringvalue".
 */
package com.sun.rave.project.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProjectWriter implements AbstractWriter {
    
    private Document document = null;
    private Node projectNode = null;
    
    /** Creates a new instance of ProjectWriter */
    public ProjectWriter(Project project) {
        document = ProjectDOM.createDocument();
        // The document is complete once the constructor returns.
        insertProject(project);
    }
    
    
    /**
     * Getter for property document.
     * @return Value of property document.
     */
    public Document getDocument() {
        return document;
    }
    
    private void insertProject(Project project) {
        projectNode = ProjectDOM.insertNode(document, document, "project", "name", project.getName());
        ((Element)projectNode).setAttribute("type", project.getType().getName());
        
        insertAttrs(project, projectNode);
        insertSubFolders(project, projectNode); // Insert recursively
        insertProfiles(project,  projectNode);
        insertReferences(project, projectNode);
    }
    
    /**
     * Recurses depth first: a folder element is filled with its children before insertAttrs adds
     * the folder's own attr elements. The cast relies on isFolder() being true only for
     * GenericFolder instances.
     */
    private void insertSubFolders(GenericFolder parentFolder, Node parentNode) {
        Collection items = parentFolder.getContents();
        Iterator i = items.iterator();
        while (i.hasNext()) {
            GenericItem item = (GenericItem)i.next();
            Node node = null;
            if (item.isFolder()) {
                node = ProjectDOM.insertNode(document, parentNode, "folder", "name", item.getName());
                insertSubFolders((GenericFolder)item, node); // Insert recursively
            } else {
                node = ProjectDOM.insertNode(document, parentNode, "file", "name", item.getName());
            }
            insertAttrs(item, node);
        }
    }
    
    private void insertReferences(Project project, Node parentNode) {
        Reference[] references = project.getReferences();
           
        // Write reference nodes
        for (int i = 0; i < references.length; i++) {
            Reference ref = references[i];
            Node node = ProjectDOM.insertNode(document, parentNode, "reference", "name", ref.getName());
                  ((Element)node).setAttribute("type", ref.getType().getName());
            insertAttrs(ref, node);
            
            // Special handling for library definition files
            if (ref instanceof LibraryReference) {
                // Building the DOM also writes a library's definition file, but only when its path
                // is symbolic, starting with "{project.home}" or "{user.home}".
                String path = ref.getProperty("path");
                if (path != null && (path.startsWith("{project.home}") || path.startsWith("{user.home}")))
                    ((LibraryReference)ref).writeDefinitionFile(new SymbolicPath(path));
            }
        }
    }
    
    private void insertProfiles(Project project, Node parentNode) {
        Profile[] profiles = project.getProfiles();
           
        // Write profile nodes
        for (int i = 0; i < profiles.length; i++) {
            Profile config = profiles[i];
            Node node = ProjectDOM.insertNode(document, parentNode, "profile", "name", config.getName());
            insertAttrs(config, node);
        }
    }
    
    private void insertAttrs(GenericItem item, Node parentNode) {
        
        // A null property set writes nothing. Every value must be a String because of the cast,
        // and key order follows the Properties hash table, not insertion order.
        Properties attributes = item.getProperties();
        if (attributes != null) {
            Set attrKeys = attributes.keySet();
            Iterator keyIterator = attrKeys.iterator();
            while (keyIterator.hasNext()) {
                Object key = keyIterator.next();
                String attr = (String)attributes.get(key);
                Node node = ProjectDOM.insertNode(document, parentNode, "attr", "name", (String)key);
                ((Element)node).setAttribute("stringvalue", attr);
            }
        }
    }
}
