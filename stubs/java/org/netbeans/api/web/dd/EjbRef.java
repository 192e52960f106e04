/*
 * Stand-in for the IDE's web deployment descriptor API (org.netbeans.api.web.dd.EjbRef): an
 * ejb-ref element of web.xml. Setting its parts in the order ejb-ref-name, ejb-ref-type, home,
 * remote gives the order web.xml requires.
 */
package org.netbeans.api.web.dd;

import org.w3c.dom.Element;

public class EjbRef {

    final Element element;

    EjbRef(Element element) {
        this.element = element;
    }

    public String getEjbRefName() {
        return WebApp.getText(element, "ejb-ref-name"); // NOI18N
    }

    public void setEjbRefName(String name) {
        WebApp.setText(element, "ejb-ref-name", name); // NOI18N
    }

    public void setEjbRefType(String type) {
        WebApp.setText(element, "ejb-ref-type", type); // NOI18N
    }

    public void setHome(String home) {
        WebApp.setText(element, "home", home); // NOI18N
    }

    public void setRemote(String remote) {
        WebApp.setText(element, "remote", remote); // NOI18N
    }
}
