package com.sun.rave.project.model;

import com.sun.rave.project.J2EEProjectStateAdapter;

import java.io.File;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.openide.ErrorManager;

/**
 * <p>Logical model of a portfolio file. Consists of a virtual repository
 * of project descriptors and a mounted set of opened projects.</p>
 *
 */
public class Portfolio extends ProjectFolder {

    // class constants
    public static final String FILE_EXTENSION = "pfo";

    public static final String KEY_PORTFOLIO_COMMON_DIR = "portfolioCommonDir";
    public static final String KEY_PORTFOLIO_MISC_DIR = "portfolioMiscDir";

    public static final String DEFAULT_PORTFOLIO_COMMON = "PortfolioCommon";
    public static final String DEFAULT_PORTFOLIO_MISC = "PortfolioMisc";

    // XML constants
    public static final String TAG_PORTFOLIO = "portfolio";
    public static final String TAG_PROJECTREF = "projectref";
    public static final String TAG_FOLDER = "folder";
    public static final String TAG_FILE = "file";
    public static final String TAG_ATTR = "attr";

    public static final String KEY_NAME = "name";
    public static final String KEY_STRINGVALUE = "stringvalue";

    // instance constants and variables

    /**
     * <p>List of opened projects.</p>
     */
    private Vector projectList = null;

    /**
     * <p>List of project descriptors that mount projects</p>
     */
    private Vector projectDescriptorList = null;

    /**
     * <p>Project state listeners. Declared before the static block below, which
     * adds to it while the class initializes.</p>
     */
    private static EventListenerList listeners = new EventListenerList();

    static {
        // register singleton project state listener
        J2EEProjectStateAdapter mapper = new J2EEProjectStateAdapter();
        // Runs once when the class loads, so this one adapter is notified of events from every
        // portfolio, because the listener list is static.
        Portfolio.addProjectStateListener(mapper);
    }

    /**
     * Both lists start with room for two entries and grow by one at a time.
     */
    public Portfolio(String name, GenericItem parent) {
        super(name, parent);
        projectList = new Vector(2, 1);
        projectDescriptorList = new Vector(2, 1);
    }

    /*
     * <p>Provides an absolute portfolio file path, which is useful for resolving
     * relative project paths<p>
     */
    private String folioAbsPath = null;

    /**
     * <p>Returns an absolute file path to this portfolio.</p>
     */
    public String getAbsolutePath() {
        return folioAbsPath;
    }

    /**
     * <p>Set an absolute file path to this portfolio.</p>
     */
    public void setAbsolutePath(String absPath) {
        folioAbsPath = absPath;
    }

    /**
     * <p>Retrieves a list of all open projects.</p>
     * @return a list of projects.
     */
    public Project[] getProjects() {
        // Returns a new array, so callers can iterate it while the list itself changes.
        return (Project[])projectList.toArray(new Project[projectList.size()]);
    }

    /********************************************************************************
     * <p>Methods inherited from ProjectFolder which can be overridden.</p>
     * @see com.sun.rave.project.model.ProjectFolder
     ********************************************************************************/
    /*
     * <p>Adds an item to the portfolio's store.</p>
     * @param item item to add.
     */
    public void addItem(GenericItem item) {
	super.addItem(item);
    }

    /********************************************************************************
     * <p>Methods to manage opening and closing of projects.</p>
     ********************************************************************************/
    /**
     * <p>Mounts a project to a portfolio.</p>
     * @param project project to mount.
     */
    public void addProject(Project project) {
        // The project is listed first and stays listed even if the class path step fails. The same
        // project added twice is stored twice.
        projectList.add(project);

        // now that we have added the project to this portfolio, patch
        // classloader with project specific class path entry

	// args should be configurable based on project type
	File outputClasses = new File(project.getAbsolutePath(project.getBuildRoot()) + "/WEB-INF/classes");
        try {
            // A class loader that is not a ProjectClassLoader throws ClassCastException here. That
            // is caught below, only reported, and the opened event still fires.
            ProjectClassLoader cl = (ProjectClassLoader)project.getClassLoader();
            cl.appendURL(outputClasses.toURL());
        } catch(Exception e) {
            ErrorManager.getDefault().notify(ErrorManager.ERROR, e);
        }

	fireProjectOpened(project);
    }

    /**
     * <p>Removes a project from a portfolio.</p>
     * @param project project to remove.
     */
    public void removeProject(Project project) {
	// Listeners get the closed event while the project is still in the list. Vector.remove then
	// drops only its first occurrence.
	closeProject(project);
	projectList.remove(project);
    }

    /**
     * <p>Alert listeners to upcoming project change.</p>
     * @param project project to close.
     */
    public void prepareToCloseProject(Project project) {
	// Only notifies listeners; the project stays in the list.
	fireProjectClosing(project);
    }

    /**
     * <p>Removes a project from a portfolio. Should be called
     * by method that actually closes a project.</p>
     * @param project project to close.
     */
    public void closeProject(Project project) {
	// Only fires the closed event; the list is unchanged. Going through removeProject after this
	// fires a second closed event.
	fireProjectClosed(project);
    }

    /**
     * <p>Closes all opened projects</p>
     */
    public void close() {
        // Iterates a snapshot because removeProject shrinks the list on each pass. Every project
        // gets a closed event.
        Project[] list = getProjects();
        for(int i = 0; i < list.length; i++) {
            removeProject(list[i]);
        }
    }

    /********************************************************************************
     * <p>Methods to manage associations with project descriptors.</p>
     ********************************************************************************/
    /**
     * <p>Provides a list of all project descriptors that are available
     * to this portfolio.</p>
     * @return a list of project descriptors.
     */
    public ProjectDescriptor[] getProjectDescriptors() {
        return (ProjectDescriptor[])projectDescriptorList.toArray(new ProjectDescriptor[projectDescriptorList.size()]);
    }

    /**
     * <p>Associate a project descriptor with a portfolio.</p>
     * @param pd project descriptor.
     */
    public void addProjectDescriptor(ProjectDescriptor pd) {
        projectDescriptorList.add(pd);
    }

    /********************************************************************************
     * <p>Methods to create user accessible folders in a Portfolio that
     * can be opened.</p>
     ********************************************************************************/
    /**
     * <p>Returns the folder that holds potential portfolio items, such
     * as reusable code snippets, templates, etc.</p>
     * @return <code>GenericFolder</code> representation of the folder
     */
    public GenericFolder getPortfolioCommonFolder() {
	GenericFolder portfolioItemsFolder = null;
        // The folder name comes from the portfolio property, falling back to the default.
        String portfolioItemsDir = getProperty(KEY_PORTFOLIO_COMMON_DIR, DEFAULT_PORTFOLIO_COMMON);
	GenericItem item = getItem(portfolioItemsDir);

	if((item != null) && item.isFolder()) {
	    portfolioItemsFolder = (GenericFolder)item;
	} else {
	    // Reached when no item has that name or the item is a file. Recording the property pins
	    // the name for later calls.
	    portfolioItemsFolder = new GenericFolder(portfolioItemsDir, this);
	    setProperty(KEY_PORTFOLIO_COMMON_DIR, portfolioItemsDir);
	    addItem(portfolioItemsFolder);
	}

	return portfolioItemsFolder;
    }

    /**
     * <p>Returns the folder that holds misc items that users can add to
     * a portfolio as they see fit.</p>
     * @return <code>GenericFolder</code> representation of the folder
     */
    public GenericFolder getPortfolioMiscFolder() {
	GenericFolder miscItemsFolder = null;
        // Same lookup-or-create rule as the common folder, with its own key and default.
        String miscItemsDir = getProperty(KEY_PORTFOLIO_MISC_DIR, DEFAULT_PORTFOLIO_MISC);
	GenericItem item = getItem(miscItemsDir);

	if((item != null) && item.isFolder()) {
	    miscItemsFolder = (GenericFolder)item;
	} else {
	    miscItemsFolder = new GenericFolder(miscItemsDir, this);
	    setProperty(KEY_PORTFOLIO_MISC_DIR, miscItemsDir);
	    addItem(miscItemsFolder);
	}

	return miscItemsFolder;
    }

    /********************************************************************************
     * <p>Project state event support</p>
     ********************************************************************************/

    public static final synchronized void
        addProjectStateListener(ProjectStateListener listener) {

	// EventListenerList stores pairs of listener class and listener.
	listeners.add(ProjectStateListener.class, listener);
    }

    public static final synchronized void
    	removeProjectStateListener(ProjectStateListener listener) {

	// Removal must use the same class key the listener was added under.
	listeners.remove(ProjectStateListener.class, listener);
    }

    public static synchronized void fireProjectCreated(Project p) {
        // Guaranteed to return a non-null array
        Object[] listeners = Portfolio.listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        ProjectStateEvent projectStateEvent = null;

	// The array alternates class and listener, so the index steps by two from the last pair.
	// Listeners added last hear first.
	for(int i = listeners.length - 2; i >= 0; i -= 2) {
	    if(listeners[i]==ProjectStateListener.class) {
                // The event is built only if some listener matches, and that one instance is
                // shared by all of them.
                if(projectStateEvent == null)
		    projectStateEvent = new ProjectStateEvent(p);

		// A listener that throws is logged as informational, and the rest are still notified.
		// Errors are not caught and end the loop.
		try {
		    ((ProjectStateListener)listeners[i+1]).
			projectCreated(projectStateEvent);
		} catch (Exception e) {
		    ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL,
		        e);
		}
            }
        }
    }

    /**
     * Same dispatch as fireProjectCreated, calling projectClosing.
     */
    public static synchronized void fireProjectClosing(Project p) {
        // Guaranteed to return a non-null array
        Object[] listeners = Portfolio.listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        ProjectStateEvent projectStateEvent = null;

	for(int i = listeners.length - 2; i >= 0; i -= 2) {
	    if(listeners[i]==ProjectStateListener.class) {
                if(projectStateEvent == null)
		    projectStateEvent = new ProjectStateEvent(p);

		try {
		    ((ProjectStateListener)listeners[i+1]).
			projectClosing(projectStateEvent);
		} catch (Exception e) {
		    ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL,
		        e);
		}
            }
        }
    }

    /**
     * Same dispatch, calling projectClosed.
     */
    public static synchronized void fireProjectClosed(Project p) {
        // Guaranteed to return a non-null array
        Object[] listeners = Portfolio.listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        ProjectStateEvent projectStateEvent = null;

	for(int i = listeners.length - 2; i >= 0; i -= 2) {
	    if(listeners[i]==ProjectStateListener.class) {
                if(projectStateEvent == null)
		    projectStateEvent = new ProjectStateEvent(p);

		try {
		    ((ProjectStateListener)listeners[i+1]).
			projectClosed(projectStateEvent);
		} catch (Exception e) {
		    ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL,
		        e);
		}
            }
        }
    }

    /**
     * Same dispatch, calling projectOpened.
     */
    public static synchronized void fireProjectOpened(Project p) {
        // Guaranteed to return a non-null array
        Object[] listeners = Portfolio.listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        ProjectStateEvent projectStateEvent = null;

	for(int i = listeners.length - 2; i >= 0; i -= 2) {
	    if(listeners[i]==ProjectStateListener.class) {
                if(projectStateEvent == null)
		    projectStateEvent = new ProjectStateEvent(p);

		try {
		    ((ProjectStateListener)listeners[i+1]).
			projectOpened(projectStateEvent);
		} catch (Exception e) {
		    ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL,
		        e);
		}
            }
        }
    }

    /**
     * Same dispatch, but it builds a ProjectRenameEvent for projectRenamed.
     */
    public static synchronized void fireProjectRenamed(Project p) {
        // Guaranteed to return a non-null array
        Object[] listeners = Portfolio.listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        ProjectRenameEvent projectRenameEvent = null;

	for(int i = listeners.length - 2; i >= 0; i -= 2) {
	    if(listeners[i]== ProjectStateListener.class) {
                if(projectRenameEvent == null)
		    projectRenameEvent = new ProjectRenameEvent(p);

		try {
		    ((ProjectStateListener)listeners[i+1]).
			projectRenamed(projectRenameEvent);
		} catch (Exception e) {
		    ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL,
		        e);
		}
            }
        }
    } 

     /**
      * Same dispatch, calling projectStateCommit.
      */
     public static synchronized void fireProjectStateCommit(Project p) {
        // Guaranteed to return a non-null array
        Object[] listeners = Portfolio.listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        ProjectStateEvent projectStateEvent = null;

	for(int i = listeners.length - 2; i >= 0; i -= 2) {
	    if(listeners[i]==ProjectStateListener.class) {
                if(projectStateEvent == null)
		    projectStateEvent = new ProjectStateEvent(p);

		try {
		    ((ProjectStateListener)listeners[i+1]).
			projectStateCommit(projectStateEvent);
		} catch (Exception e) {
		    ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL,
		        e);
		}
            }
        }
    }
    
}
