/*
 * Shows a read-only summary of one recorded lesson session: student name, instrument, lesson,
 * recording time, grade, tempo, detail messages, a graph and notes. buildLayout stacks one row
 * panel per item inside a transparent center panel. showSession fills the text rows from a
 * RecorderEvent, while setGraph and setNotes fill the graph and notes separately. Every panel and
 * field is non-opaque, so the parent's background shows through.
 */
package ipas.ui;

import ui.layout.AlignedLayout;
import ui.layout.FormLayout;
import ipas.AppConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class LessonPanel extends JPanel {
  private BorderLayout layout = new BorderLayout();
  private JPanel centerPanel = new JPanel();
  private AlignedLayout centerLayout = new AlignedLayout();
  private JPanel namePanel = new JPanel();
  private JLabel nameLabel = new JLabel();
  private FormLayout nameLayout = new FormLayout();
  private JPanel instrumentPanel = new JPanel();
  private JLabel instrumentLabel = new JLabel();
  private FormLayout instrumentLayout = new FormLayout();
  private JPanel lessonPanel = new JPanel();
  private JLabel lessonLabel = new JLabel();
  private FormLayout lessonLayout = new FormLayout();
  private JPanel recordedPanel = new JPanel();
  private JLabel recordedLabel = new JLabel();
  private FormLayout recordedLayout = new FormLayout();
  private JPanel gradePanel = new JPanel();
  private JLabel gradeLabel = new JLabel();
  private FormLayout gradeLayout = new FormLayout();
  private JPanel graphPanel = new JPanel();
  private JLabel graphLabel = new JLabel();
  private JPanel tempoPanel = new JPanel();
  private JLabel tempoLabel = new JLabel();
  private FormLayout tempoLayout = new FormLayout();
  private JPanel detailsPanel = new JPanel();
  private JLabel detailsLabel = new JLabel();
  private JTextArea detailsArea = new JTextArea();
  private FormLayout detailsLayout = new FormLayout();
  private JTextField nameField = new JTextField();
  private JTextField instrumentField = new JTextField();
  private JTextField lessonField = new JTextField();
  private JTextField recordedField = new JTextField();
  private JTextField gradeField = new JTextField();
  private JTextField tempoField = new JTextField();
  private JLabel notesLabel = new JLabel();
  private FormLayout notesLayout = new FormLayout();
  private JTextArea notesArea = new JTextArea();
  private JPanel notesPanel = new JPanel();

  /**
   * A layout failure is printed, not thrown, so the panel can be left partly built.
   */
  public LessonPanel() {
    try {
      buildLayout();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Each row is its own panel with a FormLayout holding a right-aligned label, preferred width
   * 100, followed by the value component, so the labels line up as one column. The value fields
   * have no border, are transparent and cannot be edited, so they read as plain text. Rows are
   * added to centerPanel in this order: name, instrument, lesson, recorded, grade, tempo, details,
   * graph, notes.
   */
  void buildLayout() throws Exception {
    this.setLayout(layout);
    centerPanel.setLayout(centerLayout);
    nameLabel.setPreferredSize(new Dimension(100, 10));
    nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    nameLabel.setText("Name:  ");
    namePanel.setLayout(nameLayout);
    instrumentLabel.setPreferredSize(new Dimension(100, 10));
    instrumentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    instrumentLabel.setText("Instrument:  ");
    instrumentPanel.setLayout(instrumentLayout);
    lessonLabel.setPreferredSize(new Dimension(100, 10));
    lessonLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    lessonLabel.setText("Lesson:  ");
    lessonPanel.setLayout(lessonLayout);
    recordedLabel.setPreferredSize(new Dimension(100, 10));
    recordedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    recordedLabel.setText("Recorded:  ");
    recordedPanel.setLayout(recordedLayout);
    gradeLabel.setPreferredSize(new Dimension(100, 10));
    gradeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    gradeLabel.setText("Grade:  ");
    gradePanel.setLayout(gradeLayout);
    graphLabel.setBorder(BorderFactory.createLineBorder(Color.black));
    // Placeholder text shown until setGraph supplies an image.
    graphLabel.setText(" No Graph Available ");
    graphPanel.setOpaque(false);
    gradePanel.setOpaque(false);
    recordedPanel.setOpaque(false);
    lessonPanel.setOpaque(false);
    instrumentPanel.setOpaque(false);
    namePanel.setOpaque(false);
    tempoLabel.setPreferredSize(new Dimension(100, 10));
    tempoLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    tempoLabel.setText("Tempo:  ");
    tempoPanel.setLayout(tempoLayout);
    detailsLabel.setPreferredSize(new Dimension(100, 10));
    detailsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    detailsLabel.setText("Details:  ");
    detailsPanel.setLayout(detailsLayout);
    nameField.setBorder(null);
    nameField.setOpaque(false);
    nameField.setEditable(false);
    instrumentField.setBorder(null);
    instrumentField.setOpaque(false);
    instrumentField.setEditable(false);
    lessonField.setBorder(null);
    lessonField.setOpaque(false);
    lessonField.setEditable(false);
    recordedField.setBorder(null);
    recordedField.setOpaque(false);
    recordedField.setEditable(false);
    gradeField.setBorder(null);
    gradeField.setOpaque(false);
    gradeField.setEditable(false);
    tempoField.setBorder(null);
    tempoField.setOpaque(false);
    tempoField.setEditable(false);
    detailsArea.setOpaque(false);
    centerPanel.setOpaque(false);
    this.setOpaque(false);
    tempoPanel.setOpaque(false);
    detailsPanel.setOpaque(false);
    notesLabel.setText("Notes:    ");
    notesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    notesLabel.setPreferredSize(new Dimension(100, 10));
    notesArea.setOpaque(false);
    notesPanel.setOpaque(false);
    notesPanel.setLayout(notesLayout);
    centerLayout.setAlignment(1);
    centerLayout.setVgap(10);
    this.add(centerPanel, BorderLayout.CENTER);
    notesPanel.add(notesLabel, null);
    notesPanel.add(notesArea, null);
    centerPanel.add(namePanel, null);
    namePanel.add(nameLabel, null);
    namePanel.add(nameField, null);
    centerPanel.add(instrumentPanel, null);
    instrumentPanel.add(instrumentLabel, null);
    instrumentPanel.add(instrumentField, null);
    centerPanel.add(lessonPanel, null);
    lessonPanel.add(lessonLabel, null);
    lessonPanel.add(lessonField, null);
    centerPanel.add(recordedPanel, null);
    recordedPanel.add(recordedLabel, null);
    recordedPanel.add(recordedField, null);
    centerPanel.add(gradePanel, null);
    gradePanel.add(gradeLabel, null);
    gradePanel.add(gradeField, null);
    centerPanel.add(tempoPanel, null);
    tempoPanel.add(tempoLabel, null);
    tempoPanel.add(tempoField, null);
    centerPanel.add(detailsPanel, null);
    detailsPanel.add(detailsLabel, null);
    detailsPanel.add(detailsArea, null);
    centerPanel.add(graphPanel, null);
    graphPanel.add(graphLabel, null);
    centerPanel.add(notesPanel, null);
    }
    
  /**
   * Fills every text row except notes from the session. The recording time is taken as
   * milliseconds since the epoch, as Date requires. It is shown as abbreviated weekday,
   * abbreviated month and two-digit day, then "at" and a 12-hour time with AM/PM, in the default
   * locale.
   */
  public void showSession( RecorderEvent session ) {
    nameField.setText( session.student.getName() );
    instrumentField.setText( session.student.getInstrument() );
    lessonField.setText( session.lesson );
    gradeField.setText( session.grade+"" );
    String pat = "EEE, MMM dd 'at' hh:mm a";
    SimpleDateFormat formatter = new SimpleDateFormat(pat);
    Date date = new Date( session.recordedTime );
    String dateStr = formatter.format(date);
    recordedField.setText(dateStr);
    // Tempo is stored as a fraction and shown as a rounded percentage: 0.85 shows "85%" and 1.254
    // shows "125%".
    tempoField.setText(""+Math.round(session.tempo * 100.0F)+"%");
    
    // Messages are joined with AppConstants.SEPARATOR between them only, never before the first or
    // after the last; an empty array leaves the details blank.
    StringBuffer details = new StringBuffer();
    String[] messages = session.getMessages();
    for (int i = 0; i < messages.length; i++) {
      if (i > 0) {
        details.append(AppConstants.SEPARATOR);
      }
      details.append(messages[i]);
    }
    detailsArea.setText(details.toString());
  }
  
  /**
   * Overrides Component.getName, so it returns the displayed student name, not a Swing component
   * name; it is empty until showSession has run.
   */
  @Override
  public String getName() {
    return nameField.getText();
  }
  
  public String getLesson() {
    return this.lessonField.getText();
  }
  
  /**
   * Clears the placeholder text so that only the icon shows; passing null leaves the label empty.
   */
  public void setGraph(ImageIcon graph) {
    this.graphLabel.setIcon(graph);
    graphLabel.setText("");
  }
  
  /**
   * Notes are set only here; showSession does not touch them.
   */
  public void setNotes(String notes) {
    this.notesArea.setText(notes);
  }
}
