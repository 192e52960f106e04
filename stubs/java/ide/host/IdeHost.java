/*
 * Stand-in for the IDE host: the application that loads this module. It does the host's part and
 * no more: sets netbeans.home (the IDE install folder kept in stubs/ide-home), netbeans.user (the
 * user folder) and com.sun.aas.installRoot (the app server stand-in in stubs/appserver), starts the
 * module through its installer, puts the menu bar and toolbars that the platform builds from the
 * module layer on the main window, opens the Project Explorer, and on window close asks the module
 * whether the IDE may exit. A system property of the same name points any of the folders elsewhere.
 * Its own Tools > Options menu item shows, as the IDE's options window did, the property sheet of
 * each global option (SystemOption) registered in the layers' Services folder, whose values it
 * restores at start and stores at exit in the user folder (options.ser); File properties get
 * the IDE's File editor (its stand-in, org.netbeans.beaninfo.editors.FileEditor). Editors open
 * docked in the editor mode, as the IDE's window system docks them.
 */
package ide.host;

import com.sun.rave.project.ModuleInstaller;
import com.sun.rave.project.ProjectExplorer;
import com.sun.rave.project.actions.ExplorerAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.netbeans.beaninfo.editors.FileEditor;
import org.openide.ErrorManager;
import org.openide.awt.MenuBar;
import org.openide.awt.ToolbarPool;
import org.openide.cookies.InstanceCookie;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.BeanNode;
import org.openide.nodes.NodeOperation;
import org.openide.options.SystemOption;
import org.openide.text.CloneableEditor;
import org.openide.text.CloneableEditorSupport;
import org.openide.util.Exceptions;
import org.openide.util.SharedClassObject;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;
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
        dockEditors();
        final File optionsFile = new File(System.getProperty("netbeans.user"), "options.ser"); // NOI18N
        loadOptions(optionsFile);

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
                            storeOptions(optionsFile);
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

    /**
     * The window system's part: an editor that opens is docked in the editor mode, as in the IDE.
     * The platform's window manager has that mode but docks nothing in it.
     */
    public static void dockEditors() {
        WindowManager.getDefault().getRegistry().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (TopComponent.Registry.PROP_TC_OPENED.equals(evt.getPropertyName())
                        && evt.getNewValue() instanceof CloneableEditor) {
                    WindowManager.getDefault().findMode(CloneableEditorSupport.EDITOR_MODE)
                            .dockInto((TopComponent)evt.getNewValue());
                }
            }
        });
    }

    /** Shows the property sheet of each option in the Services folder. */
    private static void showOptions() {
        SystemOption[] options = options();
        for (int i = 0; i < options.length; i++) {
            try {
                BeanNode node = new BeanNode(options[i]);
                node.setDisplayName(options[i].displayName());
                NodeOperation.getDefault().showProperties(node);
            } catch (IntrospectionException e) {
                Exceptions.printStackTrace(e);
            }
        }
    }

    /** The global options (SystemOption) registered in the layers' Services folder. */
    private static SystemOption[] options() {
        List options = new ArrayList();
        DataObject[] services = DataFolder.findFolder(FileUtil.getConfigFile("Services")).getChildren();
        for (int i = 0; i < services.length; i++) {
            InstanceCookie.Of ic = services[i].getLookup().lookup(InstanceCookie.Of.class);
            try {
                if (ic != null && ic.instanceOf(SystemOption.class)) {
                    options.add(ic.instanceCreate());
                }
            } catch (Exception e) {
                Exceptions.printStackTrace(e);
            }
        }
        return (SystemOption[])options.toArray(new SystemOption[options.size()]);
    }

    /**
     * Restores the options' values stored in the file: each option's class name, then what its
     * writeExternal wrote, up to a null. A missing or unreadable file leaves the defaults.
     */
    private static void loadOptions(File file) {
        if (!file.isFile()) {
            return;
        }
        SystemOption[] options = options();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            for (Object name = in.readObject(); name != null; name = in.readObject()) {
                int i = 0;
                while (i < options.length && !options[i].getClass().getName().equals(name)) {
                    i++;
                }
                if (i == options.length) {
                    return; // an option no longer registered: what follows cannot be read
                }
                options[i].readExternal(in);
            }
        } catch (Exception e) {
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
        }
    }

    /** Stores the options' values in the file, as loadOptions reads them. */
    private static void storeOptions(File file) {
        SystemOption[] options = options();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < options.length; i++) {
                out.writeObject(options[i].getClass().getName());
                options[i].writeExternal(out);
            }
            out.writeObject(null);
        } catch (IOException e) {
            Exceptions.printStackTrace(e);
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
