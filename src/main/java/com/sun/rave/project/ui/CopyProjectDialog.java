/*
 * Provides a Swing panel, shown in a NetBeans dialog, for picking the name and target directory of
 * a project copy. The constructor builds the widgets, fills in a project name not yet used under
 * the default project path, sets the location from it, and builds the dialog. Until the user types
 * in the location field or picks a directory by browsing, edits to the name are mirrored into the
 * location as locationRoot/name. Every caret change in the location field re-checks the resolved
 * path, and the result shows in the message label and sets whether OK is enabled. Enter in either
 * field closes the dialog as OK only while it is valid, and getCloseOption reports which option
 * closed it.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.ProjectSettings;
import com.sun.rave.project.ProjectUtil;
import com.sun.rave.project.actions.NewProjectAction;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectType;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.JFileChooserRave;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Dialog panel for choosing the name and location of a project copy.
 */

public class CopyProjectDialog extends JPanel {
    
    /**
     * Set by the first key typed in the name field; after that, focusing the field no longer
     * selects all of its text.
     */
    private boolean nameFieldEdited = false;
    /**
     * Once true, name edits stop rewriting the location field. Typing in the location field or
     * choosing a directory with Browse sets it; setProjectLocation does not.
     */
    private boolean locationFieldEdited = false;
    /**
     * Parent directory of the last path given to setProjectLocation; name edits build the location
     * under it.
     */
    private String  locationRoot = "";
    /**
     * The directory chooser and its dialog are built on the first Browse click and then reused.
     */
    private DialogDescriptor chooserDesc = null;
    private Dialog chooserDlg = null;
    private JFileChooser chooser = null;
    /**
     * These labels are the chooser dialog's options; the Browse handler compares the closing value
     * with openString to detect acceptance.
     */
    private String openString = NbBundle.getMessage(CopyProjectDialog.class, "LBL_Open");
    private String cancelString = NbBundle.getMessage(CopyProjectDialog.class, "LBL_Cancel");
    private DialogDescriptor desc = null;
    private Dialog dialog = null;
    /**
     * Read once per panel; relative entries in the location field resolve against it.
     */
    private String defaultProjectDir = 
        ProjectSettings.getDefault().getDefaultProjectPath().getAbsolutePath();
    
    
    /**
     * Creates new form CopyProjectDialog
     */
    public CopyProjectDialog() {
        initComponents();
        // Must follow initComponents, because it sets text on labels created there.
        i18nInit();
        this.setName(NbBundle.getMessage(CopyProjectDialog.class, "LBL_SaveProjectAs"));
        locationFieldEdited = false;
        String defaultProjectName = ProjectType.WEBAPP.getAppNameStub();
        // The stub becomes a name that is not already used under defaultProjectDir.
        defaultProjectName = Project.findAvailableProjectName(defaultProjectDir, defaultProjectName);
        // This sets locationRoot to defaultProjectDir and copies the name into the name field.
        setProjectLocation(defaultProjectDir + File.separator + defaultProjectName);
        setProjectName(defaultProjectName);
        // Built here so desc exists before the user can press Enter, which closeDialogOK relies
        // on.
        getDialog();
    }
    
    private void i18nInit() {
        nameLabel.setText(getBundleString("LBL_Name"));
        locationLabel.setText(getBundleString("LBL_Location"));
        browseButton.setText(getBundleString("LBL_Browse"));
        messageLabel.setText(getBundleString("LBL_MessageLabel"));
    }

    public Dialog getDialog() {
        if (dialog == null) {
            // Created only once: OK and Cancel both close it, and OK starts enabled until
            // validateDir says otherwise.
            desc = new DialogDescriptor(this,
            NbBundle.getMessage(CopyProjectDialog.class, "LBL_SaveProjectAs"));
            dialog = DialogDisplayer.getDefault().createDialog(desc);
            desc.setOptions(new Object[] { DialogDescriptor.OK_OPTION,
                                           DialogDescriptor.CANCEL_OPTION });
            desc.setClosingOptions(new Object[] { DialogDescriptor.OK_OPTION,
                                                  DialogDescriptor.CANCEL_OPTION });
            desc.setValid(true);
            desc.setHelpCtx(new HelpCtx("projrave_ui_elements_welcome_window_newprojectdb"));
        }
        return dialog;
    }

    public String getProjectName() {
        return nameField.getText();
    }

    public void setTitle(String title) {
        setName(title);
    }

    public String getProjectLocation() {
        // An absolute path is returned as typed. A relative one such as "Copy1" becomes
        // defaultProjectDir + separator + "Copy1".
        String pathName = locationField.getText();
        File f = new File(pathName);
        if (f.isAbsolute()) {
            return pathName;
        } else {
            return defaultProjectDir + File.separator + pathName;
        }
    }

    public Object getCloseOption() {
        // Holds OK_OPTION after an Enter close, or the option the dialog was closed with.
        return desc.getValue();
    }

    public void setProjectLocation(String location) {
        locationField.setText(location);
        // For example, "/work/Proj" gives locationRoot "/work" and the name "Proj".
        File pFile = new File(location);
        locationRoot = pFile.getParent();
        setProjectName(pFile.getName());
    }

    public void setProjectName(String name) {
        nameField.setText(name);
    }

    private void closeDialogOK() {
        // Enter closes the dialog as OK only while OK is enabled (validateDir).
        if (!desc.isValid()) return;
        // Setting the value before hiding lets getCloseOption report OK.
        desc.setValue(DialogDescriptor.OK_OPTION);
        dialog.hide();
    }

    // Generate a project name that is a variation on the name stub
    // passed in that isn't already being used in the project location
    private String findAvailableProjectName(String projDir, String projectBaseName) {
        // With base "App", the loop tests "App1", "App2", and so on, up to "App998", returning the
        // first name whose directory ProjectUtil says is missing. If all of them exist, it returns
        // the base unchanged.
        String uniqueName = null;
        int count = 1;
        String testName = projectBaseName + count++;
        do {
            if (ProjectUtil.projectDirExists(projDir, testName)) {
                testName = projectBaseName + count++;
            } else {
                uniqueName = testName;
            }
        } while (uniqueName == null && count < 1000);
        if (uniqueName == null) {
           uniqueName = projectBaseName;
        }
        return uniqueName;
    }


    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        nameLocationPanel = new JPanel();
        nameLabel = new JLabel();
        locationLabel = new JLabel();
        nameField = new JTextField();
        browseButton = new JButton();
        locationField = new JTextField();
        projectTypePanel = new JPanel();
        messageLabel = new JLabel();

        // Lays out row 0 as name label and field, row 1 as location label, field and Browse
        // button, and row 3 as the message panel.
        setLayout(new GridBagLayout());

        nameLocationPanel.setLayout(new GridBagLayout());

        // This placeholder text and the one for the location label are replaced by i18nInit.
        nameLabel.setText("Name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 3, 0);
        nameLocationPanel.add(nameLabel, gridBagConstraints);

        locationLabel.setText("Location:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 4, 3);
        nameLocationPanel.add(locationLabel, gridBagConstraints);

        nameField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nameFieldActionPerformed(evt);
            }
        });

        nameField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                nameFieldCaretUpdate(evt);
            }
        });

        nameField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                nameFieldFocusGained(evt);
            }
        });

        nameField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                nameFieldKeyTyped(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        nameLocationPanel.add(nameField, gridBagConstraints);

        browseButton.setText("Browse...");
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        nameLocationPanel.add(browseButton, gridBagConstraints);

        // Fifty columns set the field's preferred width, which sizes the dialog.
        locationField.setColumns(50);
        locationField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                locationFieldActionPerformed(evt);
            }
        });

        locationField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                locationFieldCaretUpdate(evt);
            }
        });

        locationField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                locationFieldKeyTyped(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 9, 0);
        nameLocationPanel.add(locationField, gridBagConstraints);

        projectTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        projectTypePanel.setMaximumSize(new Dimension(0, 0));
        messageLabel.setHorizontalAlignment(JLabel.LEFT);
        // Replaced by i18nInit, then by validateDir on each caret change in the location field.
        messageLabel.setText("messageLabel");
        messageLabel.setVerticalAlignment(JLabel.TOP);
        projectTypePanel.add(messageLabel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(15, 0, 0, 0);
        nameLocationPanel.add(projectTypePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        // Default constraints place the whole inner panel in one cell with a 5-pixel margin.
        add(nameLocationPanel, gridBagConstraints);

    }//GEN-END:initComponents

    private void nameFieldFocusGained(FocusEvent evt) {//GEN-FIRST:event_nameFieldFocusGained
        if (!nameFieldEdited) {
            // Selecting everything lets the generated default be typed over; select clamps an end
            // past the text length.
            nameField.select(0,Short.MAX_VALUE);
        }
    }//GEN-LAST:event_nameFieldFocusGained

    private void browseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_browseActionPerformed
        if (chooserDlg == null) {
            chooser = JFileChooserRave.getJFileChooser();
            // Only directories can be chosen. The chooser's own buttons are hidden because the
            // DialogDescriptor supplies Open and Cancel.
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setControlButtonsAreShown(false);
            chooserDesc = new DialogDescriptor(chooser, 
                NbBundle.getMessage(CopyProjectDialog.class, "LBL_SelProjDir"));
            chooserDesc.setOptions(new Object[] { openString, cancelString });
            chooserDlg = DialogDisplayer.getDefault().createDialog(chooserDesc);
        }
        
        // Browsing starts in the parent of the current resolved location.
        chooser.setCurrentDirectory(new File(getProjectLocation()).getParentFile());
        chooserDlg.show();
        
        if (chooserDesc.getValue().equals(openString)) {
            File selectedFile = chooser.getSelectedFile();
            if (selectedFile != null) {
               // The chosen directory becomes the full location, and its last element becomes the
               // project name.
               setProjectLocation(selectedFile.getAbsolutePath());
               // Set after setProjectLocation, so later name edits leave the browsed location
               // alone.
               locationFieldEdited = true;
            }
        }
    }//GEN-LAST:event_browseActionPerformed

    private void nameFieldCaretUpdate(CaretEvent evt) {//GEN-FIRST:event_nameFieldCaretUpdate
        // This handler also runs after deletions and pastes, which the key handler skips, so the
        // location keeps following the name.
        String nameString = nameField.getText(); 
        if (!locationFieldEdited) {
            File newLocation = new File(locationRoot, nameString);
            locationField.setText(newLocation.getAbsolutePath());
        }
    }//GEN-LAST:event_nameFieldCaretUpdate

    private void locationFieldCaretUpdate(CaretEvent evt) {//GEN-FIRST:event_locationFieldCaretUpdate
        // Each caret move revalidates the resolved path, so OK tracks the text as it is typed.
        validateDir(getProjectLocation());
    }//GEN-LAST:event_locationFieldCaretUpdate

    private void locationFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_locationFieldActionPerformed
    }//GEN-LAST:event_locationFieldActionPerformed

    private void locationFieldKeyTyped(KeyEvent evt) {//GEN-FIRST:event_locationFieldKeyTyped
        // Enter accepts the dialog as OK, when OK is enabled.
        if (evt.getKeyChar() == KeyEvent.VK_ENTER) {
            closeDialogOK();
        }
        
        // Any typed key, Enter included, marks the location as user-owned.
        locationFieldEdited = true;
    }//GEN-LAST:event_locationFieldKeyTyped

    private void validateDir(String dir) {
        // OK is allowed only when the path does not exist or is an empty directory. A non-empty
        // directory or a plain file gives a message and disables OK. A null listing counts as
        // empty.
        File projDir = new File(dir);
        String msg = "";
        if (projDir.exists()) {
            if (projDir.isDirectory()) {
                File[] contents = projDir.listFiles();
                if (contents != null && contents.length > 0) {
                    msg = NbBundle.getMessage(NewProjectAction.class, "MSG_DirectoryNotEmpty");
                }
            } else {
                msg = NbBundle.getMessage(NewProjectAction.class, "MSG_NotADirectory");
            }
         }
         messageLabel.setText(msg);
         // desc is null until getDialog has run, so validation before that only sets the message.
         if (desc != null) desc.setValid(msg.equals(""));
    }
    private void nameFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_nameFieldActionPerformed


    }//GEN-LAST:event_nameFieldActionPerformed

    private void nameFieldKeyTyped(KeyEvent evt) {//GEN-FIRST:event_nameFieldKeyTyped
        // Setting this first means even an Enter turns off select-all on focus.
        nameFieldEdited = true;
        
        if (evt.getKeyChar() == KeyEvent.VK_ENTER) {
            closeDialogOK();
        } else if (!locationFieldEdited && (!Character.isISOControl(evt.getKeyChar()))) {
            String nameString = nameField.getText() + evt.getKeyChar();
            File newLocation = new File(locationRoot, nameString);
            locationField.setText(newLocation.getAbsolutePath());
        }
    }//GEN-LAST:event_nameFieldKeyTyped
    
    private static String getBundleString(String key) {
        // Keys are looked up in this class's bundle; validateDir uses NewProjectAction's bundle
        // for its messages.
        return NbBundle.getMessage(CopyProjectDialog.class, key);
    }
    
    //GEN-BEGIN:variables
    private JButton browseButton;
    private JTextField locationField;
    private JLabel locationLabel;
    private JLabel messageLabel;
    private JTextField nameField;
    private JLabel nameLabel;
    private JPanel nameLocationPanel;
    private JPanel projectTypePanel;
    //GEN-END:variables
    
}
