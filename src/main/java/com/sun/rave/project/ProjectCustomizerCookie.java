package com.sun.rave.project;

import com.sun.rave.project.model.ProjectFolder;

import org.openide.nodes.Node;

/**
 * Cookie of a node whose project folder can be edited in the Project
 * Customizer dialog.
 */
public interface ProjectCustomizerCookie extends Node.Cookie {

    /**
     * @return the project folder the customizer edits.
     */
    public ProjectFolder getModel();
}
