package com.sun.rave.project.ui;

import com.sun.rave.project.ProjectUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.awt.JFileChooserRave;
import org.openide.filesystems.FileUtil;
import org.openide.util.NbBundle;

/**
 * Dialog that allows user to choose a start page.
 */
public class StartPageSelectorDialog extends JPanel {
    
    // the project's web root directory
    private String webDirectory = null;
    
    // list of start page files
    private ArrayList pageList = null;
    
    private PageFilter pageFilter = new PageFilter();
    private JButton browseButton;
    private JPanel jPanel1;
    private JPanel mainPanel;
    private JLabel messageLabel;
    private JComboBox pageListCombo;
    
    /**
     * Constructor.
     * 
     * @param webDirectory Project's web root directory.
     */
    public StartPageSelectorDialog(String webDirectory) {
        // initComponents must run first: i18nInit sets text on the label and button it creates,
        // and setPageList fills the combo it creates.
        initComponents();
        i18nInit(); 
        
        // webDirectory must be set before setPageList, which lists this folder and makes every
        // page path relative to it.
        this.webDirectory = webDirectory;
        setPageList();
    }
    
    private void i18nInit() {
        messageLabel.setText(getBundleString("LBL_SelectStartPage")); //NOI18N
        browseButton.setText(getBundleString("LBL_Browse")); //NOI18N
    }

    /**
     * Set list of start pages for this web directory. 
     */
    public void setPageList() {
        // populate pageList
        pageList = getPageList(null, new File(webDirectory));
        
        // populate pageListCombo
        Iterator i = pageList.iterator();
        // The combo receives the same relative path strings as pageList, so a selection always
        // reads back as a relative path.
        while (i.hasNext()) {
            pageListCombo.addItem(i.next());
        }
    }
    
    /**
     * Set the selected start page.
     * 
     * @param page Selected page.
     */
    public void setSelectedPage(String page) {
        // With a null page and an empty list this falls through to setSelectedItem(null). A page
        // not in a non-editable combo leaves the selection unchanged.
        if (page == null && !pageList.isEmpty()) {
            // just select the first page
            pageListCombo.setSelectedIndex(0);
        } else {
            pageListCombo.setSelectedItem(page);
        }
    }
    
    /**
     * Set dialog message.
     */
    public void setMessage(String message) {
        messageLabel.setText(message);
    }
    
    /**
     * Get the selected page.
     * 
     * @return Selected page.
     */
    public String getSelectedPage() {
        // Every item added is a String, so the cast holds. The result is null when nothing is
        // selected.
        return (String)pageListCombo.getSelectedItem();
    }
    
    /**
     * Get list of pages.
     * 
     * @return List of pages.
     */ 
    public ArrayList getPageList() {
        return pageList;
    }
    
    /**
     * Fill arraylist with all available start page files. Recurses through a
     * start directory looking for suitable jsp and html pages. 
     * 
     * @param pageList Current list of pages.
     * @param folder Folder to look for pages in.
     * @return List of pages.
     */       
    private ArrayList getPageList(ArrayList pageList, File folder) {
        // Only the outermost call passes null. Recursive calls pass the same list, so pages from
        // every depth collect in one list.
        if (pageList == null) {
            pageList = new ArrayList(4);
        }
       
        // The filter keeps directories and jsp or html files, and drops anything named WEB-INF.
        File contents[] = folder.listFiles(pageFilter);
        
        for (int i = 0; i < contents.length; i++) {
            File item = contents[i];
            // A directory is walked in place, and its pages are added to the shared list rather
            // than returned.
            if (item.isDirectory()) {
                // if directory, recurse through it
                getPageList(pageList, item);
            } else {
                // if file, add to list
                String relPath = ProjectUtil.deriveRelativePath(
                   webDirectory, item.getAbsolutePath());
                // ignore pages that end in jspf
                if (!relPath.endsWith(".jspf")) //NOI18N
                    pageList.add(relPath);
            }
        }
        
        // File paths are stored relative to webDirectory. ".jspf" files are skipped because the
        // filter's "jsp" prefix test lets them through.
        return pageList;
        
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents(){//GEN-BEGIN:initComponents
        mainPanel = new JPanel();
        messageLabel = new JLabel();
        jPanel1 = new JPanel();
        pageListCombo = new JComboBox();
        browseButton = new JButton();
        
        setLayout(new GridBagLayout());
        
        mainPanel.setLayout(new GridBagLayout());
        
        messageLabel.setText("Select Start Page...");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipady = 16;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        mainPanel.add(messageLabel, gridBagConstraints1);
        
        jPanel1.setLayout(new GridBagLayout());
        
        pageListCombo.setMaximumRowCount(-1);
        pageListCombo.setMinimumSize(new Dimension(150, 21));
        pageListCombo.setPreferredSize(new Dimension(200, 21));
        gridBagConstraints1 = new GridBagConstraints();
        // RELATIVE makes the combo the next-to-last cell in its row, so the browse button takes
        // the last cell.
        gridBagConstraints1.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        jPanel1.add(pageListCombo, gridBagConstraints1);
        
        browseButton.setText("Browse...");
        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseActionPerformed(evt);
            }
        });
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(0, 7, 0, 0);
        
        jPanel1.add(browseButton, gridBagConstraints1);
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        mainPanel.add(jPanel1, gridBagConstraints1);
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.ipadx = 20;
        gridBagConstraints1.ipady = 20;
        
        add(mainPanel, gridBagConstraints1);
        
    }//GEN-END:initComponents
    
    // Button pressed to browse to another file....
    private void browseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_browseActionPerformed
        // The chooser opens in the project's web root.
        JFileChooser chooser = JFileChooserRave.getJFileChooser(webDirectory);
        
        // An approved pick is taken; cancelling or closing the chooser leaves the selection.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            
            // An approval with no file selected changes nothing.
            if (selectedFile == null) {
                return;
            }
            
            String relPath = ProjectUtil.deriveRelativePath(webDirectory,
                selectedFile.getAbsolutePath());
            
            // ensure chosen page is part of project
            boolean found = false;
            Iterator i = pageList.iterator();
            while (i.hasNext()) {
                String item = (String)i.next();        
                // The listed page with the same relative path is selected.
                if (relPath.equals(item)) {
                    pageListCombo.setSelectedItem(item);
                    found = true;
                    break;
                }
            }
        
            // if file not part of project, add it to page list
            if (!found) {
                // List and combo are updated together so they keep the same entries in the same
                // order.
                pageList.add(relPath);
                pageListCombo.addItem(relPath);
                pageListCombo.setSelectedItem(relPath);
            }
        }
    }//GEN-LAST:event_browseActionPerformed
    
    /**
     * Get locale-dependent text string for passed key.
     * 
     * @param key Key for string.
     */
    private static String getBundleString(String key) {
        return NbBundle.getMessage(StartPageSelectorDialog.class, key); //NOI18N
    }
    
    private static class PageFileView extends javax.swing.filechooser.FileView {
        /** Return description for a file. */
        public String getDescription(File f) {
            // default description
            return null;
        }
        
        /** Return icon for a file. */
        public Icon getIcon(File f) {
            return null;
        }
        
        /** Return displayable name for a file. */
        public String getName(File f) {
            return null;
        }
        
        /** Return type description for a file. */
        public String getTypeDescription(File f) {
            return null;
        }
        
        /** Return whether a directory is traversable or not. */
        public Boolean isTraversable(File f) {
            return f.getName().equals("WEB-INF") ? Boolean.FALSE : Boolean.TRUE; //NOI18N
        }
    }
    
    private static class PageFilter extends javax.swing.filechooser.FileFilter
            implements java.io.FileFilter {
        /** Check if provided file is a valid page file. */
        public boolean accept(File f) {
            String name = f.getName();

            // startsWith("jsp") accepts any extension beginning with jsp, such as "jsp", "jspx" or
            // "jspf".
            String ext = FileUtil.getExtension(name);
            
            // WEB-INF is rejected as a file or a directory, so nothing beneath it is ever listed.
            if (name.equals("WEB-INF")) {
                return false;
            } else {
                // Directories are accepted whatever their extension, so the page walk can descend
                // into them.
                return (ext.startsWith("jsp") || //NOI18N
                        ext.equals("html") || //NOI18N
                        f.isDirectory()) ? true : false;
            }
        }

        /** Return page file extensions description. */
        public String getDescription() {
            return NbBundle.getMessage(StartPageSelectorDialog.class, "LBL_PageFiles"); //NOI18N
        }
    }
    
}
