/*
 * Project state event for renames; formerName stays null when the event is built with the
 * one-argument constructor, so getFormerName may return null.
 */
package com.sun.rave.project.model;

public class ProjectRenameEvent extends ProjectStateEvent {
   private String formerName = null;
    
   public ProjectRenameEvent(Project project) {
       super(project);
   }
    
    public ProjectRenameEvent(Project project, String formerName) {
        super(project);
        this.formerName = formerName;
    }
    
    public String getFormerName() {
        return formerName;
    }
}
