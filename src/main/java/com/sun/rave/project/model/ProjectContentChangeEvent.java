package com.sun.rave.project.model;

import java.util.EventObject;

/**
 * Event fired by a project folder when items are added to or removed from it,
 * or when its class path changes. The source is the project folder.
 */
public class ProjectContentChangeEvent extends EventObject {
    static final long serialVersionUID = 1;
    
    /** The items that changed. */
    private GenericItem[] items = null;
    
    /**
     * Creates a new instance of ProjectContentChangeEvent.
     *
     * @param folder The project folder whose contents changed.
     * @param changeList The items that changed.
     */
    public ProjectContentChangeEvent(ProjectFolder folder, GenericItem[] changeList) {
        super(folder);
        this.items = changeList;
    }
    
    /**
     * Return the items that changed.
     */
    public GenericItem[] getItems() {
        return items;
    }
}
