/*
 * Builds a small tuner readout: a dial gauge spanning -20 to 20, a vertical gradient bar and a
 * title label, placed at fixed grid constraints. jbInit configures the dial's bands and colors.
 * setDial, setSliderValue and setTitle pass values straight to their components, and a session
 * listener recolors the panel, title and bar from the skin on each refresh.
 */
package ipas.panel;

import ui.layout.ContainerLayout;
import ui.layout.GridConstraints;

import app.gauge.Gauge;
import app.gauge.GradientProgressBar;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.Command;
import ipas.core.StateListener;
import ipas.licensing.SkinDecorator;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TunerPanel extends JPanel {
  private Gauge dial = new Gauge();
  private GradientProgressBar slider = new GradientProgressBar();
  private ContainerLayout layout = new ContainerLayout();
  private JLabel titleLabel = new JLabel();

  public TunerPanel() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public TunerPanel(AnalyzerSession hub) {
    this();

    // Registered under the name "SmallTunerPanel" after this() has built the components.
    hub.addListener(new StateListener() {
      @Override
      public void handleRefresh(Command comd) {
        applyTheme((SkinDecorator) comd.getContext());
      }
    }, "SmallTunerPanel");

  }

  void jbInit() throws Exception {
    slider.setOrientation(SwingConstants.VERTICAL);
    slider.setOpaque(false);
    slider.setBorder(null);
    slider.setPreferredSize(new Dimension(14, 50));
    // The bar's upper end is 24575; setSliderValue values are shown against it.
    slider.setMaximum(24575);
    slider.setBackground(Color.darkGray);
    // Thresholds are symmetric around zero: cyan band limits at -5 and 5, and blue danger
    // thresholds at -10 and 10, inside the -20 to 20 range.
    dial.setHighDangerThreshold(10);
    dial.setShowValue(false);
    dial.setPreferredSize(new Dimension(100, 50));
    dial.setHighDangerColor(Color.blue);
    dial.setPolygonNeedle(true);
    dial.setMinorTickStep(0);
    dial.setShowTicks(false);
    dial.setPointerFillColor(Color.green);
    dial.setMinimum(-20);
    dial.setHighBandLimit(5);
    dial.setThickness(4);
    dial.setLowDangerColor(Color.blue);
    dial.setMajorTickStep(5);
    dial.setHighBandColor(Color.cyan);
    dial.setMaximum(20);
    dial.setLowDangerThreshold(-10);
    dial.setBackground(Color.darkGray);
    dial.setFont(new java.awt.Font("Dialog", 0, 10));
    dial.setLowBandLimit(-5);
    dial.setLowBandColor(Color.cyan);

    this.setLayout(layout);
    this.setBackground(Color.darkGray);
    this.setBorder(BorderFactory.createLoweredBevelBorder());
    this.setPreferredSize(new Dimension(130, 60));
    titleLabel.setFont(new java.awt.Font("Dialog", 1, 9));
    titleLabel.setForeground(Color.green);
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText("Tuner");

    this.add(titleLabel, new GridConstraints(-1, 0, 108, -1));
    this.add(dial, new GridConstraints(0, 0, 95, 56));
    this.add(slider, new GridConstraints(90, 14, 15, 42));
  }

  /**
   * No clamping here; the value goes to the dial as given.
   */
  public void setDial(int cents) {
    dial.setValue(cents);
  }

  public void setSliderValue(int value) {
    slider.setValue(value);
  }

  public void setTitle(String title) {
    titleLabel.setText(title);
  }

  /**
   * Panel and bar share the darker skin color so they match; the dial keeps its dark gray
   * background.
   */
  public void applyTheme(SkinDecorator decor) {
    this.setBackground(decor.colorScheme.darker());
    titleLabel.setForeground(decor.coverFontColor);
    slider.setBackground(decor.colorScheme.darker());
  }

}
