/*
 * Stand-in for the IDE's J2EE deployment support (org.netbeans.modules.j2ee.deployment.devmodules
 * .spi.J2eeModuleProvider): a web application module as the deployment support sees it, and the
 * cookies through which a project folder carrying one is run, debugged and undeployed on the app
 * server stand-in (see AppServer). The module's provider sits on its project folder, names the
 * module's built content and the resources it requests; the context root it is deployed under is
 * set through getConfigSupport.
 */
package org.netbeans.modules.j2ee.deployment.devmodules.spi;

import java.io.File;

import org.netbeans.modules.j2ee.deployment.devmodules.api.UndeployCookie;
import org.openide.loaders.DataFolder;
import org.openide.loaders.ExecutionSupport;
import org.openide.nodes.Node;

public abstract class J2eeModuleProvider implements Node.Cookie {

    /**
     * Marks the folder that holds a module's built content.
     */
    public interface ModuleFolderCookie extends Node.Cookie {
    }

    /**
     * The server configuration of a module.
     */
    public interface ConfigSupport {
        public void setWebContextRoot(String contextRoot);
    }

    /** The context root the module is deployed under, e.g. "/app". */
    String webContextRoot;

    /**
     * The resources the module asks the server for.
     */
    public abstract RequestedResource[] getRequestedResources();

    /**
     * The folder with the module's built content, as deployed.
     */
    public abstract File getContentDirectory();

    /**
     * The remote servers the module can be deployed to.
     */
    public J2eeRemoteServer[] getRemoteServers() {
        return AppServer.getRemoteServers();
    }

    /**
     * The ExecCookie (and DebuggerCookie) of the module on folder df: deploys it to the app server
     * and opens it.
     */
    public static ExecutionSupport getExecutionSupport(DataFolder df) {
        return new AppServer.Execution(df);
    }

    public static UndeployCookie getUndeployCookie(DataFolder df) {
        return new AppServer.Undeploy(df);
    }

    /**
     * The deployment state of the module's content, to be added to folder df when the content is
     * new (project opened, build folder cleaned): the next deployment of fresh content replaces
     * what was deployed before; later ones copy only what changed.
     */
    public static Node.Cookie cookieToAdd(DataFolder df) {
        return new AppServer.ContentState();
    }

    /**
     * The configuration of the module on folder df.
     */
    public static ConfigSupport getConfigSupport(DataFolder df) {
        final J2eeModuleProvider provider = (J2eeModuleProvider) df.getCookie(J2eeModuleProvider.class);
        return new ConfigSupport() {
            public void setWebContextRoot(String contextRoot) {
                provider.webContextRoot = contextRoot;
            }
        };
    }
}
