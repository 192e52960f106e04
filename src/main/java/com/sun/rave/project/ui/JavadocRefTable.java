/*
 * Shows a library reference's documentation paths as a read-only table with a single column of
 * symbolic path strings. initModel binds the reference, drops the cached list and rebuilds the
 * table model. getPathList lazily copies the reference's doc paths into the list that supplies the
 * rows.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.SymbolicPath;

import java.util.ArrayList;

import org.openide.util.NbBundle;

public class JavadocRefTable extends AbstractRefTable {

    private ArrayList pathList;
    private LibraryReference libRef;
    
    public JavadocRefTable() {
        pathList = null;
        libRef = null;
    }
    
    protected String[] getColumnNames() {
        return new String[] {
            NbBundle.getMessage(LibraryEditor.class, "LBL_PathName")
        };        
    }

    protected String[] getColumnHints() {
        return new String[] {
            NbBundle.getMessage(LibraryEditor.class, "HINT_LibraryPathName")
        };
    }
    
    protected Class[] getColumnClasses() {
        return new Class[] { 
            String.class 
        };
    }

    /**
     * Needs initModel to have run first, since libRef is null before that. The copy is cached
     * until the next initModel.
     */
    public ArrayList getPathList() {
        if (pathList == null) {
            SymbolicPath[] paths = libRef.getDocPaths();
            pathList = new ArrayList(paths.length);
            for (int i = 0; i < paths.length; ++i) {
                pathList.add(paths[i]);
            }
        }
        return pathList;
    }

    /**
     * Adds no per-path actions.
     */
    protected void addPathActions(SymbolicPath path) {
        // none.
    }

    /**
     * Each row holds one cell, the path's symbolic string.
     */
    protected Object[] tableArrayFactory(SymbolicPath path) {
        Object[] arr = new Object[1];
        arr[0] = path.getSymbolicPath();
        return arr;
    }

    /**
     * Clears the cached list before the rebuild, so the rows come from the newly bound reference
     * and not from the previous one.
     */
    public void initModel(LibraryReference libRef) {
        super.initModel(libRef);
        pathList = null;
        this.libRef = libRef;
        updateTableModel();
    }

    /**
     * Edits are ignored, because no cell in this table is editable.
     */
    protected void setCellValue(Object value, int row, int col) {
        // no editable cells
    }
}
