/*
 * Panel showing a tree of library catalogs: each root from LibraryCatalog.getCatalogRoots becomes
 * a folder node whose children are loaded from its directory. LibraryReference keys become library
 * entries, and File keys become nested folders built the same way. update rebuilds the tree for
 * the current project and selects the first catalog. Selecting an entry enables the activation
 * button, and the entry's default action adds a copy of it to the project. Child lists listen to
 * LibraryCatalog only while they are shown.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.ProjectUtil;
import com.sun.rave.project.ReferenceNode;
import com.sun.rave.project.actions.DeleteLibraryDefinitionAction;
import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.SymbolicPath;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.ErrorManager;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerPanel;
import org.openide.explorer.view.BeanTreeView;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

/**
 * Displays a tree of available library definition files and allows the
 * user to select one for inclusion in current project file.
 */

public class LibraryReferenceChooser extends JPanel {

    private BeanTreeView view;
    private ExplorerPanel explorer = null;

    private Node rootNode = null;
    /**
     * First catalog after update, or the node passed to setSelectedItem.
     */
    private Node selectedItemNode = null;
    /**
     * Captured by createRootNode; used to resolve catalog directories and as the target of
     * DoubleClickAction.
     */
    private Project project = null;

    private DoubleClickAction dcAction = null;

    /**
     * Enabled only while the first selected node is a library entry, and disabled on each update.
     */
    private JButton activationButton = null;

    /**
     * The view sits inside the ExplorerPanel, whose ExplorerManager holds the selection read by
     * getSelectedNodes.
     */
    public LibraryReferenceChooser() {
        super();

        explorer = new ExplorerPanel();
        view = new MyListView();
        view.setRootVisible(false);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = gbc.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;

        JScrollPane scrollP = new JScrollPane(explorer);

        explorer.setLayout(new GridBagLayout());
        explorer.add(view, gbc);

        setLayout(new GridBagLayout());
        add(scrollP, gbc);

        // Each chooser has its own action, returned as the default action of its library entry
        // nodes. As an inner class it acts on this chooser's selection and project.
        if (dcAction == null) {
            dcAction = new DoubleClickAction();
        }
    }

    /**
     * Each call re-reads the current project and catalog roots, so it must run before the tree
     * shows anything.
     */
    public void update() {
        rootNode = createRootNode();
        setRootContext(rootNode);
        if (activationButton != null) {
            activationButton.setEnabled(false);
        }
    }

    /**
     * Adds a new reference with the same name bound to the given project, loaded from the chosen
     * entry's definition path; if loading fails, the error is reported and nothing is added.
     */
    public void addToProject(Project project, LibraryReference libRef) {

        if (libRef == null) {
            return;
        }

        LibraryReference newLibRef = new LibraryReference(libRef.getName(), project);

        try {
            newLibRef.loadDefinitionFile(project, libRef.getSymbolicPath());
            project.addReference(newLibRef);
            // Set only after the reference is added, so a failed load does not force a clean
            // build.
            project.setForceCleanBuild(true);
        } catch (Exception e) {
            ErrorManager.getDefault().notify(e);
        }
    }

    private void setRootContext(Node node) {

        selectedItemNode = setContext(explorer.getExplorerManager(), node);

        Node[] childrenNodes = node.getChildren().getNodes();

        // Expands every catalog so its entries show without a click.
        for (int i = 0; i < childrenNodes.length; i++) {
            view.expandNode(childrenNodes[i]);
        }
    }


    /**
     * Returns the first child after selecting it, or null when the root has none; a failed
     * selection is only logged.
     */
    private Node setContext(ExplorerManager manager, Node node) {

        Node subNode = null;

        manager.setRootContext(node);
        Node[] childrenNodes = node.getChildren().getNodes();

        if (childrenNodes.length > 0) {
            subNode = childrenNodes[0];

            try {
                manager.setSelectedNodes(
                        new Node[]{subNode});
            } catch (Exception e) {
                ProjectUtil.println("Can't select "+subNode+" "+e);
            }

        } else {
             ProjectUtil.println("No children nodes for "+node);
        }

        return subNode;
    }

    public void setActivationButton(JButton button) {
        activationButton = button;
    }

    /**
     * Selects the node's parent in the tree while recording the node itself.
     */
    public void setSelectedItem(Node node) {
        try {
            explorer.getExplorerManager().setSelectedNodes(
                    new Node[]{node.getParentNode()});
        } catch (Exception e) {
            ProjectUtil.println("Can't select "+node+" "+e);
        }
        selectedItemNode = node;
    }

    public Node[] getSelectedNodes() {
        return explorer.getExplorerManager().getSelectedNodes();
    }

    private class MyListView extends BeanTreeView {

        public MyListView() {
            super();
        }

        /**
         * Fixed size of 300 by 350 for the dialog layout.
         */
        public java.awt.Dimension getPreferredSize() {
            return (new Dimension(300, 350));
        }

        protected void selectionChanged(Node[] nodes, ExplorerManager manager) throws java.beans.PropertyVetoException {
            super.selectionChanged(nodes, manager);
            if (activationButton != null) {
                activationButton.setEnabled(nodes.length > 0 && (nodes[0] instanceof LibEntryNode));
            }
        }
    }

    /**
     * The project must be set before the nodes are built, because CatalogNode resolves its
     * directory against it.
     */
    private Node createRootNode()  {

        project = ProjectManager.getInstance().getCurrentProject();

        return new AbstractNode(new RootNodes(LibraryCatalog.getCatalogRoots()));

    }

    /**
     * One catalog node per root, in the given order, fixed when constructed.
     */
    private class RootNodes extends Children.Array {

        SymbolicPath[] rootList = null;

        public RootNodes(SymbolicPath[] roots) {

            rootList = roots;

            for (int i = 0; i < rootList.length; i++) {
                add(new Node[]{new CatalogNode(rootList[i])});
            }
        }
    }


    private class CatalogNode extends AbstractNode {

        SymbolicPath symPath = null;

        public CatalogNode(SymbolicPath path) {
            // The catalog's symbolic path is resolved against the current project to find the
            // directory to list.
            super(new CatalogChildren(new File(path.getResolvedPath(project))));
            symPath = path;
            setIconBase("com/sun/rave/project/resources/folder");
            setName(path.getProperty("catalogName"));
        }


        /**
         * Catalog folders offer no context actions.
         */
        protected SystemAction[] createActions() {
            return new SystemAction[]{};
        }
    }

    /**
     * Keys are loaded when the children are first needed and reloaded on each catalog change;
     * removeNotify clears them and drops the listener.
     */
    private class CatalogChildren extends Children.Keys implements ChangeListener {

        private File dir = null;

        public CatalogChildren(File dir) {
            this.dir = dir;
        }

        protected void addNotify() {
            super.addNotify();
            updateKeys();
            LibraryCatalog.addChangeListener(this);
        }

        public void stateChanged(ChangeEvent e) {
            updateKeys();
            refresh();
        }

        private void updateKeys() {
            // Each call re-reads the directory through LibraryCatalog.
            setKeys(LibraryCatalog.loadReferences(dir).toArray());

        }

        protected void removeNotify() {
            setKeys(Collections.EMPTY_SET);
            super.removeNotify();
            LibraryCatalog.removeChangeListener(this);
        }

        /**
         * Keys of any other type produce no node.
         */
        protected Node[] createNodes(Object key) {

            Node node;

            if (key instanceof LibraryReference) {
                node = new LibEntryNode((LibraryReference) key);
                return new Node[]{node};
            } else if (key instanceof File) {
                node = new NormDirNode((File) key);
                return new Node[]{node};
            } else {
                return new Node[]{};
            }
        }
    }

    /**
     * Its default action is the chooser's own action, so activating an entry adds it to that
     * chooser's project.
     */
    public class LibEntryNode extends AbstractNode {

        private LibraryReference libRef = null;

        public LibEntryNode(LibraryReference libRef) {

            super(new ReferenceNode.LibraryList(libRef));
            setIconBase("com/sun/rave/project/resources/reference");
            setName(libRef.getName());
            this.libRef = libRef;

        }

        public SystemAction getDefaultAction() {
            return dcAction;
        }

        protected SystemAction[] createActions() {
            return new SystemAction[]{
                SystemAction.get(DeleteLibraryDefinitionAction.class)
            };
        }

        public LibraryReference getReference() {
            return libRef;
        }
    }

    public class NormDirNode extends AbstractNode {

        private File dir = null;

        /**
         * Nested folders reuse CatalogChildren, so subdirectories expand recursively; the tooltip
         * shows the absolute path.
         */
        public NormDirNode(File dir) {
            super(new CatalogChildren(dir));
            this.dir = dir;
            setIconBase("com/sun/rave/project/resources/folder");
            setName(dir.getName());
            setShortDescription(dir.getAbsolutePath());
        }
    }

    public class DoubleClickAction extends CallableSystemAction {

        /**
         * Acts only on the first selected node, and does nothing unless it is a library entry.
         */
        public void performAction() {
            Node[] nodes = getSelectedNodes();

            if (nodes.length > 0) {
                Node selItemNode = nodes[0];

                if (selItemNode instanceof LibEntryNode) {
                    LibraryReference libRef = ((LibEntryNode) selItemNode).getReference();
                    addToProject(project, libRef);
                }
            }
        }

        /**
         * Always enabled; performAction checks the selection itself.
         */
        public boolean enable(Node[] nodes) {
            return true;
        }

        public String getName() {
            return "doubleclick";
        }

        public HelpCtx getHelpCtx() {
            return HelpCtx.DEFAULT_HELP;
        }

        /**
         * Runs on the calling thread rather than in the background.
         */
        protected boolean asynchronous() {
            return false;
        }
    }
}
