/*
 * Empty implementations of every ProjectStateListener callback, so a listener can extend this
 * class and override only the events it needs; each method here ignores its event.
 */
package com.sun.rave.project.model;

public class ProjectStateAdapter implements ProjectStateListener {
    public void projectCreated(ProjectStateEvent evt) {
    }
    
    public void projectClosing(ProjectStateEvent evt) {
    }
    
    public void projectClosed(ProjectStateEvent evt) {
    }
    
    public void projectOpened(ProjectStateEvent evt) {
    }
    
    public void projectRenamed(ProjectRenameEvent evt) {
    }  
    
    public void projectStateCommit(ProjectStateEvent pse) {
    }
}
