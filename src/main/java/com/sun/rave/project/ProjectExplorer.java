package com.sun.rave.project;

import com.sun.rave.project.actions.ExplorerAction;
import com.sun.rave.project.model.Portfolio;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectElement;
import com.sun.rave.project.model.ProjectStateAdapter;
import com.sun.rave.project.model.ProjectStateEvent;
import com.sun.rave.project.model.ProjectStateListener;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.ActionMap;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;

import org.openide.ErrorManager;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.BeanTreeView;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

/**
 * The Project Explorer window: a tree whose root is the portfolio node, with
 * one <code>ProjectNode</code> for each open project, shown in the current
 * <code>ExplorerView</code>. The nodes selected in the tree are the window's
 * activated nodes, which the project actions work on.
 */
public class ProjectExplorer extends TopComponent implements ExplorerManager.Provider {

    static final long serialVersionUID = 1;

    /** The one shared window; made on first use, dropped by remove(). */
    private static ProjectExplorer instance = null;

    private final ExplorerManager manager = new ExplorerManager();
    private final BeanTreeView treeView;
    /** The root of the tree; its children are the project nodes. */
    private final AbstractNode portfolioNode;
    private ExplorerView view = ExplorerView.LOGICAL_SPARSE;

    /**
     * Rebuilds the tree when a project is opened or closed. A closed project
     * is still in the portfolio when the event comes, so that rebuild waits
     * until the close is over.
     */
    private final ProjectStateListener projectListener = new ProjectStateAdapter() {
        public void projectOpened(ProjectStateEvent evt) {
            update();
        }

        public void projectClosed(ProjectStateEvent evt) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    update();
                }
            });
        }
    };

    private ProjectExplorer() {
        setName(NbBundle.getMessage(ExplorerAction.class, "LBL_ProjectExplorer")); // NOI18N
        setIcon(ImageUtilities.loadImage("com/sun/rave/project/resources/rave.png")); // NOI18N

        portfolioNode = new AbstractNode(new Children.Array());
        portfolioNode.setName("portfolio"); // NOI18N
        manager.setRootContext(portfolioNode);

        treeView = new BeanTreeView();
        // The projects are the top of the tree.
        treeView.setRootVisible(false);
        setLayout(new BorderLayout());
        add(treeView, BorderLayout.CENTER);

        // The system clipboard is made here, on the thread that builds the
        // window: the explorer actions below would first make it on a
        // background thread, and on X11 that can deadlock with the event
        // thread registering the tree's drop target.
        Toolkit.getDefaultToolkit().getSystemClipboard();

        // The window's lookup holds the selected nodes, so they become its
        // activated nodes; copy, cut, paste and delete work on them.
        ActionMap map = getActionMap();
        map.put(DefaultEditorKit.copyAction, ExplorerUtils.actionCopy(manager));
        map.put(DefaultEditorKit.cutAction, ExplorerUtils.actionCut(manager));
        map.put(DefaultEditorKit.pasteAction, ExplorerUtils.actionPaste(manager));
        map.put("delete", ExplorerUtils.actionDelete(manager, true)); // NOI18N
        associateLookup(ExplorerUtils.createLookup(manager, map));

        Portfolio.addProjectStateListener(projectListener);
        update();
    }

    /**
     * @return the shared Project Explorer, made on first use.
     */
    public static synchronized ProjectExplorer getDefault() {
        if (instance == null) {
            instance = new ProjectExplorer();
        }
        return instance;
    }

    /**
     * Same as getDefault().
     */
    public static ProjectExplorer getInstance() {
        return getDefault();
    }

    public ExplorerManager getExplorerManager() {
        return manager;
    }

    /**
     * @return the root of the tree, whose children are the project nodes.
     */
    public Node getPortfolioNode() {
        return portfolioNode;
    }

    public ExplorerView getView() {
        return view;
    }

    /**
     * Sets the view the project nodes are built in; update() rebuilds them.
     */
    public void setView(ExplorerView view) {
        this.view = view;
    }

    /**
     * Rebuilds the project nodes for the projects open in the portfolio, in
     * the current view.
     */
    public void update() {
        Children.Array children = (Children.Array)portfolioNode.getChildren();
        Node[] oldNodes = children.getNodes();
        children.remove(oldNodes);
        // A project node listens to every project until it is destroyed.
        for (int j = 0; j < oldNodes.length; j++) {
            try {
                oldNodes[j].destroy();
            } catch (IOException e) {
                ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
            }
        }

        Portfolio folio = ProjectManager.getDefault().getPortfolio();
        if (folio == null) {
            return;
        }
        Project[] projects = folio.getProjects();
        final Node[] nodes = new Node[projects.length];
        for (int j = 0; j < projects.length; j++) {
            nodes[j] = new ProjectNode(projects[j], view);
        }
        children.add(nodes);

        // Open each project, and in the summary view the nodes its elements
        // want open.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int j = 0; j < nodes.length; j++) {
                    // A later update may have replaced the node already.
                    if (nodes[j].getParentNode() != portfolioNode) {
                        continue;
                    }
                    treeView.expandNode(nodes[j]);
                    if (view != ExplorerView.LOGICAL_SPARSE) {
                        continue;
                    }
                    nodes[j].getChildren().getNodes(true);
                    Iterator elements = ((ProjectNode)nodes[j]).getModel().getElements().iterator();
                    while (elements.hasNext()) {
                        Node[] expanded = ((ProjectElement)elements.next()).getExpandedNodes();
                        for (int k = 0; k < expanded.length; k++) {
                            treeView.expandNode(expanded[k]);
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the window and shows it, making it the active window.
     */
    public void installMode() {
        installMode(true);
    }

    /**
     * Opens the window and shows it.
     *
     * @param activate whether it also becomes the active window, whose
     *        selected nodes the main menu's actions work on.
     */
    public void installMode(boolean activate) {
        open();
        if (activate) {
            requestActive();
        } else {
            requestVisible();
        }
    }

    /**
     * Selects the given nodes in the tree; they must be in it.
     */
    public void selectNodes(Node[] nodes) {
        try {
            manager.setSelectedNodes(nodes);
        } catch (PropertyVetoException e) {
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
        }
    }

    /**
     * Closes the window for good: it stops following the projects, and the
     * next getDefault() makes a new one.
     */
    public void remove() {
        Portfolio.removeProjectStateListener(projectListener);
        close();
        synchronized (ProjectExplorer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    protected void componentActivated() {
        ExplorerUtils.activateActions(manager, true);
    }

    protected void componentDeactivated() {
        ExplorerUtils.activateActions(manager, false);
    }

    public int getPersistenceType() {
        return PERSISTENCE_NEVER;
    }

    protected String preferredID() {
        return "ProjectExplorer"; // NOI18N
    }
}
