/*
 * Stand-in for the IDE's J2EE deployment support: a resource a web application asks the
 * application server for, by the name it is looked up under (the reference name in web.xml).
 */
package org.netbeans.modules.j2ee.deployment.devmodules.spi;

public class RequestedResource {

    private final String resourceName;

    public RequestedResource(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }
}
