/*
 * Builds and runs the panel of a modal "new project" dialog where the user types a project name,
 * picks a parent location and picks a template from a list. The list model reads installed
 * factories from the system file system folder ProjectTemplates/J2EE and then user templates from
 * TemplateMRU, and the template chooser and Remove button keep TemplateMRU in step with the list.
 * Typing in the name field rewrites the location as locationRoot plus the name until the user
 * edits the location. Each location change runs validateDir, whose message decides, together with
 * the list selection, whether OK is enabled. Callers call showDialog, then read getCloseOption,
 * getProjectName, getProjectLocation and getProjectFactory.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.ProjectSettings;
import com.sun.rave.project.TemplateFolders;
import com.sun.rave.project.TemplateMRU;
import com.sun.rave.project.actions.NewProjectAction;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectDescriptor;
import com.sun.rave.project.model.ProjectFactory;
import com.sun.rave.project.model.ProjectType;
import com.sun.rave.project.model.TemplateProjectFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.BeanInfo;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JList;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.awt.JFileChooserRave;
import org.openide.cookies.InstanceCookie;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class NewProjectDialog extends javax.swing.JPanel {

    /**
     * Set by the first key typed in the name field and never reset, so after that focus no longer
     * selects the whole name.
     */
    private boolean nameFieldEdited = false;
    /**
     * True once the user types in the location field or picks a folder with Browse; while false,
     * name edits rewrite the location. initFields clears it, so each showing starts with the
     * location following the name again.
     */
    private boolean locationFieldEdited = false;
    /**
     * Parent folder that name edits build the location under; setProjectLocation sets it from the
     * parent of the path it is given.
     */
    private String locationRoot = "";
    private DialogDescriptor chooserDesc = null;
    private Dialog chooserDlg = null;
    private JFileChooser chooser = null;
    /**
     * Labels of the folder chooser's two options; browseLocationActionPerformed compares the
     * chosen value with openString to tell Open from Cancel.
     */
    private String openString = NbBundle.getMessage(NewProjectDialog.class,
            "LBL_Open");
    private String cancelString = NbBundle.getMessage(NewProjectDialog.class,
            "LBL_Cancel");
    private DialogDescriptor desc = null;
    private Dialog dialog = null;
    /**
     * Passed to setPortfolioAppendOption by initFields.
     */
    private Boolean appendOption = Boolean.FALSE;
    private ProjectTypeListModel listModel = null;
    /**
     * Read once when the panel is built; relative locations and the default project name are
     * resolved against it.
     */
    private String defaultProjectDir = 
        ProjectSettings.getDefault().getDefaultProjectPath().getAbsolutePath();
    /**
     * Created on the first Choose click and reused, so the template chooser keeps its state
     * between clicks.
     */
    private ProjectTemplateChooser templateChooserDlg = null;
    /**
     * Listener currently on projectTypeList, kept so getDialog can remove it before adding a new
     * one.
     */
    private MouseListener mouseListener = null;

    public NewProjectDialog() {
        // Initialize UI elements
        initComponents();
        // Must run after initComponents, because it replaces the fixed English texts that
        // initComponents gives the labels and buttons.
        i18nInit();

        setName(NbBundle.getMessage(NewProjectDialog.class,
                "TITLE_NewProjectDialog"));

        // Reset flags
        locationFieldEdited = false;

        // Set up project type list
        projectTypeList.setCellRenderer(new ProjectTypeCellRenderer());
        // The model loads its templates in its own constructor, so the list is filled before row 0
        // is selected and before initFields runs.
        listModel = new ProjectTypeListModel();
        projectTypeList.setModel(listModel);
        projectTypeList.setSelectedIndex(0);
        
        // Set default values for fields
        initFields();

        // desc is still null while initFields runs above, which is why validateDir and the list
        // listener test desc before use.
        getDialog(); // Make sure dialog descriptor is inited.
    }

    private void i18nInit() {
        nameLabel.setText(getBundleString("LBL_Name")); // NOI18N
        locationLabel.setText(getBundleString("LBL_Location")); // NOI18N
        browseLocationButton.setText(getBundleString("LBL_Browse")); // NOI18N
        selectProjectTypeLabel.setText(getBundleString("LBL_Template")); // NOI18N
        browseTemplateButton.setText(getBundleString("LBL_Choose")); // NOI18N
        removeButton.setText(getBundleString("LBL_RemoveButton")); // NOI18N
    }

    private void initFields() {
        // Starts from the web application name stub and lets Project.findAvailableProjectName
        // derive the name to offer inside defaultProjectDir.
        String defaultProjectName = ProjectType.WEBAPP.getAppNameStub();
        defaultProjectName = Project.findAvailableProjectName(defaultProjectDir,
                defaultProjectName);
        
        // The location is set before the name, so locationRoot is already defaultProjectDir when
        // the name field's caret listener rebuilds the location from it.
        setProjectLocation(defaultProjectDir + File.separator +
            defaultProjectName);
        setProjectName(defaultProjectName);
        setPortfolioAppendOption(appendOption);
        // Reset last, after the field updates above, so a folder picked during an earlier showing
        // no longer blocks name edits from moving the location.
        locationFieldEdited = false;
    }

    /**
     * Builds a new descriptor and dialog on every call and replaces desc and dialog, so
     * getCloseOption and closeDialogOK act on the one built last. The list keeps one
     * double-click listener, the one added last.
     */
    private Dialog getDialog() {
        desc = new DialogDescriptor(
                this,
                NbBundle.getMessage(NewProjectDialog.class, "LBL_NewProject")); // NOI18N
        dialog = DialogDisplayer.getDefault().createDialog(desc);
	// Options are set after createDialog has been given the descriptor, and both OK and Cancel
	// close the dialog.
	desc.setOptions(new Object[] {
	    DialogDescriptor.OK_OPTION,
	    DialogDescriptor.CANCEL_OPTION});
	desc.setClosingOptions(new Object[] {
	    DialogDescriptor.OK_OPTION,
	    DialogDescriptor.CANCEL_OPTION});
        // Each new descriptor starts with OK enabled; validateDir and the list listener change it
        // only on later events.
        desc.setValid(true);

        // Set help context
        desc.setHelpCtx(new HelpCtx("projrave_ui_elements_welcome_window_newprojectdb")); // NOI18N

        // Set up handler for double click in list, in place of the one of an earlier call
        if (mouseListener != null)
            projectTypeList.removeMouseListener(mouseListener);
        mouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // Only a double click with clickCount 2 closes the dialog; the row under the
                    // pointer is already selected by the first click.
                    projectTypeList.locationToIndex(e.getPoint());
                    closeDialogOK();
                }
            }
        };
        projectTypeList.addMouseListener(mouseListener);

        return dialog;
    }
    
    /**
     * Resets the fields first, then builds a fresh descriptor and dialog and blocks in show until
     * the dialog closes.
     */
    public void showDialog() {
        initFields();
        getDialog().show();
    }

    public String getProjectName() {
        return nameField.getText();
    }

    public String getProjectLocation() {
        // Relative paths are resolved against defaultProjectDir: for example "App1" with a default
        // folder of /work/Projects becomes /work/Projects/App1, while an absolute path is returned
        // unchanged.
        String pathName = locationField.getText();
        File f = new File(pathName);
        return f.isAbsolute() ? pathName :
            defaultProjectDir + File.separator + pathName;
    }

    /**
     * Gives FALSE whatever setPortfolioAppendOption was passed.
     */
    public Boolean getPortfolioAppendOption() {
        return Boolean.FALSE;
    }

    /** Get project type currently selected in template list. */
    public ProjectFactory getProjectFactory() {
        // Gives null when no row is selected (index -1), through getTemplateAt's range check.
        return listModel.getTemplateAt(projectTypeList.getSelectedIndex());
    }

    /**
     * Reads the descriptor built by the last getDialog call, so it reports on the dialog shown
     * most recently.
     */
    public Object getCloseOption() {
        return desc.getValue();
    }

    public void setPortfolioAppendOption(Boolean append) {
    }

    public void setProjectLocation(String location) {
        locationField.setText(location);
	// For example "/work/Projects/App1" gives the root "/work/Projects". A path with no parent
	// gives null, and new File(null, name) then resolves the name against the working directory.
	locationRoot = new File(location).getParent();
    }

    public void setProjectName(String name) {
        nameField.setText(name);
    }

    /**
     * The value is set before hiding, so getCloseOption reports OK once show returns. Nothing
     * happens while OK is disabled.
     */
    private void closeDialogOK() {
        if (!desc.isValid()) return;
        // Close dialog with OK
	desc.setValue(DialogDescriptor.OK_OPTION);
	dialog.hide();
    }

    
    private void initComponents() {
        // Builds the layout: name and location rows with a Browse button in column 2, the template
        // list with Choose and Remove beside it below them, and messageLabel at the bottom for
        // validation errors.
        jPanel1 = new javax.swing.JPanel();
        nameLocationPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        locationLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        browseLocationButton = new javax.swing.JButton();
        locationField = new javax.swing.JTextField();
        templateChooserPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        projectTypeList = new javax.swing.JList();
        selectProjectTypeLabel = new javax.swing.JLabel();
        browseTemplateButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        messageLabel = new javax.swing.JLabel();
        
        setLayout(new java.awt.GridBagLayout());
        
        jPanel1.setLayout(new java.awt.BorderLayout(0, 15));
        
        nameLocationPanel.setLayout(new java.awt.GridBagLayout());
        
        nameLabel.setText("Name:");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // The insets and fill values here and below only set spacing and stretching; the grid
        // cells decide where each control sits.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 10);
        nameLocationPanel.add(nameLabel, gridBagConstraints);
        
        locationLabel.setText("Location:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 13);
        nameLocationPanel.add(locationLabel, gridBagConstraints);
        
        // nameField reports action, caret, focus and key events; the caret and key handlers both
        // keep the location in step with the name.
        nameField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nameFieldActionPerformed(evt);
            }
        });
        
        nameField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                nameFieldCaretUpdate(evt);
            }
        });
        
        nameField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                nameFieldFocusGained(evt);
            }
        });
        
        nameField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                nameFieldKeyTyped(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        nameLocationPanel.add(nameField, gridBagConstraints);
        
        browseLocationButton.setText("Browse...");
        browseLocationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseLocationActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 4, 0);
        nameLocationPanel.add(browseLocationButton, gridBagConstraints);
        
        // Fifty columns sets the preferred width of the location field and so the width of the
        // dialog.
        locationField.setColumns(50);
        locationField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                locationFieldActionPerformed(evt);
            }
        });
        
        locationField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                locationFieldCaretUpdate(evt);
            }
        });
        
        locationField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                locationFieldKeyTyped(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 9, 0);
        nameLocationPanel.add(locationField, gridBagConstraints);
        
        templateChooserPanel.setLayout(new java.awt.GridBagLayout());
        
        // A zero preferred width leaves the width to the layout, and 100 pixels gives the list its
        // height.
        jScrollPane1.setPreferredSize(new java.awt.Dimension(0, 100));
        projectTypeList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        projectTypeList.setMaximumSize(new java.awt.Dimension(32767, 32767));
        projectTypeList.setVisibleRowCount(4);
        projectTypeList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                projectTypeListValueChanged(evt);
            }
        });
        
        jScrollPane1.setViewportView(projectTypeList);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // REMAINDER lets the list span every remaining row of the template panel, so the buttons
        // to its right sit beside it.
        gridBagConstraints.gridheight = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        templateChooserPanel.add(jScrollPane1, gridBagConstraints);
        
        selectProjectTypeLabel.setText("Template:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridheight = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        templateChooserPanel.add(selectProjectTypeLabel, gridBagConstraints);
        
        browseTemplateButton.setText("Choose...");
        browseTemplateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseTemplateButtonActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.gridheight = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 0, 0);
        templateChooserPanel.add(browseTemplateButton, gridBagConstraints);
        
        removeButton.setText("Remove");
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 0, 0);
        templateChooserPanel.add(removeButton, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The template panel sits in row 3 of the name/location grid and takes all remaining
        // columns, so it spans the label, field and button columns.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 0, 0);
        nameLocationPanel.add(templateChooserPanel, gridBagConstraints);
        
        jPanel1.add(nameLocationPanel, java.awt.BorderLayout.NORTH);
        
        messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // Placeholder text; validateDir overwrites it, with the empty string when the location is
        // acceptable.
        messageLabel.setText("messageLabel");
        messageLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jPanel1.add(messageLabel, java.awt.BorderLayout.SOUTH);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        add(jPanel1, gridBagConstraints);
    }
    
    private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The cast holds because Remove is enabled only for rows above 0, and every row added
        // after row 0 is a TemplateProjectFactory.
        ProjectDescriptor pd = ((TemplateProjectFactory)getProjectFactory()).
    getSourceTemplate();
        
        // The MRU is saved right away, so the template stays off the list the next time the dialog
        // is built.
        TemplateMRU.remove(pd.getAbsolutePath());
        TemplateMRU.save();
        
        int index = projectTypeList.getSelectedIndex();
        listModel.removeTemplateAt(index);
        // Moves the selection up one row, for example from row 3 to row 2; index 1 selects row 0.
        // For index 0 the model removes nothing.
        if (index > 0)
            projectTypeList.setSelectedIndex(index - 1);
    }
    
    /**
     * OK is enabled while a row is selected and validateDir shows no message. Remove stays
     * disabled for the first row and when nothing is selected (index -1), because entry 0 can
     * never be removed.
     */
    private void projectTypeListValueChanged(javax.swing.event.ListSelectionEvent evt) {
        if (desc != null) {
            // Both conditions are needed: a selection, and an empty messageLabel, which means
            // validateDir found no problem.
            desc.setValid(projectTypeList.getSelectedValue() != null && messageLabel.getText().equals(""));
        }
        removeButton.setEnabled(projectTypeList.getSelectedIndex() > 0);
    }
    
    private void browseTemplateButtonActionPerformed(java.awt.event.ActionEvent evt) {
        
        // The chooser is built once and reused on later clicks.
        if (templateChooserDlg == null)
            templateChooserDlg = new ProjectTemplateChooser();
        
        templateChooserDlg.showDialog();
        Object option = templateChooserDlg.getCloseOption();
        if (option == DialogDescriptor.OK_OPTION) {
            String path = templateChooserDlg.getSelectedTemplate().getAbsolutePath();
            // The descriptor gets the same absolute path that findTemplate compares, so a template
            // already in the list is found instead of added twice.
            ProjectDescriptor pd = new ProjectDescriptor(path, null);
            pd.setAbsolutePath(path);
            
            // Matching is by absolute path only, from row 1 on, and the chooser's title is used
            // only when a new row is added.
            int index = listModel.findTemplate(pd);
            if (index < 0) {
                TemplateProjectFactory tpf = new TemplateProjectFactory();
                tpf.setShortDescription(templateChooserDlg.getSelectedTemplateTitle());
                tpf.setSourceTemplate(pd);
                listModel.addTemplate(tpf);
                // addTemplate appends, so the new row is the last one.
                index = listModel.getSize() - 1;
                
                // Add template to list of user-selected templates
                TemplateMRU.add(path);
                // Only new templates are recorded and saved to the MRU; picking a listed one just
                // selects it.
                TemplateMRU.save();
            }
            
            // A template that was not listed yet is now the last row; the first row is the
            // fallback.
            if (index < 0)
                index = 0;
            projectTypeList.setSelectedIndex(index);
        }
    }
    
    /**
     * select clamps the end to the text length, so Short.MAX_VALUE selects all text. This stops once the
     * user has typed in the field.
     */
    private void nameFieldFocusGained(java.awt.event.FocusEvent evt) {
        
        // If user clicks into field, select entire contents; otherwise
        // TAB traversal leave focus ring around field and selection
        if (!nameFieldEdited)
            nameField.select(0, Short.MAX_VALUE);
    }
    
    private void browseLocationActionPerformed(java.awt.event.ActionEvent evt) {
        
        // The folder chooser and its dialog are built on the first Browse click and then reused.
        if (chooserDlg == null) {
            
            // Set up chooser
            chooser = JFileChooserRave.getJFileChooser();
            
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // The chooser's own buttons are hidden, so the descriptor's Open and Cancel options
            // are what close the dialog.
            chooser.setControlButtonsAreShown(false);
            
            // Set up dialog
            chooserDesc = new DialogDescriptor(
                    chooser,
                    NbBundle.getMessage(NewProjectDialog.class,
                    "LBL_SelProjDir")); // NOI18N
            chooserDesc.setOptions(new Object[] {openString, cancelString});
            chooserDlg = DialogDisplayer.getDefault().createDialog(chooserDesc);
            
        }
        
        // Start from the parent of the current project location
        chooser.setCurrentDirectory(new File(getProjectLocation()).
                getParentFile());
        // Blocks until the folder dialog closes; the chosen option is then read from chooserDesc.
        chooserDlg.show();
        
        // Set project location from selected directory
        if (chooserDesc.getValue().equals(openString)) {
            File selectedFile = chooser.getSelectedFile();
            if (selectedFile != null) {
                // setProjectLocation also moves locationRoot to the parent of the picked folder.
                setProjectLocation(selectedFile.getAbsolutePath());
                // Marking the location as edited stops later name edits from replacing the picked
                // folder.
                locationFieldEdited = true;
            }
        }
    }
    
    /**
     * Runs after every change to the name field, including deletions, which nameFieldKeyTyped
     * skips as control characters.
     */
    private void nameFieldCaretUpdate(javax.swing.event.CaretEvent evt) {
        
        // Project name field
        String nameString = nameField.getText();
        if (!locationFieldEdited) {
            // Unless the user edited the location, place it under the
            // location root with the same name as the project.
            File newLocation = new File(locationRoot, nameString);
            // For example with root /work/Projects, deleting the last character of "App12" sets
            // the location to /work/Projects/App1.
            locationField.setText(newLocation.getAbsolutePath());
        }
    }
    
    private void locationFieldCaretUpdate(javax.swing.event.CaretEvent evt) {
        // Relative text is resolved against defaultProjectDir first, so validation checks the same
        // path the caller would get.
        validateDir(getProjectLocation());
    }
    
    private void locationFieldActionPerformed(java.awt.event.ActionEvent evt) {
    }
    
    private void locationFieldKeyTyped(java.awt.event.KeyEvent evt) {
        // RETURN closes the dialog only while OK is enabled, as closeDialogOK checks.
        if (evt.getKeyChar() == '\n') {
            // Dismiss dialog on RETURN
            closeDialogOK();
        }
        // Set for every typed key, RETURN included, so from then on the name no longer moves the
        // location.
        locationFieldEdited = true;
    }
    
    /**
     * Sets messageLabel and OK validity together: an empty message enables OK, any message
     * disables it.
     */
    private void validateDir(String dir) {
        
        // Error message to display
        String msg = "";
        
        // Check for multibyte characters; don't allow.
        int length = dir.length();
        boolean isMultiByte = false;
        // Any char at 0x80 or above counts, so every non-ASCII character is rejected; for example
        // "/tmp/é" is flagged.
        for (int i = 0; i < length; i++) {
            if (dir.charAt(i) >= 0x80) {
                isMultiByte = true;
                break;
            }
        }
        if (isMultiByte) {
            msg =
                    NbBundle.getMessage(NewProjectAction.class, "MSG_NoMultiByte"); // NOI18N
            messageLabel.setText(msg);
            if (desc != null)
                desc.setValid(false);
        }
        
        // If path exists, it must be an empty directory
        File projDir = new File(dir);
        // A path that does not exist yet passes this check, as does an existing empty folder. A
        // directory message found here replaces the multibyte one in msg.
        if (projDir.exists()) {
            if (projDir.isDirectory()) {
                File[] contents = projDir.listFiles();
                // A null listing, which listFiles returns on an I/O error, is treated as empty.
                if ((contents != null) && (contents.length > 0))
                    msg = NbBundle.getMessage(NewProjectAction.class,
                            "MSG_DirectoryNotEmpty");
            } else {
                msg = NbBundle.getMessage(NewProjectAction.class,
                        "MSG_NotADirectory");
            }
        }
        
        // Display message and activate OK button if directory valid
        messageLabel.setText(msg);
        if (desc != null)
            desc.setValid(msg.equals(""));
    }
    
    private void nameFieldActionPerformed(java.awt.event.ActionEvent evt) {
    }
    
    private void nameFieldKeyTyped(java.awt.event.KeyEvent evt) {
        // Set before the RETURN check, so even RETURN stops focus from selecting the whole name
        // later.
        nameFieldEdited = true;
        if (evt.getKeyChar() == '\n') {
            // Dismiss dialog on RETURN
            closeDialogOK();
        } else if (!locationFieldEdited && !Character.isISOControl(evt.
                getKeyChar())) {
            // Keep project location directory in sync with name
            String nameString =
                    nameField.getText() + evt.getKeyChar(); //NOI18N
            File newLocation = new File(locationRoot, nameString);
            locationField.setText(newLocation.getAbsolutePath());
        }
    }
    
    /**
     * Looks keys up in this class's bundle, the same bundle i18nInit uses for all its labels.
     */
    private static String getBundleString(String key) {
        return NbBundle.getMessage(NewProjectDialog.class, key);
    }
    
    /**
     * Shows the text from the model's getElementAt and adds the icon stored for the same row.
     */
    private class ProjectTypeCellRenderer extends DefaultListCellRenderer {
        
        /** Override to add icon next to item display name */
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            Component retValue =
                    super.getListCellRendererComponent(list, value, index,
                    isSelected, cellHasFocus);
            // The icon is looked up by row index; setIcon(null) leaves rows past the end of the
            // icon list without an icon.
            setIcon(listModel.getIconAt(index));
            return retValue;
        }
    }
    
    /**
     * Keeps its rows in two parallel lists instead of DefaultListModel's own storage, so it
     * overrides getSize and getElementAt and fires the add and remove events itself.
     */
    private class ProjectTypeListModel extends DefaultListModel {
        /**
         * These initializers run before the constructor body, so the lists exist when
         * getProjectTypes fills them.
         */
        ArrayList templateList = new ArrayList(2);
        ArrayList iconList = new ArrayList(2);
        
        /** Creates a new instance of ProjectTypeListModel */
        public ProjectTypeListModel() {
            // Load installed and user project templates
            getProjectTypes();
        }
        
        /** Overridden to return list size. */
        public int getSize() {
            return templateList.size();
        }
               
        /** Return index of given template; return -1 if not in list. */
        public int findTemplate(ProjectDescriptor pd) {
            // Starts at 1, so row 0 is never compared or returned; every later row is cast to
            // TemplateProjectFactory.
            for (int i=1; i < templateList.size(); i++) {
                ProjectDescriptor pdTest = ((TemplateProjectFactory)
                                            templateList.get(i)).
                                            getSourceTemplate();
                if (pdTest.getAbsolutePath().equals(pd.getAbsolutePath()))
                    return i;
            }
            return -1;
        }
        
        /** Add a template to list at current last index. */
        public void addTemplate(ProjectFactory pf) {
            templateList.add(pf);
            // The new row reuses the icon at position 0, so the first installed factory must have
            // supplied an icon.
            iconList.add(iconList.get(0)); // add default icon
            
            // Notify listeners of the added entry
            int index = templateList.size() - 1;
            // Without this event the JList would not learn about the new row and would not
            // repaint.
            fireIntervalAdded(this, index, index);
        }
        
        /** Remove a template from list at given index.  Index must be >= 1. */
        public void removeTemplateAt(int index) {
            // Row 0 can never be removed; indexes below 1, including -1 for no selection, do
            // nothing.
            if (index < 1) return;
            templateList.remove(index);
            iconList.remove(index);
            fireIntervalRemoved(this, index, index);
        }
        
        public ImageIcon getIconAt(int index) {
            // Out-of-range indexes give null instead of throwing, which the cell renderer relies
            // on.
            if (index >= 0 && index < iconList.size())
                return (ImageIcon)iconList.get(index);
            else
                return null;
        }
        
        public ProjectFactory getTemplateAt(int index) {
            if (index >= 0 && index < templateList.size())
                return (ProjectFactory)templateList.get(index);
            else
                return null;
        }
        
        /** Return the display name for list element at given index */
        public Object getElementAt(int index) {
            // A row displays the factory's short description; a null factory shows as null.
            ProjectFactory t = getTemplateAt(index);
            if (t != null)
                return t.getShortDescription();
            else {
                return null;
            }
        }

        /** Get list of installed project types, ordered as they appear in the
         *  list.
         */
	private ProjectFactory[] getProjectTypes() {
            // Read project types from the ProjectTemplates/J2EE folder
	    FileSystem sfs = Repository.getDefault().getDefaultFileSystem();
            // Each child of ProjectTemplates/J2EE that offers an InstanceCookie becomes a row, in
            // the folder's order.
            DataFolder folder = DataFolder.findFolder(sfs.findResource(
        	    "ProjectTemplates/J2EE")); // NOI18N
            DataObject[] children = folder.getChildren();
            for (int i=0; i < children.length; i++) {
                InstanceCookie cookie =
                        children[i].getCookie(InstanceCookie.
                        class);
                if (cookie != null) {
                    try {
                        templateList.add(cookie.instanceCreate());
                        // Set icon, too, if we can find one
                        Image image = children[i].getNodeDelegate().getIcon(
                                BeanInfo.ICON_COLOR_16x16);
                        // An icon is added only when the node has one, so iconList can end up
                        // shorter than templateList.
                        if (image != null)
                            iconList.add(new ImageIcon(image));
                    } catch (Exception e) {
                        ErrorManager.getDefault().notify(ErrorManager.ERROR,
                                e);
                    }
                }
            }
            
            // Read custom templates from user file
            String[] userTemplates = TemplateMRU.getList();
            for (int i=0; i < userTemplates.length; i++) {
                String path = userTemplates[i];
                
                // Make sure template still exists; if not, remove from MRU
                File pathFile = new File(path);
                // Missing template files are dropped from the MRU here, but nothing saves the MRU
                // at this point.
                if (!pathFile.exists()) {
                    TemplateMRU.remove(path);
                } else {
                    ProjectDescriptor pd = new ProjectDescriptor(path, null);
                    pd.setAbsolutePath(path);
                    // An MRU path already in the list is skipped, so duplicate entries give only
                    // one row.
                    int index = findTemplate(pd);
                    if (index < 0) {
                        TemplateProjectFactory tpf = new TemplateProjectFactory();
                        // The row's title comes from TemplateFolders for the file, not from the
                        // stored path string.
                        tpf.setShortDescription(TemplateFolders.getTemplateTitle(
                                pathFile));
                        tpf.setSourceTemplate(pd);
                        addTemplate(tpf);
                    }
                }
            }
            // Return results
            return
		(ProjectFactory[])templateList.toArray(new ProjectFactory[0]);
        }
    }
    
    
    
    // Variables declaration - do not modify
    private javax.swing.JButton browseLocationButton;
    private javax.swing.JButton browseTemplateButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextField locationField;
    private javax.swing.JLabel locationLabel;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JTextField nameField;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JPanel nameLocationPanel;
    private javax.swing.JList projectTypeList;
    private javax.swing.JButton removeButton;
    private javax.swing.JLabel selectProjectTypeLabel;
    private javax.swing.JPanel templateChooserPanel;
    // End of variables declaration
}
