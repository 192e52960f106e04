/*
 * Stand-in for the IDE's J2EE deployment support: a requested resource that web.xml declares as
 * an ejb-ref. Its resource name is the EJB reference name, so a reference once written is found
 * again by name.
 */
package org.netbeans.modules.j2ee.deployment.devmodules.spi;

public class RequestedEjbResource extends RequestedResource {

    private final String ejbRefType;
    private final String home;
    private final String remote;

    public RequestedEjbResource(String ejbRefName, String ejbRefType, String home, String remote) {
        super(ejbRefName);
        this.ejbRefType = ejbRefType;
        this.home = home;
        this.remote = remote;
    }

    public String getEjbRefName() {
        return getResourceName();
    }

    public String getEjbRefType() {
        return ejbRefType;
    }

    public String getHome() {
        return home;
    }

    public String getRemote() {
        return remote;
    }
}
