/*
 * Stand-in for the IDE's property editor of java.io.File, which the IDE registered for File
 * properties at startup (the host start class registers this one): a property sheet shows a file
 * as its path, and a path typed in the sheet becomes the file. Its custom editor is a file chooser
 * (the New wizard's target folder shows it), where only folders are offered when the property asks
 * for directories and no files.
 */
package org.netbeans.beaninfo.editors;

import java.awt.Component;
import java.beans.FeatureDescriptor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;
import java.io.File;

import javax.swing.JFileChooser;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;

public class FileEditor extends PropertyEditorSupport implements ExPropertyEditor {

    /** The property's "directories" and "files" attributes ask for folders only. */
    private boolean directoriesOnly = false;

    public String getAsText() {
        return getValue() == null ? "" : ((File)getValue()).getPath();
    }

    public void setAsText(String text) {
        setValue(new File(text));
    }

    public void attachEnv(PropertyEnv env) {
        FeatureDescriptor d = env.getFeatureDescriptor();
        directoriesOnly = Boolean.TRUE.equals(d.getValue("directories")) // NOI18N
            && Boolean.FALSE.equals(d.getValue("files")); // NOI18N
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    /** A chooser without buttons of its own, on the value; the file picked becomes the value. */
    public Component getCustomEditor() {
        final JFileChooser chooser = new JFileChooser();
        chooser.setControlButtonsAreShown(false);
        if (directoriesOnly) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        if (getValue() != null) {
            chooser.setSelectedFile((File)getValue());
        }
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY,
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (chooser.getSelectedFile() != null) {
                        setValue(chooser.getSelectedFile());
                    }
                }
            });
        return chooser;
    }
}
