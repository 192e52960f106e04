/*
 * When a web application project opens, attaches J2EE cookies (a component provider, a web.xml
 * cookie, execution support, an undeploy cookie and a deployment cookie) to the project's data
 * folder and, for most of them, to the project's own cookie set. The component provider may also
 * go on the build-root folder. Calls to getCookie on the folder see the cookies only because
 * addCookie writes into the folder's internal cookie set by reflection. replaceDeploymentCookies
 * repeats just the deployment step, using the same helper.
 */
package com.sun.rave.project;

import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.ProjectStateAdapter;
import com.sun.rave.project.model.ProjectStateEvent;
import com.sun.rave.project.model.WebAppProject;
import com.sun.rave.project.model.WebXmlCookie;

import java.io.File;
import java.lang.reflect.Method;

import org.netbeans.modules.j2ee.deployment.devmodules.spi.J2eeModuleProvider;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.loaders.ExecutionSupport;
import org.openide.loaders.MultiDataObject;
import org.openide.nodes.CookieSet;
import org.openide.nodes.Node;

/**
 * <p> A state listener in order to attach J2EE related cookies to the
 * project's DataObject.
 * </p>
 *
 */
public class J2EEProjectStateAdapter extends ProjectStateAdapter {
    
    public void projectOpened(ProjectStateEvent pse) {
        Project p = pse.getProject();
        if (!(p instanceof WebAppProject)) {
            return;
        }
        DataFolder df = (DataFolder)p.getDataObject();
        // The whole set is added only while the project answers no ExecutionSupport cookie, so
        // reopening a project already set up adds nothing twice.
        if (p.getCookie(ExecutionSupport.class) == null) {
            ProjectComponentProvider pcp = new ProjectComponentProvider(p);
            addCookie(df, pcp);
            p.getCookieSet().add(pcp);
            p.getCookieSet().add(new WebXmlCookie(p));
            // Execution and undeploy cookies go into both sets: the folder's, for lookups on the
            // data object, and the project's, for lookups on the project.
            Node.Cookie c = J2eeModuleProvider.getExecutionSupport(df);
            addCookie(df, c);
            p.getCookieSet().add(c);
            c = J2eeModuleProvider.getUndeployCookie(df);
            addCookie(df, c);
            p.getCookieSet().add(c);
            // The deployment cookie is put only on the folder, not on the project's cookie set.
            addCookie(df, J2eeModuleProvider.cookieToAdd(df));
            // The project directory is mounted as a file system so that the build root can be
            // resolved as a relative resource; if it is not found, the build folder step is
            // skipped.
            FileSystem projectFS = ProjectFileSystem.getInstance().mount(p, new File(p.getAbsolutePath()));
            FileObject fo = projectFS.findResource(p.getBuildRoot());
            if (fo != null) {
                try {
                    DataFolder d = (DataFolder)DataObject.find(fo);
                    // The provider is added only when the build folder does not already answer a
                    // module folder cookie; a build folder with no data object is silently
                    // ignored.
                    if (d.getCookie(J2eeModuleProvider.ModuleFolderCookie.class) == null) {
                        addCookie(d, pcp);
                    }
                } catch (DataObjectNotFoundException dnfe) {}
            }
        }
    }

    /**
     * Casts the project's data object to DataFolder, so it expects the same kind of project
     * projectOpened handles.
     */
    public static void replaceDeploymentCookies(Project p) {
        DataFolder df = (DataFolder)p.getDataObject();
        addCookie(df, J2eeModuleProvider.cookieToAdd(df));
    }

    /**
     * Adds a cookie to the folder's own cookie set, where getCookie on the folder finds it.
     * The platform's MultiDataObject.getCookieSet is protected, so it is called reflectively.
     */
    static void addCookie(DataFolder df, Node.Cookie c) {
        try {
            Method m = MultiDataObject.class.getDeclaredMethod("getCookieSet", new Class[0]); // NOI18N
            m.setAccessible(true);
            ((CookieSet)m.invoke(df, new Object[0])).add(c);
        } catch (Exception e) {
            // Any reflection failure becomes an unchecked exception with the original as its
            // cause, so callers need no checked handling.
            throw (IllegalStateException) new IllegalStateException(e.toString()).initCause(e);
        }
    }
}
