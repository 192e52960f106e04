/*
 * Stand-in for the IDE's J2EE deployment support: a requested JDBC data source, which web.xml
 * declares as a javax.sql.DataSource resource-ref. It is a RequestedEjbResource because the
 * module's EjbDataSourceCookie hands data sources out as RequestedEjbResource[]; it has no home
 * or remote interface.
 */
package org.netbeans.modules.j2ee.deployment.devmodules.spi;

public class RequestedJdbcResource extends RequestedEjbResource {

    public RequestedJdbcResource(String resourceName) {
        super(resourceName, null, null, null);
    }
}
