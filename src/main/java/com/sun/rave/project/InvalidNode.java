package com.sun.rave.project;

import com.sun.rave.project.model.GenericItem;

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
	setDefaultAction(SystemAction.get(propertiesActionClass == null ? (propertiesActionClass = classLiteral("org.openide.actions.PropertiesAction")) /* NOI18N */ : propertiesActionClass));
	// retrieve the name of the item
	setName(model.getName());
	// With a null annotation the bundle's LBL_MissingResource text is used, so display name and
	// tooltip always carry an annotation.
	if (annotation == null)
	    annotation = NbBundle.getMessage(invalidNodeClass == null ? (invalidNodeClass = classLiteral("com.sun.rave.project.InvalidNode")) /* NOI18N */ : invalidNodeClass, "LBL_MissingResource");
	// The display name is the item name, one space, then the annotation.
	setDisplayName(model.getName()+" "+annotation);
	setShortDescription(annotation);
    }

    protected SystemAction[] createActions() {
	// The null entry is shown as a separator between Tools and Properties.
	return new SystemAction[] {
	    SystemAction.get(toolsActionClass == null ? (toolsActionClass = classLiteral("org.openide.actions.ToolsAction")) /* NOI18N */ : toolsActionClass),
	    null,
	    SystemAction.get(propertiesActionClass == null ? (propertiesActionClass = classLiteral("org.openide.actions.PropertiesAction")) /* NOI18N */ : propertiesActionClass),
	};
    }

    public HelpCtx getHelpCtx() {
	return HelpCtx.DEFAULT_HELP;
    }
    static Class propertiesActionClass;
    static Class invalidNodeClass;
    static Class toolsActionClass;
    /**
     * Looks up a class by name on first use; a missing class becomes NoClassDefFoundError with the
     * original exception as cause.
     */
    static Class classLiteral(String s) { try { return Class.forName(s); } catch (ClassNotFoundException cnfe) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe); } }
}
