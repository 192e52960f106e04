package com.sun.rave.project.model;

/**
 * A GenericFile subtype for project source files; it adds nothing of its own.
 */
public class SourceFile extends GenericFile {
    
    /** Creates a new instance of SourceFile */
    public SourceFile(String name, GenericItem parent) {
        super(name, parent);
    }
}
