package ipas.ui;

import ipas.licensing.SkinDecorator;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tempo control of the TEMPO step: a slider in beats per minute from the slowest allowed tempo to the song's tempo.
 */
public class TempoSlider extends JPanel {
  private JSlider slider = new JSlider();
  private JLabel label = new JLabel("", SwingConstants.CENTER);
  private int beatsPerMeasure = 4;

  public TempoSlider() {
    setOpaque(false);
    setLayout(new BorderLayout());
    slider.setOpaque(false);
    slider.setPaintTicks(true);
    add(label, BorderLayout.NORTH);
    add(slider, BorderLayout.CENTER);
    slider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        label.setText("Tempo: " + slider.getValue() + " beats per minute, " + beatsPerMeasure + " beats per measure");
      }
    });
  }

  /** The measure of the song: ticks per measure and beats per measure. */
  public void setBeatRange(int measureTicks, int beats) {
    beatsPerMeasure = beats;
    slider.setMinorTickSpacing(1);
    slider.setMajorTickSpacing(Math.max(1, beats));
  }

  /** The slowest tempo and the song's tempo, in beats per minute. */
  public void setGauge(int slowest, int base) {
    slider.setMinimum(slowest);
    slider.setMaximum(base);
  }

  public int getValue() {
    return slider.getValue();
  }

  public void setValue(int bpm) {
    slider.setValue(bpm);
  }

  public void addSliderMouseListener(MouseListener l) {
    slider.addMouseListener(l);
  }

  public void removeSliderMouseListener(MouseListener l) {
    slider.removeMouseListener(l);
  }

  public void addSliderMotionListener(MouseMotionListener l) {
    slider.addMouseMotionListener(l);
  }

  public void removeSliderMotionListener(MouseMotionListener l) {
    slider.removeMouseMotionListener(l);
  }

  public void applyTheme(SkinDecorator skin) {
    label.setForeground(skin.stageFontColor);
  }

  public void refreshView() {
    revalidate();
    repaint();
  }
}
