/*
 * Edits the J2EE platform of the ProjectManager's current project, which it casts to
 * WebAppProject, without keeping a value of its own. It converts text through platform display
 * names, and its tags list every platform's display name for a drop-down.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.model.WebAppProject;

import java.beans.PropertyEditorSupport;

import org.netbeans.modules.j2ee.deployment.common.api.J2EEPlatformType;

public class J2EEPlatformPropertyEditor extends PropertyEditorSupport {

    private String[] tags;
    
    private ProjectManager PM;
    
    /** Creates a new instance of J2EEPlatformPropertyEditor */
    public J2EEPlatformPropertyEditor() {
        PM = ProjectManager.getInstance();
    }

    /**
     * Ignores anything given to setValue; it always reads the platform from the current project.
     */
    public Object getValue() {
        WebAppProject project = (WebAppProject)PM.getCurrentProject();
        return project.getJ2EEPlatform();
    }
    
    public String getAsText() {
        return ((J2EEPlatformType)getValue()).getDisplayName();
    }
    
    public String getJavaInitializationString() {
        return getAsText();
    }
    
    public void setAsText(String text) throws IllegalArgumentException {
        WebAppProject project = (WebAppProject)PM.getCurrentProject();
        // A null text resets the project to the default platform type.
        if (text == null) {
            project.setJ2EEPlatform(J2EEPlatformType.getDefaultType());
        } else {
            project.setJ2EEPlatform(J2EEPlatformType.fromDisplayName(text));
        }
    }
    
    /**
     * Built on the first call and reused after that, so platform types added later are not shown.
     */
    public String[] getTags() {
        if (tags == null) {
            J2EEPlatformType[] types = J2EEPlatformType.getTypes();
            tags = new String[types.length];
            for (int i = 0; i < types.length; ++i) {
                tags[i] = types[i].getDisplayName();
            }
        }
        return tags;
    }    
}
