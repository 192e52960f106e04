/*
 * Filters an existing file node, keeping its behaviour, and supplies context help for the
 * project's own build file by comparing the node's file with a path under the current project's
 * root.
 */
package com.sun.rave.project;

import java.io.File;

import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;

/**
 * <p>Leaf file node that implements Rave behaviour.</p>
 */
public class FileNode extends FilterNode {
    
    public FileNode(Node original) {
        super(original);
    }

    public Node cloneNode() {
        return new FileNode(getOriginal());
    }

    /**
     * Each entry holds a path relative to the project root, the node's help ID, and the help ID
     * stored for its property sheet.
     */
    private static final Object [] idMap = {
        new Object [] {"build.xml", "projrave_ui_elements_project_nav_buildxml_node",
        "projrave_ui_elements_project_nav_node_prop_sheets_build_xml_node_props"},
    };

    public HelpCtx getHelpCtx() {
        // Stays null, the value returned, when the node has no DataObject or its file matches no
        // entry.
        HelpCtx helpContext = null;
        // Rave - retrieve the context-specific help ID
        ProjectManager.getInstance().getCurrentProject();   
        DataObject dataObj = getCookie(DataObject.class);
        if (dataObj != null) {
            File nodePath = FileUtil.toFile(dataObj.getPrimaryFile());
            File projRoot = new File(ProjectManager.getInstance().getCurrentProject().getAbsolutePath());
            for (int i = 0; i < idMap.length; i++) {
                Object [] map = (Object []) idMap[i];
                File test = new File(projRoot, (String) map[0]);
                // Only build.xml directly in the project root matches; one in a subfolder resolves
                // to a different path.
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
