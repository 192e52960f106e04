<#if package?has_content>
package ${package};

</#if>
/**
 * Page bean of the page fragment ${name}.jspf.
 */
public class ${name} {

    /** Creates a new instance of ${name} */
    public ${name}() {
    }
}
