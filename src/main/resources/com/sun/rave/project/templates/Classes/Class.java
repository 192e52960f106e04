<#if package?has_content>
package ${package};

</#if>
/**
 * ${name}
 */
public class ${name} {

    /** Creates a new instance of ${name} */
    public ${name}() {
    }
}
