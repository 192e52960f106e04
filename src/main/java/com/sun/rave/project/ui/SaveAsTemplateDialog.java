/*
 * Builds a panel holding a template-folder tree, title, directory-name, read-only location and
 * HTML description fields, and wraps it in a NetBeans dialog whose OK button follows the
 * descriptor's valid flag. The constructor lays out the widgets, sets their labels, installs the
 * tree panel with this object listening to it, and then creates the dialog once. showDialog
 * refreshes the tree, preselects a folder and shows the dialog. Selecting a node fills the fields.
 * Typing sets per-field flags, so later selections keep what the user wrote. Callers read the
 * outcome through getCloseOption and the getters once the dialog has closed.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.ProjectSettings;
import com.sun.rave.project.ProjectUtil;
import com.sun.rave.project.TemplateFolders;
import com.sun.rave.project.actions.SaveAsTemplateAction;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.SymbolicPath;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.html.HTMLEditorKit;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Dialog for saving a project as a template.
 */
public class SaveAsTemplateDialog extends JPanel implements PropertyChangeListener {
    /**
     * Set when the user types in the title field; while it is set, a node selection leaves the
     * title text alone. showDialog clears it.
     */
    private boolean titleFieldEdited = false;
    /**
     * Set when the user types a name; while it is set, selections keep the typed name instead of
     * filling in a default.
     */
    private boolean nameFieldEdited = false;
    /**
     * Set when the user types in the description; while it is set, selections neither load
     * description.html nor blank the pane.
     */
    private boolean descriptionFieldEdited = false;
    /**
     * nameFieldCaretUpdate reads this flag and rebuilds the location from locationRoot on every
     * name change while it is false; showDialog does not reset it.
     */
    private boolean locationFieldEdited = false;
    /**
     * Folder that the location is built from: the parent of a selected project folder, or the
     * selected template folder itself. It is empty until the first node selection.
     */
    private String locationRoot = "";
    private TemplateExplorerPanel explorer = null;
    /**
     * Text of the editor pane right after the HTML kit is installed; it is written back to blank
     * the description.
     */
    private String clear = null;
    /**
     * Created once by createDialog and reused by every showDialog call.
     */
    private Dialog dialog = null;
    private DialogDescriptor desc = null;
    /**
     * Folder that showDialog preselects: the first usable template folder at first, then the
     * target location of the last shown dialog.
     */
    private File lastSelectedPath = null;
    
    /**
     * The order matters: initComponents creates the widgets that i18nInit and initBrowser use, and
     * createDialog must run before showDialog or propertyChange touch desc.
     */
    public SaveAsTemplateDialog() {
        initComponents();
        i18nInit();
        initBrowser();
        createDialog();
    }

    /**
     * Replaces the placeholder English label texts set in initComponents with bundle strings.
     */
    private void i18nInit() {
        nameLabel.setText(getBundleString("LBL_Directory"));
        locationLabel.setText(getBundleString("LBL_Location"));
        templateDescriptionLabel.setText(getBundleString("LBL_Description"));
        titleLabel.setText(getBundleString("LBL_Title"));
    }

    /**
     * Listens to the panel itself for openTemplate and to its explorer manager for selectedNodes,
     * both handled in propertyChange.
     */
    private void initBrowser() {
        explorer = new TemplateExplorerPanel();
        explorer.addPropertyChangeListener(this);
        explorer.getExplorerManager().addPropertyChangeListener(this);
        treeWrapperPanel.add(explorer);
        editorPane.setEditable(true);
        editorPane.setEditorKit(new HTMLEditorKit());
        editorPane.setContentType("text/html");
        // Captured after the HTML kit and content type are set, so it is the text of an empty HTML
        // document and not plain text.
        clear = editorPane.getText();
    }
    
    /**
     * Selects lastSelectedPath in the tree and returns its node, or null if no node matches it.
     * When nothing is remembered, it takes the first TemplateFolders entry whose resolved path is
     * not under TOOL_ROOT (pathRelativeTo returns null for those). For example, with entries
     * [folder under TOOL_ROOT, user folder], the user folder is chosen and the loop stops.
     */
    private Node selectDefaultNode() {
        if (lastSelectedPath==null) { 
            String [] pathList = TemplateFolders.getList();
            for (int i=0; i<pathList.length && lastSelectedPath==null; i++) {
                File f = new File(new SymbolicPath(pathList[i]).getResolvedPath());
                if (ProjectUtil.pathRelativeTo(SymbolicPath.TOOL_ROOT, f, null) == null) lastSelectedPath = f;
            }
        }
        Node node = explorer.findNode(lastSelectedPath);
        if (node != null) {
            try {
                // Changing the selection fires selectedNodes, so propertyChange fills the fields
                // before the dialog appears.
                explorer.getExplorerManager().setSelectedNodes(new Node[] { node });
            } catch (Exception e) {
                ErrorManager.getDefault().notify(e);
            }
        }
        return node;
    }
    
    /**
     * Builds the descriptor and dialog on the first call only; later calls return the same dialog.
     */
    public Dialog createDialog() {
        if (dialog == null) {
            desc = new DialogDescriptor(this, 
                NbBundle.getMessage(SaveAsTemplateDialog.class, "LBL_SaveProjectAsTemplate"));
            desc.setHelpCtx(new HelpCtx("projrave_ui_elements_dialogs_save_proj_as_template"));
            desc.setValid(true);	// Initially, enable the OK button
            dialog = DialogDisplayer.getDefault().createDialog(desc);
        }
        return dialog;
    }

    public void showDialog() {
        // Re-create the nodes to get the latest set of templates.
        explorer.createNodes();
        descriptionFieldEdited = false;
        titleFieldEdited = false;
        nameFieldEdited = false;
        selectDefaultNode();
        // This runs after selectDefaultNode, so it overrides any enabling done by that selection.
        // OK stays off until the user selects a node or the location text changes.
        desc.setValid(false);
        
        dialog.show();
        // Remembered so the next showDialog preselects the folder used this time.
        lastSelectedPath = getTargetLocation();
    }

    /** Get target name selected in dialog.
     * @return name or empty
     */
    public String getTargetName() {
        return nameField.getText();
    }
    
    /** Get target location of files selected in dialog.
     * @return location 
     */
    public File getTargetLocation() {
        // An empty field gives a File with an empty path, which closeDialogOK treats as no target.
        return new File(locationField.getText());
    }
    
    /** Get description string.
     * @return description
     */
    public String getDescription() {
        return editorPane.getText();
    }

    /** Get title string
     * @return title
     */
    public String getTitle() {
        return titleField.getText();
    }
    
    /** Get the option which closed the dialog.
     * @return option: <code>OK_OPTION</code>, <code>CANCEL_OPTION</code>, <code>CLOSED_OPTION</code>
     */
    public Object getCloseOption () {
        return desc.getValue ();
    }

    /** Set destination name.
     * @param name name to set
     */
    public void setTargetName(String name) {
       // Setting the name fires nameFieldCaretUpdate, which rebuilds the location from
       // locationRoot.
       nameField.setText(name);
    }
    
    /** Set template destination location.
     * @param location location to set
     */
    public void setTargetLocation(File location) {
       // The user cannot edit the location field, and the next name change overwrites this value
       // with locationRoot plus the name.
       locationField.setText(location.getAbsolutePath());
    }

    /** Set description string.
     * @param desc description
     */
    public void setDescription(String desc) {
        editorPane.setText(desc);
    }
    
    /** Set title string
     * @param title string
     */
    public void setTitle(String title) {
        titleField.setText(title);
    }
    
     /**
      * Handles two events. A tree selection fills the fields and turns OK on or off, using only
      * the first selected node. openTemplate from the tree panel closes the dialog as if OK were
      * pressed.
      */
     public void propertyChange(PropertyChangeEvent evt) {
         ProjectUtil.println("PROP CHANGE....");
        if (evt.getPropertyName().equals("selectedNodes")) {
            Node [] nodes = explorer.getExplorerManager().getSelectedNodes();
            if (nodes.length < 1) {
                // Nothing is selected.
                return;
            }
            Node node = nodes[0];
            // The default name is the project folder's own name and locationRoot is its parent, so
            // the target is that project itself, or its sibling named as the user typed.
            if (node instanceof TemplateExplorerPanel.ProjDirNode) {
                desc.setValid(true);
                File projDir = ((TemplateExplorerPanel.ProjDirNode)node).getDir();
                locationRoot = projDir.getParent();
                String defaultProjectName = projDir.getName();
                
                if (!nameFieldEdited) 
                   nameField.setText(defaultProjectName);
                if (!titleFieldEdited) 
                    titleField.setText(TemplateFolders.getTemplateTitle(projDir));
                // For example, project folder /t/web/MyApp gives root /t/web, the name MyApp and
                // the location /t/web/MyApp.
                locationField.setText(new File(locationRoot, getTargetName()).getAbsolutePath());
                if (!descriptionFieldEdited) {
                    ProjectSettings.getDefault().getDefaultProjectPath().getAbsolutePath();
                    File projDataDir = new File(projDir, "project-data");
                    // Looks in project-data for a localized description.html and shows it as the
                    // description page; if there is none, the pane is blanked.
                    File descriptionFile = ProjectUtil.getLocalizedFile(projDataDir, "description.html");
                    if (descriptionFile != null && descriptionFile.exists()) {
                   	  // check project-data directory for description.html file
                     try {
                         editorPane.setPage(descriptionFile.toURL());
                     } catch (Exception e) {
                         // A page that fails to load is logged as informational, and the pane
                         // keeps its previous content.
                         ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
                         ProjectUtil.println("can't display URL: " + e);
                     }
                    }
                    else {
                        editorPane.setText(clear);
                    }
                }
            } else if (node instanceof TemplateExplorerPanel.TemplateDirNode) {
                desc.setValid(true);
                File dir = ((TemplateExplorerPanel.TemplateDirNode)node).getDir();
                // The template folder itself becomes the root, so the new name is placed inside
                // it.
                locationRoot = dir.getAbsolutePath();
                locationField.setText(dir.getAbsolutePath());
                String untitledName = NbBundle.getMessage(SaveAsTemplateDialog.class, "LBL_UntitledProjectName");
                // Setting the name moves the location into dir (nameFieldCaretUpdate): a free
                // untitled name, or the name the user typed.
                nameField.setText(nameFieldEdited ? getTargetName() : Project.findAvailableProjectName(dir.getAbsolutePath(), untitledName));
                if (!descriptionFieldEdited) {
                    editorPane.setText(clear);
                }
            }
            // Runs after the branches above for any DirNode and can undo their enabling. A folder
            // under TOOL_ROOT disables OK, shows the read-only message and locks the title, name
            // and description. Any other folder unlocks them and clears the message.
            if (node instanceof TemplateExplorerPanel.DirNode) {
                File dir = ((TemplateExplorerPanel.DirNode)node).getDir();
                if (ProjectUtil.pathRelativeTo(SymbolicPath.TOOL_ROOT, dir, null) != null) {
                    desc.setValid(false);
                    messageLabel.setText(readOnlyMessage);
                    titleField.setEnabled(false);
                    nameField.setEnabled(false);
                    editorPane.setEditable(false);
                } else {
                    titleField.setEnabled(true);
                    nameField.setEnabled(true);
                    editorPane.setEditable(true);
                    messageLabel.setText(" ");
                }
            }
        } else if (evt.getPropertyName().equals("openTemplate")) {
            closeDialogOK();
        }
    }

    /**
     * Runs on openTemplate. For example, an empty name gives CANCEL_OPTION even though the dialog
     * closes.
     */
    private void closeDialogOK() {
        File dir = getTargetLocation();
        // An empty target name or location reports CANCEL_OPTION, so callers reading
        // getCloseOption do not treat it as a save.
        if (getTargetName().equals("") || dir.getPath().equals("")) {
            desc.setValue(DialogDescriptor.CANCEL_OPTION);
        } else {
            desc.setValue(DialogDescriptor.OK_OPTION);
        }
        // Hiding the dialog lets showDialog continue past dialog.show.
        dialog.hide();
    }
    
    /**
     * Only an existing path that is not a directory is rejected; a missing path passes. A single
     * space stands for no message, and validity is derived from that. desc is null until
     * createDialog runs, so validity is skipped until then.
     */
    private void validateDir(String dir) {
        File projDir = new File(dir);
        String msg = " ";
        if (projDir.exists() && !projDir.isDirectory()) {
            msg = NbBundle.getMessage(SaveAsTemplateAction.class, "MSG_NotADirectory");
        }
        messageLabel.setText(msg);
        if (desc != null) desc.setValid(msg.equals(" "));
    }    
    
    private JEditorPane editorPane;
    private JScrollPane jScrollPane1;
    private JTextField locationField;
    private JLabel locationLabel;
    private JLabel messageLabel;
    private JTextField nameField;
    private JLabel nameLabel;
    private JPanel targetPanel;
    private JLabel templateDescriptionLabel;
    private JTextField titleField;
    private JLabel titleLabel;
    private JPanel treeWrapperPanel;
    
    /**
     * Shown in messageLabel when the selected folder is under TOOL_ROOT.
     */
    private static final String readOnlyMessage = 
		NbBundle.getMessage(SaveAsTemplateDialog.class, "MSG_ReadOnlyMessage");
    
    /**
     * The tree goes in the top row and targetPanel below it. Inside targetPanel the title is in
     * row 0, the description pane spans rows 1 to 4 with its label in row 3, the name is in row 5,
     * the location in row 6 and the message in row 7. The label texts set here are replaced by
     * i18nInit.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        treeWrapperPanel = new JPanel();
        targetPanel = new JPanel();
        nameLabel = new JLabel();
        locationLabel = new JLabel();
        nameField = new JTextField();
        locationField = new JTextField();
        jScrollPane1 = new JScrollPane();
        editorPane = new JEditorPane();
        templateDescriptionLabel = new JLabel();
        titleLabel = new JLabel();
        titleField = new JTextField();
        messageLabel = new JLabel();

        setLayout(new GridBagLayout());

        treeWrapperPanel.setLayout(new GridLayout(1, 0));
        treeWrapperPanel.setMinimumSize(new Dimension(100, 100));
        treeWrapperPanel.setPreferredSize(new Dimension(0, 200));
        treeWrapperPanel.setRequestFocusEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(treeWrapperPanel, gridBagConstraints);

        targetPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Directory:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 3, 10);
        targetPanel.add(nameLabel, gridBagConstraints);

        locationLabel.setText("Location:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 4, 10);
        targetPanel.add(locationLabel, gridBagConstraints);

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
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        targetPanel.add(nameField, gridBagConstraints);

        locationField.setColumns(50);
        // Only derived, never typed; its caret listener re-runs validateDir on every change.
        locationField.setEditable(false);
        locationField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                locationFieldCaretUpdate(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 9, 0);
        targetPanel.add(locationField, gridBagConstraints);

        editorPane.setMinimumSize(new Dimension(106, 100));
        editorPane.setPreferredSize(new Dimension(106, 75));
        editorPane.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                editorPaneKeyTyped(evt);
            }
        });
        jScrollPane1.setViewportView(editorPane);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        targetPanel.add(jScrollPane1, gridBagConstraints);

        templateDescriptionLabel.setText("Description:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 5, 10);
        targetPanel.add(templateDescriptionLabel, gridBagConstraints);

        titleLabel.setText("Title:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 10);
        targetPanel.add(titleLabel, gridBagConstraints);

        titleField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                titleFieldKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        targetPanel.add(titleField, gridBagConstraints);

        messageLabel.setText(" ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        targetPanel.add(messageLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        add(targetPanel, gridBagConstraints);

    }

    /**
     * Marks the title as user-owned so selections stop overwriting it.
     */
    private void titleFieldKeyTyped(KeyEvent evt) {
    titleFieldEdited = true;
    }

    private void editorPaneKeyTyped(KeyEvent evt) {
     descriptionFieldEdited = true;
    }

    private void locationFieldCaretUpdate(CaretEvent evt) {
        validateDir(locationField.getText());
    }

    /**
     * Selects the whole default name on focus so typing replaces it. Short.MAX_VALUE as the end is
     * clamped to the text length. Once the user has typed, focus leaves the caret alone.
     */
    private void nameFieldFocusGained(FocusEvent evt) {
        if (!nameFieldEdited) nameField.select(0,Short.MAX_VALUE);
    }

    private void nameFieldKeyTyped(KeyEvent evt) {
        nameFieldEdited = true;
    }

    /**
     * Fires for each caret move or edit, so the location always shows locationRoot joined with the
     * current name.
     */
    private void nameFieldCaretUpdate(CaretEvent evt) {
         String nameString = nameField.getText();
         if (!locationFieldEdited) {
             File newLocation = new File(locationRoot, nameString);
             locationField.setText(newLocation.getAbsolutePath());
         }
    }

     /** Retrieve a message from the resource bundle.
     * @param key to message
     * @return localized value
     */
    private static String getBundleString(String key) {
        return NbBundle.getMessage(SaveAsTemplateDialog.class, key);
    }

}
