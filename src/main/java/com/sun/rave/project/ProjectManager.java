package com.sun.rave.project;

import com.sun.rave.project.model.GenericItem;
import com.sun.rave.project.model.Portfolio;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectDescriptor;
import com.sun.rave.project.model.ProjectFactory;
import com.sun.rave.project.model.ProjectRenameEvent;
import com.sun.rave.project.model.ProjectStateEvent;
import com.sun.rave.project.model.ProjectStateListener;
import com.sun.rave.project.model.WebAppProject;
import com.sun.rave.project.ui.ExitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.netbeans.modules.debugger.AbstractDebugger;
import org.netbeans.modules.debugger.CoreDebugger;
import org.netbeans.modules.debugger.Register;
import org.netbeans.modules.debugger.support.java.JavaDebugger;
import org.netbeans.modules.j2ee.deployment.devmodules.api.UndeployCookie;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.actions.PropertiesAction;
import org.openide.actions.SaveAllAction;
import org.openide.awt.StatusDisplayer;
import org.openide.cookies.OpenCookie;
import org.openide.debugger.DebuggerException;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.Utilities_RAVE;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * This class provides API for managing the state of the current {@link Portfolio}
 * and {@link Project}s. It is responsible for setting up the current
 * {@link Project} and providing state change around the {@link Project} in order
 * to ensure the system as a whole is updated properly. It is also responsible
 * for tracking the state of the presently open portfolio and projects.
 */
public class ProjectManager {
    
    private static ProjectManager instance              =  null;
    /**
     * The title is read once, when the class loads, so it always holds the bare product title.
     * setMainWindowTitle builds on it instead of the current title, which keeps suffixes from
     * piling up: "IDE" with project "Foo" gives "IDE - Foo", never "IDE - Foo - Foo".
     */
    private static String mainWindowTitle =             WindowManager.getDefault().getMainWindow().getTitle();
  
    private Portfolio   portfolio               =       null;
    
    /**
     * Each instance registers one more listener with Portfolio, so getInstance should be the only
     * way in.
     */
    protected ProjectManager() {
        // Register the project state listener
        Portfolio.addProjectStateListener(new ProjectListener());
    }
    
    public static final ProjectManager getDefault() {
        return getInstance();
    }
    
    /**
     * Method for getting the singleton instance of this class.
     * @return ProjectManager instance
     */
    public static final ProjectManager getInstance() {
        // The first call creates the instance, and that registers the project listener.
        if (instance == null) {
            instance = new ProjectManager();
        }
        return instance;
    }
    
    /**
     * Method for obtaining the reference to the current portfolio.
     */
    public Portfolio getPortfolio() {
        return portfolio;
    }
    
    /**
     * Method for obtaining the reference to the current project. A null will be
     * returned if the portfolio has not yet been created.
     */
    public Project getCurrentProject() {
        
        // The current project is always the first project of the portfolio. The result is null
        // when there is no portfolio or the portfolio is empty.
        Project currentProject = null;
        
        // Verify we have a selected project
        if (portfolio != null) {
            // Verify we have one or more projects defined
            Project [] projects = portfolio.getProjects();
            if (projects.length > 0) {
                currentProject = projects[0];
            }
        }
        
        // If the portfolio was not created or is empty, return a null
        return currentProject;
    }
    
    /** Update the product name in Main Window
     */
    public static void setMainWindowTitle(Project project) {
        String title = mainWindowTitle;
        if (project != null)
            title += " - " + project.getName();
        WindowManager.getDefault().getMainWindow().setTitle(title);
    }
    
    /**
     * Method for closing the existing portfolio, if any, and creating
     * a clean new portfolio. If the current portfolio contains modified
     * data objects, the user will be prompted to save them before the new
     * portfolio is created and returned.
     */
    public void closeAndCreatePortfolio() throws IOException, UserCancelledException {
        
        // Close the current portfolio
        closePortfolio();
        
        // Ensure we disable the file system listener while the portfolio is being created
        // we do not want to receive file system change events if all we did was create
        // a new portfolio and disk images.
        ProjectFileSystem.getDefault().enableListeners(false);
    
        // Create a new portfolio without any open projects
        portfolio = createHostPortfolio();
    }
    
    /** Creates a new project
     *@param type ProjectFactory to create project with
     *@param name Project name
     *@param folder Path to the folder in which to create project
     *@param portfolioAppend If true, the project is appended to the current
     *portfolio; else a new portfolio will be created first
     *@return The new project
     */
    public Project newProject(ProjectFactory type, String name, String folder, boolean portfolioAppend)
    throws InvalidProjectException, IOException, UserCancelledException {
        
        Project newProject = null;
        long start = System.currentTimeMillis();

        // The finally block turns file system listeners back on even when creation fails. They are
        // expected to have been turned off by closeAndCreatePortfolio, which must also have set up
        // the portfolio before this call. Every failure is logged as informational and rethrown as
        // an IOException.
        try {
            // Create the project from the given factory
            newProject = type.createProject(folder, name, null);

            // Always append the project to the existing portfolio
            portfolio.addProject(newProject);

            // Now open the default document found for the project. If there is none specified, then
            // this call will fail silently.
            openDefaultDoc(newProject);
            
            // Add this new project to the release history
            ProjectMRU.add(newProject.getDescriptor());
    
        } catch(Exception ex) {
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, ex);
            throw new IOException("Unable to create project from template " + ex);
        } finally {
            // Enable the file system listener
            ProjectFileSystem.getDefault().enableListeners(true);
        }
        
        // Save the modifications
        saveAll();
        
        // Elapsed time
        ProjectUtil.println("*** Total elapsed time for creating project " + (System.currentTimeMillis() - start));
        
        setMainWindowTitle(newProject);
        
        // Open the Properties dialog
        PropertiesAction pa = PropertiesAction.findObject(PropertiesAction.class, true);
        pa.performAction();

        // Return the newly created project
        return newProject;
    }
    
    /** Reopens an existing project.
     *@param projectFile Project descriptor to open
     *@param portfolioAppend If true, new project is added to an existing portfolio
     *else a new portfolio is created
     *@return The opened project
     */
    public Project openProject(File projectFile, boolean portfolioAppend)
        throws InvalidProjectException, IOException, UserCancelledException {
        // Check if a project is already opened. If so, reject this request.
        if (portfolio != null) {
            // A request to reopen the file that is already open only shows a message and returns
            // the open project. Nothing is closed or reloaded. File.equals compares path strings,
            // so the same file reached through a different path is not detected here.
            Project [] projects = portfolio.getProjects();
            for (int i = 0; i < projects.length; i++) {
                Project p = projects[i];
                File currentProjectFile = new File(p.getAbsolutePath(Project.getProjectFileName()));
                if (currentProjectFile.equals(projectFile)) {
                    String msg = NbBundle.getMessage(ProjectManager.class, "MSG_ProjectAlreadyOpen"); // NOI18N
                    String result = MessageFormat.format(msg, new Object[] {p.getName()});
                    NotifyDescriptor.Message nderr = new NotifyDescriptor.Message(result, NotifyDescriptor.INFORMATION_MESSAGE);
                    DialogDisplayer.getDefault().notify(nderr);
                    return p;
                }
            }
        }
        
        // If closePortfolio throws UserCancelledException, this method exits with the current
        // portfolio still open and nothing new created.
        Project project = null;
        
        // Close the current portfolio first, unless the project is appended to it
        if (!portfolioAppend) {
            closePortfolio();
        }
           
        // Ensure we disable the file system listener while the portfolio is being created
        // we do not want to receive file system change events if all we did was create
        // a new portfolio and disk images.
        ProjectFileSystem.getDefault().enableListeners(false);
        
        // Create a new portfolio without any open projects
        if (portfolio == null) {
            portfolio = createHostPortfolio();
        }
        
        // Open the project in the new portfolio. If it cannot be opened, the listeners are turned
        // back on and a portfolio left empty is dropped.
        try {
            project = ProjectFactory.openProject(projectFile);
        } finally {
            if (project == null) {
                if (portfolio.getProjects().length == 0) {
                    portfolio = null;
                }
                ProjectFileSystem.getDefault().enableListeners(true);
            }
        }
        portfolio.addProject(project);
        
        // Load the previously saved window layout, if any
        loadProjectWindows(project);
        
        // Enable the file system listener
        ProjectFileSystem.getDefault().enableListeners(true);
        
        // Add this new project to the release history
        ProjectMRU.add(project.getDescriptor());
            
        // Always Save the modifications!
        saveAll();
        
        // Open the Projects tab in Explorer
        SwingUtilities.invokeLater(new Runnable() {
            // Installing the Projects tab is deferred to the event dispatch thread, so it runs
            // after this method returns.
            public void run() {
                ProjectExplorer.getDefault().installMode();
            }
        });
        
        setMainWindowTitle(project);
        
        // Open the Properties dialog
        PropertiesAction pa = PropertiesAction.findObject(PropertiesAction.class, true);
        // Like newProject, a successful open ends by showing the Properties dialog.
        pa.performAction();
        
        // Return the newly opened project
        return project;
    }
    
    /** Creates the single host portfolio.
     */
    private Portfolio createHostPortfolio() 
    {
        return new Portfolio("portfolio", null);
    }
    
    /**
     * Calling this also creates <project>/project-data/private/Windows when it is missing, so it
     * has a side effect on disk.
     */
    private static File getProjectWindowsFolder(Project proj) {
        File folderFile = new File(proj.getAbsolutePath() + File.separator + "project-data" + File.separator
        + "private" + File.separator + "Windows");  // NOI18N
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        return folderFile;
    }
        
    /** Close any open documents for the current project and delete any mounted
     * disk images.
     */
    public void closePortfolio() throws UserCancelledException, IOException {
        // With no open portfolio this method does nothing. It never prompts and never throws.
        if (portfolio != null) {
            Project [] projectList = portfolio.getProjects();
            ProjectFileSystem pfs = ProjectFileSystem.getDefault();
        
            if (projectList != null) {
                for (int i = 0; i < projectList.length; i++) {
                    Project proj = projectList[i];
                    
                    // Prepare the portfolio and project to be closed
                    portfolio.prepareToCloseProject(proj);
    
                    // Save any dirty objects
                    DataObject [] modifiedList = DataObject.getRegistry().getModified();
                    // The modified list comes from the global DataObject registry, not from this
                    // project. The dialog appears whenever anything at all is dirty. Declining it
                    // throws before portfolio.close(), so the portfolio stays open and assigned.
                    if ((modifiedList.length > 0) && (!ExitDialog.showDialog(proj))) {
                        throw new UserCancelledException();
                    }
                    
                    saveProjectWindows(proj);
                }
            }
            
            // Close the existing portfolio. This will generate a project close
            // notification
            portfolio.close();
            // The field is cleared before unmounting and debugger cleanup, so later failures there
            // cannot leave a closed portfolio assigned.
            portfolio = null;
            
            setMainWindowTitle(null);
        
            // Unmount all the disk images
            pfs.unMountAll();
        
            // The output window of a Java debugger is cleared so that output from the closed
            // project does not carry over.
            AbstractDebugger currentDebugger = Register.getCurrentDebugger();

            // clean IO window
            if ((currentDebugger != null) && (currentDebugger instanceof JavaDebugger)) {

                ((JavaDebugger)currentDebugger).getIOManager().reset();
            }

            CoreDebugger debugger = Register.getCoreDebugger();

            if (debugger != null) {
                debugger.removeAllBreakpoints();
                debugger.removeAllWatches();
                // Finish the debugger unless it is not running
                if (debugger.getState() != AbstractDebugger.DEBUGGER_NOT_RUNNING) {
                    // A DebuggerException is ignored so that closing the portfolio still
                    // completes.
                    try {
                        debugger.finishDebugger();
                    } catch (DebuggerException exc) {
                        //ignore
                    }
                }
            }

        }
    }
    
    /** Save all documents and close the opened portfolio.
     */
    public void closeSavedPortfolio() throws UserCancelledException, IOException {
        // Unlike closePortfolio, this method saves everything without asking and cannot be
        // cancelled by the user. It requires an open portfolio and closes only the current
        // project, which is the first one.
        Project project = ProjectManager.getInstance().getCurrentProject();
        
        // Prepare the portfolio and project to be closed
        portfolio.prepareToCloseProject(project);
            
        // Always save the modifications
        ProjectManager.getInstance().saveAll();
        
        saveProjectWindows(project);

        // Close the existing portfolio. This will generate a project close
        // notification
        portfolio.close();
        portfolio = null;
        
        setMainWindowTitle(null);
    
        // Unmount all the disk images
        ProjectFileSystem.getDefault().unMountAll();
    }
    
    /** Opens the windows of the specified project: its default document, as the
     * platform's window system keeps no per-project state to restore.
     */
    private void loadProjectWindows(final Project proj) {
        // The windows are opened later on the event dispatch thread. Setting the system property
        // rave.winsys.project_persistence_off to "true" skips the saved layout and opens the
        // default document instead.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (Boolean.getBoolean("rave.winsys.project_persistence_off")) {        // NOI18N
                    openDefaultDoc(proj);
                } else {
                    // If no saved layout can be loaded, the project falls back to its default
                    // document. The platform's window system loads no per-project layout.
                    boolean opened = false;
                    if (!opened) {
                        openDefaultDoc(proj);
                    }
                }
            }
        });
    }
    
    /** Closes the document windows as the specified project closes. The platform's
     * window system keeps no per-project state to persist.
     */
    private static void saveProjectWindows(final Project proj) {
        final File folderFile = getProjectWindowsFolder(proj);
        // On the event dispatch thread document windows are closed before this method returns. On
        // any other thread the work is queued, so the caller carries on, and may close the
        // portfolio, before they are closed.
        if (SwingUtilities.isEventDispatchThread()) {
            doSaveProjectWindows(proj, folderFile);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    doSaveProjectWindows(proj, folderFile);
                }
            });
        }
    }
    
    private static void doSaveProjectWindows(Project proj, File folderFile) {
        // getProjectWindowsFolder never returns null, so from the callers shown here the first
        // branch is always the one taken.
        if (folderFile != null) {
            // The platform's window system saves no per-project layout.
        } else {    // should never happen
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL,
            new NullPointerException("Cannot create project layout file for project name= " + proj.getName())); // NOI18N
        }
        closeAllDocumentWindows();
    }
    
    private static void closeAllDocumentWindows() {
        Set modes = WindowManager.getDefault().getCurrentWorkspace().getModes();
        for (Iterator it = modes.iterator(); it.hasNext();) {
            Mode mode = (Mode)it.next();
            // The welcome mode is skipped. Only editor modes are closed. Explorer and other modes
            // stay open.
            if ("welcome".equals(mode.getName())) {
                continue;
            }
            if (WindowManager.getDefault().isEditorMode(mode)) {
                TopComponent[] tcs = mode.getTopComponents();
                for (int i = 0; i < tcs.length; i++) {
                    TopComponent tc = tcs[i];
                    if (tc.isOpened()) {
                        tc.close();
                    }
                }
            }
        }
    }
    
    /** Open the project's default document.
     * If a document cannot be opened, it will fail silently. This method is
     * called when the portfolio is first created after new/open project.
     *
     * @param project the project whose default document is opened; if null,
     * the first project of the portfolio is used
     */
    public void openDefaultDoc(Project project) {

        // If the project instance was not passed, select the first project
        if (project == null) {
            // A null project falls back to the portfolio's first project, so a portfolio must
            // exist in that case.
            Project [] projects = portfolio.getProjects();
            if (projects.length > 0) {
                project = projects[0];
            }
        }
        
        // If the project does not exist, return
        if (project == null) {
            return;
        }
        
        // Obtain the default document
        String defaultDoc = project.getSourceRoot() +
                            "/" + 
                            project.getProperty("defaultDoc"); 
                    
        // If there is no default document, give up
        if (project.getProperty("defaultDoc") == null) {
            return;
        }
                      
        // Obtain an open cookie for the default document
        GenericItem item = project.getItem(defaultDoc);
        
        String msg = "Unable to open document: " + item;
        
        if (item == null) {
            ErrorManager.getDefault().log(ErrorManager.WARNING, msg);
            return;
        }

        DataObject DO = item.getDataObject();
        
        if (DO == null) {
            ErrorManager.getDefault().log(ErrorManager.WARNING, "No dataobject on default doc"); // NOI18N
            return; 
        }
        
        ProjectUtil.println("default doc DataObject: " + DO); //NOI18N
        
        try {
            
            // Any failure while opening the document or selecting its node is logged as a warning
            // and not passed to the caller.
            OpenCookie cookie = DO.getCookie(OpenCookie.class);
            if (cookie== null) { 
                ErrorManager.getDefault().log(ErrorManager.WARNING, "No cookie on default doc"); // NOI18N
                return; 
            }

            // Open it!
            cookie.open();
            
            // Now select the node in the ProjectExplorer
            if (item != null) {
                Node node = item.getNode();
                if (node != null) {
                    ProjectExplorer.getDefault().selectNodes(new Node[] { node });
                }
            }
        } catch(Exception ex) {
            // Report any exceptions as warnings
            ErrorManager.getDefault().notify(ErrorManager.WARNING, ex);
        }
    }
    
    /** Force to save all opened project documents
     */
    public void saveAll() throws IOException {
        saveAll(true);
    }
    
    /**
     * Passing false skips the editor SaveAllAction and saves only the portfolio and project
     * metadata. The order is editor buffers first, then the portfolio, then each project in turn.
     * With no portfolio, nothing is saved.
     */
    private void saveAll(final boolean useSaveAllAction) throws IOException {
        
        // Obviously exit if no portfolio has been created
        if (portfolio == null) {
            return;
        }
        
        // Save files open in the source editor
        if (useSaveAllAction) {
            SaveAllAction saveAll = SaveAllAction.findObject(SaveAllAction.class, true);
            saveAll.performAction();
        }
        
        // Ensure the portfolio is saved first
        portfolio.save();
        
        // Save each project in the portfolio
        Project [] projects = portfolio.getProjects();
        
        for (int i = 0; i < projects.length; i++) {
            Project project = projects[i];
            project.save();
        }
        
        StatusDisplayer.getDefault().setStatusText(NbBundle.getMessage(ProjectManager.class, "LBL_PortfolioContentsSaved"));
    }

    
    /**
     * Undeployment runs on a RequestProcessor thread. Only after it finishes is awtTask queued on
     * the event dispatch thread, and awtTask runs even when the project has no UndeployCookie.
     */
    public static void undeployProject(final Project project, final Runnable awtTask) {
        RequestProcessor.getDefault().post(new Runnable() {
            public void run() {
                UndeployCookie uc = (UndeployCookie)project.getCookie(UndeployCookie.class);
                if (uc != null) {
                    uc.undeploy();
                }
                SwingUtilities.invokeLater(awtTask);
            }
        });
    }
    
    /**
     * Deletion is asynchronous: this method returns before anything is undeployed, closed or
     * deleted.
     */
    public static void deleteProject(final Project project) throws IOException {
        undeployProject(project, new Runnable() {
            public void run() {
                
                File projectDir = new File(project.getAbsolutePath());
                ProjectDescriptor pd = project.getDescriptor();
                
                // Verify this directory looks like a valid project
                if (!Project.isProjectRootFolder(projectDir)) {
                    return;
                }
                
                // The paths are gathered while the project is still open, because the portfolio is
                // closed before any deletion happens.
                ArrayList deleteList = new ArrayList(10);

                // Gather the list of files/folder to delete
                deleteList.add(new File(projectDir, Project.getBuildFile()));
                deleteList.add(new File(project.getAbsolutePath(project.getBuildRoot())));
                deleteList.add(new File(project.getAbsolutePath(project.getDistRoot())));
                deleteList.add(new File(project.getAbsolutePath(project.getSourceRoot())));
                deleteList.add(new File(project.getAbsolutePath(Project.getProjectDataRoot())));

                // Editor buffers are not saved through SaveAllAction here. closePortfolio still
                // prompts for modified objects, and cancelling that prompt aborts the whole
                // deletion before any file is removed.
                try {
                    ProjectManager PM = ProjectManager.getInstance();
                    PM.saveAll(false);
                    PM.closePortfolio();
                } catch(IOException ex) {
                    ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, ex);
                    return;
                } catch(UserCancelledException ex) {
                    // User requests to not close project
                    return;
                }
                
                // Only the listed build file and root folders are removed recursively. The final
                // projectDir.delete() succeeds only if nothing else is left in the directory,
                // because File.delete does not remove a non-empty directory.
                Iterator i = deleteList.iterator();
                while (i.hasNext()) {
                    File f = (File) i.next();
                    ProjectUtil.recursiveDelete(f);
                }

                // Remove the project directory
                projectDir.delete();
    
                // Now update the entire project explorer
                ProjectExplorer.getInstance().update();
                
                // Remove this project from the release history
                ProjectMRU.remove(pd);
            }
        });
    }
  
    /** Rename project.
     */
    public static void renameProject(final Project project, final String newName)
            throws IOException {
        undeployProject(project, new Runnable() {
            public void run() {
                ProjectManager PM = ProjectManager.getInstance();
                File oldProjectDir = new File(project.getAbsolutePath());
                File newProjectDir = new File(oldProjectDir.getParentFile(), newName);
                File newProjectFile = new File(newProjectDir.getAbsolutePath() + File.separator +
                                                Project.getProjectFileName());
                File oldProjectFile = new File(oldProjectDir.getAbsolutePath() + File.separator +
                                                Project.getProjectFileName());
                ProjectDescriptor pd = project.getDescriptor();
                // The old descriptor is removed from the recently used list before the rename.
                // openProject adds the project back under its new descriptor.
                String oldName = project.getName();
                String oldContextPath = project.getProperty(WebAppProject.PROP_CONTEXT_PATH);
                ProjectMRU.remove(pd);
                project.rename(newName);
                
                try {
                    PM.saveAll(false);
                    PM.closePortfolio();
                } catch (IOException ex) {
                    ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, ex);
                    return;
                } catch (UserCancelledException ex) {
                    // User requests to not close project: it keeps its old name, context path and
                    // place in the recently used list
                    project.rename(oldName);
                    if (oldContextPath != null) {
                        project.setProperty(WebAppProject.PROP_CONTEXT_PATH, oldContextPath);
                    }
                    ProjectMRU.add(pd);
                    return;
                }
                
                // Rename the project's home directory;
                // after rename, still need to open it!
                boolean wasRenamed = oldProjectDir.renameTo(newProjectDir);
                
                setMainWindowTitle(project);
                
                try {
                    // The portfolio is already null after closePortfolio, so openProject skips its
                    // already-open check here.
                    PM.openProject(wasRenamed ? newProjectFile : oldProjectFile, false);
                } catch (Exception ex) {
                    String msg = NbBundle.getMessage(ProjectManager.class, "LBL_CantOpenProject"); // NOI18N
                    String result = MessageFormat.format(msg, new Object[] {newProjectDir.getName()});
                    DialogDisplayer.getDefault().notify(
                            new NotifyDescriptor.Message(result, NotifyDescriptor.ERROR_MESSAGE));
                    return;
                }

                // Now update the entire project explorer
                ProjectExplorer.getInstance().update();
            }
        });
    }
    
    /** Copy project to a new location.
     */
    public static void copyProject(final Project project, String newDir, String newProjectName)
            throws IOException {
        ProjectManager PM = ProjectManager.getInstance();
        File oldProjectDir = new File(project.getAbsolutePath());
        File newProjectDir = new File(newDir);
        File newProjectFile = new File(newProjectDir.getAbsolutePath() + File.separator +
                                        Project.getProjectFileName());
        ProjectDescriptor pd = project.getDescriptor();

        try {
            // The portfolio is saved and closed without prompting before any copy is made. A
            // cancel returns with nothing copied, and the original project is not reopened.
            PM.closeSavedPortfolio();
        } catch (IOException ex) {
            throw ex;
        } catch (UserCancelledException ex) {
            // User requests to not close project
            return;
        }

        // Copy the project directory
        newProjectDir.mkdirs();
        File[] contents = oldProjectDir.listFiles();
        // Each top-level entry of the old project directory is copied into the new directory.
        for (int i = 0; i < contents.length; i++) {
            ProjectUtil.copyFile(contents[i], newProjectDir);
        }

        // Open it
        Project openedProject = null;
        try {
            openedProject = PM.openProject(newProjectFile, false);
        } catch (Exception ex) {
            String msg = NbBundle.getMessage(ProjectManager.class, "LBL_CantOpenProject"); // NOI18N
            String result = MessageFormat.format(msg, new Object[] {newProjectName});
            throw new IOException(result);
        }

        // The copy is opened under its original name. Its descriptor is taken out of the recently
        // used list, renamed and added back, so the list shows the new display name.
        pd = openedProject.getDescriptor();
        ProjectMRU.remove(pd);
        pd.setDisplayName(newProjectName);
        ProjectMRU.add(pd);
        openedProject.rename(newProjectName);

        // Now update the entire project explorer
        ProjectExplorer.getInstance().update();
                
        setMainWindowTitle(openedProject);
    }

    /** Convert an open project into a template.
     */
    public static void makeTemplate(final Project project, String newDir,
                                    String title, String description)
            throws IOException {
        ProjectManager PM = ProjectManager.getInstance();
        File oldProjectDir = new File(project.getAbsolutePath());
        File newProjectDir = new File(newDir);

        PM.saveAll();

        // Copy the project directory, removing any existing directory
        if (newProjectDir.exists() && Project.isProjectRootFolder(newProjectDir)) {
            ProjectUtil.recursiveDelete(newProjectDir);
        }
        newProjectDir.mkdirs();
        File[] contents = oldProjectDir.listFiles();
        for (int i = 0; i < contents.length; i++) {
            ProjectUtil.copyFile(contents[i], newProjectDir);
        }

        // Write two files out that contain template-specific information
        FileOutputStream out = null;
        // Two files are written into the copied project data folder: template.properties, which
        // holds the title, and description.html. A failure while writing them is thrown to the
        // caller as an IOException.
        try {
            File projDataDir = new File(newProjectDir, Project.getProjectDataRoot());
            File propFile = new File(projDataDir, "template.properties"); // NOI18N
            out = new FileOutputStream(propFile);
            Properties props = new Properties();
            props.setProperty("title", title); // NOI18N
            props.store(out, null);
            out.flush();
            out.close();
            out = null;

            File descFile = new File(projDataDir, "description.html"); // NOI18N
            out = new FileOutputStream(descFile);
            // PrintWriter over a raw stream writes with the platform default charset.
            PrintWriter pw = new PrintWriter(out);
            pw.print(description);
            pw.flush();
            out.close();
            out = null;
        } catch (Exception ex) {
            throw new IOException(ex.toString());
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (Exception ex) {
                    // Ignore
                }
            }
        }
    }
    
    /**
     * Inner class listens for and processes interesting project state changes.
     */
    private class ProjectListener implements ProjectStateListener {
        
        public void projectCreated(ProjectStateEvent pse) {
            ProjectUtil.println("*** projectCreated: " + pse.getProject()); // NOI18N
        }
        
        public void projectClosing(ProjectStateEvent pse) {
            ProjectUtil.println("*** projectClosing: " + pse.getProject()); // NOI18N
        }
        public void projectClosed(ProjectStateEvent pse) {
            ProjectUtil.println("*** projectClosed: " + pse.getProject()); // NOI18N
            // Closing a project clears the project-specific encoding.
            Utilities_RAVE.setCurrentProjectEncoding(null);
        }
        
        public void projectOpened(ProjectStateEvent pse) {
            ProjectUtil.println("*** projectOpened: " + pse.getProject()); // NOI18N
        }
        
        public void projectRenamed(ProjectRenameEvent pse) {
            ProjectUtil.println("*** projectRenamed: " + pse.getProject()); // NOI18N
        }
        
        public void projectStateCommit(ProjectStateEvent pse) {
            ProjectUtil.println("*** projectStateCommit: " + pse.getProject()); // NOI18N
        }
    }  
}
