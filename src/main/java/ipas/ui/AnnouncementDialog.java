/*
 * Shows a logged-in student's announcement text in a modal, read-only, scrolling area. The
 * four-argument constructor looks up the student through the sync dialog, builds the announcement
 * file path from the local root and the student's created-at value, and loads the file if it
 * exists. The caller then calls showIfAvailable to display it. The check box records the student's
 * choice in the property store through AnnouncementListener, and Exit only hides the dialog.
 */
package ipas.ui;

import app.gauge.ShadowLabel;
import app.util.SwingUtils;
import ipas.licensing.PropertyStore;
import ipas.session.StudentProfile;
import school.gradebook.Student;
import school.gradebook.SyncDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class AnnouncementDialog extends JDialog {
  JPanel mainPanel = new JPanel();
  BorderLayout mainLayout = new BorderLayout();
  JPanel topPanel = new JPanel();
  JPanel bottomPanel = new JPanel();
  JPanel centerPanel = new JPanel();
  JButton exitButton = new JButton();
  ShadowLabel header = new ShadowLabel();
  JTextArea textArea = new JTextArea();
  BorderLayout centerLayout = new BorderLayout();
  Border emptyBorder;
  JCheckBox hideCheckBox = new JCheckBox();
  BorderLayout bottomLayout = new BorderLayout();
  Border panelBorder;
  PropertyStore settings;
  JScrollPane scrollPane = new JScrollPane();
  /**
   * Stays false unless the four-argument constructor finds both the student and the file;
   * showIfAvailable checks it before showing anything.
   */
  boolean announcementExists = false;

  public AnnouncementDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try  {
      initComponents();
      pack();
      SwingUtils.centerDialogOnFrame(frame, this);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  public AnnouncementDialog() {
    this(null, "", false);
  }
  
  public AnnouncementDialog(Frame frame, PropertyStore settings, 
      SyncDialog syncDialog, StudentProfile profile)  {
    // The dialog is modal, so the setVisible call in showIfAvailable blocks the caller until Exit
    // hides it.
    this (frame, "iPAS Online Manager", true);
    this.settings = settings;
  // See if the student that is logged in has gradebook student created.
  // If so, try to find his or her announcement file.
    Student student = syncDialog.findStudent(profile.getStudentId());
    // With no matching student the header stays generic and announcementExists stays false, so
    // showIfAvailable never displays the dialog.
    if (student == null)
      return;
    else
      header.setText("Announcements for " + student.getFullName());
    // The local root is joined to the created-at value with no separator, so the root must already
    // end with one; for example, root "data/" and value "1234" give "data/1234.anc".
    String annoFile = 
      syncDialog.getLocalRoot() + student.getCreatedAt() + ".anc";
    announcementExists = new File(annoFile).exists();
    if (announcementExists)
      showText (annoFile);
  }
  
  

  private void initComponents() throws Exception  {
    emptyBorder = 
       BorderFactory.createEmptyBorder(0,10,0,10);
    panelBorder = BorderFactory.createEmptyBorder(5,5,5,5);
    mainPanel.setLayout(mainLayout);
    exitButton.setPreferredSize(new Dimension(60, 23));
    exitButton.setText("Exit");
    exitButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onExit(e);
      }
    });
    textArea.setFont(new Font("Monospaced", 0, 12));
    textArea.setMaximumSize(
        new java.awt.Dimension (Integer.MAX_VALUE, Integer.MAX_VALUE));
    textArea.setOpaque(false);
    textArea.setEditable(false);
    textArea.setMargin(new Insets(5, 5, 5, 5));
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);

    centerPanel.setLayout(centerLayout);
    centerPanel.setBorder(emptyBorder);
    hideCheckBox.setFont(new Font("Dialog", 1, 12));
    hideCheckBox.setForeground(Color.red);

    hideCheckBox.setBorder(BorderFactory.createRaisedBevelBorder());
    hideCheckBox.setToolTipText("");
    hideCheckBox.setActionCommand("");
    hideCheckBox.setFocusPainted(false);
    hideCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
    hideCheckBox.setText("Click here if you don't want to see this " + 
        "announcement again today.");
    hideCheckBox.addActionListener(new AnnouncementListener(this));
    bottomPanel.setLayout(bottomLayout);
    bottomPanel.setBorder(panelBorder);
    header.setFont(new Font("Dialog", 0, 24));
    header.setText("Announcements");
    scrollPane.getViewport().setBackground(Color.white);
    scrollPane.setPreferredSize(new Dimension(700, 500));
    setResizable(false);
    getContentPane().add(mainPanel);
    mainPanel.add(topPanel, BorderLayout.NORTH);
    topPanel.add(header, null);
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add(hideCheckBox, BorderLayout.CENTER);
    bottomPanel.add(exitButton, BorderLayout.EAST);
    mainPanel.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(textArea, null);
  }

  /**
   * Reads line by line and rejoins the lines with '\n', so every line ending becomes '\n' and a
   * trailing newline is always added; an empty file yields "".
   */
  private String readFile (String fileName) throws IOException {
    BufferedReader input = new BufferedReader(
        new InputStreamReader(new FileInputStream(fileName)));
    StringBuffer buffer = new StringBuffer();
    String line;
    while ((line=input.readLine()) != null) {
        buffer.append (line);
        buffer.append ('\n');
    }
    input.close();
    return buffer.toString();
  }

  private void showText (String fileName) {
    try {
      textArea.setText (readFile(fileName));
    }
    catch (IOException e) {
      // This error text takes the place of the announcement, and because it is non-empty,
      // showIfAvailable will still display the dialog.
      textArea.setText ("Problem reading file: " + e.getMessage());
    }
  }

  /**
   * Stores 0 under "Show Announcements" when the box is checked and 1 when it is cleared; only the
   * four-argument constructor sets settings, so the other constructors leave it null.
   */
  void onHideChanged(ActionEvent action) {
    if (hideCheckBox.isSelected()) {
      settings.putInt("Show Announcements",0);
    }
    else  {
      settings.putInt ("Show Announcements", 1);
    }
  }

  void onExit(ActionEvent action) {
    setVisible(false);
  }
  
  /**
   * Shows the dialog only when the file was found and its text is non-empty, so an empty .anc file
   * is never displayed.
   */
  public void showIfAvailable()  {
    if (announcementExists) {
        if (textArea.getText().length() > 0)
          setVisible(true);
    }
  }

}
