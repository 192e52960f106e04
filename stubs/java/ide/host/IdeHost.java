/*
 * Stand-in for the IDE host: the application that loads this module. It does the host's part and
 * no more: sets netbeans.home (the IDE install folder kept in stubs/ide-home), netbeans.user (the
 * user folder) and com.sun.aas.installRoot (the app server stand-in in stubs/appserver), starts the
 * module through its installer, puts the menu bar and toolbars that the platform builds from the
 * module layer on the main window, opens the Project Explorer, and on window close asks the module
 * whether the IDE may exit. A system property of the same name points any of the folders elsewhere.
 */
package ide.host;

import com.sun.rave.project.ModuleInstaller;
import com.sun.rave.project.ProjectExplorer;
import com.sun.rave.project.actions.ExplorerAction;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.openide.awt.MenuBar;
import org.openide.awt.ToolbarPool;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.util.SharedClassObject;
import org.openide.util.actions.SystemAction;
import org.openide.windows.WindowManager;

public final class IdeHost {

    private IdeHost() {
    }

    public static void main(String[] args) throws Exception {
        File stubs = new File("stubs").getAbsoluteFile();
        folder("netbeans.home", new File(stubs, "ide-home"));
        folder("netbeans.user", new File(System.getProperty("user.home"), ".webapp-ide-user"));
        folder("com.sun.aas.installRoot", new File(stubs, "appserver"));

        final ModuleInstaller installer =
            (ModuleInstaller)SharedClassObject.findObject(ModuleInstaller.class, true);
        installer.restored();

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame main = (JFrame)WindowManager.getDefault().getMainWindow();
                main.setJMenuBar(new MenuBar(DataFolder.findFolder(FileUtil.getConfigFile("Menu"))));
                ToolbarPool.getDefault().setConfiguration(ToolbarPool.DEFAULT_CONFIGURATION);
                main.getContentPane().add(ToolbarPool.getDefault(), BorderLayout.NORTH);
                main.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                main.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        if (installer.closing()) {
                            System.exit(0);
                        }
                    }
                });
                main.setTitle("IDE");
                main.setBounds(0, 0, 900, 160);
                main.setVisible(true);
                SystemAction.get(ExplorerAction.class).performAction();
                // The platform's default window manager opens the explorer in a frame of its own.
                SwingUtilities.getWindowAncestor(ProjectExplorer.getDefault()).setLocation(0, 160);
            }
        });
    }

    /** Sets a folder property unless the command line already gave it. */
    private static void folder(String property, File dflt) {
        if (System.getProperty(property) == null) {
            System.setProperty(property, dflt.getPath());
        }
        new File(System.getProperty(property)).mkdirs();
    }
}
