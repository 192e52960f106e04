/*
 * A GenericItem subtype with no added state or behavior; its constructor just forwards name and
 * parent.
 */
package com.sun.rave.project.model;

public class Profile extends GenericItem {
    
    public Profile(String name, GenericItem parent) {
        super(name, parent);
    }
}
