package com.sun.rave.project.settings.panels;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;

import org.openide.awt.StatusDisplayer;
import org.openide.util.NbBundle;

/**
 * Editable grid of project locales. Each row is Default, Language, Country and Encoding, in the
 * order of the INDEX constants, and exactly one row is meant to be checked as the default.
 */
public class LocaleConfigTable extends JTable {

    static final int INDEX_DEFAULT_COLUMN     = 0;

    static final int INDEX_LANGUAGE_COLUMN    = 1;

    static final int INDEX_COUNTRY_COLUMN     = 2;

    static final int INDEX_ENCODING_COLUMN    = 3;

    static final int COLUMN_BUFFER_PIXELS     = 10;

    static final String LOCALE_DELIMITER      = ",";

    private LocaleConfigTableModel model;

    private boolean isJustifying;

    private int maxTableHeight;

    private String fld_locale;

    private String fld_pattern;

    private String fld_encoding;

    private ArrayList supportedLocales;

    private ArrayList supportedEncodings;

    private String defaultLocale;

    private String defaultEncoding;

    private ProjConfigLocale projConfigLocale;

    /** Creates new LocaleConfigTable */
    public LocaleConfigTable(LocaleConfigTableModel model, ProjConfigLocale projConfigLocale) {

        this.isJustifying = false;
        // Placeholder only; the constructor replaces it with five row heights once the row height
        // is known.
        this.maxTableHeight = 12;
        this.supportedLocales = new ArrayList();
        this.supportedEncodings = new ArrayList();
        this.defaultLocale = "";
        this.defaultEncoding = "";

        this.model = model;
        this.projConfigLocale = projConfigLocale;

        // Turn off autocreateColumns....
        setAutoCreateColumnsFromModel(false);
        JLabel headerLabel;
        Dimension labelSize;
        String columnName;

        // *******************************
        // Set up Default column

        headerLabel = new JLabel(model.getColumnName(INDEX_DEFAULT_COLUMN));
        labelSize = headerLabel.getPreferredSize();
        // Each column starts as wide as its header text plus COLUMN_BUFFER_PIXELS.
        TableColumn defaultColumn = new TableColumn(INDEX_DEFAULT_COLUMN, labelSize.width + COLUMN_BUFFER_PIXELS);
        columnName = model.getColumnName(INDEX_DEFAULT_COLUMN);
        defaultColumn.setHeaderValue(columnName);
        addColumn(defaultColumn);

        // Language column
        headerLabel = new JLabel(model.getColumnName(INDEX_LANGUAGE_COLUMN));
        labelSize = headerLabel.getPreferredSize();
        JComboBox languageCombobox = new JComboBox(Locale.getISOLanguages());
        TableColumn languageColumn = new TableColumn(INDEX_LANGUAGE_COLUMN, labelSize.width + COLUMN_BUFFER_PIXELS);
        languageColumn.setCellEditor(new DefaultCellEditor(languageCombobox));
        columnName = model.getColumnName(INDEX_LANGUAGE_COLUMN);
        languageColumn.setHeaderValue(columnName);
        addColumn(languageColumn);

        // Country column
        headerLabel = new JLabel(model.getColumnName(INDEX_COUNTRY_COLUMN));
        labelSize = headerLabel.getPreferredSize();
        String[] isoCountries = Locale.getISOCountries();
        String[] countryChoices = new String[isoCountries.length + 1];
        // Index 0 is left for a blank entry, so a row can name a language with no country.
        System.arraycopy(isoCountries, 0, countryChoices, 1, isoCountries.length);
        countryChoices[0] = "";
        JComboBox countryCombobox = new JComboBox(countryChoices);
        TableColumn countryColumn = new TableColumn(INDEX_COUNTRY_COLUMN, labelSize.width + COLUMN_BUFFER_PIXELS);
        countryColumn.setCellEditor(new DefaultCellEditor(countryCombobox));
        columnName = model.getColumnName(INDEX_COUNTRY_COLUMN);
        countryColumn.setHeaderValue(columnName);
        addColumn(countryColumn);

        // Encoding column
        columnName = "8888888888";
        headerLabel = new JLabel(columnName);
        labelSize = headerLabel.getPreferredSize();
        int labelWidth = labelSize.width;
        columnName = model.getColumnName(INDEX_ENCODING_COLUMN);
        headerLabel = new JLabel(columnName);
        labelSize = headerLabel.getPreferredSize();
        labelWidth = Math.max(labelWidth, labelSize.width);

        TableColumn encodingColumn = new TableColumn(INDEX_ENCODING_COLUMN, labelWidth + COLUMN_BUFFER_PIXELS);
        encodingColumn.setHeaderValue(columnName);
        addColumn(encodingColumn);

        // ********************
        // Set common attributes
        labelSize = countryCombobox.getPreferredSize();
        // Set row height
        setRowHeight(labelSize.height);
        // Compute preferred scrollable viewport
        maxTableHeight = getRowHeight() * 5;
        // Turn off auto resize... we control how the columns resize
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Turn off multiple row selection
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Set the table model
        setModel(model);
    }

    public boolean isCellEditable(int row, int column) {

        // All cells are editable
        return true;
    }

    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);

        // An update in the Default column makes that column act like radio buttons. The edited row
        // ends up checked even when it was just unchecked, and every other row is cleared.
        if (e.getType() == TableModelEvent.UPDATE && !isJustifying) {
            // Reconcile the row containing the changed cell
            int row = e.getFirstRow();
            // Defensively get the column in case it has been rearranged or hidden
            int column = convertColumnIndexToView(e.getColumn());
            // Get the view index for the default column
            int defaultCol = convertColumnIndexToView(INDEX_DEFAULT_COLUMN);
            if (row >= 0 && column == defaultCol) {
                // A default column cell has been updated
                // Prevent recursion (since tableChanged will get called by setValueAt below).
                isJustifying = true;
                // Update those cells in other rows that should be unchecked
                for (int i = 0;i < getRowCount();++i) {
                    setValueAt(new Boolean(i == row), i, column);
                }
                isJustifying = false;
            }
        }
        // Synch the Project Metatdata model field.
        if (projConfigLocale != null) {
            // This runs on every call, including each nested call made by the loop above, so one
            // click updates the project model once per row plus once more.
            projConfigLocale.updateModel();
        }
    }

    /**
     * Builds the row's values into fld_locale, fld_pattern and fld_encoding and reports whether
     * language and encoding are non-empty. For example, "en" and "US" give locale "en-US" and
     * pattern "enUS", while "en" with no country gives "en" and "en__".
     */
    private boolean isRowComplete(int row) {

        // Check for empty Language cell
        Object val = getValueAt(row, convertColumnIndexToView(INDEX_LANGUAGE_COLUMN));

        if (!(val instanceof String)) {
            // Should never happen... a coding error
            return false;
        } else if (val == null || ((String)val).toString().length() < 1) {
            return false;
        }
        // Set fld_locale to a tentative value
        fld_locale = ((String)val).toString();

        // Check for empty Country cell
        val = getValueAt(row, convertColumnIndexToView(INDEX_COUNTRY_COLUMN));

        if (!(val instanceof String)) {
            // Should never happen... a coding error
            return false;
        } else if (val == null) {
            return false;
        }
        final String ctryStr = ((String)val).toString();
        if (ctryStr.length() > 0) {
            fld_pattern = fld_locale + ctryStr;
            fld_locale += ("-" + ctryStr);
        } else {
            fld_pattern = fld_locale + "__";
        }

        // Check for empty Encoding cell
        val = getValueAt(row, convertColumnIndexToView(INDEX_ENCODING_COLUMN));

        if (!(val instanceof String)) {
            // Should never happen... a coding error
            return false;
        } else if (val == null || ((String)val).toString().length() < 1) {
            return false;
        }

        fld_encoding = ((String)val).toString();

        return true;
    }

    /**
     * Validates every row and rebuilds the supported locale and encoding lists from them. Each
     * problem overwrites the status bar, so only the last one found stays visible. It returns
     * false if any row fails. An incomplete row is left out of the lists and the checks below.
     */
    public boolean isTableComplete() {

        boolean defaultExists = false;
        boolean result = true;

        ArrayList locPatterns = new ArrayList(getRowCount());
        supportedLocales = new ArrayList(getRowCount());
        supportedEncodings = new ArrayList(getRowCount());
        // The default is found again in this pass; the one of an earlier pass is stale.
        defaultLocale = "";

        for (int row = 0; row < getRowCount(); row++) {
            if (!isRowComplete(row)) {
                final String msg = NbBundle.getMessage(
                    com.sun.rave.project.settings.panels.LocaleConfigTable.class,
                    "MSG_RowIncomplete", "" + (row + 1));
                org.openide.awt.StatusDisplayer.getDefault().setStatusText(msg);
                result = false;
                continue;
            }

            // Duplicates are detected by pattern, so "en" with no country and "en" with "US" count
            // as different locales.
            if (locPatterns.contains(fld_pattern)) {
                final String msg = NbBundle.getMessage(
                    com.sun.rave.project.settings.panels.LocaleConfigTable.class,
                    "MSG_DuplicateLocale", fld_locale);
                org.openide.awt.StatusDisplayer.getDefault().setStatusText(msg);
                result = false;
            }

            // Check whether the encoding is supported
            try {
                if (!Charset.isSupported(fld_encoding)) {
                    final String msg = NbBundle.getMessage(
                        com.sun.rave.project.settings.panels.LocaleConfigTable.class,
                        "MSG_UnsupportedEncoding", fld_encoding);
                    org.openide.awt.StatusDisplayer.getDefault().setStatusText(msg);
                    result = false;
                }
            } catch (IllegalCharsetNameException icne) {
                final String msg = NbBundle.getMessage(
                    com.sun.rave.project.settings.panels.LocaleConfigTable.class,
                    "MSG_UnsupportedEncoding", fld_encoding);
                org.openide.awt.StatusDisplayer.getDefault().setStatusText(msg);
                result = false;
            }

            locPatterns.add(fld_pattern);

            // Store the one and only default

            Object val = getValueAt(row, convertColumnIndexToView(INDEX_DEFAULT_COLUMN));

            if (val instanceof Boolean) {
                if (val == null) {
                    result = false;
                }

                // Check over default radios
                if (((Boolean)val).booleanValue()) {
                    if (defaultExists) {
                        final String msg = NbBundle.getMessage(
                            com.sun.rave.project.settings.panels.LocaleConfigTable.class,
                            "MSG_TwoDefaults", defaultLocale, fld_locale);
                        org.openide.awt.StatusDisplayer.getDefault().setStatusText(msg);

                        // We've already got a default - this is bad
                        result = false;
                    }
                    defaultExists = true;
                    // Set the only default
                    defaultLocale = fld_locale;
                    defaultEncoding = fld_encoding;
                }
            } else {
                // Should never happen....
                result = false;
            }

            // Add to the list if not already set as defaultLocale.
            if (!fld_locale.equals(defaultLocale)) {
                supportedLocales.add(fld_locale);
                supportedEncodings.add(fld_encoding);
            }
        }
        this.supportedLocales.trimToSize();
        this.supportedEncodings.trimToSize();

        if (!defaultExists) {
            final String msg = NbBundle.getMessage(
                com.sun.rave.project.settings.panels.LocaleConfigTable.class,
                "MSG_NoDefault");
            org.openide.awt.StatusDisplayer.getDefault().setStatusText(msg);

            result = false;
        }
        // If we're here and the result is still true, then clear the
        // StatusBar
        if (result) {
            org.openide.awt.StatusDisplayer.getDefault().setStatusText("");
        }
        return result;
    }

    /**
     * Comma-joined list with no trailing delimiter, e.g. "ja-JP,zh-CN", or "" when there is none.
     * It reflects the last isTableComplete call.
     */
    protected String getProjectSupportedLocales() {


        StringBuffer sb = new StringBuffer(128);
        for (int i = 0; i < supportedLocales.size(); i++) {
            sb.append((String)supportedLocales.get(i));
            if (i + 1 < supportedLocales.size()) {
                sb.append(LocaleConfigTable.LOCALE_DELIMITER);
            }
        }
        return sb.toString();
    }

    protected String getProjectSupportedEncodings() {

        StringBuffer sb = new StringBuffer(128);
        for (int i = 0; i < supportedEncodings.size(); i++) {
            sb.append((String)supportedEncodings.get(i));
            if (i + 1 < supportedEncodings.size()) {
                sb.append(LocaleConfigTable.LOCALE_DELIMITER);
            }
        }
        return sb.toString();
    }

    protected String getProjectDefaultLocale() {

        // The fallback is built from the JVM locale. When that locale has no country, the result
        // ends in "-", e.g. "en-".
        return (defaultLocale != null && defaultLocale.length() > 0) ? defaultLocale : Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    protected String getProjectDefaultEncoding() {

        return (defaultEncoding != null && defaultEncoding.length() > 0) ? defaultEncoding : model.getVMDefaultEncoding();
    }

    /**
     * Replaces all rows. The default locale becomes the first row, and each locale in the list is
     * paired by position with the encoding in the matching list. Locales are read as "ll" or
     * "ll-CC": the first two characters are the language, and anything from index 3 on is the
     * country.
     */
    public void setElements(String defaultLocale, String defaultEncoding, String supportedLocales, String supportedEncodings) {

        model.clearList();

        // Make the default locale
        ArrayList rowData;
        rowData = new ArrayList(4);
        rowData.add(new Boolean(true));

        if (defaultLocale == null || defaultLocale.length() == 0) {
            defaultLocale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        }
        if (defaultEncoding == null) {
            defaultEncoding = model.getVMDefaultEncoding();
        }
        rowData.add(defaultLocale.substring(0, 2));
        if (defaultLocale.length() < 5) {
            rowData.add("");
        } else {
            rowData.add(defaultLocale.substring(3));
        }
        rowData.add(defaultEncoding);

        // Add this row to the table
        model.setData(rowData);

        // Now do the supported locales
        if (supportedLocales != null) {
            StringTokenizer localeTokens = new StringTokenizer(supportedLocales, LOCALE_DELIMITER);
            // Each locale token consumes one encoding token, so supportedEncodings must be
            // non-null and hold at least as many entries, or nextToken throws.
            StringTokenizer encodingTokens = new StringTokenizer(supportedEncodings, LOCALE_DELIMITER);
            while (localeTokens.hasMoreTokens()) {
                rowData = new ArrayList(4);
                rowData.add(new Boolean(false));
                String str = localeTokens.nextToken();
                rowData.add(str.substring(0, 2));
                if (str.length() < 5) {
                    rowData.add("");
                } else {
                    rowData.add(str.substring(3));
                }
                str = encodingTokens.nextToken();
                rowData.add(new String(str));

                model.setData(rowData);
            }
        }
        // setData fires no model event, so the repaint here is what shows the new rows. Dropping
        // the editor keeps it from pointing at a replaced row.
        removeEditor();
        resizeAndRepaint();
    }

    public void insertNewRow() {

        int selRow = getSelectedRow();

        // With nothing selected (-1), the model appends the row at the end.
        selRow = model.insertRow(selRow);

        // Make the new row the current selection
        setRowSelectionInterval(selRow,selRow);

        // Scroll the view so that the selection cell is visible
        Rectangle cellRect = getCellRect(selRow,0,false);
        if (cellRect != null) {
            scrollRectToVisible(cellRect);
        }
        // Clear any open edit cell editor
        removeEditor();

        resizeAndRepaint();
    }

    public void deleteRow() {

        int selRow = getSelectedRow();

        if (selRow < 0 || selRow >= model.getRowCount()) {
            // Nothing is selected
            (Toolkit.getDefaultToolkit()).beep();
        } else {
            // Delete the row from the table model
            model.removeRow(selRow);

            // After the last row is removed, the selection moves up to the new last row.
            if (selRow >= model.getRowCount()) {
                selRow--;
            }
            if (selRow >= 0) {
                // Still something left... make it the current selection
                setRowSelectionInterval(selRow,selRow);

                // Scroll the view so that the selection cell is visible
                Rectangle cellRect = getCellRect(selRow,0,false);
                if (cellRect != null) {
                    scrollRectToVisible(cellRect);
                }
                // Clear any open edit cell editor
                removeEditor();

                resizeAndRepaint();
            }
        }
    }

    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // The height fits all rows exactly, so a scroll pane sizes its view to the data.
        size.height = getRowHeight() * model.getRowCount();
        return size;
    }

    public Dimension getPreferredScrollableViewportSize() {
        Dimension size = getPreferredSize();
        size.height = Math.min(size.height, maxTableHeight);
        return size;
    }
}
