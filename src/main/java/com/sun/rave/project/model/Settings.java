/*
 * Thin wrapper over a single Properties table of string name/value pairs.
 */
package com.sun.rave.project.model;

import java.util.Properties;

public class Settings {
    Properties props = new Properties();
    
    // --------------------------------------
    // Services
    
    public Properties getProperties() {
        // Returns the live table, so changes made through it show up in getValue.
        return props;
    }
    
    public void setValue(String name, String value) {
        // A null name or value throws NullPointerException from the underlying Hashtable.
        props.setProperty(name, value);
    }
    
    public void remove(String name) {
        props.remove(name);
    }
    
    public String getValue(String name) {
        return props.getProperty(name);
    }
    
    /**
     * The default applies only when the name is absent.
     */
    public String getValue(String name, String defaultValue) {
        String val = props.getProperty(name);
        if (val == null)
            val = defaultValue;
        return val;
    }
}
