/*
 * Stand-in for the IDE host's JFileChooserRave: where the module's dialogs and actions get their
 * file chooser. Each call hands out a chooser in its initial state, so nothing one caller set
 * (filters, file view, selection mode, hidden buttons, directory) carries over to the next, and a
 * caller that keeps its chooser embedded in its own dialog keeps it as it set it up.
 */
package org.openide.awt;

import javax.swing.JFileChooser;

public final class JFileChooserRave {

    private JFileChooserRave() {
    }

    /** A chooser that opens in the user's default directory. */
    public static JFileChooser getJFileChooser() {
        return new JFileChooser();
    }

    /** A chooser that opens in the directory dir. */
    public static JFileChooser getJFileChooser(String dir) {
        return new JFileChooser(dir);
    }
}
