package com.sun.rave.project;

import org.openide.modules.ModuleInstall;

/**
 * Module installer for projectrave. Extended OpenIDE-Module-Install.
 */
public class ModuleInstaller extends ModuleInstall {
    
    /**
     * Manages a module installed for the first time.
     */
    public void installed() {
	// A first install does the same as a startup, which currently does nothing.
	restored();
    }
    
    /** restored()
     * Manages a module being started up.  This can happen during initial startup or
     * when the user manually reenables the module in the plugin manager.
     */
    public void restored() {
    }
    
    /** uninstalled()
     * Manages a module being uninstalled.
     */
    public void uninstalled() {

	// Close the portfolio
	closePortfolio();

	// Make sure the ProjectExplorer is removed.
	ProjectExplorer explorer = ProjectExplorer.getDefault();
	// The explorer is removed even when closing the portfolio fails, since the result is ignored
	// here.
	explorer.remove();
    }
    
    /** updated(int release, String specVersion)
     * Manages an update of the module to a new release or specification version.
     *
     * @param release - int The release version of the module taken from the "OpenIDE-Module" library tag.
     * @param specVersion - String - The specification version of the module taken from the "OpenIDE-Module-Specification-Version" library tag.
     */
    public void updated(int release, String specVersion) {
    }
    
    /** closing(): boolean
     * Handles the shutdown of a module that may be in use.  Closes the portfolio
     * and saves the MRU list; returns false if the portfolio could not be closed.
     */
    public boolean closing() {
	// Returning false vetoes the shutdown; the MRU list is saved only after the portfolio closed.
	if (!closePortfolio()) {
	    // Portfolio failed to close.
	    return false;
	}
	// Save persistent data
	ProjectMRU.save();
	return true;
    }
    
    private boolean closePortfolio() {

	ProjectManager manager = ProjectManager.getDefault();

	try {
	    manager.closePortfolio();
	} catch (Exception e) {
	    // The exception is swallowed so that shutdown is not broken;
	    // the failure is reported through the return value.
	    return false;
	}

	return true;
    }
}
