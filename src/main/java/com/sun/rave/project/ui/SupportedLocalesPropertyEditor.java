/*
 * Links the project's supported-locales property to the ProjConfigLocale panel: values are read
 * from the panel and written to the project.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.settings.panels.ProjConfigLocale;

/**
 *  GUI editor for Supported Locales property of a project.
 */
public class SupportedLocalesPropertyEditor extends BaseL10NPopertyEditor {
    
    public Object getValue() {
        return ((ProjConfigLocale)getCustomEditor()).getProjectSupportedLocales();
    }
    
    public void setValue(Object val) {
        // Null means the value was not edited, so the panel's current locales are stored instead.
        if (val == null) { // didn't touch
            val = ((ProjConfigLocale)getCustomEditor()).getProjectSupportedLocales();
        }
        project.setSupportedLocales((String) val);
    }
    
}
