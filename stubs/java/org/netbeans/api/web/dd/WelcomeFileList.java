/*
 * Stand-in for the IDE's web deployment descriptor API (org.netbeans.api.web.dd.WelcomeFileList):
 * the welcome-file-list element of web.xml.
 */
package org.netbeans.api.web.dd;

import org.w3c.dom.Element;

public class WelcomeFileList {

    private final Element element;

    WelcomeFileList(Element element) {
        this.element = element;
    }

    public String[] getWelcomeFile() {
        Element[] files = WebApp.getChildren(element, "welcome-file"); // NOI18N
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getTextContent().trim();
        }
        return names;
    }

    /**
     * Replaces the welcome files with the given ones, in that order.
     */
    public void setWelcomeFile(String[] names) {
        Element[] files = WebApp.getChildren(element, "welcome-file"); // NOI18N
        for (int i = 0; i < files.length; i++) {
            element.removeChild(files[i]);
        }
        for (int i = 0; i < names.length; i++) {
            Element file = element.getOwnerDocument().createElement("welcome-file"); // NOI18N
            file.setTextContent(names[i]);
            element.appendChild(file);
        }
    }
}
