package com.sun.rave.project;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;

import org.openide.ErrorManager;
import org.openide.util.Utilities;

public class ProjectFileDataLoaderBeanInfo extends SimpleBeanInfo {

  public BeanInfo[] getAdditionalBeanInfo() {
    try {
      // Adds the superclass's bean info so its properties stay visible. If introspection fails,
      // the error is reported and null is returned.
      return new BeanInfo[] { Introspector.getBeanInfo(ProjectFileDataLoader.class.getSuperclass())
      };
    } catch (IntrospectionException ie) {
      ErrorManager.getDefault().notify(ie);
    }
    return null;
  }


  /**
    * This method returns images for the bean
    * @param iconKind int value that indicates what kind of icon is being
    * requested
    * @return Image Returns an image for the bean
    */
  public Image getIcon(int iconKind) {
    Image result;

    // Every icon kind, including unknown ones, gets the same image.
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
      case BeanInfo.ICON_MONO_16x16:
        result = Utilities.loadImage("com/sun/rave/project/resources/rave.png", true);
        break;
      case BeanInfo.ICON_MONO_32x32:
      case BeanInfo.ICON_COLOR_32x32:
      default:
        result = Utilities.loadImage("com/sun/rave/project/resources/rave.png", true);
        break;
    }


    return result;
  }
}
