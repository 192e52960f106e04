package com.sun.rave.project.model;

import java.util.EventListener;

/**
 * Listener for changes to the contents of a project folder: items added,
 * removed or renamed, and changes to the project's class path.
 *
 * @see ProjectFolder#addProjectContentChangeListener
 */
public interface ProjectContentChangeListener extends EventListener {
    
    public void itemsAdded(ProjectContentChangeEvent cce);
    
    public void itemsRemoved(ProjectContentChangeEvent cce);
    
    public void itemsRenamed(ProjectContentRenameEvent cce);
    
    public void classPathChanged(ProjectContentChangeEvent cce);
}
