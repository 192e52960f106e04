/*
 * Stand-in for the IDE host: the application that loads this module. It does the host's part and
 * no more: sets netbeans.home (the IDE install folder kept in stubs/ide-home), netbeans.user (the
 * user folder) and com.sun.aas.installRoot (the app server stand-in in stubs/appserver), starts the
 * module through its installer, puts the menu bar and toolbars that the platform builds from the
 * module layer on the main window, opens the Project Explorer, and on window close asks the module
 * whether the IDE may exit. A system property of the same name points any of the folders elsewhere.
 * Its own Tools > Options menu item shows, as the IDE's options window did, the property sheet of
 * each global option (SystemOption) registered in the layers' Services folder; File properties get
 * the IDE's File editor (its stand-in, org.netbeans.beaninfo.editors.FileEditor).
 */
package ide.host;

import com.sun.rave.project.ModuleInstaller;
import com.sun.rave.project.ProjectExplorer;
import com.sun.rave.project.actions.ExplorerAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyEditorManager;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.netbeans.beaninfo.editors.FileEditor;
import org.openide.awt.MenuBar;
import org.openide.awt.ToolbarPool;
import org.openide.cookies.InstanceCookie;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.BeanNode;
import org.openide.nodes.NodeOperation;
import org.openide.options.SystemOption;
import org.openide.util.Exceptions;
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

        PropertyEditorManager.registerEditor(File.class, FileEditor.class);

        final ModuleInstaller installer =
            (ModuleInstaller)SharedClassObject.findObject(ModuleInstaller.class, true);
        installer.restored();

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame main = (JFrame)WindowManager.getDefault().getMainWindow();
                main.setJMenuBar(new MenuBar(DataFolder.findFolder(FileUtil.getConfigFile("Menu"))));
                JMenu tools = new JMenu("Tools");
                tools.add(new AbstractAction("Options") {
                    public void actionPerformed(ActionEvent e) {
                        showOptions();
                    }
                });
                main.getJMenuBar().add(tools);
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

    /** Shows the property sheet of each option in the Services folder. */
    private static void showOptions() {
        DataObject[] services = DataFolder.findFolder(FileUtil.getConfigFile("Services")).getChildren();
        for (int i = 0; i < services.length; i++) {
            InstanceCookie.Of ic = services[i].getLookup().lookup(InstanceCookie.Of.class);
            try {
                if (ic != null && ic.instanceOf(SystemOption.class)) {
                    SystemOption option = (SystemOption)ic.instanceCreate();
                    BeanNode node = new BeanNode(option);
                    node.setDisplayName(option.displayName());
                    NodeOperation.getDefault().showProperties(node);
                }
            } catch (Exception e) {
                Exceptions.printStackTrace(e);
            }
        }
    }

    /** Sets a folder property unless the command line already gave it. */
    private static void folder(String property, File dflt) {
        if (System.getProperty(property) == null) {
            System.setProperty(property, dflt.getPath());
        }
        new File(System.getProperty(property)).mkdirs();
    }
}
