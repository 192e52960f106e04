package com.sun.rave.project;

import com.sun.rave.project.model.GenericItem;

import org.openide.nodes.Node;

/**
 * Cookie of a node that shows a project item, such as a library reference or
 * the project behind the References node. Actions use it to reach the item.
 */
public interface ItemCookie extends Node.Cookie {

    /**
     * @return the project item the node shows.
     */
    public GenericItem getItem();
}
