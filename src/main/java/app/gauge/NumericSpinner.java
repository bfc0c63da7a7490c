/*
 * Provides an integer-only spinner: a text field whose document accepts only digits with an
 * optional leading minus and rejects edits that leave the minimum–maximum range, beside a square
 * button split diagonally into an increment half and a decrement half. Mouse presses on the
 * button, the repeat thread and the Up/Down/Page keys in the field all call stepBy, which clamps
 * or wraps the new value and writes it back as text. Holding the button starts a background thread
 * that repeats steps on the event thread, growing the step as it runs unless acceleration is off.
 * Accepted edits fire change events to registered listeners once the field is attached to a
 * parent.
 */
package app.gauge;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * <p>Title: NumericSpinner </p>
 * <p>Description: NumericSpinner displays a text field and an arrow button that
 * is similar to the swing spinner widget, however, NumericSpinner doesn't work
 * with all data models, it is limited to integer values. </p>
 */
public class NumericSpinner extends JComponent implements Paintable, SwingConstants {

    /**
     * Built around this component; paint forwards every call to it.
     */
    private final BackgroundPainter painter;

    /**
     * Starts as a plain JTextField used only to measure a preferred size, then is replaced by a
     * SpinnerField in the constructor; the null checks in the overrides below let them run before
     * it is assigned.
     */
    JTextField textField;
    JButton spinButton;

    /**
     * Milliseconds the repeat thread sleeps between steps while the button is held; -1 skips the
     * sleep entirely.
     */
    int repeatDelay = 50;
    /**
     * Inclusive bounds checked by stepBy, setValue and every document edit; the defaults allow the
     * whole int range.
     */
    int minimum = Integer.MIN_VALUE;
    int maximum = Integer.MAX_VALUE;

    /**
     * When true, stepBy carries a value past one bound round to the other instead of stopping
     * there; it also lets a held step reset its acceleration.
     */
    boolean wrap = false;
    /**
     * When true, neither the held button nor a held arrow key grows its step size.
     */
    boolean noAcceleration = false;
    /**
     * Refreshed from the client property in setEnabled; ArrowButton.paintComponent unboxes it to
     * keep dark arrows when disabled as a table cell editor.
     */
    Boolean tableCellEditor = Boolean.FALSE;

    public NumericSpinner() {
        this(5);
    }

    public NumericSpinner(int fieldSize) {
        painter = new BackgroundPainter(this);
        // Null layout, so setBounds and setSize place the text field and button by hand.
        setLayout(null);

        textField = new JTextField();
        // The measuring text is a minus sign plus fieldSize capital M's, e.g. fieldSize 5 measures
        // "-MMMMM", so that many wide characters fit; the no-argument constructor uses 5.
        String ftext = "-";
        for (int i = 0; i < fieldSize; i++)
            ftext += "M";
        textField.setText(ftext);
        Dimension d = textField.getPreferredSize();
        // The measuring field is discarded because SpinnerField's document would reject the M's;
        // the new field takes over the measured preferred size.
        textField = new SpinnerField(this);
        textField.setPreferredSize(d);
        // Set before add, so the document sees no parent and fires no change event.
        textField.setText("0");
        textField.setHorizontalAlignment(JTextField.CENTER);
        add(textField);

        spinButton = new ArrowButton(this);
        add(spinButton);

        d.height += 0;
        // Widens the size by height + 1 to leave room for the square button, matching the w - h -
        // 1 field width used by setSize.
        d.width += 1 + d.height;
        setSize(d);
        setPreferredSize(d);
        setVisible(true);
        setOpaque(false);
   }

    public void ignoreText(String t) {
    }

    public String getVendorName() {
        return "JbcBeans...";
    }

    /**
     * Fills the background with the control color when opaque and then
     * paints the component normally. */
    public final void paintTo(Graphics g) {
        if(isOpaque()) {
            g.setColor(UIManager.getColor("control"));
            g.fillRect(0, 0, getWidth(), getHeight());
        } //end if

        // super.paint, not paint, is called here because paint is overridden to go to the painter.
        super.paint(g);
    }

    /**
     * Delegates painting to the painter. */
    public void paint(Graphics g) {
        painter.paintTo(g);
    }

    /**
     * Passes look-and-feel changes on to both children; the null checks let it run before the
     * children exist.
     */
    public void updateUI() {
        super.updateUI();
        if(textField != null) {
            textField.updateUI();
        }

        if(spinButton != null) {
            spinButton.updateUI();
        }
    }

    /**
     * Focus goes to the text field, since the arrow button refuses focus.
     */
    public void requestFocus() {
        if(textField != null) {
            textField.requestFocus();
        } else {
            super.requestFocus();
        }
    }

    public void setEditable(boolean b) {
        if(textField != null) {
            textField.setEditable(b);
        }
    }

    public boolean isEditable() {
        if(textField != null) {
            return textField.isEditable();
        }
        // Reports true when no text field exists yet.
        return true;
    }

    public void setToolTipText(String tip) {
        super.setToolTipText(tip);
        if(textField != null) {
            textField.setToolTipText(tip);
        }

        if(spinButton != null) {
            spinButton.setToolTipText(tip);
        }
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        if(textField != null) {
            textField.setBackground(c);
        }
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        if(textField != null) {
            textField.setForeground(c);
        }
    }

    public void setCaretColor(Color c) {
        if(textField != null) {
            textField.setCaretColor(c);
        }
    }

    public void setDisabledTextColor(Color c) {
        if(textField != null) {
            textField.setDisabledTextColor(c);
        }
    }

    public void setSelectionColor(Color c) {
        if(textField != null) {
            textField.setSelectionColor(c);
        }
    }

    public Color getCaretColor() {
        if(textField != null) {
            return textField.getCaretColor();
        }
        return null;
    }

    public Color getDisabledTextColor() {
        if(textField != null) {
            return textField.getDisabledTextColor();
        }
        return null;
    }

    public Color getSelectionColor() {
        if(textField != null) {
            return textField.getSelectionColor();
        }
        return null;
    }

    /**
     * Colours are read back from the text field, so they reflect what setBackground and
     * setForeground pushed there; null until the field exists.
     */
    public Color getBackground() {
        if(textField != null) {
            return textField.getBackground();
        }
        return null;
    }

    public Color getForeground() {
        if(textField != null) {
            return textField.getForeground();
        }
        return null;
    }

    public void setFont(Font f) {
        super.setFont(f);
        if(textField != null) {
            textField.setFont(f);
        }
    }

    public void setEnabled(boolean b) {
        // The button always follows the enabled state; the text field does too unless the client
        // property JbcBeans.isTableCellEditor is Boolean.TRUE, in which case it keeps its current
        // state.
        super.setEnabled(b);
        if(spinButton != null) {
            spinButton.setEnabled(b);
        }

        tableCellEditor = (java.lang.Boolean)
        getClientProperty("JbcBeans.isTableCellEditor");
        // A missing property counts as false, so paintComponent can unbox the field.
        if(tableCellEditor == null)
            tableCellEditor = Boolean.FALSE;

        if(tableCellEditor.equals(Boolean.TRUE)) {
            return;
        }

        if(textField != null) {
            textField.setEnabled(b);
        }
    }

    public void setRepeatDelay(int delay) {
        repeatDelay = delay;
    }

    public int getRepeatDelay() {
        return repeatDelay;
    }

    public void setMinimum(int min) {
        minimum = min;
    }

    public int getMinimum() {
        return minimum;
    }

    public int getMaximum() {
        return maximum;
    }

    public void setMaximum(int max) {
        maximum = max;
    }

    /**
     * Out-of-range values are clamped, never wrapped: with range 0..10, setValue(15) shows "10"
     * and setValue(-3) shows "0". The text goes through SpinnerDocument, which may fire a change
     * event.
     */
    public void setValue(int k) {
        if(k < minimum) {
            textField.setText("" + minimum);
            return;
        } else if(k > maximum) {
            textField.setText("" + maximum);
            return;
        }
        textField.setText("" + k);
    }

    public int getValue() {
        // Empty text gives 0, and so does text Integer cannot parse, such as a lone "-"; the
        // result is not checked against the range.
        int t = 0;
        if(textField.getText().length() == 0) {
            return t;
        }
        try {
            t = new Integer(textField.getText());
        } catch(Exception e) {
            // unparsable text counts as zero
        }
        return t;
    }

    public boolean getNoAcceleration() {
        return noAcceleration;
    }

    public void setNoAcceleration(boolean n) {
        noAcceleration = n;
    }

    public boolean isWrap() {
        return wrap;
    }

    public void setWrap(boolean w) {
        wrap = w;
    }

    public void setBounds(int x, int y, int w, int h) {
        // Gives the text field width w - h - 1 and the button an (h - 2) square inset by one
        // pixel; e.g. w = 80, h = 20 gives a 59x20 field at (0,0) and an 18x18 button at (61,1).
        // Right-to-left puts the button at (0,1) and the field at x = h.
        super.setBounds(x, y, w, h);
        textField.setSize(w - h - 1, h);
        spinButton.setSize(h - 2, h - 2);
        if(getComponentOrientation().isLeftToRight()) {
            textField.setLocation(0, 0);
            spinButton.setLocation(w - h + 1, 1);
        } else {
            spinButton.setLocation(0, 1);
            textField.setLocation(h, 0);
        }
    }

    public void setBounds(Rectangle rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    public void setSize(int w, int h) {
        // Repeats the setBounds layout so a resize without a move also repositions the children;
        // the constructor sizes through this path.
        super.setSize(w, h);
        textField.setSize(w - h - 1, h);
        spinButton.setSize(h - 2, h - 2);
        if(getComponentOrientation().isLeftToRight()) {
            textField.setLocation(0, 0);
            spinButton.setLocation(w - h + 1, 1);
        } else {
            spinButton.setLocation(0, 1);
            textField.setLocation(h, 0);
        }
    }

    public void setSize(Dimension d) {
        setSize(d.width, d.height);
    }

    public JTextField getTextField() {
        return textField;
    }

    /**
     * Adds the step to the current value, wrapping around or clamping at the limits. */
    private synchronized void stepBy(int step) {
        // getValue makes empty or unparsable text start from 0.
        int currentValue = getValue() + step;

        if(wrap) {
            // Wrapping counts the overshoot past one bound from the other: range 0..9, 8 + 3 = 11
            // becomes 0 + (11 - 9 - 1) = 1, as if stepping 9, 0, 1; and 1 - 3 = -2 becomes 9 - (0
            // + 2 - 1) = 8.
            if(currentValue < minimum) {
                currentValue = maximum - (minimum - currentValue - 1);
            }
            if(currentValue > maximum) {
                currentValue = minimum + (currentValue - maximum - 1);
            }

            // A step wider than the range can still be outside after one wrap; e.g. range 0..9, 0
            // - 25 gives -25, then -15, so it snaps to maximum.
            if(currentValue < minimum) {
                currentValue = maximum;
            }
            if(currentValue > maximum) {
                currentValue = minimum;
            }
        } else {
            // Without wrap the value stops at the bound it passed.
            if(currentValue < minimum) {
                currentValue = minimum;
            }
            if(currentValue > maximum) {
                currentValue = maximum;
            }
        }
        // Writing the text runs the document's checks and its change event.
        textField.setText("" + currentValue);
    }

    /**
     * Class object used as the listenerList key for change listeners, looked up on first use by
     * any of the three methods below and cached.
     */
    static Class changeListenerClass;
    public void addChangeListener(ChangeListener l) {
        listenerList.add(changeListenerClass == null ?
            changeListenerClass = classForName("javax.swing.event.ChangeListener") :
            changeListenerClass, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(changeListenerClass == null ?
            changeListenerClass = classForName("javax.swing.event.ChangeListener") :
            changeListenerClass, l);
    }

    protected void fireStateChanged() {
        ChangeEvent changeEvent = null;
        Object[] listeners = listenerList.getListenerList();

        // listenerList holds (class, listener) pairs, so the loop steps by two from the last pair,
        // notifying the most recently added listener first and creating one shared event only when
        // a match exists.
        for(int i = listeners.length - 2; i >= 0; i -= 2) {
            if(listeners[i] == (changeListenerClass == null ?
            changeListenerClass = classForName("javax.swing.event.ChangeListener") :
            changeListenerClass)) {
                if(changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener)listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    public void setHorizontalAlignment(int t) {
        textField.setHorizontalAlignment(t);
    }

    public int getHorizontalAlignment() {
        return textField.getHorizontalAlignment();
    }

    /**
     * Rethrows ClassNotFoundException as the unchecked NoClassDefFoundError, which lets the lazy
     * lookups above sit inside expressions.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Square button split along its top-right to bottom-left diagonal: contains records which
     * triangle a point falls in, a press in the upper-left one steps +1 and in the lower-right one
     * -1, and holding it starts a RepeatTask thread.
     */
    static class ArrowButton extends JButton implements MouseListener {

        private final NumericSpinner spinner;
        /**
         * Holds the gradient color to render the background.
         */
        GradientPaint gradientPaint;

        /**
         * leftArea and rightArea are the two triangles used for hit testing; lastBounds is the
         * bounds they were built for.
         */
        Shape leftArea, rightArea, lastBounds;
        /**
         * Set by contains to "left" or "right"; mousePressed and the painting code read the value
         * left by the last hit test.
         */
        String side;
        RepeatTask repeater;
        /**
         * The most recently started repeat thread; an older thread that finds itself replaced
         * stops.
         */
        Thread repeatThread;
        /**
         * Volatile because mouse handlers on the event thread clear it while the repeat thread
         * polls it; clearing it ends the repeat loop.
         */
        volatile boolean pressed;

        /**
         * Fallback arrow colours for when UIManager has no controlDkShadow or controlShadow entry.
         */
        Color shadowColor;
        Color disabledShadowColor;

        public ArrowButton(NumericSpinner spinner) {
            super();
            this.spinner = spinner;
            side = "";
            repeater = null;
            pressed = false;

            shadowColor = new ColorUIResource(Color.black);
            disabledShadowColor = new ColorUIResource(Color.darkGray);

            addMouseListener(this);
            // The look and feel does not fill the content area; paint fills the gradient and
            // paintComponent the fallback colour.
            setContentAreaFilled(false);
            // create the gradient paint for the background
            gradientPaint = createGradient();
        }
        /**
         * Updates the UI.
         */
        public void updateUI()
        {
            super.updateUI();
            // Rebuilt because the gradient is sampled from the current look and feel.
            gradientPaint = createGradient();
        }
        /**
         * Samples a colour from a throwaway JComboBox's button whose class name ends in
         * XPComboBoxButton: that button is painted over dark grey into an image and the pixels at
         * rows 12 to 16 of its middle column are averaged. The average becomes the bottom-right
         * colour and its brighter() form the top-left colour of a diagonal gradient across this
         * button. Returns null while this button has no size, as during construction, or when no
         * such button is found.
         */
        private GradientPaint createGradient()
        {
            if (getWidth() == 0 || getHeight() == 0)
                return null;
            JComboBox comboBox = new JComboBox();
            // The enabled state is copied so a disabled button samples disabled colours.
            comboBox.setEnabled(isEnabled());
            for(int i = 0; i < comboBox.getComponentCount(); i++)
            {
            	Component c = comboBox.getComponent(i);
            	String name = c.getClass().getName();
            	if (!(c instanceof JButton) || !name.endsWith("XPComboBoxButton"))
            		continue;

            	c.setSize(c.getPreferredSize());
            	int w = c.getWidth();
            	int h = c.getHeight();
            	BufferedImage bim = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            	Graphics2D g = bim.createGraphics();
            	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            	g.setColor(Color.DARK_GRAY);
            	g.fillRect(0, 0, w, h);
            	c.paint(g);
            	bim = bim.getSubimage(0, 0, w, h);
            	Color c1 = null;
            	Color c2 = null;
            	long r = 0, g1 = 0, b = 0;
            	int arrowStartY = 12;
            	int arrowEndY = 17;
            	for(int y = arrowStartY; y < arrowEndY; y++)
            	{
            		c1 = new Color(bim.getRGB(w / 2, y));
            		r += c1.getRed();
            		g1 += c1.getGreen();
            		b += c1.getBlue();
            	}
            	// Five samples, so e.g. red totals of 1000 average to 200.
            	r /= arrowEndY - arrowStartY;
            	g1 /= arrowEndY - arrowStartY;
            	b /= arrowEndY - arrowStartY;
            	c1 = new Color((int)r, (int)g1, (int)b);
            	c2 = c1.brighter();

            	// The gradient spans this button, not the sampled one.
            	w = getWidth();
            	h = getHeight();
            	return new GradientPaint(0, 0, c2, w, h, c1);
            }
        	return null;
        }
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            // Regenerated because the gradient depends on the enabled state.
            gradientPaint = createGradient();
        }
        public void setSize(int w, int h) {
            super.setSize(w, h);
            // Regenerated because the gradient end point is the button size.
            gradientPaint = createGradient();
        }
        public void setSize(Dimension d) {
            setSize(d.width, d.height);
        }
        /**
         * Overrides the paint method.
         * @param g The graphics object to use.
         */
        public void paint(Graphics g)
        {
            // renders the gradient paint
            if (g instanceof Graphics2D)
            {
                // Fills the gradient first; paintComponent then skips its plain fill when a
                // gradient exists, so this stays visible.
                Graphics2D g2D = (Graphics2D) g;
                g2D.setPaint(gradientPaint);
                g2D.fillRect(0, 0, getWidth(), getHeight());
            }
            super.paint(g);
        }
        public boolean isFocusTraversable() {
            return isFocusable();
        }

        /**
         * Never takes focus, so keyboard input stays in the text field.
         */
        public boolean isFocusable() {
            return false;
        }

        public void mousePressed(MouseEvent e) {
            // A press while pressed is still true only clears it, stopping any repeat, and takes
            // no step.
            if(pressed) {
                pressed = false;
                return;
            }

            if(!isEnabled()) {
                return;
            }

            int status;
            // side comes from the contains call Swing made while locating the press.
            if(side.equals("left")) {
                status = 1;
            } else {
                status = -1;
            }

            // One step happens at once; the thread adds further steps only after its initial
            // delay.
            spinner.stepBy(status);
            RepeatTask task = new RepeatTask(status);
            pressed = true;
            // Replacing repeatThread makes any older thread exit at its next check.
            repeatThread = new Thread(task);
            repeatThread.start();
        }

        public void mouseClicked(MouseEvent e) {
            // Release, click and leaving the button each clear pressed, which ends the repeat
            // loop.
            pressed = false;
        }

        public void mouseReleased(MouseEvent e) {
            pressed = false;
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
            pressed = false;
        }

        protected void updateAreas() {
            // Rebuilds the triangles only when the bounds change; a non-null leftArea means
            // lastBounds was already set.
            if(leftArea != null) {
                if(lastBounds.getBounds().equals(getBounds())) {
                    return;
                }
            }

            // cache the bounds to see if we've moved
            Rectangle bounds = getBounds();
            lastBounds = bounds;

            int[] xpts = new int[3], ypts = new int[3];
            // Upper-left triangle (0,0), (w,0), (0,h).
            xpts[0] = 0;
            ypts[0] = 0;
            xpts[1] = bounds.width;
            ypts[1] = 0;
            xpts[2] = 0;
            ypts[2] = bounds.height;
            leftArea = new Polygon(xpts, ypts, xpts.length);

            // Lower-right triangle (w,h), (0,h), (w,0); the two share the diagonal.
            xpts[0] = bounds.width;
            ypts[0] = bounds.height;
            xpts[1] = 0;
            ypts[1] = bounds.height;
            xpts[2] = bounds.width;
            ypts[2] = 0;

            rightArea = new Polygon(xpts, ypts, xpts.length);
        }

        protected void paintComponent(Graphics g) {
            // Draws two chevrons in the shadow colour; midHeight is a third of the height and each
            // chevron has midHeight / 2 strokes. E.g. an 18-pixel button gives midHeight 6 and 3
            // strokes: the first chevron's corner moves from (6,6) to (4,4), pointing upper-left,
            // the second's from (11,11) to (13,13), pointing lower-right.
            Color shadow, control = UIManager.getColor("control");
            // Disabled arrows use the lighter controlShadow, except in table-cell-editor mode,
            // where they keep the dark colour.
            if(isEnabled() == false && !spinner.tableCellEditor) {
                shadow = UIManager.getColor("controlShadow");
                if(shadow == null) {
                    shadow = disabledShadowColor;
                }
            } else {
                shadow = UIManager.getColor("controlDkShadow");
                if(shadow == null) {
                    shadow = shadowColor;
                }
            }

            g.setColor(control);
            // Plain fill only without a gradient, otherwise it would cover the one paint just
            // drew.
            if (gradientPaint == null)
            	g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);

            int midHeight = getHeight() / 3;
            int width, height;

            width = midHeight / 2;
            height = midHeight;

            int xs, ys;
            xs = height;
            // The pressed half's chevron shifts one pixel down and right, since xs sets both
            // coordinates.
            if(pressed && side.equals("left")) {
                xs++;
            }
            ys = xs;

            // draw the shadow section
            g.setColor(shadow);
            for(int i = 0; i < width; i++) {
                g.drawLine(xs, xs, xs, ys);
                g.drawLine(xs, xs, ys, xs);
                xs--;
                ys++;
            }

            xs = (getWidth() - midHeight - 1);
            if(pressed && side.equals("right")) {
                xs++;
            }
            ys = xs;

            for(int i = 0; i < width; i++) {
                g.drawLine(xs, xs, xs, ys);
                g.drawLine(xs, xs, ys, xs);
                xs++;
                ys--;
            }
        }

        protected void paintBorder(Graphics g) {
            // Draws the dividing diagonal from bottom-left to top-right plus a frame; unpressed it
            // is a raised 3D rectangle, and a pressed half swaps light and dark tones between the
            // diagonal and the frame.
            Dimension size = getSize();
            int x = size.width - 1;
            int y = size.height - 1;

            if(!pressed) {
                g.setColor(Color.lightGray.darker());
                g.drawLine(0, x - 1, y - 1, 0);

                g.setColor(Color.lightGray.brighter());
                g.drawLine(0, x, y, 0);

                g.setColor(Color.lightGray);
                g.draw3DRect(0, 0, x, y, true);
            } else if(pressed && side.equals("left")) {
                g.setColor(Color.lightGray.brighter());
                g.drawLine(0, x - 1, y - 1, 0);
                g.drawLine(0, x, y, 0);

                g.setColor(Color.lightGray.darker());
                g.drawRect(0, 0, x, y);
            } else {
                g.setColor(Color.lightGray.darker());
                g.drawLine(0, x - 1, y - 1, 0);
                g.drawLine(0, x, y, 0);

                g.setColor(Color.lightGray.brighter());
                g.drawRect(0, 0, x, y);
            }
        }

        public boolean contains(int x, int y) {
            // Brings the triangles up to date with the current bounds; points in neither triangle
            // report false, so the press does not reach this button.
            updateAreas();
            if(leftArea.contains(x, y)) {
                side = "left";
                return true;
            } else if(rightArea.contains(x, y)) {
                side = "right";
                return true;
            }
            return false;
        }

        /**
         * Repeats steps while the button stays pressed. Unless acceleration is off, the multiplier
         * rises by one on every 11th tick: the first 10 ticks step by 1, the 11th by 2.
         */
        class RepeatTask implements Runnable {

            int step;
            int multiplier = 1;
            int tickCount = 0;

            RepeatTask(int step) {
                this.step = step;
            }

            public void run() {
                Thread t = Thread.currentThread();
                // Sleeps 333 ms first so a quick click yields only the single step from
                // mousePressed.
                try {
                    // Initial delay
                    Thread.sleep(333);
                    // lower this threads priority
                    if(t.getPriority() != Thread.MIN_PRIORITY) {
                        t.setPriority(t.getPriority() - 1);
                    }

                    // getParent is the ArrowButton's parent; without one the task ends.
                    Component parent = getParent();
                    if(!(parent instanceof Component)) {
                        return;
                    }

                    while(pressed && parent.isVisible()) {
                        // A newer press has started its own thread, so this one stops.
                        if(t != repeatThread) {
                            return;
                        }

                        if(!spinner.getNoAcceleration()) {
                            tickCount++;
                            if(tickCount > 10) {
                                tickCount = 0;
                                multiplier++;
                            }
                        }

                        // invokeAndWait runs the step on the event thread and blocks until done,
                        // so steps never pile up. With wrap on, landing on the starting value
                        // means step × multiplier spans the whole range (range 0..9: 5 + 10 wraps
                        // back to 5), so acceleration restarts at 1.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                int currentValue = spinner.getValue();
                                spinner.stepBy(step * multiplier);
                                if(spinner.isWrap() &&
                                currentValue == spinner.getValue()) {
                                    multiplier = 1;
                                }
                            }
                        });
                        if(spinner.repeatDelay != -1) {
                            Thread.sleep(spinner.repeatDelay);
                        }
                    }
                } catch(Exception e) {
                    // Any exception, including interruption of the sleeps, ends the thread without
                    // output.
                    return;
                }
            }
        }
    }

    /**
     * Text field that installs SpinnerDocument as its model and a key handler for stepping.
     */
    static class SpinnerField extends JTextField {

        private final NumericSpinner spinner;

        SpinnerField(NumericSpinner spinner) {
            super();
            this.spinner = spinner;
            addKeyListener(new SpinnerKeyHandler(this));
        }

        SpinnerField(NumericSpinner spinner, int i) {
            super(i);
            this.spinner = spinner;
            addKeyListener(new SpinnerKeyHandler(this));
        }

        public void setText(String text) {
            // Identical text is skipped, so JTextComponent's remove-then-insert replacement does
            // not run and no change events fire.
            if(text.equals(getText())) {
                return;
            }

            super.setText(text);
        }

        /**
         * Runs from JTextField's constructor before spinner is assigned; the document reads
         * field.spinner only during later edits.
         */
        protected Document createDefaultModel() {
            return new SpinnerDocument(this);
        }

        /**
         * Accepts only digits with an optional leading minus sign and undoes
         * edits that leave the spinner's range. */
        static class SpinnerDocument extends PlainDocument {

            /**
             * The owning field, through which the document reaches the spinner's range and
             * fireStateChanged.
             */
            private final SpinnerField field;

            SpinnerDocument(SpinnerField field) {
                this.field = field;
            }

            public void remove(int offset, int length) throws BadLocationException {
                // Saved so an edit that leaves the range can be undone.
                String oldString = getText(0, getLength());
                super.remove(offset, length);

                // Emptying the field is always allowed and fires no change event.
                if(getLength() == 0) {
                    return;
                }

                int test = 0;
                try {
                    test = new Integer(getText(0, getLength()));
                } catch(Exception e) {
                    // unparsable text counts as zero
                }

                // E.g. range 10..99 holding "15": deleting the 5 leaves 1, below 10, so "15" is
                // put back; unparsable text is judged as 0.
                if(test < field.spinner.minimum || test > field.spinner.maximum) {
                    field.setText(oldString);
                    return;
                }

                if(field.spinner.textField == null) {
                    return;
                }

                // No event until the spinner's field has a parent, so the constructor's initial
                // "0" is silent.
                if(field.spinner.textField.getParent() == null) {
                    return;
                }
                field.spinner.fireStateChanged();
            }

            public void insertString(int offset, String string, AttributeSet aSet) throws BadLocationException {
                if(string == null) {
                    return;
                }

                int length = string.length();
                if(length == 0) {
                    return;
                }

                // Nothing may be inserted in front of a leading minus sign.
                if(offset == 0 && getLength() > 0) {
                    String firstChar = getText(0, 1);
                    if(firstChar.equals("-")) {
                        return;
                    }
                }

                char chars[] = string.toCharArray();
                int i = 0;
                // A minus is allowed only as the first character of a string inserted at offset 0;
                // any other non-digit rejects the whole string.
                if(offset == 0 && chars[0] == '-') {
                    i++;
                }

                for(; i < chars.length; i++) {
                    if(chars[i] < '0') {
                        return;
                    } else if(chars[i] > '9') {
                        return;
                    }
                }
                super.insertString(offset, new String(chars), aSet);

                int test = 0;
                try {
                    // A lone "-" fails to parse and counts as 0, so it stays when 0 is in range,
                    // letting a negative number be typed.
                    test = new Integer(getText(0, getLength()));
                } catch(Exception e) {
                    // unparsable text counts as zero
                }

                // E.g. range 0..100 holding "100": typing another 0 gives 1000, so the inserted
                // characters are taken out again through remove above.
                if(test < field.spinner.minimum || test > field.spinner.maximum) {
                    remove(offset, length);
                    return;
                }

                if(field.spinner.textField == null) {
                    return;
                }

                if(field.spinner.textField.getParent() == null) {
                    return;
                }
                field.spinner.fireStateChanged();
            }
        }

        /**
         * Up and Page Up step +1, Down and Page Down -1; other keys pass through to the field.
         */
        static class SpinnerKeyHandler extends KeyAdapter {

            int multiplier;
            int repeatCount;
            private final SpinnerField field;

            SpinnerKeyHandler(SpinnerField field) {
                this.field = field;
                multiplier = 1;
                repeatCount = 0;
            }

            public void keyReleased(KeyEvent e) {
                // Releasing the key restarts acceleration.
                multiplier = 1;
                repeatCount = 0;
            }

            public void keyPressed(KeyEvent e) {
                if(!field.isEnabled()) {
                    return;
                }

                int step = 0;

                int keyCode = e.getKeyCode();
                switch(keyCode) {
                    case KeyEvent.VK_UP:
                    case KeyEvent.VK_PAGE_UP:
                        step = 1;
                        break;
                    case KeyEvent.VK_DOWN:
                    case KeyEvent.VK_PAGE_DOWN:
                        step = -1;
                        break;
                    default:
                        return;
                }

                // Consumed so the text field does not also act on the key.
                e.consume();

                // Each press, auto-repeats included, counts; every 11th raises the multiplier, so
                // holding Up steps by 1 ten times, then by 2.
                if(!field.spinner.getNoAcceleration()) {
                    repeatCount++;
                    if(repeatCount > 10) {
                        repeatCount = 0;
                        multiplier++;
                    }
                }

                // Same wrap rule as RepeatTask: a step that lands on the starting value resets
                // acceleration.
                int currentValue = field.spinner.getValue();
                field.spinner.stepBy(step * multiplier);
                if(field.spinner.isWrap() &&
                currentValue == field.spinner.getValue()) {
                    multiplier = 1;
                }
            }
        }
    }
}
