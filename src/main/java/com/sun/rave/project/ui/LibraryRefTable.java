/*
 * Table of a library reference's class paths, with two checkbox columns for the "action_classpath"
 * and "action_copy" path actions and a column showing the symbolic path text. getPathList copies
 * the reference's class paths into a cached list, which initModel clears before rebuilding the
 * table. setCellValue edits the actions on the same path objects held in that list.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.SymbolicPath;

import java.util.ArrayList;

import org.openide.util.NbBundle;

public class LibraryRefTable extends AbstractRefTable {

    /**
     * Cache built by getPathList; null until first use and reset by initModel.
     */
    private ArrayList pathList = null;
    private LibraryReference libRef = null;

    protected String[] getColumnNames() {
        return new String[]{
            NbBundle.getMessage(LibraryEditor.class, "LBL_Design")
                                    , NbBundle.getMessage(LibraryEditor.class, "LBL_Deploy")
                                    , NbBundle.getMessage(LibraryEditor.class, "LBL_PathName")
                            };
    }

    protected String[] getColumnHints() {
        return new String[]{
            NbBundle.getMessage(LibraryEditor.class, "HINT_DesignTimeToggle")
                                    , NbBundle.getMessage(LibraryEditor.class, "HINT_RuntimeToggle")
                                    , NbBundle.getMessage(LibraryEditor.class, "HINT_LibraryPathName")
                            };
    }

    protected Class[] getColumnClasses() {
        return new Class[]{
            Boolean.class
                           , Boolean.class
                           , String.class
                              };
    }

    /**
     * Copies the paths in their original order; the list holds the reference's own path objects,
     * so cell edits change them directly.
     */
    public ArrayList getPathList() {
        if (pathList == null) {

            SymbolicPath[] paths = libRef.getClassPaths();
            pathList = new ArrayList(paths.length);

            for (int i = 0; i < paths.length; i++) {
                pathList.add(paths[i]);
            }
        }

        return pathList;
    }

    /**
     * A newly added path gets both actions, so both boxes start ticked.
     */
    protected void addPathActions(SymbolicPath path) {
        LibraryReference.addPathAction(path, "action_classpath");
        LibraryReference.addPathAction(path, "action_copy");
    }

    /**
     * Row values in the order of getColumnClasses: two Booleans read from the path's actions, then
     * its symbolic path string.
     */
    protected Object[] tableArrayFactory(SymbolicPath path) {

        Object[] arr = new Object[3];

        arr[0] = new Boolean(LibraryReference.isPathAction(path, "action_classpath"));
        arr[1] = new Boolean(LibraryReference.isPathAction(path, "action_copy"));
        arr[2] = (path.getSymbolicPath());

        return arr;
    }

    public void initModel(LibraryReference libRef) {
        super.initModel(libRef);

        // Clearing the cache first makes updateTableModel read the new reference's paths instead
        // of the old list.
        pathList = null;
        this.libRef = libRef;
        updateTableModel();
    }

    /**
     * The row indexes pathList, so getPathList must already have run; edits to column 2 are
     * ignored.
     */
    protected void setCellValue(Object value, int row, int col) {

        SymbolicPath path = (SymbolicPath) pathList.get(row);

        if (col == 0) {
            Boolean val = (Boolean) value;

            if (value.equals(Boolean.TRUE)) {
                LibraryReference.addPathAction(path, "action_classpath");
            } else {
                LibraryReference.removePathAction(path, "action_classpath");
            }
        } else if (col == 1) {

            Boolean val = (Boolean) value;

            if (value.equals(Boolean.TRUE)) {
                LibraryReference.addPathAction(path, "action_copy");
            } else {
                LibraryReference.removePathAction(path, "action_copy");
            }
        }
    }
}
