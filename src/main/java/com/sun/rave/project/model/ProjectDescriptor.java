package com.sun.rave.project.model;

/**
 * Describes a project by its project file, without opening it: the entries of
 * the recently used projects list, the templates of the new project dialog and
 * the descriptor of an open project (see <code>ProjectFolder.getDescriptor</code>).
 * <p>
 * The name is the path of the project file.
 */
public class ProjectDescriptor extends GenericItem {
    
    /** The path of the described file. */
    private String absolutePath = null;
    
    /**
     * Creates a new instance of ProjectDescriptor.
     *
     * @param name The path of the project file.
     * @param project The open project described, null when it is not open.
     */
    public ProjectDescriptor(String name, Project project) {
        super(name, project);
        this.absolutePath = name;
    }
    
    /**
     * Return the path of the described file: the name, unless another path
     * was set.
     *
     * @return The path.
     */
    public String getAbsolutePath() {
        return absolutePath;
    }
    
    /**
     * Set the path of the described file.
     *
     * @param path The path.
     */
    public void setAbsolutePath(String path) {
        this.absolutePath = path;
    }
}
