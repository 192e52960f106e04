/*
 * Stand-in for the IDE's web deployment descriptor API (org.netbeans.api.web.dd.DDProvider):
 * reads a web.xml into a WebApp, creates the references added to it, and gives the schema2beans
 * bean that writes the document back.
 */
package org.netbeans.api.web.dd;

import java.io.IOException;

import org.netbeans.modules.schema2beans.BaseBean;
import org.openide.filesystems.FileObject;
import org.xml.sax.SAXException;

public final class DDProvider {

    private static final DDProvider ddProvider = new DDProvider();

    private DDProvider() {
    }

    public static DDProvider getDefault() {
        return ddProvider;
    }

    /**
     * The root of the given web.xml; it follows later changes of the file.
     */
    public WebApp getDDRoot(FileObject fo) throws IOException, SAXException {
        return new WebApp(fo);
    }

    /**
     * The bean over the document of webApp: its write(OutputStream) writes the web.xml.
     */
    public static BaseBean getBaseBean(WebApp webApp) {
        return webApp;
    }

    /**
     * A new, empty resource-ref of webApp's document, not yet in it (see WebApp.addResourceRef).
     */
    public ResourceRef createResourceRef(WebApp webApp) {
        return new ResourceRef(webApp.createElement("resource-ref")); // NOI18N
    }

    /**
     * A new, empty ejb-ref of webApp's document, not yet in it (see WebApp.addEjbRef).
     */
    public EjbRef createEjbRef(WebApp webApp) {
        return new EjbRef(webApp.createElement("ejb-ref")); // NOI18N
    }
}
