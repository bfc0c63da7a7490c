/*
 * Shows an image loaded from a path, either stretched over the panel or centered on the panel
 * background. With no image set, it stays opaque with a gray background. paintImage draws at a
 * given alpha, and paint calls it at full opacity.
 */
package ipas.stage;

import ipas.AppConstants;
import app.util.SwingUtils;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class ImagePanel extends JPanel {
   private Image image = null;
   private BorderLayout borderLayout1 = new BorderLayout();
   private boolean stretch = false;
   private String imagePath = "";

   public ImagePanel() {
      try {
         init();
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   private void init() throws Exception {
      this.setLayout(borderLayout1);
      this.setBackground(AppConstants.grayColor);
      this.setOpaque(true);
   }

   public boolean paintImage(Graphics g, int alpha) {
      if (image == null) return false;

      Graphics2D g2d = (Graphics2D)g;
      // alpha runs 0 to 255 and maps to the composite's 0 to 1 factor, so 128 draws at about half
      // opacity.
      g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha/255f));

      if (image != null) {
         if (stretch) {
            // Stretching overdraws by two pixels in each direction.
            g.drawImage(image, 0, 0, this.getWidth()+2, this.getHeight()+2, this);
         } else {
            g.setColor(this.getBackground());
            Rectangle clip = g.getClipBounds();
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
            // Centering a 300-pixel-wide image in a 400-pixel panel gives x = 50; an image larger
            // than the panel gets a negative offset.
            int x = (this.getWidth() - image.getWidth(this))/2;
            int y = (this.getHeight() - image.getHeight(this))/2;
            g.drawImage(image, x, y, image.getWidth(this), image.getHeight(this), this);
         }
      }
      // Restores full opacity so later painting with the same Graphics is not faded.
      g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
      return true;
   }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        paintImage(g, 255);
    }

    public synchronized void setImagePath(String path) {
      if (path == null) {
         image = null;
         // With no image, the panel paints its own gray background again.
         this.setOpaque(true);
         imagePath = null;
         return;
      }
      // The same path, ignoring case, skips reloading, although setImageStretched has already
      // updated the stretch flag.
      if (path.equalsIgnoreCase(imagePath)) return;

      image = SwingUtils.loadImage(this, path);
      this.setOpaque(false);
      imagePath = path;
    }

   public synchronized void setImageStretched(String path, boolean yes) {
      stretch = yes;
      setImagePath(path);
   }

}
