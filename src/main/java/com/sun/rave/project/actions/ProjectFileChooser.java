/*
 * Embeddable panel that wraps a file chooser with its own approve and cancel buttons hidden, so a
 * surrounding dialog drives it and reads the result through getSelectedFile. Below the chooser
 * sits an option row of two grouped radio buttons that records whether to add to an existing
 * portfolio or create a new one. The constructor hides both buttons, and setAppendOptionVisible
 * toggles the whole row. Each time the chooser is shown it rescans its directory.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ProjectUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;

import org.openide.awt.JFileChooserRave;
import org.openide.util.NbBundle;

public class ProjectFileChooser extends JPanel {
    
    private JPanel jPanel6;
    private JFileChooser fileChooser;
    private JPanel appendOptionPanel;
    private JPanel jPanel14;
    private JRadioButton addToPortfolioRadioButton;
    private JRadioButton createNewPortfolioRadioButton;

    /** Creates a new instance of ProjectFileChooser */
    public ProjectFileChooser() {
        // initComponents must run first, because i18nInit and every later line use the components
        // it creates.
        initComponents();
        i18nInit();
        createNewPortfolioRadioButton.setVisible(false);
        addToPortfolioRadioButton.setVisible(false);

        // Directories can still be browsed, but only a plain file can become the selection.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        ButtonGroup bg = new ButtonGroup();
        bg.add(addToPortfolioRadioButton);
        bg.add(createNewPortfolioRadioButton);
        // The group makes the two buttons exclusive, and this re-applies the add-to-portfolio
        // selection set in initComponents, so add is selected and create-new is not.
        addToPortfolioRadioButton.setSelected(getAppendOption());
    }
    
    private void i18nInit() {
        // Replaces the English default labels set in initComponents with bundle text.
        addToPortfolioRadioButton.setText(NbBundle.getMessage(ProjectFileChooser.class, "LBL_AddToPortfolio"));
        createNewPortfolioRadioButton.setText(NbBundle.getMessage(ProjectFileChooser.class, "LBL_CreateNewPortfolio"));
    }

    public void setCurrentDirectory(File dir) {
        fileChooser.setCurrentDirectory(dir);
    }

    public void setFilter(FileFilter filter) {
        fileChooser.setFileFilter(filter);
    }

    public void setAppendOptionVisible(boolean val) {
        appendOptionPanel.setVisible(val);
    }

    /**
     * Returns null when nothing has been chosen; with the chooser's own buttons hidden, this is
     * how the caller reads the result.
     */
    public File getSelectedFile()  {
        return fileChooser.getSelectedFile();
    }

    public boolean getAppendOption() {
        return addToPortfolioRadioButton.isSelected();
    }

    /**
     * Within the group, a deselect call on the selected button has no effect, so when opt is false
     * it is the second call that moves the selection to create-new.
     */
    public void setAppendOption(boolean opt) {
        addToPortfolioRadioButton.setSelected(opt);
        createNewPortfolioRadioButton.setSelected(!opt);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        jPanel6 = new JPanel();
        fileChooser = JFileChooserRave.getJFileChooser();
        appendOptionPanel = new JPanel();
        jPanel14 = new JPanel();
        addToPortfolioRadioButton = new JRadioButton();
        createNewPortfolioRadioButton = new JRadioButton();
        
        setLayout(new BorderLayout());
        
        jPanel6.setLayout(new BorderLayout());
        
        fileChooser.setControlButtonsAreShown(false);
        // Rescans on each show so files created or removed while the panel was hidden appear in
        // the listing.
        fileChooser.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                chooserPanelShown(evt);
            }
        });
        jPanel6.add(fileChooser, BorderLayout.CENTER);
        
        appendOptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        jPanel14.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        addToPortfolioRadioButton.setSelected(true);
        addToPortfolioRadioButton.setText("Add to Portfolio");
        jPanel14.add(addToPortfolioRadioButton);
        
        createNewPortfolioRadioButton.setText("Create new Portfolio");
        jPanel14.add(createNewPortfolioRadioButton);
        
        appendOptionPanel.add(jPanel14);
        
        jPanel6.add(appendOptionPanel, BorderLayout.SOUTH);
        
        add(jPanel6, BorderLayout.CENTER);
        
    }

    private void chooserPanelShown(ComponentEvent evt)
        {
            fileChooser.rescanCurrentDirectory();
            ProjectUtil.println("RESCAN");
        }
    
}
