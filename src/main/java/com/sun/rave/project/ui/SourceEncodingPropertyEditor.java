package com.sun.rave.project.ui;

import com.sun.rave.project.ProjectManager;
import com.sun.rave.project.model.WebAppProject;

import java.beans.PropertyEditorSupport;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TreeSet;

/**
 * Property editor displays the source encoding
 */
public class SourceEncodingPropertyEditor extends PropertyEditorSupport  {
    /**
     * Shared by all instances and filled once, on the first getTags call.
     */
    private static String[] orderedTags = null;
    /**
     * Candidate names including aliases. Only those this JVM accepts are offered.
     */
    private String[] tags = {
        "IBM037", "CP037", "EBCDIC-CP-US", "EBCDIC-CP-CA", "EBCDIC-CP-NL", "EBCDIC-CP-WT",
        "IBM277", "CP277", "EBCDIC-CP-DK", "EBCDIC-CP-NO", "IBM278", "CP278", "EBCDIC-CP-FI",
        "EBCDIC-CP-SE", "IBM280", "CP280", "EBCDIC-CP-IT", "IBM284", "CP284", "EBCDIC-CP-ES",
        "IBM285", "CP285", "EBCDIC-CP-GB", "IBM297", "CP297", "EBCDIC-CP-FR", "IBM424",
        "CP424", "EBCDIC-CP-HE", "IBM500", "CP500", "EBCDIC-CP-CH", "EBCDIC-CP-BE", "IBM870",
        "CP870", "EBCDIC-CP-ROECE", "EBCDIC-CP-YU", "IBM871", "CP871", "EBCDIC-CP-IS",
        "IBM918", "CP918", "EBCDIC-CP-AR2", "GB2312", "EUC-JP", "EUCJIS", "ISO-2022-JP", "JIS",
        "SHIFT_JIS", "SJIS", "BIG5", "EUC-KR", "ISO-2022-KR", "KOI8-R", "ISO-8859-1",
        "LATIN1", "L1", "IBM819", "CP819", "ISO-8859-2", "LATIN2", "L2", "ISO-8859-3",
        "LATIN3", "L3", "ISO-8859-4", "LATIN4", "L4", "ISO-8859-5", "CYRILLIC", "ISO-8859-6",
        "ISO-8859-7", "GREEK", "GREEK8", "ISO-8859-8", "HEBREW", "ISO-8859-9", "LATIN5", "L5",
        "ASCII", "US-ASCII", "ISO646-US", "IBM367", "CP367", "UTF-8",
        };
    
    private ProjectManager PM = ProjectManager.getInstance();
    
    /** @return the current textual representation */
    public Object getValue() {
        // Assumes the current project is a WebAppProject; any other type fails the cast.
        WebAppProject project = (WebAppProject)PM.getCurrentProject();
        return project.getSourceEncoding();
    }
    
    /**
     * Produce a human-editable string representing the property
     * @return the current textual representation
     */
    public String getAsText() {
        return (String)getValue();
    }
    public String getJavaInitializationString() {
        return getAsText();
    }
    /** Parse the human-editable string, and use it to modify the property
     * @param text Text representing the property, to be used to change its
     *        value
     */
    public void setAsText(String text) throws IllegalArgumentException {
        WebAppProject project = (WebAppProject)PM.getCurrentProject();
        // A null value falls back to UTF-8.
        if (text == null) text = "UTF-8";
            project.setSourceEncoding(text);            

    }
    
    /** Return the possible values. Note that this is often not a complete list.
     * @return array of possible values
     */
    public String[] getTags() {
        if (orderedTags == null) {
            // ignore tag encodings which are not supported in this jvm
            TreeSet ts = new TreeSet();
            for (int i=0; i<tags.length; i++) {
                String tag = tags[i];
                // Empty stream: only the charset lookup is tested, nothing is read.
                ByteArrayInputStream stream = new ByteArrayInputStream(new byte[0]);
                try {
                    // The constructor throws UnsupportedEncodingException, an IOException, for
                    // names this JVM does not support.
                    new InputStreamReader(stream, tag);
                } catch (IOException exc) {
                    continue;
                }
                // TreeSet sorts the names alphabetically and drops duplicates.
                ts.add(tag);
            }
            orderedTags = (String [])ts.toArray(new String[0]);   
        }
    return orderedTags;
    }
    
}
