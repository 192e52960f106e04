/*
 * Profile for web applications that exposes its J2EE platform type, stored as the "j2eePlatform"
 * property and cached after the first lookup.
 */
package com.sun.rave.project.model;

import org.netbeans.modules.j2ee.deployment.common.api.J2EEPlatformType;

public class WebAppProfile extends Profile {
    
    private J2EEPlatformType platform = null;
    
    /**
     * Creates a new instance of WebAppProfile
     */
    public WebAppProfile(String name, GenericItem parent) {
        super(name, parent);
    }
    
    public J2EEPlatformType getJ2EEPlatform() {
        if (this.platform == null) {
            // Parsed once; while the cache is set, later changes to the property made without
            // setJ2EEPlatform are not seen.
            this.platform = J2EEPlatformType.fromName(getProperty("j2eePlatform")); //NOI18N
        }
        
        return this.platform;
    }
    
    public void setJ2EEPlatform(J2EEPlatformType j2eePlatform) {
        this.platform = j2eePlatform;
        // Updates the cache and the stored property together so both stay in step.
        this.setProperty("j2eePlatform", j2eePlatform.getName()); //NOI18N
    }
}
