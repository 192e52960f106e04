package com.sun.rave.project;

import java.lang.reflect.InvocationTargetException;

import org.openide.ErrorManager;
import org.openide.loaders.DataNode;
import org.openide.nodes.Children;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.NbBundle;

public class ProjectFileDataNode extends DataNode {

  /** Create a leaf node for a specified project file.
  *
  * @param obj the project file data object
  */
  public ProjectFileDataNode(ProjectFileDataObject obj) {
    this(obj, Children.LEAF);
  }

  /** Create a node for a specified project file with the given children.
  *
  * @param obj the project file data object
  * @param ch the children of this node
  */
  public ProjectFileDataNode(ProjectFileDataObject obj, Children ch) {
    super(obj, ch);
    // Resource path is given without a file extension.
    setIconBase("com/sun/rave/project/resources/rave");
  }

  protected ProjectFileDataObject getProjectFileDataObject() {
    return (ProjectFileDataObject) getDataObject();
  }


  /**
   * Project files cannot be renamed from this node.
   */
  public boolean canRename() {     // for project portfolio file
    return false;
  }

  /**
   * Project files cannot be deleted from this node.
   */
  public boolean canDestroy() {     // for project portfolio file
    return false;
  }


  protected Sheet createSheet() {
    Sheet sheet = super.createSheet();
    Sheet.Set props = sheet.get(Sheet.PROPERTIES);

    // The inherited sheet may lack a properties set, so one is created to hold NameProp.
    if (props == null) {
      props = Sheet.createPropertiesSet();
      sheet.put(props);
    }

    // If building the property fails, the failure is only logged and the sheet is returned without
    // it.
    try {
      props.put(new NameProp());
    } catch (Exception e) {
      ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
      ProjectUtil.println("createSheet exception: " + e);
    }

    return sheet;
  }


  /**
   * Labels are looked up once, when the class loads, and shared by every NameProp.
   */
  public static final String nameString = NbBundle.getMessage(ProjectFileDataNode.class,
      "LBL_ProjFileNameLabel"); // NOI18N
  public static final String descString = NbBundle.getMessage(ProjectFileDataNode.class,
      "LBL_ProjFileShortDesc"); // NOI18N

  /** Read-only property exposing the node's name.
  */
  class NameProp extends PropertySupport.ReadOnly {
    /**
     * Keyed by PROP_NAME, so it takes the place of the inherited name property and is read-only.
     */
    public NameProp() {
      super(DataNode.PROP_NAME, String.class,
          nameString, descString);
    }

    public Object getValue() throws InvocationTargetException {
      // Read from the node each time, so it follows the current name.
      return (ProjectFileDataNode.this.getName());
    }

  } // end NameProp

}
