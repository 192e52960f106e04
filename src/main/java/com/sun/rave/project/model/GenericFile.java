package com.sun.rave.project.model;

/**
 * Base class for generic project file elements.
 * <p>
 *
 */
public class GenericFile extends GenericItem {
    
    /** The name of the file. */
    private String name;
    
    /** Creates a new instance of GenericFile */
    public GenericFile(String aName, GenericItem aParent) {
        super(aName, aParent);
        // This private field shadows the inherited name, so setName and renameItem leave it
        // unchanged.
        name = aName;
    }
}
