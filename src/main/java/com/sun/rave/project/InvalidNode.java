package com.sun.rave.project;

import com.sun.rave.project.model.GenericItem;

import org.openide.actions.PropertiesAction;
import org.openide.actions.ToolsAction;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

/** Provides visual representation of a Project object that
 * pretty much contains information about the bad state of
 * the object.
 */
public class InvalidNode extends AbstractNode {

    /** Creates a new instance of InvalidNode */
    public InvalidNode(GenericItem model, String annotation) {
	// Children.LEAF leaves the node with nothing to expand.
	super(Children.LEAF);
	// get an invalid node icon
	setIconBase("com/sun/rave/project/resources/InvalidNodeIcon"); //NOI18N
	// set the default action(properties)
	setDefaultAction(SystemAction.get(PropertiesAction.class));
	// retrieve the name of the item
	setName(model.getName());
	// With a null annotation the bundle's LBL_MissingResource text is used, so display name and
	// tooltip always carry an annotation.
	if (annotation == null)
	    annotation = NbBundle.getMessage(InvalidNode.class, "LBL_MissingResource");
	// The display name is the item name, one space, then the annotation.
	setDisplayName(model.getName()+" "+annotation);
	setShortDescription(annotation);
    }

    protected SystemAction[] createActions() {
	// The null entry is shown as a separator between Tools and Properties.
	return new SystemAction[] {
	    SystemAction.get(ToolsAction.class),
	    null,
	    SystemAction.get(PropertiesAction.class),
	};
    }

    public HelpCtx getHelpCtx() {
	return HelpCtx.DEFAULT_HELP;
    }
}
