package app.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * A JLabel that shows its text as if/when it were typed.
 */
public class TypingLabel extends JLabel 
{
    /** Paints the label with text antialiasing temporarily enabled. */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        
        // antialiasing on
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS , RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 

        super.paint(g);

        // antialiasing off
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS , RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF); 
    }

    /**
     * Constructs a new <code>JLabel</code> instance.
     */
    public TypingLabel() {
    }

    /**
     * Constructs a <code>JLabel</code> instance with the specified
     * text. 
     *
     * @param text  The text to be displayed by the label.
     */
    public TypingLabel(String text) {
        super(text);
    }

    /**
     * Constructs a <code>JLabel</code> instance with the specified
     * text and horizontal alignment. 
     *
     * @param text  The text to be displayed by the label.
     * @param horizontalAlignment  One of the following constants
     *           defined in <code>JLabel</code>:
     *           <code>LEFT</code>,                                <code>CENTER</code>,
     *           <code>RIGHT</code>,
     *           <code>LEADING</code> or                           <code>TRAILING</code>.
     */
    public TypingLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    /**
     * State of the typing effect, replaced on each startTyping call.
     */
    private Timer typeTimer;
    private int visibleCount;
    private String fullText;

    private void revealNext()
    {
        visibleCount++;
        // Math.min keeps substring in range. E.g. "Hi" shows "H" on the first tick and "Hi" on the
        // second; empty text shows "" on the first tick.
        setText(fullText.substring(0, Math.min(visibleCount, fullText.length())));
        if (visibleCount >= fullText.length()) {
            // Listeners on the "TypeEffect" property see "" -> "Started" at the start and
            // "Started" -> "Finished" here.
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

        // The label keeps its old text until the first tick, 60 ms later.
        firePropertyChange("TypeEffect", "", "Started");

        // One character per 60 ms, so 50 characters take about 3 s. Swing Timers fire on the event
        // dispatch thread, so setText runs there.
        typeTimer = new Timer(60, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    revealNext();
                }
            });
        typeTimer.setRepeats(true);
        typeTimer.start();
    }
}
