/*
 * Shows the table of contents as an overlay that slides down from the top of the frame and slides
 * back up to close. open fetches the product info file through viewerWindow. When the fetch
 * completes, pageListener loads the file into the table, sizes the panel and shows it. Picking a
 * cell, clicking outside the box or pressing close starts the close animation. Once that ends, the
 * listener passed to open is called, and the caller can read getSelectedUrl. The edge and corner
 * icons frame the panel and can be dragged to move it.
 */
package ipas.toc;

import ui.layout.BorderedLayout;
import app.util.CacheWorker;
import app.util.FileUtil;
import app.util.IniFile;
import app.util.StateListenerAdapter;
import app.util.TypedValue2;
import ipas.dialog.TheaterButton;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.EventAdapter;
import ipas.licensing.FxWorker;
import ipas.licensing.SkinDecorator;
import ipas.licensing.ViewEvent;
import ipas.vbook.ChoiceBox;
import ipas.vbook.PublisherUrls;
import ipas.vbook.UserProfile;
import ipas.vbook.VBookCoordinator;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class TocPanel extends JPanel {

  /**
   * Row height of the table, also used by loadToc to size the panel height.
   */
  private static int ROW_HEIGHT = 20;
  private static int HEADER_HEIGHT = 30;
  private static int MAX_WIDTH = 900;

  private AnalyzerSession app;
  private VBookCoordinator book;
  private PublisherUrls settings;
  private SkinDecorator theme;
  private Frame ownerFrame;

  /**
   * The renderer paints this entry light gray when it is not selected.
   */
  private Component selectedEntry = null;
  private CacheWorker viewerWindow;
  private TocTableModel tocModel = new TocTableModel(this);
  private FxWorker tocButton = null;
  /**
   * Direction of the current or last slide; reposition inverts the progress when false.
   */
  private boolean open = true;
  /**
   * Called with command "closed" when the close animation ends, then kept until the next open.
   */
  private ActionListener closeListener = null;
  private boolean showingTable = false;
  private ChoiceBox pageSelector = new ChoiceBox();
  private JPanel content = new JPanel();
  private JPanel body = new JPanel();
  private BorderLayout bodyLayout = new BorderLayout();
  private BorderLayout contentLayout = new BorderLayout();
  private BorderedLayout mainLayout = new BorderedLayout();
  private JPanel topBar = new JPanel();
  private JPanel bottomBar = new JPanel();
  private BorderLayout topBarLayout = new BorderLayout();
  private BorderLayout bottomBarLayout = new BorderLayout();
  private DraggableIcon topEdge = new DraggableIcon(this);
  private DraggableIcon leftEdge = new DraggableIcon(this);
  private DraggableIcon topLeftCorner = new DraggableIcon(this);
  private DraggableIcon bottomEdge = new DraggableIcon(this);
  private DraggableIcon rightEdge = new DraggableIcon(this);
  private DraggableIcon topRightCorner = new DraggableIcon(this);
  private DraggableIcon bottomLeftCorner = new DraggableIcon(this);
  private DraggableIcon bottomRightCorner = new DraggableIcon(this);

  /**
   * Inset around the title bar, which holds the title text and the close button.
   */
  private Border contentBorder = javax.swing.BorderFactory.createEmptyBorder(19, 25, 0, 18);

  private JPanel outer = new JPanel();
  private BorderLayout outerLayout = new BorderLayout();
  private JPanel titleBar = new JPanel();
  private TheaterButton closeButton = new TheaterButton();
  private JLabel titleLabel = new JLabel();
  private BorderLayout titleLayout = new BorderLayout();
  private JScrollPane tocScroll = new JScrollPane();
  private JTable tocTable = new JTable();
  private JPanel tocPanel = new JPanel();
  private BorderLayout tocLayout = new BorderLayout();
  private Border tocBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  private JPanel headerPanel = new JPanel();
  private BorderLayout headerLayout = new BorderLayout();
  private JLabel noticeLabel = new JLabel();

  /**
   * Receives download progress for the product info file started in open and onPageSelected.
   */
  private StateListenerAdapter pageListener = new StateListenerAdapter() {
    @Override
    public void onChange(TypedValue2 event_) {
      // When this page is done loading, open it.
      if (event_.hasIntValue(TypedValue2.CODE_6) && event_.isEnabled()) {
        loadToc(event_.getAltUrl().getPath());
        setVisible(true);
      }
    }

    @Override
    public void onEnd(TypedValue2 event_) {
    }

    @Override
    public void onStart(TypedValue2 event_) {
      // Only disabled start events report a failure; the event index picks one of three messages,
      // and the page selector then falls back to its default entry.
      if (event_.isEnabled()) return;
      if (event_.getIndex() == TypedValue2.LEVEL_5) {
        app.getDialogManager().showMessageWithListener("Unable to open the Table of Contents...",
            "It will be necessary to connect to the internet to get the page information." +
            "\n\nCheck your internet connection and try again.", null);
      } else if (event_.getIndex() == TypedValue2.LEVEL_4) {
        app.getDialogManager().showMessageWithListener("Unable to open the Table of Contents...",
            "The online product.info.ini file is missing online at\n" + settings.getProductInfoUrl(), null);
      } else {
        app.getDialogManager().showMessageWithListener("Unable to open the Table of Contents...",
            "Problem downloading product.info.ini file.\n\n" + event_.getString(), null);
      }
      pageSelector.selectDefault();
    }
  };

  // advances the slide animation
  private ActionListener tocAction = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      reposition();
    }
  };

  /**
   * Mouse events from the picture viewer are used to close the box when a click lands outside it.
   */
  private EventAdapter pictureListener = new EventAdapter() {
    @Override
    public void onIdle(ViewEvent event_) {
      onPictureEvent(event_);
    }
  };

  public TocPanel() {
    try {
      initComponents();
    } catch (Exception e_) {
      e_.printStackTrace();
    }
  }

  /**
   * Order matters: app, book and theme must be set before initComponents and applyTheme, and the
   * animator before any setVisible call.
   */
  public TocPanel(PageContainer pageContainer_) {
    try {

      enableEvents(AWTEvent.MOUSE_EVENT_MASK);
      enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);

      app = pageContainer_.app;
      book = pageContainer_.book;
      settings = book.getInitTrigger();
      theme = app.getSkinDecorator();
      viewerWindow = app.getCacheManagerInstance().createEmptyWorker(true);
      ownerFrame = theme.getFrame();
      // Replaces the button made by the field initializer; this must happen before initComponents
      // so the close listener and layout use this instance.
      closeButton = new TheaterButton(app, "close");
      tocModel.attachTable(tocTable);
      viewerWindow.setNotifyOnComplete(false);
      app.getEventDispatcher().addListener(pictureListener, "PictureViewer");

      initComponents();
      applyTheme(theme);

      // Each animation tick calls tocAction, which calls reposition.
      tocButton = app.getFXWorkerPool().newWorkerWithRange("TOCViewer", 20, 1, 25, tocAction);
      tocButton.setCosineCurve(true);

      // Calls the superclass so the panel starts hidden without running the close animation or
      // calling a close listener.
      super.setVisible(false);
    } catch (Exception e_) {
      e_.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    setOpaque(false);
    setLayout(mainLayout);
    addComponentListener(new java.awt.event.ComponentAdapter(){
      public void componentResized(ComponentEvent e_) {
        onResized(e_);
      }
    });
    pageSelector.addItemListener(new java.awt.event.ItemListener(){
      public void itemStateChanged(ItemEvent e_) {
        if (e_.getStateChange() == ItemEvent.SELECTED) {
          onPageSelected();
        }
      }
    });
    // Once a table selection settles, the close animation starts; the caller reads the choice in
    // its close listener.
    tocTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e_) {
        if (!e_.getValueIsAdjusting()) setVisible(false);
      }
    });
    pageSelector.setFont(new java.awt.Font("Tahoma", 1, 14));
    tocPanel.setBorder(tocBorder);
    tocPanel.setLayout(tocLayout);
    headerPanel.setLayout(headerLayout);
    noticeLabel.setFont(new java.awt.Font("Tahoma", 1, 15));
    noticeLabel.setHorizontalAlignment(SwingConstants.CENTER);
    noticeLabel.setText("product name here");
    headerPanel.setPreferredSize(new Dimension(10, HEADER_HEIGHT));
    tocPanel.add(tocScroll, java.awt.BorderLayout.CENTER);
    body.setOpaque(false);
    body.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mousePressed(MouseEvent e_) {
        // Dismiss toc viewer when mouse clicked outside of viewer box
        setVisible(false);
      }
    });
    body.setLayout(bodyLayout);
    tocTable.setFont(new java.awt.Font("Tahoma", 1, 15));
    tocTable.setRowHeight(ROW_HEIGHT);
    tocTable.setCellSelectionEnabled(true);
    tocTable.setRowSelectionAllowed(false);
    tocTable.setShowHorizontalLines(false);
    tocTable.setColumnSelectionAllowed(false);
    content.setLayout(contentLayout);
    content.setOpaque(false);
    tocScroll.getViewport().add(tocTable);
    topBar.setLayout(topBarLayout);
    topBar.setOpaque(false);
    bottomBar.setOpaque(false);
    bottomBar.setLayout(bottomBarLayout);
    outer.setOpaque(false);
    outer.setLayout(outerLayout);
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        setVisible(false);
      }
    });
    titleLabel.setForeground(Color.white);
    titleLabel.setText("title here");
    titleBar.setBorder(contentBorder);
    titleBar.setOpaque(false);
    titleBar.setLayout(titleLayout);
    topBar.add(topLeftCorner, BorderLayout.WEST);
    content.add(bottomBar, BorderLayout.SOUTH);
    topBar.add(topEdge, BorderLayout.CENTER);
    topBar.add(topRightCorner, BorderLayout.EAST);
    bottomBar.add(bottomEdge, BorderLayout.CENTER);
    bottomBar.add(bottomRightCorner, BorderLayout.EAST);
    bottomBar.add(bottomLeftCorner, BorderLayout.WEST);
    content.add(leftEdge, BorderLayout.WEST);
    content.add(rightEdge, BorderLayout.EAST);
    titleBar.add(closeButton, BorderLayout.EAST);
    titleBar.add(titleLabel, BorderLayout.CENTER);
    content.add(topBar, BorderLayout.NORTH);
    body.add(tocPanel, BorderLayout.CENTER);
    body.add(headerPanel, BorderLayout.NORTH);
    headerPanel.add(pageSelector, BorderLayout.NORTH);
    headerPanel.add(noticeLabel, BorderLayout.CENTER);
    outer.add(titleBar, BorderLayout.NORTH);
    add(outer);
    add(content);
    add(body);
  }

  /**
   * Pads the body by the edge icons' sizes, so the table sits inside the frame the edge labels
   * draw.
   */
  private void onResized(ComponentEvent e_) {
    Border adjusted = javax.swing.BorderFactory.createEmptyBorder(
        topEdge.getHeight(), leftEdge.getWidth(), bottomEdge.getHeight(), rightEdge.getWidth());
    body.setBorder(adjusted);
  }

  /**
   * Acts only when fully open and idle, and only for a mouse click outside this panel's bounds.
   */
  private void onPictureEvent(ViewEvent event_) {
    if (!tocButton.isComplete()) return;
    if (!open) return;
    boolean mouse_press = event_.isMouseClick();
    if (!mouse_press) return;
    // toc box is open, and mouse was pressed, check if we need to close it.
    if (!event_.isInside(this)) setVisible(false);
  }

  /**
   * Progress is used as a percentage of the travel. With height 300 the y position runs from -300
   * at 0, fully above the frame, through -100 at 50 to 100 at 100. The panel stays centered
   * horizontally, e.g. frame width 1000 and panel width 600 give x = 200.
   */
  private void reposition() {
    int pos = tocButton.getProgress();
    if (!open) pos = 100 - pos;
    setLocation((ownerFrame.getWidth() / 2) - (getWidth() / 2), ((getHeight() + 100) * pos / 100) - getHeight());
    this.revalidate();
    this.repaint();
    // At the end of a close the panel leaves the overlay layer and is hidden through the
    // superclass; at the end of an open the close button appears and focus moves here.
    if (tocButton.isComplete()) {
      if (!open) {
        theme.removeOverlay(this);
        super.setVisible(false);
        if (closeListener != null) closeListener.actionPerformed(new ActionEvent(this, 0, "closed"));
      } else {
        closeButton.setVisible(true);
        requestFocus();
      }
    }
  }

  /**
   * The page selector and the notice label are never shown together.
   */
  private void setShowingTable(boolean visible_) {
    showingTable = visible_;
    pageSelector.setVisible(showingTable);
    noticeLabel.setVisible(!showingTable);
  }

  /**
   * Stores the chosen product code, then fetches the product info URL again, so the table reloads
   * when the download completes.
   */
  private void onPageSelected() {
    settings.setProductCode(pageSelector.currentKey());
    viewerWindow.startForUrl(pageListener, settings.getProductInfoUrl());
  }

  /**
   * Loads the table of contents file and sizes the viewer to fit its rows and columns.
   */

  private void loadToc(String filename_) {
    // Reads the icon sizes, so applyTheme must have set every edge icon before this runs.
    IniFile ini = new IniFile(filename_);
    titleLabel.setText(ini.getValue("General", "TOCTitle", "title here"));
    tocModel.loadContents(ini);
    // Allows 400 pixels per column plus the side icons and 17, e.g. 2 columns with 20-pixel sides
    // give 857; the result is then clamped to between 425 and MAX_WIDTH.
    int w = (tocModel.getColumnCount() * 400) 
    	    + leftEdge.getIcon().getIconWidth() + rightEdge.getIcon().getIconWidth() + 17;
    // For example, 10 rows of 20 with 20-pixel top and bottom icons give 200 + 40 + 17 + 30 = 287;
    // the result is capped 40 pixels short of the frame height.
    int h = (tocTable.getRowHeight() * tocTable.getRowCount())
    		+ topEdge.getIcon().getIconHeight() + bottomEdge.getIcon().getIconHeight()
    		+ 17 + HEADER_HEIGHT;
    h = Math.min(h, app.getSkinDecorator().getFrame().getHeight() - 40);
    setSize(Math.min(Math.max(425, w), MAX_WIDTH), h);
    this.revalidate();
    noticeLabel.setText(book.getSelectedBook().getProductName());
    // The ForceStudentEdition test flag always hides the selector, whatever the access level.
    if (app.getSettingsStore().isTestFlagSet("ForceStudentEdition")) {
      setShowingTable(false);
    } else {
      setShowingTable(book.hasLevelAtLeast(1));  // teacher and above can select table of contents
    }

    // Highlights the entry whose title matches the file name of the book's current download URL.
    URL url = book.getDownloadUrl();
    String fs = String.valueOf(url.getFile());
    String name = FileUtil.getFileName(fs);
    tocModel.highlightTitle(name);
  }

  /**
   * Table titles are file names relative to the product URL; the result is null when nothing is
   * selected.
   */
  public String getSelectedUrl() {
    String tocFileName = tocModel.getSelectedTitle();
    return tocFileName == null ? null : settings.getProductUrl() + tocFileName;
  }

  public boolean hasEntries() {
    return tocModel.isSelectionAfterHighlight();
  }


  public void applyTheme(SkinDecorator skin_) {
    setBackground(skin_.colorScheme);
    body.setBackground(skin_.colorScheme);
    topEdge.setIcon(skin_.getImageIcon("viewer.top.png"));
    topLeftCorner.setIcon(skin_.getImageIcon("viewer.topLeft.png"));
    topRightCorner.setIcon(skin_.getImageIcon("viewer.topRight.png"));
    bottomEdge.setIcon(skin_.getImageIcon("viewer.bottom.png"));
    bottomLeftCorner.setIcon(skin_.getImageIcon("viewer.bottomLeft.png"));
    bottomRightCorner.setIcon(skin_.getImageIcon("viewer.bottomRight.png"));
    leftEdge.setIcon(skin_.getImageIcon("viewer.left.png"));
    rightEdge.setIcon(skin_.getImageIcon("viewer.right.png"));
    closeButton.setImageSource(skin_);
  }

  /**
   * Showing starts the open animation at once. Hiding only starts the close animation, and
   * reposition does the real hide when it ends. While a close is running isVisible is still true,
   * so a call to show again is ignored.
   */
  @Override
  public void setVisible(boolean visible_) {
    if (visible_ == isVisible()) return;
    if (visible_) {
      open = true;
      tocButton.start();
      theme.addOverlay(this);
      setLocation(-1000, -1000);              // stay off screen until reposition() runs once
      super.setVisible(visible_);
    } else {
      open = false;
      tocButton.start();
    }
  }

  /**
   * Only starts the download; the panel appears when pageListener gets the completion event. The
   * close button stays hidden until the open animation ends.
   */
  public void open(ActionListener listener_) {
    closeListener = listener_;
    applyTheme(theme);
    pageSelector.loadEntries(book);
    closeButton.setVisible(false);
    titleLabel.setText(book.getSelectedBook().getProductName());
    noticeLabel.setVisible(true);
    if (book.hasLevelAtLeast(1)) {
      app.getHelpLinks().selectHelp("TeacherTOCViewer");  // teacher and above can select table of contents
    } else {
      app.getHelpLinks().selectHelp("TOCViewer");
    }
    viewerWindow.startForUrl(pageListener, settings.getProductInfoUrl());
  }

  /**
   * This class draws icons, scaled to fit. It can also be dragged around the container.
   */

  private class DraggableIcon extends JLabel {

    /**
     * Press position in this label's coordinates; drag deltas are measured from it.
     */
    private Point pressPoint;
    private JPanel target;

    public DraggableIcon(JPanel panel_) {
      target = panel_;
      // Resize the image whenever the label does.
      addComponentListener(new java.awt.event.ComponentAdapter(){
        public void componentResized(ComponentEvent e_) {
          scaleToFit();
        }
      });
      addMouseListener(new java.awt.event.MouseAdapter() {
        public void mousePressed(MouseEvent e_) {
          // Track mouse so it can be dragged.
          pressPoint = e_.getPoint();
        }

      });
      addMouseMotionListener(new MouseMotionAdapter() {
        public void mouseDragged(MouseEvent e_) {
          dragTo(e_);
        }
      });
    }

    @Override
    public void setIcon(Icon icon_) {
      super.setIcon(icon_);
      scaleToFit();
    }

    /**
     * The label moves with the panel, so the press point stays under the cursor. For example, a
     * press at (5,5) dragged to (15,2) moves the panel by (10,-3). The panel is clamped to the
     * frame; the minimum is applied last, so a panel wider than the frame can go negative.
     */
    private void dragTo(MouseEvent e_) {
      Point p = target.getLocation();
      int deltaX = e_.getX() - pressPoint.x;
      int deltaY = e_.getY() - pressPoint.y;
      p.translate(deltaX, deltaY);
      p.x = Math.max(p.x, 0);
      p.y = Math.max(p.y, 0);
      p.x = Math.min(p.x, ownerFrame.getWidth() - target.getWidth());
      p.y = Math.min(p.y, ownerFrame.getHeight() - target.getHeight());
      target.setLocation(p);
    }

    /**
     * Expects an ImageIcon; does nothing while the label has no size or no icon.
     */
    private synchronized void scaleToFit() {
      int w = getWidth();
      int h = getHeight();
      if (w <= 0 | h <= 0) return;
      ImageIcon icon = (ImageIcon)getIcon();
      if (icon == null) return;
      int currentWidth = icon.getIconWidth();
      int currentHeight = icon.getIconHeight();
      if (w == currentWidth && h == currentHeight) return;
      Image img = icon.getImage();
      Image scaled = img.getScaledInstance(w, h, Image.SCALE_DEFAULT);
      // setIcon calls back into this method, which then returns early because the sizes now match.
      setIcon(new ImageIcon(scaled));
    }
  }

  /**
   * renders a product entry, highlighting the selected one
   */

  public class TocCellRenderer implements TableCellRenderer {

    public TocCellRenderer() {
    }

    /**
     * The cell value is a ProfileProduct used directly as the rendering component. Selected cells
     * are blue, selectedEntry is light gray and all others are white.
     */
    public Component getTableCellRendererComponent(JTable table_, Object value_, boolean isSelected_,
        boolean hasFocus_, int row_, int column_) {
      UserProfile.ProfileProduct book = (UserProfile.ProfileProduct) value_;
      book.setOpaque(true);
      book.setFont(new java.awt.Font("Tahoma", 1, 18));
      String bookName = book.toString();
      book.setText(bookName);
      boolean highlighted = isSelected_;
      if (highlighted) {
        book.setBackground(Color.blue);
      } else if (book == selectedEntry) {
        book.setBackground(Color.lightGray);
      } else {
        book.setBackground(Color.white);
      }
      return book;
    }
  }
}
