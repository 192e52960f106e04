/*
 * Stand-in for the page and Java source data objects of the IDE's JSP and Java editor support:
 * named without the extension, opened (OpenCookie, EditorCookie) and saved in the editor.
 */
package org.netbeans.modules.editor;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.util.Lookup;

/**
 * <p>Data object of a page or a Java source.</p>
 */
public class SourceDataObject extends MultiDataObject {

    public SourceDataObject(FileObject pf, SourceDataLoader loader)
            throws DataObjectExistsException {
        super(pf, loader);
        registerEditor(pf.getMIMEType(), false);
    }

    public Lookup getLookup() {
        return getCookieSet().getLookup();
    }
}
