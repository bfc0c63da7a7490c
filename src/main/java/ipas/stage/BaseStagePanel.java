/*
 * A transparent JPanel whose getName reports the name passed to its constructor, or
 * "BaseStageSet", instead of Swing's component name. Its theme hook does nothing.
 */
package ipas.stage;

import ipas.licensing.SkinDecorator;

import javax.swing.JPanel;

public class BaseStagePanel extends JPanel {
   private String stageName = "BaseStageSet";

   public BaseStagePanel() {
      try {
         init();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public BaseStagePanel(String name) {
      this();
      stageName = name;
   }

   private void init() throws Exception {
      this.setOpaque(false);
   }

   public void applyTheme(SkinDecorator skin) {}

   @Override
   public String getName() {
      return stageName;
   }
}
