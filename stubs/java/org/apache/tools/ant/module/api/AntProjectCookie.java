/*
 * Stand-in for org.apache.tools.ant.module.api.AntProjectCookie of the NetBeans Ant
 * integration module (org-apache-tools-ant-module), which cannot run a build outside the
 * IDE's own Ant installation. Only the member that AntTargetExecutor needs is here.
 */
package org.apache.tools.ant.module.api;

import java.io.File;

import org.openide.nodes.Node;

/**
 * <p>Cookie of an Ant build script: names the script that
 * {@link AntTargetExecutor#execute} runs. Build scripts get it from the data
 * objects of {@link AntScriptDataLoader}.</p>
 */
public interface AntProjectCookie extends Node.Cookie {

    /**
     * @return the build script on disk, or null when it is not a disk file
     */
    File getFile();
}
