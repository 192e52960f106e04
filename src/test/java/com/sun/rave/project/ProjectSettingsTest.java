package com.sun.rave.project;

import static org.junit.Assert.assertEquals;

import com.sun.rave.project.model.WebAppProject;
import com.sun.rave.project.ui.NewProjectDialog;

import java.io.File;

import org.junit.Test;
import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;

/** J17: the global project settings as the options show them, used by New Project. */
public class ProjectSettingsTest extends IdeTestCase {

    @Test
    public void defaultProjectFolder() throws Exception {
        final File mine = new File(work, "mine");
        String override = System.getProperty("rave.project.dir");
        ProjectSettings settings = ProjectSettings.getDefault();
        try {
            // The options' property sheet: the default project folder, set as a user sets it.
            Node.PropertySet[] sets = new BeanNode(settings).getPropertySets();
            Node.Property path = sets[0].getProperties()[0];
            assertEquals(ProjectSettings.PROP_DEFAULT_PROJECT_PATH, path.getName());
            path.setValue(mine);

            // rave.project.dir still wins, then the setting is used.
            assertEquals(new File(override, "WebApplication1").getPath(), newProjectLocation());
            System.clearProperty("rave.project.dir");
            assertEquals(mine, settings.getDefaultProjectPath());
            assertEquals(new File(mine, "WebApplication1").getPath(), newProjectLocation());
        } finally {
            System.setProperty("rave.project.dir", override);
            settings.setDefaultProjectPath(null);
        }

        // A project without a package of its own takes the default package.
        WebAppProject p = (WebAppProject)newProject("Pkg");
        p.removeProperty("defaultPackage");
        assertEquals("untitled", p.getBackingPackage('.'));
        assertEquals("untitled", p.getDefaultPackage());
        p.save();
    }

    private static String newProjectLocation() throws Exception {
        return (String)onEdt(new Callable() {
            public Object call() {
                return new NewProjectDialog().getProjectLocation();
            }
        });
    }
}
