/*
 * Stand-in for the IDE's dialog displayer (the host's window system): a wizard, such as the New
 * wizard of Add New Item, is shown in a dialog of its own that stays open on Next and Back and
 * closes on its closing options (Finish, once it has instantiated, and Cancel) or when its window
 * is closed, as in the IDE. Every other dialog and message is shown by the platform's own minimal
 * displayer (which closes a dialog shown through notify on any of its buttons, and so cannot show
 * a wizard); a dialog made by createDialog gets the IDE's OK button that follows the descriptor's
 * valid flag, which the platform's ignores. Registered in
 * stubs/resources/META-INF/services/org.openide.DialogDisplayer.
 */
package org.netbeans.core.windows.services;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.openide.windows.WindowManager;

public class DialogDisplayerImpl extends DialogDisplayer {

    /** The platform's minimal displayer: what getDefault gives when none is registered. */
    private final DialogDisplayer platform;

    public DialogDisplayerImpl() {
        final DialogDisplayer[] found = new DialogDisplayer[1];
        Lookups.executeWith(Lookup.EMPTY, new Runnable() {
            public void run() {
                found[0] = DialogDisplayer.getDefault();
            }
        });
        platform = found[0];
    }

    /** A wizard is shown until it closes; the result is its value then. */
    public Object notify(NotifyDescriptor descriptor) {
        if (descriptor instanceof WizardDescriptor) {
            showWizard((WizardDescriptor)descriptor);
            Object value = descriptor.getValue();
            return (value != null) ? value : NotifyDescriptor.CLOSED_OPTION;
        }
        return platform.notify(descriptor);
    }

    /**
     * The platform's dialog, with its OK option's button enabled exactly while the descriptor is
     * valid, as in the IDE. The button follows the valid flag, and is found again after the
     * platform rebuilds the buttons for new options (its listener comes first, on the event thread).
     */
    public Dialog createDialog(final DialogDescriptor descriptor) {
        final Dialog dialog = platform.createDialog(descriptor);
        final Runnable update = new Runnable() {
            public void run() {
                AbstractButton ok = findButton(dialog, NbBundle.getMessage(DialogDisplayer.class, "CTL_OK")); // NOI18N
                if (ok != null) {
                    ok.setEnabled(descriptor.isValid());
                }
            }
        };
        descriptor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (SwingUtilities.isEventDispatchThread()) {
                    update.run();
                } else {
                    SwingUtilities.invokeLater(update);
                }
            }
        });
        update.run();
        return dialog;
    }

    /** The button of that text in the container, null if there is none. */
    private static AbstractButton findButton(Container c, String text) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof AbstractButton && text.equals(((AbstractButton)children[i]).getText())) {
                return (AbstractButton)children[i];
            }
            AbstractButton b = (children[i] instanceof Container) ? findButton((Container)children[i], text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /**
     * A modal dialog with the wizard's panel and its buttons (Back, Next, Finish, Cancel), which do
     * the wizard's own work. As a dialog does with its options, a pressed button or a closing
     * option that acts first becomes the wizard's value (the wizard instantiates on Finish only
     * while its value is Finish), and a closing option closes the dialog. The dialog follows the
     * wizard's title, panel and buttons.
     */
    private void showWizard(final WizardDescriptor wizard) {
        final JDialog dialog = new JDialog(WindowManager.getDefault().getMainWindow(), wizard.getTitle(), true);
        final List closing = Arrays.asList(wizard.getClosingOptions());
        final ActionListener pressed = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                wizard.setValue(e.getSource());
                if (closing.contains(e.getSource())) {
                    dialog.dispose();
                }
            }
        };
        for (int i = 0; i < closing.size(); i++) {
            if (!(closing.get(i) instanceof AbstractButton)) {
                listen(closing.get(i), pressed, "addActionListener"); // NOI18N
            }
        }
        final Component[] message = new Component[] {(Component)wizard.getMessage()};
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        addButtons(buttons, wizard.getOptions(), pressed);
        dialog.getContentPane().add(message[0], BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);

        PropertyChangeListener l = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String name = evt.getPropertyName();
                if (NotifyDescriptor.PROP_TITLE.equals(name)) {
                    dialog.setTitle(wizard.getTitle());
                } else if (NotifyDescriptor.PROP_MESSAGE.equals(name) && evt.getNewValue() != message[0]) {
                    dialog.getContentPane().remove(message[0]);
                    message[0] = (Component)evt.getNewValue();
                    dialog.getContentPane().add(message[0], BorderLayout.CENTER);
                    dialog.validate();
                } else if (NotifyDescriptor.PROP_OPTIONS.equals(name)) {
                    addButtons(buttons, wizard.getOptions(), pressed);
                    buttons.validate();
                }
            }
        };
        wizard.addPropertyChangeListener(l);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                wizard.setValue(NotifyDescriptor.CLOSED_OPTION);
                dialog.dispose();
            }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        try {
            dialog.setVisible(true);
        } finally {
            wizard.removePropertyChangeListener(l);
            addButtons(buttons, new Object[0], pressed);
            for (int i = 0; i < closing.size(); i++) {
                if (!(closing.get(i) instanceof AbstractButton)) {
                    listen(closing.get(i), pressed, "removeActionListener"); // NOI18N
                }
            }
        }
    }

    /** Puts the options in the button panel, the listener on them and off the ones taken out. */
    private static void addButtons(JPanel buttons, Object[] options, ActionListener pressed) {
        Component[] old = buttons.getComponents();
        for (int i = 0; i < old.length; i++) {
            ((AbstractButton)old[i]).removeActionListener(pressed);
        }
        buttons.removeAll();
        for (int i = 0; options != null && i < options.length; i++) {
            ((AbstractButton)options[i]).addActionListener(pressed);
            buttons.add((Component)options[i]);
        }
    }

    /** Adds or removes the listener on an option that is no button (the wizard's Finish action). */
    private static void listen(Object option, ActionListener l, String method) {
        try {
            Method m = option.getClass().getMethod(method, new Class[] {ActionListener.class});
            m.setAccessible(true);
            m.invoke(option, new Object[] {l});
        } catch (Exception e) {
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
        }
    }
}
