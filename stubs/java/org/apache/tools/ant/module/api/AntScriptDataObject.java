/*
 * Stand-in for the Ant build script data object of the NetBeans Ant integration module
 * (org-apache-tools-ant-module): carries the script's AntProjectCookie.
 */
package org.apache.tools.ant.module.api;

import java.io.File;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.util.Lookup;

/**
 * <p>Data object of an Ant build script.</p>
 */
public class AntScriptDataObject extends MultiDataObject {

    public AntScriptDataObject(FileObject pf, AntScriptDataLoader loader)
            throws DataObjectExistsException {
        super(pf, loader);
        getCookieSet().add(new AntProjectCookie() {
            public File getFile() {
                return FileUtil.toFile(getPrimaryFile());
            }
        });
    }

    public Lookup getLookup() {
        return getCookieSet().getLookup();
    }
}
