/*
 * Runs Export WAR from the project node with dialog answers queued in advance, then checks the war
 * it writes. choose builds the answer that fills the export dialog's file name and platform and
 * then presses OK. export runs the action on the event thread and, when asked, polls the status
 * line for the export message. The tests cover the platform's effect on web.xml, the question
 * asked before an existing file is replaced, and a context path with more than one segment.
 */
package com.sun.rave.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.rave.project.actions.ExportWarAction;
import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.WebAppProject;
import com.sun.rave.project.ui.ExportWarDialog;

import java.awt.event.ActionEvent;
import java.io.File;

import org.junit.Test;
import org.netbeans.modules.j2ee.deployment.common.api.J2EEPlatformType;
import org.openide.DialogDescriptor;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

/** J12: Export WAR builds the war for the chosen J2EE platform and copies it to the chosen file. */
public class ExportWarTest extends BuildTestCase {

    /** The answer to the export dialog: the file and platform typed in, then OK. */
    static TestDialogs.Answer choose(final File war, final J2EEPlatformType platform) {
        // TestDialogs gives each shown descriptor to the next queued answer. This answer expects
        // the export panel as the message and returns OK after filling in the panel.
        return new TestDialogs.Answer() {
            public Object answer(NotifyDescriptor d) {
                ExportWarDialog panel = (ExportWarDialog)d.getMessage();
                panel.setWarFileName(war.getPath());
                panel.setJ2EESelection(platform);
                return DialogDescriptor.OK_OPTION;
            }
        };
    }

    /** Chooses Export WAR on the project's node and waits for the export when one starts. */
    static void export(final Project p, boolean wait) throws Exception {
        // Cleared first so that an "Exported" message from an earlier export cannot end the wait
        // at once.
        StatusDisplayer.getDefault().setStatusText("");
        onEdt(new Callable() {
            public Object call() throws Exception {
                Node node = projectNode();
                // The action is bound to a lookup that holds only the project node, as that node's
                // popup menu would bind it.
                SystemAction.get(ExportWarAction.class).createContextAwareInstance(Lookups.singleton(node))
                        .actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, ""));
                return null;
            }
        });
        // Callers pass false when the queued answers cancel the export. No "Exported" message
        // comes then, so waiting would use up the whole minute.
        if (wait) {
            waitUntil(new Condition() {
                public boolean holds() {
                    return StatusDisplayer.getDefault().getStatusText().startsWith("Exported");
                }
            });
        }
    }

    @Test
    public void exportWritesTheWarForTheChosenPlatform() throws Exception {
        Project p = newProject("Market");
        File war = new File(work, "market13.war");
        // Exports for J2EE 1.3, although the new project is 1.4.
        TestDialogs.answer(choose(war, J2EEPlatformType.J2EE_13));
        export(p, true);

        String webXml = entry(war, "WEB-INF/web.xml");
        // A 1.3 web.xml declares the 2.3 DTD. webXml is passed as the message so that a failure
        // prints the file.
        assertTrue(webXml, webXml.contains("web-app_2_3.dtd"));
        assertTrue(webXml, webXml.contains("<welcome-file>faces/Page1.jsp</welcome-file>"));
        // Exporting for another platform leaves the project's own platform at 1.4.
        assertEquals(J2EEPlatformType.J2EE_14, ((WebAppProject)p).getJ2EEPlatform());
    }

    @Test
    public void anExistingFileIsReplacedOnlyAfterYes() throws Exception {
        Project p = newProject("Bazaar");
        File war = new File(work, "bazaar.war");
        // A file already at the target path makes the export ask before replacing it.
        write(war, "old");

        // No shows the export dialog again; Cancel there leaves the file alone.
        TestDialogs.answer(choose(war, J2EEPlatformType.J2EE_14));
        // The answers are used in order: the export dialog, No to the replace question, then
        // Cancel on the export dialog that is shown again.
        TestDialogs.answer(NotifyDescriptor.NO_OPTION);
        TestDialogs.answer(DialogDescriptor.CANCEL_OPTION);
        export(p, false);
        // Three descriptors were shown: the export dialog, the replace question and the export
        // dialog again.
        assertEquals(3, TestDialogs.shown.size());
        assertTrue(TestDialogs.shown.get(2).getMessage() instanceof ExportWarDialog);
        assertEquals("old", read(war));

        TestDialogs.answer(choose(war, J2EEPlatformType.J2EE_14));
        TestDialogs.answer(NotifyDescriptor.YES_OPTION);
        export(p, true);
        // version="2.4" marks the 1.4 web.xml, so after Yes the old contents were replaced.
        assertTrue(entry(war, "WEB-INF/web.xml").contains("version=\"2.4\""));
    }

    /** The build names the war after the last part of the context path. */
    @Test
    public void exportFindsTheWarOfANestedContextPath() throws Exception {
        Project p = newProject("Fair");
        ((WebAppProject)p).setContextPath("/shop/fair");
        // The build writes a war named fair, the last segment of the context path. The export
        // still has to pick up that war and copy it to the chosen file.
        File war = new File(work, "fair.war");
        TestDialogs.answer(choose(war, J2EEPlatformType.J2EE_14));
        export(p, true);
        assertTrue(war.isFile());
    }
}
