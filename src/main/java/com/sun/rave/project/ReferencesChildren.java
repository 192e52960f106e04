/*
 * Supplies one ReferenceNode per reference of a project. Keys come from the project's reference
 * list when the children are first needed. The object registers on the project, so every content
 * or class path event recomputes the keys. On release it unregisters and clears the keys.
 */
package com.sun.rave.project;

import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectContentChangeEvent;
import com.sun.rave.project.model.ProjectContentChangeListener;
import com.sun.rave.project.model.ProjectContentRenameEvent;
import com.sun.rave.project.model.Reference;

import java.util.Collections;

import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class ReferencesChildren extends Children.Keys implements ProjectContentChangeListener {

    private final Project project;

    public ReferencesChildren(Project project) {
        this.project = project;
    }

    protected void addNotify() {
        super.addNotify();
        updateKeys();
        // Keys are set before registering, so the first listing does not wait for an event.
        project.addProjectContentChangeListener(this);
    }

    public void itemsAdded(ProjectContentChangeEvent cce) {
        updateKeys();
        refresh();
    }

    public void itemsRemoved(ProjectContentChangeEvent cce) {
        updateKeys();
        refresh();
    }

    public void itemsRenamed(ProjectContentRenameEvent cce) {
        updateKeys();
        refresh();
    }
    
    public void classPathChanged(ProjectContentChangeEvent cce) {
        updateKeys();
        refresh();
    }

    private void updateKeys() {
        setKeys(project.getReferences());
    }

    protected void removeNotify() {
        // Unregistering before clearing means no event can reset the keys while the child nodes
        // are being dropped.
        project.removeProjectContentChangeListener(this);
        // Drop the child nodes before detaching
        setKeys(Collections.EMPTY_SET);
        super.removeNotify();
    }

    protected Node[] createNodes(Object key) {
        Node[] nodes = new Node[1];
        // Each key must be a LibraryReference, because ReferenceNode casts it to one.
        nodes[0] = new ReferenceNode((Reference) key);
        return nodes;
    }
}
