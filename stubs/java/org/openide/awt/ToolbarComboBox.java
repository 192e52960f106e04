/*
 * Stand-in for the IDE host's ToolbarComboBox: a toolbar combo box of actions. It lists the added
 * actions by name, and choosing one performs it.
 */
package org.openide.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.openide.util.actions.CallableSystemAction;

public class ToolbarComboBox extends JComboBox {

    /** True while addAction runs, so that selecting the first entry performs nothing. */
    private boolean adding = false;

    public ToolbarComboBox() {
        setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                String name = (value == null) ? null : Actions.cutAmpersand(((CallableSystemAction)value).getName());
                return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
            }
        });
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CallableSystemAction action = (CallableSystemAction)getSelectedItem();
                if (!adding && action != null) {
                    action.actionPerformed(evt);
                }
            }
        });
    }

    /** As wide as its longest entry, not stretched across the toolbar. */
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /** Adds the action as the last entry. */
    public void addAction(CallableSystemAction action) {
        adding = true;
        try {
            addItem(action);
        } finally {
            adding = false;
        }
    }
}
