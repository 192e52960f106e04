/*
 * Stand-in for the IDE's J2EE deployment support (org.netbeans.modules.j2ee.deployment.devmodules
 * .spi.J2eeRemoteServer): a remote server configured for the app server stand-in (see AppServer),
 * with the J2EE platform it runs and the folder it deploys from.
 */
package org.netbeans.modules.j2ee.deployment.devmodules.spi;

import java.io.File;

import org.netbeans.modules.j2ee.deployment.common.api.J2EEPlatformType;
import org.openide.ErrorManager;
import org.openide.awt.StatusDisplayer;
import org.openide.loaders.DataObject;

public class J2eeRemoteServer {

    private final String displayName;
    private final J2EEPlatformType platformType;
    private final File folder;

    J2eeRemoteServer(String displayName, J2EEPlatformType platformType, File folder) {
        this.displayName = displayName;
        this.platformType = platformType;
        this.folder = folder;
    }

    public String getDisplayName() {
        return displayName;
    }

    public J2EEPlatformType getPlatformType() {
        return platformType;
    }

    /**
     * Deploys the module on project folder df to this server and reports where.
     */
    public void execute(DataObject df) {
        try {
            File target = AppServer.deploy(df, folder);
            StatusDisplayer.getDefault().setStatusText("Deployed to " + displayName + ": " + target); // NOI18N
        } catch (Exception e) {
            ErrorManager.getDefault().notify(e);
        }
    }
}
