package com.sun.rave.project.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Reads a project structure from a project file.
 */
public interface FileHandler {
    
    /**
     * Read the project structure from a stream.
     *
     * @param is The stream holding the project file contents.
     * @param projectFile The project file the contents belong to; the
     *        project's location is derived from it.
     * @return The project read.
     * @exception SAXException if the contents are not a valid project file.
     * @exception IOException if the stream cannot be read.
     */
    public ProjectFolder readData(InputStream is, File projectFile)
        throws SAXException, IOException;
}
