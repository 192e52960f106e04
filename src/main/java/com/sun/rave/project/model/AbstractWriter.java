package com.sun.rave.project.model;

import org.w3c.dom.Document;

/**
 * A writer that builds the DOM of a file, which the caller then writes out
 * with <code>ProjectDOM.writeXml</code>.
 */
public interface AbstractWriter {
    
    /**
     * Return the document built by this writer.
     *
     * @return The XML document.
     */
    public Document getDocument();
}
