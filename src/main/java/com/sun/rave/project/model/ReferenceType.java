/*
 * Closed set of four reference kinds, each pairing an internal tag with a localized display name
 * from this class's resource bundle.
 */
package com.sun.rave.project.model;

import org.openide.util.NbBundle;

public class ReferenceType {
    
    private final String displayName;
    private final String internalName;
    
    /**
     * Private, so only the four constants exist and references can compare types by identity.
     */
    private ReferenceType(String tag, String name) {
        this.internalName = tag;
        this.displayName = name;
    }
    
    @Override
    public String toString() {
        return displayName;
    }
    
    public String getDisplayName() {
        return toString();
    }
    
    /**
     * The internal tag, which ProjectWriter writes as each reference's "type" attribute; toString
     * gives the display name instead.
     */
    public String getName() {
        return internalName;
    }
    
    public static final ReferenceType LIBRARY    = new ReferenceType("Library", NbBundle.getMessage(ReferenceType.class, "LBL_RefType_Library"));
    public static final ReferenceType WEBSERVICE = new ReferenceType("WebService", NbBundle.getMessage(ReferenceType.class, "LBL_RefType_WebService"));
    public static final ReferenceType DATASOURCE = new ReferenceType("DataSource", NbBundle.getMessage(ReferenceType.class, "LBL_RefType_DataSource"));
    public static final ReferenceType PROJECT    = new ReferenceType("Project", NbBundle.getMessage(ReferenceType.class, "LBL_RefType_Project"));
}
