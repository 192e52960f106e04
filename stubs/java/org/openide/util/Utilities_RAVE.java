/*
 * Stand-in for the IDE host's Utilities_RAVE: the host's record of the current project's source
 * encoding. The module sets it when a project becomes current or its encoding changes, and clears
 * it (null) when no web application project is current.
 */
package org.openide.util;

public final class Utilities_RAVE {

    /** The current project's source encoding, or null when there is none. */
    private static String currentProjectEncoding = null;

    private Utilities_RAVE() {
    }

    public static void setCurrentProjectEncoding(String encoding) {
        currentProjectEncoding = encoding;
    }
}
