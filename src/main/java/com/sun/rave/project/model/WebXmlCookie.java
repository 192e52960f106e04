/*
 * Keeps a web project's WEB-INF/web.xml deployment descriptor in line with the resources the
 * project requests. The constructor mounts the project's web folder, locates web.xml and loads it
 * as a WebApp model. getBaseBean then runs refresh before handing out the underlying bean. refresh
 * removes resource and EJB references that are no longer requested, adds references for new JDBC
 * and EJB requests, forces the welcome file to the project's start page, and writes the file back
 * only when something changed.
 */
package com.sun.rave.project.model;

import com.sun.rave.project.ProjectFileSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.netbeans.api.web.dd.DDProvider;
import org.netbeans.api.web.dd.EjbRef;
import org.netbeans.api.web.dd.ResourceRef;
import org.netbeans.api.web.dd.WebApp;
import org.netbeans.api.web.dd.WelcomeFileList;
import org.netbeans.modules.j2ee.deployment.devmodules.spi.J2eeModuleProvider;
import org.netbeans.modules.j2ee.deployment.devmodules.spi.RequestedEjbResource;
import org.netbeans.modules.j2ee.deployment.devmodules.spi.RequestedJdbcResource;
import org.netbeans.modules.j2ee.deployment.devmodules.spi.RequestedResource;
import org.netbeans.modules.schema2beans.BaseBean;
import org.openide.ErrorManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.nodes.Node;

/**
 * class to abstract web.Xml operations.
 * For now this is used to add missing DataSource, etc
 */
public class WebXmlCookie implements Node.Cookie {
    
    /**
     * All three stay null for a project that is not a WebAppProject; webApp also stays null when
     * web.xml is missing or cannot be parsed.
     */
    WebAppProject project;
    WebApp webApp;
    FileObject deployDescFO;

    /** Creates a new instance of WebXmlCookie */
    public WebXmlCookie(Project project) {
        if(!(project instanceof WebAppProject))
            return;
        this.project = (WebAppProject)project;
        // For example, a project at /work/App with source root "src" mounts /work/App/src/web, so
        // the descriptor is looked up at /work/App/src/web/WEB-INF/web.xml.
        String mountRoot =  project.getAbsolutePath() + "/" + project.getSourceRoot() + "/web";
        File webInfFile = new File(mountRoot );
        
        FileSystem projectFS = ProjectFileSystem.getInstance().mount(project,webInfFile);
        String deployDescPath = "WEB-INF/web.xml";
        deployDescFO = projectFS.findResource(deployDescPath);
        if (deployDescFO != null) {
            try {
                // Parse errors are only printed, and the cookie then behaves as if no descriptor
                // existed.
                webApp = DDProvider.getDefault().getDDRoot(deployDescFO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public BaseBean getBaseBean() {
        // Returning null here skips refresh, which needs a loaded model.
        if (webApp == null) return null;
        // Syncing first means callers get a bean that reflects the current requests, and the call
        // may write web.xml to disk.
        refresh();
        return DDProvider.getBaseBean(webApp);
    }
    public WebApp getWebApp() {
        return webApp;
    }
    
    
    /**
     * Syncs the resource and EJB references and the welcome file of web.xml
     * with the resources requested by the project, writing the file if anything changed.
     */
    private void refresh() {
        DataFolder df = (DataFolder)project.getDataObject();
        // Relies on the project's folder providing a J2eeModuleProvider cookie.
        J2eeModuleProvider mp = df.getCookie(J2eeModuleProvider.class);
        RequestedResource[] ress = mp.getRequestedResources();
        ResourceRef[] rscRefs = webApp.getResourceRef();
        EjbRef[] ejbRefs = webApp.getEjbRef();
        boolean needWrite = false;
        
        // Working list of requests that still lack a reference; each match below removes its
        // entry, so whatever remains at the end must be added.
        List reqList = new LinkedList();
        if (ress != null) {
            for (int i=0; i< ress.length; i++) {
                reqList.add(ress[i]);
            }
        }
        if (rscRefs == null) rscRefs = new ResourceRef[0];
        for (int i=0; i<rscRefs.length; i++) {
            boolean found = false;
            Iterator it = reqList.iterator();
            while (it.hasNext()) {
                RequestedResource r = (RequestedResource)it.next();
                // Matching is by exact name. For example, requests jdbc/A and jdbc/B against
                // existing refs jdbc/A and jdbc/C keep jdbc/A, remove jdbc/C and leave jdbc/B to
                // be added.
                if (rscRefs[i].getResRefName().equals(r.getResourceName())) {
                    found = true;
                    it.remove();
                    break;
                }
            }
            // No remaining request has this name; when the provider requests nothing, every
            // existing reference ends up here.
            if (!found) {
                webApp.removeResourceRef(rscRefs[i]);
                needWrite = true;
            }
        }
        
        // EJB references are checked against the requests left over after resource references took
        // their matches, so one request satisfies at most one reference.
        for (int i=0; i<ejbRefs.length; i++) {
            boolean found = false;
            Iterator iter = reqList.iterator();
            while (iter.hasNext()) {
                RequestedResource r = (RequestedResource)iter.next();
                if (ejbRefs[i].getEjbRefName().equals(r.getResourceName())) {
                    found = true;
                    iter.remove();
                    break;
                }
            }
            if (!found) {
                webApp.removeEjbRef(ejbRefs[i]);
                needWrite = true;
            }
        }

        Iterator it = reqList.iterator();
        while (it.hasNext()) {
            RequestedResource r = (RequestedResource)it.next();
            // Only JDBC and EJB requests produce entries; other kinds of request are ignored.
            if (r instanceof RequestedJdbcResource) {
                RequestedJdbcResource jr = (RequestedJdbcResource)r;
                
                // New JDBC references are container-authenticated javax.sql.DataSource references
                // named after the request.
                ResourceRef ref =  DDProvider.getDefault().createResourceRef(webApp);
                webApp.addResourceRef(ref);
                ref.setDescription("Rave generated DataSource Reference");
                ref.setResRefName(jr.getResourceName());
                ref.setResType("javax.sql.DataSource");
                ref.setResAuth("Container");
                needWrite = true;
            } else if (r instanceof RequestedEjbResource) {
                RequestedEjbResource ejbResource = (RequestedEjbResource)r;
                EjbRef ejbRef = DDProvider.getDefault().createEjbRef(webApp);
                ejbRef.setEjbRefName(ejbResource.getEjbRefName());
                ejbRef.setEjbRefType(ejbResource.getEjbRefType());
                ejbRef.setHome(ejbResource.getHome());
                ejbRef.setRemote(ejbResource.getRemote());
                webApp.addEjbRef(ejbRef);
                needWrite = true;
            }
        }
        
        // The welcome list is forced to exactly one entry, e.g. start page "Page1.jsp" gives
        // "faces/Page1.jsp". A descriptor without a welcome list is left without one.
        String welcomePage  = "faces/" + project.getStartPage();
        WelcomeFileList wfl = webApp.getSingleWelcomeFileList();
        String[] welcomePages = (wfl == null) ? new String[] {welcomePage} : wfl.getWelcomeFile();
        // Any list with a different count or entry is replaced, e.g. ["index.jsp",
        // "faces/Page1.jsp"] becomes ["faces/Page1.jsp"].
        if (welcomePages.length != 1 || !welcomePages[0].equals(welcomePage)) {
            wfl.setWelcomeFile(new String[]{welcomePage});
            needWrite = true;
        }
        // The file is written only when something changed; write errors are reported and the
        // in-memory model keeps the changes.
        if (needWrite) {
            FileOutputStream os = null;
            try {
                // The file behind the FileObject is overwritten directly with the serialized
                // model.
                os = new FileOutputStream(FileUtil.toFile(deployDescFO));
                BaseBean b = DDProvider.getBaseBean(webApp);
                b.write(os);
                os.close();
            } catch (Exception e) {
                ErrorManager.getDefault().notify(ErrorManager.ERROR, e);
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }


}
