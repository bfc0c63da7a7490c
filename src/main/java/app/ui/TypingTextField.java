package app.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * A JTextField that shows its text as if/when it were typed.
 */
public class TypingTextField extends JTextField 
{
    /** Paints the field with text antialiasing temporarily enabled. */
    public void paint(Graphics g) {
        // The cast relies on Swing painting with a Graphics2D.
        Graphics2D g2 = (Graphics2D) g;
        
        // antialiasing on
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS , RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 

        // The hints must be set before super.paint for the text drawn there to use them.
        // Afterwards they are set to OFF, not to the values they had before.
        super.paint(g);

        // antialiasing off
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS , RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF); 
    }

    /**
     * Constructs a new <code>JTextField</code> instance.
     */
    public TypingTextField() {
    }

    /**
     * Constructs a <code>JTextField</code> instance with the specified
     * text. 
     *
     * @param text  The text to be displayed by the field.
     */
    public TypingTextField(String text) {
        super(text);
    }

    private Timer typeTimer;
    private int visibleCount;
    private String fullText;

    private void revealNext()
    {
        visibleCount++;
        // Math.min keeps substring in range; empty text shows "" on the first tick and then
        // finishes.
        setText(fullText.substring(0, Math.min(visibleCount, fullText.length())));
        if (visibleCount >= fullText.length()) {
            firePropertyChange("TypeEffect", "Started", "Finished");
            typeTimer.stop();
        }
    }

    public void startTyping(String text)
    {
        // Stops a previous run so only one timer reveals text. The stopped run never fires
        // "Finished".
        if (typeTimer != null) {
            typeTimer.stop();
        }
        fullText = text;
        visibleCount = 0;

        // The field keeps its old text until the first tick, 60 ms later.
        firePropertyChange("TypeEffect", "", "Started");

        // One character per 60 ms, on the event dispatch thread where Swing Timers fire.
        typeTimer = new Timer(60, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    revealNext();
                }
            });
        typeTimer.setRepeats(true);
        typeTimer.start();
    }
}
