package com.sun.rave.project.ui;

import com.sun.rave.project.model.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.BeanInfo;
import java.io.IOException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.cookies.SaveCookie;
import org.openide.loaders.DataObject;
import org.openide.util.NbBundle;

/**
 * Asked before a project closes while files are modified. Lists the modified data objects and
 * offers to save them all, to discard the changes of them all, or to cancel the close.
 */
public class ExitDialog extends JPanel {

    private String saveAllString = NbBundle.getMessage(ExitDialog.class, "LBL_SaveAll");
    private String discardAllString = NbBundle.getMessage(ExitDialog.class, "LBL_DiscardAll");

    private DataObject[] modifiedList = null;

    private ExitDialog(Project project, DataObject[] modifiedList) {
        this.modifiedList = modifiedList;
        initComponents(project);
    }

    /**
     * Shows the dialog for the objects DataObject.getRegistry().getModified() lists now. Save All
     * saves each through its SaveCookie; Discard All marks each unmodified, so closing its editor
     * drops the changes without asking again. Returns false when the user cancels or closes the
     * dialog, or when a save fails (the failure is reported), so the project stays open.
     */
    public static boolean showDialog(Project project) {
        DataObject[] modified = DataObject.getRegistry().getModified();
        if (modified.length == 0) {
            return true;
        }
        ExitDialog panel = new ExitDialog(project, modified);
        DialogDescriptor desc = new DialogDescriptor(panel,
                NbBundle.getMessage(ExitDialog.class, "LBL_ExitDialogTitle"));
        desc.setOptions(new Object[] {
            panel.saveAllString, panel.discardAllString, DialogDescriptor.CANCEL_OPTION});
        Object ret = DialogDisplayer.getDefault().notify(desc);

        if (panel.saveAllString.equals(ret)) {
            return panel.saveAll();
        } else if (panel.discardAllString.equals(ret)) {
            panel.discardAll();
            return true;
        }
        return false;
    }

    private boolean saveAll() {
        for (int i = 0; i < modifiedList.length; i++) {
            SaveCookie sc = modifiedList[i].getCookie(SaveCookie.class);
            if (sc != null) {
                try {
                    sc.save();
                } catch (IOException e) {
                    ErrorManager.getDefault().notify(e);
                    return false;
                }
            }
        }
        return true;
    }

    private void discardAll() {
        for (int i = 0; i < modifiedList.length; i++) {
            modifiedList[i].setModified(false);
        }
    }

    private void initComponents(Project project) {
        setLayout(new BorderLayout(0, 6));
        setBorder(new EmptyBorder(10, 10, 0, 10));

        String name = (project != null) ? project.getName() : "";
        add(new JLabel(NbBundle.getMessage(ExitDialog.class, "MSG_ExitDialog", name)),
                BorderLayout.NORTH);

        JList list = new JList(modifiedList);
        list.setCellRenderer(new DataObjectCellRenderer());
        list.setVisibleRowCount(8);
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setPreferredSize(new Dimension(350, 150));
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Shows a data object by its node's display name and icon.
     */
    private static class DataObjectCellRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            DataObject dObj = (DataObject) value;
            super.getListCellRendererComponent(list, dObj.getNodeDelegate().getDisplayName(),
                    index, isSelected, cellHasFocus);
            setIcon(new ImageIcon(dObj.getNodeDelegate().getIcon(BeanInfo.ICON_COLOR_16x16)));
            return this;
        }
    }
}
