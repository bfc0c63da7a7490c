package app.gauge;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * JProgressBar with a gradient fill.  The default color is blue, but can be set to
 * any color.  If HSB tinting is enabled, the gradient colors are derived from the hue of the
 * foreground color with fixed saturation and brightness; otherwise they are brightened and
 * darkened variants of the foreground color.
 *
 */
public class GradientProgressBar extends JProgressBar implements Paintable
{
    /**
     * The component's default color, used when no foreground color (or a UI resource color)
     * is set.
     */
    private static Color defaultColor = new Color(89, 89, 179);

    /**
     * Whether or not HSB tinting is turned on.
     */
    private boolean hsbTinted = true;

    /**
     * Delegate that performs the painting of this component.
     */
    private final BackgroundPainter painter;


    /**
     * Do-nothing constructor. It sets itself as its own BackgroundPainter.
     */
    public GradientProgressBar()
    {
        super();
        painter = new BackgroundPainter(this);

        // Starts from the default color marked as a UI resource.
        setForeground(null);
        updateUI();
    }

    /**
     * Constructs the GradientProgressBar with the given layout orientation.
     * @param orientation One of HORIZONTAL or VERTICAL.
     * @throws IllegalArgumentException If orientation not one of the constants above.
     */
    public GradientProgressBar(int orientation)
    {
        super(orientation);
        painter = new BackgroundPainter(this);
        updateUI();
    }

    /**
     * Constructs a horizontal GradientProgressBar with the given minimum and maximum.
     * @param min The minimum value.
     * @param max The maximum value.
     */
    public GradientProgressBar(int min, int max)
    {
        super(HORIZONTAL, min, max);
        painter = new BackgroundPainter(this);
    }

    /**
     * Does nothing; the label cannot be changed.
     * @param label - ignored parameter.
     */
    public void setLabel(String label)
    {
    }

    /**
     * Returns the fixed label text "JbcBeans...".
     */
    public String getLabel()
    {
	return "JbcBeans...";
    }

    /**
     * Sets the orientation, where 0 is horizontal and 1 is vertical.
     * @param orientation The orientation, either SwingConstants.HORIZONTAL or
     * SwingConstants.VERTICAL.
     */
    public void setOrientation(int orientation)
    {
        super.setOrientation(orientation);
        updateUI();
    }

    /**
     * Paints the component using the standard JProgressBar painting.
     */
    public final void paintTo(Graphics g)
    {
	super.paint(g);
    }

    /** 
     * Delegates painting to the BackgroundPainter.
     */
    public void paint(Graphics g)
    {
	// paintTo calls JProgressBar.paint directly, so the painter can reach normal painting without
	// looping back into this method.
	painter.paintTo(g);
    }

   /**
     * Resets the UI from the current look and feel and installs the gradient UI delegate.
     *
     * @see JComponent#updateUI
     */
    public void updateUI()
    {
        super.updateUI();
        // Replaces the delegate installed by super.updateUI; the new delegate installs the
        // look-and-feel defaults again.
        setUI(new GradientProgressUI(this));
    }

    /**
     * Returns whether or not HSB tinting is turned on.
     * @return Whether or not HSB tinting is turned on.
     */
    public boolean isHsbTinted()
    {
        return hsbTinted;
    }

    /**
     * Sets whether or not HSB tinting is turned on.
     * @param hsbTinted Whether or not HSB tinting should be turned on.
     */
    public void setHsbTinted(boolean hsbTinted)
    {
        this.hsbTinted = hsbTinted;
    }

    /**
     * Returns the color of the bar.
     * @return Color of bar.
     */
    public Color getForeground()
    {
        return super.getForeground();
    }

    /**
     * Sets the color of the bar. A null or UI resource color is replaced by the default color.
     * @param fg Color of the bar.
     */
    public void setForeground(Color fg)
    {
        // Don't allow ColorUIResource's
        if ((fg == null) || (fg instanceof javax.swing.plaf.ColorUIResource))
        {
            // An explicit color is kept across look-and-feel changes, while the default stays a UI
            // resource so a later install passes through here again; a look-and-feel foreground
            // therefore never takes effect.
            fg = new javax.swing.plaf.ColorUIResource(defaultColor);
        }
        super.setForeground(fg);
    }

    /**
     * Provides a gradient look to the color of the progress bar
     */
    static class GradientProgressUI extends BasicProgressBarUI
    {
        /**
         * The base color, foreground color used to generate the colors in the progress bar.
         */
        Color baseColor;

        /**
         * The midpoint color, foreground color used to generate the colors in the progress bar.
         */
        Color midColor;

        /**
         * The light, foreground color used to generate the colors in the progress bar.
         */
        Color lightColor;

        /**
         * The dark, foreground color used to generate the colors in the progress bar.
         */
        Color darkColor;

        /**
         * The paint for the bar
         */
        GradientPaint fillPaint;

        /**
         * The progress bar this UI was created for
         */
        private final GradientProgressBar bar;

        /**
         * Constructor - initialize the UI
         * @param bar The progress bar to use.
         */
        GradientProgressUI(GradientProgressBar bar)
        {
            this.bar = bar;
            baseColor = midColor = lightColor = darkColor = null;
        }

        /**
         * Paints the component to the screen.  The overridden method provides a gradient fill
         * to the progress bar, using the foreground color as a base.
         * @param g Graphics instance used to draw.
         * @param c The component itself.
         */
        public void paint(Graphics g, JComponent c)
        {
            // Gradient painting needs Graphics2D; any other Graphics gets nothing painted.
            if (!(g instanceof Graphics2D))
            {
                return;
            }

            // setForeground never stores null, so baseColor is not null here.
            baseColor = progressBar.getForeground();

            // Create HSB color if tinting, otherwise use tweaked foreground color
            if (((GradientProgressBar) progressBar).isHsbTinted())
            {
                float[] hsb = new float[3];
                Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(),
                    hsb);

                // Only the hue of the foreground is kept; the default (89, 89, 179) has hue 2/3,
                // so all three colors are blues, while a gray foreground has hue 0 and gives reds.
                midColor = Color.getHSBColor(hsb[0], 0.57f, 0.95f);
                lightColor = Color.getHSBColor(hsb[0], 0.2f, 1.0f);
                darkColor = Color.getHSBColor(hsb[0], 1.0f, 0.33f);
            }
            else
            {
                midColor = baseColor;
                // Each brighter() divides by 0.7 and each darker() multiplies by 0.7, clamped to
                // 0..255; the default gives light (181, 181, 255) and dark (30, 30, 60).
                lightColor = baseColor.brighter().brighter();
                darkColor = baseColor.darker().darker().darker();
            }

            progressBar.getModel();
            int x = 0;
            int y = 0;
            int w = progressBar.getWidth();
            int h = progressBar.getHeight();
            Insets insets = progressBar.getInsets();
            x += insets.left;
            y += insets.top;
            w -= (insets.right + x);
            // For a width of 100 with left and right insets of 2, x is 2 and w is 96.
            h -= (insets.bottom + y);

            // A value of exactly zero paints only the background over the content area and no
            // gradient.
            if (progressBar.getValue() == 0)
            {
                g.setColor(progressBar.getBackground());
                g.fillRect(x, y, w, h);
                return;
            }

            // Filled length in pixels along the bar; for example min 0, max 100, value 25 and w 96
            // give 24 in a horizontal bar.
            int barRectWidth = getAmountFull(insets, w, h);

            Graphics2D g2 = (Graphics2D) g;
            Paint oldPaint = g2.getPaint();

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

            // The clip trims the 2-pixel overhang of the second half and the cap arcs that reach
            // past the content area; setClip replaces any clip already set.
            g2.setClip(new Rectangle(x, y, w, h));
            if (progressBar.getOrientation() != SwingConstants.HORIZONTAL)
            {
                // Two horizontal gradients, dark at the sides and light at the center, give a
                // rounded look; the fill grows upward from the bottom edge.
                fillPaint = new GradientPaint(x, 0, darkColor, x + (w / 2), 0, lightColor);
                g2.setPaint(fillPaint);
                g2.fillRect(x, y + h - barRectWidth, (w / 2), h);

                fillPaint = new GradientPaint(x + (w / 2), 0, lightColor, x + w, 0, darkColor);
                g2.setPaint(fillPaint);
                // The extra 2 pixels cover the column lost when w is odd, since (w / 2) twice is w
                // - 1.
                g2.fillRect(x + (w / 2), y + h - barRectWidth, (w / 2) + 2, h);

                // The bottom cap is drawn only once the fill, less the bottom inset, is longer
                // than half the width.
                if ((barRectWidth - insets.bottom) > (w / 2))
                {
                    fillPaint = new GradientPaint(x, y + h - (w / 4), lightColor, x, y + h,
                        darkColor);
                    g2.setPaint(fillPaint);
                    g2.fill(new Arc2D.Float(x, y + h - (w / 4), w, w / 2, 0, 180, Arc2D.CHORD));
                }

                fillPaint = new GradientPaint(0, y + h - barRectWidth - (w / 4), lightColor, 0,
                    y + h - barRectWidth, darkColor, true);
                g2.setPaint(fillPaint);
                // The lower half of an ellipse centered on the fill's top edge rounds that end
                // inside the fill; the cyclic gradient mirrors back toward light below the edge
                // instead of staying dark.
                g2.fill(new Arc2D.Float(x, y + h - barRectWidth - (w / 4), w, w / 2, 0, -180,
                    Arc2D.CHORD));
            }
            else
            {
                // Dark at top and bottom, light at the middle.
                fillPaint = new GradientPaint(x, y, darkColor, x, y + (h / 2), lightColor);
                g2.setPaint(fillPaint);
                g2.fillRect(x, y, barRectWidth, h);

                fillPaint = new GradientPaint(x, y + (h / 2), lightColor, x, y + h, darkColor);
                g2.setPaint(fillPaint);
                g2.fillRect(x, y + (h / 2), barRectWidth, (h / 2) + 2);

                // The left cap is drawn only once the fill, less the left inset, is longer than
                // half the height.
                if ((barRectWidth - insets.left) > (h / 2))
                {
                    fillPaint = new GradientPaint(x, y, darkColor, x + (h / 4), y, lightColor);
                    g2.setPaint(fillPaint);
                    g2.fill(new Arc2D.Float(x - (h / 4), y, (h / 2), h, -90, 180, Arc2D.CHORD));
                }

                fillPaint = new GradientPaint(x + barRectWidth - (h / 4), 0, lightColor, x
                    + barRectWidth, 0, darkColor);
                g2.setPaint(fillPaint);
                // The left half of an ellipse centered on the fill's end rounds that end inside
                // the fill.
                g2.fill(new Arc2D.Float(x + barRectWidth - (h / 4), y, (h / 2), h, -90, -180,
                    Arc2D.CHORD));
            }

            g2.setPaint(oldPaint);
        }
    }
}
