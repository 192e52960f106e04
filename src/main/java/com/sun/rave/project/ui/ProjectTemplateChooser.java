/*
 * Shows a dialog where the user picks a project template from a tree and reads its HTML
 * description. The constructor builds the form, registers this panel as a listener on the explorer
 * panel and on its explorer manager, and creates the dialog once. showDialog rebuilds the tree,
 * preselects the last chosen template or a default one, shows the dialog, then records the
 * selection. propertyChange keeps the OK validity and the description pane in step with the
 * selection, and closes the dialog when the explorer panel fires "openTemplate". Callers then read
 * getCloseOption and getSelectedTemplate.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.ProjectSettings;
import com.sun.rave.project.ProjectUtil;
import com.sun.rave.project.TemplateFolders;
import com.sun.rave.project.model.SymbolicPath;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.io.File;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class ProjectTemplateChooser extends javax.swing.JPanel implements java.beans.PropertyChangeListener {
    
    private boolean nameFieldEdited = false;
    private boolean locationFieldEdited = false;
    private String locationRoot = "";
    private TemplateExplorerPanel explorer = null;
    /**
     * Holds the editor pane's text captured just after it switched to HTML; writing it back blanks
     * the description.
     */
    private String clear = null;
    private Dialog dialog = null;
    private DialogDescriptor desc = null;
    /**
     * Kept across showDialog calls so each showing reselects the previous choice; null means the
     * default template is used.
     */
    private java.io.File lastSelectedPath = null;
    /** Creates new ProjectTemplateChooser */
    public ProjectTemplateChooser() {
        // Order matters: initBrowser needs the components built by initComponents, and
        // createDialog wraps this panel, so it runs last.
        initComponents();
        i18nInit();
        initBrowser();
        createDialog();
    }
    
    /**
     * Basic internationalization
     */
    private void i18nInit() {
        templateDescriptionLabel.setText(
        NbBundle.getMessage(ProjectTemplateChooser.class, "LBL_TemplateDescription"));
    }
    
    private void initBrowser() {
        explorer = new TemplateExplorerPanel();
        explorer.addPropertyChangeListener(this);
        // Two sources are needed: the panel itself fires "openTemplate", while selection changes
        // arrive as "selectedNodes" from the explorer manager.
        explorer.getExplorerManager().addPropertyChangeListener(this);
        treeWrapperPanel.add(explorer);
        editorPane.setEditable(false);
        editorPane.setEditorKit(new javax.swing.text.html.HTMLEditorKit());
        editorPane.setContentType("text/html");
        // Captured after the content type is set, so restoring it yields an empty HTML document
        // rather than stale plain text.
        clear = editorPane.getText();
    }
    
    public java.awt.Dialog createDialog() {
        // Built lazily once; later calls return the same dialog, so the descriptor and its closing
        // value are shared by every showing.
        if(dialog == null) {
            desc = new DialogDescriptor(this, 
            NbBundle.getMessage(ProjectTemplateChooser.class, "LBL_NewProjectFromTemplate"));
            desc.setHelpCtx(new HelpCtx("projrave_ui_elements_dialogs_new_proj_from_template"));
            desc.setValid(true);
            dialog = DialogDisplayer.getDefault().createDialog(desc);
        }
        return dialog;
    }
    
    public File getSelectedTemplate() {
        File projDir = null;
        Node[] nodes = explorer.getExplorerManager().getSelectedNodes();
        // Only the first selected node counts; an empty selection or a node that is not a template
        // directory gives null.
        if(nodes.length > 0) {
            Node node = nodes[0];
            if(node instanceof TemplateExplorerPanel.ProjDirNode) {
                projDir = ((TemplateExplorerPanel.ProjDirNode) node).getDir();
            }
        }
        return projDir;
    }
    
    public Object getCloseOption() {
        // Returns whichever option closed the dialog, including the value set by closeDialogOK.
        return(desc.getValue());
    }
    
    public void showDialog() {
        // The tree is rebuilt on every showing before the previous path is looked up in it.
        explorer.createNodes();
        // OK starts disabled; setting the selection below fires "selectedNodes", which enables it
        // again if a template directory is chosen.
        desc.setValid(false);
        if(lastSelectedPath == null) {
            // First showing defaults to the EmptyProject template resolved under the tools home.
            lastSelectedPath = new java.io.File(new SymbolicPath("{tools.home}/templates/tools/EmptyProject").getResolvedPath());
        }
        
        // If the path is no longer in the tree, nothing is preselected and OK stays disabled.
        Node node = explorer.findNode(lastSelectedPath);
        if(node != null) {
            try {
                explorer.getExplorerManager().setSelectedNodes( new Node[] { node });
            } catch(Exception e) {
                // A failure to select is reported, but the dialog is still shown.
                ErrorManager.getDefault().notify(e);
            }
        }
        dialog.show();
        // May store null, for example when a folder was selected at close; the next showing then
        // falls back to the default template.
        lastSelectedPath = getSelectedTemplate();
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
        // "selectedNodes" is the explorer manager's selection property name.
        if(evt.getPropertyName().equals("selectedNodes")) {
            Node[] nodes = explorer.getExplorerManager().getSelectedNodes();
            // An empty selection disables OK and leaves the description as it was.
            if(nodes.length < 1) {
                desc.setValid(false);
                return;
            }
            Node node = nodes[0];
            if(node instanceof TemplateExplorerPanel.ProjDirNode) {
                desc.setValid(true);
                File projDir = ((TemplateExplorerPanel.ProjDirNode) node).getDir();
                locationRoot = projDir.getParent();
                ProjectSettings.getDefault().getDefaultProjectPath().
                getAbsolutePath();
                
                // The description is looked up under the template directory, so a template at
                // .../EmptyProject is described by a localized form of
                // .../EmptyProject/project-data/description.html.
                File projDataDir = new File(projDir, "project-data" );
                File descriptionFile =
                ProjectUtil.getLocalizedFile(projDataDir, "description.html" );
                
                if ( descriptionFile != null  &&  descriptionFile.exists() ) {
                    try {
                        // A page that fails to load is only logged at informational level; the
                        // pane is not cleared in that case.
                        editorPane.setPage(descriptionFile.toURL());
                    } catch(Exception e) {
                        ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL,e);
                        ProjectUtil.println("can't display URL: "+e);
                    }
                } else {
                    editorPane.setText(clear);
                }
            } else {
                // Any other node, such as a plain folder, disables OK and blanks the description.
                desc.setValid(false);
                editorPane.setText(clear);
            }
        } else if(evt.getPropertyName().equals("openTemplate")) {
            closeDialogOK();
        }
    }
    
    private void closeDialogOK() {
        // OK is set only when a template directory is selected, so a caller seeing OK always gets
        // a non-null getSelectedTemplate.
        if(getSelectedTemplate() == null) {
            desc.setValue(DialogDescriptor.CANCEL_OPTION);
        } else {
            desc.setValue(DialogDescriptor.OK_OPTION);
        }
        dialog.hide();
    }
    
    public String getSelectedTemplateTitle() {
        // Receives null when no template directory is selected.
        return (TemplateFolders.getTemplateTitle(getSelectedTemplate()));
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        treeWrapperPanel = new javax.swing.JPanel();
        targetPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        editorPane = new javax.swing.JEditorPane();
        templateDescriptionLabel = new javax.swing.JLabel();

        GridBagConstraints gridBagConstraints1;

        setLayout(new java.awt.GridBagLayout());

        treeWrapperPanel.setLayout(new java.awt.GridLayout(1, 0));

        treeWrapperPanel.setMinimumSize(new java.awt.Dimension(100, 100));
        // The tree cell carries all vertical weight, so extra height goes to the tree while the
        // description area keeps its own size.
        treeWrapperPanel.setPreferredSize(new java.awt.Dimension(0, 200));
        treeWrapperPanel.setRequestFocusEnabled(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 10);
        add(treeWrapperPanel, gridBagConstraints1);

        targetPanel.setLayout(new java.awt.GridBagLayout());

        jScrollPane1.setMinimumSize(new java.awt.Dimension(400, 200));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(400, 50));
        editorPane.setMinimumSize(new java.awt.Dimension(400, 200));
        jScrollPane1.setViewportView(editorPane);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.gridheight = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 8, 0);
        targetPanel.add(jScrollPane1, gridBagConstraints1);

        // This placeholder is replaced by the bundle text in i18nInit, which runs after
        // initComponents.
        templateDescriptionLabel.setText("Template description:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 5, 0);
        targetPanel.add(templateDescriptionLabel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(5, 10, 5, 10);
        add(targetPanel, gridBagConstraints1);

    }//GEN-END:initComponents
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JEditorPane editorPane;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel targetPanel;
    private javax.swing.JLabel templateDescriptionLabel;
    private javax.swing.JPanel treeWrapperPanel;
    // End of variables declaration//GEN-END:variables
    
}
