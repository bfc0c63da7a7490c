/*
 * Paints a fill of the curtain color over the panel, with an alpha animated by an FxWorker from
 * the session pool. dropCurtain fades the color in and raiseCurtain fades it out. Each transition
 * first disposes any running worker. The worker then drives transitionListener, which repaints
 * and, on completion, records the end state, notifies the caller's listener and hides the panel
 * when the curtain ends up not shown. setCurtainShown jumps to a state without animating.
 */
package ipas.stage;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.FxWorker;
import ipas.licensing.SkinDecorator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class CurtainPanel extends JPanel {
   private AnalyzerSession context;
   private Color curtainColor = Color.black;
   private FxWorker transition = null;
   private ActionListener endListener = null;
   private boolean curtainVisible = false;
   private boolean opening = false;

   public CurtainPanel(StagePanel stage, AnalyzerSession context) {
      this.context = context;
      try {
         init();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void init() throws Exception {
      this.setOpaque(false);
   }

   /**
    * The field and opening are reset before disposing, so paint and the listener stop treating the
    * old worker as current.
    */
   private void clearTransition() {
      FxWorker job = transition;
      transition = null;
      opening = false;
      if (job != null) {
         job.dispose();
      }
   }

   private ActionListener transitionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         repaint();
         if (transition.isComplete()) {
            // A drop ends with the curtain shown and a raise ends with it hidden.
            curtainVisible = opening;
            if (endListener != null)
               endListener.actionPerformed(new ActionEvent(this, 0, "Curtain"));
            CurtainPanel.this.setVisible(curtainVisible);
         }
      }
   };

   @Override
   public void paint(Graphics g) {
      super.paint(g);
      // draw the fade effect
      int alpha = (curtainVisible) ? 255 : 0;
      if (transition != null && transition.isRunning()) {
         // Progress runs 0 to 100, so at 50 the alpha is 255*50/100 = 127 whether the curtain is
         // opening or closing.
         if (opening) alpha = (int)(255 * transition.getProgress()/100);
         else alpha =(int)(255 * (100 - transition.getProgress())/100);
      }

      g.setColor(new Color(curtainColor.getRed(), curtainColor.getGreen(), curtainColor.getBlue(), alpha));
      g.fillRect(this.getX(), this.getY(), this.getWidth(), this.getHeight());
   }

   public void applyTheme(SkinDecorator skin) {}

   private void startTransition() {
      this.setVisible(true);
      transition = context.getFXWorkerPool().newWorkerWithRange("CurtainUp", 30, 1, 16, transitionListener);
      transition.start();
   }

   public void dropCurtain(ActionListener endListener, Color color) {
      clearTransition();
      curtainColor = color;
      this.endListener = endListener;
      opening = true;
      startTransition();
   }

   public void raiseCurtain(ActionListener endListener) {
      clearTransition();
      this.endListener = endListener;
      opening = false;
      startTransition();
   }

   public void setCurtainShown(boolean v, Color color) {
      // Does nothing if the curtain is already in the requested state; otherwise it cancels any
      // animation and applies the state at once.
      if (curtainVisible == v) return;
      clearTransition();
      curtainColor = color;
      curtainVisible = v;
      this.setVisible(curtainVisible);
      this.repaint();
   }

}
