<#if package?has_content>
package ${package};

</#if>
/**
 * Page bean of the page ${name}.jsp.
 */
public class ${name} {

    /** Creates a new instance of ${name} */
    public ${name}() {
    }
}
