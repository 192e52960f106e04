/*
 * Represents a recognized project file and adds a save cookie that saves the project model rather
 * than the file. If this object is the current portfolio's own file, the portfolio is saved.
 * Otherwise, each project in that portfolio whose file is this object is committed and then saved.
 * When there is no portfolio, saving does nothing.
 */
package com.sun.rave.project;

import com.sun.rave.project.model.Portfolio;
import com.sun.rave.project.model.Project;

import org.openide.ErrorManager;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.nodes.CookieSet;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;

public class ProjectFileDataObject extends MultiDataObject {
  public  ProjectFileDataObject (FileObject pf,ProjectFileDataLoader loader) throws DataObjectExistsException{
    super (pf,loader);
    // This runs after the super call because the cookie set exists only once the data object is
    // constructed.
    init();
  }
  private void init() {
    CookieSet cookies = getCookieSet(); // Cookie Manager for this DataObject
    cookies.add (new ProjectSavePerformer()); // saves the portfolio or the matching project
  }

  public HelpCtx getHelpCtx () {
    return HelpCtx.DEFAULT_HELP;
  }
  
  protected Node createNodeDelegate (){
    return new ProjectFileDataNode (this);
  }

  private class ProjectSavePerformer implements SaveCookie{
    ProjectSavePerformer(){}
    public void save(){
      ProjectUtil.println("ProjectSavePerformer saving project..." + ProjectFileDataObject.this);
      ProjectManager pm = ProjectManager.getDefault();
      Portfolio portfolio  = pm.getPortfolio();
      if (portfolio != null){
        // Matching is by reference identity, so only the same data object instance counts.
        if (portfolio.getProjectFileDataObject() == ProjectFileDataObject.this){
          try{
            portfolio.save();
          }catch(Exception e){
            // Save failures are reported and not rethrown.
            ErrorManager.getDefault().notify(e);
          }
        }else{
          Project [] projects = portfolio.getProjects();
          // The loop does not stop at the first match, so every project sharing this file is
          // saved.
          for (int i=0;i< projects.length;i++){
            if (projects[i].getProjectFileDataObject() == ProjectFileDataObject.this){
              try{
                // The commit event is fired before the project is saved.
                Portfolio.fireProjectStateCommit(projects[i]);
                projects[i].save();
              }catch(Exception e){
                ErrorManager.getDefault().notify(e);
              }
            }
          }
        }
      }
    }
  }
}
