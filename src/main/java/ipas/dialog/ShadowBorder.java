/*
 * Draws a drop shadow as an empty border with 1-pixel top and left insets and shadowSize right and
 * bottom insets, painting fading black lines along the right and bottom edges.
 */
package ipas.dialog;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

public class ShadowBorder extends EmptyBorder {

    protected int size;

    public ShadowBorder(int shadowSize) {
        super(1, 1, shadowSize, shadowSize);
        this.size = shadowSize;
    }

    public void paintBorder(Component c, Graphics g, int x, int y,
        int width, int height) {
            Insets insets = getBorderInsets(c);
            Color oldColor = g.getColor();
            g.translate(x, y);
            Graphics2D g2 = (Graphics2D)g;
            g.setColor(Color.black);
            // Line i uses an alpha of (size - i)/size - 0.3, clamped to the range 0 to 1. For
            // example, with size 5 the alphas are 0.7, 0.5, 0.3, 0.1 and then 0 for the last line.
            // Each step draws one vertical line and one horizontal line, both shifted i pixels
            // right and down.
            for (int i = 0; i < size; i++) {
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
                  Math.max(Math.min((float)(size - i) / (float)size - .3f, 1.0f), 
                                                                0.0f)));
                g.drawLine(width - insets.right + i, i, width - insets.right + i,
                        height - insets.bottom + i);
                g.drawLine(i, height - size + i, width - size + i,
                        height - size + i);
            }
            // The composite is reset to opaque, and the translation and colour are put back for
            // whoever paints next.
            g2.setComposite(java.awt.AlphaComposite.getInstance(
AlphaComposite.SRC_OVER, 1.0f));
            g.translate(-x, -y);
            g.setColor(oldColor);
        }

    public Insets getBorderInsets(Component c) {
        return getBorderInsets();
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        return fillInsets(insets);
    }

    public Insets getBorderInsets() {
        return fillInsets(new Insets(0, 0, 0, 0));
    }

    /**
     * Copies the inset values stored by EmptyBorder into the given Insets object and returns it.
     */
    private Insets fillInsets(Insets insets) {
        insets.left = left;
        insets.top = top;
        insets.right = right;
        insets.bottom = bottom;
        return insets;
    }

    /**
     * False because the shadow is partly transparent and the rest of the border is left unpainted.
     */
    public boolean isBorderOpaque() {
        return false;
    }
}
