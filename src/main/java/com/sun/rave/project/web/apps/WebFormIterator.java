package com.sun.rave.project.web.apps;

import com.sun.rave.project.ProjectFileSystem;
import com.sun.rave.project.model.GenericFolder;
import com.sun.rave.project.model.GenericItem;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.WebAppProject;

import java.awt.Component;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import org.netbeans.editor.ext.java.JavaSyntax;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.TemplateWizard;
import org.openide.util.NbBundle;

/**
 * A synthetic iterator for the New Web Form wizard.
 * @see          org.openide.loaders.TemplateWizard.Iterator
 */
public class WebFormIterator implements TemplateWizard.Iterator {

    private static final long serialVersionUID = 1L;

    private transient int index;
    private transient WizardDescriptor.Panel[] panels;
    private transient TemplateWizard wiz;

    /**
     * Uses wiz, so it must only be called after initialize has stored the wizard.
     */
    protected WizardDescriptor.Panel[] createPanels() {
        return new WizardDescriptor.Panel[] {
            wiz.targetChooser(),
        };
    }

    protected String[] createSteps() {
        return new String[] {
            null,
        };
    }

    /**
     * Check whether the name of JSP page is acceptable. A dot is only
     * accepted when it starts a trailing ".jsp".
     *
     * @param project Project that will own the page
     * @param name Name requested by user for page
     * @return {@code true} if page name is valid
     */
    public static boolean isValidName(WebAppProject project, String name) {

        if (name == null) {
            return false;
        }

        int n = name.length();
        // empty name is not allowed
        if (n == 0) {
            return false;
        }
        // name must start with a Java identifier start character
        if (!Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < n; i++) {
            char c = name.charAt(i);
            // if a dot is encountered then the string from 'i' to 'n'
            // must exactly match '.jsp' - any other string will
            // be treated as illegal, because 'x.foo', for instance, is not a valid
            // page name
            if (c == '.') {
                // A dot ends the scan, and the rest must be exactly ".jsp". "Page1.jsp" passes;
                // "Page1.jspx" and "a.b" fail.
                return name.substring(i).equals(".jsp");
            } else if (!Character.isJavaIdentifierPart(c)) {
                return false;
            }
        }
        // Page name must not be a Java keyword
        char[] ca = name.toCharArray();
        if (JavaSyntax.matchKeyword(ca, 0, ca.length) != null) {
            return false;
        }

        return true;
    }

    /** Instantiate the template.
     * @exception IOException something wrong happened
     * @return set of <code>DataObject</code>s (usually <code>{this document}</code>),
     *         or <code>null</code> if validation failed
     */
    public Set instantiate(TemplateWizard wiz) throws java.io.IOException {
        String name = wiz.getTargetName();
        DataFolder targetFolder = wiz.getTargetFolder();
        GenericFolder pageFolderItem =
            (GenericFolder)ProjectFileSystem.getInstance().findProjectItem(targetFolder);
        if (pageFolderItem == null) {
            throw new IOException("Cannot determine current project");
        }
        Project project = pageFolderItem.getProject();
        DataObject template = wiz.getTemplate();
        String jspName = name + ".jsp";
        String javaName = name + ".java";
        String folderPath = targetFolder.getPrimaryFile().getPath();
        // The target folder's path is empty only at the filesystem root. Adding no slash there
        // gives "Page1.jsp" rather than "/Page1.jsp"; a folder "web/pages" gives
        // "web/pages/Page1.jsp".
        if (!folderPath.equals("")) {
            folderPath += "/";
        }
        String pagePath = folderPath + jspName;

        DataObject result;
        if (project instanceof WebAppProject) {
            // Validate target folder
            GenericItem targetFolderItem =
                ProjectFileSystem.getInstance().findProjectItem(targetFolder);
            GenericFolder webFolderItem = ((WebAppProject)project).getWebFolder();
            // Pages are refused anywhere under a path containing "WEB-INF" or outside the web
            // folder. Returning null creates nothing and leaves the wizard open.
            if (targetFolderItem.getRelativePath().indexOf("WEB-INF") >= 0
                || !targetFolderItem.isUnder(webFolderItem)) {
                String msg = NbBundle.getMessage(WebFormIterator.class,
                    "MSG_IllegalPageTargetFolder", targetFolderItem.getRelativePath());
                NotifyDescriptor nd = new NotifyDescriptor.Message(msg,
                    NotifyDescriptor.WARNING_MESSAGE);
                DialogDisplayer.getDefault().notify(nd);
                return null;
            }
            // Check for an existing page bean with the same name
            GenericFolder backingFolder = ((WebAppProject)project).getBackingFolder(pagePath);
            GenericItem javaItem = backingFolder.getItem(javaName);
            if (javaItem != null) {
                String msg = NbBundle.getMessage(WebFormIterator.class,
                    "MSG_PageBeanNameConflict");
                String msgFormatted = MessageFormat.format(msg,
                    javaItem.getPackagePath(), pagePath);
                NotifyDescriptor nd = new NotifyDescriptor.Message(msgFormatted,
                    NotifyDescriptor.WARNING_MESSAGE);
                DialogDisplayer.getDefault().notify(nd);
                return null;
            }
        }
        // A null target name lets the template pick its default name, so name validation applies
        // only to names the user typed.
        if (name == null) {
            result = template.createFromTemplate(targetFolder);
        } else {
            // Validate page name.
            if (project instanceof WebAppProject &&
                !isValidName((WebAppProject)project, name)) {
                String msg = NbBundle.getMessage(WebFormIterator.class,
                    "MSG_InvalidWebFormName");
                String msgFormatted = MessageFormat.format(msg, name);
                NotifyDescriptor nd = new NotifyDescriptor.Message(msgFormatted,
                    NotifyDescriptor.WARNING_MESSAGE);
                DialogDisplayer.getDefault().notify(nd);
                return null;
            }
            result = template.createFromTemplate(targetFolder, name);
        }

        GenericItem item = GenericItem.findItem(result);

        if (item != null && project instanceof WebAppProject) {
            WebAppProject webAppProject = (WebAppProject)project;
            GenericFolder backingFolder = webAppProject.getBackingFolder(item);

            // The backing package folder may not exist yet. It is created under the default
            // package root and then looked up again, since getBackingFolder returns null until the
            // folder exists.
            if (backingFolder == null) {
                String relPath = webAppProject.getDefaultPackageRoot() + "/" + webAppProject.getBackingPackage('/', item);
                FileObject projectFO = webAppProject.getFileObject();
                try {
                    FileUtil.createFolder(projectFO, relPath);
                } catch (java.io.IOException e) {
                    throw e;
                }
                backingFolder = webAppProject.getBackingFolder(item);
            }
            DataFolder backingTargetFolder = (DataFolder)backingFolder.getDataObject();

            FileSystem fs = Repository.getDefault().getDefaultFileSystem();
            String path = template.getPrimaryFile().getPath();
            String tmpl;
            // The bean template is the page template's path with ".jsp" or ".jspf" swapped for
            // ".java". "Foo.jsp" maps to "Foo.java" in the default filesystem. Templates with
            // other extensions get no bean.
            if (path.endsWith(".jsp")) {
                tmpl = path.replaceAll(".jsp$", ".java"); // NOI18N
            } else if (path.endsWith(".jspf")) {
                tmpl = path.replaceAll(".jspf$", ".java"); // NOI18N
            } else {
                tmpl = null;
            }
            if (tmpl != null) {
                FileObject FO = fs.findResource(tmpl);
                if (FO == null) throw new 
                    java.io.IOException("Can't find template FileObject for " + tmpl);
                DataObject backingTemplate = DataObject.find(FO);
                // The bean is named after the created page, so the page and its bean stay paired
                // by name.
                backingTemplate.createFromTemplate(backingTargetFolder, result.getName());
            }
        }
        
        OpenCookie open = result.getCookie(OpenCookie.class);
        if (open != null) {
            open.open();
        }
        
        return Collections.singleton(result);
    }

    public void initialize(TemplateWizard wiz) {
        this.wiz = wiz;
        index = 0;
        panels = createPanels();

        // Make sure list of steps is accurate.
        String[] steps = createSteps();
        // createSteps must return at least as many entries as there are panels. A null entry takes
        // the panel component's name.
        for (int i = 0; i < panels.length; i++) {
            Component c = panels[i].getComponent();
            if (steps[i] == null) {
                // Default step name to component name of panel. Mainly
                // useful for getting the name of the target chooser to
                // appear in the list of steps.
                steps[i] = c.getName();
            }
            if (c instanceof JComponent) { // assume Swing components
                JComponent jc = (JComponent) c;
                // Step #.
                jc.putClientProperty("WizardPanel_contentSelectedIndex", new Integer(i));
                // Step pane.
                jc.putClientProperty("WizardPanel_contentData", steps);
            }
        }
    }

    public void uninitialize(TemplateWizard wiz) {
        // index is not cleared here; initialize resets it to 0 before the next use.
        this.wiz = null;
        panels = null;
    }

    /**
     * The index is zero-based, so the first of one panel shows as "1 of 1".
     */
    public String name() {
        return NbBundle.getMessage(WebFormIterator.class, "TITLE_x_of_y",
            new Integer(index + 1), new Integer(panels.length));
    }

    public boolean hasNext() {
        // The last valid index is panels.length - 1, so a single-panel wizard never has a next
        // panel.
        return index < panels.length - 1;
    }

    public boolean hasPrevious() {
        return index > 0;
    }

    public void nextPanel() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        index++;
    }

    public void previousPanel() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        index--;
    }

    public WizardDescriptor.Panel current() {
        return panels[index];
    }

    /**
     * The panel list never changes after initialize, so there are no events to report.
     */
    public final void addChangeListener(ChangeListener l) {}
    public final void removeChangeListener(ChangeListener l) {}
}
