package com.sun.rave.project.settings;

import com.sun.rave.project.model.Project;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;

/**
 * Dialog for editing the settings of a project.
 */
public class ProjectSettingsDialog implements ActionListener {

    private SettingsDialog settingsDialog = null;
    
    /**
     * Shared instance, created on the first request and reused afterwards, so the settings folder
     * tree and its panels are built only once.
     */
    private static ProjectSettingsDialog psd = null;

    private static Dialog awtDialog = null;
    private static DialogDescriptor dialogDesc = null;
    
    private String okString =
        NbBundle.getMessage(ProjectSettingsDialog.class, "LBL_OK");
    private String cancelString =
        NbBundle.getMessage(ProjectSettingsDialog.class, "LBL_Cancel");
    private String applyString =
        NbBundle.getMessage(ProjectSettingsDialog.class, "LBL_Apply");
    
    /**
     * Each call reloads every panel from the given project's active profile, replacing whatever an
     * earlier call loaded into the shared instance.
     */
    public static ProjectSettingsDialog createProjectSettingsDialog(Project project) {
        if (psd == null)
            psd = new ProjectSettingsDialog();
        psd.init(project);
        return psd;
    }
    
    public void show() {
        awtDialog.show();
    }   
    
    /**
     * Builds the node tree from the BWProjectSettings folder of the default filesystem. The dialog
     * is non-modal and reports option presses to this object.
     */
    private ProjectSettingsDialog() {
        // Get the default filesystem
        FileSystem fs = Repository.getDefault().getDefaultFileSystem();

        // Find the BWProjectSettings folder which is the root for its children
        DataFolder folder = DataFolder.findFolder(fs.findResource("BWProjectSettings"));
        
        // Build the node tree from the DataFolders and instantiate the nested panels
        SettingsNode root = buildNodeTree(folder);

        // Setup the panel
        settingsDialog = new SettingsDialog(root);

        // Setup the dialog
        dialogDesc = new DialogDescriptor(
                settingsDialog,
                NbBundle.getMessage(ProjectSettingsDialog.class, "LBL_ProjectSettings"),
		false,
		ProjectSettingsDialog.this);

        // actionPerformed compares the pressed value against these same strings, so the labels
        // shown and the values tested always match.
        dialogDesc.setOptions(new Object[] {okString, cancelString, applyString});
        // No option closes the dialog by itself; actionPerformed closes it on OK and Cancel.
        dialogDesc.setClosingOptions(new Object[0]);
        awtDialog = DialogDisplayer.getDefault().createDialog(dialogDesc);
    }
    
    private void init(Project project) {
        settingsDialog.initPanels(project, project.getActiveProfile());
    }
    
    /**
     * A bit of recursion to build a hierarchy of SettingsNodes
     * that mirrors the DataFolder hierarchy.  The
     * instantiation of the SettingsPanels is delegated to
     * SettingsNode().
     */
    private SettingsNode buildNodeTree(DataFolder folder) {
        Children.Array cm = new Children.Array();
        SettingsNode fn = new SettingsNode(folder.getNodeDelegate(), cm);
        
        DataObject[] children = folder.getChildren();
        // Slot i holds the node for folder child i, so the tree keeps the folder's ordering and
        // every slot is filled.
        Node[] nodeList = new Node[children.length];
        
        for (int i = 0; i < children.length; i++) {
            DataObject child = children[i];
            if (child instanceof DataFolder) {
                nodeList[i] = buildNodeTree((DataFolder)child);
            } else {
                nodeList[i] = new SettingsNode(child.getNodeDelegate());
            }
        }
        
        // Children are attached only after the whole subtree below this folder has been built.
        cm.add(nodeList);
        return fn;
    }

    public void actionPerformed(ActionEvent e) {
        String val = (String)dialogDesc.getValue();
        
        // OK and Apply both write panel edits into the model. Cancel writes nothing, and its edits
        // stay in the panels until the next init.
        if (val.equals(okString) || val.equals(applyString))
            settingsDialog.updateModel();

        // Apply leaves the dialog open.
        if (val.equals(okString) || val.equals(cancelString)) {
            // Close the dialog explicitly
            awtDialog.hide();
        }
    }
}
