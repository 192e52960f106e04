package com.sun.rave.project;

import com.sun.rave.project.model.GenericFolder;
import com.sun.rave.project.model.GenericItem;
import com.sun.rave.project.model.Portfolio;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectFolder;
import com.sun.rave.project.model.WebAppProject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import org.openide.ErrorManager;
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

    private final Project project;
    private final ExplorerView view;
    /**
     * Folders to be searched. They only steered the host's Find through the DataFolder cookie;
     * the platform has neither, so nothing reads them.
     */
    private DataObject[] searchOjbects = null;

    /** Creates a new instance of ProjectNode */
    public ProjectNode(Project modelObj, ExplorerView view) {
        // The children are built from the same project and view as this node.
        super(new ProjectChildren(modelObj, view));
        project = modelObj;
        this.view = view;
        setIconBase(project.getIconBase());
        setName(project.getName());
        setDisplayName(project.getDisplayName());
        // The node's short description is shown as its tooltip.
        setShortDescription(project.getAbsolutePath()); // Yes, we want the absolute path as the short dec

        // tell the item what node is displaying it
        project.setNode(this);

        // Help ID for this node's property sheet pages.
        setValue("propertiesHelpID", "projrave_ui_elements_project_nav_node_prop_sheets_project_node_props");

        // Add the DataFolder of the project's web folder as a cookie
        WebAppProject webAppProject = (WebAppProject)project;
        // The constructor only accepts a WebAppProject. Any other Project subtype fails this cast
        // before the node finishes setting itself up.
        GenericFolder targetSourceFolder = webAppProject.getWebFolder();
        ProjectFileSystem prFS = ProjectFileSystem.getInstance();
        DataFolder targetDataFolder = (DataFolder)prFS.findDataObject(targetSourceFolder);
        // With no DataFolder for the web folder, the only effect is a log line. No DataFolder
        // cookie is added, and getCookie can only find one through the project.
        if (targetDataFolder == null) {
            ProjectUtil.println("ProjectNode sez: Can't find default source DataFolder for " + project);
        } else {
            getCookieSet().add(targetDataFolder);
        }
        // Add project customizer cookie
        getCookieSet().add(new ProjectCustomizerCookie() {
            // The customizer always edits this node's own project.
            public ProjectFolder getModel() { return project; }
        });
        // The listener is registered on the Project class, not on this project, so change events
        // from every project reach this node. The registration holds a static reference to the
        // node until destroy() removes it.
        Project.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Events from any project trigger this refresh. That is harmless here because the name is
        // always re-read from this node's own project, not from the event.
        if (evt.getPropertyName().equals("projectName")) {
            setName(project.getName());
            setDisplayName(project.getDisplayName());
        }
    }

    public Cookie getCookie(Class clazz) {
        // A cookie supplied by the project takes precedence over one in this node's cookie set.
        // The web-folder DataFolder added in the constructor is returned only when the project has
        // no cookie of the requested class.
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

    public Project getModel() {
        return project;
    }

    protected SystemAction[] createActions() {
        // In a NetBeans action array, each null entry becomes a separator. The array order is the
        // order of the context menu.
        return new SystemAction[] {
            SystemAction.get(getChangeViewActionClass()),
            null,
            SystemAction.get(getFindActionClass()),
            null,
            SystemAction.get(getBuildActionClass()),
            SystemAction.get(getExecuteProjectActionClass()),
            SystemAction.get(getDebugProjectActionClass()),
            SystemAction.get(getCleanProjectActionClass()),
            SystemAction.get(getAddNewItemActionClass()),
            null,
            SystemAction.get(getRenameProjectActionClass()),
            SystemAction.get(getCopyProjectActionClass()),
            SystemAction.get(getSaveAsTemplateActionClass()),
            SystemAction.get(getDeleteProjectActionClass()),
            null,
            SystemAction.get(getExportWarActionClass()),
            SystemAction.get(getDeployRemoteMenuActionClass())
        };
    }

    public org.openide.util.HelpCtx getHelpCtx() {
        return new HelpCtx("projrave_ui_elements_project_nav_webapp_node");
    }

    // Find the enclosing ProjectNode for the first of the given nodes
    public static Node findProjectNode(Node[] nodes) {
        // Only the first selected node is examined. An empty selection gives null.
        if (nodes.length == 0)
            return null;
        Node testNode = nodes[0];

        ProjectNode projectNode = null;
        if (testNode instanceof ProjectNode) {
            projectNode = (ProjectNode)testNode;
        } else {
            // try to get from DataObject
            DataObject DO = (DataObject)testNode.getCookie(getDataObjectClass());
            if (DO != null) {
                // A DataObject without a primary file cannot be mapped to a project.
                FileObject FO = DO.getPrimaryFile();
                if (FO == null)
                    return null;
                // FileUtil.toFile gives null for a FileObject that is not backed by a file on
                // disk, so such items never resolve to a project.
                File file = FileUtil.toFile(FO);
                if (file == null)
                    return null;
                // find the project the item is in
                Portfolio folio = ProjectManager.getInstance().getPortfolio();
                // Without a portfolio there are no projects to search.
                if (folio == null)
                    return null;
                Project[] projects = folio.getProjects();
                    // The loop does not stop at the first hit. If several projects contain the
                    // path, the node for the last matching project wins. If no project matches, or
                    // none of the portfolio's children wraps the matching project, the result is
                    // null.
                    for (int i=0; i < projects.length; i++) {
                        // Projects are matched by the item's absolute path on disk.
                        GenericItem item = projects[i].findByAbsolutePath(file.getAbsolutePath());
                        if (item != null) {
                            Node folioNode = ProjectExplorer.getDefault().getPortfolioNode();
                            Node[] subNodes = folioNode.getChildren().getNodes();
                            for (int j=0; j < subNodes.length; j++) {
                                if (subNodes[j] instanceof ProjectNode) {
                                    ProjectNode pNode = (ProjectNode)subNodes[j];
                                    // Identity comparison: this matches only if the node wraps the
                                    // very same Project instance that the portfolio returns.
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
        Sheet sheet = super.createSheet();
        Sheet.Set props = sheet.get(Sheet.PROPERTIES);
        // super.createSheet() may not supply a Properties set, so one is created and registered.
        if (props == null) {
            props = Sheet.createPropertiesSet();
            sheet.put(props);
        }
        try {
            // Internationalization group
            Sheet.Set ss = sheet.get("Internationalization"); // NO18N
            // An existing Internationalization set from super.createSheet() is reused, so
            // properties are added to it rather than to a second set.
            if (ss == null) {
                ss = new Sheet.Set();
                ss.setName("Internationalization"); // NOI18N
                // NbBundle.getMessage(Class, key) reads the Bundle in that class's package. These
                // two labels come from this package; the property labels below come from
                // WebAppProject's package.
                ss.setDisplayName(NbBundle.getMessage(getProjectNodeClass(), "LBL_InternationalizationNode")); // NOI18N
                ss.setShortDescription(NbBundle.getMessage(getProjectNodeClass(), "HINT_InternationalizationNode")); // NOI18N
                sheet.put(ss);
            }

            // Each Reflection property binds to getter and setter names on the project's runtime
            // class. A name that does not exist throws NoSuchMethodException and ends the sheet at
            // this point.
            PropertySupport.Reflection p = new PropertySupport.Reflection(project, getStringClass(), "getProjectName", "setProjectName"); // NOI18N
            p.setName("projectName"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(getWebAppProjectClass(), "PROP_PROJECT_NAME")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(getWebAppProjectClass(), "HINT_PROP_PROJECT_NAME")); // NOI18N
            props.put(p);

            p = new PropertySupport.Reflection(project, getStringClass(), "getShortDescription", "setShortDescription"); // NOI18N
            p.setName("shortDesc"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(getWebAppProjectClass(), "PROP_SHORT_DESC")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(getWebAppProjectClass(), "HINT_PROP_SHORT_DESC")); // NOI18N
            props.put(p);

            p = new PropertySupport.Reflection(project, getStringClass(), "getContextPath", "setContextPath"); // NOI18N
            p.setName("contextPath"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(getWebAppProjectClass(), "PROP_CONTEXT_PATH")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(getWebAppProjectClass(), "HINT_PROP_CONTEXT_PATH")); // NOI18N
            props.put(p);

            p = new PropertySupport.Reflection(project, getStringClass(), "getStartPage", "setStartPage"); // NOI18N
            p.setName("startPage"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(getWebAppProjectClass(), "PROP_START_PAGE")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(getWebAppProjectClass(), "HINT_PROP_START_PAGE")); // NOI18N
            props.put(p);

            // This property is typed as J2EEPlatformType rather than String and needs its own
            // editor class.
            p = new PropertySupport.Reflection(project, getJ2EEPlatformTypeClass(), "getJ2EEPlatform", "setJ2EEPlatform"); // NOI18N
            p.setPropertyEditorClass(getJ2EEPlatformPropertyEditorClass());
            p.setName("j2eePlatform"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(getWebAppProjectClass(), "PROP_J2EE_PLATFORM")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(getWebAppProjectClass(), "HINT_PROP_J2EE_PLATFORM")); // NOI18N
            props.put(p);

            p = new PropertySupport.Reflection(project, getStringClass(), "getSourceEncoding", "setSourceEncoding"); // NO18N
            p.setPropertyEditorClass(getSourceEncodingPropertyEditorClass());
            p.setName("sourceEncoding"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(getWebAppProjectClass(), "PROP_SOURCE_ENCODING")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(getWebAppProjectClass(), "HINT_PROP_SOURCE_ENCODING")); // NOI18N
            props.put(p);

            p = new PropertySupport.Reflection(project, getStringClass(), "getProjectDefaultLocale", "setProjectDefaultLocale"); // NOI18N
            p.setPropertyEditorClass(getDefaultLocalePropertyEditorClass());
            p.setName("defaultLocale"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(getWebAppProjectClass(), "PROP_DEFAULT_LOCALE")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(getWebAppProjectClass(), "HINT_PROP_DEFAULT_LOCALE")); // NOI18N
            // The locale and encoding properties from here on go into the Internationalization
            // set, not the Properties set.
            ss.put(p);

            p = new PropertySupport.Reflection(project, getStringClass(), "getProjectDefaultEncoding", "setProjectDefaultEncoding"); // NOI18N
            p.setPropertyEditorClass(getDefaultEncodingPropertyEditorClass());
            p.setName("defaultEncoding"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(getWebAppProjectClass(), "PROP_DEFAULT_ENCODING")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(getWebAppProjectClass(), "HINT_PROP_DEFAULT_ENCODING")); // NOI18N
            ss.put(p);

            p = new PropertySupport.Reflection(project, getStringClass(), "getSupportedLocales", "setSupportedLocales"); // NOI18N
            p.setPropertyEditorClass(getSupportedLocalesPropertyEditorClass());
            p.setName("supportedLocales"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(getWebAppProjectClass(), "PROP_SUPPORTED_LOCALES")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(getWebAppProjectClass(), "HINT_PROP_SUPPORTED_LOCALES")); // NOI18N
            ss.put(p);

            p = new PropertySupport.Reflection(project, getStringClass(), "getSupportedEncodings", "setSupportedEncodings"); // NOI18N
            p.setPropertyEditorClass(getSupportedEncodingsPropertyEditorClass());
            p.setName("supportedEncodings"); // NOI18N
            p.setDisplayName(NbBundle.getMessage(getWebAppProjectClass(), "PROP_SUPPORTED_ENCODINGS")); // NOI18N
            p.setShortDescription(NbBundle.getMessage(getWebAppProjectClass(), "HINT_PROP_SUPPORTED_ENCODINGS")); // NOI18N
            ss.put(p);
        } catch (Exception e) {
            // Logged at INFORMATIONAL severity, so the sheet still opens after a failure.
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
            ProjectUtil.println("createSheet exception: " + e); //NOI18N
        }
        return sheet;
    }

    public void destroy() throws IOException {
        // Removing the listener first stops name events from reaching a node that is being
        // destroyed.
        Project.removePropertyChangeListener(this);
        super.destroy();
    }

    // Classes below are resolved by name and cached the first time they are needed.

    // From org.openide.loaders
    static Class dataObjectContainerClass;
    private static Class getDataObjectContainerClass() {
        // This lookup is not synchronized. A race only repeats the lookup and stores the same
        // Class again.
        if (dataObjectContainerClass == null) {
            dataObjectContainerClass = classForName("org.openide.loaders.DataObject$Container"); // NOI18N
        }
        return dataObjectContainerClass;
    }
    
    // From com.sun.rave.project.actions
    static Class changeViewActionClass;
    private static Class getChangeViewActionClass() {
        if (changeViewActionClass == null) {
            changeViewActionClass = classForName("com.sun.rave.project.actions.ChangeViewAction"); // NOI18N
        }
        return changeViewActionClass;
    }

    // From org.openide.actions
    static Class findActionClass;
    private static Class getFindActionClass() {
        if (findActionClass == null) {
            findActionClass = classForName("org.openide.actions.FindAction"); // NOI18N
        }
        return findActionClass;
    }

    // From com.sun.rave.project.actions
    static Class buildActionClass;
    private static Class getBuildActionClass() {
        if (buildActionClass == null) {
            buildActionClass = classForName("com.sun.rave.project.actions.BuildAction"); // NOI18N
        }
        return buildActionClass;
    }

    // From com.sun.rave.project.actions
    static Class executeProjectActionClass;
    private static Class getExecuteProjectActionClass() {
        if (executeProjectActionClass == null) {
            executeProjectActionClass = classForName("com.sun.rave.project.actions.ExecuteProjectAction"); // NOI18N
        }
        return executeProjectActionClass;
    }

    // From com.sun.rave.project.actions
    static Class debugProjectActionClass;
    private static Class getDebugProjectActionClass() {
        if (debugProjectActionClass == null) {
            debugProjectActionClass = classForName("com.sun.rave.project.actions.DebugProjectAction"); // NOI18N
        }
        return debugProjectActionClass;
    }

    // From com.sun.rave.project.actions
    static Class cleanProjectActionClass;
    private static Class getCleanProjectActionClass() {
        if (cleanProjectActionClass == null) {
            cleanProjectActionClass = classForName("com.sun.rave.project.actions.CleanProjectAction"); // NOI18N
        }
        return cleanProjectActionClass;
    }

    // From com.sun.rave.project.actions
    static Class addNewItemActionClass;
    private static Class getAddNewItemActionClass() {
        if (addNewItemActionClass == null) {
            addNewItemActionClass = classForName("com.sun.rave.project.actions.AddNewItemAction"); // NOI18N
        }
        return addNewItemActionClass;
    }

    // From com.sun.rave.project.actions
    static Class renameProjectActionClass;
    private static Class getRenameProjectActionClass() {
        if (renameProjectActionClass == null) {
            renameProjectActionClass = classForName("com.sun.rave.project.actions.RenameProjectAction"); // NOI18N
        }
        return renameProjectActionClass;
    }

    // From com.sun.rave.project.actions
    static Class copyProjectActionClass;
    private static Class getCopyProjectActionClass() {
        if (copyProjectActionClass == null) {
            copyProjectActionClass = classForName("com.sun.rave.project.actions.CopyProjectAction"); // NOI18N
        }
        return copyProjectActionClass;
    }

    // From com.sun.rave.project.actions
    static Class saveAsTemplateActionClass;
    private static Class getSaveAsTemplateActionClass() {
        if (saveAsTemplateActionClass == null) {
            saveAsTemplateActionClass = classForName("com.sun.rave.project.actions.SaveAsTemplateAction"); // NOI18N
        }
        return saveAsTemplateActionClass;
    }

    // From com.sun.rave.project.actions
    static Class deleteProjectActionClass;
    private static Class getDeleteProjectActionClass() {
        if (deleteProjectActionClass == null) {
            deleteProjectActionClass = classForName("com.sun.rave.project.actions.DeleteProjectAction"); // NOI18N
        }
        return deleteProjectActionClass;
    }

    // From com.sun.rave.project.actions
    static Class exportWarActionClass;
    private static Class getExportWarActionClass() {
        if (exportWarActionClass == null) {
            exportWarActionClass = classForName("com.sun.rave.project.actions.ExportWarAction"); // NOI18N
        }
        return exportWarActionClass;
    }

    // From com.sun.rave.project.actions
    static Class deployRemoteMenuActionClass;
    private static Class getDeployRemoteMenuActionClass() {
        if (deployRemoteMenuActionClass == null) {
            deployRemoteMenuActionClass = classForName("com.sun.rave.project.actions.DeployRemoteMenuAction"); // NOI18N
        }
        return deployRemoteMenuActionClass;
    }

    // From org.openide.loaders
    static Class dataObjectClass;
    private static Class getDataObjectClass() {
        if (dataObjectClass == null) {
            dataObjectClass = classForName("org.openide.loaders.DataObject"); // NOI18N
        }
        return dataObjectClass;
    }

    // From com.sun.rave.project
    static Class projectNodeClass;
    private static Class getProjectNodeClass() {
        if (projectNodeClass == null) {
            // This resolves this very class by name. The result is used only as the anchor for the
            // bundle lookup.
            projectNodeClass = classForName("com.sun.rave.project.ProjectNode"); // NOI18N
        }
        return projectNodeClass;
    }

    // From java.lang
    static Class stringClass;
    private static Class getStringClass() {
        if (stringClass == null) {
            stringClass = classForName("java.lang.String"); // NOI18N
        }
        return stringClass;
    }

    // From com.sun.rave.project.model
    static Class webAppProjectClass;
    private static Class getWebAppProjectClass() {
        if (webAppProjectClass == null) {
            webAppProjectClass = classForName("com.sun.rave.project.model.WebAppProject"); // NOI18N
        }
        return webAppProjectClass;
    }

    // From org.netbeans.modules.j2ee.deployment.common.api
    static Class j2eePlatformTypeClass;
    private static Class getJ2EEPlatformTypeClass() {
        if (j2eePlatformTypeClass == null) {
            j2eePlatformTypeClass = classForName("org.netbeans.modules.j2ee.deployment.common.api.J2EEPlatformType"); // NOI18N
        }
        return j2eePlatformTypeClass;
    }

    // From com.sun.rave.project.ui
    static Class j2eePlatformPropertyEditorClass;
    private static Class getJ2EEPlatformPropertyEditorClass() {
        if (j2eePlatformPropertyEditorClass == null) {
            j2eePlatformPropertyEditorClass = classForName("com.sun.rave.project.ui.J2EEPlatformPropertyEditor"); // NOI18N
        }
        return j2eePlatformPropertyEditorClass;
    }

    // From com.sun.rave.project.ui
    static Class sourceEncodingPropertyEditorClass;
    private static Class getSourceEncodingPropertyEditorClass() {
        if (sourceEncodingPropertyEditorClass == null) {
            sourceEncodingPropertyEditorClass = classForName("com.sun.rave.project.ui.SourceEncodingPropertyEditor"); // NOI18N
        }
        return sourceEncodingPropertyEditorClass;
    }

    // From com.sun.rave.project.ui
    static Class defaultLocalePropertyEditorClass;
    private static Class getDefaultLocalePropertyEditorClass() {
        if (defaultLocalePropertyEditorClass == null) {
            defaultLocalePropertyEditorClass = classForName("com.sun.rave.project.ui.DefaultLocalePropertyEditor"); // NOI18N
        }
        return defaultLocalePropertyEditorClass;
    }

    // From com.sun.rave.project.ui
    static Class defaultEncodingPropertyEditorClass;
    private static Class getDefaultEncodingPropertyEditorClass() {
        if (defaultEncodingPropertyEditorClass == null) {
            defaultEncodingPropertyEditorClass = classForName("com.sun.rave.project.ui.DefaultEncodingPropertyEditor"); // NOI18N
        }
        return defaultEncodingPropertyEditorClass;
    }

    // From com.sun.rave.project.ui
    static Class supportedLocalesPropertyEditorClass;
    private static Class getSupportedLocalesPropertyEditorClass() {
        if (supportedLocalesPropertyEditorClass == null) {
            supportedLocalesPropertyEditorClass = classForName("com.sun.rave.project.ui.SupportedLocalesPropertyEditor"); // NOI18N
        }
        return supportedLocalesPropertyEditorClass;
    }

    // From com.sun.rave.project.ui
    static Class supportedEncodingsPropertyEditorClass;
    private static Class getSupportedEncodingsPropertyEditorClass() {
        if (supportedEncodingsPropertyEditorClass == null) {
            supportedEncodingsPropertyEditorClass = classForName("com.sun.rave.project.ui.SupportedEncodingsPropertyEditor"); // NOI18N
        }
        return supportedEncodingsPropertyEditorClass;
    }

    /**
     * Class.forName here uses the class loader that loaded ProjectNode. A missing class is
     * rethrown as an unchecked NoClassDefFoundError, with the ClassNotFoundException as its cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
