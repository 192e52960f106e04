/*
 * Shows one web application project as a node in the project explorer, with its menu actions,
 * cookies and a two-group property sheet. The constructor copies the project's name, icon and path
 * into the node and links node and project to each other. It also registers a property listener
 * that destroy later removes. Cookie lookups ask the project before the node's own cookie set. The
 * static findProjectNode maps a selected node, or a file node inside a project, back to that
 * project's node under the portfolio node.
 */
package com.sun.rave.project;

import com.sun.rave.project.actions.AddNewItemAction;
import com.sun.rave.project.actions.BuildAction;
import com.sun.rave.project.actions.ChangeViewAction;
import com.sun.rave.project.actions.CleanProjectAction;
import com.sun.rave.project.actions.CopyProjectAction;
import com.sun.rave.project.actions.DebugProjectAction;
import com.sun.rave.project.actions.DeleteProjectAction;
import com.sun.rave.project.actions.DeployRemoteMenuAction;
import com.sun.rave.project.actions.ExecuteProjectAction;
import com.sun.rave.project.actions.ExportWarAction;
import com.sun.rave.project.actions.RenameProjectAction;
import com.sun.rave.project.actions.SaveAsTemplateAction;
import com.sun.rave.project.model.GenericFolder;
import com.sun.rave.project.model.GenericItem;
import com.sun.rave.project.model.Portfolio;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectFolder;
import com.sun.rave.project.model.WebAppProject;
import com.sun.rave.project.ui.DefaultEncodingPropertyEditor;
import com.sun.rave.project.ui.DefaultLocalePropertyEditor;
import com.sun.rave.project.ui.J2EEPlatformPropertyEditor;
import com.sun.rave.project.ui.SourceEncodingPropertyEditor;
import com.sun.rave.project.ui.SupportedEncodingsPropertyEditor;
import com.sun.rave.project.ui.SupportedLocalesPropertyEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import org.netbeans.modules.j2ee.deployment.common.api.J2EEPlatformType;
import org.openide.ErrorManager;
import org.openide.actions.FindAction;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

/**
 * Node for a project in the portfolio. Wraps a Project and
 * gives the project's actions and property sheet.
 *
 **/
public class ProjectNode extends AbstractNode implements PropertyChangeListener {

    /**
     * The model this node shows; findProjectNode matches nodes to projects by comparing this
     * reference by identity.
     */
    private final Project project;
    private final ExplorerView view;
    /**
     * Folders to be searched. They only steered the host's Find through the DataFolder cookie;
     * the platform has neither, so nothing reads them.
     */
    private DataObject[] searchOjbects = null;

    /** Creates a new instance of ProjectNode */
    public ProjectNode(Project modelObj, ExplorerView view) {
        // The children are built from the same model and view before the fields below are set,
        // since the superclass constructor must run first.
        super(new ProjectChildren(modelObj, view));
        project = modelObj;
        this.view = view;
        setIconBase(project.getIconBase());
        setName(project.getName());
        setDisplayName(project.getDisplayName());
        setShortDescription(project.getAbsolutePath()); // Yes, we want the absolute path as the short dec

        // tell the item what node is displaying it
        project.setNode(this);

        // The key used for the property sheet's help topic, separate from the node's own help
        // context returned by getHelpCtx.
        setValue("propertiesHelpID", "projrave_ui_elements_project_nav_node_prop_sheets_project_node_props");

        // Add the DataFolder of the project's web folder as a cookie
        WebAppProject webAppProject = (WebAppProject)project;
        // The cast just above requires the model to be a WebAppProject; any other Project type
        // throws ClassCastException while the node is being built.
        GenericFolder targetSourceFolder = webAppProject.getWebFolder();
        ProjectFileSystem prFS = ProjectFileSystem.getInstance();
        // The web folder may have no DataObject; in that case the node is still built, only
        // without the DataFolder cookie.
        DataFolder targetDataFolder = (DataFolder)prFS.findDataObject(targetSourceFolder);
        if (targetDataFolder == null) {
            ProjectUtil.println("ProjectNode sez: Can't find default source DataFolder for " + project);
        } else {
            // Because getCookie asks the project first, this DataFolder is only returned when the
            // project supplies no cookie of the requested class.
            getCookieSet().add(targetDataFolder);
        }
        // Add project customizer cookie
        getCookieSet().add(new ProjectCustomizerCookie() {
            // The customizer cookie gives back the same project this node wraps.
            public ProjectFolder getModel() { return project; }
        });
        // The listener is registered through a static method on Project, not on this instance;
        // destroy must remove it the same way or the node keeps getting events after it is gone.
        Project.addPropertyChangeListener(this);
    }

    /**
     * The event's source and new value are not checked: on any projectName event the name and
     * display name are read again from this node's own project.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("projectName")) {
            setName(project.getName());
            setDisplayName(project.getDisplayName());
        }
    }

    /**
     * The project's cookie wins over the node's; for example, a DataFolder cookie offered by the
     * project hides the one added in the constructor.
     */
    public Cookie getCookie(Class clazz) {
        Cookie retCookie = project.getCookie(clazz);
        if (retCookie == null)
            retCookie = super.getCookie(clazz);
        return retCookie;
    }

    /* Sets the folders to be searched. */
    public void setDataFolderCookie(DataObject [] df) {
        // The array is stored as given.
        searchOjbects = df;
    }

    /**
     * Returns the same Project instance that findProjectNode compares against.
     */
    public Project getModel() {
        return project;
    }

    /**
     * Array order is menu order, and each null entry becomes a separator, so the menu has five
     * groups: view, find, build and run, project management, then export and deploy.
     */
    protected SystemAction[] createActions() {
        return new SystemAction[] {
            SystemAction.get(ChangeViewAction.class),
            null,
            SystemAction.get(FindAction.class),
            null,
            SystemAction.get(BuildAction.class),
            SystemAction.get(ExecuteProjectAction.class),
            SystemAction.get(DebugProjectAction.class),
            SystemAction.get(CleanProjectAction.class),
            SystemAction.get(AddNewItemAction.class),
            null,
            SystemAction.get(RenameProjectAction.class),
            SystemAction.get(CopyProjectAction.class),
            SystemAction.get(SaveAsTemplateAction.class),
            SystemAction.get(DeleteProjectAction.class),
            null,
            SystemAction.get(ExportWarAction.class),
            SystemAction.get(DeployRemoteMenuAction.class)
        };
    }

    /**
     * Help topic for the node itself, as opposed to the property-sheet help ID set in the
     * constructor.
     */
    public org.openide.util.HelpCtx getHelpCtx() {
        return new HelpCtx("projrave_ui_elements_project_nav_webapp_node");
    }

    // Find the enclosing ProjectNode for the first of the given nodes
    public static Node findProjectNode(Node[] nodes) {
        // Only the first node is checked. An empty array gives null, as does a first node that is
        // neither a ProjectNode nor carries a DataObject cookie.
        if (nodes.length == 0)
            return null;
        Node testNode = nodes[0];

        ProjectNode projectNode = null;
        if (testNode instanceof ProjectNode) {
            projectNode = (ProjectNode)testNode;
        } else {
            // try to get from DataObject
            DataObject DO = testNode.getCookie(DataObject.class);
            if (DO != null) {
                FileObject FO = DO.getPrimaryFile();
                if (FO == null)
                    return null;
                // FileUtil.toFile gives null for files that are not on local disk, so such nodes
                // map to no project.
                File file = FileUtil.toFile(FO);
                if (file == null)
                    return null;
                // find the project the item is in
                Portfolio folio = ProjectManager.getInstance().getPortfolio();
                if (folio == null)
                    return null;
                Project[] projects = folio.getProjects();
                    // The loops do not break, so if several projects claim the same path, the last
                    // matching project's node is returned.
                    for (int i=0; i < projects.length; i++) {
                        GenericItem item = projects[i].findByAbsolutePath(file.getAbsolutePath());
                        if (item != null) {
                            // Only the direct children of the portfolio node are searched, so a
                            // match is found only for a project that has a ProjectNode there.
                            Node folioNode = ProjectExplorer.getDefault().getPortfolioNode();
                            Node[] subNodes = folioNode.getChildren().getNodes();
                            for (int j=0; j < subNodes.length; j++) {
                                if (subNodes[j] instanceof ProjectNode) {
                                    ProjectNode pNode = (ProjectNode)subNodes[j];
                                    if (pNode.getModel() == projects[i]) {
                                        projectNode = pNode;
                                    }
                                }
                            }
                        }
                    }
            }
        }
        return projectNode;
    }

    protected Sheet createSheet() {
        // If the inherited sheet has no standard Properties set, one is created, so both groups
        // below always exist before properties are added.
        Sheet sheet = super.createSheet();
        Sheet.Set props = sheet.get(Sheet.PROPERTIES);
        if (props == null) {
            props = Sheet.createPropertiesSet();
            sheet.put(props);
        }
        try {
            // Internationalization group
            Sheet.Set ss = sheet.get("Internationalization"); // NO18N
            if (ss == null) {
                ss = new Sheet.Set();
                ss.setName("Internationalization"); // NOI18N
                ss.setDisplayName(NbBundle.getMessage(ProjectNode.class, "LBL_InternationalizationNode")); // NOI18N
                ss.setShortDescription(NbBundle.getMessage(ProjectNode.class, "HINT_InternationalizationNode")); // NOI18N
                sheet.put(ss);
            }

            // Each property reads and writes through the named getter and setter on the project by
            // reflection; a missing method throws here and is caught below.
            PropertySupport.Reflection p = new PropertySupport.Reflection(project, String.class, "getProjectName", "setProjectName"); // NOI18N
            // The same name that propertyChange watches for, so it must stay in step with the
            // event name.
            p.setName("projectName"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(WebAppProject.class, "PROP_PROJECT_NAME")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(WebAppProject.class, "HINT_PROP_PROJECT_NAME")); // NOI18N
            props.put(p);

            p = new PropertySupport.Reflection(project, String.class, "getShortDescription", "setShortDescription"); // NOI18N
            p.setName("shortDesc"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(WebAppProject.class, "PROP_SHORT_DESC")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(WebAppProject.class, "HINT_PROP_SHORT_DESC")); // NOI18N
            props.put(p);

            p = new PropertySupport.Reflection(project, String.class, "getContextPath", "setContextPath"); // NOI18N
            p.setName("contextPath"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(WebAppProject.class, "PROP_CONTEXT_PATH")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(WebAppProject.class, "HINT_PROP_CONTEXT_PATH")); // NOI18N
            props.put(p);

            p = new PropertySupport.Reflection(project, String.class, "getStartPage", "setStartPage"); // NOI18N
            p.setName("startPage"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(WebAppProject.class, "PROP_START_PAGE")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(WebAppProject.class, "HINT_PROP_START_PAGE")); // NOI18N
            props.put(p);

            // The platform value is a J2EEPlatformType, not a String, so a custom editor is set to
            // show and choose it.
            p = new PropertySupport.Reflection(project, J2EEPlatformType.class, "getJ2EEPlatform", "setJ2EEPlatform"); // NOI18N
            p.setPropertyEditorClass(J2EEPlatformPropertyEditor.class);
            p.setName("j2eePlatform"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(WebAppProject.class, "PROP_J2EE_PLATFORM")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(WebAppProject.class, "HINT_PROP_J2EE_PLATFORM")); // NOI18N
            props.put(p);

            // From here on each property gets its own editor class; the encoding and locale
            // strings are edited through these editors, not as plain text.
            p = new PropertySupport.Reflection(project, String.class, "getSourceEncoding", "setSourceEncoding"); // NO18N
            p.setPropertyEditorClass(SourceEncodingPropertyEditor.class);
            p.setName("sourceEncoding"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(WebAppProject.class, "PROP_SOURCE_ENCODING")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(WebAppProject.class, "HINT_PROP_SOURCE_ENCODING")); // NOI18N
            props.put(p);

            // This and the properties after it go into the Internationalization set, not the
            // general Properties set.
            p = new PropertySupport.Reflection(project, String.class, "getProjectDefaultLocale", "setProjectDefaultLocale"); // NOI18N
            p.setPropertyEditorClass(DefaultLocalePropertyEditor.class);
            p.setName("defaultLocale"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(WebAppProject.class, "PROP_DEFAULT_LOCALE")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(WebAppProject.class, "HINT_PROP_DEFAULT_LOCALE")); // NOI18N
            ss.put(p);

            p = new PropertySupport.Reflection(project, String.class, "getProjectDefaultEncoding", "setProjectDefaultEncoding"); // NOI18N
            p.setPropertyEditorClass(DefaultEncodingPropertyEditor.class);
            p.setName("defaultEncoding"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(WebAppProject.class, "PROP_DEFAULT_ENCODING")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(WebAppProject.class, "HINT_PROP_DEFAULT_ENCODING")); // NOI18N
            ss.put(p);

            p = new PropertySupport.Reflection(project, String.class, "getSupportedLocales", "setSupportedLocales"); // NOI18N
            p.setPropertyEditorClass(SupportedLocalesPropertyEditor.class);
            p.setName("supportedLocales"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(WebAppProject.class, "PROP_SUPPORTED_LOCALES")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(WebAppProject.class, "HINT_PROP_SUPPORTED_LOCALES")); // NOI18N
            ss.put(p);

            p = new PropertySupport.Reflection(project, String.class, "getSupportedEncodings", "setSupportedEncodings"); // NOI18N
            p.setPropertyEditorClass(SupportedEncodingsPropertyEditor.class);
            p.setName("supportedEncodings"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(WebAppProject.class, "PROP_SUPPORTED_ENCODINGS")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(WebAppProject.class, "HINT_PROP_SUPPORTED_ENCODINGS")); // NOI18N
            ss.put(p);
        } catch (Exception e) {
            // If any property fails, the ones after it are skipped, and the partly filled sheet is
            // still returned below.
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
            ProjectUtil.println("createSheet exception: " + e); //NOI18N
        }
        return sheet;
    }

    public void destroy() throws IOException {
        // The listener is removed before the node is torn down, so a deleted node no longer
        // updates its name.
        Project.removePropertyChangeListener(this);
        super.destroy();
    }
}
