/*
 * Checks that when the installer's closing step runs, it writes the recent-projects file into the
 * user folder with the new project's file path and leaves no portfolio open. restored is called
 * first, as at startup, before the project is made.
 */
package com.sun.rave.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.rave.project.model.Project;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.openide.util.SharedClassObject;

/** J1: the module starts and stops as the IDE drives it. */
public class ModuleInstallerTest extends IdeTestCase {

    @Test
    public void closingSavesTheRecentProjects() throws Exception {
        // With true, findObject creates the shared installer instance if none exists yet.
        ModuleInstaller installer = (ModuleInstaller)SharedClassObject.findObject(ModuleInstaller.class, true);
        installer.restored();
        Project p = newProject("Started");
        settle();

        // Under the module-install contract, true means the IDE may go on closing.
        assertTrue(installer.closing());

        File mru = new File(USER_DIR, "project/MRUproject.xml");
        String xml = new String(Files.readAllBytes(mru.toPath()), "UTF-8");
        // xml is passed as the message so that a failure prints the file.
        assertTrue(xml, xml.contains(new File(p.getAbsolutePath(), Project.getProjectFileName()).getPath()));
        assertEquals(null, ProjectManager.getDefault().getPortfolio());
    }
}
