package com.sun.rave.project.ui;

import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.model.WebAppProject;
import com.sun.rave.project.settings.panels.ProjConfigLocale;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

/**
 *  This is a base class for property editors that return a single value.
 *  This property editor is required to return a value. Clients should call
 *  <code>setValue</code> to set the current value and <code>getValue</code>
 *  to get the current value.
 */
public class BaseL10NPopertyEditor extends PropertyEditorSupport {
    
    /*
     * The customizer is shared by all instances. Since the initFields method
     * of ProjConfigLocale must be called, cache both the customizer and the
     * project name to minimize times initFields is called. A new customizer
     * is created when the projectName differs, that is the user changes projects.
     */
    protected static ProjConfigLocale customizer = null;  
    /**
     * Field initializers run in textual order, so this must stay above the project initializer
     * that uses it.
     */
    private ProjectManager projectManager = ProjectManager.getInstance();
    /**
     * Shared like the customizer: the name of the project the customizer was last built for.
     */
    private static String projectName = "";
    WebAppProject project = (WebAppProject) projectManager.getCurrentProject();
    
    

    public BaseL10NPopertyEditor() {
        // Runs after the field initializers and captures the current project at construction time.
        // A later project switch is not seen by this instance.
        project = (WebAppProject) projectManager.getCurrentProject();
    } 
        
    /**
     *  This method must be overridden in derived classes
     */
    public Object getValue() {
       // getAsText casts this result to String, so an override must return a String or null.
       return "";
    }

   /**
    *  This method must be overridden in derived classes
    */
    public void setValue(Object val) {
    }

    /**
     *  Designers call <code>getAsText</code> to present to the user some
     * textual value for this property. Many property types will wish to
     * override the default implemention of this method, and the support
     * methods <code>setValue(Object)</code> and <code>getValue()</code>.
     *
     * @return This property type's value as text.
     */
    public String getAsText() {
        // Throws ClassCastException if a subclass returns a value that is not a String.
        return (String) getValue();
    }

    /**
     *  If the property editor wishes to provide a custom editor then it should 
     *  return <code>true</code> to <code>supportsCustomEditor</code> and when 
     *  method <code>getCustomEditor</code> is called return the custom editor.
     *
     * @return  <code>true</code> because customizer is provided.
     */
    public boolean supportsCustomEditor() {
        return true;
    }

    /**
     * If <code>supportsCustomEditor</code> returns <code>true</code> then this
     * method provides the custom editor.
     *
     * @return The customizer, an instance of {@link ProjConfigLocale}
     *
     */
    public Component getCustomEditor() {

        String name = project.getProjectName();
        
        // The customizer is rebuilt, and initFields called, only when none exists or the project
        // name differs. A null name never equals the cached one, so it rebuilds on every call.
        if (customizer == null || !projectName.equals(name)) {
            customizer = new ProjConfigLocale();
            customizer.initFields(project, project.getActiveProfile());
            // Recorded only after initFields succeeds, so a failed initialization is retried on
            // the next call.
            projectName = name;
        }
        
        return customizer;
    }

    /**
     * Returns the current value as the Java initialization string.
     *
     * @return The current value of the property of the project as text.
     */
    public String getJavaInitializationString() {
        return getAsText();
    }

    /**
     * This property editor does not provide tags.
     */    
    public String[] getTags() {
        // A null array tells the PropertyEditor caller to offer no fixed choice list.
        return null;
    }
            
    /**
     * These property editors cannot be painted into an area represented by
     * <code>paintValue</code>.
     */
    public boolean isPaintable() {
        return false;
    }
    
    /**
     * This method does nothing because
     * <code>isPaintable() == false</code>.
     * @param g The graphics object onto which the value should be painted.
     * @param r The rectangular area within which the paint should be confined.
     */
    public void paintValue(Graphics g, Rectangle r) {
    }
        
    /**
     * <code>setAsText</code> is provided for designers to initialize the property
     * with a new value. The string is passed on to <code>setValue</code>.
     * @param s The new value as a string.
     * @throws IllegalArgumentException in cases where the property does not
     * support string input
     */    
    public void setAsText(String s) throws IllegalArgumentException {
        setValue(s);                
    }
    
}
