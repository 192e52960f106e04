/*
 * Table model for the locale settings table. Each row is a four-value list: a Boolean default
 * flag, then the language, country and encoding strings, in the same order as the table's column
 * indexes. Reads outside the data return an empty string instead of failing. Cell writes fire
 * update events that the table reacts to, while adding and removing rows fire no events, so the
 * caller must refresh the view.
 */
package com.sun.rave.project.settings.panels;

import java.util.ArrayList;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

import org.openide.util.NbBundle;

public class LocaleConfigTableModel extends AbstractTableModel {

    private String[] columnNames = {NbBundle.getMessage(
        com.sun.rave.project.settings.panels.LocaleConfigTableModel.class,
        "HDR_Default"),
                                    NbBundle.getMessage(
        com.sun.rave.project.settings.panels.LocaleConfigTableModel.class,
        "HDR_Language"),
                                    NbBundle.getMessage(
        com.sun.rave.project.settings.panels.LocaleConfigTableModel.class,
        "HDR_Country"),
                                    NbBundle.getMessage(
        com.sun.rave.project.settings.panels.LocaleConfigTableModel.class,
        "HDR_Encoding")};

    // The model will build an ArrayList for each row in a table. Each column
    // value is an Object in each inner ArrayList
    private ArrayList rowList;

    /** Creates new LocaleConfigTableModel */
    public LocaleConfigTableModel() {
        this(null);
    }

    public LocaleConfigTableModel(ArrayList data) {

        // With no data, the model starts from four sample rows, and only the first is marked as
        // the default; a given list is stored itself, not copied.
        if (data == null) {
            rowList = getDefaultData();
        } else {
            rowList = data;
        }
    }
    // Provide default data set.
    // Set the members of each newly-created table row array list.

    private ArrayList getDefaultData() {

        ArrayList aRowList = new ArrayList();

        ArrayList aRowList1 = new ArrayList();
        aRowList1.add(new Boolean(true));
        aRowList1.add(new String("en"));
        aRowList1.add(new String("US"));
        aRowList1.add(new String("ISO-8859-1"));
        aRowList.add(aRowList1);

        ArrayList aRowList2 = new ArrayList();
        aRowList2.add(new Boolean(false));
        aRowList2.add(new String("ja"));
        aRowList2.add(new String("JP"));
        aRowList2.add(new String("Shift_JIS"));
        aRowList.add(aRowList2);

        ArrayList aRowList3 = new ArrayList();
        aRowList3.add(new Boolean(false));
        aRowList3.add(new String("zh"));
        aRowList3.add(new String("CN"));
        aRowList3.add(new String("UTF-8"));
        aRowList.add(aRowList3);

        ArrayList aRowList4 = new ArrayList();
        aRowList4.add(new Boolean(false));
        aRowList4.add(new String("zh"));
        aRowList4.add(new String("TW"));
        aRowList4.add(new String("Big5"));
        aRowList.add(aRowList4);

        return aRowList;
    }
    // Build a new row from the default locale and the VM encoding.
    // The row is the default only if the table is empty.

    private ArrayList getNewRowData() {

        ArrayList aRowList = new ArrayList();

        // The new row is marked as the default only when the table is empty, so adding a row to a
        // non-empty table never makes a second default.
        aRowList.add(new Boolean((getRowCount() < 1)));
        aRowList.add(Locale.getDefault().getLanguage());
        aRowList.add(Locale.getDefault().getCountry());
        aRowList.add(getVMDefaultEncoding());

        return aRowList;
    }

    protected String getVMDefaultEncoding() {

        // The JVM's file.encoding property is used, and ISO-8859-1 is the fixed fallback if it is
        // missing or empty.
        String VMdefaultEncoding = System.getProperty("file.encoding");
        if (VMdefaultEncoding == null || VMdefaultEncoding.length() < 1) {
            // Do hard-coded default
            VMdefaultEncoding = "ISO-8859-1";
        }
        return VMdefaultEncoding;
    }

    public int getRowCount() {

        return (rowList == null ? 0 : this.rowList.size());
    }

    public int getColumnCount() {

        return columnNames.length;
    }

    public String getColumnName(int col) {

        return columnNames[col];
    }

    public boolean isCellEditable(int nRow, int nCol) {

        return true;
    }

    /**
     * The class is taken from the value in row 0, so with rows present the default column reports
     * Boolean; on an empty table getValueAt returns an empty string and every column reports
     * String.
     */
    public Class getColumnClass(int column) { return this.getValueAt(0, column).getClass(); }

    public Object getValueAt(int nRow, int nCol) {

        // A row outside 0..getRowCount()-1, or a column past the end of that row's list, yields an
        // empty string rather than an exception.
        if (nRow >= 0 && nRow < getRowCount()) {
            ArrayList rowObj = (ArrayList)rowList.get(nRow);
            Object valObj = null;
            if (nCol >= 0 && nCol < rowObj.size()) {
                valObj = rowObj.get(nCol);
            } else {
                valObj = "";
            }
            return valObj;
        }
        return "";
    }

    public void setValueAt(Object val, int row, int col) {

        // Writes to rows that do not exist are ignored; the update event lets the table re-check
        // the default column and sync the project settings.
        if (row < 0 || row >= this.getRowCount())
            return;
        ArrayList rowObj = (ArrayList)rowList.get(row);
        rowObj.set(col, val);
        this.fireTableCellUpdated(row, col);
    }

    public void setData(int oRow, ArrayList oRowData) {

        // The row list is inserted as is and no model event is fired, so setElements repaints the
        // table itself afterwards.
        this.rowList.add(oRow, oRowData);
    }

    public void setData(ArrayList oRowData) {

        this.rowList.add(oRowData);
    }

    public int insertRow(int selectedRow) {

        // A negative or too-large selection, such as -1 when nothing is selected, appends the row:
        // with three rows it goes in at index 3, and 3 is returned for the caller to select.
        if (selectedRow < 0 || selectedRow >= this.rowList.size()) {
            selectedRow = this.rowList.size();
        }
        this.rowList.add(selectedRow, getNewRowData());
        return selectedRow;
    }

    public void removeRow(int selectedRow) {

        this.rowList.remove(selectedRow);
    }

    public void clearList() {

        rowList.clear();
    }
}
