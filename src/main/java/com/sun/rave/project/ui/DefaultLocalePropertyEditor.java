package com.sun.rave.project.ui;

import com.sun.rave.project.settings.panels.ProjConfigLocale;

/**
 * Custom property editor for Project Locale Default Language
 * that extends {@link BaseL10NPopertyEditor}
 *
 */
public class DefaultLocalePropertyEditor extends BaseL10NPopertyEditor {
        
    public Object getValue() {
        return 
           ((ProjConfigLocale)getCustomEditor()).getProjectDefaultLocale();
    }

    public void setValue(Object val) {
        if (val == null) {
            // Null falls back to the customizer's current locale. getCustomEditor may rebuild the
            // shared customizer.
            val = ((ProjConfigLocale)getCustomEditor()).getProjectDefaultLocale();
        }
        
        project.setProjectDefaultLocale((String) val);
    }

}
