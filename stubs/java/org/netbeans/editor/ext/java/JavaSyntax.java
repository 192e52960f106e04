/*
 * Stand-in for the Java editor library's JavaSyntax: its keyword lookup only, which the new web
 * form wizard uses to reject page names that are Java keywords.
 */
package org.netbeans.editor.ext.java;

import javax.lang.model.SourceVersion;

public class JavaSyntax {

    /**
     * Returns the keyword spelled by the len characters of buffer from offset, or null if they
     * spell no Java keyword (true, false and null count as keywords).
     */
    public static String matchKeyword(char[] buffer, int offset, int len) {
        String word = new String(buffer, offset, len);
        return SourceVersion.isKeyword(word) ? word : null;
    }
}
