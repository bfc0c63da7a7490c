package ipas.ui;

import app.audio.ConfigOverride;
import app.gauge.ShadowLabel;
import ipas.script.ScriptRunner;
import ipas.session.StudentProfile;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Log-in form of the home edition: the student's name and instrument make the profile.
 */
public class OnlinePanel extends JPanel {
  private ScriptRunner runner;
  private ShadowLabel titleLabel = new ShadowLabel();
  private JTextField nameField = new JTextField(20);
  private JComboBox instrumentBox = new JComboBox();
  private JButton startButton = new JButton("START");

  public OnlinePanel(ScriptRunner runner) {
    this.runner = runner;
    setOpaque(false);
    setLayout(new BorderLayout(10, 10));
    titleLabel.setFont(new Font("Dialog", Font.PLAIN, 24));
    instrumentBox.setModel(runner.getDisplayHost().getSongLibrary().getSongList());
    JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
    form.add(new JLabel("Name:"));
    form.add(nameField);
    form.add(new JLabel("Instrument:"));
    form.add(instrumentBox);
    JPanel buttons = new JPanel();
    buttons.add(startButton);
    add(titleLabel, BorderLayout.NORTH);
    add(form, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    startButton.setEnabled(false);
    nameField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        startButton.setEnabled(nameField.getText().trim().length() > 0);
      }
    });
  }

  public void setTitle(String title) {
    titleLabel.setText(title);
  }

  public void addStartListener(ActionListener listener) {
    startButton.addActionListener(listener);
  }

  public void removeStartListener(ActionListener listener) {
    startButton.removeActionListener(listener);
  }

  public void focusNameField() {
    nameField.requestFocus();
  }

  public StudentProfile createProfile() {
    ConfigOverride instrument = (ConfigOverride) instrumentBox.getSelectedItem();
    return new StudentProfile(runner.getSettings().getSongs(), nameField.getText().trim(), "", "",
        instrument == null ? null : instrument.getName());
  }
}
