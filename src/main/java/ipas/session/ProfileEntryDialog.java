package ipas.session;

import app.audio.ConfigOverride;
import ipas.script.ScriptRunner;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog to edit a student profile.
 */
public class ProfileEntryDialog extends JDialog {
  private JTextField nameField = new JTextField(20);
  private JTextField idField = new JTextField(20);
  private JTextField passwordField = new JTextField(20);
  private JTextField emailField = new JTextField(20);
  private JComboBox instrumentBox = new JComboBox();
  private boolean confirmed = false;

  public ProfileEntryDialog(ScriptRunner runner, StudentProfile profile) {
    super(runner.getFrame(), "Student Profile", true);
    instrumentBox.setModel(runner.getDisplayHost().getSongLibrary().getSongList());
    nameField.setText(profile.getName());
    idField.setText(profile.getStudentId());
    passwordField.setText(profile.getPassword());
    emailField.setText(profile.getEmail());
    if (profile.getSchool() != null) instrumentBox.setSelectedItem(profile.getSchool());
    JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
    form.add(new JLabel("Name:"));
    form.add(nameField);
    form.add(new JLabel("Student ID:"));
    form.add(idField);
    form.add(new JLabel("Password:"));
    form.add(passwordField);
    form.add(new JLabel("eMail:"));
    form.add(emailField);
    form.add(new JLabel("Instrument:"));
    form.add(instrumentBox);
    JPanel buttons = new JPanel();
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    buttons.add(ok);
    buttons.add(cancel);
    ActionListener close = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        confirmed = e.getActionCommand().equals("OK");
        setVisible(false);
      }
    };
    ok.addActionListener(close);
    cancel.addActionListener(close);
    getContentPane().add(form, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(getOwner());
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  public void applyTo(StudentProfile profile) {
    profile.name = nameField.getText();
    profile.studentId = idField.getText();
    profile.password = passwordField.getText();
    profile.email = emailField.getText();
    ConfigOverride instrument = (ConfigOverride) instrumentBox.getSelectedItem();
    profile.instrument = instrument == null ? null : instrument.getName();
  }
}
