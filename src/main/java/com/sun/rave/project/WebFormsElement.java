/*
 * Builds the project-explorer subtree for a web application's web folder. In the logical sparse
 * view, createNodes wraps the project's web folder in a SourcesNode whose FolderChildren lists the
 * folder's items except WEB-INF; the project's resource folder among them becomes a ResourcesNode
 * with its own FolderChildren. FolderChildren subscribes to project content and property events in
 * addNotify, unsubscribes in removeNotify, and rebuilds its keys on every content event and on
 * "startPage" changes. Each rebuild also stores the found DataObjects in the shared searchObjects
 * field, which both custom nodes check when asked for a DataObject.Container cookie. Non-folder
 * items get a filter node that badges the start page's icon.
 */
package com.sun.rave.project;

import com.sun.rave.project.model.GenericFolder;
import com.sun.rave.project.model.GenericItem;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectContentChangeEvent;
import com.sun.rave.project.model.ProjectContentChangeListener;
import com.sun.rave.project.model.ProjectContentRenameEvent;
import com.sun.rave.project.model.ProjectElement;
import com.sun.rave.project.model.WebAppProject;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.openide.actions.DeleteAction;
import org.openide.cookies.TemplateFilterCookie;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.Children;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;

public class WebFormsElement implements ProjectElement {
    private WebAppProject project = null;
    /**
     * Starts as an empty array so getExpandedNodes never returns null; it is replaced only when
     * createNodes builds the sparse-view node.
     */
    private Node[] expandedNodes = new Node[0];
    /**
     * Loaded once per class and shared by every start-page icon; its height sets the vertical
     * offset used when merging.
     */
    private static Image startPageBadge =
            Utilities.loadImage("com/sun/rave/project/resources/startpagebadge.gif"); // NOI18N
    
    /**
     * Null until some FolderChildren first runs updateKeys; after that it holds the DataObjects of
     * whichever folder listing was rebuilt last, because every FolderChildren writes to this one
     * field.
     */
    private DataObject[] searchObjects = null;
    
    /** Constructs a new object and associates it with the
     * containing project.
     *
     * @param parent A reference to the containing project.
     */
    public WebFormsElement(Project parent) {
        // The cast requires a WebAppProject; any other Project type throws ClassCastException
        // here.
        project = (WebAppProject)parent;
    }
    
    /** Creates a node suitable for displaying this object's data.
     *
     * @param parent This element's parent.
     * @return The newly created node.
     */
    public Node[] createNodes(ProjectElement parent) {
        ExplorerView view = ProjectExplorer.getInstance().getView();
        // A node is produced only when both conditions hold; in any other case an empty array is
        // returned and expandedNodes keeps its previous value.
        if ((parent instanceof WebAppProject) &&
                (view == ExplorerView.LOGICAL_SPARSE)) {
            // This local shadows the field, so the folder comes from the parent passed in, not
            // from the project given to the constructor.
            WebAppProject project = (WebAppProject)parent;
            GenericFolder folder = project.getWebFolder();
            // DO is used without a null check, so the web folder must resolve to a DataObject.
            DataObject DO = ProjectFileSystem.getInstance().findDataObject(
                    folder);
        
            // The delegate supplies the icon, actions and cookies, while SourcesNode replaces its
            // children with a FolderChildren over the same folder.
            Node[] nodeList = new Node[] {
                new SourcesNode(DO.getNodeDelegate(), folder),
            };
            expandedNodes = nodeList;
            return nodeList;
        } else {
            return new Node[0];
        }
    }
    
    /**
     * Return a list of expanded nodes for this element.
     */
    public Node[] getExpandedNodes() {
        return expandedNodes;
    }

    public void setSearchDataFolder(ArrayList searchList) {
        // Every list element must be a DataObject or the copy throws ArrayStoreException; an empty
        // list yields a zero-length array, which is still non-null for the cookie checks.
        searchObjects = (DataObject[])
                searchList.toArray(new DataObject[ searchList.size() ]);
    }
    
    private class ResourcesNode extends FilterNode {
        public ResourcesNode(Node original, GenericFolder model) {
            super(original, new FolderChildren(model));
            
            // Set the custom properties sheet ID for this node.
            //
            setValue("propertiesHelpID", "projrave_ui_elements_project_nav_node_prop_sheets_resources_node_props"); //NOI18N //NOI18N
        }
        
        public String getDisplayName() {
            return NbBundle.getMessage(JavaSourcesElement.class,
                    "LBL_Resources"); // NOI18N
        }

        public HelpCtx getHelpCtx() {
            return new HelpCtx("projrave_ui_elements_project_nav_resources_node"); //NOI18N
        }

        public boolean canRename() {
            return false;
        }
        
        public Node.Cookie getCookie(Class clazz) {
            if(TemplateFilterCookie.class.isAssignableFrom(clazz)) {
                // New-file templates under the resources folder are limited to folders and the
                // general "Other" file types listed.
                return ProjectUtil.createTemplateFilterCookie(
                        new String[] {
                            "Templates",		// NOI18N
                            "Templates/Folder",		// NOI18N
                            "Templates/Other",		// NOI18N
                            "Templates/Other/stylesheet.css",		// NOI18N
                            "Templates/Other/text.txt",		// NOI18N
                            "Templates/Other/bookmark.url",		// NOI18N
                            "Templates/Other/XMLWizard.xml",		// NOI18N
                            "Templates/Other/emptyDTD.dtd",		// NOI18N
                            "Templates/Other/xml_entity.ent"		// NOI18N
                        });
            }
            if(DataObject.Container.class.isAssignableFrom(clazz)) {
                Node.Cookie juicyCookie = super.getCookie(clazz);
                // A DataFolder cookie is returned as found once search objects are collected;
                // anything else falls through to the plain lookup below.
                if (juicyCookie instanceof DataFolder && searchObjects != null) {
                    return juicyCookie;
                }
            }
            return super.getCookie(clazz);
        }
    }
    
    private class FolderChildren extends Children.Keys
    implements ProjectContentChangeListener, PropertyChangeListener {
        private final GenericFolder folder;
        private final WebAppProject project;
        
        public FolderChildren(GenericFolder folder) {
            this.folder = folder;
            // The folder's own project is used for listeners and lookups, so it must be a
            // WebAppProject or the cast fails.
            this.project = (WebAppProject)folder.getProjectFolder();
        }
        
        protected void addNotify() {
            super.addNotify();
            // Keys are computed before listeners are registered, so the first listing exists even
            // if no event ever arrives.
            updateKeys();
            project.addProjectContentChangeListener(this);
            project.addNonStaticPropertyChangeListener(this);
        }
        
        /**
         * Every content event is handled the same way: a full rebuild of the keys from the folder,
         * then a refresh.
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
        public void classPathChanged(ProjectContentChangeEvent cce) {
            updateKeys();
            refresh();
        }
        
        public void propertyChange(PropertyChangeEvent evt) {
            // Other property names are ignored; a "startPage" change rebuilds so the badge moves
            // to the new start page.
            if(!evt.getPropertyName().equals("startPage")) {
                return;
            }
            updateKeys();
            refresh();
        }
        
        private void updateKeys() {
            // Exclude the Web-Inf folder from this list.
            //
            Vector v = new Vector(5);
            // Each entry is cast to GenericItem, so the folder contents must hold only GenericItem
            // objects.
            Object[] contents = folder.getContents().toArray();
            ArrayList searchList  = new ArrayList();
            DataObject dObj;

            for (int i=0; i<contents.length; i++) {
                // Exclude WEB-INF
                //
                String name = ((GenericItem)contents[i]).getName();
                // The match is exact and case-sensitive; an entry named "web-inf" would still be
                // listed.
                if (!name.equals("WEB-INF")) { // NOI18N
                    v.add(contents[ i ]);
                    dObj = ProjectFileSystem.getInstance().findDataObject((GenericItem)contents[ i ]);
                    // Items without a DataObject stay in the keys (shown later as InvalidNode) but
                    // are left out of the search list.
                    if (dObj != null) {
                        searchList.add(dObj);
                    }
                }
            }
            // Keys keep the folder's content order, which becomes the display order of the
            // children.
            setKeys(v.toArray());
            setSearchDataFolder(searchList);
        }
        
        protected void removeNotify() {
            project.removeProjectContentChangeListener(this);
            project.removeNonStaticPropertyChangeListener(this);
            // Listeners are removed first so no event can rebuild keys afterwards; clearing the
            // keys then drops the child nodes before the superclass is notified.
            setKeys(Collections.EMPTY_SET);
            super.removeNotify();
        }
        
        protected Node[] createNodes(Object key) {
            Node node = null;
            final GenericItem item = (GenericItem)key;
            // This lookup goes through the item itself, whereas updateKeys resolves DataObjects
            // through ProjectFileSystem.
            DataObject dObj = item.getDataObject();
            if (dObj == null) {
                node = new InvalidNode(item, null);
            } else {
                if (dObj instanceof DataFolder) {
                    // Identity comparison: only the project's resource folder object gets the
                    // ResourcesNode with its own templates and nested FolderChildren.
                    if (item == project.getResourceFolder()) {
                        node = new ResourcesNode(dObj.getNodeDelegate(),
                                (GenericFolder)item);
                    } else {
                        node = new FilterNode(dObj.getNodeDelegate()) {
                            @Override
                            public Node.Cookie getCookie(Class clazz) {
                                if(TemplateFilterCookie.class.isAssignableFrom(clazz)) {
                                    // Ordinary subfolders ask their parent node for the template
                                    // filter, so a subfolder of web pages inherits SourcesNode's
                                    // list, and deeper subfolders walk up the chain the same way;
                                    // without a parent the delegate's cookie is returned.
                                    final Node parent = getParentNode();
                                    if(parent != null) {
                                        return parent.getCookie(clazz);
                                    }
                                }
                                return super.getCookie(clazz);
                            }
                        };
                    }
                } else {
                    node = new FilterNode(dObj.getNodeDelegate()) {
                        @Override
                        public Image getIcon(int type) {
                            Image icon = getOriginal().getIcon(type);
                            // The start page is looked up again on every icon request, so a
                            // changed start page shows after a refresh without caching; the match
                            // is by object identity.
                            boolean isStartPage = item == project.getWebFolder().getItem(project.getStartPage());
                            if (isStartPage) {
                                // The badge goes at x equal to the icon width and y equal to icon
                                // height minus badge height plus one; for example a 16-pixel-high
                                // icon with an 8-pixel-high badge gives y = 9.
                                icon = Utilities.mergeImages(icon, startPageBadge, icon.getWidth(null),
                                        icon.getHeight(null) - startPageBadge.getHeight(null) + 1);
                            }
                            return icon;
                        }
                    };
                }
            }
            
            // Exactly one node is returned per key, whichever branch built it.
            return new Node[] { node };
        }
    }
    
    private class SourcesNode extends FilterNode {
        public SourcesNode(Node original, GenericFolder model) {
            super(original, new FolderChildren(model));
            
            // Set the custom properties sheet ID for this node.
            //
            setValue("propertiesHelpID", "projrave_ui_elements_project_nav_node_prop_sheets_web_pages_node_props"); //NOI18N //NOI18N
        }
        
        public String getDisplayName() {
            return NbBundle.getMessage(JavaSourcesElement.class,
                    "LBL_WebForms"); // NOI18N
        }

        public HelpCtx getHelpCtx() {
            return new HelpCtx("projrave_ui_elements_project_nav_webforms_node"); //NOI18N
        }
        
        public boolean canRename() {
            return false;
        }
        
        public Node.Cookie getCookie(Class clazz) {
            if(TemplateFilterCookie.class.isAssignableFrom(clazz)) {
                // New-file templates under web pages are limited to folders, the web page types
                // and the two applet classes listed.
                return ProjectUtil.createTemplateFilterCookie(
                        new String[] {
                            "Templates",		// NOI18N
                            "Templates/Folder",		// NOI18N
                            "Templates/webapps",		// NOI18N
                            "Templates/webapps/Page.jsp",		// NOI18N
                            "Templates/webapps/html.html",		// NOI18N
                            "Templates/webapps/redirect.html",		// NOI18N
                            "Templates/webapps/PageFragment.jspf",		// NOI18N
                            "Templates/Classes",		// NOI18N
                            "Templates/Classes/Applet.java",		// NOI18N
                            "Templates/Classes/JApplet.java"		// NOI18N
                        });
            }
            if(DataObject.Container.class.isAssignableFrom(clazz)) {
                Node.Cookie juicyCookie = super.getCookie(clazz);
                if (juicyCookie instanceof DataFolder && searchObjects != null) {
                    return juicyCookie;
                }
            }
            return super.getCookie(clazz);
        }

        /**
         * Filter the context menu list to exclude the delete action.
         */
        public javax.swing.Action[] getActions(boolean context) {
            // Actions come from the delegate node; only Delete is taken out and the rest keep
            // their order.
            javax.swing.Action[] as = super.getActions(context);
            java.util.List list = new ArrayList(Arrays.asList(as));

            // SystemAction.get returns the shared instance, so contains finds it by equality.
            SystemAction action = SystemAction.get(DeleteAction.class);

            // Both checks guard the removal, so a missing action or one absent from the menu
            // leaves the list untouched.
            if (action != null && list.contains(action)) {
                list.remove(action);
            }
            return (javax.swing.Action[]) list.toArray(new javax.swing.Action[0]);
        }        
    }

}
