package com.sun.rave.project;

import com.sun.rave.project.model.Project;

import java.io.File;

import org.netbeans.modules.j2ee.deployment.devmodules.spi.J2eeModuleProvider;
import org.netbeans.modules.j2ee.deployment.devmodules.spi.RequestedResource;

/**
 * <p>The project's J2EE module as the IDE's deployment support sees it: its built
 * content is the project's build root, which this provider also marks as the module
 * folder, and the resources it requests are those of the project's
 * EjbDataSourceCookie.</p>
 *
 */
public class ProjectComponentProvider extends J2eeModuleProvider implements J2eeModuleProvider.ModuleFolderCookie {

    private Project project;

    public ProjectComponentProvider(Project project) {
        this.project = project;
    }

    /**
     * A project without an EjbDataSourceCookie requests no resources.
     */
    public RequestedResource[] getRequestedResources() {
        EjbDataSourceCookie dsCookie = (EjbDataSourceCookie)project.getCookie(EjbDataSourceCookie.class);
        if (dsCookie == null) {
            return new RequestedResource[0];
        }
        return dsCookie.getProjectDataSourceInfo(project);
    }

    public File getContentDirectory() {
        return new File(project.getAbsolutePath(project.getBuildRoot()));
    }
}
