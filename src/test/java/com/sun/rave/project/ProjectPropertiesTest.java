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
