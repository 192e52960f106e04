package com.sun.rave.project.model;

/**
 * Event fired by a project folder when items are renamed. The former name of
 * <code>getItems()[i]</code> is <code>getOldNames()[i]</code>.
 */
public class ProjectContentRenameEvent extends ProjectContentChangeEvent {
    static final long serialVersionUID = 1;
    
    /** The names the items had before the rename. */
    private String[] oldNames = null;
    
    /**
     * Creates a new instance of ProjectContentRenameEvent.
     *
     * @param folder The project folder whose contents changed.
     * @param changeList The renamed items.
     * @param oldNames The former names, index-aligned with changeList.
     */
    public ProjectContentRenameEvent(ProjectFolder folder, GenericItem[] changeList, String[] oldNames) {
        super(folder, changeList);
        this.oldNames = oldNames;
    }
    
    /**
     * Return the names the items had before the rename.
     */
    public String[] getOldNames() {
        return oldNames;
    }
}
