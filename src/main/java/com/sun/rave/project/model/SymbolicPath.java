/*
 * Expands paths that contain brace-delimited names, such as "{user.home}/lib", into concrete paths
 * each time a resolved path is requested. Each instance keeps its own Properties table, which init
 * seeds with tools.home and user.home from the netbeans.home and netbeans.user system properties.
 * During parsing, a name found in that table wins. Otherwise project.home, portfolio.home,
 * projects.home and templates.home are looked up from the given project, the ProjectManager
 * portfolio or ProjectSettings. Callers can add extra names through setProperty, which refuses the
 * four reserved home names.
 */
package com.sun.rave.project.model;

import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.ProjectSettings;

import java.util.Properties;

/**
 * Handles symbolic names, such as {user.home}, that resolve to paths.
 * Names that are not set as properties are resolved against the project,
 * the portfolio or the project settings.
 */
public class SymbolicPath {
    
    /**
     * Name-to-value table that parse consults first; it is never null after construction.
     */
    private Properties props = null;
    private String symbolicPath = null;
    /**
     * Holds the result of the latest getResolvedPath call; it is recomputed on every call and
     * never reused.
     */
    private String resolvedPath = null;
    
    public static final String SYM_PORTFOLIO_HOME = "portfolio.home";
    public static final String SYM_TEMPLATES_HOME = "templates.home";
    public static final String SYM_PROJECTS_HOME = "projects.home";
    public static final String SYM_PROJECT_HOME = "project.home";
    public static final String SYM_TOOLS_HOME =     "tools.home";
    public static final String SYM_USER_HOME =      "user.home";
    
    public static final String SYM_PORTFOLIO_HOME_BRACKETED = "{portfolio.home}";
    public static final String SYM_PROJECT_HOME_BRACKETED =   "{project.home}";
    public static final String SYM_TOOLS_HOME_BRACKETED =          "{tools.home}";
    public static final String SYM_USER_HOME_BRACKETED =        "{user.home}";
    
    public static final SymbolicPath TOOL_ROOT = new SymbolicPath(SYM_TOOLS_HOME_BRACKETED);
    public static final SymbolicPath USER_ROOT = new SymbolicPath(SYM_USER_HOME_BRACKETED);
    /**
     * Shared instance whose name only resolves through the Project overload; the no-argument form
     * yields an empty string for it.
     */
    public static final SymbolicPath PROJECT_ROOT = new SymbolicPath(SYM_PROJECT_HOME_BRACKETED);
    
    /** Creates a new instance of SymbolicPath */
    public SymbolicPath(String symbolicPath) {
        this.symbolicPath = symbolicPath;
        init();
    }
    
    private void init() {
        if(props == null) {
            props = new Properties();
            props.setProperty(SYM_TOOLS_HOME, System.getProperty("netbeans.home"));
	    props.setProperty(SYM_USER_HOME, System.getProperty("netbeans.user"));
        }
    }
    
    public String getResolvedPath() {
        // With no project, a {project.home} name resolves to nothing and is dropped from the
        // result.
        resolvedPath = parse(symbolicPath, null);
        return resolvedPath;
    } 
    
    public String getResolvedPath(Project project) {
        resolvedPath = parse(symbolicPath, project);
        return resolvedPath;
    } 
    
    public String getSymbolicPath() {
        return symbolicPath;
    }
    
    public void setProperty(String key, String value) {
        // Reserved names cannot be set here, so project.home and portfolio.home never come from
        // the table and always fall through to the project or portfolio lookup in parse.
        if(!key.equals(SYM_TOOLS_HOME) && 
                !key.equals(SYM_USER_HOME) && 
                !key.equals(SYM_PROJECT_HOME) &&
                !key.equals(SYM_PORTFOLIO_HOME)) {
            props.setProperty(key, value);
        }
    }
    
    public String getProperty(String key) {
        return props.getProperty(key);
    }
    
    public String getProperty(String key, String defaultValue) {
        return props.getProperty(key,defaultValue);
    }
    
    public void removeProperty(String key) {
        props.remove(key);
    }
    
    private String parse(String symbolicPath, Project project) {
        //split by tokens
        String newPath = "";
        // Splitting on either brace puts literal text at even indexes and names at odd indexes:
        // "{user.home}/lib" gives ["", "user.home", "/lib"], so i=0 appends "" then the user.home
        // value, and i=2 appends "/lib". Trailing empty pieces are dropped by split, so "{a}"
        // gives just ["", "a"].
        String[] tokens = symbolicPath.split("[{}]");
        for(int i = 0; i < tokens.length; i = i + 2) {
            newPath += tokens[i];
            // The bound check covers a final text piece with no name after it, such as "/lib"
            // above.
            if((i + 1) < tokens.length) {
                String val = props.getProperty(tokens[i+1]);
                if(val == null) {
                    if(tokens[i+1].equals(SYM_PROJECT_HOME) && project != null) {
                        val = project.getAbsolutePath();
                    }
                    else if(tokens[i+1].equals(SYM_PORTFOLIO_HOME)) {
                        Portfolio folio = ProjectManager.getInstance().getPortfolio();
                        if(folio != null) {
                            val = folio.getAbsolutePath();
                        }
                    }
                    else if(tokens[i+1].equals(SYM_PROJECTS_HOME)) {
                        val = ProjectSettings.getDefault().getDefaultProjectPath().getAbsolutePath();
                    }
                    else if(tokens[i+1].equals(SYM_TEMPLATES_HOME)) {
                        val = ProjectSettings.getDefault().getUserTemplatesDir().getAbsolutePath();
                    }
                }
                // A name with no value from any source is left out entirely, braces included,
                // instead of being kept verbatim.
                if(val != null)
                    newPath += val;
            }
        }
        return newPath;
    }
    
    /**
     * Discards every property added through setProperty and restores only the two seeded defaults.
     */
    public void test_resetProps() {
        props = null;
        init();
    }
}
