/*
 * Stand-in for the IDE host's TemplateFilterCookie: the cookie a folder node gives to say which
 * templates (paths in the system filesystem, such as "Templates/Classes/Class.java") may be
 * created in it.
 */
package org.openide.cookies;

import org.openide.nodes.Node;

public class TemplateFilterCookie implements Node.Cookie {

    /** The template folders and templates the folder offers. */
    private final String[] templates;

    public TemplateFilterCookie(String[] templates) {
        this.templates = templates;
    }
}
