/*
 * Settings panel for common build options that only shows a centered label and holds no settings:
 * initFields and updateModel do nothing, and getName supplies its title from the resource bundle.
 */
package com.sun.rave.project.settings.panels;

import com.sun.rave.project.model.Profile;
import com.sun.rave.project.model.ProjectFolder;
import com.sun.rave.project.settings.SettingsPanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

public class ProjCommonBuild extends SettingsPanel {

    /** Creates new ProjCommonBuild */
    public ProjCommonBuild() {
        // initComponents must run first because it creates dialogLabel; the bundle text then
        // replaces the fixed label text set there.
        initComponents();

        dialogLabel.setText(NbBundle.getMessage(
            com.sun.rave.project.settings.panels.ProjCommonBuild.class,
            "LBL_ProjCommmonBuild"));
    }

    /**
     * Nothing is read from the project folder or profile, so this panel has no state to write
     * back.
     */
    public void initFields(ProjectFolder projFolder, Profile profs) {
    }

    public void updateModel() {
    }

    public String getName() {
        return NbBundle.getMessage(
            com.sun.rave.project.settings.panels.ProjCommonBuild.class,
            "LBL_CommonBuild");
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {

        dialogLabel = new javax.swing.JLabel();

        // Layout manager
        setLayout(new java.awt.BorderLayout());

        dialogLabel.setHorizontalAlignment(SwingConstants.CENTER);
        dialogLabel.setText("Common Build Options");
        add(dialogLabel, BorderLayout.CENTER);

    }//GEN-END:initComponents

    // Variables declaration..
    private javax.swing.JLabel dialogLabel;
}
