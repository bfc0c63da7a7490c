package ipas.ui;

import app.util.FileUtil;
import ipas.licensing.AnalyzerSession;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Saves the performance just recorded as a MIDI file in the assessments folder under a name the student gives.
 * Listeners get "save" once saved, or "cancel".
 */
public class SavePanel extends javax.swing.JPanel {
  private Window owner;
  private AnalyzerSession context;
  private JTextField nameField = new JTextField(20);
  private Vector listeners = new Vector();

  public SavePanel(Window owner, AnalyzerSession context) {
    this.owner = owner;
    this.context = context;
    setOpaque(false);
    JButton saveButton = new JButton("Save");
    JButton cancelButton = new JButton("Cancel");
    saveButton.setActionCommand("save");
    cancelButton.setActionCommand("cancel");
    add(new JLabel("Save your performance as:"));
    add(nameField);
    add(saveButton);
    add(cancelButton);
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (save()) fire(e);
      }
    });
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fire(e);
      }
    });
  }

  private boolean save() {
    try {
      Track recorded = context.getMidiEventSource().getTrack();
      Sequence song = context.getMidiPlayer().getSong() == null ? null : context.getMidiPlayer().getSong().getSequence();
      Sequence sequence = new Sequence(Sequence.PPQ, song == null ? 480 : song.getResolution());
      Track track = sequence.createTrack();
      for (int i = 0; recorded != null && i < recorded.size(); i++)
        track.add(recorded.get(i));
      MidiSystem.write(sequence, 0, new File(context.getPathConfig().getAssessmentsDir()
          + FileUtil.sanitizeFileName(nameField.getText()) + ".mid"));
      return true;
    } catch (Exception e) {
      JOptionPane.showMessageDialog(owner, "Unable to save: " + e.getMessage(), "iPAS", JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  private void fire(ActionEvent e) {
    for (int i = 0; i < listeners.size(); i++)
      ((ActionListener) listeners.elementAt(i)).actionPerformed(e);
  }

  public void setFileName(String name) {
    nameField.setText(name);
  }

  public void addActionListener(ActionListener listener) {
    listeners.addElement(listener);
  }
}
