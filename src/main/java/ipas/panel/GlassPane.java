/*
 * Transparent overlay that is visible only while it holds components, and that paints a playhead
 * overlay above them. Both add methods show the pane before adding. remove sets visibility to
 * whether any component remains, revalidates, and forces the frame's current panel to redraw at
 * once.
 */
package ipas.panel;

import ipas.TheaterFrame;
import ipas.gui.PlayheadOverlay;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

public class GlassPane extends JPanel {

  private TheaterFrame window; // To get current theater panel & dimension
  private PlayheadOverlay overlay = null;
  /**
   * One-shot, as set in the constructor; when it fires, it asks the frame's content pane to
   * repaint within 1 ms.
   */
  private Timer repaintTimer = new Timer(400, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      window.getContentPane().repaint(1);
    }
  });

  // Create and setup the glass pane.
  public GlassPane(TheaterFrame window) {
    this.window = window;
    this.setLayout(null);
    repaintTimer.setRepeats(false);

    try {
      configure();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void configure() throws Exception {
    setVisible(false);
    this.setOpaque(false);
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    // Drawn after the children so the playhead lies on top of them.
    if (overlay != null) overlay.paintPlayhead(g);
  }

  public void setOverlay(PlayheadOverlay overlay) {
    this.overlay = overlay;
  }

  @Override
  public java.awt.Component add(java.awt.Component comp, int index) {
    this.setVisible(true);
    return super.add(comp, index);
  }

  @Override
  public java.awt.Component add(java.awt.Component comp) {
    this.setVisible(true);
    return super.add(comp);
  }

  @Override
  public void remove(Component comp) {
    super.remove(comp);

    boolean visible = (getComponentCount() > 0);

    // Both branches end with visibility equal to whether components remain; the message prints
    // only when the pane was already hidden and is now empty.
    if (!isVisible() || visible) {
      if (!visible) System.out.println("SETTING GLASSPANE INVISIBLE");
      this.setVisible(visible);
    } else this.setVisible(false);

    // Repaint the current theater panel underneath at once.
    int wide = window.getCurrentPanel().getWidth();
    int high = window.getCurrentPanel().getHeight();
    this.revalidate();

    window.getCurrentPanel().paintImmediately(0, 0, wide, high);
  }

}
