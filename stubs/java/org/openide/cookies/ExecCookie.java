/*
 * Stand-in for the removed platform cookie org.openide.cookies.ExecCookie: starts (runs) the
 * object that carries it. A project's ExecCookie deploys and opens its web application.
 */
package org.openide.cookies;

import org.openide.nodes.Node;

public interface ExecCookie extends Node.Cookie {

    public void start();
}
