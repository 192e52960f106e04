package com.sun.rave.project;

import com.sun.rave.project.model.Project;

import java.io.IOException;

import org.openide.nodes.Node;

/**
 * Cookie of a project that can be built. The project node finds it through its
 * project; <code>BuildPerformer</code> is the implementation.
 */
public interface BuildCookie extends Node.Cookie {

    /**
     * Runs the given build targets on the project and returns when they are done.
     *
     * @param project the project to build.
     * @param targets the Ant targets to run, in order.
     * @exception IOException if the build files cannot be written or read.
     * @exception BuildException if the build fails.
     */
    public void start(Project project, String[] targets) throws IOException, BuildException;
}
