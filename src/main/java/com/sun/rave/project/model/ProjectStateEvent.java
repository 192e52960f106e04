/*
 * Event whose source is the project folder passed in; getProject casts that source, so it fails
 * unless the folder is a Project.
 */
package com.sun.rave.project.model;

import java.util.EventObject;

public class ProjectStateEvent extends EventObject {
    static final long serialVersionUID = 1;
    
    public ProjectStateEvent(ProjectFolder project) {
        super(project);
    }
    
    public final Project getProject() {
        return (Project)getSource();
    }
}
