package com.sun.rave.project;

import static org.junit.Assert.*;

import com.sun.rave.project.actions.ProfileReleaseAction;
import com.sun.rave.project.actions.ProjectCustomizerAction;
import com.sun.rave.project.model.Profile;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.WebAppProject;
import com.sun.rave.project.settings.panels.LocaleConfigTable;

import java.awt.Container;
import java.beans.PropertyEditor;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.AbstractButton;

import org.junit.Test;
import org.openide.DialogDescriptor;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

/** J7: the project node's property sheet, the Project Properties dialog and the profile switch. */
public class ProjectPropertiesTest extends IdeTestCase {

    @Test
    public void sheetCustomizerAndProfileLandInTheProjectFile() throws Exception {
        final Project p = newProject("Props");
        settle();
        final Node node = ProjectExplorer.getDefault().getPortfolioNode().getChildren().getNodes(true)[0];
        final Profile debug = p.getProfileByName("Debug");

        // The sheet: the platform's editor, and the locale editors as the sheet shows a fresh
        // project's supported locales (which sets them to "" before the encodings are set).
        onEdt(new Callable() {
            public Object call() throws Exception {
                property(node, "j2eePlatform").getPropertyEditor().setAsText("J2EE 1.3");
                Node.Property locales = property(node, "supportedLocales");
                PropertyEditor editor = locales.getPropertyEditor();
                editor.setValue(locales.getValue());
                assertEquals("", editor.getAsText());
                return null;
            }
        });
        assertEquals("1.3", debug.getProperty("j2eePlatform"));

        // Project Properties: a second locale on the Locales panel, then OK.
        TestDialogs.answer(new TestDialogs.Answer() {
            public Object answer(NotifyDescriptor d) {
                Container panel = (Container)d.getMessage();
                LocaleConfigTable table = find(panel, LocaleConfigTable.class, null);
                find(panel, AbstractButton.class, "Add").doClick();
                int row = table.getRowCount() - 1;
                table.setValueAt("ja", row, 1);
                table.setValueAt("JP", row, 2);
                table.setValueAt("Shift_JIS", row, 3);
                return ((DialogDescriptor)d).getOptions()[0];
            }
        });
        onEdt(new Callable() {
            public Object call() throws Exception {
                // What the menu item runs (it runs it on a thread of its own).
                Method perform = ProjectCustomizerAction.class.getDeclaredMethod("performAction", Node[].class);
                perform.setAccessible(true);
                perform.invoke(SystemAction.get(ProjectCustomizerAction.class), new Object[] {new Node[] {node}});
                return null;
            }
        });
        assertEquals("ja-JP", debug.getProperty("supportedLocales"));
        assertEquals("Shift_JIS", debug.getProperty("supportedEncodings"));

        // The toolbar's Release: the project's other profile becomes the active one.
        onEdt(new Callable() {
            public Object call() throws Exception {
                ((CallableSystemAction)SystemAction.get(ProfileReleaseAction.class)).performAction();
                ProjectManager.getDefault().saveAll();
                return null;
            }
        });
        assertEquals("Release", p.getActiveProfile().getName());
        assertEquals("", ((WebAppProject)p).getSupportedLocales());
        String xml = new String(Files.readAllBytes(
                new File(p.getAbsolutePath(), Project.getProjectFileName()).toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<attr name=\"activeProfile\" stringvalue=\"Release\"/>"));
        assertTrue(xml, xml.contains("<attr name=\"supportedLocales\" stringvalue=\"ja-JP\"/>"));
        assertTrue(xml, xml.contains("<attr name=\"j2eePlatform\" stringvalue=\"1.3\"/>"));
    }

    @Test
    public void localeEditorsReadTheirOwnProjectAndRows() throws Exception {
        // The sheets of two projects, their editors asked in turn.
        WebAppProject north = (WebAppProject)newProject("North");
        north.setSupportedLocales("ja-JP");
        north.setSupportedEncodings("Shift_JIS");
        north.save();
        PropertyEditor northLocales = sheetEditor("supportedLocales");
        assertEquals("ja-JP", text(northLocales));
        newProject("South");
        assertEquals("", text(sheetEditor("supportedLocales")));
        assertEquals("ja-JP", text(northLocales));

        // The sheet's Default Locale and Encoding cleared (the VM's are used then): the default
        // row has the VM's locale and no encoding, so it is incomplete.
        WebAppProject east = (WebAppProject)newProject("East");
        sheetEditor("defaultLocale").setAsText("");
        sheetEditor("defaultEncoding").setAsText("");
        assertEquals("", text(sheetEditor("supportedLocales")));
        east.save();

        // The custom editor: the second row made the default, the first row given its locale,
        // then the default row another one; the first row is a supported locale again.
        WebAppProject west = (WebAppProject)newProject("West");
        west.setSupportedLocales("ja-JP");
        west.setSupportedEncodings("Shift_JIS");
        final PropertyEditor locales = sheetEditor("supportedLocales");
        onEdt(new Callable() {
            public Object call() {
                LocaleConfigTable table = find((Container)locales.getCustomEditor(), LocaleConfigTable.class, null);
                table.setValueAt(Boolean.TRUE, 1, 0);
                table.setValueAt("ja", 0, 1);
                table.setValueAt("JP", 0, 2);
                table.setValueAt("zh", 1, 1);
                return null;
            }
        });
        assertEquals("ja-JP", text(locales));
        assertEquals("zh-JP", west.getProjectDefaultLocale());
        west.save();
    }

    private static PropertyEditor sheetEditor(final String name) throws Exception {
        return (PropertyEditor)onEdt(new Callable() {
            public Object call() {
                Node node = ProjectExplorer.getDefault().getPortfolioNode().getChildren().getNodes(true)[0];
                return property(node, name).getPropertyEditor();
            }
        });
    }

    private static String text(final PropertyEditor editor) throws Exception {
        return (String)onEdt(new Callable() {
            public Object call() {
                return editor.getAsText();
            }
        });
    }

    static Node.Property property(Node node, String name) {
        Node.PropertySet[] sets = node.getPropertySets();
        for (int i = 0; i < sets.length; i++) {
            Node.Property[] props = sets[i].getProperties();
            for (int j = 0; j < props.length; j++) {
                if (name.equals(props[j].getName())) {
                    return props[j];
                }
            }
        }
        throw new AssertionError(name);
    }
}
