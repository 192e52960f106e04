/*
 * Stand-in for the application server behind the IDE's J2EE deployment support. It runs no
 * server: deploying copies a module's built content (its build root) into a deploy folder under
 * the module's context root, e.g. <deploy folder>/app for "/app", and a local deployment is
 * reported at http://localhost:<port><context root>/<first welcome file of its web.xml>.
 *
 * The install folder is the system property com.sun.aas.installRoot. The settings are read from
 * appserver.properties in the install folder, and a system property "appserver.<key>" overrides
 * the key of the same name:
 *   deploy.dir           folder of the local server (default: deploy)
 *   http.port            port of the local server (default: 8080)
 *   remote.servers       ids of the remote servers, separated by commas (default: none)
 *   remote.<id>.name     name the Deploy Remote menu shows (default: the id)
 *   remote.<id>.platform J2EE platform of the server, 1.3 or 1.4 (default: 1.4)
 *   remote.<id>.dir      folder the server deploys to (default: remote/<id>)
 * Relative folders are taken relative to the install folder.
 */
package org.netbeans.modules.j2ee.deployment.devmodules.spi;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.netbeans.modules.debugger.Register;
import org.netbeans.modules.debugger.support.java.JavaDebugger;
import org.netbeans.modules.j2ee.deployment.common.api.J2EEPlatformType;
import org.netbeans.modules.j2ee.deployment.devmodules.api.UndeployCookie;
import org.openide.ErrorManager;
import org.openide.awt.StatusDisplayer;
import org.openide.cookies.DebuggerCookie;
import org.openide.debugger.DebuggerException;
import org.openide.loaders.DataObject;
import org.openide.loaders.ExecutionSupport;
import org.openide.nodes.Node;
import org.w3c.dom.NodeList;

final class AppServer {

    private static final String SETTINGS_FILE = "appserver.properties"; // NOI18N
    private static final String PROPERTY_PREFIX = "appserver."; // NOI18N

    /** Local deployments: the content directory of a module to its deployed copy. */
    private static final Map deployments = new HashMap();

    /** The debug session last started, and the deployed copy it debugs. */
    private static JavaDebugger session;
    private static File sessionTarget;

    private AppServer() {
    }

    /**
     * The settings file overridden by the "appserver." system properties. A settings file that
     * cannot be read is reported and left out.
     */
    private static Properties getSettings() {
        Properties settings = new Properties();
        File file = resolve(SETTINGS_FILE);
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    settings.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                ErrorManager.getDefault().notify(e);
            }
        }
        Enumeration names = System.getProperties().propertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (name.startsWith(PROPERTY_PREFIX)) {
                settings.setProperty(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
            }
        }
        return settings;
    }

    /**
     * An absolute path as it is; a relative one in the install folder.
     */
    private static File resolve(String path) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(System.getProperty("com.sun.aas.installRoot"), path); // NOI18N
        }
        return file.getAbsoluteFile();
    }

    static J2eeRemoteServer[] getRemoteServers() {
        Properties settings = getSettings();
        List servers = new ArrayList();
        StringTokenizer ids = new StringTokenizer(settings.getProperty("remote.servers", ""), ", "); // NOI18N
        while (ids.hasMoreTokens()) {
            String id = ids.nextToken();
            String key = "remote." + id + "."; // NOI18N
            servers.add(new J2eeRemoteServer(settings.getProperty(key + "name", id), // NOI18N
                    J2EEPlatformType.fromName(settings.getProperty(key + "platform")), // NOI18N
                    resolve(settings.getProperty(key + "dir", "remote/" + id)))); // NOI18N
        }
        return (J2eeRemoteServer[]) servers.toArray(new J2eeRemoteServer[servers.size()]);
    }

    /**
     * Copies the content of the module on project folder df into folder, under its context root.
     * The first deployment of fresh content (see ContentState) replaces what that folder held;
     * later ones copy only the files that changed.
     *
     * @return the deployed copy
     */
    static synchronized File deploy(DataObject df, File folder) throws IOException {
        J2eeModuleProvider provider = (J2eeModuleProvider) df.getCookie(J2eeModuleProvider.class);
        ContentState state = (ContentState) df.getCookie(ContentState.class);
        File target = new File(folder, provider.webContextRoot);
        if (state.targets.add(target)) {
            delete(target);
        }
        copy(provider.getContentDirectory(), target);
        return target;
    }

    /**
     * Deploys the module on project folder df to the local server and opens it in the browser,
     * or prints its URL where there is no browser. With debug, a debug session on it starts.
     */
    static synchronized void run(DataObject df, boolean debug) throws IOException {
        Properties settings = getSettings();
        J2eeModuleProvider provider = (J2eeModuleProvider) df.getCookie(J2eeModuleProvider.class);
        File target = deploy(df, resolve(settings.getProperty("deploy.dir", "deploy"))); // NOI18N
        deployments.put(provider.getContentDirectory(), target);
        String url = "http://localhost:" + settings.getProperty("http.port", "8080") // NOI18N
                + provider.webContextRoot + "/" + getWelcomeFile(target);
        if (debug) {
            session = new JavaDebugger(url);
            sessionTarget = target;
            Register.getCoreDebugger().startDebugger(session);
        }
        StatusDisplayer.getDefault().setStatusText("Deployed: " + url); // NOI18N
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception e) {
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
        }
        System.out.println(url);
    }

    /**
     * Removes the local deployment of the module on project folder df, finishing the debug
     * session on it.
     */
    static synchronized void undeploy(DataObject df) {
        J2eeModuleProvider provider = (J2eeModuleProvider) df.getCookie(J2eeModuleProvider.class);
        File target = (File) deployments.remove(provider.getContentDirectory());
        if (target == null) {
            return;
        }
        delete(target);
        if (target.equals(sessionTarget) && Register.getCurrentDebugger() == session) {
            try {
                Register.getCoreDebugger().finishDebugger();
            } catch (DebuggerException e) {
                ErrorManager.getDefault().notify(e);
            }
        }
        StatusDisplayer.getDefault().setStatusText("Undeployed: " + target); // NOI18N
    }

    /**
     * The first welcome file of the deployed application's web.xml, or "" when it has none.
     */
    private static String getWelcomeFile(File app) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); // NOI18N
            NodeList files = factory.newDocumentBuilder().parse(new File(app, "WEB-INF/web.xml")) // NOI18N
                    .getElementsByTagName("welcome-file"); // NOI18N
            return files.getLength() == 0 ? "" : files.item(0).getTextContent().trim();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw (IOException) new IOException(e.toString()).initCause(e);
        }
    }

    /**
     * Copies from into to, a file only when to lacks it or has an older one.
     */
    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] files = from.listFiles();
            for (int i = 0; i < files.length; i++) {
                copy(files[i], new File(to, files[i].getName()));
            }
        } else if (!to.exists() || to.lastModified() < from.lastModified()) {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                delete(files[i]);
            }
        }
        file.delete();
    }

    /**
     * The folders a module's content has been deployed to since the content was new.
     */
    static class ContentState implements Node.Cookie {
        final Set targets = new HashSet();
    }

    /**
     * Runs or debugs the module on a project folder on the local server.
     */
    static class Execution extends ExecutionSupport implements DebuggerCookie {
        private final DataObject df;

        Execution(DataObject df) {
            this.df = df;
        }

        public void start() {
            try {
                run(df, false);
            } catch (IOException e) {
                ErrorManager.getDefault().notify(e);
            }
        }

        public void debug(boolean stopOnMain) throws DebuggerException {
            try {
                run(df, true);
            } catch (IOException e) {
                throw new DebuggerException(e);
            }
        }
    }

    /**
     * Undeploys the module on a project folder from the local server.
     */
    static class Undeploy implements UndeployCookie {
        private final DataObject df;

        Undeploy(DataObject df) {
            this.df = df;
        }

        public void undeploy() {
            AppServer.undeploy(df);
        }
    }
}
