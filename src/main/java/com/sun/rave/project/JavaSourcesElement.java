/*
 * Supplies a "Java Sources" node for web application projects, but only in the sparse logical
 * explorer view. The node wraps the source folder's own node, and its children follow the folder's
 * contents through a project content listener. That listener is registered while the children are
 * in use and removed when they are released. Each child becomes an invalid node, a package node or
 * a plain filter node. The New wizard is limited to class and bean templates, and package nodes
 * ask their parent for the same template list. The backing folder cannot be deleted or cut.
 */
package com.sun.rave.project;

import com.sun.rave.project.model.GenericFolder;
import com.sun.rave.project.model.GenericItem;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectContentChangeEvent;
import com.sun.rave.project.model.ProjectContentChangeListener;
import com.sun.rave.project.model.ProjectContentRenameEvent;
import com.sun.rave.project.model.ProjectElement;
import com.sun.rave.project.model.ProjectFolder;
import com.sun.rave.project.model.WebAppProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;

import org.openide.actions.DeleteAction;
import org.openide.cookies.TemplateFilterCookie;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.Children;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

public class JavaSourcesElement implements ProjectElement{
    
    private Project project = null;
    
    public JavaSourcesElement(Project parent){
        project = parent;
    }
    
    /** Create AWT nodes representing this element, including any appropriate
     * decorations, such as expand/collapse widgets.
     * @param parent the parent element for purposes of gathering context information
     * @return an SourcesNode if this is a web application project and
     *         logical view is sparse.
     */
    public Node[] createNodes(ProjectElement parent){
        // The view is read on every call; any other view, or a parent that is not a web
        // application project, yields an empty array.
        ExplorerView view = ProjectExplorer.getInstance().getView();
        if ((parent instanceof WebAppProject) &&
                view == ExplorerView.LOGICAL_SPARSE) {
            WebAppProject project = (WebAppProject)parent;
            GenericFolder folder = project.getSrcFolder();
            DataObject DO = ProjectFileSystem.getInstance().findDataObject(folder);
            // Wrapping the folder's node delegate keeps its actions and properties while the
            // children are replaced by FolderChildren.
            return new Node[]{new SourcesNode(DO.getNodeDelegate(), folder)};
        }
        return new Node[0];
    }

    /** Get the set of nodes which should be automatically expanded as
     * the parent node is expanded.  This is used as a convenience so that
     * the "interesting" content of a particular parent node is always
     * visible.
     */
    public Node[] getExpandedNodes(){
        return new Node[0];
    }
    
    private class SourcesNode extends FilterNode {
        
        public SourcesNode(Node original, GenericFolder model) {
            super(original, new FolderChildren(model));
            
            // Help ID shown by the property sheet of this node.
            setValue("propertiesHelpID",  //NOI18N
                    "projrave_ui_elements_project_nav_node_prop_sheets_java_sources_node_props");  //NOI18N
        }

        @Override
        public String getDisplayName() {
            // The label comes from the bundle, whatever the source folder is actually called.
            return NbBundle.getMessage(JavaSourcesElement.class, "LBL_JavaSources"); //NOI18N
        }
        
        public HelpCtx getHelpCtx() {
            return new HelpCtx("projrave_ui_elements_project_nav_java_sources_node");  //NOI18N
        }
        
        @Override
        public boolean canRename() {
            return false;
        }
        
        // Override getCookie() to support inserting into this folder.
        @Override
        public Node.Cookie getCookie(Class clazz) {
            // Each request for a template filter cookie builds a new one listing the only template
            // paths offered here; all other cookies come from the wrapped node.
            if(TemplateFilterCookie.class.isAssignableFrom(clazz)) {
                // This is the Cookie Set that support the "New" wizard
                return ProjectUtil.createTemplateFilterCookie(new String[] {
                    "Templates", // NOI18N
                    "Templates/Classes", // NOI18N
                    "Templates/Classes/Package", // NOI18N
                    "Templates/Classes/Class.java", // NOI18N
                    "Templates/Classes/Interface.java", // NOI18N
                    "Templates/Classes/Exception.java", // NOI18N
                    "Templates/Classes/properties.properties", // NOI18N
                    "Templates/Beans", // NOI18N
                    "Templates/Beans/Bean.java", // NOI18N
                    "Templates/Beans/SessionBean.java", // NOI18N
                    "Templates/Beans/ApplicationBean.java", // NOI18N
                    "Templates/Beans/BeanInfo.java", // NOI18N
                    "Templates/Beans/BeanInfoNoIcon.java", // NOI18N
                });
            }
            return super.getCookie(clazz);
        }
        
        //Override getActions() to remove the delete action so that a folder 
        //can't be deleted.
        @Override
        public Action[] getActions(boolean context) {
            // Only the first DeleteAction entry is removed; the other actions, separators
            // included, keep their order.
            Action[] as = super.getActions(context);
            List list = new ArrayList(Arrays.asList(as));
            SystemAction action = 
                    SystemAction.get(DeleteAction.class);
            if(action != null && list.contains(action)) {
                list.remove(action);
            }
            return (Action[])list.toArray(new Action[0]);
        }
        
    }
    
    /**
     * Keys are the items of the folder's contents; changes arrive through the project folder's
     * listener list.
     */
    private class FolderChildren
            extends Children.Keys
            implements ProjectContentChangeListener {
        
        private final GenericFolder folder;
        private final ProjectFolder project;
        
        public FolderChildren(GenericFolder folder) {
            this.folder = folder;
            // The same project folder object is kept so that removeNotify unregisters from the
            // list addNotify joined.
            project = folder.getProjectFolder();
        }
        
        protected void addNotify() {
            super.addNotify();
            // Keys are filled before listening starts, so the first display does not wait for a
            // change event.
            updateKeys();
            project.addProjectContentChangeListener(this);
        }
        
        /**
         * Every content event, whatever it reports, rebuilds the whole key list from the folder.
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
        
        public void classPathChanged(
                ProjectContentChangeEvent cce) {
            updateKeys();
            refresh();
        }
        
        private void updateKeys() {
            setKeys(folder.getContents().toArray());
        }
        
        protected void removeNotify() {
            project.removeProjectContentChangeListener(this);
            // Emptying the keys drops the child nodes while the children are not in use.
            setKeys(Collections.EMPTY_SET);
            super.removeNotify();
        }
        
        protected org.openide.nodes.Node[] createNodes(Object key) {
            Node node = null;
            GenericItem item = (GenericItem) key;
            DataObject dObj = item.getDataObject();
            // An item with no data object is shown as an invalid node with the default
            // missing-resource annotation.
            if(dObj == null) {
                node = new InvalidNode(item, null);
            } else if(dObj instanceof DataFolder) {
                // Folders become package nodes so deletion can be checked; other files keep their
                // original node behind a plain filter.
                node = new JavaPackageNode(item, dObj.getNodeDelegate());
            } else {
                node = new FilterNode(dObj.getNodeDelegate());
            }
            return new Node[]{node};
        }
    }
    
    public class JavaPackageNode extends FilterNode {
        GenericItem item = null;
        public JavaPackageNode(GenericItem item, Node original){
            super(original);
            this.item = item;
        }
        
        public boolean canDestroy(){
            return allowDelete();
        }
        
        public boolean canCut(){
            return allowDelete();
        }
        
        /**
         * Compares by identity: the web application's backing folder returns false, so it can be
         * neither destroyed nor cut; any other item, or any item of a project that is not a web
         * application, returns true.
         */
        public boolean allowDelete(){
            Project project = item.getProject();
            if(project instanceof WebAppProject) {
                GenericFolder backingFolder = ((WebAppProject) project).getBackingFolder();
                return (item != backingFolder);
            }
            return true;
        }
        
        @Override
        public Node.Cookie getCookie(Class clazz) {
            // A package asks its parent for the template filter, so it offers the same templates
            // as the sources node; without a parent it falls back to the original node's cookie.
            if (TemplateFilterCookie.class.isAssignableFrom(clazz)) {
                Node parent = getParentNode();
                if (parent != null) {
                    return parent.getCookie(clazz);
                }
            }
            return super.getCookie(clazz);
        }
    }
}
