/*
 * A transparent JPanel with a BorderLayout, whose theme hook does nothing.
 */
package ipas.stage;

import ipas.licensing.SkinDecorator;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class BorderPanel extends JPanel  {
  public BorderPanel() {
    try {
      init();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void init() throws Exception {
    this.setLayout(new BorderLayout());
    this.setOpaque(false);
  }

  public void applyTheme(SkinDecorator skin) {}
}
