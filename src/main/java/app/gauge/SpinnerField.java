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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A integer spinner widget.
 */
public class SpinnerField extends JComponent implements Paintable,
    SwingConstants {

   private final BackgroundPainter editor;

   JTextField textField; // field for manual int input

   JButton upButton; // button holding both arrows

   int delay = 50; // # of milliseconds between repeated steps

   long minimum = Long.MIN_VALUE; // min allowed

   long maximum = Long.MAX_VALUE; // max allowed

   boolean wrapAround = false; // wrap around to bounded value if too large

   // or small

   boolean editable = false; // true if held-down steps do not speed up

   Boolean inPaint = Boolean.FALSE; // true when used as a table cell editor

   static Class changeListenerClass; // lazy instantiation

   /**
    * Create a spinner with room for 5 digits.
    */
   public SpinnerField() {
      this(5);
   }

   /**
    * Create a spinner with room for the specified number of digits.
    */
   public SpinnerField(int columns) {
      this.editor = new BackgroundPainter(this);
      setLayout(null);
      textField = new JTextField();
      String s = "-";
      for (int i = 0; i < columns; ++i)
         s += "M";
      textField.setText(s);
      Dimension size = textField.getPreferredSize();
      // The width is measured on a plain field first, because this field's LongDocument would
      // reject "-MMMMM". The sample text reserves room for a minus sign plus the given number of
      // wide characters.
      textField = new SpinnerTextField(this);
      textField.setPreferredSize(size);
      textField.setText("0");
      textField.setHorizontalAlignment(CENTER);
      add(textField);

      upButton = new ArrowButton(this);
      add(upButton);

      size.height += 0;
      // Adds a square slot for the button plus a 1-pixel gap, matching the split in setSize. For
      // example, a 60x20 field gives an 81x20 spinner.
      size.width += 1 + size.height;
      setSize(size);
      setPreferredSize(size);
      setVisible(true);
      setOpaque(false);
   }

   public void setTitle(String title) {
   }

   public String getJbcName() {
      return "JbcBeans...";
   }

   public final void paintTo(Graphics graphics) {
      // Fills only when opaque, and the constructor sets the spinner non-opaque.
      if (isOpaque()) {
         Color biggestColor = javax.swing.UIManager.getColor("control");
         graphics.setColor(biggestColor);
         graphics.fillRect(0, 0, getWidth(), getHeight());
      }
      super.paint(graphics);
   }

   public void paint(Graphics graphics) {
      editor.paintTo(graphics);
   }

   /**
    * Also updates the text field and the button.
    */
   public void updateUI() {
      super.updateUI();
      // The children may not exist yet, so each one is checked before use.
      if (textField != null) {
         textField.updateUI();
      }
      if (upButton != null) {
         upButton.updateUI();
      }
   }

   /**
    * Set focus to textfield.
    */
   public void requestFocus() {
      if (textField != null) {
         textField.requestFocus();
      } else {
         super.requestFocus();
      }
   }

   /**
    * Allow or disallow manual input in the text field.
    */
   public void setEditable(boolean b) {
      if (textField != null) {
         textField.setEditable(b);
      }
   }

   /**
    * True if manual input in the text field is allowed; false otherwise.
    */
   public boolean isEditable() {
      if (textField != null) {
         return textField.isEditable();
      }
      // With no text field yet, the spinner reports itself editable.
      return true;
   }

   /**
    * Also sets the tooltip on the text field and the button.
    */
   public void setToolTipText(String text) {
      super.setToolTipText(text);
      if (textField != null) {
         textField.setToolTipText(text);
      }
      if (upButton != null) {
         upButton.setToolTipText(text);
      }
   }

   public void setBackground(Color c) {
      super.setBackground(c);
      if (textField != null) {
         textField.setBackground(c);
      }
   }

   public void setForeground(Color c) {
      super.setForeground(c);
      if (textField != null) {
         textField.setForeground(c);
      }
   }

   public void setCaretColor(Color c) {
      if (textField != null) {
         textField.setCaretColor(c);
      }
   }

   public void setDisabledTextColor(Color c) {
      if (textField != null) {
         textField.setDisabledTextColor(c);
      }
   }

   public void setSelectionColor(Color c) {
      if (textField != null) {
         textField.setSelectionColor(c);
      }
   }

   public Color getCaretColor() {
      if (textField != null) {
         return textField.getCaretColor();
      }
      return null;
   }

   public Color getDisabledTextColor() {
      if (textField != null) {
         return textField.getDisabledTextColor();
      }
      return null;
   }

   public Color getSelectionColor() {
      if (textField != null) {
         return textField.getSelectionColor();
      }
      return null;
   }

   /**
    * Pass on to textfield instead of to this, the containing class.
    */
   public Color getBackground() {
      if (textField != null) {
         return textField.getBackground();
      }
      return null;
   }

   public Color getForeground() {
      if (textField != null) {
         return textField.getForeground();
      }
      return null;
   }

   public void setFont(Font f) {
      super.setFont(f);
      if (textField != null) {
         textField.setFont(f);
      }
   }

   public void setEnabled(boolean b) {
      super.setEnabled(b);
      if (upButton != null) {
         upButton.setEnabled(b);
      }
      // When used as a table cell editor, the text field stays enabled.
      inPaint = (Boolean) getClientProperty("JbcBeans.isTableCellEditor");
      if (inPaint == null) {
         inPaint = Boolean.FALSE;
      }
      if (inPaint.equals(Boolean.TRUE)) {
         return;
      }
      if (textField != null) {
         textField.setEnabled(b);
      }
   }

   /**
    * Set the length of time, in milliseconds, between steps when moving the
    * arrow.
    */
   public void setDelay(int ms) {
      delay = ms;
   }

   /**
    * Get the length of time, in milliseconds, between steps when moving the
    * arrow.
    */
   public int getDelay() {
      return delay;
   }

   /**
    * Set the smallest legal value.
    */
   public void setMinimum(long m) {
      minimum = m;
   }

   /**
    * The smallest legal value.
    */
   public long getMinimum() {
      return minimum;
   }

   /**
    * The largest legal value.
    */
   public long getMaximum() {
      return maximum;
   }

   /**
    * Set the largest legal value.
    */
   public void setMaximum(long m) {
      maximum = m;
   }

   /**
    * Set the current value.
    */
   public void setValue(long value) {
      // Out-of-range values are clamped, never wrapped.
      if (value < minimum) {
         textField.setText("" + minimum);
      } else if (value > maximum) {
         textField.setText("" + maximum);
      } else {
         textField.setText("" + value);
      }
   }

   /**
    * Get the current value.
    */
   public long getValue() {
      // Empty text reads as 0, and so does text that does not parse, such as a lone "-".
      long longValue = 0;
      if (textField.getText().length() == 0) {
         return longValue;
      }
      try {
         longValue = (new Long(textField.getText())).longValue();
      } catch (Exception e) {
      }
      return longValue;
   }

   /**
    * True if held-down steps keep their size instead of speeding up.
    */
   public boolean isEditable2() {
      return editable;
   }

   /**
    * True if held-down steps should keep their size; false to let them speed
    * up.
    */
   public void setInPaint(boolean edit) {
      editable = edit;
   }

   /**
    * True if wrap around is on.
    */
   public boolean isWrapAround() {
      return wrapAround;
   }

   /**
    * Turn on or off wrap around.
    */
   public void setWrapAround(boolean b) {
      wrapAround = b;
   }

   public void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);
      textField.setSize(width - height - 1, height);
      upButton.setSize(height - 2, height - 2);
      if (getComponentOrientation().isLeftToRight()) {
         textField.setLocation(0, 0);
         upButton.setLocation(width - height + 1, 1);
      } else {
         upButton.setLocation(0, 1);
         textField.setLocation(height, 0);
      }
   }

   /**
    * Change the bounds.
    */
   public void setBounds(Rectangle r) {
      setBounds(r.x, r.y, r.width, r.height);
   }

   /**
    * Change the size.
    */
   public void setSize(int width, int height) {
      // The text field gets width-height-1 pixels and the button a (height-2) square inset by 1.
      // For example, at 81x20 the field is 60 wide and the 18x18 button sits at x=62, y=1.
      // Right-to-left puts the button first and the field at x=height.
      super.setSize(width, height);
      textField.setSize(width - height - 1, height);
      upButton.setSize(height - 2, height - 2);
      if (getComponentOrientation().isLeftToRight()) {
         textField.setLocation(0, 0);
         upButton.setLocation(width - height + 1, 1);
      } else {
         upButton.setLocation(0, 1);
         textField.setLocation(height, 0);
      }
   }

   /**
    * Change the size.
    */
   public void setSize(Dimension d) {
      setSize(d.width, d.height);
   }

   /**
    * Get the text field.
    */
   public JTextField getTextField() {
      return textField;
   }

   /**
    * Move the value by the given amount, clamping or wrapping at the bounds.
    */
   private synchronized void step(int dir) {
      // With wrapAround off the result is clamped to the bounds. With it on, an overshoot
      // continues from the other end. For example, with bounds 0..9, 9+3 gives 12, which wraps to
      // 0+(12-9-1)=2, and 0-1 wraps to 9.
      long value = getValue() + dir;
      if (wrapAround) {
         if (value < minimum) {
            value = maximum - (minimum - value - 1);
         }
         if (value > maximum) {
            value = minimum + (value - maximum - 1);
         }
         // An overshoot larger than the whole range still lands past the far end after one wrap,
         // so it is pinned there. For example, with 0..9, 9+25 wraps to 24, which becomes 0.
         if (value < minimum) {
            value = maximum;
         }
         if (value > maximum) {
            value = minimum;
         }
      } else {
         if (value < minimum) {
            value = minimum;
         }
         if (value > maximum) {
            value = maximum;
         }
      }
      textField.setText("" + value);
   }

   public void addChangeListener(ChangeListener l) {
      listenerList.add(changeListenerClass == null ? (changeListenerClass = classForName("javax.swing.event.ChangeListener"))
            : changeListenerClass, l);
   }

   public void removeChangeListener(ChangeListener l) {
      listenerList.remove(changeListenerClass == null ? (changeListenerClass = classForName("javax.swing.event.ChangeListener"))
            : changeListenerClass, l);
   }

   protected void fireStateChanged() {
      ChangeEvent changeEvent = null;
      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         // The listener list holds class/listener pairs, so i steps by 2 and i+1 is the listener.
         // The event is created only when a ChangeListener is found.
         if (listeners[i] == (changeListenerClass == null ? (changeListenerClass = classForName("javax.swing.event.ChangeListener"))
               : changeListenerClass)) {
            if (changeEvent == null) {
               changeEvent = new ChangeEvent(this);
            }
            ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
         }
      }
   }

   public void setAlignment(int alignment) {
      textField.setHorizontalAlignment(alignment);
   }

   public int getAlignment() {
      return textField.getHorizontalAlignment();
   }

   /** Load a class by name. */
   static Class classForName(String className) {
      // A missing class is turned into an unchecked error, so the listener methods need no throws
      // clause.
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * The up or down arrow.
    */
   static class ArrowButton extends JButton implements MouseListener {

      GradientPaint gradientPaint;

      Shape leftShape; // left shape

      Shape rightShape; // right shape

      Shape bounds; // rectangular bounds of the button

      String direction; // "left" or "right", depending on user action

      RepeatTask repeatTask; // repeat presses once held down

      Thread repeatThread; // the thread

      /**
       * Volatile because the repeat thread polls it while mouse events on the event thread clear
       * it.
       */
      volatile boolean pressed; // whether or not it's being pressed.

      Color shadowColor; // normal color for side shadows

      Color disabledShadowColor; // color for shadows when disabled

      private final SpinnerField owner;

      /**
       * Create an arrow button.
       */
      public ArrowButton(SpinnerField spinnerField) {
         super();
         this.owner = spinnerField;
         direction = "";
         repeatTask = null;
         pressed = false;
         shadowColor = new javax.swing.plaf.ColorUIResource(Color.black);
         disabledShadowColor = new javax.swing.plaf.ColorUIResource(
               Color.darkGray);
         this.addMouseListener(this);
         setContentAreaFilled(false);
         gradientPaint = createArrowGradient();
      }

      /** Recompute the gradient when the UI resets. */
      @Override
      public void updateUI() {
         super.updateUI();
         gradientPaint = createArrowGradient();
      }

      private GradientPaint createArrowGradient() {
         // A zero-sized button gets no gradient. It is recomputed on resize, enable change and UI
         // reset.
         if (getWidth() == 0 || getHeight() == 0) {
            return null;
         }
         // Get one from the combo
         JComboBox comboBox = new JComboBox();
         comboBox.setEnabled(this.isEnabled());

         // Only a combo arrow button whose class name ends in "XPComboBoxButton" is used. With any
         // other look no gradient is made and paintComponent fills with the "control" color.
         for (int i = 0; i < comboBox.getComponentCount(); i++) {
            Component comp = comboBox.getComponent(i);
            String compClass = comp.getClass().getName();

            if (!(comp instanceof JButton)
                  || !compClass.endsWith("XPComboBoxButton")) {
               continue;
            }

            comp.setSize(comp.getPreferredSize());
            int comboWidth = comp.getWidth();
            int comboHeight = comp.getHeight();

            BufferedImage bufferedImage = new BufferedImage(comboWidth,
                  comboHeight, BufferedImage.TYPE_INT_ARGB);

            Graphics2D comboGraphics = bufferedImage.createGraphics();

            comboGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                  RenderingHints.VALUE_ANTIALIAS_ON);

            comboGraphics.setColor(Color.darkGray);
            comboGraphics.fillRect(0, 0, comboWidth, comboHeight);
            comp.paint(comboGraphics);

            BufferedImage image = bufferedImage.getSubimage(0, 0, comboWidth,
                  comboHeight);

            Color c1 = null;
            Color c2 = null;

            long r1 = 0L;
            long g1 = 0L;
            long b1 = 0L;

            int startY = 12;
            int endY = 17;

            // Averages the centre column over rows 12 to 16, five samples. The gradient then runs
            // from a brighter top-left to that average at the bottom-right.
            for (int y = startY; y < endY; y++) {
               c1 = new Color(image.getRGB(comboWidth / 2, y));
               r1 += c1.getRed();
               g1 += c1.getGreen();
               b1 += c1.getBlue();
            }
            r1 /= (endY - startY);
            g1 /= (endY - startY);
            b1 /= (endY - startY);
            c1 = new Color((int) r1, (int) g1, (int) b1);
            c2 = c1.brighter();

            int x2 = this.getWidth();
            int y2 = this.getHeight();
            return new GradientPaint(0.0f, 0.0f, c2, x2, y2, c1);
         }
         return null;
      }

      /** Override to flush stuff on change of enable state. */
      @Override
      public void setEnabled(boolean b) {
         super.setEnabled(b);
         gradientPaint = createArrowGradient();
      }

      /** Override to flush stuff on size change. */
      @Override
      public void setSize(int width, int height) {
         super.setSize(width, height);
         gradientPaint = createArrowGradient();
      }

      /** Override to flush stuff on size change. */
      @Override
      public void setSize(Dimension d) {
         setSize(d.width, d.height);
      }

      /** We are never focusable. */
      @Override
      public boolean isFocusTraversable() {
         return isFocusable();
      }

      /** Never focusable. */
      @Override
      public boolean isFocusable() {
         return false;
      }

      /** Enable the repeat thread task. */
      public void mousePressed(MouseEvent event) {
         // A press while already pressed only stops the repeat.
         if (pressed) {
            pressed = false;
            return;
         }
         if (!isEnabled()) {
            return;
         }
         // Step once right away on press.
         int dir = (direction.equals("left")) ? 1 : -1;
         owner.step(dir);
         RepeatTask rep_task = new RepeatTask(dir);
         pressed = true;
         // A new thread per press. Older threads see that repeatThread has moved on and exit.
         repeatThread = new Thread(rep_task);
         repeatThread.start();
      }

      /** Stop repeating. */
      public void mouseClicked(MouseEvent event) {
         pressed = false;
      }

      /** Stop repeating. */
      public void mouseReleased(MouseEvent event) {
         pressed = false;
      }

      /** Not interested. */
      public void mouseEntered(MouseEvent event) {
      }

      /** Stop repeating. */
      public void mouseExited(MouseEvent event) {
         pressed = false;
      }

      /** Update the left and right arrow Shape's. */
      protected void updateShapes() {
         // Rebuilt only when the bounds change. The two triangles share the diagonal from
         // top-right to bottom-left.
         if (leftShape == null || !bounds.getBounds().equals(this.getBounds())) {
            bounds = this.getBounds();
            int[] xPoly = new int[3];
            int[] yPoly = new int[3];
            xPoly[0] = 0;
            yPoly[0] = 0;
            xPoly[1] = getWidth();
            yPoly[1] = 0;
            xPoly[2] = 0;
            yPoly[2] = getHeight();
            leftShape = new Polygon(xPoly, yPoly, 3);
            xPoly[0] = getWidth();
            yPoly[0] = getHeight();
            xPoly[1] = 0;
            yPoly[1] = getHeight();
            xPoly[2] = getWidth();
            yPoly[2] = 0;
            rightShape = new Polygon(xPoly, yPoly, 3);
         }
      }

      /** Overridden to paint two arrows, butted up against each other. */
      protected void paintComponent(Graphics g) {
         Color lighterColor = javax.swing.UIManager.getColor("control");
         Color shadowColor;
         // While the spinner is a table cell editor, the arrows keep the enabled shadow even when
         // disabled.
         if (!isEnabled() && !owner.inPaint.booleanValue()) {
            shadowColor = javax.swing.UIManager.getColor("controlShadow");
            if (shadowColor == null) {
               shadowColor = disabledShadowColor;
            }
         } else {
            shadowColor = javax.swing.UIManager.getColor("controlDkShadow");
            if (shadowColor == null) {
               shadowColor = this.shadowColor;
            }
         }
         g.setColor(lighterColor);
         if (gradientPaint == null) {
            g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
         }
         // draw the left arrow
         int progress = getHeight() / 3;
         int loopy = progress / 2;
         int startPos = progress;
         int endPos;
         if (pressed && direction.equals("left")) {
            startPos++;
         }
         endPos = startPos;
         g.setColor(shadowColor);
         for (int x = 0; x < loopy; x++) {
            g.drawLine(startPos, startPos, startPos, endPos);
            g.drawLine(startPos, startPos, endPos, startPos);
            startPos--;
            endPos++;
         }
         startPos = getWidth() - progress - 1;
         if (pressed && direction.equals("right")) {
            startPos++;
         }
         endPos = startPos;
         for (int x = 0; x < loopy; x++) {
            g.drawLine(startPos, startPos, startPos, endPos);
            g.drawLine(startPos, startPos, endPos, startPos);
            startPos++;
            endPos--;
         }
      }

      /** Override to paint the dinky lighted rectangle around. */
      protected void paintBorder(Graphics g) {
         Dimension size = this.getSize();
         int width = size.width - 1;
         int height = size.height - 1;
         if (!pressed) {
            g.setColor(Color.lightGray.darker());
            // The owner sizes the button square, so width and height can be swapped in these
            // diagonal coordinates. Pressing a side swaps its light and dark edges.
            g.drawLine(0, width - 1, height - 1, 0);
            g.setColor(Color.lightGray.brighter());
            g.drawLine(0, width, height, 0);
            g.setColor(Color.lightGray);
            g.draw3DRect(0, 0, width, height, true);
         } else if (pressed && direction.equals("left")) {
            g.setColor(Color.lightGray.brighter());
            g.drawLine(0, width - 1, height - 1, 0);
            g.drawLine(0, width, height, 0);
            g.setColor(Color.lightGray.darker());
            g.drawRect(0, 0, width, height);
         } else {
            g.setColor(Color.lightGray.darker());
            // This is the diagonal:
            g.drawLine(0, width - 1, height - 1, 0);
            g.drawLine(0, width, height, 0);
            g.setColor(Color.lightGray.brighter());
            g.drawRect(0, 0, width, height);
         }
      }

      /** Are we either the left or the right half of the button? */
      public boolean contains(int x, int y) {
         // Hit testing records which triangle was hit in direction. mousePressed relies on that
         // side effect from the last contains call.
         updateShapes();
         if (leftShape.contains(x, y)) {
            direction = "left";
            return true;
         }
         if (rightShape.contains(x, y)) {
            direction = "right";
            return true;
         }
         return false;
      }

      /**
       * Repeats steps while the button is held down, taking bigger steps the
       * longer it is held.
       */
      class RepeatTask implements Runnable {

         int direction;
         int multiplier = 1;
         int counter = 0;

         RepeatTask(int direction) {
            this.direction = direction;
         }

         public void run() {
            Thread curThread = Thread.currentThread();

            try {
               // Holding shorter than this gives only the single step from mousePressed.
               Thread.sleep(333); // wait a third of a second before repeating
               if (curThread.getPriority() != Thread.MIN_PRIORITY) {
                  curThread.setPriority(curThread.getPriority() - 1);
               }
               Component component = ArrowButton.this.getParent();
               // Also false when there is no parent, since instanceof rejects null.
               if (!(component instanceof Component)) {
                  return;
               }
               while (pressed && component.isVisible()) {
                  if (curThread != repeatThread) {
                     return;
                  }
                  // The first 10 repeats move by 1, the 11th by 2, and every further 11 repeats
                  // add one more unit.
                  if (!owner.isEditable2()) {
                     if (++counter > 10) {
                        counter = 0;
                        ++multiplier;
                     }
                  }
                  // Waits for each step to finish on the event thread, so steps never pile up
                  // faster than they are applied.
                  javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
                     public void run() {
                        long val = owner.getValue();
                        owner.step(direction * multiplier);
                        // If the value didn't change and we're in wraparound
                        // mode, reset the multiplier.
                        if (owner.isWrapAround() && (val == owner.getValue())) {
                           multiplier = 1;
                        }
                     }
                  });
                  if (owner.delay == -1) {
                     continue;
                  }
                  Thread.sleep(owner.delay);
               }
            } catch (Exception e) {
            }
         }
      } // class RepeatTask
   } // class ArrowButton

   /**
    * The textfield.
    */
   static class SpinnerTextField extends JTextField {

      private final SpinnerField owner;

      SpinnerTextField(SpinnerField spinnerField) {
         super();
         this.owner = spinnerField;
         addKeyListener(new KeyStepHandler(this));
      }

      SpinnerTextField(SpinnerField spinnerField, int i) {
         super(i);
         this.owner = spinnerField;
         addKeyListener(new KeyStepHandler(this));
      }

      public void setText(String s) {
         // Skips the document's remove-and-insert cycle, and the change events it fires, when the
         // text would not change.
         if (s.equals(getText())) {
            return;
         }
         super.setText(s);
      }

      protected Document createDefaultModel() {
         return new LongDocument(this);
      }

      //
      // Inner Classes
      //
      /**
       * The usual integer document inner class.
       */
      static class LongDocument extends PlainDocument {

         private final SpinnerTextField spinnerTextField;

         LongDocument(SpinnerTextField spinnerTextField) {
            super();
            this.spinnerTextField = spinnerTextField;
         }

         public void remove(int offset, int str_length) throws
               BadLocationException {
            // The old text is kept so the removal can be undone if the remainder falls outside the
            // bounds.
            String content = getText(0, getLength());
            super.remove(offset, str_length);
            // Emptying the field is always allowed and fires no change event.
            if (getLength() == 0) {
               return;
            }
            // Filter out the bad stuff
            long longValue = 0;
            try {
               longValue = (new Long(getText(0, getLength()))).longValue();
            } catch (Exception e) {
            }
            // Text that does not parse counts as 0 here, so a lone "-" is rejected when 0 is
            // outside the bounds.
            if (longValue < spinnerTextField.owner.minimum
                  || longValue > spinnerTextField.owner.maximum) {
               // Set it back to what it was.
               spinnerTextField.setText(content);
               return;
            }
            // Only notify once the text field has been added.
            if (spinnerTextField.owner.textField == null) {
               return;
            }
            if (spinnerTextField.owner.textField.getParent() == null) {
               return;
            }

            spinnerTextField.owner.fireStateChanged();
         }

         public void insertString(int offset, String s, AttributeSet A) throws
               BadLocationException {
            if (s == null) {
               return;
            }
            int str_length = s.length();
            if (str_length == 0) {
               return;
            }
            // Disallow anything other than valid minus sign and numbers.
            if (offset == 0) {
               if (getLength() > 0) {
                  String currentValue = getText(0, 1);
                  if (currentValue.equals("-")) {
                     return;
                  }
               }
            }
            // A minus sign is only allowed at the start.
            char[] charArray = s.toCharArray();
            int index = 0;
            // A minus sign passes only as the first character of text inserted at offset 0. Every
            // other character must be a digit.
            if ((offset == 0) && (charArray[0] == '-')) {
               index++;
            }
            for (; index < charArray.length; index++) {
               if (charArray[index] < '0') {
                  return;
               }
               if (charArray[index] > '9') {
                  return;
               }
            }
            super.insertString(offset, new String(charArray), A);
            long longValue = 0;
            try {
               longValue = (new Long(getText(0, getLength()))).longValue();
            } catch (Exception e) {
            }
            if (longValue < spinnerTextField.owner.minimum
                  || longValue > spinnerTextField.owner.maximum) {
               // Out of range: undo the insertion.
               remove(offset, str_length);
               return;
            }
            // Only notify once the text field has been added.
            if (spinnerTextField.owner.textField == null) {
               return;
            }
            if (spinnerTextField.owner.textField.getParent() == null) {
               return;
            }
            spinnerTextField.owner.fireStateChanged();
         } // insertString

      } // class LongDocument

      /**
       * Adaptor class that takes care of converting key press events to step
       * events.
       */
      static class KeyStepHandler extends KeyAdapter {

         int step; // # of units of one autospinner step

         int repeatCount; // for multiplying step rate of arrow presses

         private final SpinnerTextField spinnerTextField;

         KeyStepHandler(SpinnerTextField spinnerTextField) {
            this.spinnerTextField = spinnerTextField;
            step = 1;
            repeatCount = 0;
         }

         /** Reset. */
         public void keyReleased(KeyEvent event) {
            // Releasing the key returns to single steps.
            step = 1;
            repeatCount = 0;
         }

         /**
          * Step up on Up or Page Up and down on Down or Page Down; other keys
          * are ignored.
          */
         public void keyPressed(KeyEvent event) {
            if (!spinnerTextField.isEnabled()) {
               return;
            }
            int keyCode = event.getKeyCode();
            int direction = 0;

            switch (keyCode) {
               case KeyEvent.VK_UP:
               case KeyEvent.VK_PAGE_UP:
                  direction = 1;
                  break;

               case KeyEvent.VK_DOWN:
               case KeyEvent.VK_PAGE_DOWN:
                  direction = -1;
                  break;

               default:
                  return;
            }

            // Consumed so the text field does not handle Up, Down, Page Up or Page Down itself.
            event.consume();

            if (!spinnerTextField.owner.isEditable2()) {
               // Take bigger steps while the key is held down.
               if (++repeatCount > 10) {
                  repeatCount = 0;
                  ++step;
               }
            }
            long val = spinnerTextField.owner.getValue();
            spinnerTextField.owner.step(direction * step);
            // If the value didn't change and we're in wraparound mode,
            // reset the step.
            if (spinnerTextField.owner.isWrapAround()
                  && (val == spinnerTextField.owner.getValue())) {
               step = 1;
            }
         } // method keyPressed

      } // class KeyStepHandler

   } // class SpinnerTextField
} // class SpinnerField
