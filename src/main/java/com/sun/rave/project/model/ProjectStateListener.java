/*
 * Callbacks for a project's lifecycle: creation, opening, closing, closed, renaming and state
 * commits. Renames receive a ProjectRenameEvent, which can also carry the former name.
 */
package com.sun.rave.project.model;

import java.util.EventListener;

public interface ProjectStateListener extends EventListener {
    public void projectCreated(ProjectStateEvent pse);

    public void projectClosing(ProjectStateEvent pse);
    
    public void projectClosed(ProjectStateEvent pse);
    
    public void projectOpened(ProjectStateEvent pse);
    
    public void projectRenamed(ProjectRenameEvent pse);
    
    public void projectStateCommit(ProjectStateEvent pse);

}
