/*
 * Offers one popup menu item that switches the project explorer between the sparse and full
 * logical views, relabels the item after each switch and refreshes the explorer.
 */
package com.sun.rave.project.actions;

import com.sun.rave.project.ExplorerView;
import com.sun.rave.project.ProjectExplorer;

import javax.swing.JMenuItem;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Toggles the project explorer between its sparse and full logical views.
 */    
public class ChangeViewAction extends CallableSystemAction {
    private final String logicalViewLabel =
	NbBundle.getMessage(ChangeViewAction.class, "LBL_ShowLogicalView");

    private final String fileSystemViewLabel =
	NbBundle.getMessage(ChangeViewAction.class, "LBL_ShowFileSystemView");
    
    private JMenuItem toggle;
    
    public ChangeViewAction() {
	// The item starts with the file-system label and has this action as its listener, so choosing
	// it runs performAction.
	toggle = new JMenuItem(fileSystemViewLabel);
	toggle.setText(fileSystemViewLabel);
        toggle.addActionListener(this);
    }
    
    public JMenuItem getPopupPresenter() {
        return toggle;
    }
    
    public void performAction() {
	ProjectExplorer pe = ProjectExplorer.getDefault();
	ExplorerView view = pe.getView();
	ExplorerView newView = null;
	
	// Any view other than the sparse one, including no view at all, switches to sparse; the item
	// text changes along with the view just chosen.
	if (view == ExplorerView.LOGICAL_SPARSE) {
	    newView = ExplorerView.LOGICAL_FULL;
	    toggle.setText(logicalViewLabel);
	} else {
	    newView = ExplorerView.LOGICAL_SPARSE;
	    toggle.setText(fileSystemViewLabel);
	}
	pe.setView(newView);
	pe.update();
	
	return;
    }
    
    public String getName() {
	return logicalViewLabel;
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
}
