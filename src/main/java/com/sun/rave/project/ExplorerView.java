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
     * Filled by the first constant's initializer and reused by the other two.
     */
    static Class explorerViewClass;
    
    /**
    <p> Physical File view (the "classic" view). </p>
    */
    public final static ExplorerView FILESYSTEM = new ExplorerView(NbBundle.getMessage(explorerViewClass == null ? (explorerViewClass = classForName("com.sun.rave.project.ExplorerView")) : explorerViewClass, "LBL_Physical"));
    
    /**
    <p>Logical Item view (abridged logical view -- summary level view). </p>
    */
    public final static ExplorerView LOGICAL_SPARSE = new ExplorerView(NbBundle.getMessage(explorerViewClass == null ? (explorerViewClass = classForName("com.sun.rave.project.ExplorerView")) : explorerViewClass, "LBL_Summary"));
    
    /**
    <p>Logical Item view (full logical view -- detailed view). </p>
    */
    public final static ExplorerView LOGICAL_FULL =  new ExplorerView(NbBundle.getMessage(explorerViewClass == null ? (explorerViewClass = classForName("com.sun.rave.project.ExplorerView")) : explorerViewClass, "LBL_Detailed"));

    /**
     * @param name the name of the class
     * @return the class represented by name
     */
    static Class classForName(String name) {
        try {
        return Class.forName(name);
        } catch (ClassNotFoundException e) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
