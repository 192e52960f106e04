/*
 * Fixed set of project kinds. Each pairs an internal tag with a localized display name and a
 * localized default application-name stub, both read from this class's resource bundle.
 */
package com.sun.rave.project.model;

import org.openide.util.NbBundle;

public class ProjectType {
    
    private final String  displayName;
    private final String  internalName;
    private final String  defaultAppNameStub;
    
    /**
     * Private, so the constants declared here are the only instances and can be compared by
     * identity.
     */
    private ProjectType(String tag, String name, String defaultAppNameStub) {
        this.internalName = tag;
        this.displayName = name;
        this.defaultAppNameStub = defaultAppNameStub;
    }
    
    @Override
    public String toString() {
        return displayName;
    }
    
    public String getDisplayName() {
        return toString();
    }
    
    /**
     * The internal tag, which ProjectWriter stores as the project's "type" attribute.
     */
    public String getName() {
        return internalName;
    }
    
    public String getAppNameStub() {
        return defaultAppNameStub;
    }
 
    public static final ProjectType WEBAPP       = new ProjectType("WebApp", NbBundle.getMessage(ProjectType.class, "LBL_WebApp"), NbBundle.getMessage(ProjectType.class, "LBL_WebAppAppNameStub"));
}
