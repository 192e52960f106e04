package com.sun.rave.project.ui;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbBundle;

/**
 * Asked when a resource is added to a web form and a different file of the same name is already
 * in the target folder. The user either names a new file in that folder (a free name is
 * proposed) or cancels, which keeps the existing file.
 */
public class AddResourceOverwriteDialog extends JPanel {

    private File target = null;
    private File file = null;

    /**
     * @param target the existing file the resource would have been copied to
     */
    public AddResourceOverwriteDialog(File target) {
        this.target = target;
        this.file = target;
        initComponents();
    }

    /**
     * Shows the dialog modally. OK takes the typed name in the target's folder; Cancel or
     * closing keeps the existing target.
     */
    public void showDialog() {
        DialogDescriptor desc = new DialogDescriptor(this,
                NbBundle.getMessage(AddResourceOverwriteDialog.class, "LBL_AddResourceOverwrite"));
        Object ret = DialogDisplayer.getDefault().notify(desc);
        if (ret == DialogDescriptor.OK_OPTION) {
            file = new File(target.getParentFile(), nameField.getText().trim());
        } else {
            file = target;
        }
    }

    /**
     * The file the resource goes to. When it exists, it is the file to link to instead of
     * copying; it is the existing target unless the user chose another name.
     */
    public File getFile() {
        return file;
    }

    /**
     * First of name_1.ext, name_2.ext, ... not present in the target's folder.
     */
    private String findAvailableName() {
        String name = target.getName();
        String ext = "";
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            ext = name.substring(dot);
            name = name.substring(0, dot);
        }
        File dir = target.getParentFile();
        int count = 1;
        String testName = name + "_" + count + ext;
        while (new File(dir, testName).exists()) {
            count++;
            testName = name + "_" + count + ext;
        }
        return testName;
    }

    private void initComponents() {
        setLayout(new BorderLayout(0, 6));
        setBorder(new EmptyBorder(10, 10, 0, 10));

        messageLabel = new JLabel(NbBundle.getMessage(AddResourceOverwriteDialog.class,
                "MSG_AddResourceOverwrite", target.getName(), target.getParent()));
        add(messageLabel, BorderLayout.NORTH);

        JPanel namePanel = new JPanel(new BorderLayout(6, 0));
        nameLabel = new JLabel(NbBundle.getMessage(AddResourceOverwriteDialog.class,
                "LBL_NewFileName"));
        namePanel.add(nameLabel, BorderLayout.WEST);
        nameField = new JTextField(findAvailableName(), 25);
        nameLabel.setLabelFor(nameField);
        namePanel.add(nameField, BorderLayout.CENTER);
        add(namePanel, BorderLayout.CENTER);
    }

    // Variables declaration
    private JLabel messageLabel;
    private JLabel nameLabel;
    private JTextField nameField;
}
