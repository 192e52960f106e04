package com.sun.rave.project.model;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The class loader of a project: loads classes and resources from the
 * project's class path entries (its mounted roots, package roots and build
 * output), which can be appended and removed while the project is open.
 * <p>
 * The entries are searched after the parent loader, in the order they were
 * appended. Classes already loaded stay loaded when their entry is removed.
 */
public class ProjectClassLoader extends ClassLoader {
    
    /** The class path entries, each at most once. */
    private Vector urls = new Vector(5);
    
    /** Loader over the current entries; rebuilt after the entries change. */
    private URLClassLoader loader = null;
    
    /**
     * Creates a new instance of ProjectClassLoader.
     *
     * @param parent The loader asked first.
     */
    public ProjectClassLoader(ClassLoader parent) {
        super(parent);
    }
    
    /**
     * Add an entry at the end of the class path. An entry already present is
     * not added again.
     *
     * @param url A directory or jar URL.
     */
    public synchronized void appendURL(URL url) {
        if (!urls.contains(url)) {
            urls.add(url);
            loader = null;
        }
    }
    
    /**
     * Remove an entry from the class path.
     *
     * @param url The entry as it was appended.
     */
    public synchronized void removeURL(URL url) {
        if (urls.remove(url)) {
            loader = null;
        }
    }
    
    private synchronized URLClassLoader getLoader() {
        if (loader == null) {
            loader = new URLClassLoader((URL[]) urls.toArray(new URL[urls.size()]), getParent());
        }
        return loader;
    }
    
    protected Class findClass(String name) throws ClassNotFoundException {
        return getLoader().loadClass(name);
    }
    
    protected URL findResource(String name) {
        return getLoader().findResource(name);
    }
    
    protected Enumeration findResources(String name) throws IOException {
        return getLoader().findResources(name);
    }
}
