/*
 * Stand-in for the IDE's web deployment descriptor API (org.netbeans.api.web.dd.ResourceRef):
 * a resource-ref element of web.xml. Setting its parts in the order description, res-ref-name,
 * res-type, res-auth gives the order web.xml requires.
 */
package org.netbeans.api.web.dd;

import org.w3c.dom.Element;

public class ResourceRef {

    final Element element;

    ResourceRef(Element element) {
        this.element = element;
    }

    public String getResRefName() {
        return WebApp.getText(element, "res-ref-name"); // NOI18N
    }

    public void setDescription(String description) {
        WebApp.setText(element, "description", description); // NOI18N
    }

    public void setResRefName(String name) {
        WebApp.setText(element, "res-ref-name", name); // NOI18N
    }

    public void setResType(String type) {
        WebApp.setText(element, "res-type", type); // NOI18N
    }

    public void setResAuth(String auth) {
        WebApp.setText(element, "res-auth", auth); // NOI18N
    }
}
