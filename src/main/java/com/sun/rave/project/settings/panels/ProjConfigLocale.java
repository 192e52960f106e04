package com.sun.rave.project.settings.panels;

import com.sun.rave.project.model.Profile;
import com.sun.rave.project.model.ProjectFolder;
import com.sun.rave.project.model.WebAppProject;
import com.sun.rave.project.settings.SettingsPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.openide.util.NbBundle;

/**
 * Settings panel for the project's locales: a LocaleConfigTable over a LocaleConfigTableModel,
 * with buttons to add and remove rows. The checked row gives the default locale and encoding,
 * the other rows the supported locales and encodings. The four values are kept in the profile
 * given to initFields, under the WebAppProject property names, and the locale property editors
 * read them back through the getProject... methods.
 */
public class ProjConfigLocale extends SettingsPanel {

    /**
     * Null until initFields runs, so edits made before that are not written anywhere.
     */
    private Profile profile = null;

    private LocaleConfigTableModel model = null;

    /**
     * Still null while the table is being built; the table calls updateModel from its
     * constructor, which therefore returns at once.
     */
    private LocaleConfigTable table = null;

    /** Creates new ProjConfigLocale */
    public ProjConfigLocale() {
        initComponents();

        dialogLabel.setText(getBundleString("LBL_ProjConfigLocale"));
        addButton.setText(getBundleString("LBL_AddLocale"));
        removeButton.setText(getBundleString("LBL_RemoveLocale"));
    }

    /**
     * Replaces the rows with the profile's default locale and encoding and its supported
     * locales and encodings. A profile without a default locale or encoding shows the VM's; one
     * without supported encodings has none (the table reads them whenever the supported locales
     * are set, even to "", as the locale property editors set them).
     */
    public void initFields(ProjectFolder projFolder, Profile profs) {
        table.setElements(profs.getProperty(WebAppProject.PROP_DEFAULT_LOCALE),
                          profs.getProperty(WebAppProject.PROP_DEFAULT_ENCODING),
                          profs.getProperty(WebAppProject.PROP_SUPPORTED_LOCALES),
                          profs.getProperty(WebAppProject.PROP_SUPPORTED_ENCODINGS, ""));
        // setElements fires no table event; this fills the table's value lists that the
        // getProject... methods read.
        table.isTableComplete();
        profile = profs;
    }

    /**
     * Writes the table's values into the profile. Called by the table on every cell edit and by
     * the settings dialog on OK and Apply. An incomplete table (its problem is shown in the
     * status bar) writes nothing, and a value equal to the stored one is left alone so the
     * project is not marked modified for nothing.
     */
    public void updateModel() {
        if (table == null) {
            return;
        }
        boolean complete = table.isTableComplete();
        if (profile == null || !complete) {
            return;
        }
        setIfChanged(WebAppProject.PROP_DEFAULT_LOCALE, table.getProjectDefaultLocale());
        setIfChanged(WebAppProject.PROP_DEFAULT_ENCODING, table.getProjectDefaultEncoding());
        setIfChanged(WebAppProject.PROP_SUPPORTED_LOCALES, table.getProjectSupportedLocales());
        setIfChanged(WebAppProject.PROP_SUPPORTED_ENCODINGS, table.getProjectSupportedEncodings());
    }

    private void setIfChanged(String name, String value) {
        if (!value.equals(profile.getProperty(name))) {
            profile.setProperty(name, value);
        }
    }

    /**
     * Default locale of the checked row, e.g. "en-US".
     */
    public String getProjectDefaultLocale() {
        return table.getProjectDefaultLocale();
    }

    public String getProjectDefaultEncoding() {
        return table.getProjectDefaultEncoding();
    }

    /**
     * Comma-separated locales of the unchecked rows, e.g. "ja-JP,zh-CN".
     */
    public String getProjectSupportedLocales() {
        return table.getProjectSupportedLocales();
    }

    /**
     * Comma-separated encodings of the unchecked rows, in the order of the supported locales.
     */
    public String getProjectSupportedEncodings() {
        return table.getProjectSupportedEncodings();
    }

    public String getName() {
        return getBundleString("LBL_Locale");
    }

    private static String getBundleString(String key) {
        return NbBundle.getMessage(ProjConfigLocale.class, key);
    }

    private void initComponents() {
        dialogLabel = new JLabel();
        model = new LocaleConfigTableModel();
        table = new LocaleConfigTable(model, this);
        JScrollPane scrollPane = new JScrollPane(table);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        addButton = new JButton();
        removeButton = new JButton();

        setLayout(new BorderLayout(0, 5));
        setBorder(new EmptyBorder(10, 10, 10, 10));

        dialogLabel.setText("Locales");
        add(dialogLabel, BorderLayout.NORTH);

        add(scrollPane, BorderLayout.CENTER);

        // Inserting and deleting rows fire no table event, so the model is updated here.
        addButton.setText("Add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                table.insertNewRow();
                updateModel();
            }
        });
        buttonPanel.add(addButton);

        removeButton.setText("Remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                table.deleteRow();
                updateModel();
            }
        });
        buttonPanel.add(removeButton);

        add(buttonPanel, BorderLayout.SOUTH);
    }

    // Variables declaration
    private JLabel dialogLabel;
    private JButton addButton;
    private JButton removeButton;
}
