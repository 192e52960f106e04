package com.sun.rave.project;

import com.sun.rave.project.model.GenericItem;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectElement;

import java.util.Collections;

import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.Children;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;

/**
 * The children of a <code>ProjectNode</code>. In the summary view
 * (<code>ExplorerView.LOGICAL_SPARSE</code>) they are the nodes that the
 * project's elements (web pages, page navigation, Java sources, references)
 * create; in the other views they are the project's own folders as
 * <code>FolderNode</code>s, and its files.
 */
public class ProjectChildren extends Children.Keys {

    private final Project project;
    private final ExplorerView view;

    /** Creates the children of the node of a project in a view. */
    public ProjectChildren(Project project, ExplorerView view) {
        this.project = project;
        this.view = view;
    }

    protected void addNotify() {
        super.addNotify();
        if (view == ExplorerView.LOGICAL_SPARSE) {
            // One key per element; getElements is the live list, so it is copied.
            setKeys(project.getElements().toArray());
        } else {
            // One key per item at the top of the project.
            setKeys(project.getContents().toArray());
        }
    }

    protected void removeNotify() {
        setKeys(Collections.EMPTY_SET);
        super.removeNotify();
    }

    /**
     * An element gives its own nodes, with the project as parent. An item
     * without a data object shows as an InvalidNode, a folder as a FolderNode,
     * a file as a plain filter of its node.
     */
    protected Node[] createNodes(Object key) {
        if (view == ExplorerView.LOGICAL_SPARSE) {
            return ((ProjectElement)key).createNodes(project);
        }
        GenericItem item = (GenericItem)key;
        DataObject dObj = item.getDataObject();
        if (dObj == null) {
            return new Node[] { new InvalidNode(item, null) };
        }
        if (dObj instanceof DataFolder) {
            return new Node[] { new FolderNode(dObj.getNodeDelegate()) };
        }
        return new Node[] { new FilterNode(dObj.getNodeDelegate()) };
    }
}
