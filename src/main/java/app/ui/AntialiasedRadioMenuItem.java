package app.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

/**
 * A JRadioButtonMenuItem that shows its text as antialiased.
 */
public class AntialiasedRadioMenuItem extends JRadioButtonMenuItem
{
    /** Paints the item with text antialiasing temporarily enabled. */
    public void paint(Graphics g) {
        // The cast relies on Swing painting with a Graphics2D.
        Graphics2D g2 = (Graphics2D) g;
        
        // antialiasing on
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS , RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        // The hints must be set before super.paint for the text drawn there to use them.
        // Afterwards they are set to OFF, not to the values they had before.
        super.paint(g);

        // antialiasing off
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS , RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }

    public AntialiasedRadioMenuItem() {
        super();
    }

    /**
     * Creates a menu item with the given text.
     * 
     * @param text  the text of the menu item
     */
    public AntialiasedRadioMenuItem(String text) {
        super(text);
    }

    /**
     * Creates a menu item with the given text and adds it to the group.
     * 
     * @param text  the text of the menu item
     * @param group the button group the item joins
     */
    public AntialiasedRadioMenuItem(String text, ButtonGroup group) {
        super(text);
        // group must be non-null. Joining it makes selecting this item deselect the group's other
        // items.
        group.add(this);
    }
}
