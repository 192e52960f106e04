package com.sun.rave.project;

import java.io.File;

import javax.swing.SwingUtilities;

import org.openide.ErrorManager;
import org.openide.awt.JFileChooserRave;
import org.openide.options.SystemOption;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Global settings.
 */
public class ProjectSettings extends SystemOption {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 1L;
    /**
     * Project property to get/set the default folder for storing new project.
     */
    public static final String PROP_DEFAULT_PROJECT_PATH = "defaultProjectPath";    //NOI18N
    /**
     * Global property to get/set the default folder for storing user templates.
     */
    public static final String PROP_USER_TEMPLATES_DIR = "userTemplatesDir";    //NOI18N
    /**
     * Project property to get/set the default Java package for a project.
     */
    public static final String PROP_DEFAULT_PACKAGE = "defaultPackage";    //NOI18N
    /**
     * Cached directories; null if not known yet.
     */
    public static File defaultProjectDir = null;
    public static File siteTemplatesDir = null;
    public static File userTemplatesDir = null;
    private String defaultPackage = "untitled";
    /**
     * Resolved once, when the class is initialized.
     */
    private static final String templatesName = NbBundle.getMessage(ProjectSettings.class, "FOLDER_Templates");

    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    public String displayName() {
        return NbBundle.getMessage(ProjectSettings.class, "LBL_ProjectSettings");     //NOI18N
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Get default instance of this settings object.
     */
    public static ProjectSettings getDefault() {
        return findObject(ProjectSettings.class, true); //NOI18N
    }

    /*
     * Returns the default project path; the "rave.project.dir" system property
     * takes precedence, otherwise the default document directory is used when unset.
     */
    public File getDefaultProjectPath() {
        // The system property is read on every call and always wins over the stored setting. The
        // result is not cached.
        String overridePath = System.getProperty("rave.project.dir");
        if (overridePath != null) {
            return new File(overridePath);
        }
        File path = (File) getProperty(PROP_DEFAULT_PROJECT_PATH);
        if (path == null) {
            // Called only when no path has been stored. Once computed, the shared
            // defaultProjectDir is returned from then on.
            initDefaultDocDirectory();
            path = defaultProjectDir;
        }
        return path;
    }

    /**
     * Initialisation of default directory of documents. Should be called
     * from the event dispatching thread.
     */
    public void initDefaultDocDirectory() {
        // Only the first call computes the directory. Later calls keep the cached value for the
        // whole JVM, because the field is static.
        if (defaultProjectDir != null) {
            //already initialized
            return;
        }
        // A call off the event thread is only logged. The directory is still computed on the
        // calling thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, new IllegalStateException("This has to be called from event dispatching thread!"));
        }
        defaultProjectDir = defaultDocumentDirectory();
    }

    private File defaultDocumentDirectory() {
        // Example: a default directory "/home/u" gives "/home/u" + separator + the
        // FOLDER_RaveProjects bundle text.
        return new File(JFileChooserRave.getJFileChooser().getFileSystemView().getDefaultDirectory().getAbsolutePath() + File.separator + NbBundle.getMessage(ProjectSettings.class, "FOLDER_RaveProjects")); //NOI18N
    }

    public void setDefaultProjectPath(File path) {
        putProperty(PROP_DEFAULT_PROJECT_PATH, path, true);
    }

    public File getUserTemplatesDir() {
        if (userTemplatesDir == null) {
            // Sits beside the project folder, as a child of its parent. If the project path has no
            // parent, the result is a relative file. It is cached, so later project path changes
            // do not move it.
            userTemplatesDir = new File(getDefaultProjectPath().getParentFile(), templatesName);
        }
        return userTemplatesDir;
    }

    public void setUserTemplatesDir(File path) {
        // Only replaces the static cache. Unlike setDefaultProjectPath, it puts no property.
        userTemplatesDir = path;
    }

    public String getDefaultPackage() {
        String pkg = (String) getProperty(PROP_DEFAULT_PACKAGE);
        if (pkg == null) {
            // Falls back to "untitled" when no package has been stored.
            pkg = defaultPackage;
        }
        return pkg;
    }

}
