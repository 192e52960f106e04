/*
 * Shows a project's references as a folder node; its children come from ReferencesChildren, one
 * node per reference. It offers actions to add a new or an existing reference. It exposes the
 * project through an ItemCookie and supplies fixed folder icons and help ids.
 */
package com.sun.rave.project;

import com.sun.rave.project.actions.AddExistingReferenceAction;
import com.sun.rave.project.actions.AddReferenceAction;
import com.sun.rave.project.model.GenericItem;
import com.sun.rave.project.model.Project;

import java.awt.Image;

import org.openide.nodes.AbstractNode;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;

public class ReferencesNode extends AbstractNode {

    private final Project model;
    /**
     * Both images are loaded once and shared by all instances; getIcon and getOpenedIcon ignore
     * the requested type and return them in place of the icons from the icon base.
     */
    private static Image folderIcon = Utilities.loadImage("com/sun/rave/project/resources/references-folder.png");
    private static Image folderOpenIcon = Utilities.loadImage("com/sun/rave/project/resources/references-folder-open.png");

    public ReferencesNode(Project projectModel) {
        super(new ReferencesChildren(projectModel));
        model = projectModel;
        // Set default icon
        setIconBase("com/sun/rave/project/resources/references-folder"); //NOI18N
        // The programmatic name is fixed, while the display name and tooltip come from the bundle.
        setName("references");
        setDisplayName(NbBundle.getMessage(ReferencesNode.class, "LBL_references_node"));
        setShortDescription(NbBundle.getMessage(ReferencesNode.class, "HINT_ReferencesNode")); //NOI18N

        // help
        setValue("propertiesHelpID", "projrave_ui_elements_project_nav_node_prop_sheets_references_node_props");    // Property sheet

        // Expose the project through an item cookie.
        getCookieSet().add(new ItemCookie() {

            public GenericItem getItem() {
                // The cookie yields the whole project as its GenericItem, not any single
                // reference.
                return model;
            }
        });
    }

    public Image getIcon(int type) {
        return folderIcon;
    }

    public Image getOpenedIcon(int type) {
        return folderOpenIcon;
    }

    protected SystemAction[] createActions() {
        // Unlike ReferenceNode's menu, this one has no separator; both entries add references.
        return new SystemAction[]{
            SystemAction.get(AddReferenceAction.class),
            SystemAction.get(AddExistingReferenceAction.class)
        };
    }

    public HelpCtx getHelpCtx() {
        // Returns a fixed help id for this node, separate from the property sheet id set in the
        // constructor.
        return new HelpCtx("projrave_ui_elements_project_nav_references_node");
    }

}
