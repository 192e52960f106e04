/*
 * Decides whether a References node appears under a project element. The node is created only for
 * a web application project while the explorer shows the logical sparse view, and the most
 * recently created nodes are kept for getExpandedNodes.
 */
package com.sun.rave.project;

import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectElement;
import com.sun.rave.project.model.WebAppProject;

import org.openide.nodes.Node;

/**
 * A virtual constructor for the References node.
 */
public class ReferencesElement implements ProjectElement {

    private Project project = null;
    /**
     * Starts empty and is not reset when a later call creates nothing, so it keeps the last
     * created node.
     */
    private Node[] expandedNodes = new Node[0];

    public ReferencesElement(Project parent) {
        project = parent;
    }

    public Node[] createNodes(ProjectElement parent) {
        ExplorerView view = ProjectExplorer.getInstance().getView();
        // only for web projects in the logical sparse view
        if (parent instanceof WebAppProject && view == ExplorerView.LOGICAL_SPARSE) {
            expandedNodes = new Node[]{new ReferencesNode((Project) parent)};
            return expandedNodes;
        }
        return new Node[0];
    }

    public Node[] getExpandedNodes() {
        return expandedNodes;
    }
}
