/*
 * Stand-in for the page and Java source data objects of the IDE's JSP and Java editor support:
 * named without the extension, opened (OpenCookie, EditorCookie) and saved in the editor. Renaming
 * a Java source renames the class it declares, as the IDE's Java support did.
 */
package org.netbeans.modules.editor;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import org.openide.cookies.EditorCookie;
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

    /**
     * Renames the file. In a Java source, the type named like the old file and its constructors
     * follow: each whole identifier of the old name becomes the new name, in the editor's
     * document, which is then saved (so an open editor shows the change).
     */
    protected FileObject handleRename(String name) throws IOException {
        String old = getPrimaryFile().getName();
        FileObject renamed = super.handleRename(name);
        if ("java".equals(renamed.getExt())) { // NOI18N
            EditorCookie editor = (EditorCookie)getCookie(EditorCookie.class);
            StyledDocument doc = editor.openDocument();
            try {
                String text = doc.getText(0, doc.getLength());
                String changed = Pattern.compile("(?<!\\p{javaJavaIdentifierPart})" + Pattern.quote(old) // NOI18N
                        + "(?!\\p{javaJavaIdentifierPart})").matcher(text).replaceAll(Matcher.quoteReplacement(name)); // NOI18N
                if (!changed.equals(text)) {
                    doc.remove(0, doc.getLength());
                    doc.insertString(0, changed, null);
                    editor.saveDocument();
                }
            } catch (BadLocationException e) {
                throw new IOException(e);
            }
        }
        return renamed;
    }
}
