/*
 * Swing panel for editing a library reference: a name field, a project or user scope combo, a lock
 * checkbox and three tabs holding tables for class, javadoc and source paths. initModel loads a
 * reference into every widget, and the lock checkbox writes the lock straight back to that
 * reference and toggles editability. getLibraryReference then builds a fresh reference from the
 * current field text, the three tables' path lists, the lock state and a symbolic path chosen by
 * scope. The constructor must run initComponents before initDialog, and getInstance hands out one
 * shared instance whose state persists between initModel calls.
 */
package com.sun.rave.project.ui;

import com.sun.rave.project.model.LibraryReference;
import com.sun.rave.project.model.Project;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.openide.util.NbBundle;

public class LibraryEditor extends JPanel implements ActionListener {

    /**
     * Created in initDialog and placed in the tab panels; each is filled by initModel and supplies
     * the path list read by getLibraryReference.
     */
    private LibraryRefTable libRefTable = null;
    private JavadocRefTable javadocRefTable = null;
    private SourceRefTable sourceRefTable = null;

    /**
     * Reference loaded by initModel; it stays null before the first call, and getLibraryReference
     * then returns null.
     */
    private LibraryReference libRef = null;
    /**
     * Set by any caret update in the name field and cleared by initModel, so focus only selects
     * the whole name until the user has touched it.
     */
    private boolean libraryNameFieldEdited = false;
    /**
     * Passed to initModel; only a new reference gets its name pre-selected on focus.
     */
    private boolean newReference = false;

    /**
     * getLibraryReference compares the combo's selected item to these exact strings, so they must
     * also be the items added to the combo.
     */
    private final static String pScopeLabel = 
            getMessage("LBL_ProjectScope");
    private final static String uScopeLabel = 
            getMessage("LBL_UserScope");
    private final static String confirmUnlock = 
            getMessage("LBL_ConfirmUnlock");
    /**
     * Created on the first getInstance call and then reused, so callers share one editor and its
     * last loaded reference.
     */
    private static LibraryEditor instance = null;
    
    /**
     * Static and package-visible, so one value is shared by every editor and by other classes in
     * the package.
     */
    static File fileChooserDir = null;  // current working directory (fcd)

    /** Initializes the Form */
    public LibraryEditor() {
        // initDialog fills components that initComponents creates, so this order is required.
        initComponents();
        initDialog();
    }
    
    public static LibraryEditor getInstance() {
        if (instance == null) {
            instance = new LibraryEditor();
        }
        return instance;
    }

    private void initDialog() {
        // Each tab panel uses GridLayout(1, 0), so the single table added here fills its tab.
        libraryCardPanel.add(libRefTable = new LibraryRefTable());
        javadocCardPanel.add(javadocRefTable = new JavadocRefTable());
        sourceCardPanel.add(sourceRefTable = new SourceRefTable());
        
        // Project scope is added first, so it is the combo's default selection until initModel
        // chooses one.
        scopeCombo.addItem(pScopeLabel);
        scopeCombo.addItem(uScopeLabel);

        lockCheckBox.addActionListener(this);
        lockCheckBox.setToolTipText(getMessage("HINT_UnlockHint"));
        lockCheckBox.setText(getMessage("LBL_Locked"));

        // Indices 0 to 2 follow the order of addTab in initComponents and replace its placeholder
        // titles with bundle text.
        cardPanel.setTitleAt(0, getMessage("LBL_ClassLibraries"));
        cardPanel.setTitleAt(1, getMessage("LBL_JavadocLibraries"));
        cardPanel.setTitleAt(2, getMessage("LBL_SourceLibraries"));
        
        libraryNameLabel.setText(getMessage("LBL_LibraryName"));
        scopeLabel.setText(getMessage("LBL_Scope"));
    }
    
    /**
     * Looks up the key in the resource bundle tied to this class.
     */
    private static String getMessage(String key) {
        return NbBundle.getMessage(LibraryEditor.class, key);
    }
    
    /**
     * Must be called before actionPerformed or getLibraryReference, since both dereference libRef.
     */
    public void initModel(LibraryReference libRef, boolean newReference) {
        this.libRef = libRef;
        this.newReference = newReference;
        libRefTable.initModel(libRef);
        javadocRefTable.initModel(libRef);
        sourceRefTable.initModel(libRef);

        libraryNameField.setText(libRef.getName());

        // Scope is chosen only by prefix: a symbolic path such as "{user.home}/libs/foo" selects
        // the user scope, and any other path selects project scope.
        String scope = libRef.getSymbolicPath().getSymbolicPath();
        if (scope.startsWith("{user.home}")) {
            scopeCombo.setSelectedItem(uScopeLabel);
        } else {
            scopeCombo.setSelectedItem(pScopeLabel);
        }

        // A locked reference opens read-only, and setEditable also ticks the lock box.
        setEditable(! libRef.isLocked());
        cardPanel.setSelectedIndex(0);

        // setText above can move the caret and fire caretUpdate, so the flag is cleared only after
        // it; the handler is then called with null so a new reference's name is pre-selected at
        // once.
        libraryNameFieldEdited = false;
        libraryNameFieldFocusGained(null);
    }

    /**
     * The checkbox always shows the inverse of editable; it is never disabled itself, which is how
     * a locked reference gets unlocked.
     */
    public void setEditable(boolean editable) {
        libRefTable.setEnabled(editable);
        javadocRefTable.setEnabled(editable);
        sourceRefTable.setEnabled(editable);
        libraryNameField.setEnabled(editable);
        scopeCombo.setEnabled(editable);
        lockCheckBox.setSelected(! editable);
    }
    
    /**
     * Only the lock checkbox is handled; its new state is written to the loaded reference at once,
     * not deferred to getLibraryReference.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() != lockCheckBox) {
            return;
        }

        boolean currentValue = libRef.isLocked();
        boolean newValue = lockCheckBox.isSelected();

        libRef.setLock(newValue);

        setEditable(! newValue);
    }
    
    /**
     * Returns a valid library reference based on user input
     * @return library reference based on information input by user
     */
    public LibraryReference getLibraryReference() {
        // No reference has been loaded yet.
        if (libRef == null) {
            return null;
        }
        
        String libRefName = libraryNameField.getText();
        // A new object is built on each call from the current widgets; the loaded reference is
        // left as is, apart from the lock set in actionPerformed.
        LibraryReference newRef = new LibraryReference(libRefName,
             libRef.getProject(),
             libRefTable.getPathList(),
             javadocRefTable.getPathList(),
             sourceRefTable.getPathList());
        newRef.setDisplayName(libRefName);

        Project project = libRef.getProject();
        String selectedScope = (String) scopeCombo.getSelectedItem();
        // The lock comes from the loaded reference, which actionPerformed keeps in step with the
        // checkbox.
        newRef.setLock(libRef.isLocked());
        
        // The path is rebuilt from the edited name: with user scope and name "foo" it comes from
        // formPathInUserScope("foo"), otherwise from formPathInProjectScope("foo").
        if (selectedScope.equals(uScopeLabel)) {
            newRef.setSymbolicPath(LibraryReference.formPathInUserScope(libRefName));
        } else {
            newRef.setSymbolicPath(LibraryReference.formPathInProjectScope(libRefName));
        }
        
        return newRef;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds the widget tree: the tabbed pane inside editPanel on the main panel, a row
        // holding name and scope, and the lock checkbox below; its English texts are placeholders
        // that initDialog overwrites.
        java.awt.GridBagConstraints gridBagConstraints;

        editPanel = new JPanel();
        cardPanel = new JTabbedPane();
        libraryCardPanel = new JPanel();
        javadocCardPanel = new JPanel();
        sourceCardPanel = new JPanel();
        libraryNamePanel = new JPanel();
        libraryNameLabel = new JLabel();
        libraryNameField = new JTextField();
        scopeLabel = new JLabel();
        scopeCombo = new JComboBox();
        lockCheckBox = new JCheckBox();

        setLayout(new GridBagLayout());

        editPanel.setLayout(new GridBagLayout());

        editPanel.setName("");
        libraryCardPanel.setLayout(new GridLayout(1, 0));

        // Tab order here fixes the indices used by setTitleAt in initDialog.
        cardPanel.addTab("Class Libraries", libraryCardPanel);

        javadocCardPanel.setLayout(new GridLayout(1, 0));

        cardPanel.addTab("JavaDoc Libraries", javadocCardPanel);

        sourceCardPanel.setLayout(new GridLayout(1, 0));

        cardPanel.addTab("Source Libraries", sourceCardPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        editPanel.add(cardPanel, gridBagConstraints);


        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 5);
        add(editPanel, gridBagConstraints);

        libraryNamePanel.setLayout(new GridBagLayout());

        libraryNameLabel.setText("Library Name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        libraryNamePanel.add(libraryNameLabel, gridBagConstraints);

        // Caret changes mark the name as edited; focus gain may select the whole name.
        libraryNameField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                libraryNameFieldCaretUpdate(evt);
            }
        });
        libraryNameField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                libraryNameFieldFocusGained(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 20);
        libraryNamePanel.add(libraryNameField, gridBagConstraints);

        scopeLabel.setText("Scope:");
        libraryNamePanel.add(scopeLabel, new GridBagConstraints());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
        libraryNamePanel.add(scopeCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(9, 5, 0, 5);
        add(libraryNamePanel, gridBagConstraints);

        lockCheckBox.setText("Locked");
        lockCheckBox.setToolTipText("");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(lockCheckBox, gridBagConstraints);

    }//GEN-END:initComponents

    /**
     * Any caret move counts, including a click that only places the cursor.
     */
    private void libraryNameFieldCaretUpdate(CaretEvent evt) {//GEN-FIRST:event_libraryNameFieldCaretUpdate
        libraryNameFieldEdited = true;
    }//GEN-LAST:event_libraryNameFieldCaretUpdate

    /**
     * The event is unused, which lets initModel call this with null; select clamps the end to the
     * text length, so Short.MAX_VALUE selects the whole name.
     */
    private void libraryNameFieldFocusGained(FocusEvent evt) {//GEN-FIRST:event_libraryNameFieldFocusGained
        if (newReference && ! libraryNameFieldEdited) {
            libraryNameField.select(0, Short.MAX_VALUE);
        }
    }//GEN-LAST:event_libraryNameFieldFocusGained
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTabbedPane cardPanel;
    private JPanel editPanel;
    private JPanel javadocCardPanel;
    private JPanel libraryCardPanel;
    private JTextField libraryNameField;
    private JLabel libraryNameLabel;
    private JPanel libraryNamePanel;
    private JCheckBox lockCheckBox;
    private JComboBox scopeCombo;
    private JLabel scopeLabel;
    private JPanel sourceCardPanel;
    // End of variables declaration//GEN-END:variables
    
}
