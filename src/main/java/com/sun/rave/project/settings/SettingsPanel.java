package com.sun.rave.project.settings;

import com.sun.rave.project.model.Profile;
import com.sun.rave.project.model.ProjectFolder;

import javax.swing.JPanel;

/**
 * Base of the panels shown in the project settings dialog. Each panel is made from an instance
 * file in the BWProjectSettings folder (see SettingsNode), so a subclass needs a public no-argument
 * constructor. SettingsDialog hands every panel the model and the selected profile through
 * initFields, and calls updateModel when the user's edits are to be written back.
 */
public abstract class SettingsPanel extends JPanel {

    /**
     * Load the panel's fields from the given model and profile.
     */
    public abstract void initFields(ProjectFolder projFolder, Profile profile);

    /**
     * Write the panel's fields back into the model and profile given to initFields.
     */
    public abstract void updateModel();
}
