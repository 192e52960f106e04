/*
 * Abstract folder for something a project references; its target location is kept as a symbolic
 * path string in the "path" property.
 */
package com.sun.rave.project.model;

public abstract class Reference extends GenericFolder {
    
    public static final String TAG_PATH = "path";
    
    /** Creates a new instance of Reference */
    public Reference(String name, GenericItem parent) {
        super(name, parent);
    }
    
    /**
     * Returns null when no path property is set.
     */
    public SymbolicPath getSymbolicPath() {
        SymbolicPath symPath = null;
        String path = getProperty(TAG_PATH);
        if (path != null)
            symPath = new SymbolicPath(path);
        return symPath;
    }
    
    /**
     * symPath must be non-null. Subclasses supply the reference type and the copying of another
     * reference's state.
     */
    public void setSymbolicPath(SymbolicPath symPath) {
        setProperty(TAG_PATH, symPath.getSymbolicPath());
    }
    
    public abstract ReferenceType getType();
    
    public abstract void copyFrom(Reference source);
}
