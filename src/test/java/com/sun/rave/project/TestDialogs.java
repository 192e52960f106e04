package com.sun.rave.project;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * Test helper: the dialog displayer the tests run with (registered in META-INF/services). It never
 * blocks: every descriptor shown is recorded, and is answered with the next queued answer, or OK
 * when none is queued. An answer that is an Answer sees the descriptor first (to fill its panel)
 * and returns the value.
 */
public class TestDialogs extends DialogDisplayer {

    public interface Answer {
        Object answer(NotifyDescriptor descriptor);
    }

    public static final List<NotifyDescriptor> shown = new ArrayList<NotifyDescriptor>();
    /** The descriptors whose dialog the module closed itself (hide) while it was answered. */
    public static final List<NotifyDescriptor> hidden = new ArrayList<NotifyDescriptor>();
    private static final LinkedList<Object> answers = new LinkedList<Object>();

    public static void reset() {
        shown.clear();
        hidden.clear();
        answers.clear();
    }

    public static void answer(Object value) {
        answers.add(value);
    }

    /** The messages of the message boxes shown so far. */
    public static List<Object> messages() {
        List<Object> m = new ArrayList<Object>();
        for (NotifyDescriptor d : shown) {
            m.add(d.getMessage());
        }
        return m;
    }

    static Object respond(NotifyDescriptor d) {
        shown.add(d);
        Object value = answers.isEmpty() ? NotifyDescriptor.OK_OPTION : answers.removeFirst();
        if (value instanceof Answer) {
            value = ((Answer)value).answer(d);
        }
        d.setValue(value);
        if (d instanceof DialogDescriptor && ((DialogDescriptor)d).getButtonListener() != null) {
            ActionListener l = ((DialogDescriptor)d).getButtonListener();
            l.actionPerformed(new ActionEvent(value, ActionEvent.ACTION_PERFORMED, String.valueOf(value)));
        }
        return value;
    }

    public Object notify(NotifyDescriptor d) {
        return respond(d);
    }

    public Dialog createDialog(final DialogDescriptor d) {
        return new Dialog((Frame)null) {
            public void setVisible(boolean b) {
                if (b) {
                    respond(d);
                }
            }
            public void show() {
                respond(d);
            }
            public void hide() {
                hidden.add(d);
            }
        };
    }
}
