/*
 * Creates web application projects. It derives a safe name from the requested project name, uses
 * it as the default package and as a context path of "/" plus that name, and leaves the actual
 * creation to the base ProjectFactory. The description shown in the New Project Wizard is loaded
 * lazily from the resource bundle.
 */
package com.sun.rave.project.model;

import com.sun.rave.project.ProjectUtil;

import java.io.IOException;
import java.util.Properties;

import org.openide.util.NbBundle;

/**
 * Project factory for web application projects.
 */
public class WebAppProjectFactory extends ProjectFactory {          
    
    private String description = null;
    
    /** Creates a new instance of WebAppProjectFactory */
    public WebAppProjectFactory() {
        super();
    }
    
    public ProjectFactory createNewInstance() {
        return new WebAppProjectFactory();
    }
    
    public String getTemplateName() {
        return "WebAppTemplate";
    }
    
    public Project createProject(String projectDirectory, String projectName, Properties props) 
        throws IOException {
            // A null property set is replaced so the derived values can still be passed to the
            // base factory.
            if(props == null)
                props = new Properties();
            String safeName = ProjectUtil.deriveSafeName(projectName);
            // For example, a safe name of "MyApp" gives a context path of "/MyApp".
            String contextPath = "/" + safeName;
            props.setProperty("defaultPackage", safeName);
            props.setProperty("contextPath", contextPath);
            // The cast requires the base factory to build a WebAppProject here, or a
            // ClassCastException is thrown; the values are then also set on the created project
            // itself.
            WebAppProject p = (WebAppProject)super.createProject(projectDirectory, projectName, props);
            p.setProperty("defaultPackage", safeName);
            p.setProperty("contextPath", contextPath);
            return p;
    }
    
    
    /**
     * Returns a simple text description for use within the New Project Wizard.
     */
    public String getShortDescription() {
        if (description == null) {
            description = NbBundle.getMessage(WebAppProjectFactory.class, "LBL_WebAppShortDescription"); // NOI18N
        }
        this.setShortDescription(description);
        return description;
    }
    
    /**
     * Sets a short description for this Project Factory.
     */
    public void setShortDescription(String description) {
        this.description = description;
    }
}
