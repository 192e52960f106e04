/*
 * Stand-in for the IDE's J2EE deployment support: the J2EE platform versions a web application
 * can be built for. getName() is the value kept in the project and passed to the build as
 * j2ee.platform; getDisplayName() is what the property sheet and the remote server settings show.
 */
package org.netbeans.modules.j2ee.deployment.common.api;

public final class J2EEPlatformType {

    public static final J2EEPlatformType J2EE_13 = new J2EEPlatformType("1.3", "J2EE 1.3"); // NOI18N
    public static final J2EEPlatformType J2EE_14 = new J2EEPlatformType("1.4", "J2EE 1.4"); // NOI18N

    private static final J2EEPlatformType[] TYPES = { J2EE_13, J2EE_14 };

    private final String name;
    private final String displayName;

    private J2EEPlatformType(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public static J2EEPlatformType[] getTypes() {
        return (J2EEPlatformType[]) TYPES.clone();
    }

    public static J2EEPlatformType getDefaultType() {
        return J2EE_14;
    }

    /**
     * A name that matches no type, or null (a project that never chose one), gives the default.
     */
    public static J2EEPlatformType fromName(String name) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].name.equals(name)) {
                return TYPES[i];
            }
        }
        return getDefaultType();
    }

    /**
     * A display name that matches no type gives the default.
     */
    public static J2EEPlatformType fromDisplayName(String displayName) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].displayName.equals(displayName)) {
                return TYPES[i];
            }
        }
        return getDefaultType();
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
}
