/*
 * Shows one column, the symbolic path text, for each source path of a library reference, on top of
 * AbstractRefTable. initModel stores the reference, drops any cached list and calls
 * updateTableModel. getPathList builds the list from libRef.getSourcePaths on the first call and
 * reuses it until the next initModel. Cells cannot be edited, and no per-path actions are added.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.SymbolicPath;

import java.util.ArrayList;

import org.openide.util.NbBundle;

/**
 * Table that displays the source paths associated with a library reference
 */
public class SourceRefTable extends AbstractRefTable {

    private ArrayList pathList = null;
    private LibraryReference libRef = null;

    protected String [] getColumnNames() {
        return new String [] {
            NbBundle.getMessage(LibraryEditor.class, "LBL_PathName")
        };
    }

    protected String [] getColumnHints() {
        return new String [] {
            NbBundle.getMessage(LibraryEditor.class, "HINT_SourcePathName")
        };
    }

    protected Class [] getColumnClasses() {
        return new Class [] {
            String.class
        };
    }

    /**
     * libRef must have been set through initModel before the first call.
     */
    public ArrayList getPathList() {
        if (pathList == null) {
            SymbolicPath [] paths = libRef.getSourcePaths();
            pathList = new ArrayList(paths.length);
            for (int i=0; i<paths.length; i++) {
                pathList.add(paths[i]);
            }
        }
        return pathList;
    }

    protected void addPathActions(SymbolicPath path) {
        // No actions for the source list.
    }

    protected Object [] tableArrayFactory(SymbolicPath path) {
        Object [] arr = new Object[1];
        arr[0] = path.getSymbolicPath();
        return arr;
    }

    public void initModel(LibraryReference libRef) {
        super.initModel(libRef);
        // Cleared so that the next getPathList reads the new reference's paths instead of
        // returning the previous list.
        pathList = null;
        this.libRef = libRef;
        updateTableModel();
    }

    protected void setCellValue(Object value, int row, int col) {
        // no editing on this table
    }

}
