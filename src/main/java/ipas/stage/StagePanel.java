/*
 * Stacks a curtain, a content panel and a background image panel in one BorderedLayout, and routes
 * curtain commands and theme changes to them. Only the two-argument constructor creates the
 * curtain and the resize hook. With the no-argument form, curtain stays null, so curtain methods
 * and applyTheme need the two-argument form. Content goes in the center of contentPanel. Skin
 * shadow icons are painted over the top and left edges after the children.
 */
package ipas.stage;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.Director;
import ipas.licensing.SkinDecorator;

import ui.layout.BorderedLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class StagePanel extends JPanel {
   private Director handler;
   private boolean interactive = true;
   private BorderedLayout stageLayout = new BorderedLayout();

   private CurtainPanel curtain = null;
   private BorderPanel contentPanel = new BorderPanel();
   private ImagePanel imagePanel = new ImagePanel();

   private boolean showShadows = false;
   private ImageIcon leftShadow;
   private ImageIcon topShadow;
   private ImageIcon topLeftShadow;

   public StagePanel() {
      try {
         init();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public StagePanel(Director handler, AnalyzerSession context) {
      try {
         this.handler = handler;
         this.curtain = new CurtainPanel(this, context);
         init();
         addResizeListener();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void init() throws Exception {
      this.setLayout(stageLayout);
      // Swing paints lower-index children last, so the curtain lies above the content and the
      // image panel lies behind both.
      if (curtain != null) this.add(curtain);

      this.add(contentPanel);
      this.add(imagePanel);
   }

   private void addResizeListener() {
      this.addComponentListener(new ComponentListener() {
         public void componentHidden(ComponentEvent e) {
         }

         public void componentShown(ComponentEvent e) {
         }

         public void componentMoved(ComponentEvent e) {
         }

         public void componentResized(ComponentEvent e) {
            // Each resize asks the Director to activate its ready steps.
            handler.activateReadySteps();
         }
      });
   }

   public ImagePanel getImagePanel() {
      return imagePanel;
   }

   public void setInteractive(boolean v) {
      interactive = v;
   }

   public boolean getInteractive() {
      return interactive;
   }

   public void addContent(Component c) {
      if (c == null) return;
      // A BorderLayout center holds one component for layout, so a newer center component takes
      // the slot from an earlier one.
      contentPanel.add(c, BorderLayout.CENTER);
      contentPanel.revalidate();
      contentPanel.repaint();
   }


   public void removeContent(Component c) {
      if (c == null) return;

      contentPanel.remove(c);
      contentPanel.revalidate();
      contentPanel.repaint();
   }

   public void clearPanels() {
      contentPanel.removeAll();
      contentPanel.revalidate();
      contentPanel.repaint();
   }

   public Dimension getContentSize() {
      return contentPanel .getSize();
   }


   /**
    * Brings the curtain down over the stage.
    * @param listener called when the transition is complete
    */
   public void lowerCurtain(ActionListener listener) {
      // The curtain takes the image panel's background color, so the stage fades to its own
      // background.
      curtain.dropCurtain(listener, imagePanel.getBackground());
   }

   public void raiseCurtain(ActionListener listener) {
      curtain.raiseCurtain(listener);
   }

   /**
    * Shows the curtain at once, then animates it away.
    */
   public void revealStage() {
      openCurtain();
      curtain.raiseCurtain(null);
   }

   public void openCurtain() {
      curtain.setCurtainShown(true, imagePanel.getBackground());
   }

   public void closeCurtain() {
      curtain.setCurtainShown(false, imagePanel.getBackground());
   }

   public void applyTheme(SkinDecorator skin) {
      curtain.applyTheme(skin);
      contentPanel.applyTheme(skin);
      imagePanel.setBackground(skin.stageBackground);
      
      // The presence of leftShadow.png alone decides whether all three shadow icons are loaded and
      // painted.
      showShadows = skin.hasImage("leftShadow.png");
      if (showShadows) {
         leftShadow = skin.getImageIcon("leftShadow.png");
         topShadow = skin.getImageIcon("topShadow.png");
         topLeftShadow = skin.getImageIcon("topLeftShadow.png");
      }
   }

   @Override
   public void paint(Graphics g) {
      super.paint(g);
      if (showShadows) {
         // The left shadow starts below the corner piece, and the top shadow starts to its right,
         // so the three icons meet without overlapping.
         leftShadow.paintIcon(this, g, 0, topLeftShadow.getIconHeight());
         topLeftShadow.paintIcon(this, g, 0, 0);
         topShadow.paintIcon(this, g, topLeftShadow.getIconWidth(), 0);
      }
   }

}
