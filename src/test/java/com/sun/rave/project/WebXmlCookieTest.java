/*
 * Checks that WebXmlCookie.getBaseBean rewrites web.xml to match the resources that the project's
 * EjbDataSourceCookie requests and the project's start page, and leaves the file alone once it
 * already matches. The test writes a descriptor with stale and duplicate references and two
 * welcome files, then syncs and reads the file back. A descriptor without a welcome list is synced
 * as well.
 */
package com.sun.rave.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.rave.project.model.Project;
import com.sun.rave.project.model.WebAppProject;
import com.sun.rave.project.model.WebXmlCookie;

import java.io.File;

import org.junit.Test;
import org.netbeans.modules.j2ee.deployment.devmodules.spi.RequestedEjbResource;
import org.netbeans.modules.j2ee.deployment.devmodules.spi.RequestedJdbcResource;

/** web.xml is kept in step with the resources the project requests and with its start page. */
public class WebXmlCookieTest extends BuildTestCase {

    static int count(String s, String part) {
        // Counts occurrences by splitting: limit -1 keeps trailing empty pieces, so the piece
        // count minus one is the number of matches. For example, "a<x>b<x>" split on "<x>" gives
        // "a", "b", "" and so 2. part is a regular expression; the patterns passed here have no
        // special characters.
        return s.split(part, -1).length - 1;
    }

    @Test
    public void webXmlFollowsTheRequestedResourcesAndTheStartPage() throws Exception {
        Project p = newProject("Ledger");
        // The requested resources: one JDBC data source and one session EJB.
        p.getCookieSet().add(new EjbDataSourceCookie() {
            public RequestedEjbResource[] getProjectDataSourceInfo(Project project) {
                return new RequestedEjbResource[] {
                    new RequestedJdbcResource("jdbc/Orders"),
                    new RequestedEjbResource("ejb/Cart", "Session", "shop.CartHome", "shop.Cart")
                };
            }
        });
        File webXml = new File(p.getAbsolutePath(), "src/web/WEB-INF/web.xml");
        // One resource-ref element, with the name to be filled in by String.format.
        String ref = "<resource-ref><res-ref-name>%s</res-ref-name><res-type>javax.sql.DataSource</res-type>"
                + "<res-auth>Container</res-auth></resource-ref>";
        // The file starts out of step: jdbc/Old and ejb/Gone are not requested, jdbc/Orders
        // appears twice, and there are two welcome files.
        write(webXml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<web-app version=\"2.4\" "
                + "xmlns=\"http://java.sun.com/xml/ns/j2ee\"><welcome-file-list>"
                + "<welcome-file>index.jsp</welcome-file><welcome-file>faces/Page1.jsp</welcome-file>"
                + "</welcome-file-list>" + String.format(ref, "jdbc/Old") + String.format(ref, "jdbc/Orders")
                + String.format(ref, "jdbc/Orders") + "<ejb-ref><ejb-ref-name>ejb/Gone</ejb-ref-name>"
                + "<ejb-ref-type>Session</ejb-ref-type><home>a.H</home><remote>a.R</remote></ejb-ref></web-app>");
        ((WebAppProject)p).setStartPage("Home.jsp");

        WebXmlCookie cookie = (WebXmlCookie)p.getCookie(WebXmlCookie.class);
        // The sync runs when the bean is fetched; the assertions read the file, so it must be
        // written back to disk.
        cookie.getBaseBean();

        String xml = read(webXml);
        assertFalse(xml, xml.contains("jdbc/Old"));
        assertEquals(xml, 1, count(xml, "<res-ref-name>jdbc/Orders</res-ref-name>"));
        assertFalse(xml, xml.contains("ejb/Gone"));
        assertTrue(xml, xml.contains("<ejb-ref-name>ejb/Cart</ejb-ref-name>"));
        assertTrue(xml, xml.contains("<home>shop.CartHome</home>"));
        // The welcome list is reduced to one entry, with the faces/ prefix on the start page.
        assertEquals(xml, 1, count(xml, "<welcome-file>"));
        assertTrue(xml, xml.contains("<welcome-file>faces/Home.jsp</welcome-file>"));

        // in step now: not written again
        long time = webXml.lastModified() - 10000;
        // The file is back-dated by ten seconds, so any rewrite would move its time forward and
        // fail the check below.
        webXml.setLastModified(time);
        cookie.getBaseBean();
        assertEquals(time, webXml.lastModified());

        // a descriptor without a welcome list is synced all the same and gets none
        write(webXml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<web-app version=\"2.4\" "
                + "xmlns=\"http://java.sun.com/xml/ns/j2ee\">" + String.format(ref, "jdbc/Old") + "</web-app>");
        // The stale reference is dropped and the requested one added, but no welcome list is
        // created.
        cookie.getBaseBean();
        xml = read(webXml);
        assertFalse(xml, xml.contains("jdbc/Old") || xml.contains("welcome-file"));
        assertTrue(xml, xml.contains("<res-ref-name>jdbc/Orders</res-ref-name>"));
    }
}
