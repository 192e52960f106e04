package com.sun.rave.project;

import com.sun.rave.project.model.Project;

import org.netbeans.modules.j2ee.deployment.devmodules.spi.RequestedEjbResource;
import org.openide.nodes.Node;

/**
 *  <p>Cookie that supplies the data source resources requested by a project.
 *
 */
public interface EjbDataSourceCookie extends Node.Cookie {
    public RequestedEjbResource [] getProjectDataSourceInfo (Project project);
}
