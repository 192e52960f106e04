/*
 * Stand-in for the Ant build script loader of the NetBeans Ant integration module
 * (org-apache-tools-ant-module): gives build scripts a data object that carries an
 * AntProjectCookie. Registered in the Loaders/text/xml/Factories folder of
 * stubs/resources/META-INF/generated-layer.xml.
 */
package org.apache.tools.ant.module.api;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.UniFileLoader;

/**
 * <p>Recognizes Ant build scripts by name: <code>build.xml</code> and
 * <code>build-*.xml</code> (such as <code>build-impl.xml</code>).</p>
 */
public class AntScriptDataLoader extends UniFileLoader {
    private static final long serialVersionUID = 1L;  // used for serializable

    public AntScriptDataLoader() {
        super("org.apache.tools.ant.module.api.AntScriptDataObject"); // NOI18N
    }

    protected FileObject findPrimaryFile(FileObject fo) {
        String name = fo.getName();
        if (!fo.isFolder() && fo.getExt().equals("xml")
                && (name.equals("build") || name.startsWith("build-"))) {
            return fo;
        }
        return null;
    }

    protected MultiDataObject createMultiObject(FileObject primaryFile)
            throws DataObjectExistsException, IOException {
        return new AntScriptDataObject(primaryFile, this);
    }
}
