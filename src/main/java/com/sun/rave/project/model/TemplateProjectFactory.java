package com.sun.rave.project.model;

import com.sun.rave.project.ProjectUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.openide.util.NbBundle;

/**
 * Project factory that creates projects by copying a source template.
 */
public class TemplateProjectFactory extends ProjectFactory {
    
    
    
    private ProjectDescriptor sourceTemplate = null;
    
    
    private String description = null;
    
    /** Creates a new instance of TemplateProjectFactory */
    public TemplateProjectFactory() {
        super();
    }
    
    public ProjectFactory createNewInstance() {
        return new TemplateProjectFactory();
    }
    
    /**
     * Returns the name of the template that will be used to represent 
     * projects of this type in the New Project Wizard.
     */
    public String getTemplateName() {
        return "StaticTemplate";
    }
    
    
    /**
     * Returns a simple text description for use within the New Project Wizard.
     */
    public String getShortDescription() {
        if (description == null) {
            // Loaded once from the bundle unless setShortDescription supplied text first.
            description = NbBundle.getMessage(TemplateProjectFactory.class, "LBL_TemplateShortDescription"); // NOI18N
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
    
    public Project createProject(String projectDirectory, String newProjectName, Properties props) 
        throws IOException {
        // setSourceTemplate must be called before creating projects.
        if(sourceTemplate == null)
            throw new IOException("No template defined");
        File sourceDir = new File(sourceTemplate.getAbsolutePath());
        File destDir = new File(projectDirectory);
        Project project = null;
        if(sourceDir.exists()) {
            // Every top-level entry of the template directory is copied into the destination.
            destDir.mkdirs();
            File[] contents = sourceDir.listFiles();
            for(int i = 0; i < contents.length; i++) {
                 ProjectUtil.copyFile(contents[i], destDir);
            }
            // The template must hold a project file under Project.getProjectFileName(); the copy,
            // not the template, is opened.
            File newProjectFile = new File(destDir.getAbsolutePath() + File.separator + Project.getProjectFileName());
            project = openProject(newProjectFile);
            ProjectDescriptor pd = project.getDescriptor();
            // Renaming follows opening the copy, so the new project takes the wizard name instead
            // of the template's, and listeners are notified only afterwards.
            pd.setDisplayName(newProjectName);
            project.rename(newProjectName);
            
            //notify that a new project was created
            Portfolio.fireProjectCreated(project);
        }
        else {
            throw new IOException("Unable to open source template: " + sourceDir.getAbsolutePath());
        }
        return project;
    }
    
    public void setSourceTemplate(ProjectDescriptor pd) {
        this.sourceTemplate = pd;
    }
    
    public ProjectDescriptor getSourceTemplate() {
        return this.sourceTemplate;
    }
}
