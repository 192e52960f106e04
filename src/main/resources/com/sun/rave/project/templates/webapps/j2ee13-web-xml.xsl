<?xml version="1.0" encoding="UTF-8"?>
<!--
  web.xml of the war for a J2EE 1.3 server: the project's Servlet 2.4 web.xml
  rewritten as a Servlet 2.3 one (DOCTYPE instead of the schema, no namespace,
  elements in the order of the 2.3 DTD, taglib out of jsp-config, elements that
  2.3 lacks dropped).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:output method="xml" encoding="UTF-8" indent="yes"
        doctype-public="-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN"
        doctype-system="http://java.sun.com/dtd/web-app_2_3.dtd"/>

    <xsl:strip-space elements="*"/>

    <!-- web-app: its children in the order of the 2.3 DTD -->
    <xsl:template match="/*">
        <web-app>
            <xsl:apply-templates select="*[local-name()='icon'][1]"/>
            <xsl:apply-templates select="*[local-name()='display-name'][1]"/>
            <xsl:apply-templates select="*[local-name()='description'][1]"/>
            <xsl:apply-templates select="*[local-name()='distributable']"/>
            <xsl:apply-templates select="*[local-name()='context-param']"/>
            <xsl:apply-templates select="*[local-name()='filter']"/>
            <xsl:apply-templates select="*[local-name()='filter-mapping']"/>
            <xsl:apply-templates select="*[local-name()='listener']"/>
            <xsl:apply-templates select="*[local-name()='servlet']"/>
            <xsl:apply-templates select="*[local-name()='servlet-mapping']"/>
            <xsl:apply-templates select="*[local-name()='session-config']"/>
            <xsl:apply-templates select="*[local-name()='mime-mapping']"/>
            <xsl:apply-templates select="*[local-name()='welcome-file-list']"/>
            <xsl:apply-templates select="*[local-name()='error-page']"/>
            <xsl:apply-templates select="*[local-name()='taglib']
                | *[local-name()='jsp-config']/*[local-name()='taglib']"/>
            <xsl:apply-templates select="*[local-name()='resource-env-ref']"/>
            <xsl:apply-templates select="*[local-name()='resource-ref']"/>
            <xsl:apply-templates select="*[local-name()='security-constraint']"/>
            <xsl:apply-templates select="*[local-name()='login-config']"/>
            <xsl:apply-templates select="*[local-name()='security-role']"/>
            <xsl:apply-templates select="*[local-name()='env-entry']"/>
            <xsl:apply-templates select="*[local-name()='ejb-ref']"/>
            <xsl:apply-templates select="*[local-name()='ejb-local-ref']"/>
        </web-app>
    </xsl:template>

    <!-- servlet and filter: icon, name, display-name and description come first -->
    <xsl:template match="*[local-name()='servlet' or local-name()='filter']">
        <xsl:element name="{local-name()}">
            <xsl:apply-templates select="*[local-name()='icon'][1]"/>
            <xsl:apply-templates select="*[local-name()='servlet-name' or local-name()='filter-name']"/>
            <xsl:apply-templates select="*[local-name()='display-name'][1]"/>
            <xsl:apply-templates select="*[local-name()='description'][1]"/>
            <xsl:apply-templates select="*[not(local-name()='icon' or local-name()='servlet-name'
                or local-name()='filter-name' or local-name()='display-name'
                or local-name()='description')]"/>
        </xsl:element>
    </xsl:template>

    <!-- context-param and init-param: the description comes last -->
    <xsl:template match="*[local-name()='context-param' or local-name()='init-param']">
        <xsl:element name="{local-name()}">
            <xsl:apply-templates select="*[local-name()='param-name']"/>
            <xsl:apply-templates select="*[local-name()='param-value']"/>
            <xsl:apply-templates select="*[local-name()='description'][1]"/>
        </xsl:element>
    </xsl:template>

    <!-- env-entry: the value comes before the type -->
    <xsl:template match="*[local-name()='env-entry']">
        <env-entry>
            <xsl:apply-templates select="*[local-name()='description'][1]"/>
            <xsl:apply-templates select="*[local-name()='env-entry-name']"/>
            <xsl:apply-templates select="*[local-name()='env-entry-value']"/>
            <xsl:apply-templates select="*[local-name()='env-entry-type']"/>
        </env-entry>
    </xsl:template>

    <!-- listener: only its class -->
    <xsl:template match="*[local-name()='listener']">
        <listener>
            <xsl:apply-templates select="*[local-name()='listener-class']"/>
        </listener>
    </xsl:template>

    <!-- filter-mapping: 2.3 has no dispatcher -->
    <xsl:template match="*[local-name()='dispatcher']"/>

    <!-- any other element: the same element without the namespace -->
    <xsl:template match="*">
        <xsl:element name="{local-name()}">
            <xsl:apply-templates select="@*[namespace-uri()='']|node()"/>
        </xsl:element>
    </xsl:template>

    <xsl:template match="@*|text()|comment()">
        <xsl:copy/>
    </xsl:template>

</xsl:stylesheet>
