package com.sun.rave.project;

import com.sun.rave.project.model.GenericItem;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectElement;
import com.sun.rave.project.model.WebAppProject;

import javax.swing.Action;

import org.openide.actions.OpenAction;
import org.openide.loaders.DataObject;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

/**
 * The element of a web application project that shows its page navigation
 * file (WEB-INF/navigation.xml) in the summary view. The node opens the file
 * through the file's OpenCookie.
 */
public class NavigationElement implements ProjectElement {

    private Project project = null;

    /** Constructs a new object and associates it with the
     * containing project.
     *
     * @param parent A reference to the containing project.
     */
    public NavigationElement(Project parent) {
        project = parent;
    }

    /**
     * Creates the node of the navigation file; only for web projects in the
     * logical sparse view, and only when the project has that file.
     *
     * @param parent This element's parent.
     * @return The new node, or an empty array.
     */
    public Node[] createNodes(ProjectElement parent) {
        ExplorerView view = ProjectExplorer.getInstance().getView();
        if ((parent instanceof WebAppProject) &&
                (view == ExplorerView.LOGICAL_SPARSE)) {
            GenericItem item = ((WebAppProject)parent).getNavigationFile();
            if (item == null) {
                return new Node[0];
            }
            DataObject dObj = item.getDataObject();
            if (dObj == null) {
                return new Node[] { new InvalidNode(item, null) };
            }
            return new Node[] { new NavigationNode(dObj.getNodeDelegate()) };
        }
        return new Node[0];
    }

    /**
     * The navigation node has nothing to expand.
     */
    public Node[] getExpandedNodes() {
        return new Node[0];
    }

    /**
     * The navigation file's node under its own name; opening it (its default
     * action) uses the file's OpenCookie.
     */
    private class NavigationNode extends FilterNode {
        public NavigationNode(Node original) {
            super(original);
        }

        public String getDisplayName() {
            return NbBundle.getMessage(NavigationElement.class, "LBL_Navigation"); // NOI18N
        }

        public Action getPreferredAction() {
            return SystemAction.get(OpenAction.class);
        }

        public boolean canRename() {
            return false;
        }
    }
}
