/*
 * Stand-in for the IDE's Java support where it fills in file templates: it gave a template the
 * name of the Java package that the new file is created in, as ${package}. As in the IDE, a
 * project's Java package root is mounted as a filesystem of its own (ProjectFileSystem), so the
 * package of a folder is its path from the root of its filesystem: the folder "com/acme" of the
 * filesystem mounted at a project's src/java gives "com.acme", and that root itself gives the
 * default package "". Registered in META-INF/services; the platform's template scripting asks it
 * for the values of every template it fills.
 */
package org.netbeans.modules.java;

import java.util.Collections;
import java.util.Map;

import org.netbeans.api.templates.CreateDescriptor;
import org.netbeans.api.templates.CreateFromTemplateAttributes;
import org.openide.filesystems.FileObject;

public class JavaTemplateAttributes implements CreateFromTemplateAttributes {

    /**
     * The package of the target folder, e.g. "com.acme" for the folder "com/acme".
     */
    public Map<String, ?> attributesFor(CreateDescriptor desc) {
        FileObject folder = desc.getTarget();
        return Collections.singletonMap("package", folder.getPath().replace('/', '.'));
    }
}
