/*
 * Builds the panel of a dialog for exporting a web application as a WAR file, where the user picks
 * a J2EE 1.3 or 1.4 target and types or browses for a file name. getDialog wraps the panel in a
 * NetBeans dialog with OK and Cancel and must run first, because desc and dialog stay null until
 * then and the caret listener and getCloseOption both use desc. A caller typically shows that
 * dialog and then reads getCloseOption, getWarFileName and getJ2EESelection. The Browse button
 * runs browse(), which loops over a save chooser filtered to .war files and asks before an
 * existing file is overwritten.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.actions.ExportWarAction;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.filechooser.FileFilter;

import org.netbeans.modules.j2ee.deployment.common.api.J2EEPlatformType;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.JFileChooserRave;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class ExportWarDialog extends JPanel {

    private boolean nameFieldEdited;

    private DialogDescriptor chooserDesc;
    private Dialog chooserDlg;
    private JFileChooser chooser;
    /**
     * Created by getDialog; it holds the OK/Cancel options, the value that getCloseOption reads,
     * and the valid flag that the caret listener toggles.
     */
    private DialogDescriptor desc;
    /**
     * Built once by getDialog from desc and returned by every later call.
     */
    private Dialog dialog;

    private JButton browseButton;
    private ButtonGroup buttonGroup1;
    private JLabel fileNameLabel;
    private JTextField fileNameTextField;
    private JTextArea introLabel;
    private JRadioButton j2ee13Select;
    private JTextArea j2ee13Text;
    private JRadioButton j2ee14Select;
    private JTextArea j2ee14Text;
    private JPanel jPanel1;
    private JPanel jPanel2;
    
    /** Creates new form ExportWarDialog */
    public ExportWarDialog() {
        nameFieldEdited = false;
        chooserDesc = null;
        chooserDlg = null;
        chooser = null;
        desc = null;
        dialog = null;
        // initComponents must come first, because postInit sets text on the components it creates.
        initComponents();
        postInit();
        // J2EE 1.4 is selected by default
        j2ee13Select.setSelected(false);
        j2ee14Select.setSelected(true);
    }
    
    /**
     * Replaces the placeholder English texts set in initComponents with localized bundle messages
     * for the intro, both radio buttons and both server lists; the file label and Browse button
     * keep their literal text.
     */
    private void postInit() {
        introLabel.setText(NbBundle.getMessage(ExportWarDialog.class, "LBL_EXPWAR_Intro")); 
        j2ee13Select.setText(NbBundle.getMessage(ExportWarDialog.class, "LBL_EXPWAR_J2EE13Select"));
        j2ee13Text.setText(NbBundle.getMessage(ExportWarDialog.class, "LBL_EXPWAR_13Containers"));
        j2ee14Select.setText(NbBundle.getMessage(ExportWarDialog.class, "LBL_EXPWAR_J2EE14Select"));
        j2ee14Text.setText(NbBundle.getMessage(ExportWarDialog.class, "LBL_EXPWAR_14Containers"));
    }

    /**
     * Built lazily, so repeated calls return the same Dialog. OK and Cancel are both closing
     * options, so either button closes the window and leaves its option in desc. setValid(true)
     * enables OK even when the field is empty, until the first caret update rechecks it.
     */
    public Dialog getDialog() {
        if (dialog == null) {
            desc = new DialogDescriptor(this, NbBundle.getMessage(ExportWarDialog.class, "LBL_EXPWAR_DialogTitle")); 
            desc.setHelpCtx(new HelpCtx("projrave_ui_elements_dialogs_export_war_dialog"));
            dialog = DialogDisplayer.getDefault().createDialog(desc);
            desc.setOptions(new Object[] { DialogDescriptor.OK_OPTION, DialogDescriptor.CANCEL_OPTION });
            desc.setClosingOptions(new Object[] { DialogDescriptor.OK_OPTION, DialogDescriptor.CANCEL_OPTION });
            desc.setValid(true);
        }
        return dialog;
    }

    public String getWarFileName() {
        return fileNameTextField.getText();
    }

    /**
     * Stores the text as the panel's component name; the window title comes from the bundle in
     * getDialog.
     */
    public void setTitle(String title) {
        this.setName(title);
    }

    /**
     * Valid only after getDialog has created desc; it returns whichever option closed the dialog.
     */
    public Object getCloseOption() {
        return desc.getValue();
    }

    public void setWarFileName(String name) {
        fileNameTextField.setText(name);
    }

    /**
     * Any platform other than J2EE_13, null included, selects 1.4; the shared ButtonGroup clears
     * the other button.
     */
    public void setJ2EESelection(J2EEPlatformType platform) {
        if (platform == J2EEPlatformType.J2EE_13) {
            j2ee13Select.setSelected(true);
        } else {
            j2ee14Select.setSelected(true);
        }
    }

    /**
     * Anything but an explicit 1.3 selection reports J2EE_14, which matches the constructor's
     * default.
     */
    public J2EEPlatformType getJ2EESelection() {
        if (j2ee13Select.isSelected()) {
            return J2EEPlatformType.J2EE_13;
        } else {
            return J2EEPlatformType.J2EE_14;
        }
    }

    private void closeDialogOK() {
        desc.setValue(DialogDescriptor.OK_OPTION);
        dialog.hide();
    }    

    /**
     * Directories are accepted so the user can navigate; files must end in ".war" or ".WAR", so a
     * mixed case such as ".War" is hidden.
     */
    private class WarFilter extends javax.swing.filechooser.FileFilter {
           
        public WarFilter() {}
           
        public boolean accept(File f) {
            return f.getName().endsWith(".war") || f.getName().endsWith(".WAR") || f.isDirectory();
        }
            
        public String getDescription() {
            return NbBundle.getMessage(ExportWarDialog.class, "LBL_EXPWAR_WarFileType");
        }
    }

    /**
     * Keeps showing the save chooser until the user approves a file that does not exist, answers
     * Yes to overwrite, answers Cancel, or dismisses the chooser. Only the first two return a
     * File; the others return null. Answering No reopens the chooser.
     */
    private File browse() {
        File selectedFile = null;

        JFileChooser chooser = JFileChooserRave.getJFileChooser();
        chooser.addChoosableFileFilter(new WarFilter());
        // Starts the chooser at whatever path is currently typed in the field.
        chooser.setSelectedFile(new File(fileNameTextField.getText()));
        boolean quit = false;
        while (quit == false) {

                int chooserOption = chooser.showSaveDialog(null);
                if (chooserOption == JFileChooser.APPROVE_OPTION) {
                        selectedFile = chooser.getSelectedFile();
                        // An approval without a selection just shows the chooser again.
                        if (selectedFile == null) {
                                continue;
                        }

                    File warFile = new File(selectedFile.getAbsolutePath());
                    if (warFile.exists()) {
                        String msg = NbBundle.getMessage(ExportWarAction.class, "MSG_FileExistsWarning");
                        // Substitutes the chosen file into the bundle's overwrite-warning pattern.
                        msg = MessageFormat.format(msg, new Object[] { warFile });
                        NotifyDescriptor.Message warning = new NotifyDescriptor.Message(msg, NotifyDescriptor.QUESTION_MESSAGE);
                        warning.setOptions(new Object[] { NotifyDescriptor.YES_OPTION, NotifyDescriptor.NO_OPTION, NotifyDescriptor.CANCEL_OPTION });
                        Object option = DialogDisplayer.getDefault().notify(warning);
                        // Yes accepts the existing file and Cancel abandons browsing; No, or any
                        // other answer, falls through and the loop reopens the chooser.
                        if (option == NotifyDescriptor.YES_OPTION) {
                            return warFile;
                        } else if (option == NotifyDescriptor.CANCEL_OPTION) {
                            return null;
                        }
                    } else {
                            return warFile;
                    }
                } else {
                    // The chooser was cancelled or closed, so the loop ends and null is returned.
                    quit = true;
                }
            }
        return null;
    }

    /**
     * Lays out jPanel2 as one column: the intro text, then each radio button above an indented
     * server list, and last the file row (jPanel1) with its label, text field and Browse button.
     * The text areas get the panel background so they read as labels.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup1 = new ButtonGroup();
        jPanel2 = new JPanel();
        introLabel = new JTextArea();
        j2ee14Select = new JRadioButton();
        j2ee14Text = new JTextArea();
        j2ee13Select = new JRadioButton();
        j2ee13Text = new JTextArea();
        jPanel1 = new JPanel();
        fileNameLabel = new JLabel();
        fileNameTextField = new JTextField();
        browseButton = new JButton();

        setLayout(new GridBagLayout());

        setRequestFocusEnabled(false);
        jPanel2.setLayout(new GridBagLayout());

        introLabel.setBackground(UIManager.getDefaults().getColor("Panel.background"));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 20, 0);
        jPanel2.add(introLabel, gridBagConstraints1);

        buttonGroup1.add(j2ee14Select);
        j2ee14Select.setText("J2EE 1.4 - use this for the following servers:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanel2.add(j2ee14Select, gridBagConstraints1);

        j2ee14Text.setBackground(UIManager.getDefaults().getColor("Panel.background"));
        j2ee14Text.setText("List of servers here...");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        // The left inset of 40 indents the server list under its radio button; the 1.3 list also
        // gets a larger bottom gap before the file row.
        gridBagConstraints1.insets = new java.awt.Insets(0, 40, 10, 0);
        jPanel2.add(j2ee14Text, gridBagConstraints1);

        buttonGroup1.add(j2ee13Select);
        j2ee13Select.setText("J2EE 1.3 - use this for the following servers:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanel2.add(j2ee13Select, gridBagConstraints1);

        j2ee13Text.setBackground(UIManager.getDefaults().getColor("Panel.background"));
        j2ee13Text.setText("List of servers here...");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 40, 40, 0);
        jPanel2.add(j2ee13Text, gridBagConstraints1);

        jPanel1.setLayout(new GridBagLayout());

        fileNameLabel.setText("File Name");
        jPanel1.add(fileNameLabel, new GridBagConstraints());
        
        // Forty columns set the preferred width, and weightx 1.0 lets the field take any extra
        // horizontal space in the row.
        fileNameTextField.setColumns(40);
        fileNameTextField.setHorizontalAlignment(JTextField.LEFT);
        fileNameTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fileNameTextFieldActionPerformed(evt);
            }
        });
        // Every caret move, typing included, rechecks whether OK may be enabled.
        fileNameTextField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                caretUpdatePerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 5);
        jPanel1.add(fileNameTextField, gridBagConstraints1);

        browseButton.setText("Browse...");
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseActionPerformed(evt);
            }
        });

        jPanel1.add(browseButton, new GridBagConstraints());

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.ipadx = 1;
        jPanel2.add(jPanel1, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(9, 9, 9, 9);
        add(jPanel2, gridBagConstraints1);

    }//GEN-END:initComponents

    /**
     * Enables OK only while the field has at least one character; a name of only spaces still
     * counts. It reads desc, so it needs getDialog to have run.
     */
    private void caretUpdatePerformed(CaretEvent evt) {//GEN-FIRST:event_caretUpdatePerformed
        desc.setValid(fileNameTextField.getText().length() > 0);
}//GEN-LAST:event_caretUpdatePerformed

    /**
     * A null result leaves the typed name unchanged.
     */
    private void browseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_browseActionPerformed
        File f = browse();
        if (f != null) {
            fileNameTextField.setText(f.getAbsolutePath());
        }
}//GEN-LAST:event_browseActionPerformed

    private void fileNameTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fileNameTextFieldActionPerformed
}//GEN-LAST:event_fileNameTextFieldActionPerformed
    
}
