package ipas.ui;

import ipas.licensing.EmailSender;
import ipas.script.ScriptRunner;
import ipas.session.StudentProfile;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Form to write an e-mail and send it through the program's mail sender. Send is enabled by the EMAIL step once
 * mail may be sent; listeners get "Send" after the mail was handed to the sender, or "Cancel".
 */
public class EmailPanel extends JPanel {
  private ScriptRunner runner;
  private JTextField toField = new JTextField(30);
  private JTextField subjectField = new JTextField(30);
  private JTextArea messageArea = new JTextArea(10, 30);
  private JButton sendButton = new JButton("Send");
  private JButton cancelButton = new JButton("Cancel");
  private Vector listeners = new Vector();

  public EmailPanel(ScriptRunner runner) {
    this.runner = runner;
    setOpaque(false);
    JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
    fields.add(new JLabel("To:"));
    fields.add(toField);
    fields.add(new JLabel("Subject:"));
    fields.add(subjectField);
    JPanel buttons = new JPanel();
    buttons.add(sendButton);
    buttons.add(cancelButton);
    setLayout(new BorderLayout(5, 5));
    add(fields, BorderLayout.NORTH);
    add(new JScrollPane(messageArea), BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    sendButton.setEnabled(false);
    sendButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        send();
        fire(e);
      }
    });
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fire(e);
      }
    });
  }

  private void send() {
    sendButton.setEnabled(false);
    MailResult mail = new MailResult(MailResult.EMAIL);
    StudentProfile student = runner.getSettings().getSelectedSong();
    mail.setRecipient(toField.getText());
    mail.setSubject(student == null ? "" : student.getEmail()); // sender address
    mail.setBody(subjectField.getText());                        // subject line
    mail.setSender(messageArea.getText());                       // message text
    runner.getContext().getEmailSender().start(mail, "Please wait, sending your email.", EmailSender.MODE_SHOW);
  }

  private void fire(ActionEvent e) {
    Vector targets = (Vector) listeners.clone();
    for (int i = 0; i < targets.size(); i++)
      ((ActionListener) targets.elementAt(i)).actionPerformed(e);
  }

  public void setRecipient(String recipient) {
    toField.setText(recipient);
  }

  public void addSendListener(ActionListener listener) {
    listeners.addElement(listener);
  }

  public void enableSend() {
    sendButton.setEnabled(true);
  }

  public void release() {
    listeners.removeAllElements();
  }
}
