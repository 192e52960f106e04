/*
 * Stand-in for the data loaders of the IDE's JSP and Java editor support: a page (.jsp, .jspf)
 * or a Java source (.java) is a data object named without its extension, as those loaders named
 * it (the page "Page1.jsp" is "Page1"; renaming it to "Home" gives "Home.jsp"), which can be
 * opened in the editor, with the actions those loaders gave their nodes. Registered for the MIME
 * types text/x-jsp and text/x-java, which the same support gave those extensions, in
 * stubs/resources/META-INF/generated-layer.xml.
 */
package org.netbeans.modules.editor;

import java.io.IOException;

import org.openide.actions.CopyAction;
import org.openide.actions.CutAction;
import org.openide.actions.DeleteAction;
import org.openide.actions.OpenAction;
import org.openide.actions.PropertiesAction;
import org.openide.actions.RenameAction;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.ExtensionList;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.UniFileLoader;
import org.openide.util.actions.SystemAction;

/**
 * <p>Recognizes pages and Java sources by extension.</p>
 */
public class SourceDataLoader extends UniFileLoader {
    private static final long serialVersionUID = 1L;  // used for serializable

    public SourceDataLoader() {
        super("org.netbeans.modules.editor.SourceDataObject"); // NOI18N
    }

    protected void initialize() {
        super.initialize();
        ExtensionList list = new ExtensionList();
        list.addExtension("jsp"); // NOI18N
        list.addExtension("jspf"); // NOI18N
        list.addExtension("java"); // NOI18N
        setExtensions(list);
    }

    /** Open; Cut, Copy; Delete, Rename; Properties. */
    protected SystemAction[] defaultActions() {
        return new SystemAction[] {
            SystemAction.get(OpenAction.class),
            null,
            SystemAction.get(CutAction.class),
            SystemAction.get(CopyAction.class),
            null,
            SystemAction.get(DeleteAction.class),
            SystemAction.get(RenameAction.class),
            null,
            SystemAction.get(PropertiesAction.class),
        };
    }

    protected MultiDataObject createMultiObject(FileObject primaryFile)
            throws DataObjectExistsException, IOException {
        return new SourceDataObject(primaryFile, this);
    }
}
