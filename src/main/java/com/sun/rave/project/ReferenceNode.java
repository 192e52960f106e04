/*
 * Builds the explorer entry for one library reference. The node shows the library, and its
 * children are the library's class path entries. LibraryList keys those children on the
 * reference's symbolic class paths. It mounts each resolved root through ProjectFileSystem and
 * wraps the root folder's node so that it shows the symbolic path; it falls back to an InvalidNode
 * when that fails. While its children are in use, the list listens to the owning project, rebuilds
 * its keys on every content or class path event, and stops listening when they are released.
 */
package com.sun.rave.project;

import com.sun.rave.project.actions.EditReferenceAction;
import com.sun.rave.project.actions.RemoveReferenceAction;
import com.sun.rave.project.model.GenericItem;
import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectContentChangeEvent;
import com.sun.rave.project.model.ProjectContentChangeListener;
import com.sun.rave.project.model.ProjectContentRenameEvent;
import com.sun.rave.project.model.Reference;
import com.sun.rave.project.model.SymbolicPath;

import java.io.File;
import java.util.Collections;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.loaders.DataObject;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

/**
 * A Node for a Reference in the project.
 */
public class ReferenceNode extends AbstractNode {

    /**
     * Holds the reference as a LibraryReference; any other kind of Reference fails with a
     * ClassCastException, first in LibraryList's constructor.
     */
    private LibraryReference model = null;

    /**
     * Creates an outerchildren node which shows inner children for class paths within the library
     */
    public ReferenceNode(Reference model) {
        // The children are built before the field is assigned; LibraryList keeps its own reference
        // and reads it only when the children are first requested.
        super(new LibraryList(model));
        this.model = (LibraryReference) model;
        // Set default icon
        setIconBase("com/sun/rave/project/resources/reference"); //NOI18N
        setDefaultAction(SystemAction.get(EditReferenceAction.class));
        setName(model.getName());
        // getI18nName reads the model field in its fallback, so this call must stay after the
        // assignment above.
        setDisplayName(getI18nName(model));
        
        // Set tooltip to the symbolic location of library
        String hint = model.getSymbolicPath().getSymbolicPath();
        // The tooltip is set only when the symbolic path yields a string; otherwise the node keeps
        // no short description.
        if (hint != null) {
            setShortDescription(hint);
        }

        // Link the model object to this node.
        model.setNode(this);
        // Expose the item through a cookie.
        getCookieSet().add(new ItemCookie() {

            public GenericItem getItem() {
                // Inside this anonymous class, model names the constructor parameter, which
                // shadows the field.
                return model;
            }
        });
    }
    
    private String getI18nName(Reference ref) {
        String i18nName = null;
        // The bundle key is the name with spaces turned into underscores; for example, a reference
        // named "My Lib" looks up "LIBREF_My_Lib".
        i18nName = "LIBREF_" + ref.getName().replaceAll(" ", "_");
        // A missing key makes NbBundle.getMessage throw; any exception falls back to the
        // reference's plain name.
        try {
            i18nName = NbBundle.getMessage(ReferenceNode.class, i18nName);
        } catch (Exception e) {
            i18nName = model.getName();
        }
        return i18nName;
    }

    /**
     * The null entry puts a separator between the edit and remove actions in the popup menu.
     */
    protected SystemAction[] createActions() {
        return new SystemAction[]{
            SystemAction.get(EditReferenceAction.class),
            null,
            SystemAction.get(RemoveReferenceAction.class)
        };
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Reuses the mounted root's delegate node with its children and actions, but shows the
     * symbolic path as the name and the path resolved against the project as the tooltip.
     */
    private static class StringNode extends FilterNode {

        public StringNode(SymbolicPath path, Project project, Node original) {
            super(original);
            setDisplayName(path.getSymbolicPath());
            setShortDescription(path.getResolvedPath(project));
        }
    }

    /** Represents the class path entries of a library as its child nodes.
     */
    public static class LibraryList extends Children.Keys implements ProjectContentChangeListener {

        private final LibraryReference libRef;

        public LibraryList(Reference libRef) {
            this.libRef = (LibraryReference) libRef;
        }

        /**
         * Keys are computed before the listener is registered; a reference without a project still
         * gets its entries but never receives updates.
         */
        protected void addNotify() {
            super.addNotify();
            updateKeys();
            if (libRef.getProject() != null) {
                libRef.getProject().addProjectContentChangeListener(this);
            }
        }

        /**
         * Each key is one SymbolicPath from the reference's class path list, and createNodes turns
         * it into one child node.
         */
        private void updateKeys() {
            setKeys(libRef.getClassPaths());
        }

        protected void removeNotify() {
            // Drop the child nodes before detaching
            setKeys(Collections.EMPTY_SET);
            super.removeNotify();
            if (libRef.getProject() != null) {
                libRef.getProject().removeProjectContentChangeListener(this);
            }
        }

        /**
         * Every event, whatever items it names, recomputes the whole key set from the reference's
         * class paths and then calls refresh().
         */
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

        // Class path changes also update the shown entries
        public void classPathChanged(ProjectContentChangeEvent cce) {
            updateKeys();
            refresh();
        }

        protected Node[] createNodes(Object key) {
            // Resolve paths against the library's own project
            Project project = libRef.getProject();
            SymbolicPath symPath = (SymbolicPath) key;
            File root = new File(symPath.getResolvedPath(project));
            // mount can return null; a null file system, or any exception while finding the root's
            // DataObject, falls through to the InvalidNode below.
            FileSystem fs = ProjectFileSystem.getInstance().mount(project, root);
            if (fs != null) {
                FileObject FO = fs.getRoot();
                try {
                    DataObject DO = DataObject.find(FO);
                    return new Node[]{new StringNode((SymbolicPath) key, project, DO.getNodeDelegate())};
                } catch (Exception ex) {
                }
            }

            // The fallback node is labelled with the symbolic path, so an unresolvable entry still
            // shows up in the list.
            return new Node[]{new InvalidNode(project, symPath.getSymbolicPath())};
        }
    }
}
