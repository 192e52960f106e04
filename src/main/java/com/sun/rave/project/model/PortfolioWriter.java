package com.sun.rave.project.model;

import com.sun.rave.project.ProjectUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>XML writer for a portfolio.</p>
 */
public class PortfolioWriter implements AbstractWriter {

    private Document document = null;
    private Node portfolioNode = null;

    /**
     * <p>Constructor.</p>
     * @param portfolio a <code>Portfolio</code> instance.
     */
    public PortfolioWriter(Portfolio portfolio) {
        // The whole document is built once, here. Later changes to the portfolio do not reach
        // getDocument.
        document = ProjectDOM.createDocument();
        insertPortfolio(portfolio);
    }
    
    /**
     * <p>Returns the <code>Document</code> instance for the
     * in-memory representation of this portfolio.</p>
     * @return XML <code>Document</code> instance.
     */
    public Document getDocument() {
        return document;
    }
    
    // private
    
    /**
     * <p>Inserts the main XML <code>Node</code> for this portfolio.</p>
     * @param portfolio a <code>Portfolio</code> instance.
     */
    private void insertPortfolio(Portfolio portfolio) {
        // The root element carries the portfolio name, and the calls below add its children in
        // document order: attributes, then folders and files, then project references.
        portfolioNode = ProjectDOM.insertNode(document, document, 
            Portfolio.TAG_PORTFOLIO, Portfolio.KEY_NAME, 
            portfolio.getName());
        
        // insert attributes and sub folders
        insertAttrs(portfolio, portfolioNode);
        insertSubFolders(portfolio, portfolioNode);
        insertProjectRefs(portfolio, portfolioNode);
    }

    /**
     * <p>Inserts all contents under <code>parentFolder</code> into
     * <code>parentNode</code>, including any items and subfolders
     * within.</p>
     * @param parentFolder the current portfolio or project folder.
     * @param parentNode parent XML node.
     */
    private void insertSubFolders(GenericFolder parentFolder, Node parentNode) {
        // add all virtual folders and files to portfolio document
        Collection items = parentFolder.getContents();
        // Recurses through nested folders. Files get attributes only.
        for(Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            GenericItem item = (GenericItem)iterator.next();
            
            Node node = null;
            
            if(item.isFolder()) {
                node = ProjectDOM.insertNode(document, parentNode,  
                    Portfolio.TAG_FOLDER, Portfolio.KEY_NAME, 
                    item.getName());
                    
                // insert attributes
                insertAttrs(item, node);
            
                // insert subfolders
                insertSubFolders((GenericFolder)item, node);  
            } else {
                node = ProjectDOM.insertNode(document, parentNode, 
                    Portfolio.TAG_FILE, Portfolio.KEY_NAME, 
                    item.getName());
                // insert attributes
                insertAttrs(item, node);
            }
        }
    }
    
           
    /**
     * <p>Inserts any project refs in <code>parentNode</code>.</p>
     * @param portfolio the current portfolio.
     * @param parentNode parent XML node.
     */
    private void insertProjectRefs(Portfolio portfolio, Node parentNode) {
        // Projects are written in getProjects order.
        Project[] projects = portfolio.getProjects();
        for(int i = 0; i < projects.length; i++) {
        
            ProjectDescriptor descriptor =
                projects[i].getDescriptor();
            
            // if null, flag some kind of error, but not for save
            if(descriptor != null) {
                // The reference path is made relative to the portfolio's absolute path. That path
                // stays null unless setAbsolutePath was called.
                String projectPath = ProjectUtil.deriveRelativePath(
                    portfolio.getAbsolutePath(), descriptor.getName());
                
                Node node = ProjectDOM.insertNode(document, parentNode, 
                    Portfolio.TAG_PROJECTREF, Portfolio.KEY_NAME, 
                    projectPath);
                    
                insertAttrs(descriptor, node);
            }
        }
    }
  
    /**
     * <p>Inserts any properties stored by this item.</p>
     * @param item current generic item.
     * @param parentNode parent XML node.
     */
    private void insertAttrs(GenericItem item, Node parentNode) {
        Properties attributes = item.getProperties();
        // Items without properties get no attribute elements.
        if(attributes != null) {
            Set attrKeys = attributes.keySet();
            
            // Properties iterate in hash order, so attribute order in the XML is not insertion
            // order.
            for(Iterator keyIterator = attrKeys.iterator();
                keyIterator.hasNext(); ) {
                Object key = keyIterator.next();
                
                // don't persist rootDir
                if(key.equals("rootDir"))
                    continue;
 
                // Each value must be a String, or this cast throws ClassCastException and the
                // write stops.
                String attr = (String)attributes.get(key);
                
                // insert node
                Node node = ProjectDOM.insertNode(document, parentNode, 
                    Portfolio.TAG_ATTR, Portfolio.KEY_NAME, (String)key);
                // save name/value to node
                ((Element)node).setAttribute(Portfolio.KEY_STRINGVALUE, 
                    attr);
             }
         }
    }
}
