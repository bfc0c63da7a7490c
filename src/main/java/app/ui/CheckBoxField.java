package app.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JCheckBox;

/**
 * A JCheckBox that shows its text as antialiased.
 */
public class CheckBoxField extends JCheckBox
{
    /** Paints the box with text antialiasing temporarily enabled. */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        
        // antialiasing on
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS , RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        super.paint(g);

        // antialiasing off
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS , RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }
}
