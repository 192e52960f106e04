package com.sun.rave.project.ui;

import com.sun.rave.project.TemplateFolders;
import com.sun.rave.project.actions.AddTemplateFolderAction;
import com.sun.rave.project.actions.DeleteProjectTemplateAction;
import com.sun.rave.project.actions.RemoveTemplateFolderAction;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.SymbolicPath;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileFilter;
import java.util.Collections;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.explorer.ExplorerPanel;
import org.openide.explorer.view.BeanTreeView;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

/**
 *  A panel for exploring project template folders.
 */
public class TemplateExplorerPanel extends ExplorerPanel {

    /** Name of property change to fire when a template is selected. */
    public static final String PROP_OPEN_TEMPLATE = "openTemplate";

    // Tree view for displaying the folders
    private BeanTreeView treeWidget = new BeanTreeView();

    // Root node of the tree
    private Node rootNode = null;

    // Double-click action.
    private DoubleClickAction dcAction = null;

    /** Creates the template explorer panel. */
    public TemplateExplorerPanel() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        JPanel p = new JPanel(new GridBagLayout());
        // This panel uses the tree's background color, so the inset margin around the tree blends
        // in.
        p.setBackground(UIManager.getDefaults().getColor("Tree.background"));
        add(p, gbc);

        // The insets are set after p was added, so only the tree gets the 3-pixel margin.
        gbc.insets = new Insets(3, 3, 3, 3);
        p.add(treeWidget, gbc);

        // Each panel has its own dcAction. As an inner class it is bound to this panel, so
        // openTemplate fires on the panel the template was double-clicked in.
        if (dcAction == null) {
            dcAction = new DoubleClickAction();
        }
    }

    /**
     * Create the nodes used to display the tree.
     */
    public void createNodes() {
        // This must run before findNode, because findNodeRecursive dereferences rootNode.
        rootNode = new TemplateRootNode();
        getExplorerManager().setRootContext(rootNode);

        if (rootNode != null) {
            // Only the first level (the template folders) is expanded. Deeper folders stay
            // collapsed.
            Node[] subs = rootNode.getChildren().getNodes();
            for (int i = 0; i < subs.length; i++) {
                treeWidget.expandNode(subs[i]);
            }
        }
    }

    /**
     * This is a depth-first search returning the first DirNode whose directory equals path.
     * File.equals compares path strings, so a differently spelled path to the same folder does not
     * match.
     */
    public Node findNode(File path) {
        if (path == null)
            return null;

        return findNodeRecursive(path, rootNode);
    }

    /**
     * NormDirNode is not a DirNode. Its folders are searched through but never returned.
     */
    public Node findNodeRecursive(File path, Node node) {
        // Check this node
        if (node instanceof DirNode && path.equals(((DirNode) node).getDir()))
            return node;

        // Check children nodes
        Node foundNode = null;
        Children c = node.getChildren();

        if (c != null) {
            Node[] subs = c.getNodes();
            // The loop stops at the first match found in a subtree.
            for (int i = 0; i < subs.length && foundNode == null; i++) {
                foundNode = findNodeRecursive(path, subs[i]);
            }
        }

        return foundNode;
    }

    /**
     * Generic interface to get information about directory in this tool.
     *
     */
    public interface DirNode {
        public File getDir();
    }

    /**
     * The root node. Contains the template folders at the root and the add template folder action.
     *
     */
    public class TemplateRootNode extends AbstractNode {
        /**
         * Constructor. Add the cookie to add files and create the child nodes.
         */
        public TemplateRootNode() {
            super(new TemplateRootChildren());

            this.setIconBase("com/sun/rave/project/resources/rave");
            // The name comes from this class's bundle. The hint comes from
            // ProjectTemplateChooser's bundle.
            this.setName(NbBundle.getMessage(TemplateExplorerPanel.class, "LBL_ProjectTemplates"));
            this.setShortDescription(NbBundle.getMessage(ProjectTemplateChooser.class, "HINT_ProjectTemplates"));

            // The root's cookie reports a null folder, so code using TemplateFolderCookie must
            // handle null.
            this.getCookieSet().add(new TemplateFolders.TemplateFolderCookie() {
                public File getFolder() {
                    return null;
                }
            });
        }

        /**
         * Get the actions for this node.
         *
         * @return An array of actions for this node.
         */
        protected SystemAction[] createActions() {
            return new SystemAction[] {
                SystemAction.get(AddTemplateFolderAction.class)
            };
        }
    }

    /**
     * Children for the TemplateRootNode. Maintains a node per folder at the root.
     *
     */
    public class TemplateRootChildren extends Children.Keys implements ChangeListener {
        /**
         * Keys are filled before the listener is registered. removeNotify clears them and then
         * unregisters it.
         */
        protected void addNotify() {
            super.addNotify();
            updateKeys();
            TemplateFolders.addChangeListener(this);
        }

        /**
         * This runs whenever TemplateFolders reports a change in the folder list.
         */
        public void stateChanged(ChangeEvent e) {
            updateKeys();
            refresh();
        }

        private void updateKeys() {
            // Keys are the symbolic path strings from TemplateFolders. They are resolved to files
            // only in createNodes.
            setKeys(TemplateFolders.getList());
        }

        protected void removeNotify() {
            setKeys(Collections.EMPTY_SET);
            super.removeNotify();
            TemplateFolders.removeChangeListener(this);
        }

        protected Node[] createNodes(Object key) {
            // Every key must be a String, or the cast fails.
            File f = new File(new SymbolicPath((String) key).getResolvedPath());
            return new Node[] {
                new TemplateDirNode(f, TemplateFolders.getTemplateFolderTitle(f))
            };
        }
    }

    /**
     * Node that represents a directory. Directories have the name of the folder with the path as the short description. Folder
     * nodes are removable.
     *
     */
    public class TemplateDirNode extends AbstractNode implements DirNode {
        // The folder this represents
        private File dir = null;

        /**
         * Constructor.
         *
         * @param dir The Java File class representing the folder for this node.
         */
        public TemplateDirNode(File dir, String name) {
            super(new TemplateChildren(dir));
            this.dir = dir;
            this.setIconBase("com/sun/rave/project/resources/folder");
            this.setName(name);
            this.setShortDescription(dir.getAbsolutePath());

            // This cookie reports this node's own directory, unlike the root's null folder.
            this.getCookieSet().add(new TemplateFolders.TemplateFolderCookie() {
                public File getFolder() {
                    return getDir();
                }
            });
        }

        /**
         * Get the actions for this node.
         *
         * @return An array of actions for this node.
         */
        protected SystemAction[] createActions() {
            return new SystemAction[] {
                SystemAction.get(RemoveTemplateFolderAction.class)
            };
        }

        /**
         * Get the directory this node is representing that conforms to the DirNode interface.
         *
         * @return The directory.
         */
        public File getDir() {
            return dir;
        }
    }

    /**
     * Node that represents a template folder. This node has the special addition of showing the project name, not the folder name.
     *
     */
    public class ProjDirNode extends AbstractNode implements DirNode {
        // The folder this represents
        private File dir = null;

        /**
         * Constructor.
         *
         * @param dir The Java File class representing the folder for this node.
         */
        public ProjDirNode(File dir) {
            // Project roots are leaves, so the tree never shows what is inside a project.
            super(Children.LEAF);
            this.dir = dir;
            this.setIconBase("com/sun/rave/project/resources/webapp");
            this.setName(TemplateFolders.getTemplateTitle(dir));
            this.setShortDescription(dir.getAbsolutePath());

            this.getCookieSet().add(new TemplateFolders.TemplateFolderCookie() {
                public File getFolder() {
                    return getDir();
                }
            });
        }

        /**
         * Get the directory this node is representing that conforms to the DirNode interface.
         *
         * @return The directory.
         */
        public File getDir() {
            return dir;
        }

        /**
         * Get the actions for this node.
         *
         * @return An array of actions for this node.
         */
        protected SystemAction[] createActions() {
            return new SystemAction[] {
                SystemAction.get(DeleteProjectTemplateAction.class)
            };
        }

        /**
         * Get the default action for this node.
         *
         * @return The double-click action that opens the template.
         */
        public SystemAction getDefaultAction() {
            // Every project node of this panel returns its action, so double-clicking any of them
            // opens a template.
            return dcAction;
        }
    }

    /**
     * Node that represents a normal folder. Normal folders have the name of the folder with the path as the short description.
     *
     */
    public class NormDirNode extends AbstractNode {
        // The folder this represents
        private File dir = null;

        /**
         * Constructor.
         *
         * @param dir The Java File class representing the folder for this node.
         */
        public NormDirNode(File dir) {
            super(new TemplateChildren(dir));
            this.dir = dir;
            this.setIconBase("com/sun/rave/project/resources/folder");
            this.setName(TemplateFolders.getTemplateFolderTitle(dir));
            this.setShortDescription(dir.getAbsolutePath());
        }

        /**
         * Get the directory this node is representing.
         *
         * @return The directory.
         */
        public File getDir() {
            return dir;
        }
    }

    /**
     * Children for a folder. Adds a subdirectory for each folder under it.
     *
     */
    public class TemplateChildren extends Children.Keys implements ChangeListener {
        // The folder this represents
        private File dir = null;

        /**
         * Constructor.
         *
         * @param dir The directory to contain the children for.
         */
        public TemplateChildren(File dir) {
            this.dir = dir;
        }

        protected void addNotify() {
            super.addNotify();
            updateKeys();
            // Every expanded folder registers with TemplateFolders, so any change there lists all
            // of them again.
            TemplateFolders.addChangeListener(this);
        }

        public void stateChanged(ChangeEvent e) {
            updateKeys();
            refresh();
        }

        private void updateKeys() {
            // Only subdirectories become keys. Plain files are never shown.
            File[] templateDirs = dir.listFiles(new FileFilter() {
                public boolean accept(File f) {
                    return f.isDirectory();
                }
            });
            // listFiles returns null for a missing or unreadable folder. That case becomes an
            // empty key set.
            Object[] keys = (templateDirs == null) ? new Object[0] : templateDirs;
            setKeys(keys);
        }

        protected void removeNotify() {
            setKeys(Collections.EMPTY_SET);
            super.removeNotify();
            TemplateFolders.removeChangeListener(this);
        }

        protected Node[] createNodes(Object key) {
            File f = (File) key;
            // Project root folders become leaf ProjDirNodes. Other folders become NormDirNodes and
            // are expanded further.
            if (Project.isProjectRootFolder(f)) {
                return new Node[] {
                    new ProjDirNode(f)
                };
            } else {
                return new Node[] {
                    new NormDirNode(f)
                };
            }
        }
    }

    /**
     * Double Click Action.
     *
     */
    public class DoubleClickAction extends CallableSystemAction {
        /**
         * Open the template.
         */
        public void performAction() {
            openTemplate();
        }

        /**
         * Get the name of the action used to show it in a palette.
         *
         * @return Doesn't really matter. Gets the name of action to use for palette.
         */
        public String getName() {
            return "doubleclick";
        }

        /**
         * Get the help content for the Callable System Action.
         *
         * @return The default help.
         */
        public HelpCtx getHelpCtx() {
            return HelpCtx.DEFAULT_HELP;
        }

        /**
         * Run the action asynchronously.
         *
         * @return True since we want to run the action asynchronously.
         */
        protected boolean asynchronous() {
            // Returning true has performAction run asynchronously, so PROP_OPEN_TEMPLATE listeners
            // should not assume they run on the event thread.
            return true;
        }
    }

    /**
     * Fire the PROP_OPEN_TEMPLATE property change.
     */
    private void openTemplate() {
        // Both values are null, so the event always fires and carries no template. Listeners must
        // find the selection themselves.
        firePropertyChange(PROP_OPEN_TEMPLATE, null, null);
    }
}
