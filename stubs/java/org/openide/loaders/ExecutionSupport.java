/*
 * Stand-in for the removed platform class org.openide.loaders.ExecutionSupport: the base of the
 * ExecCookie a data object or project runs with. The module looks it up by class name to see
 * whether a project already has one.
 */
package org.openide.loaders;

import org.openide.cookies.ExecCookie;

public abstract class ExecutionSupport implements ExecCookie {
}
