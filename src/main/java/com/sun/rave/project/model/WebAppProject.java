/*
 * Models a web application project whose JSP pages live under the source root's "web" folder and
 * whose Java beans live in a backing package under the source folder. It keeps each page paired
 * with its same-named bean, so renaming, deleting or moving one also renames, deletes or moves the
 * other. Values such as context path, default package and resource root are kept on the project
 * itself. Start page, encodings and locales are kept on the active profile, which is a
 * WebAppProfile. Rename and remove requests are routed by file extension, and two flags stop a
 * partner operation from starting another one while it is still running.
 */
package com.sun.rave.project.model;

import com.sun.rave.project.BuildPerformer;
import com.sun.rave.project.JavaSourcesElement;
import com.sun.rave.project.NavigationElement;
import com.sun.rave.project.ProjectFileSystem;
import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.ProjectSettings;
import com.sun.rave.project.ProjectUtil;
import com.sun.rave.project.ReferencesElement;
import com.sun.rave.project.WebFormsElement;
import com.sun.rave.project.ui.AddResourceOverwriteDialog;
import com.sun.rave.project.ui.StartPageSelectorDialog;

import java.awt.Dialog;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.netbeans.modules.j2ee.deployment.common.api.J2EEPlatformType;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.filesystems.FileLock;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.Utilities_RAVE;

/**
 * Adds page and bean pairing, start-page upkeep and resource copying on top of the generic Project
 * behavior.
 */
public class WebAppProject extends Project {

    /**
     * Property names
     */
    public static final String PROP_CONTEXT_PATH = "contextPath";
    /**
     * Read and written on the active profile, so each profile can carry its own start page.
     */
    public static final String PROP_START_PAGE = "startPage";
    /**
     * Project-level key holding the backing package with '/' separators, for example
     * "com/example/app". Both getDefaultPackage and getBackingPackage read it.
     */
    public static final String PROP_DEFAULT_PACKAGE = "defaultPackage";
    /**
     * This key and the four after it are profile-level. Their getters substitute a default when
     * the stored value is null or empty.
     */
    public static final String PROP_SOURCE_ENCODING = "sourceEncoding";
    public static final String PROP_DEFAULT_LOCALE = "defaultLocale";
    public static final String PROP_DEFAULT_ENCODING = "defaultEncoding";
    public static final String PROP_SUPPORTED_LOCALES = "supportedLocales";
    public static final String PROP_SUPPORTED_ENCODINGS = "supportedEncodings";
    public static final String PROP_J2EE_PLATFORM = "j2eePlatform";

    /**
     * Folder name used when no resource root is stored. addResource looks it up relative to the
     * page's own folder, while getResourceFolder looks it up relative to the web folder.
     */
    public static final String DEFAULT_RESOURCEROOT = "resources";
    public static final String KEY_RESOURCEROOT = "resourceRoot";

    /**
     * Creates a new instance of webAppProject.
     *
     * @param name name of the new project
     */
    public WebAppProject(String name, GenericItem parent) {
        super(name, parent);
        // Registers the build action on the cookie set, then adds the tree elements through
        // openProjectElements.
        getCookieSet().add(new BuildPerformer());
        openProjectElements();
    }

    public void rename(String newName) {
        super.rename(newName);
        // Any custom context path is replaced by one derived from the new name. setContextPath
        // then prepends the leading slash.
        setContextPath(ProjectUtil.deriveSafeName(newName));
    }

    public String getIconBase() {
        return NbBundle.getMessage(WebAppProject.class, "ICON_BASE_WEBAPP");
    }

    /**
     * Get the project name. This is the same as getName().
     *
     */
    public String getProjectName() {
        return getName();
    }

    /**
     * Set the project name.
     *
     * @param newName new project name
     */
    public void setProjectName(String newName) {
        setName(newName);
        // The name is kept twice: as the item name and as the "projectName" property.
        setProperty("projectName", newName);
    }

    /**
     * Get the short description
     *
     */
    public String getShortDescription() {
        return getProperty("shortDesc");
    }

    /**
     * Set a new short description
     *
     * @param newDesc short description
     */
    public void setShortDescription(String newDesc) {
        setProperty("shortDesc", newDesc);
    }

    /**
     * Get the context path
     *
     */
    public String getContextPath() {
        // When none is stored, the context path is derived from the project name and saved, with
        // its leading slash, so later reads return the same value.
        String path = getProperty(PROP_CONTEXT_PATH);
        if (path == null) {
            path = ProjectUtil.deriveSafeName(getName());
            setContextPath(path);
            path = getProperty(PROP_CONTEXT_PATH);
        }
        return path;
    }

    /**
     * Set a new context path
     *
     * @param newPath context path
     */
    public void setContextPath(String newPath) {
        // Exactly one slash is added when missing, so "app" is stored as "/app" and "/app" is
        // stored unchanged. newPath must not be null.
        if (!newPath.startsWith("/")) {
            newPath = "/" + newPath;
        }
        setProperty(PROP_CONTEXT_PATH, newPath);
    }

    /**
     * Get the start page (relative to web root)
     *
     */
    public String getStartPage() {
        // Returns the raw profile value. Callers treat it as a path relative to the web folder,
        // with "" meaning no start page.
        Profile profile = getActiveProfile();
        return profile.getProperty(PROP_START_PAGE);
    }

    /**
     * Set a new start page (relative to web root)
     *
     * @param startPage path
     */
    public void setStartPage(String startPage) {
        // Backslashes become forward slashes, so "pages\Page1.jsp" is stored as "pages/Page1.jsp"
        // and can be looked up in the web folder.
        String newStartPage = startPage.replace('\\', '/');

        Profile profile = getActiveProfile();
        profile.setProperty(PROP_START_PAGE, newStartPage);
        String msg;

        // An empty path means the start page was cleared. In both cases the status bar reports the
        // change and the project is marked modified.
        if (newStartPage.length() > 0) {
            msg = NbBundle.getMessage(WebAppProject.class, "MSG_StartPageChanged") + " " + newStartPage;
        } else {
            msg = NbBundle.getMessage(WebAppProject.class, "MSG_NoStartPage");
        }
        StatusDisplayer.getDefault().setStatusText(msg);
        setModified(true);
    }

    public String getDefaultPackage() {
        return getProperty(PROP_DEFAULT_PACKAGE);
    }

    public void setDefaultPackage(String newPkg) {
        setProperty(PROP_DEFAULT_PACKAGE, newPkg);
    }

    public String getSourceEncoding() {
        Profile profile = getActiveProfile();
        String enc = profile.getProperty(PROP_SOURCE_ENCODING);
        // Null and empty both fall back to UTF-8, so callers never receive an unusable encoding
        // name.
        if (enc == null || enc.length() <= 0) {
            enc = "UTF-8";
        }
        return enc;
    }

    public void setSourceEncoding(String srcEnc) {
        Profile profile = getActiveProfile();
        profile.setProperty(PROP_SOURCE_ENCODING, srcEnc);
        setModified(true);
        // The global encoding used by editors follows the new value only when this project is the
        // current one. For any other project the value is just stored on its profile.
        if (ProjectManager.getDefault().getCurrentProject() == this) {
            Utilities_RAVE.setCurrentProjectEncoding(srcEnc);
        }
    }

    public String getProjectDefaultLocale() {
        Profile profile = getActiveProfile();
        String locale = profile.getProperty(PROP_DEFAULT_LOCALE);
        // An unset locale falls back to the JVM's default, formatted by getVMDefaultLocale.
        if (locale == null || locale.length() <= 0) {
            locale = getVMDefaultLocale();
        }
        return locale;
    }

    public String getVMDefaultLocale() {
        // Builds a tag from the JVM default locale. It uses the language ("en" if that is empty),
        // then "-" and the country only when one is set. US English gives "en-US"; French with no
        // country gives "fr".
        StringBuffer buffer = new StringBuffer(5);
        String str = Locale.getDefault().getLanguage();
        if (str != null && str.length() > 0) {
            buffer.append(str);
        } else {
            buffer.append("en");
        }
        str = Locale.getDefault().getCountry();
        if (str != null && str.length() > 0) {
            buffer.append("-");
            buffer.append(str);
        }
        return buffer.toString();
    }

    public void setProjectDefaultLocale(String newLocale) {
        Profile profile = getActiveProfile();
        profile.setProperty(PROP_DEFAULT_LOCALE, newLocale);
        setModified(true);
    }

    public String getProjectDefaultEncoding() {
        Profile profile = getActiveProfile();
        String encoding = profile.getProperty(PROP_DEFAULT_ENCODING);
        if (encoding == null || encoding.length() <= 0) {
            encoding = getVMDefaultEncoding();
        }
        return encoding;
    }

    public String getVMDefaultEncoding() {
        // Uses the JVM's file.encoding property, or ISO-8859-1 when that property is unset or
        // empty.
        String enc = System.getProperty("file.encoding");
        if (enc == null || enc.length() <= 0) {
            enc = "ISO-8859-1";
        }
        return enc;
    }

    public void setProjectDefaultEncoding(String newEncoding) {
        Profile profile = getActiveProfile();
        profile.setProperty(PROP_DEFAULT_ENCODING, newEncoding);
        setModified(true);
    }

    public String getSupportedLocales() {
        Profile profile = getActiveProfile();
        String locales = profile.getProperty(PROP_SUPPORTED_LOCALES);
        // An unset list yields "" rather than null, so callers can use the result directly.
        if (locales == null || locales.length() <= 0) {
            locales = "";
        }
        return locales;
    }

    public void setSupportedLocales(String newLocales) {
        Profile profile = getActiveProfile();
        profile.setProperty(PROP_SUPPORTED_LOCALES, newLocales);
        setModified(true);
    }

    public String getSupportedEncodings() {
        Profile profile = getActiveProfile();
        String encodings = profile.getProperty(PROP_SUPPORTED_ENCODINGS);
        if (encodings == null || encodings.length() <= 0) {
            encodings = "";
        }
        return encodings;

    }

    public void setSupportedEncodings(String newEncodings) {
        Profile profile = getActiveProfile();
        profile.setProperty(PROP_SUPPORTED_ENCODINGS, newEncodings);
        setModified(true);
    }

    /**
     * Maps a page's data object to its bean: it finds the project item, then asks the owning
     * project. Returns null when the file belongs to no project or the project is not a web
     * application.
     */
    public static GenericItem getBackingFile(DataObject jspDO) {
        GenericItem jspItem = ProjectFileSystem.getInstance().findProjectItem(jspDO);
        if (jspItem == null) {
            return null;
        }
        Project proj = jspItem.getProject();
        if (proj instanceof WebAppProject) {
            return ((WebAppProject) proj).getBackingFile(jspItem);
        }
        return null;
    }

    /**
     * Mirror of the static getBackingFile, mapping a bean's data object to its page through
     * getPageForBean.
     */
    public static GenericItem getPageFile(DataObject backingDO) {
        GenericItem backingItem = ProjectFileSystem.getInstance().findProjectItem(backingDO);
        if (backingItem == null) {
            return null;
        }
        Project proj = backingItem.getProject();
        if (proj instanceof WebAppProject) {
            return ((WebAppProject) proj).getPageForBean(backingItem);
        }
        return null;
    }

    public GenericItem getBackingFile(GenericItem jspItem) {
        if (jspItem == null) {
            return null;
        }
        if (jspItem.getProject() != this) {
            return null;
        }
        // Only .jsp and .jspf items under the web folder have beans. The bean takes the page's
        // base name with .java, so Page1.jspf maps to Page1.java.
        if (!jspItem.getName().endsWith(".jsp") && !jspItem.getName().endsWith(".jspf")) {
            return null;
        }
        if (!jspItem.isUnder(getWebFolder())) {
            return null;
        }
        String javaName;
        if (jspItem.getName().endsWith(".jspf")) {
            javaName = jspItem.getName().replaceAll(".jspf$", ".java");
        } else {
            javaName = jspItem.getName().replaceAll(".jsp$", ".java");
        }
        // This lookup creates the bean's package folder as a side effect when it does not exist
        // yet; when that fails there is no bean.
        GenericFolder backingFolder = getBackingFolder(jspItem);
        return (backingFolder == null) ? null : backingFolder.getItem(javaName);
    }

    /**
     * Reverses getBackingFile. A .java item under the source folder maps to a page in the web
     * folder, found by stripping the backing package prefix from the bean's package path.
     */
    public GenericItem getPageForBean(GenericItem beanItem) {
        if (beanItem == null) {
            return null;
        }
        if (beanItem.getProject() != this) {
            return null;
        }
        if (!beanItem.getName().endsWith(".java")) {
            return null;
        }
        if (!beanItem.isUnder(getSrcFolder())) {
            return null;
        }
        String jspName = beanItem.getName().replaceAll(".java$", ".jsp");

        // With backing package "app" and a bean in "app/admin", relPath yields "admin", so the
        // lookup is "admin/Page1.jsp". If that is missing, "admin/Page1.jspf" is tried next.
        String rootPath = getBackingPackage('/');
        String beanPath = beanItem.getParent().getPackagePath();
        String relPath = relPath(rootPath, beanPath);

        String jspPath = relPath + "/" + jspName;
        GenericItem item = getWebFolder().getItem(jspPath);

        //if item is still null check for other name
        if (item == null) {
            jspName = beanItem.getName().replaceAll(".java$", ".jspf");
            jspPath = relPath + "/" + jspName;
            item = getWebFolder().getItem(jspPath);
        }
        return item;
    }

    /**
     * Drops the longest common run of leading '/'-separated segments and joins what remains of
     * sub. Root "a/b" with sub "a/b/c/d" gives "c/d"; with sub "a/x" it gives "x"; when sub equals
     * root or is shorter, the result is "".
     */
    private String relPath(String root, String sub) {
        String[] rootElements = root.split("/");
        String[] subElements = sub.split("/");
        int i;

        for (i = 0; i < rootElements.length; i++) {
            if (i >= subElements.length) {
                break;
            }
            if (!rootElements[i].equals(subElements[i])) {
                break;
            }
        }
        String path = "";
        for (int j = i; j < subElements.length; j++) {
            if (j > i) {
                path += "/";
            }
            path += subElements[j];
        }
        return path;
    }

    /**
     * The navigation rules file is looked up in WEB-INF under the web folder.
     */
    public GenericItem getNavigationFile() {
        String name = "navigation.xml";
        GenericFolder configFolder = getConfigFolder();
        return configFolder.getItem(name);
    }

    /**
     * The cast assumes that the "web" item under the source root, when present, is a folder.
     */
    public GenericFolder getWebFolder() {
        GenericFolder backFolder = null;
        backFolder = (GenericFolder) getItem(getSourceRoot() + "/web");
        return backFolder;
    }

    public GenericFolder getSrcFolder() {
        GenericFolder backFolder = null;
        // Beans are looked up from the default package root; every backing-package path in this
        // class is relative to this folder.
        backFolder = (GenericFolder) getItem(getDefaultPackageRoot());
        return backFolder;
    }

    public String getResourceRoot() {
        // Uses the stored resource root, or "resources" when none is stored.
        return getProperty(KEY_RESOURCEROOT, DEFAULT_RESOURCEROOT);
    }

    public void setResourceRoot(String path) {
        setProperty(KEY_RESOURCEROOT, path);
    }

    public GenericFolder getResourceFolder() {
        GenericFolder resFolder = null;
        // Resolves the resource root relative to the web folder, so the web folder must already
        // exist.
        resFolder = (GenericFolder) getWebFolder().getItem(getResourceRoot());
        return resFolder;
    }

    /**
     * Looks up the backing package folder under the source folder and creates it on first use.
     * Creation errors are swallowed, so null means the folder could neither be found nor made.
     */
    public GenericFolder getBackingFolder() {
        GenericFolder backFolder = null;
        backFolder = (GenericFolder) getSrcFolder().getItem(getBackingPackage('/'));
        if (backFolder == null) {
            FileObject FO = getSrcFolder().getFileObject();
            try {
                FO.createFolder(getBackingPackage('/'));
                backFolder = (GenericFolder) getSrcFolder().getItem(getBackingPackage('/'));
            } catch (Exception E) {
                //eat it
            }
        }
        return backFolder;
    }

    /**
     * Like the method above, but for the package that mirrors the page's folder.
     * FileUtil.createFolder also creates any missing intermediate folders.
     */
    public GenericFolder getBackingFolder(final GenericItem item) {
        GenericFolder javaSourcesFolder = getSrcFolder();
        if (javaSourcesFolder == null) {
            return null;
        }
        String packagePath = getBackingPackage('/', item);
        GenericFolder folder = (GenericFolder) javaSourcesFolder.getItem(packagePath);
        if (folder == null) {
            FileObject FO = javaSourcesFolder.getFileObject();
            try {
                FileUtil.createFolder(FO, packagePath);
                folder = (GenericFolder) javaSourcesFolder.getItem(packagePath);
            } catch (Exception E) {
                //eat it
            }
        }
        return folder;
    }

    /**
     * Path-based variant of the method above. After creating the package folder, it also registers
     * the folder with the project through addProjectFolder.
     */
    public GenericFolder getBackingFolder(final String jspPath) {
        GenericFolder javaSourcesFolder = getSrcFolder();
        if (javaSourcesFolder == null) {
            return null;
        }
        String packagePath = getBackingPackage('/', jspPath);
        GenericFolder folder = (GenericFolder) javaSourcesFolder.getItem(packagePath);
        if (folder == null) {
            FileObject FO = javaSourcesFolder.getFileObject();
            try {
                FileUtil.createFolder(FO, packagePath);
                javaSourcesFolder.getProject().addProjectFolder(javaSourcesFolder.getRelativePath(), packagePath);
                folder = (GenericFolder) javaSourcesFolder.getItem(packagePath);
            } catch (Exception E) {
                //eat it
            }
        }
        return folder;
    }

    /**
     * Turns a '/'-separated path into a web folder path by dropping its first and last segments,
     * so "app/admin/Page1.java" gives "admin". A missing folder is created; if creation fails,
     * null is returned.
     */
    public GenericFolder getPageFolder(final String javaPath) {
        GenericFolder webFolder = getWebFolder();
        if (webFolder == null) {
            return null;
        }

        String[] packagePaths = javaPath.split("/");
        String packagePath = "";
        for (int i = 1; i < packagePaths.length - 1; i++) {
            if (i > 1) {
                packagePath += "/";
            }
            packagePath += packagePaths[i];
        }

        GenericFolder folder = (GenericFolder) webFolder.getItem(packagePath);
        if (folder == null) {
            FileObject FO = webFolder.getFileObject();
            try {
                FileUtil.createFolder(FO, packagePath);
                folder = (GenericFolder) webFolder.getItem(packagePath);
            } catch (Exception E) {
                //eat it
            }
        }
        return folder;
    }

    /**
     * Converts a dotted name such as "com.example.app" into "com/example/app" before storing it.
     * getBackingPackage converts it back using the caller's delimiter.
     */
    public void setBackingPackage(String pkg) {
        String newPkg = new String(pkg);
        newPkg = newPkg.replace('.', '/');
        setProperty(PROP_DEFAULT_PACKAGE, newPkg);
    }

    /**
     * The first read seeds the stored package from the global default package setting. '/' is then
     * swapped for delim, so stored "com/example" read with '.' gives "com.example".
     */
    public String getBackingPackage(char delim) {
        String pkg = getProperty(PROP_DEFAULT_PACKAGE);
        if (pkg == null) {
            pkg = ProjectSettings.getDefault().getDefaultPackage();
            setProperty(PROP_DEFAULT_PACKAGE, pkg);
        }
        pkg = new String(pkg);
        pkg = pkg.replace('/', delim);
        return pkg;
    }

    /**
     * Appends the page's folder path to the backing package. With root "app", a page in "admin"
     * gives "app/admin", and a page at the web root gives just "app".
     */
    public String getBackingPackage(char delim, GenericItem item) {
        String jspPath = item.getParent().getPackagePath();
        String pkg;
        String pkgRoot = getBackingPackage('/');
        pkg = pkgRoot;
        if (!jspPath.equals("")) {
            pkg = pkg + "/" + jspPath;
        }
        pkg = pkg.replace('/', delim);
        return pkg;
    }

    /**
     * Keeps the path up to and including its last '/'. With root "app", "pages/Page1.jsp" gives
     * "app/pages/" (with the trailing slash), and "Page1.jsp" gives "app".
     */
    public String getBackingPackage(char delim, String itemPath) {
        String jspPath = itemPath.substring(0, itemPath.lastIndexOf('/') + 1);
        String pkg;
        String pkgRoot = getBackingPackage('/');
        pkg = pkgRoot;
        if (!jspPath.equals("")) {
            pkg = pkg + "/" + jspPath;
        }
        pkg = pkg.replace('/', delim);
        return pkg;
    }

    /**
     * Returns the reference a page should use for a resource. When copy is false, the URL string
     * is returned unchanged and nothing is copied. Otherwise the file is copied beside the page
     * and a relative reference is returned. A null result means the user cancelled the overwrite
     * dialog.
     */
    public String addResource(GenericItem webForm, URL resourceURL, boolean copy) throws IOException {
        String linkRef = resourceURL.toString();  //allows specifying remote files
        String mimeDir = getResourceRoot();
        if (!copy) {
            return linkRef;
        }

        // Style sheets go directly into the page's folder, giving "style.css". Other files go into
        // the resource-root subfolder, created if absent, giving "resources/logo.gif".
        String fileName = new File(resourceURL.getFile()).getName();
        if (fileName.endsWith(".css")) {
            mimeDir = null;
        }
        GenericFolder formFolder = (GenericFolder) webForm.getParent();
        DataObject formFolderDO = formFolder.getDataObject();
        FileObject formFolderFO = formFolderDO.getPrimaryFile();
        FileObject resFolderFO = formFolderFO;
        if (mimeDir != null) {
            resFolderFO = formFolderFO.getFileObject(mimeDir);
            if (resFolderFO == null) {
                resFolderFO = formFolderFO.createFolder(mimeDir);
            }
        }
        if (mimeDir != null) {
            linkRef = mimeDir + "/" + fileName;
        } else {
            linkRef = fileName;
        }
        FileObject resourceFO = null;
        resourceFO = resFolderFO.getFileObject(fileName);
        // A file with the same name already exists. If it is the very file being added, the
        // reference is returned with no copy. Otherwise the user picks a target; when the chosen
        // file does not exist yet, its name replaces fileName and the reference is rebuilt before
        // the copy.
        if (resourceFO != null) {
            File targetFile = FileUtil.toFile(resourceFO);
            try {
                URL targetURL = targetFile.toURI().toURL();
                if (targetURL.equals(resourceURL)) {
                    return linkRef;
                }
            } catch (MalformedURLException e) {
                throw e;
            }
            AddResourceOverwriteDialog d = new AddResourceOverwriteDialog(targetFile);
            d.showDialog();
            File newTarget = d.getFile();
            if (newTarget == null) {
                return null;
            }
            if (newTarget.exists()) {
                return linkRef;
            }
            fileName = newTarget.getName();
            if (mimeDir != null) {
                linkRef = mimeDir + "/" + fileName;
            } else {
                linkRef = fileName;
            }
        }

        // Copies byte by byte through buffered streams into a newly created data file, held under
        // a lock. The finally block releases the lock and closes the input and the buffered
        // output, ignoring any error during that cleanup.
        InputStream is = null;
        OutputStream os = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        int c;
        FileLock lock = null;
        try {
            is = resourceURL.openStream();
            resourceFO = resFolderFO.createData(fileName);
            lock = resourceFO.lock();
            os = resourceFO.getOutputStream(lock);
            in = new BufferedInputStream(is);
            out = new BufferedOutputStream(os);
            while ((c = in.read()) != -1) {
                out.write(c);
            }
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (lock != null) {
                    lock.releaseLock();
                }
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
            }
        }
        ProjectUtil.println("returning linkRef: " + linkRef);

        return linkRef;
    }

    /**
     *
     * Overridden
     */
    public boolean renameProjectItem(String relPath, String oldName, String newName) {
        // Routes by the old name: pages and beans rename their partner, folders rename the
        // matching package or page folder, and anything else uses the base rename. For names that
        // are neither pages nor beans, the item must exist.
        GenericItem renamedItem = getItem(relPath + "/" + oldName);
        if (oldName.endsWith(".jsp")) {
            return renameJSPItem(relPath, oldName, newName);
        }

        if (oldName.endsWith(".jspf")) {
            return renameJSPItem(relPath, oldName, newName);
        }

        if (oldName.endsWith(".java")) {
            return renameJavaItem(relPath, oldName, newName);
        }

        if (renamedItem.isFolder()) {
            return renameFolderItem(relPath, oldName, newName);
        }

        return super.renameProjectItem(relPath, oldName, newName);
    }
    /**
     * Set while removeJavaItem moves or deletes a page itself. removeJSPItem and removeJavaItem
     * skip their partner handling while it is set, so any removal reached in the meantime does not
     * touch the partner again.
     */
    private boolean fileMoveInProgress = false;

    public boolean renameJavaItem(String relPath, String oldName, String newName) {
        GenericItem renamedItem = getItem(relPath + "/" + oldName);
        // The page is looked up before the rename because the lookup depends on the bean's old
        // name. DataObject.rename takes the base name, so renaming to Page2.java renames Page1.jsp
        // to Page2.jsp.
        GenericItem jspItem = getPageForBean(renamedItem);
        boolean wasRenamed = false;
        wasRenamed = super.renameProjectItem(relPath, oldName, newName);
        if (jspItem != null) {
            String jspName = newName.replaceAll(".java$", "");
            DataObject DO = jspItem.getDataObject();
            wasRenamed = true;
            try {
                DO.rename(jspName);
            } catch (Exception E) {
                return false;
            }
        }
        return wasRenamed;
    }
    /**
     * Set while renameFolderItem renames the partner folder, so a rename reached during that step
     * skips its own partner step.
     */
    private boolean folderRenameInProgress = false;

    /**
     * Keeps a page folder and its same-named package folder in step. The backing and resource
     * folders, and the backing folder's absolute path, are captured before anything changes
     * because they are compared afterwards.
     */
    public boolean renameFolderItem(String relPath, String oldName, String newName) {
        boolean wasRenamed = false;
        GenericFolder backingFolder = null;
        GenericFolder resourceFolder = null;
        GenericItem renamedItem = getItem(relPath + "/" + oldName);
        backingFolder = getBackingFolder();
        resourceFolder = getResourceFolder();

        String oldBackingFolderName = backingFolder.getAbsolutePath();

        GenericFolder folderBackingFolder = null;
        GenericFolder folderPageFolder = null;
        if (renamedItem.isUnder(getWebFolder())) { // page package is being renamed
            GenericFolder javaSourcesFolder = getSrcFolder();
            // Computed from the old name before the rename, so the matching package folder can
            // still be found by it. With root "app", renaming "admin" at the web root looks up
            // "app/admin".
            String packagePath = getBackingPackage('/', renamedItem) + "/" + oldName;
            wasRenamed = super.renameProjectItem(relPath, oldName, newName);
            folderBackingFolder = (GenericFolder) javaSourcesFolder.getItem(packagePath);
            if (folderBackingFolder != null && !folderRenameInProgress) {
                folderRenameInProgress = true;
                DataObject DO = folderBackingFolder.getDataObject();
                wasRenamed = true;
                try {
                    DO.rename(newName);
                } catch (Exception E) {
                    return false;
                } finally {
                    folderRenameInProgress = false;
                }
            }

        } else if (renamedItem.isUnder(getSrcFolder())) { // java package is being renamed
            String newPkg = null;
            // Renaming the backing package folder itself rewrites the stored package. The segment
            // whose folder under the backing folder's parent is the renamed item takes the new
            // name, so package "app" renamed to "shop" stores "shop".
            if (renamedItem == backingFolder) { // this is backing folder

                GenericFolder root = (GenericFolder) backingFolder.getParent();
                String[] bakPkg = getBackingPackage('/').split("/");
                for (int i = 0; i < bakPkg.length; i++) { // replace the segment naming the renamed folder
                    GenericItem item = root.getItem(bakPkg[i]);
                    if (item == renamedItem) {
                        bakPkg[i] = newName;
                        break;
                    }
                }
                newPkg = "";
                for (int i = 0; i < bakPkg.length; i++) {
                    if (i == (bakPkg.length - 1)) {
                        newPkg = newPkg + bakPkg[i];
                    } else {
                        newPkg = newPkg + bakPkg[i] + "/";
                    }
                }
                setProperty(PROP_DEFAULT_PACKAGE, newPkg);
            }
            // Drops the first segment of the package path to get the matching web folder path, so
            // "app/admin" gives "admin".
            String javaPath = renamedItem.getPackagePath();
            String[] packagePaths = javaPath.split("/");
            String packagePath = "";
            for (int i = 1; i < packagePaths.length; i++) {
                if (i > 1) {
                    packagePath += "/";
                }
                packagePath += packagePaths[i];
            }
            wasRenamed = super.renameProjectItem(relPath, oldName, newName);
            GenericFolder webFolder = getWebFolder();
            folderPageFolder = (GenericFolder) webFolder.getItem(packagePath);
            if (folderPageFolder != null && !folderRenameInProgress) {
                DataObject DO = folderPageFolder.getDataObject();
                // The page folder is renamed only when its data object allows it; otherwise only
                // the Java package changes.
                if (DO.isRenameAllowed()) {
                    folderRenameInProgress = true;
                    wasRenamed = true;
                    try {
                        DO.rename(newName);
                    } catch (Exception E) {
                        return false;
                    } finally {
                        folderRenameInProgress = false;
                    }
                }
            }
            // if backing folder name changed, update classpath
            String newBackingFolderName = getBackingFolder().getAbsolutePath();
            if (!oldBackingFolderName.equals(newBackingFolderName)) {
                try {
                    getProjectClassLoader().removeURL(new File(oldBackingFolderName).toURL());
                    getProjectClassLoader().appendURL(new File(newBackingFolderName).toURL());
                } catch (Exception e) {
                    ErrorManager.getDefault().notify(ErrorManager.ERROR, e);
                }
            }
            // Any Java package rename forces a clean build and queues a notice telling the user
            // that references need refactoring.
            setForceCleanBuild(true);
            postRenameWarning(oldName, newName);
        } else {
            wasRenamed = super.renameProjectItem(relPath, oldName, newName);
        }
        // If the resource folder itself was renamed, the stored root is recomputed from its new
        // path relative to the web folder, so "resources" renamed to "assets" stores "assets".
        if (resourceFolder == renamedItem) {
            String path = relPath(getWebFolder().getRelativePath(), renamedItem.getRelativePath());
            setResourceRoot(path);
        }
        return wasRenamed;
    }

    private void postRenameWarning(final String oldName, final String newName) {
        // Queued on the event thread, so the non-modal notice appears after the rename returns.
        // Its result is not used.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                String message = NbBundle.getMessage(WebAppProject.class, "MSG_RefactoringNecessaryMessage", oldName, newName);
                String title = NbBundle.getMessage(WebAppProject.class, "MSG_RefactoringNecessaryTitle");
                DialogDescriptor desc = new DialogDescriptor(message, title, false, new Object[]{NotifyDescriptor.OK_OPTION}, NotifyDescriptor.OK_OPTION, DialogDescriptor.DEFAULT_ALIGN, null, null);
                Object result = DialogDisplayer.getDefault().notify(desc);
            }
        });
    }

    public boolean renameJSPItem(String relPath, String oldName, String newName) {
        // Both the bean and the start page are looked up before any renaming, because the lookups
        // depend on the old names. The bean is renamed first, to the page's new base name, and
        // then the page is renamed.
        GenericItem renamedItem = getItem(relPath + "/" + oldName);
        GenericItem potentialBackingFile = getBackingFile(renamedItem);
        GenericItem startPageItem = getWebFolder().getItem(getStartPage());
        boolean wasRenamed = false;
        if (potentialBackingFile != null) {
            String javaName;
            if (newName.endsWith(".jspf")) {
                javaName = newName.replaceAll(".jspf$", "");
            } else {
                javaName = newName.replaceAll(".jsp$", "");
            }
            DataObject DO = potentialBackingFile.getDataObject();
            wasRenamed = true;
            try {
                DO.rename(javaName);
            } catch (Exception E) {
                return false;
            }
        }
        wasRenamed = super.renameProjectItem(relPath, oldName, newName);
        if (renamedItem == startPageItem) {
            // A renamed start page is stored again, relative to the web folder, so the profile
            // does not keep pointing at the old name.
            setStartPage(ProjectUtil.deriveRelativePath(getWebFolder().getAbsolutePath(), renamedItem.getAbsolutePath()));
        }
        return wasRenamed;
    }

    public GenericItem addProjectItem(String relPath, String itemName) {
        GenericItem item = super.addProjectItem(relPath, itemName);
        String ext;
        //if no start page set, set it here...
        if (getStartPage().length() == 0) {
            ext = FileUtil.getExtension(itemName);
            // With no start page set, the first added item whose extension starts with "jsp"
            // (covering .jsp and .jspf) or equals "html" becomes the start page.
            if (ext.startsWith("jsp") || ext.equals("html")) {
                setStartPage(ProjectUtil.deriveRelativePath(getWebFolder().getAbsolutePath(), item.getAbsolutePath()));
            }
        }
        return item;
    }

    public boolean removeProjectItem(String relPath, String itemName) {
        GenericItem removedItem = getItem(relPath + "/" + itemName);
        // Returns false when no item exists at that path. Otherwise it routes by extension, the
        // same way renameProjectItem does.
        if (removedItem == null) {
            return false;
        }

        if (itemName.endsWith(".jsp") || itemName.endsWith(".jspf")) {
            return removeJSPItem(relPath, itemName);
        }

        if (itemName.endsWith(".java")) {
            return removeJavaItem(relPath, itemName);
        }

        if (removedItem.isFolder()) {
            return removeFolderItem(relPath, itemName);
        }

        return super.removeProjectItem(relPath, itemName);
    }

    /**
     * Folders get no partner handling on removal, unlike on rename.
     */
    public boolean removeFolderItem(String relPath, String itemName) {
        return super.removeProjectItem(relPath, itemName);
    }

    public boolean removeJSPItem(String relPath, String itemName) {
        GenericItem deletedItem = null;
        if (relPath.length() > 0) {
            deletedItem = getItem(relPath + "/" + itemName);
        } else {
            deletedItem = getItem(itemName);
        }
        String packagePath = deletedItem.getPackagePath();
        GenericItem startPageItem = getWebFolder().getItem(getStartPage());
        GenericItem potentialBackingFile = getBackingFile(deletedItem);
        boolean wasDeleted = false;
        DataObject pageDO = (deletedItem == null) ? null : deletedItem.getDataObject();
        // A page deleted on disk before its data object was looked up has none left: it was
        // deleted where it was, not moved.
        String resourcePath = (pageDO == null) ? packagePath : pageDO.getPrimaryFile().getPath();

        ProjectUtil.println("removeJSPItem path : " + relPath + "/" + itemName);
        ProjectUtil.println("removeJSPItem DO   : " + pageDO);
        ProjectUtil.println("removeJSPItem FO   : " + resourcePath);
        ProjectUtil.println("removeJSPItem packagePath   : " + packagePath);
        ProjectUtil.println("removeJSPItem resourcePath  : " + resourcePath);
        // The item's package path differs from its file's current path only when the page has been
        // moved elsewhere.
        boolean cutNpaste = !packagePath.equals(resourcePath);

        // The bean is deleted only for a true delete that is not part of a page move or delete
        // started by removeJavaItem. A failure returns false and leaves the page in the project.
        if (potentialBackingFile != null && !cutNpaste && !fileMoveInProgress) {
            String javaName;
            if (itemName.endsWith(".jspf")) {
                javaName = itemName.replaceAll(".jspf$", "");
            } else {
                javaName = itemName.replaceAll(".jsp$", "");
            }
            DataObject DO = potentialBackingFile.getDataObject();
            try {
                DO.delete();
                wasDeleted = true;
            } catch (Exception E) {
                return false;
            }
        }
        // The result is that of the base removal, whether or not a bean was deleted.
        wasDeleted = super.removeProjectItem(relPath, itemName);

        // When the start page is deleted it is cleared. A single remaining candidate becomes the
        // new start page. Several candidates open a modal chooser, and cancelling it shows a
        // warning and leaves no start page. No candidates leaves it empty. Only the call that
        // removed the page does this: deleting the bean deletes the page again, and that nested
        // call may have removed it first.
        if (wasDeleted && deletedItem == startPageItem) {
            setStartPage("");
            Collection contents = getWebFolder().getContents();
            // The selector builds its own list of candidate pages from the web folder's absolute
            // path.
            StartPageSelectorDialog selector = new StartPageSelectorDialog(getWebFolder().getAbsolutePath());
            ArrayList pageList = selector.getPageList();

            if (!pageList.isEmpty()) {
                if (pageList.size() == 1) {
                    setStartPage((String) pageList.get(0));
                } else {
                    selector.setSelectedPage(null);
                    selector.setMessage(NbBundle.getMessage(WebAppProject.class, "MSG_StartPageDeletedPleaseReset"));
                    DialogDescriptor desc = new DialogDescriptor(selector, NbBundle.getMessage(WebAppProject.class, "LBL_SelectStartPage"), true, NotifyDescriptor.OK_CANCEL_OPTION, DialogDescriptor.OK_OPTION, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
                    Dialog dialog = DialogDisplayer.getDefault().createDialog(desc);
                    dialog.show();
                    if (desc.getValue() == DialogDescriptor.OK_OPTION) {
                        setStartPage(selector.getSelectedPage());
                    } else {
                        String msg = NbBundle.getMessage(WebAppProject.class, "MSG_StartPageDeletedWarning");
                        NotifyDescriptor nd = new NotifyDescriptor.Message(msg, NotifyDescriptor.WARNING_MESSAGE);
                        DialogDisplayer.getDefault().notify(nd);
                    }
                }
            }
        }
        return wasDeleted;
    }

    /**
     * Removes the bean first, and acts on its page only if that succeeded. A moved bean brings its
     * page into the web folder that matches its new location; a deleted bean deletes its page.
     */
    public boolean removeJavaItem(String relPath, String itemName) {
        GenericItem deletedItem = null;
        if (relPath.length() > 0) {
            deletedItem = getItem(relPath + "/" + itemName);
        } else {
            deletedItem = getItem(itemName);
        }
        String packagePath = deletedItem.getPackagePath();
        GenericItem potentialPageFile = getPageForBean(deletedItem);
        DataObject JDO = (deletedItem == null) ? null : deletedItem.getDataObject();
        // As for a page: no data object left means deleted where it was, not moved.
        String resourcePath = (JDO == null) ? packagePath : JDO.getPrimaryFile().getPath();

        ProjectUtil.println("removeJavaItem path : " + relPath + "/" + itemName);
        ProjectUtil.println("removeJavaItem DO   : " + JDO);
        ProjectUtil.println("removeJavaItem FO   : " + resourcePath);
        ProjectUtil.println("removeJavaItem packagePath   : " + packagePath);
        ProjectUtil.println("removeJavaItem resourcePath  : " + resourcePath);
        ProjectUtil.println("removeJavaItem potential page Path  : " + potentialPageFile);
        boolean cutNpaste = !packagePath.equals(resourcePath);

        boolean wasDeleted = super.removeProjectItem(relPath, itemName);
        if (wasDeleted && potentialPageFile != null && !fileMoveInProgress) {  //wasDeleted check is key!
            if (cutNpaste) {
                // move the page along with its cut-and-pasted bean
                ProjectUtil.println("################### cutNPaste hack #####################");
                DataObject pageDO = potentialPageFile.getDataObject();
                if (pageDO != null) {
                    FileObject oldPageFileFO = pageDO.getPrimaryFile();
                    GenericItem pi = ProjectFileSystem.getInstance().findProjectItem(pageDO);
                    // The target web folder comes from the bean file's current path through
                    // getPageFolder. findFreeFileName picks an unused name, so an existing page
                    // there is not overwritten.
                    GenericFolder newPageFolder = getPageFolder(resourcePath);
                    FileObject newPageFO = newPageFolder.getFileObject();
                    if (oldPageFileFO != null && newPageFO != null) {
                        String newName = FileUtil.findFreeFileName(newPageFO, oldPageFileFO.getName(), oldPageFileFO.getExt());
                        try {
                            // The flag stays set during the move so that removals reached by it
                            // skip partner handling. A failed move is only logged, and the bean
                            // removal still reports success.
                            fileMoveInProgress = true;
                            FileUtil.moveFile(oldPageFileFO, newPageFO, newName);
                        } catch (IOException ioe) {
                            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, ioe);
                        } finally {
                            fileMoveInProgress = false;
                        }
                    }
                }
            } else {   //delete the page
                String pageName = itemName.replaceAll(".java$", "");
                DataObject DO = potentialPageFile.getDataObject();
                try {
                    // The flag stays set during the page delete for the same reason. A failed
                    // delete returns false.
                    fileMoveInProgress = true;
                    DO.delete();
                } catch (Exception E) {
                    wasDeleted = false;
                    return wasDeleted;
                } finally {
                    fileMoveInProgress = false;
                }

            }
        }

        return wasDeleted;
    }

    public GenericFolder getConfigFolder() {
        GenericFolder backFolder = null;
        // WEB-INF sits directly inside the web folder under the source root.
        backFolder = (GenericFolder) getItem(getSourceRoot() + "/web/WEB-INF");
        return backFolder;
    }

    public WebAppProfile getWebAppProfile() {
        // The cast relies on the active profile being a WebAppProfile. Profiles made through
        // createProfile always are.
        return (WebAppProfile) getActiveProfile();
    }

    // convenience methods
    public J2EEPlatformType getJ2EEPlatform() {
        return getWebAppProfile().getJ2EEPlatform();
    }

    public void setJ2EEPlatform(J2EEPlatformType p) {
        getWebAppProfile().setJ2EEPlatform(p);
    }

    public Profile createProfile(String name, GenericItem parent) {
        // Factory used so that profiles created for this project carry the web-specific settings
        // such as the J2EE platform.
        return new WebAppProfile(name, parent);
    }

    public void validate() {
        // After the base validation, every .jar file in the web folder's WEB-INF/lib is added to
        // the project class path. Null contents mean there is nothing to add.
        super.validate();
        // now check WEB-INF/lib for jars
        GenericFolder webFolder = getWebFolder();
        Collection items = webFolder.getContents("WEB-INF/lib");
        if (items == null) {
            return;
        }
        Iterator i = items.iterator();
        while (i.hasNext()) {
            GenericItem item = (GenericItem) i.next();
            if (item.getName().endsWith(".jar")) {
                PackageRoot pkgRoot = new PackageRoot(item.getRelativePath());
                pkgRoot.addToClassPath(this);
            }
        }
    }
    /**
     * MIME types that isWebPage accepts as pages. A type must match exactly to count.
     */
    public static String formMimeTypes[] = {"text/html", "text/xhtml", "text/x-jsp"};

    /**
     * Checks only the MIME type of the data object's primary file, not its extension.
     */
    public static boolean isWebPage(DataObject d) {
        FileObject fo = d.getPrimaryFile();
        String mime = fo.getMIMEType();
        String[] mimeTypes = formMimeTypes;
        for (int i = 0; i < mimeTypes.length; i++) {
            if (mimeTypes[i].equals(mime)) {
                return true;
            }
        }
        return false;
    }

    public void openProjectElements() {
        // The page, navigation, Java source and reference elements are added in this order.
        addElement(new WebFormsElement(this));
        addElement(new NavigationElement(this));
        addElement(new JavaSourcesElement(this));
        addElement(new ReferencesElement(this));
    }

}
