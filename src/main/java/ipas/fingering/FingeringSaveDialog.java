/*
 * Lets the user choose a directory and .txt file name for saving a fingering, and reports the
 * choice through isConfirmed, getDirectory, getFileName and getFullPath. currentDirectory drives
 * the state: refreshList shows it in the read-only directory field and lists its .txt files and
 * subdirectories, headed by an up entry whenever it is not the fingerings directory. Selecting or
 * double-clicking an entry, typing a name, Browse and the side buttons change currentDirectory or
 * the name field and refresh the list. onSave either enters the named directory or, after an
 * overwrite prompt for an existing file, sets confirmed and hides the dialog.
 */
package ipas.fingering;

import app.util.FileUtil;
import app.util.SwingUtils;
import ipas.AppConstants;
import ui.layout.ContainerLayout;
import ui.layout.GridConstraints;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FingeringSaveDialog extends JDialog {

  //---------------------------------------------------------------
  // Member variables
  //---------------------------------------------------------------
  private JPanel mainPanel = new JPanel();
  private ContainerLayout layoutMain = new ContainerLayout();
  private JScrollPane listScroll = new JScrollPane();
  private JList fingeringList = new JList();

  private JButton cancelButton = new JButton();
  private JButton saveButton = new JButton();
  /**
   * The parent frame for the Browse file dialog and message boxes. Only the one-argument
   * constructor sets it, so it is null otherwise.
   */
  Frame owner;
  JButton browseButton = new JButton();
  JTextField directoryField = new JTextField();
  JLabel fingeringsInLabel = new JLabel();
  JLabel fileNameLabel = new JLabel();
  JTextField fileNameField = new JTextField();

  /**
   * Set only when onSave accepts a file and cleared by Cancel, so callers check it once the dialog
   * is hidden.
   */
  private boolean confirmed = false;
  JButton gotoFingeringsButton = new JButton();
  private JPanel sidePanel = new JPanel();
  private ContainerLayout sideLayout = new ContainerLayout();
  private JButton upButton = new JButton();
  /**
   * Text of the pseudo-entry listed first when going up is possible. onSave compares the name
   * field against it, so a real file with exactly this name would be treated as the up command.
   */
  private String upEntryLabel = "Go Up One Directory";
  /**
   * Must end with a file separator, because refreshList and onSave append entry names to it
   * directly.
   */
  private String currentDirectory = AppConstants.fingeringsDir;

  //---------------------------------------------------------------
  // Exposed methods
  // Constructor(s)
  //---------------------------------------------------------------
  public FingeringSaveDialog(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    try {
      initComponents();
      pack();
      SwingUtils.centerDialog(this);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public FingeringSaveDialog(Frame parent) {
    this(parent, "Save a Fingering File", true);
    this.owner = parent;
    // The list is filled only here, after owner is set. The other constructors leave it empty.
    refreshList();
  }

  public FingeringSaveDialog() {
    this(null, "", false);
  }

  //---------------------------------------------------------------
  // Local helper methods
  //---------------------------------------------------------------
  private void initComponents() throws Exception {
    mainPanel.setLayout(layoutMain);
    cancelButton.setFocusPainted(false);
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel(e);
      }
    });
    saveButton.setEnabled(false);
    saveButton.setFocusPainted(false);
    saveButton.setText("Save");
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSave(e);
      }
    });
    // A mode of 0 is single selection, so getSelectedValue names the one chosen entry.
    fingeringList.setSelectionMode(0);
    fingeringList.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        onListMouseClicked(e);
      }
    });
    fingeringList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        onListSelectionChanged(e);
      }
    });
    browseButton.setFont(new Font("Dialog", 0, 10));
    browseButton.setFocusPainted(false);
    browseButton.setText("Browse...");
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onBrowse(e);
      }
    });
    fingeringsInLabel.setText("Fingerings in:");
    fileNameLabel.setText("File name:");
    directoryField.setEditable(false);
    gotoFingeringsButton.setFont(new Font("Dialog", 0, 10));
    gotoFingeringsButton.setPreferredSize(new Dimension(200, 25));
    gotoFingeringsButton.setFocusPainted(false);
    gotoFingeringsButton.setText("Go To \"fingerings\" Directory");
    gotoFingeringsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onGotoFingeringsDirectory(e);
      }
    });
    fileNameField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        onFileNameKeyReleased(e);
      }
    });
    sidePanel.setBorder(BorderFactory.createEtchedBorder());
    sidePanel.setLayout(sideLayout);
    upButton.setFont(new Font("Dialog", 0, 10));
    upButton.setFocusPainted(false);
    upButton.setText("Go Up One Directory");
    upButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onUpOneDirectory(e);
      }
    });

    getContentPane().add(mainPanel);
    mainPanel.add(fingeringsInLabel, new GridConstraints(10, 10, -1, -1));
    mainPanel.add(directoryField, new GridConstraints(93, 8, 276, -1));
    mainPanel.add(listScroll, new GridConstraints(10, 40, 222, 258));
    mainPanel.add(browseButton, new GridConstraints(373, 7, 76, 22));
    mainPanel.add(saveButton, new GridConstraints(373, 306, 80, -1));
    mainPanel.add(cancelButton, new GridConstraints(372, 275, 80, -1));
    mainPanel.add(fileNameLabel, new GridConstraints(10, 310, -1, -1));
    mainPanel.add(fileNameField, new GridConstraints(71, 309, 278, -1));
    listScroll.getViewport().add(fingeringList, null);
    mainPanel.add(sidePanel, new GridConstraints(243, 40, 207, 66));
    sidePanel.add(upButton, new GridConstraints(12, 7, 180, 22));
    sidePanel.add(gotoFingeringsButton, new GridConstraints(12, 33, 180, 22));
  }

  private void refreshList() {
    directoryField.setText(currentDirectory);
    String[] list = FileUtil.listFiles(currentDirectory); // all files in directory

    // Find the .txt files and any directories
    Vector filteredFiles = new Vector();
    // Case-insensitive match against the fingerings directory. At that directory both navigation
    // buttons are disabled and no up entry is listed.
    upButton.setEnabled(currentDirectory.compareToIgnoreCase(AppConstants.fingeringsDir) != 0);
    gotoFingeringsButton.setEnabled(upButton.isEnabled());
    if (upButton.isEnabled())
      filteredFiles.addElement(upEntryLabel);
    for (int i=0; i<list.length; i++) {
      String s = list[i].toLowerCase();
      String t = currentDirectory;
      if (s.endsWith(".txt"))
        filteredFiles.addElement(list[i]);
      // Relies on the trailing separator of currentDirectory. For example, "/data/fingerings/"
      // plus "scales" checks "/data/fingerings/scales".
      if (FileUtil.isDirectory(t + list[i]))
        filteredFiles.addElement(list[i]);
    }
    // Let the GUI do the refresh
    fingeringList.setListData(filteredFiles);
  }

  private String promptForFileName() {
    FileDialog f = new FileDialog(owner, "Save Fingering:", FileDialog.SAVE);
    FingeringFileFilter filter = new FingeringFileFilter();
    f.setFilenameFilter(filter);
    f.setDirectory(currentDirectory);
    f.setVisible(true);
    String name = FileUtil.addExtension(f.getFile(), ".txt");
    // Returns null without changing the directory when no name comes back from the dialog.
    if (name == null)
      return null;
    else if (!filter.accept(null, name)) {
      // A name without the txt extension is rejected here and leaves currentDirectory unchanged.
      JOptionPane.showMessageDialog(owner, filter.getErrorMessage());
      return null;
    }
    else {
      // Set the current directory
      currentDirectory = f.getDirectory();
      return name;
    }
  }

  //---------------------------------------------------------------
  // Event handlers
  //---------------------------------------------------------------
  void onListSelectionChanged(ListSelectionEvent e) {
    // Save is enabled only while a row is selected. Deselecting disables it even if a name was
    // typed.
    saveButton.setEnabled(fingeringList.getSelectedIndex()>-1);
    if (saveButton.isEnabled()) {
      String file = (String) fingeringList.getSelectedValue();
      fileNameField.setText(file);
    }
  }

  void onBrowse(ActionEvent e) {
    // Let the user locate the file
    String file = promptForFileName();
    fileNameField.setText(file);
    refreshList();
    // Highlights the browsed file if it appears in the refreshed list. Selecting it also fires
    // onListSelectionChanged, which writes the same value back into the name field.
    fingeringList.setSelectedValue(fileNameField.getText(), true);
  }

  void onCancel(ActionEvent e) {
    confirmed = false;
    setVisible(false);
  }

  void onSave(ActionEvent e) {
    // Joins the shown directory with the raw typed name, without the .txt extension applied, to
    // test whether the name is a subdirectory.
    String directory = directoryField.getText() + fileNameField.getText();
    // The up pseudo-entry is routed through the up button's handler.
    if (fileNameField.getText().compareTo(upEntryLabel) == 0)
      upButton.doClick();
    else if (FileUtil.isDirectory(directory)) {
      // Enters the subdirectory instead of closing. The appended separator keeps later
      // concatenations valid.
      currentDirectory = directory + File.separator;
      refreshList();
    }
    else {
      // The overwrite check uses the name with the .txt extension applied, which is the same path
      // callers get from getFullPath.
      if (FileUtil.fileExists(getFullPath())) {
        int result = JOptionPane.showConfirmDialog(owner,
          "The file [" + getFileName() + "] already exists. Okay to overwrite it?",
          "Overwrite File",
          JOptionPane.YES_NO_OPTION);
      // Choosing No or closing the prompt keeps the dialog open and leaves confirmed unchanged.
      if (result != JOptionPane.YES_OPTION)
        return;
      }
      confirmed = true;
      setVisible(false);
    }
  }

  void onGotoFingeringsDirectory(ActionEvent e) {
    currentDirectory = AppConstants.fingeringsDir;
    refreshList();
  }

  void onListMouseClicked(MouseEvent e) {
    if (e.getClickCount() == 2) {
      // Re-reads the selection, so a double-click on an entry acts like selecting it and pressing
      // Save: it enters a directory or finishes the save.
      onListSelectionChanged(null);
      if (saveButton.isEnabled())
        saveButton.doClick();
    }
  }

  void onFileNameKeyReleased(KeyEvent e) {
    // Any key, including deletions that empty the field, enables Save. onSave then works with
    // whatever text is present.
    saveButton.setEnabled(true);
  }
  void onUpOneDirectory(ActionEvent e) {
    String dir = directoryField.getText();
    // getParent drops the last name. For example, "/data/fingerings/sub/" gives
    // "/data/fingerings", and the separator is added back below. At a root it returns null and
    // nothing changes.
    dir = (new File(dir)).getParent();
    if (dir != null) {
      currentDirectory = dir + File.separator;
      refreshList();
    }
  }

  //---------------------------------------------------------------
  // Public methods and inner classes
  //---------------------------------------------------------------
  public boolean isConfirmed() {
    return confirmed;
  }

  public String getFullPath() {
    // Combines the directory text with the file name after the .txt extension is applied. It
    // reflects the fields at call time, so read it after the dialog confirms.
    return getDirectory() + getFileName();
  }

  public String getDirectory() {
    return directoryField.getText();
  }

  public String getFileName() {
    return FileUtil.addExtension(fileNameField.getText(), ".txt");
  }

  //----------------------------------------------------------------
  // Inner classes
  //----------------------------------------------------------------
  class FingeringFileFilter
    implements FilenameFilter
  {
    /**
     * Accepts names with the txt extension. The dir argument is ignored, which is why
     * promptForFileName can pass null.
     */
    public boolean accept(File dir, String name) {
      if (name == null)
        return false;
      else
        return FileUtil.hasExtension(name, "txt");
    }
    public String getErrorMessage() {
      return "The file must be a 'txt' file.";
    }
  }

}
