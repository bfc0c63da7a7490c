/*
 * Displays the license text read from "User License.txt" in a scrolling, read-only area, in one of
 * two modes. The Frame constructor sets up a view mode with only an Exit button. confirm switches
 * to the Agree and Disagree buttons, loads the text, shows the dialog and reports whether Agree
 * was pressed. Every button just hides the dialog, and onAgree also records acceptance first.
 */
package ipas.ui;

import app.ui.InfoTextArea;
import app.util.SwingUtils;
import ipas.AppConstants;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LicenseDialog extends JDialog {
  private Frame parent;
  private boolean   accepted = false;
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel buttonPanel = new JPanel();
  private JPanel textPanel = new JPanel();
  private BorderLayout textLayout = new BorderLayout();
  private JButton agreeButton = new JButton();
  private JButton disagreeButton = new JButton();
  private JScrollPane scrollPane = new JScrollPane();
  private JButton exitButton = new JButton();
  private InfoTextArea licenseText = new InfoTextArea();
  public LicenseDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try  {
      initComponents();
      pack();
      // Overrides the size pack() just computed, fixing the dialog at 750 by 550 before it is
      // centered on the frame.
      setSize(750,550);
      SwingUtils.centerDialogOnFrame(frame,this);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  public LicenseDialog() {
    this(null, "", false);
  }

  public LicenseDialog (Frame parent) {
    this (parent,
	  " " + AppConstants.publisherName +
	  " License Agreement",true);
    this.parent = parent;

    disagreeButton.setVisible (false);
    agreeButton.setVisible (false);
    exitButton.setVisible (true);
  }

  private void initComponents() throws Exception {
    getContentPane().setLayout(mainLayout);
    textPanel.setLayout(textLayout);
    agreeButton.setFocusPainted(false);
    agreeButton.setText("   I Agree   ");
    agreeButton.addActionListener(
              new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                  onAgree(e);
                }
              });
    disagreeButton.setFocusPainted(false);
    disagreeButton.setText("  I Do Not Agree  ");
    disagreeButton.addActionListener(
              new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                  onDisagree(e);
                }
              });
    exitButton.setFocusPainted(false);
    exitButton.setText("Exit");
    exitButton.addActionListener(
              new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                  onExit(e);
                }
              });
    // Replaces the title passed to the constructor, so the publisher-specific title built by the
    // Frame constructor is not the one shown.
    setTitle("License Agreement");
    licenseText.setOpaque(false);
    licenseText.setEditable(false);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    getContentPane().add(textPanel,BorderLayout.CENTER);
    textPanel.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(licenseText, null);
    buttonPanel.add(disagreeButton, null);
    buttonPanel.add(agreeButton, null);
    buttonPanel.add(exitButton,null);
  }

  void onAgree(ActionEvent e) {
    accepted = true;
    setVisible(false);
  }

  void onDisagree(ActionEvent e) {
    setVisible(false);
  }

  private boolean loadLicense() {
    try {
      // The file name is relative, so it is resolved against the process's working directory.
      licenseText.read(
	  new FileReader("User License.txt"),"");
      return true;
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(parent, "Unable to find " +
				    "the " + AppConstants.publisherName +
                                    " License Agreement.",
				    "Startup Error", JOptionPane.OK_OPTION);
      return false;
    }
  }


  public boolean confirm() {
    disagreeButton.setVisible (true);
    agreeButton.setVisible (true);
    exitButton.setVisible (false);

    // If the text cannot be read, the user has already seen an error message, the dialog is never
    // shown, and the result is false.
    if (!loadLicense())
      return false;
    // For a modal dialog, which the Frame constructor creates, this call returns only after a
    // button hides the dialog, so accepted already reflects the choice.
    setVisible(true);
    return accepted;
  }

  void onExit(ActionEvent e) {
    setVisible(false);
  }

}
