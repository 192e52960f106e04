package com.sun.rave.project.ui;

import com.sun.rave.project.ProjectUtil;
import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.SymbolicPath;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.openide.awt.JFileChooserRave;
import org.openide.util.NbBundle;

/**
 * Panel base of the path tables of the library editor (class, javadoc and source paths). The
 * subclass supplies the columns and the path list; each row is one SymbolicPath of that list,
 * shown through tableArrayFactory, and an edited cell goes back through setCellValue. The Add
 * button picks files or folders with a file chooser and appends them to the list in symbolic
 * form; Remove drops the selected rows. The list itself is what LibraryEditor builds the edited
 * reference from.
 */
public abstract class AbstractRefTable extends JPanel {

    /**
     * Null until initModel runs; the table shows no rows before that.
     */
    private LibraryReference libRef = null;
    private RefTableModel tableModel = null;

    /** Column header labels, one per column. */
    protected abstract String[] getColumnNames();

    /** Column header tool tips, one per column. */
    protected abstract String[] getColumnHints();

    /** Column classes, one per column; Boolean columns are editable check boxes. */
    protected abstract Class[] getColumnClasses();

    /** The SymbolicPath list the rows show, in row order. */
    public abstract ArrayList getPathList();

    /** Sets the path actions a newly added path starts with. */
    protected abstract void addPathActions(SymbolicPath path);

    /** The cell values of one row, matching getColumnClasses. */
    protected abstract Object[] tableArrayFactory(SymbolicPath path);

    /** Applies an edited cell value to the path of that row. */
    protected abstract void setCellValue(Object value, int row, int col);

    public AbstractRefTable() {
        initComponents();
    }

    /**
     * Remembers the reference whose project added paths are made relative to. Subclasses call
     * this first, then reset their path list and call updateTableModel.
     */
    public void initModel(LibraryReference libRef) {
        this.libRef = libRef;
    }

    /**
     * Rereads every row from getPathList.
     */
    public void updateTableModel() {
        tableModel.fireTableDataChanged();
    }

    /**
     * The table and its buttons follow the panel, so a locked reference cannot be edited.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        table.setEnabled(enabled);
        addButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
    }

    /**
     * The chooser starts in the folder the library editor last browsed, or else in the project
     * folder. Each chosen file or folder is added in symbolic form with the subclass's initial
     * path actions.
     */
    private void addButtonActionPerformed(ActionEvent evt) {
        Project project = libRef.getProject();

        JFileChooser chooser = JFileChooserRave.getJFileChooser();
        // The chooser is shared, so filters and views left by other users are cleared.
        chooser.resetChoosableFileFilters();
        chooser.setFileView(null);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(true);
        chooser.setDialogTitle(NbBundle.getMessage(AbstractRefTable.class, "LBL_SelectPath"));
        if (LibraryEditor.fileChooserDir != null) {
            chooser.setCurrentDirectory(LibraryEditor.fileChooserDir);
        } else if (project != null) {
            chooser.setCurrentDirectory(new File(project.getAbsolutePath()));
        }

        int returnVal = chooser.showOpenDialog(this);
        LibraryEditor.fileChooserDir = chooser.getCurrentDirectory();
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File[] files = chooser.getSelectedFiles();
        // Some look and feels leave the multiple selection empty when one file was picked.
        if (files == null || files.length == 0) {
            files = new File[] { chooser.getSelectedFile() };
        }
        ArrayList pathList = getPathList();
        for (int i = 0; i < files.length; i++) {
            if (files[i] == null) {
                continue;
            }
            SymbolicPath path = ProjectUtil.deriveSymbolicPath(files[i], project);
            addPathActions(path);
            pathList.add(path);
        }
        updateTableModel();
    }

    /**
     * Removes the selected rows, last first so the earlier indices stay valid.
     */
    private void removeButtonActionPerformed(ActionEvent evt) {
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        int[] rows = table.getSelectedRows();
        ArrayList pathList = getPathList();
        for (int i = rows.length - 1; i >= 0; i--) {
            pathList.remove(rows[i]);
        }
        updateTableModel();
    }

    private void initComponents() {
        tableModel = new RefTableModel();
        table = new JTable(tableModel);
        table.setTableHeader(new HintTableHeader(table.getColumnModel()));
        JScrollPane scrollPane = new JScrollPane(table);
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        addButton = new JButton(NbBundle.getMessage(AbstractRefTable.class, "LBL_AddPath"));
        removeButton = new JButton(NbBundle.getMessage(AbstractRefTable.class, "LBL_RemoveButton"));

        // Check box columns only need the width of their header.
        Class[] classes = getColumnClasses();
        for (int i = 0; i < classes.length; i++) {
            if (classes[i] == Boolean.class) {
                table.getColumnModel().getColumn(i).setMaxWidth(
                    table.getFontMetrics(table.getFont()).stringWidth(getColumnNames()[i]) + 20);
            }
        }

        setLayout(new BorderLayout(6, 0));
        add(scrollPane, BorderLayout.CENTER);

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        buttonPanel.add(addButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        buttonPanel.add(removeButton, gridBagConstraints);
        add(buttonPanel, BorderLayout.EAST);
    }

    /**
     * One row per entry of getPathList. Only Boolean columns can be edited.
     */
    private class RefTableModel extends AbstractTableModel {

        public int getRowCount() {
            return (libRef == null) ? 0 : getPathList().size();
        }

        public int getColumnCount() {
            return getColumnNames().length;
        }

        public String getColumnName(int col) {
            return getColumnNames()[col];
        }

        public Class getColumnClass(int col) {
            return getColumnClasses()[col];
        }

        public boolean isCellEditable(int row, int col) {
            return getColumnClasses()[col] == Boolean.class;
        }

        public Object getValueAt(int row, int col) {
            SymbolicPath path = (SymbolicPath) getPathList().get(row);
            return tableArrayFactory(path)[col];
        }

        public void setValueAt(Object value, int row, int col) {
            setCellValue(value, row, col);
            fireTableCellUpdated(row, col);
        }
    }

    /**
     * Shows the column hint as the header's tool tip.
     */
    private class HintTableHeader extends JTableHeader {

        public HintTableHeader(TableColumnModel columnModel) {
            super(columnModel);
            // A tool tip text must be set for the header to be asked for tips at all.
            setToolTipText("");
        }

        public String getToolTipText(MouseEvent e) {
            int col = columnAtPoint(e.getPoint());
            if (col < 0) {
                return null;
            }
            return getColumnHints()[getColumnModel().getColumn(col).getModelIndex()];
        }
    }

    // Variables declaration
    private JTable table;
    private JButton addButton;
    private JButton removeButton;
}
