package com.sun.rave.project.model;

import org.openide.nodes.Node;

/**
 * A part of a project that contributes nodes to the project's node in the
 * explorer, such as the web forms, the Java sources or the references of a
 * project. A project folder keeps its elements (see
 * <code>ProjectFolder.getElements</code>).
 */
public interface ProjectElement {
    
    /**
     * Create the nodes this element shows under the given parent.
     *
     * @param parent The element whose node receives the nodes.
     * @return The new nodes, an empty array when there are none.
     */
    public Node[] createNodes(ProjectElement parent);
    
    /**
     * Return the nodes made by the last <code>createNodes</code> call that
     * should be shown expanded.
     *
     * @return The expanded nodes, an empty array when there are none.
     */
    public Node[] getExpandedNodes();
}
