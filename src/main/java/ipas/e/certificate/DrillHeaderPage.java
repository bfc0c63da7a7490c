package ipas.e.certificate;

import app.cast.Annotation;
import app.cast.DrillFile;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A drill book page naming the drill, with the performer (the cover) or a message.
 */
public class DrillHeaderPage extends JPanel
{
  private JLabel titleLabel = new JLabel();
  private JLabel textLabel = new JLabel();

  public DrillHeaderPage(DrillFile drill, String message)
  {
    setLayout(new GridLayout(0, 1));
    setBackground(Color.white);
    titleLabel.setFont(new Font("Dialog", Font.BOLD, 28));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText((drill.isUntitled() ? "File: " : "Drill: ") + drill.getTitle());
    textLabel.setFont(new Font("Dialog", Font.PLAIN, 22));
    textLabel.setHorizontalAlignment(SwingConstants.CENTER);
    textLabel.setText(message);
    add(titleLabel);
    add(textLabel);
  }

  public DrillHeaderPage(DrillFile drill, Annotation performer)
  {
    this(drill, "Performer: " + performer.getName());
  }
}
