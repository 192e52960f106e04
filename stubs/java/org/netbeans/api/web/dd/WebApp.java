/*
 * Stand-in for the IDE's web deployment descriptor API (org.netbeans.api.web.dd.WebApp): the
 * web-app root of a web.xml, kept as the DOM document of a schema2beans bean, so that the
 * platform's BaseBean.write writes it. The document is read again when the file has changed
 * since it was read.
 */
package org.netbeans.api.web.dd;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.netbeans.modules.schema2beans.BaseBean;
import org.netbeans.modules.schema2beans.GraphManager;
import org.netbeans.modules.schema2beans.Version;
import org.openide.filesystems.FileObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class WebApp extends BaseBean {

    private final FileObject fo;
    /** Modification time of the file when the document was read. */
    private long readTime;

    WebApp(FileObject fo) throws IOException, SAXException {
        super(new Vector(), new Version(Version.MAJVER, Version.MINVER, Version.PTCVER));
        this.fo = fo;
        read();
    }

    /**
     * Reads the file into the bean's document. The DTD a J2EE 1.3 web.xml names is not fetched.
     */
    private void read() throws IOException, SAXException {
        readTime = fo.lastModified().getTime();
        InputStream in = fo.getInputStream();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); // NOI18N
            Document doc = factory.newDocumentBuilder().parse(in);
            GraphManager gm = new GraphManager(this);
            gm.setXmlDocument(doc);
            setGraphManager(gm);
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw (IOException) new IOException(e.toString()).initCause(e);
        } finally {
            in.close();
        }
    }

    /**
     * The web-app element, read again first if the file has changed.
     */
    private Element root() {
        fo.refresh();
        if (fo.lastModified().getTime() != readTime) {
            try {
                read();
            } catch (Exception e) {
                throw new IllegalStateException(e.toString(), e);
            }
        }
        return graphManager().getXmlDocument().getDocumentElement();
    }

    Element createElement(String name) {
        return root().getOwnerDocument().createElement(name);
    }

    public ResourceRef[] getResourceRef() {
        Element[] elements = getChildren(root(), "resource-ref"); // NOI18N
        ResourceRef[] refs = new ResourceRef[elements.length];
        for (int i = 0; i < elements.length; i++) {
            refs[i] = new ResourceRef(elements[i]);
        }
        return refs;
    }

    public EjbRef[] getEjbRef() {
        Element[] elements = getChildren(root(), "ejb-ref"); // NOI18N
        EjbRef[] refs = new EjbRef[elements.length];
        for (int i = 0; i < elements.length; i++) {
            refs[i] = new EjbRef(elements[i]);
        }
        return refs;
    }

    public void addResourceRef(ResourceRef ref) {
        add(ref.element);
    }

    public void addEjbRef(EjbRef ref) {
        add(ref.element);
    }

    public void removeResourceRef(ResourceRef ref) {
        ref.element.getParentNode().removeChild(ref.element);
    }

    public void removeEjbRef(EjbRef ref) {
        ref.element.getParentNode().removeChild(ref.element);
    }

    /**
     * The welcome-file-list, or null when web.xml has none.
     */
    public WelcomeFileList getSingleWelcomeFileList() {
        Element[] elements = getChildren(root(), "welcome-file-list"); // NOI18N
        return elements.length == 0 ? null : new WelcomeFileList(elements[0]);
    }

    /**
     * Puts the element after the last one of the same name, or at the end of web-app.
     */
    private void add(Element element) {
        Element root = root();
        Element[] same = getChildren(root, element.getTagName());
        if (same.length == 0) {
            root.appendChild(element);
        } else {
            root.insertBefore(element, same[same.length - 1].getNextSibling());
        }
    }

    public void dump(StringBuffer str, String indent) {
        str.append(indent).append(root().getTagName());
    }

    /**
     * The child elements of parent with the given name, in document order.
     */
    static Element[] getChildren(Element parent, String name) {
        List list = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                list.add(n);
            }
        }
        return (Element[]) list.toArray(new Element[list.size()]);
    }

    /**
     * The trimmed text of parent's first child element with the given name, or null.
     */
    static String getText(Element parent, String name) {
        Element[] children = getChildren(parent, name);
        return children.length == 0 ? null : children[0].getTextContent().trim();
    }

    /**
     * Sets the text of parent's first child element with the given name, appending the element
     * when there is none; null removes it.
     */
    static void setText(Element parent, String name, String value) {
        Element[] children = getChildren(parent, name);
        Element child = children.length == 0 ? null : children[0];
        if (value == null) {
            if (child != null) {
                parent.removeChild(child);
            }
            return;
        }
        if (child == null) {
            child = parent.getOwnerDocument().createElement(name);
            parent.appendChild(child);
        }
        child.setTextContent(value);
    }
}
