package com.sun.rave.project;

import org.openide.util.NbBundle;

/**
* <p>Enumerated constants identifying a <code>RAVE project</code> explorer view.</p>
*
*/
public class ExplorerView {

    /**
     * The localized label, which is also what toString() returns.
     */
    private final String name;
        
    /**
     * Private, so the three constants below are the only instances and can be compared with ==.
     */
    private ExplorerView(String name) {
        this.name = name;
    }
    public String toString() {
        return name;
    }

    /**
    <p> Physical File view (the "classic" view). </p>
    */
    public final static ExplorerView FILESYSTEM = new ExplorerView(NbBundle.getMessage(ExplorerView.class, "LBL_Physical"));
    
    /**
    <p>Logical Item view (abridged logical view -- summary level view). </p>
    */
    public final static ExplorerView LOGICAL_SPARSE = new ExplorerView(NbBundle.getMessage(ExplorerView.class, "LBL_Summary"));
    
    /**
    <p>Logical Item view (full logical view -- detailed view). </p>
    */
    public final static ExplorerView LOGICAL_FULL =  new ExplorerView(NbBundle.getMessage(ExplorerView.class, "LBL_Detailed"));

}
