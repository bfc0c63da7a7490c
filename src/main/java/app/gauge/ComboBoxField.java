/*
 * Implements a spinner-like combo field: a text field shows the chosen string, and a square arrow
 * button, split diagonally into two halves, steps the selection up or down through a string array.
 * Programmatic changes go through setSelectedIndex. It writes the item text while the shared
 * updating flag tells the text field's document to skip its own autocompletion and event, then
 * notifies ChangeListeners once. Typing goes through the document instead, which autocompletes
 * against the items and sets or clears selectedIndex. Arrow keys and held mouse presses both call
 * moveSelection, the press through a background thread that repeats on the event thread with a
 * growing step.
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
import java.util.Vector;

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

public class ComboBoxField extends JComponent implements Paintable, SwingConstants {

  /**
   * Receives every paint call; paintTo is the routine that fills the "control" color and paints
   * the children.
   */
  private final BackgroundPainter painter;

  public void onSelect(String item) {

  }

  public String getDisplayName() {
    return "JbcBeans...";
  }


  /**
   * Fills the whole area only when opaque, so a non-opaque field (the constructor default) lets
   * its parent show through.
   */
  public final void paintTo(Graphics g) {
    if (isOpaque()) {
      g.setColor(UIManager.getColor("control"));
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    super.paint(g);
  }

  public void paint(Graphics g) {

    painter.paintTo(g);
  }

  /**
   * Created in the constructor and then replaced by an EditorField, so it is never null after
   * construction; the null checks elsewhere only matter during superclass setup.
   */
  JTextField textField;
  JButton arrowButton;

  /**
   * Pause in milliseconds between auto-repeat steps while the arrow button is held; -1 skips the
   * sleep entirely.
   */
  int repeatDelay = 50;
  /**
   * When true, stepping past either end jumps to the other end; when false, stepping clamps at the
   * first or last item.
   */
  boolean wrap = false;
  /**
   * When true, held keys and held presses keep a step of one instead of speeding up.
   */
  boolean fixedStep = false;
  String[] items = null;
  /**
   * -1 means no item is selected, either because there are no items or because the typed text
   * matches none.
   */
  int selectedIndex = -1;
  /**
   * Set while this class writes text itself, so ComboDocument accepts the edit even when not
   * editable and does not autocomplete or fire a second event.
   */
  boolean updating = false;
  boolean editable = true;
  /**
   * Refreshed from the "JbcBeans.isTableCellEditor" client property on each setEnabled call; when
   * TRUE, the text field keeps its enabled state and the arrows paint in the enabled color.
   */
  Boolean tableCellEditor = Boolean.FALSE;


  public ComboBoxField() {
    this(5);
  }

  /**
   * Sizes the field from a sample string "-" plus one "M" per column, measured in a plain
   * JTextField. The width then grows by the height plus one pixel to make room for the square
   * button: a 60x20 preferred text size gives 81x20. The null layout means children are placed
   * only by setSize and setBounds.
   */
  public ComboBoxField(int columns) {
    painter = new BackgroundPainter(this);
    setLayout(null);

    // Dies brauchen wir, um die Breite des TextFields zu berechnen
    textField = new JTextField();
    String text = "-";
    for (int i = 0; i < columns; i++) {
      text += "M";
    }

    textField.setText(text);
    Dimension dim = textField.getPreferredSize();
    textField = new EditorField(this);
    textField.setPreferredSize(dim);
    textField.setText("");
    add(textField);

    arrowButton = new ArrowButton(this);
    add(arrowButton);
    dim.height = dim.height + 0;
    dim.width += 1 + dim.height;

    setSize(dim);
    setPreferredSize(dim);
    setVisible(true);
    setOpaque(false);
  }

  public void updateUI() {
    super.updateUI();
    if (textField != null) {
      textField.updateUI();
    }
    if (arrowButton != null) {
      arrowButton.updateUI();
    }
  }

  public void requestFocus() {
    if (textField != null) {
      textField.requestFocus();
    } else {
      super.requestFocus();
    }

  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public boolean isEditable() {
    return editable;
  }

  public void setToolTipText(String text) {


    super.setToolTipText(text);
    if (textField != null) {
      textField.setToolTipText(text);
    }
    if (arrowButton != null) {
      arrowButton.setToolTipText(text);
    }
  }


  public void setBackground(Color bg) {
    super.setBackground(bg);
    if (textField != null) {
      textField.setBackground(bg);
    }
  }


  public void setForeground(Color fg) {
    super.setForeground(fg);
    if (textField != null) {
      textField.setForeground(fg);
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
   * Reports the text field's color rather than this component's own, so the value set through
   * setBackground reads back from the child.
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


  public void setFont(Font font) {
    super.setFont(font);
    if (textField != null) {
      textField.setFont(font);
    }
  }


  public void setEnabled(boolean e) {
    super.setEnabled(e);
    if (arrowButton != null) {
      arrowButton.setEnabled(e);
    }
    // A missing property counts as FALSE, so ordinary fields enable and disable the text field
    // together with the button.
    tableCellEditor = (Boolean) getClientProperty("JbcBeans.isTableCellEditor");
    if (tableCellEditor == null) {
      tableCellEditor = Boolean.FALSE;
    }
    if (tableCellEditor.equals(Boolean.TRUE)) {
      return;
    }
    if (textField != null) {
      textField.setEnabled(e);
    }
  }


  public void setRepeatDelay(int ms) {
    repeatDelay = ms;
  }


  public int getRepeatDelay() {
    return repeatDelay;
  }


  public String[] getItems() {
    return items;
  }


  /**
   * Keeps the current selection if it still fits, resets it to 0 if it points past the new end,
   * and to -1 for a null or empty array. A valid index is reapplied so the text and listeners
   * reflect the new array.
   */
  public void setItems(String[] items) {
    this.items = items;
    if ((items == null) || (items.length == 0)) {
      selectedIndex = -1;
    } else {
      if (selectedIndex >= items.length) {
        selectedIndex = 0;
      }
    }
    if (selectedIndex >= 0) {
      setSelectedIndex(selectedIndex);
    }
  }


  /**
   * Copies each element's toString into a new array; an empty vector is stored as null, unlike the
   * array overload, which keeps an empty array.
   */
  public void setItems(Vector items) {
    if ((items == null) || (items.size() == 0)) {
      this.items = null;
      selectedIndex = -1;
    } else {
      this.items = new String[items.size()];
      for (int i = 0; i < items.size(); i++) {
        this.items[i] = items.get(i).toString();
      }
      if (selectedIndex >= this.items.length) {
        selectedIndex = 0;
      }
    }
    if (selectedIndex >= 0) {
      setSelectedIndex(selectedIndex);
    }
  }


  /**
   * A matching item is selected by index; otherwise the index becomes -1 but the given text is
   * still shown and a change is fired.
   */
  public void setSelectedItem(String item) {
    if ((items == null) || (items.length == 0)) {
      selectedIndex = -1;
    } else {
      for (int i = 0; i < items.length; i++) {
        if (items[i].equals(item)) {
          setSelectedIndex(i);
          return;
        }
      }

      selectedIndex = -1;
    }
    // Saving and restoring the previous flag lets nested calls, such as one from a listener, stay
    // suppressed until the outermost call finishes, and only that outermost call fires.
    boolean oldUpdating = updating;
    updating = true;
    textField.setText(item);
    if (!oldUpdating) {
      fireStateChanged();
    }
    updating = oldUpdating;
  }


  public String getText() {
    return textField.getText();
  }


  /**
   * Out-of-range indices wrap instead of failing: with 3 items, -1 selects index 2 and 5 selects
   * index 0.
   */
  public void setSelectedIndex(int index) {
    if ((items == null) || (items.length == 0)) {
      selectedIndex = -1;
      return;
    } else if (index < 0) {
      selectedIndex = items.length - 1;
    } else if (index > items.length - 1) {
      selectedIndex = 0;
    } else {
      selectedIndex = index;
    }
    boolean oldUpdating = updating;
    updating = true;
    // With updating set, the document's remove and insertString do not clear the selection or
    // autocomplete the text being written.
    textField.setText(items[selectedIndex]);
    if (!oldUpdating) {
      fireStateChanged();
    }
    updating = oldUpdating;
  }


  public int getSelectedIndex() {
    return selectedIndex;
  }


  public boolean isFixedStep() {
    return fixedStep;
  }


  public void setFixedStep(boolean fixed) {
    fixedStep = fixed;
  }


  public boolean isWrap() {
    return wrap;
  }


  public void setWrap(boolean wrap) {
    this.wrap = wrap;
  }

  /**
   * Lays out the children by hand. With width 80 and height 20, the text field is 59x20 at (0,0)
   * and the button is 18x18 at (61,1); right-to-left puts the button at (0,1) and the text at
   * (20,0).
   */
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    textField.setSize(width - height - 1, height);
    arrowButton.setSize(height - 2, height - 2);
    if (getComponentOrientation().isLeftToRight()) {
      textField.setLocation(0, 0);
      arrowButton.setLocation(width - height + 1, 1);
    } else {
      arrowButton.setLocation(0, 1);
      textField.setLocation(height, 0);
    }
  }

  public void setBounds(Rectangle r) {
    setBounds(r.x, r.y, r.width, r.height);
  }


  public void setSize(int width, int height) {
    super.setSize(width, height);
    textField.setSize(width - height - 1, height);
    arrowButton.setSize(height - 2, height - 2);
    if (getComponentOrientation().isLeftToRight()) {
      textField.setLocation(0, 0);
      arrowButton.setLocation(width - height + 1, 1);
    } else {
      arrowButton.setLocation(0, 1);
      textField.setLocation(height, 0);
    }
  }

  public void setSize(Dimension d) {
    setSize(d.width, d.height);
  }


  public JTextField getTextField() {
    return textField;
  }

  /**
   * Adds polarity to the current index and wraps or clamps it by the wrap flag. With 4 items at
   * index 3 and a step of +2, wrap gives 0 and clamping gives 3. It calls setSelectedIndex only
   * when the index changes, so pressing at an end without wrap fires nothing.
   */
  private synchronized void moveSelection(int polarity) {
    if ((items == null) || (items.length == 0)) {
      return;
    }
    int max = items.length - 1;
    int newIndex = getSelectedIndex() + polarity;
    if (wrap) {
      if (newIndex < 0) {
        newIndex = max;
      }
      if (newIndex > max) {
        newIndex = 0;
      }
    } else {
      if (newIndex < 0) {
        newIndex = 0;
      }
      if (newIndex > max) {
        newIndex = max;
      }
    }
    // Synchronized on the field so key steps and repeated steps do not interleave.
    if (getSelectedIndex() != newIndex) {
      setSelectedIndex(newIndex);
    }
  }

  /**
   * The button doubles as its own mouse listener; contains records which diagonal half was hit in
   * direction, and mousePressed turns that into +1 for the upper-left half or -1 for the
   * lower-right.
   */
  static class ArrowButton extends JButton implements MouseListener {
    private final ComboBoxField owner;
    /**
     * Null when the size is zero or the look and feel has no matching combo button; paintComponent
     * then fills the plain control color instead.
     */
    GradientPaint gradient;
    Shape leftShape;
    Shape rightShape;
    Shape cachedBounds;
    String direction;
    AutoRepeater repeater;
    Thread repeatThread;
    /**
     * Volatile because the event thread clears it on release, click or exit while the repeat
     * thread polls it to decide when to stop.
     */
    volatile boolean pressed;
    Color shadowColor;
    Color lightShadowColor;

    public ArrowButton(ComboBoxField owner) {
      this.owner = owner;
      direction = "";
      repeater = null;
      pressed = false;
      shadowColor = new ColorUIResource(Color.black);
      lightShadowColor = new ColorUIResource(Color.darkGray);
      addMouseListener(this);
      setContentAreaFilled(false);
      gradient = createGradient();
    }

    public void updateUI() {
      super.updateUI();
      gradient = createGradient();
    }

    /**
     * Builds a throwaway JComboBox, finds a child button whose class name ends in
     * "XPComboBoxButton", and paints it on a dark gray image. It averages the pixels of the middle
     * column over rows 12 to 16 and fades from a brighter version of that average at the top-left
     * to the average at the bottom-right.
     */
    private GradientPaint createGradient() {
      if ((getWidth() == 0) || (getHeight() == 0)) {
        return null;
      }
      JComboBox combo = new JComboBox();
      combo.setEnabled(isEnabled());
      for (int i = 0; i < combo.getComponentCount(); i++) {
        Component ch = combo.getComponent(i);
        String className = ch.getClass().getName();
        if ((ch instanceof JButton) && className.endsWith("XPComboBoxButton")) {
          ch.setSize(ch.getPreferredSize());
          int w = ch.getWidth();
          int h = ch.getHeight();
          BufferedImage bimage = new BufferedImage(w, h,
                  BufferedImage.TYPE_INT_ARGB);
          Graphics2D bgraphics = bimage.createGraphics();
          bgraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                  RenderingHints.VALUE_ANTIALIAS_ON);
          bgraphics.setColor(Color.darkGray);
          bgraphics.fillRect(0, 0, w, h);
          ch.paint(bgraphics);
          bimage = bimage.getSubimage(0, 0, w, h);
          Color color = null;
          Color white = null;
          long redCount = 0L;
          long greenCount = 0L;
          long blueCount = 0L;
          int fromY = 12;
          int toY = 17;
          for (int y = fromY; y < toY; y++) {
            Color c = new Color(bimage.getRGB(w / 2, y));
            redCount += c.getRed();
            greenCount += c.getGreen();
            blueCount += c.getBlue();
          }
          long redMedian = (redCount / (toY - fromY));
          long greenMedian = (greenCount / (toY - fromY));
          long blueMedian = (blueCount / (toY - fromY));
          color = new Color((int) redMedian, (int) greenMedian,
                  (int) blueMedian);
          white = new Color((int) redMedian, (int) greenMedian, (int) blueMedian);
          white = white.brighter();
          int width = getWidth();
          int height = getHeight();
          return new GradientPaint(0, 0, white, width, height, color);
        }
      }
      return null;
    }

    public void setEnabled(boolean b) {
      super.setEnabled(b);
      // Rebuilt on enable changes and resizes because the sampled combo button and the gradient's
      // end point depend on both.
      gradient = createGradient();
    }

    public void setSize(int width, int height) {
      super.setSize(width, height);
      gradient = createGradient();
    }

    public void setSize(Dimension d) {
      setSize(d.width, d.height);
    }

    public void paint(Graphics g) {
      if (g instanceof Graphics2D) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(gradient);
        g2.fillRect(0, 0, getWidth(), getHeight());
      }
      super.paint(g);
    }

    public boolean isFocusTraversable() {
      return isFocusable();
    }

    public boolean isFocusable() {
      return false;
    }

    public void mousePressed(MouseEvent e) {
      // A press that arrives while a repeat is still flagged only stops it and does not step.
      if (pressed) {
        pressed = false;
        return;
      }
      if (!isEnabled()) {
        return;
      }
      // One step happens at once; the thread takes over after its initial delay while the button
      // stays down.
      int polarity = (direction.equals("left") ? 1 : -1);
      owner.moveSelection(polarity);
      AutoRepeater repeater = new AutoRepeater(polarity);
      pressed = true;
      repeatThread = new Thread(repeater);
      repeatThread.start();
    }

    class AutoRepeater implements Runnable {
      int direction;
      int multiplier;
      int counter;

      AutoRepeater(int dir) {
        multiplier = 1;
        counter = 0;
        direction = dir;
      }

      /**
       * Waits 333 ms before repeating, then lowers its own priority by one unless already at the
       * minimum. It loops while the button is pressed and its parent visible, and quits as soon as
       * a newer press has replaced repeatThread. Each step runs moveSelection on the event thread
       * through invokeAndWait. Interruption or a failed step ends the thread silently.
       */
      public void run() {
        Thread thisThread = Thread.currentThread();
        try {
          Thread.sleep(333L);

          if (thisThread.getPriority() != Thread.MIN_PRIORITY) {
            thisThread.setPriority(thisThread.getPriority() - 1);
          }
          Component buttonParent = getParent();
          // The instanceof check also returns on a null parent.
          if (!(buttonParent instanceof Component)) {
            return;
          }
          while (pressed && buttonParent.isVisible()) {
            if (thisThread != repeatThread) {
              return;
            }
            // Every 11th iteration raises the step by one, so a long hold moves through the list
            // faster: steps of 1, then 2, and so on.
            if (!owner.isFixedStep()) {
              counter++;
              if (counter > 10) {
                counter = 0;
                multiplier++;
              }
            }
            SwingUtilities.invokeAndWait(new Runnable() {
              public void run() {
                int prevValue = owner.getSelectedIndex();
                owner.moveSelection(direction * multiplier);
                // With wrap on, a step that lands back on the same index resets the speed, so the
                // next step starts at one again.
                if (owner.isWrap() && (prevValue == owner.getSelectedIndex())) {
                  multiplier = 1;
                }
              }
            });
            if (owner.repeatDelay != -1) {
              Thread.sleep(owner.repeatDelay);
            }
          }
        } catch (Exception e) {
          return;
        }
      }
    }

    public void mouseClicked(MouseEvent e) {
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

    /**
     * The upper-left triangle (0,0),(w,0),(0,h) and the lower-right triangle (w,h),(0,h),(w,0)
     * split the button along its anti-diagonal; they are rebuilt only when the bounds change.
     */
    protected void updateShapes() {
      if ((leftShape == null) ||
              !cachedBounds.getBounds().equals(getBounds())) {
        cachedBounds = getBounds();
        int[] x = new int[3];
        int[] y = new int[3];
        int index = 3;

        x[0] = 0;
        y[0] = 0;
        x[1] = getWidth();
        y[1] = 0;
        x[2] = 0;
        y[2] = getHeight();
        leftShape = new Polygon(x, y, index);
        x[0] = getWidth();
        y[0] = getHeight();
        x[1] = 0;
        y[1] = getHeight();
        x[2] = getWidth();
        y[2] = 0;
        rightShape = new Polygon(x, y, index);
      }
    }

    protected void paintComponent(Graphics g) {
      Color bg = UIManager.getColor("control");
      Color shadow;


      // Disabled buttons use the lighter shadow; a button inside a table cell editor always uses
      // the dark one, and the fixed colors serve when UIManager has no value.
      if (isEnabled() || owner.tableCellEditor.equals(Boolean.TRUE)) {
        shadow = UIManager.getColor("controlDkShadow");
        if (shadow == null) {
          shadow = shadowColor;
        }
      } else {
        shadow = UIManager.getColor("controlShadow");
        if (shadow == null) {
          shadow = lightShadowColor;
        }
      }

      g.setColor(bg);
      if (gradient == null) {
        g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
      }
      // Arrow size follows the height: height 18 gives w 6 and 3 line pairs per mark. The first
      // mark starts at (w,w) and grows outward toward the top-left, the second starts at width-w-1
      // and grows toward the bottom-right. The pressed half is shifted by one pixel.
      int w = getHeight() / 3;
      int iters = w / 2;
      int low = w, high;

      if (pressed && direction.equals("left")) {
        low++;
      }
      high = low;

      g.setColor(shadow);
      int i;
      for (i = 0; i < iters; i++) {
        g.drawLine(low, low, low, high);
        g.drawLine(low, low, high, low);
        low--;
        high++;
      }

      low = getWidth() - w - 1;
      if (pressed && direction.equals("right")) {
        low++;
      }
      high = low;

      for (i = 0; i < iters; i++) {
        g.drawLine(low, low, low, high);
        g.drawLine(low, low, high, low);
        low++;
        high--;
      }


    }

    /**
     * Draws the dividing diagonal and the frame; unpressed uses a raised 3D rectangle, while a
     * pressed half swaps the light and dark colors to look sunken.
     */
    protected void paintBorder(Graphics g) {
      Dimension dim = getSize();
      dim.width--;
      dim.height--;
      if (!pressed) {
        g.setColor(Color.lightGray.darker());

        g.drawLine(0, dim.width - 1, dim.height - 1, 0);
        g.setColor(Color.lightGray.brighter());
        g.drawLine(0, dim.width, dim.height, 0);
        g.setColor(Color.lightGray);
        g.draw3DRect(0, 0, dim.width, dim.height, true);
      } else if (pressed && direction.equals("left")) {
        g.setColor(Color.lightGray.brighter());

        g.drawLine(0, dim.width - 1, dim.height - 1, 0);
        g.drawLine(0, dim.width, dim.height, 0);
        g.setColor(Color.lightGray.darker());

        g.drawRect(0, 0, dim.width, dim.height);
      } else {
        g.setColor(Color.lightGray.darker());

        g.drawLine(0, dim.width - 1, dim.height - 1, 0);
        g.drawLine(0, dim.width, dim.height, 0);
        g.setColor(Color.lightGray.brighter());
        g.drawRect(0, 0, dim.width, dim.height);
      }
    }

    /**
     * Hit testing also sets direction as a side effect, so the value read by mousePressed and the
     * painters is from the last contains call; points outside both triangles are not part of the
     * button.
     */
    public boolean contains(int x, int y) {
      updateShapes();
      if (leftShape.contains(x, y)) {
        direction = "left";
        return true;
      } else if (rightShape.contains(x, y)) {
        direction = "right";
        return true;
      }
      return false;
    }
  }

  /**
   * A text field whose document and key handling both act on the owning combo field.
   */
  static class EditorField extends JTextField {
    private final ComboBoxField owner;

    EditorField(ComboBoxField owner) {
      this.owner = owner;
      addKeyListener(new KeyNavigator(this));
    }

    EditorField(ComboBoxField owner, int columns) {
      super(columns);
      this.owner = owner;
      addKeyListener(new KeyNavigator(this));
    }

    protected Document createDefaultModel() {
      return new ComboDocument(this);
    }

    static class ComboDocument extends PlainDocument {
      private final EditorField editor;

      ComboDocument(EditorField editor) {
        this.editor = editor;
      }

      /**
       * Checks items in order; an exact match returns its index, and the first longer item
       * starting with the text replaces the text. With items "Apple" and "App", typing "App"
       * completes to "Apple", because index 0 is checked first. The completed tail is left
       * selected from the item end back to the caret, so further typing replaces it. Returns -1
       * when nothing matches.
       */
      protected int autoComplete() {
        if ((editor.owner.items == null) || (editor.owner.items.length == 0)) {
          return -1;
        }
        String text = editor.getText();
        if ((text == null) || (text.length() == 0)) {
          return -1;   // Do not autocomplete nothing:
        }
        for (int i = 0; i < editor.owner.items.length; i++) {
          if (editor.owner.items[i].equals(text)) {
            return i;
          }
          if (editor.owner.items[i].length() > text.length()) {
            if (editor.owner.items[i].startsWith(text)) {
              int caret = editor.getCaretPosition();
              boolean oldUpdating = editor.owner.updating;
              // Setting updating keeps the setText below from re-entering autocompletion and
              // firing a change of its own.
              editor.owner.updating = true;
              editor.setText(editor.owner.items[i]);
              editor.owner.updating = oldUpdating;
              editor.setSelectionStart(text.length());
              editor.setSelectionEnd(editor.owner.items[i].length());
              editor.setCaretPosition(editor.owner.items[i].length());
              editor.moveCaretPosition(caret);
              return i;
            }
          }
        }
        return -1;
      }

      public void remove(int offs, int len) throws BadLocationException {
        // A field that is not editable drops user edits silently; only the field's own writes get
        // through.
        if (editor.owner.updating || editor.owner.isEditable()) {
          super.remove(offs, len);
          if (!editor.owner.updating) {
            // Any user deletion drops the selection, since the remaining text may no longer equal
            // an item.
            editor.owner.selectedIndex = -1;
            editor.owner.fireStateChanged();
          }
        }
      }

      public void insertString(int offs, String str, AttributeSet a) throws
              BadLocationException {
        if (editor.owner.updating || editor.owner.isEditable()) {
          super.insertString(offs, str, a);
          if (!editor.owner.updating) {
            editor.owner.selectedIndex = autoComplete();
            editor.owner.fireStateChanged();
          }
        }
      }
    }

    /**
     * Up and Page Up step +1, Down and Page Down step -1. Every 11th key repeat without a release
     * raises the speed by one unless fixed step is set, and release resets it.
     */
    static class KeyNavigator extends KeyAdapter {
      int speed;
      int pressCount;
      private final EditorField editor;

      KeyNavigator(EditorField editor) {
        this.editor = editor;
        speed = 1;
        pressCount = 0;
      }

      public void keyReleased(KeyEvent e) {
        speed = 1;
        pressCount = 0;
      }

      public void keyPressed(KeyEvent e) {
        if (editor.isEnabled()) {
          int code = e.getKeyCode();
          int direction = 0;
          if ((code == KeyEvent.VK_UP) || (code == KeyEvent.VK_PAGE_UP)) {
            direction = 1;
          }
          if ((code == KeyEvent.VK_DOWN) || (code == KeyEvent.VK_PAGE_DOWN)) {
            direction = -1;
          }
          if (direction == 0) {
            return;
          }
          // Consuming the event keeps the text field from also moving its caret for these keys.
          e.consume();
          if (!editor.owner.isFixedStep()) {
            pressCount++;
            if (pressCount > 10) {
              pressCount = 0;
              speed++;
            }
          }
          int prevValue = editor.owner.getSelectedIndex();
          editor.owner.moveSelection(direction * speed);
          if (editor.owner.isWrap() && (prevValue ==
                  editor.owner.getSelectedIndex())) {
            speed = 1;
          }
        }
      }
    }
  }

  public void addChangeListener(ChangeListener l) {
    listenerList.add(ChangeListener.class, l);
  }

  public void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }


  /**
   * Walks the listener list from the end in type-and-listener pairs and creates the single
   * ChangeEvent only when a ChangeListener is present.
   */
  protected void fireStateChanged() {
    Object[] listeners = listenerList.getListenerList();
    ChangeEvent changeEvent = null;
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        if (changeEvent == null)
          changeEvent = new ChangeEvent(this);
        ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
      }
    }
  }

  /**
   * Takes a SwingConstants horizontal alignment and applies it to the text field only.
   */
  public void setAlignment(int horizontalAlignment) {
    textField.setHorizontalAlignment(horizontalAlignment);
  }

  public int getAlignment() {
    return textField.getHorizontalAlignment();
  }

}
