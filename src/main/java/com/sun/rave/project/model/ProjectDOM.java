package com.sun.rave.project.model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.openide.ErrorManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers shared by the writers and readers of the module's XML files:
 * project files, portfolios, library definitions and the recently used and
 * template folder lists.
 */
public class ProjectDOM {
    
    private ProjectDOM() {
    }
    
    /**
     * Create a new, empty document.
     *
     * @return The new document, null if no DOM implementation is available.
     */
    public static Document createDocument() {
        Document document = null;
        try {
            document = newDocumentBuilder().newDocument();
        } catch (Exception e) {
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
        }
        return document;
    }
    
    /**
     * Parse an XML file.
     *
     * @param path The path of the file.
     * @return The document, null if the file cannot be read or parsed.
     */
    public static Document parse(String path) {
        Document document = null;
        try {
            document = newDocumentBuilder().parse(new File(path));
        } catch (Exception e) {
            // Reported only; the callers treat a null document as an unreadable file.
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
        }
        return document;
    }
    
    /**
     * Write a document to a file, in UTF-8 and indented. An existing file is
     * replaced. A failure is reported through the ErrorManager.
     *
     * @param path The path of the file.
     * @param document The document to write.
     */
    public static void writeXml(String path, Document document) {
        OutputStream out = null;
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //NOI18N
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //NOI18N
            transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //NOI18N
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //NOI18N
            out = new FileOutputStream(path);
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (Exception e) {
            ErrorManager.getDefault().notify(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    ErrorManager.getDefault().notify(e);
                }
            }
        }
    }
    
    /**
     * Append a new element to a node.
     *
     * @param document The document that owns the new element.
     * @param parent The node the element is appended to (the document itself
     *        for the root element).
     * @param tag The element name.
     * @return The new element.
     */
    public static Node insertNode(Document document, Node parent, String tag) {
        Element element = document.createElement(tag);
        parent.appendChild(element);
        return element;
    }
    
    /**
     * Append a new element with one attribute to a node.
     *
     * @param document The document that owns the new element.
     * @param parent The node the element is appended to (the document itself
     *        for the root element).
     * @param tag The element name.
     * @param attrName The attribute name.
     * @param attrValue The attribute value.
     * @return The new element.
     */
    public static Node insertNode(Document document, Node parent, String tag, String attrName, String attrValue) {
        Element element = (Element) insertNode(document, parent, tag);
        element.setAttribute(attrName, attrValue);
        return element;
    }
    
    private static DocumentBuilder newDocumentBuilder() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }
}
