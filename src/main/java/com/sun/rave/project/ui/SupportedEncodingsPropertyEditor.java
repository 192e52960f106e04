/*
 * Links the project's supported-encodings property to the ProjConfigLocale panel: values are read
 * from the panel and written to the project.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.settings.panels.ProjConfigLocale;

/**
 * GUI editor for Supported Encodings property of a project.
 */
public class SupportedEncodingsPropertyEditor extends BaseL10NPopertyEditor {
    
    public Object getValue() {
        return ((ProjConfigLocale)getCustomEditor()).getProjectSupportedEncodings();
    }
    
    public void setValue(Object val) {
        // Null means the value was not edited, so the panel's current encodings are stored
        // instead.
        if (val == null) { // didn't touch
            val = ((ProjConfigLocale)getCustomEditor()).getProjectSupportedEncodings();
        }
        project.setSupportedEncodings((String) val);
    }
    
}
