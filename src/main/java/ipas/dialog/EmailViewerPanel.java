/*
 * Shows a CommandSpec as an editable email, with recipient, subject, message text and an
 * attachment list, in a translucent panel laid over the skin decorator's frame. open fills the
 * fields, sets the target size from the skin image and calls setVisible(true). setVisible starts
 * the FxWorker in either direction, and each tick runs animateFrame, which moves the bounds
 * between an origin point and a center point while growing or shrinking the size. The panel is
 * only hidden and its overlay removed on the last closing frame. Send and Cancel both close the
 * panel and fire a "Button" property change; Send first copies the edits back into the message.
 */
package ipas.dialog;

import app.util.CommandSpec;
import app.util.SwingUtils;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.EventAdapter;
import ipas.licensing.FxWorker;
import ipas.licensing.SkinDecorator;
import ipas.licensing.ViewEvent;

import ui.layout.AlignedLayout;
import ui.layout.BorderedLayout;
import ui.layout.FormLayout;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * The email viewer/editor panel.
 */
public class EmailViewerPanel extends JPanel
{
  /**
   * Only used to find the frame's center on the first opening frame when no anchors were set
   * beforehand.
   */
  private Frame parentFrame;
  private AnalyzerSession session;
  private SkinDecorator decorator;
  /**
   * The message being edited; send writes the field values back into this same object.
   */
  private CommandSpec currentMessage;
  /**
   * Reset by open and set only by send, so callers can tell a send from a cancel or an outside
   * click.
   */
  private boolean sent = false;
  /**
   * Called once with a "closed" action when a closing animation ends; open clears it to null.
   */
  private ActionListener closeListener = null;

  /**
   * Drives the animation by calling attachListener on each step; animateFrame reads its progress
   * and completion state.
   */
  private FxWorker animator = null;
  /**
   * Target size of a fully open panel, taken from the skin image's icon size in open.
   */
  private int endHeight;
  private int endWidth;
  /**
   * These are not assigned in this class, so they stay 0 and the panel grows from, and shrinks to,
   * zero size.
   */
  private int startHeight;
  private int startWidth;
  /**
   * Integer.MAX_VALUE marks that no origin has been set yet, which lets animateFrame capture one
   * on its first opening frame.
   */
  private int originX = Integer.MAX_VALUE;
  private int originY;
  /**
   * Point the panel's center travels to while opening; for closing, setVisible resets it to the
   * panel's current center.
   */
  private int centerX = Integer.MAX_VALUE;
  private int centerY;
  /**
   * Direction of the current or last animation; false also means the panel is closed or closing.
   */
  private boolean opening = true;

  /**
   * Both set by applyTheme to the skin's center, so open passes equal origin and center and the
   * panel grows in place.
   */
  private Point sourceLocation;
  private Point targetLocation;
  /**
   * Press point within this panel, used by dragTo to keep the cursor at the same spot on the
   * panel.
   */
  private Point dragAnchor;

  private JPanel bodyPanel = new JPanel();
  private JPanel formPanel = new JPanel();
  private BorderLayout bodyLayout = new BorderLayout();
  private BorderedLayout rootLayout = new BorderedLayout();
  private JLabel imageLabel = new JLabel();
  private Border formBorder =
          BorderFactory.createEmptyBorder(10, 15, 30, 28);
  private BorderLayout formLayout = new BorderLayout();
  private JPanel buttonBar = new JPanel();
  private JButton cancelButton = new JButton();
  private JButton sendButton = new JButton();
  private JPanel headerPanel = new JPanel();
  private JLabel toLabel = new JLabel();
  private JTextField toField = new JTextField();
  private JPanel centerPanel = new JPanel();
  private JScrollPane messageScroll = new JScrollPane();
  private JTextArea messageArea = new JTextArea();
  private BorderLayout attachLayout = new BorderLayout();
  private JPanel rightPanel = new JPanel();
  private JPanel leftPanel = new JPanel();
  private BorderLayout buttonLayout = new BorderLayout();
  private JLabel attachLabel = new JLabel();
  private AlignedLayout leftLayout = new AlignedLayout();
  private JList attachList = new JList();
  private JScrollPane attachScroll = new JScrollPane();
  private JPanel sendRow = new JPanel();
  private BorderLayout rightLayout = new BorderLayout();
  private Border toBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  private Border headerBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  private JLabel messageLabel = new JLabel();
  private JPanel messageHeader = new JPanel();
  private BorderLayout messageLayout = new BorderLayout();
  private Border messageBorder = BorderFactory.createEmptyBorder(0, 0, 5, 0);
  private JPanel toRow = new JPanel();
  private AlignedLayout headerLayout = new AlignedLayout();
  private FormLayout subjectLayout = new FormLayout();
  private JPanel subjectRow = new JPanel();
  private JLabel subjectLabel = new JLabel();
  private JTextField subjectField = new JTextField();
  private FormLayout subjectLayoutB = new FormLayout();

  /**
   * Despite its name, this is the animator's step callback: each tick redraws the panel at the new
   * progress.
   */
  private ActionListener attachListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      animateFrame();
    }
  };

  /**
   * Forwards idle-time view events from the session dispatcher so clicks outside the panel can
   * close it.
   */
  private EventAdapter sessionListener = new EventAdapter()
  {
    @Override
    public void onIdle(ViewEvent e)
    {
      onSessionEvent(e);
    }
  };

  /**
   * Builds only the layout, with no session, decorator or animator, and fills the message area
   * with fixed text.
   */
  public EmailViewerPanel()
  {
    try
    {
      buildUi();
      messageArea.setText("TEST");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public EmailViewerPanel(AnalyzerSession session)
  {
    try
    {
      // Mouse events must be enabled for the drag listeners added in buildUi to receive presses
      // and drags.
      this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
      this.enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
      this.session = session;
      decorator = session.getSkinDecorator();
      parentFrame = decorator.getFrame();

      buildUi();
      applyTheme(decorator);
      // The worker must exist before setVisible or open is used, since both start it.
      animator = session.getFXWorkerPool().newWorkerWithRange(
              "EmailViewer", 20, 1, 25, attachListener);
      animator.setCosineCurve(true);

      // This registration is undone in release.
      session.getEventDispatcher().addListener(sessionListener, "Old EmailViewer");

      // Calls the JPanel version so the panel starts hidden without running the closing animation.
      super.setVisible(false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Builds the component tree: the form panel (header rows, message area, attachment list and
   * buttons) and the image label both go into the root BorderedLayout.
   */
  private void buildUi() throws Exception
  {
    setOpaque(false);
    setFocusable(true);

    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        startDrag(e);
      }
    });
    addMouseMotionListener(new MouseMotionAdapter()
    {
      @Override
      public void mouseDragged(MouseEvent e)
      {
        dragTo(e);
      }
    });

    bodyPanel.setLayout(bodyLayout);
    bodyPanel.setBorder(null);
    bodyPanel.setOpaque(false);
    formPanel.setBorder(formBorder);
    formPanel.setOpaque(false);
    formPanel.setLayout(formLayout);
    this.setLayout(rootLayout);
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancel(e);
      }
    });
    sendButton.setText("Send");
    sendButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        send(e);
      }
    });
    buttonBar.setOpaque(false);
    buttonBar.setLayout(buttonLayout);
    toLabel.setForeground(Color.white);
    toLabel.setMaximumSize(new Dimension(65, 16));
    toLabel.setMinimumSize(new Dimension(65, 16));
    toLabel.setPreferredSize(new Dimension(65, 16));
    toLabel.setText("Send To");
    centerPanel.setLayout(attachLayout);
    attachLabel.setForeground(Color.white);
    attachLabel.setText("My Attachments");
    leftPanel.setLayout(leftLayout);
    rightPanel.setLayout(rightLayout);
    rightPanel.setOpaque(false);
    sendRow.setOpaque(false);
    leftPanel.setOpaque(false);
    headerPanel.setLayout(headerLayout);
    headerPanel.setBorder(headerBorder);
    headerPanel.setOpaque(false);
    centerPanel.setBorder(toBorder);
    centerPanel.setOpaque(false);
    attachScroll.setPreferredSize(new Dimension(260, 55));
    messageLabel.setForeground(Color.white);
    messageLabel.setText("My Message");
    messageHeader.setLayout(messageLayout);
    messageHeader.setBorder(messageBorder);
    messageHeader.setOpaque(false);
    messageArea.setMargin(new Insets(4, 4, 4, 4));
    messageArea.setLineWrap(true);
    messageArea.setWrapStyleWord(true);
    toRow.setLayout(subjectLayout);
    toRow.setOpaque(false);
    headerLayout.setHgap(0);
    subjectLabel.setForeground(Color.white);
    subjectLabel.setMaximumSize(new Dimension(65, 16));
    subjectLabel.setMinimumSize(new Dimension(65, 16));
    subjectLabel.setPreferredSize(new Dimension(65, 16));
    subjectLabel.setText("Subject");
    subjectRow.setLayout(subjectLayoutB);
    subjectRow.setOpaque(false);
    attachList.setFont(new java.awt.Font("Tahoma", 0, 12));
    // Re-checks the Send button after each key so it is disabled while the recipient is blank.
    toField.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyReleased(KeyEvent e)
      {
        updateSendEnabled();
      }
    });
    this.add(formPanel, null);
    this.add(bodyPanel, null);
    bodyPanel.add(imageLabel, BorderLayout.CENTER);
    formPanel.add(buttonBar, BorderLayout.SOUTH);
    sendRow.add(sendButton, null);
    sendRow.add(cancelButton, null);
    toRow.add(toLabel, null);
    toRow.add(toField, null);
    formPanel.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(messageScroll, BorderLayout.CENTER);
    buttonBar.add(rightPanel, BorderLayout.EAST);
    subjectRow.add(subjectLabel, null);
    subjectRow.add(subjectField, null);
    headerPanel.add(toRow, null);
    headerPanel.add(subjectRow, null);
    messageHeader.add(messageLabel, BorderLayout.CENTER);
    centerPanel.add(messageHeader, BorderLayout.NORTH);
    formPanel.add(headerPanel, BorderLayout.NORTH);
    buttonBar.add(leftPanel, BorderLayout.WEST);
    attachScroll.getViewport().add(attachList, null);
    leftPanel.add(attachLabel, null);
    leftPanel.add(attachScroll, null);
    rightPanel.add(sendRow, BorderLayout.SOUTH);
    messageScroll.getViewport().add(messageArea, null);
    buttonBar.add(rightPanel, BorderLayout.EAST);
  }

  /**
   * Event handler for listening to when the user clicks elsewhere in the view,
   * which should cancel the viewer.
   *
   * @param e The event object
   */
  private void onSessionEvent(ViewEvent e)
  {
    // Ignores clicks while an animation is running, so a click during opening or closing cannot
    // restart the worker.
    if (!animator.isComplete()) return;
    // When the panel is closed or closing, there is nothing to cancel.
    if (!opening) return;

    // Only react to mouse clicks
    if (e.isMouseClick())
    {
      // If outside of this panel, close the viewer as a cancel operation
      if (!e.isInside((JComponent) this)) setVisible(false);
    }
  }

  /**
   * Positions and sizes this panel for each step of the animated opening/closing.
   */
  private void animateFrame()
  {
    int hSpread = endHeight - startHeight; // Height to spread out or compress
    int wSpread = endWidth - startWidth; // Width to spread out or compress
    // The shift and growth below are scaled linearly by this value.
    int progress = animator.getProgress(); // 0 to 100

    // Only when no anchor was set, as when setVisible(true) is called without open, the current
    // location and the parent frame's center become the anchors.
    if ((progress == 0) && opening && (originX == Integer.MAX_VALUE))
    {
      // Capture the starting point at launch time
      originX = this.getX();
      originY = this.getY();
      centerX = parentFrame.getX() + (parentFrame.getWidth() / 2);
      centerY = parentFrame.getY() + (parentFrame.getHeight() / 2);
    }

    if (!opening)
    { // close frame instead?
      // Closing plays the same path backwards: worker progress 0 maps to 100 (full size at center)
      // and 100 maps to 0 (start size at origin).
      progress = 100 - progress; // reverse the progress
    }
    // For example, with endWidth 400, startWidth 0 and progress 50, w = 0 + 400*50/100 = 200.
    int h = startHeight + ((hSpread * progress) / 100);
    int w = startWidth + ((wSpread * progress) / 100);
    // The rectangle is first centered on the origin point, then shifted toward the center point
    // below.
    Rectangle rect = new Rectangle(originX - (w / 2), originY - (h / 2), w, h);
    // With originX 100, centerX 500 and progress 50, dx = 400*50/100 = 200, so the panel's center
    // sits at x 300.
    int dx = ((centerX - originX) * progress) / 100;
    int dy = ((centerY - originY) * progress) / 100;
    rect.translate(dx, dy);

    setBounds(rect);
    revalidate(); // update alignment
    repaint(); // paint it all
    // The last step finishes the transition: closing hides the panel and opening gives the message
    // keyboard focus.
    if (animator.isComplete())
    {
      if (!opening)
      {
        // Hiding happens only here, after the shrink has been drawn, rather than in
        // setVisible(false).
        decorator.removeOverlay(this);
        super.setVisible(false);
        if (closeListener != null)
          closeListener.actionPerformed(
                  new ActionEvent(this, 0, "closed"));
      }
      else
      { // Focus the message text
        // Selecting all the text lets the user type over the message at once.
        messageArea.requestFocus();
        messageArea.selectAll();
      }
    }
  }

  private void setOrigin(int x, int y)
  {
    originX = x;
    originY = y;
  }

  private void setCenter(int x, int y)
  {
    centerX = x;
    centerY = y;
  }

  /**
   * Origin is where growth starts and closing ends; center is where the open panel ends up.
   */
  private void setAnchors(Point origin, Point center)
  {
    setOrigin(origin.x, origin.y);
    setCenter(center.x, center.y);
  }

  private void setEndSize(int width, int height)
  {
    endHeight = height;
    endWidth = width;
  }

  private void startDrag(MouseEvent e)
  {
    dragAnchor = e.getPoint();
  }

  private void dragTo(MouseEvent e)
  {
    Point loc = this.getLocation();
    loc.translate(e.getX() - dragAnchor.x, e.getY() - dragAnchor.y);
    // For example, at location (100, 50), pressed at (10, 10) and dragged to (30, 5), the new
    // location is (120, 45); y is then held at 0 or more.
    loc.y = Math.max(loc.y, 0); // don't push over top window border
    if (SwingUtils.isMacOs())
    { // Don't get too close to the menu bar
      // On macOS the top edge is kept at least 24 pixels down.
      loc.y = Math.max(loc.y, 24);
    }
    this.setLocation(loc);
  }

  /**
   * Sets whether or not the send button is enabled, based on whether the
   * recipient field has text.
   */
  private void updateSendEnabled()
  {
    sendButton.setEnabled(toField.getText().trim().length() > 0);
  }

  /**
   * Copies the message's name, category, notes and decoded items into the recipient, subject,
   * message and attachment list, then sets the Send button to match the recipient.
   */
  private void showMessage(CommandSpec message)
  {
    currentMessage = message;
    toField.setText(message.getName());
    subjectField.setText(message.getCategory());
    messageArea.setText(message.getNotes());
    attachList.setListData(message.getDecodedItems());
    updateSendEnabled();
  }

  private void cancel(ActionEvent e)
  {
    setVisible(false);
    // Listeners tell the two buttons apart by the new value of the "Button" property.
    firePropertyChange("Button", "", "Cancel");
  }

  private void send(ActionEvent e)
  {
    setVisible(false);
    // The edits are written into the shared message before the "Send" event, so listeners reading
    // getMessage see the new text.
    currentMessage.setNotes(messageArea.getText());
    currentMessage.setName(toField.getText());
    currentMessage.setCategory(subjectField.getText());
    sent = true;
    firePropertyChange("Button", "", "Send");

  }

  @Override
  public void paint(Graphics g)
  {
    // Children are drawn at 85% opacity, which shows the view behind through the panel.
    Graphics2D g2 = (Graphics2D) g;
    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.85f));
    super.paint(g);
    // The composite is set back to full opacity because the same Graphics can be used for later
    // painting.
    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
  }

  /**
   * Apply the colors and imagery from a skin decorator.
   *
   * @param skin The skin decorator to use
   */
  public void applyTheme(SkinDecorator skin)
  {
    setBackground(skin.colorScheme);
    formPanel.setBackground(skin.colorScheme);
    imageLabel.setIcon(skin.getImageIcon("emailViewer.png"));
    sourceLocation = skin.getCenter();
    targetLocation = skin.getCenter();
  }

  /**
   * Opens or closes the viewer with an animation.
   *
   * @param visible True to open the viewer, false to close it
   */
  @Override
  public void setVisible(boolean visible)
  {
    // Repeated calls with the current state do nothing, so a click outside while already hidden
    // starts no animation.
    if (visible == this.isVisible()) return;
    if (visible)
    { // Opening the email viewer
      opening = true;
      animator.start();
      decorator.addOverlay(this);
      // The panel is shown at once and then grows from its origin over the following steps.
      super.setVisible(visible);
    }
    else
    { // Close email viewer back into origin anchor point
      opening = false;
      // Closing shrinks back toward the origin from wherever the panel now sits, which may have
      // moved by dragging.
      setCenter(getX() + (getWidth() / 2), getY() + (getHeight() / 2));
      animator.start();
    }
  }

  /**
   * Opens the email viewer showing a CommandSpec object representing an email
   * message to display.
   *
   * @param message The email message object
   */
  public void open(CommandSpec message)
  {
    // Clears the state of any earlier session so isSent and the close callback describe only this
    // opening.
    closeListener = null;
    sent = false;
    showMessage(message);
    applyTheme(decorator);
    // The skin image must already be on imageLabel, which the applyTheme call above ensures.
    setEndSize(imageLabel.getIcon().getIconWidth(),
            imageLabel.getIcon().getIconHeight());
    // Resets the anchors, so origin and center are both the skin center here.
    setAnchors(sourceLocation, targetLocation);
    session.getHelpLinks().selectHelp("RecordingMailer");
    setVisible(true);
  }

  /**
   * True only after Send was pressed for the message last passed to open.
   */
  public boolean isSent() { return sent; }

  /**
   * Returns the message that was opened for editing.
   *
   * @return The CommandSpec with updated message text
   */
  public CommandSpec getMessage()
  {
    return currentMessage;
  }

  /**
   * Must be the last call on the panel: the session, decorator and animator it clears are needed
   * by open and setVisible.
   */
  public void release()
  {
    session.getEventDispatcher().removeListener(sessionListener);
    session = null;
    decorator = null;
    currentMessage = null;
    closeListener = null;
    // Disposing the worker ends any step calls to animateFrame.
    animator.dispose();
    animator = null;
  }
}
