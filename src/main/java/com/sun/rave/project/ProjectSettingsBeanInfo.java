/*
 * Describes the settings bean to the JavaBeans introspector: it exposes only the default project
 * path as a property, with a localized name and hint, and supplies an icon by size.
 */
package com.sun.rave.project;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.openide.ErrorManager;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

/** 
 * This is BeanInfo for <code>ProjectSettings</code>.
 */
public class ProjectSettingsBeanInfo extends SimpleBeanInfo {

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // The constructor looks up getDefaultProjectPath and setDefaultProjectPath on
            // ProjectSettings and throws IntrospectionException if they do not match.
            PropertyDescriptor prjPath = new PropertyDescriptor(ProjectSettings.PROP_DEFAULT_PROJECT_PATH, ProjectSettings.class); //NOI18N
            prjPath.setDisplayName(NbBundle.getMessage(ProjectSettingsBeanInfo.class, "PROP_DEFAULT_PROJECT_PATH")); //NOI18N
            prjPath.setShortDescription(NbBundle.getMessage(ProjectSettingsBeanInfo.class, "HINT_DEFAULT_PROJECT_PATH")); //NOI18N
            return new PropertyDescriptor[]{prjPath};
        } catch (IntrospectionException ie) {
            ErrorManager.getDefault().notify(ie);
            // Returning null makes the Introspector fall back to its own reflection-based analysis
            // of the bean.
            return null;
        }
    }

    @Override
    public java.awt.Image getIcon(int type) {
        // Both 16x16 kinds share the PNG; every other type, including both 32x32 kinds, gets the
        // GIF.
        if (type == BeanInfo.ICON_COLOR_16x16 || type == BeanInfo.ICON_MONO_16x16) {
            return Utilities.loadImage("com/sun/rave/project/resources/rave.png", true); //NOI18N
        } else {
            return Utilities.loadImage("com/sun/rave/project/resources/rave32.gif", true); //NOI18N
        }
    }

}
