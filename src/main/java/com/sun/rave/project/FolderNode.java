package com.sun.rave.project;

import com.sun.rave.project.model.GenericItem;

import java.io.File;

import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;

/**
 * <p>This <code>Node</code> displays project folder hierarchies using
 * Rave-specific information, such as project item names and help IDs.</p>
 *
 */
public class FolderNode extends FilterNode {
    
    /**
     * Each entry holds a folder path relative to the project root, the node help ID and the
     * property sheet help ID. Only these four folders get context help.
     */
    private static final Object [] idMap = {
        new Object [] {"src", "projrave_ui_elements_project_nav_src_node",
        "projrave_ui_elements_project_nav_node_prop_sheets_src_node_props"},
        new Object [] {"project-data", "projrave_ui_elements_project_nav_project_data_node",
        "projrave_ui_elements_project_nav_node_prop_sheets_project_data_node_props"},
        new Object [] {"build", "projrave_ui_elements_project_nav_build_node",
        "projrave_ui_elements_project_nav_node_prop_sheets_build_node_props"},
        new Object [] {"dist", "projrave_ui_elements_project_nav_dist_node",
        "projrave_ui_elements_project_nav_node_prop_sheets_dist_node_props"},
    };
    
    /** Creates a new instance of FolderNode */
    public FolderNode(Node original) {
        // FolderChildren turns subdirectories into FolderNodes as well, so the whole tree keeps
        // this behaviour.
        super(original, new FolderChildren(original));
    }
    
    public Node cloneNode() {
        return new FolderNode(getOriginal());
    }

    /**
     * <p>Returns the node name; when it is missing or empty, the name of the
     * matching project item is used instead, if there is one.</p>
     */
    public String getDisplayName() {
        String internalName = super.getName();
        if(internalName == null || internalName.equals("")) {
            DataObject dObj = getCookie(DataObject.class);
            GenericItem item = ProjectFileSystem.getInstance().findProjectItem(dObj);
            if(item != null) {
                internalName = item.getName();
            }
        }
        return internalName;
    }

    /**
     * Returns null for any folder other than the mapped ones. On a match it also stores the
     * property sheet help ID as propertiesHelpID.
     */
    public HelpCtx getHelpCtx() {
        HelpCtx helpContext = null;
        // Rave - retrieve the context-specific help ID
        ProjectManager.getInstance().getCurrentProject();   
        DataObject dataObj = getCookie(DataObject.class);
        if (dataObj != null) {
            File nodePath = FileUtil.toFile(dataObj.getPrimaryFile());
            // The current project is looked up on each call, so the result follows the project
            // that is current at that time.
            File projRoot = new File(ProjectManager.getInstance().getCurrentProject().getAbsolutePath());
            for (int i = 0; i < idMap.length; i++) {
                Object [] map = (Object []) idMap[i];
                File test = new File(projRoot, (String) map[0]);
                // The comparison is on the whole path, so a nested folder named src does not
                // match.
                if (nodePath.equals(test)) {
                    setValue("propertiesHelpID", (String) map[2]);
                    helpContext = new HelpCtx((String) map[1]);
                    break;
                }
            }
        }
        return helpContext;
    }

}
