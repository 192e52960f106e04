/*
 * Stand-in for the IDE's J2EE deployment support: the cookie that removes a project's web
 * application from the application server it was deployed to (see J2eeModuleProvider).
 */
package org.netbeans.modules.j2ee.deployment.devmodules.api;

import org.openide.nodes.Node;

public interface UndeployCookie extends Node.Cookie {

    public void undeploy();
}
