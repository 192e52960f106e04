package com.sun.rave.project;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Node;
import org.openide.nodes.NodeOperation;
import org.openide.util.UserCancelException;

/**
 * Test helper: the node operations the tests run with (registered in META-INF/services ahead of
 * the platform's, whose property sheet is a modal dialog). Shown property sheets are recorded.
 */
public class TestNodeOperation extends NodeOperation {

    public static final List<Node[]> propertySheets = new ArrayList<Node[]>();

    public boolean customize(Node n) {
        return false;
    }

    public void explore(Node n) {
    }

    public void showProperties(Node n) {
        showProperties(new Node[] {n});
    }

    public void showProperties(Node[] n) {
        propertySheets.add(n);
    }

    public Node[] select(String title, String rootTitle, Node root, org.openide.nodes.NodeAcceptor acceptor,
            java.awt.Component top) throws UserCancelException {
        throw new UserCancelException();
    }
}
