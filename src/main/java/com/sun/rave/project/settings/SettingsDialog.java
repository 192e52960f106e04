package com.sun.rave.project.settings;

import com.sun.rave.project.ProjectUtil;
import com.sun.rave.project.model.Profile;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectFolder;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.BeanTreeView;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;

/**
 * SettingsDialog combines the panel selection explorer with
 * a CardLayout containing the various instantiated panels.
 * Switching from one panel to another in the explorer simply
 * gets the appropriate panel from the current node and flips the
 * view.
 */
public class SettingsDialog extends JPanel implements java.awt.event.ActionListener {
    
    // The explorer view of the categories of settings
    private ExplorerComponent explorer = null;
    private ExplorerManager explorerManager = null;
    
    // Reference to the top level model 
    private ProjectFolder currentModel = null;
    // The currently selected profile
    private Profile currentProfile = null;


    // Root node of the settings node tree / hierarchy
    private SettingsNode rootNode = null;
    
    // The tree view
    private CategoryViewer categoryView = null;
    
    private boolean profileEdited = false;
    
    /**
     * One listener instance, so initPanels can detach it and attach it again.
     */
    private ComboActionListener comboActionListener = new ComboActionListener();
    
    /** Creates new form SettingsDialog */
    public SettingsDialog(SettingsNode rootNode) {
        // Must run first, because it creates explorerContainer and settingsContainer, which are
        // used below.
        initComponents();
        i18nInit();
        explorer = new ExplorerComponent();
        explorerManager = explorer.getExplorerManager();

        explorerContainer.add(explorer);

        categoryView = new CategoryViewer();
        explorer.add(categoryView);
        
        // Needs explorerManager and categoryView to exist already. CategoryViewer finds its
        // manager through the enclosing ExplorerComponent.
        setRootContext(rootNode);
    }
    
    private void i18nInit() {
        jLabel1.setText(getBundleString("LBL_Profile"));
        jButton5.setText(getBundleString("LBL_AssignProfiles"));
    }
    
    
    /**
     * Panels are added to the CardLayout keyed by node name, so two panel nodes with the same name
     * cannot both be reached through show.
     */
    public void setRootContext(SettingsNode node) {
        ProjectUtil.println("setRootContext");
        explorerManager.setRootContext(node);
        // recursively make all panels for this hierarchy
        addPanel(node);
        
        rootNode = node;
        
        // Expand all of the nodes
        expandHierarchy(rootNode);
    }
    
    /**
     * Initialize all of the panels in the hierarchy based on the model 
     */
    public void initPanels(ProjectFolder model, Profile profile) {
        // Precondition: model is a Project and profile is non-null, or this cast or getName below
        // throws.
        Project project = (Project)model;
        currentModel = model;
        currentProfile = profile;
        
        // Detach the listener while the combo is repopulated
        profileCombo.removeActionListener(comboActionListener);
        // Clearing, adding and selecting items all fire action events. If the listener stayed
        // attached, profileChanged would run and call back into initPanels.
        profileCombo.removeAllItems();
        Profile[] profiles = project.getProfiles();
        
        for (int i = 0; i < profiles.length; i++) {
            profileCombo.addItem(profiles[i].getName());
        }
        profileCombo.setSelectedItem(currentProfile.getName());
        profileCombo.addActionListener(comboActionListener);
        
        // Visits the nodes in pre-order from the root and hands every panel the same model and
        // profile.
        initPanel(currentModel, currentProfile, rootNode);
    }

    /**
     * Recursive logic to initialize all of the panels for the subtree
     */
    private void initPanel(ProjectFolder model, Profile profile, SettingsNode node) {
        // Search for panels by walking the node tree from root down
        SettingsPanel panel = node.getPanel();
        if (panel != null)
            panel.initFields(model, profile);
        
        // Every child is assumed to be a SettingsNode, as buildNodeTree produces. Any other node
        // type fails the cast.
        Node[] nodeList = node.getChildren().getNodes();
        
        for (int i = 0; i < nodeList.length; i++) {
            initPanel(model, profile, (SettingsNode)nodeList[i]);
        }        
    }
    
    /**
     * Profile combo change listener
     */
    private void profileChanged(java.awt.event.ActionEvent evt) {
        // Before changing profile need to save any changes made on
        // any of the panels from the old profile
        if (profileEdited) {
        }

        // Must run before initPanels, which reloads each panel's fields for the new profile and
        // would discard unsaved edits.
        updateModel();

        currentProfile = currentModel.getProfileByName((String)profileCombo.getSelectedItem());
        initPanels(currentModel, currentProfile);
    }
    
    /**
     * Ask all of the panels to update their model as a result of
     * user edits.
     */
    public void updateModel() {
        updateModelForPanel(rootNode);
    }

    private void updateModelForPanel(SettingsNode node) {
        SettingsPanel panel = node.getPanel();
        if (panel != null)
            panel.updateModel();
        
        Node[] nodeList = node.getChildren().getNodes();
        
        for (int i = 0; i < nodeList.length; i++) {
            updateModelForPanel((SettingsNode)nodeList[i]);
        }        
    }
    
    /**
     * So the dialog's creator can get its model
     */
    public ProjectFolder getModel() {
        return currentModel;
    }
    
    /**
     * Expand the nested nodes
     */
    private void expandHierarchy(Node node) {
        // Expands only the root's direct children, not deeper levels.
        Node[] children = node.getChildren().getNodes();
        for (int i = 0; i < children.length; i++) {
            categoryView.expandNode(children[i]);
        }
    }
    
    /**
     * Does nothing; profile changes arrive through ComboActionListener instead.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {}
    
    /**
     * Add an instantiated panel from the given node into the CardLayout.
     * Recursively configure the sub-hierarchy of panels beyond the given node.
     */
    private void addPanel(SettingsNode node) {
        SettingsPanel panel = node.getPanel();
        if (panel != null)
            settingsContainer.add(panel, node.getName());

        Node[] nodeList = node.getChildren().getNodes();
        
        for (int i = 0; i < nodeList.length; i++) {
            addPanel((SettingsNode)nodeList[i]);
        }        
    }
    
    private class CategoryViewer extends BeanTreeView {
        
        public CategoryViewer () {
            // The root is hidden, so the top-level settings folders are the first visible entries.
            setRootVisible(false);
        }
        
        public Dimension getPreferredSize() {
            return new Dimension(150, 300);
        }
        
        /**
         * Only the first selected node counts. Selecting a node without a panel leaves the current
         * card showing.
         */
        protected void selectionChanged(Node[] nodes, ExplorerManager manager) throws PropertyVetoException {
            if (nodes.length > 0) {
                SettingsNode node = (SettingsNode)nodes[0];
                SettingsPanel panel = node.getPanel();
                if (panel != null) {
                    CardLayout cl = (CardLayout)settingsContainer.getLayout();
                    cl.show(settingsContainer, node.getName());                
                }
            }
        }
    }
    
    private class ExplorerComponent extends JPanel implements ExplorerManager.Provider {
        
        /**
         * BeanTreeView looks up its manager from the nearest ExplorerManager.Provider ancestor, so
         * categoryView must stay inside this component.
         */
        ExplorerManager expMgr = new ExplorerManager();
        
        public ExplorerComponent() {
            super();
            setBorder(new EtchedBorder());
        }
        
        public ExplorerManager getExplorerManager() {
            return expMgr;
        }
        
    }
    
    private class ComboActionListener implements ActionListener {

	public void actionPerformed(ActionEvent evt) {
            profileChanged(evt);
        }

    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        profileContainer = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        profileCombo = new javax.swing.JComboBox();
        jPanel8 = new javax.swing.JPanel();
        jButton5 = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        explorerContainer = new javax.swing.JPanel();
        settingsContainer = new javax.swing.JPanel();

        GridBagConstraints gridBagConstraints;

        setLayout(new java.awt.BorderLayout());

        profileContainer.setLayout(new java.awt.BorderLayout());
        profileContainer.setBorder(new javax.swing.border.EtchedBorder());
        // Replaced by i18nInit with the bundle text.
        jLabel1.setText("Profile");
        jPanel7.add(jLabel1);

        jPanel7.add(profileCombo);

        profileContainer.add(jPanel7, BorderLayout.WEST);

        jButton5.setText("Assign Profiles...");
        jPanel8.add(jButton5);

        profileContainer.add(jPanel8, BorderLayout.EAST);

        add(profileContainer, BorderLayout.NORTH);

        jPanel5.setLayout(new java.awt.GridBagLayout());
        jPanel5.setBorder(new javax.swing.border.EtchedBorder());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // Weights of 0.25 and 0.75 give the tree one part and the settings cards three parts of
        // any extra width.
        gridBagConstraints.weightx = 0.250000;
        gridBagConstraints.weighty = 1.000000;
        jPanel5.add(explorerContainer, gridBagConstraints);

        settingsContainer.setLayout(new java.awt.CardLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 10;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.750000;
        jPanel5.add(settingsContainer, gridBagConstraints);

        add(jPanel5, BorderLayout.CENTER);

    }//GEN-END:initComponents
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel explorerContainer;
    private javax.swing.JButton jButton5;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JComboBox profileCombo;
    private javax.swing.JPanel profileContainer;
    private javax.swing.JPanel settingsContainer;
    // End of variables declaration//GEN-END:variables
    
    private static String getBundleString(String key) {
        // Looks the key up in the resource bundle of this class's package.
        return NbBundle.getMessage(SettingsDialog.class, key);
    }
    
}
