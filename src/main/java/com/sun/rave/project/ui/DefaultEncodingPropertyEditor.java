/*
 * Edits the project's default encoding. Reading goes through the shared ProjConfigLocale
 * customizer, and writing stores the string on the current project.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.settings.panels.ProjConfigLocale;

/**
 * Custom property editor for Project Locale Default Encoding 
 * that extends {@link BaseL10NPopertyEditor}
 *
 */
public class DefaultEncodingPropertyEditor extends BaseL10NPopertyEditor {

    public DefaultEncodingPropertyEditor() {}
        
    public Object getValue() {
        return 
          ((ProjConfigLocale)getCustomEditor()).getProjectDefaultEncoding();
    }

    public void setValue(Object val) {
        if (val == null) {
            // A null value falls back to the customizer's current encoding; non-String values fail
            // the cast.
            val = ((ProjConfigLocale)getCustomEditor()).getProjectDefaultEncoding();
        }
        
        project.setProjectDefaultEncoding((String) val);
    }
    
}
