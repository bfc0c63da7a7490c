/*
 * Shows an HTML page in a floating panel framed by eight skin-image handles, opening and closing
 * it with an animation and laying clickable hotspot buttons over the page. show stores the
 * animation anchors and loads the URL; the page's "page" property change reaches refreshPage,
 * which sizes the content and calls setVisible(true). setVisible starts the animator, whose ticks
 * drive animateStep to move and grow the bounds between the anchors. When opening ends, the close
 * button and the hotspots appear; when closing ends, the panel leaves the skin overlay and
 * disposes itself. Hotspot clicks arrive through the session's event dispatcher and are routed to
 * picture, video, audio or page viewers.
 */
package ipas.dialog;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.EventAdapter;
import ipas.licensing.FxWorker;
import ipas.licensing.SkinDecorator;
import ipas.licensing.ViewEvent;

import app.browser.BrowserLauncher;
import ui.layout.BorderedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class HtmlViewer extends JPanel 
{
    private AnalyzerSession context;
    private SkinDecorator theme;
    private Frame frame;
    
    /**
     * True while a viewer opened from a hotspot is showing; setVisible(false) does nothing then,
     * and showHotspots sets it back to false from that viewer's callback.
     */
    private boolean tabsHidden = false;
    
    // Anchor points of the open animation
    private Point startPoint, endPoint;
    
    // Animation member variables
    private FxWorker animator = null;
    private int contentHeight, contentWidth;  //size of page plus handles
    private int startHeight, startWidth;      //initial size
    /**
     * Integer.MAX_VALUE marks an origin not yet set; animateStep then takes the panel's own
     * location as origin on the first opening tick.
     */
    private int originX = Integer.MAX_VALUE;  // where the window starts if opening
    private int originY = 0;
    private int targetX = Integer.MAX_VALUE;  // where window goes if opening
    private int targetY = 0;
    /**
     * Chooses the direction of animateStep: when false the progress is reversed so the panel
     * shrinks back toward the origin.
     */
    private boolean opening = true;
    
    private JPanel borderPanel = new JPanel();
    private BorderLayout outerLayout = new BorderLayout();
    private BorderedLayout rootLayout = new BorderedLayout();
    private HtmlPanel page = new HtmlPanel();
    private BorderLayout pageLayout = new BorderLayout();
    private JPanel hotspotPanel = new JPanel();
    private JPanel topPanel = new JPanel();
    private JPanel bottomPanel = new JPanel();
    private BorderLayout topLayout = new BorderLayout();
    private BorderLayout bottomLayout = new BorderLayout();
    /**
     * Every handle is given this viewer as its drag target, so dragging any part of the frame
     * moves the whole viewer.
     */
    private Handle topHandle = new Handle(this);
    private Handle bottomHandle = new Handle(this);
    private Handle leftHandle = new Handle(this);
    private Handle rightHandle = new Handle(this);
    private Handle topRightHandle = new Handle(this);
    private Handle topLeftHandle = new Handle(this);
    private Handle bottomRightHandle = new Handle(this);
    private Handle bottomLeftHandle = new Handle(this);
    private JPanel titlePanel = new JPanel();
    private JPanel titleBar = new JPanel();
    private JLabel titleLabel = new JLabel();
    private TheaterButton closeButton = new TheaterButton();
    private BorderLayout titleLayout = new BorderLayout();
    private BorderLayout titleBarLayout = new BorderLayout();
    private Border titleBorder = BorderFactory.createEmptyBorder(20, 25, 0, 20);
    /**
     * Pixels by which the page overlaps the left and top handles; subtracted both in
     * updatePageBorder and when placing hotspots.
     */
    private static int offsetX = 2;
	private static int offsetY = 17;
    
    
    private int pageHeight;
    private int pageWidth;
    /**
     * Null until loadHotspots runs and again after clearHotspots.
     */
    private HtmlButton[] hotspots;
    
    
        // EVENT HANDLERS
        private ActionListener tickListener = new ActionListener()
                {
                    @Override public void actionPerformed(ActionEvent e)
                    {
                        // Called on each animator tick.
                        animateStep();
                    }};
        /**
         * Registered with the session's dispatcher in the session constructor and removed in
         * dispose; clicks reach handleHotspot, which ignores buttons from other pages.
         */
        private EventAdapter linkListener = new EventAdapter()
                {
                    @Override public void onIdle(ViewEvent e)
                    {
                        onViewerEvent(e);
                    }
                    @Override public void onClick(ViewEvent e)
                    {
                        handleHotspot(e.getRecord());
                    }};
        
        
        
    /**
     * Builds only the layout; context, theme, frame and animator stay null.
     */
    public HtmlViewer()
    {
        try
        {
            buildUi();
        }
        catch(Exception x)
        {
            x.printStackTrace();
        }
    }          
        
    /**
     * The close button is replaced before buildUi so its listener and layout slot attach to the
     * session-aware button, and the frame from the skin decorator bounds drags and gives the
     * default animation target.
     */
    public HtmlViewer(AnalyzerSession cxt)
    {
        super();
        try
        {
            context = cxt;
            theme = context.getSkinDecorator();
            this.frame = theme.getFrame();
            closeButton = new TheaterButton(cxt, "close");
            buildUi();
            this.applySkin(theme);
            page.initialize(context, true, cxt.getActivePlan().getUserLevel());

            this.animator = context.getFXWorkerPool().newWorkerWithRange("HTMLViewer", 20, 1, 25, tickListener);
            this.animator.setCosineCurve(true);

            context.getEventDispatcher().addListener(linkListener, "HTMLViewer");
            // Calls the superclass directly because the overridden setVisible would start a
            // closing animation.
            super.setVisible(false);
        }
        catch(Exception x)
        {
            x.printStackTrace();
        }
    }

    
    /**
     * The four panels are added to rootLayout in this order; Swing paints earlier children on top,
     * so the title bar lies over the hotspots, which lie over the handle frame and the page.
     */
    private void buildUi() throws Exception
    {
        this.setOpaque(false);
        this.setFocusable(true);
        // A "page" property change from the page is what finally opens the viewer, through
        // refreshPage.
        page.addPropertyChangeListener(new PropertyChangeListener()
                {
                    @Override public void propertyChange(PropertyChangeEvent e)
                    {
                        onPropertyChange(e);
                    }
                });
        // Each resize recomputes the page panel's border so the page stays inside the handles.
        this.addComponentListener(new ComponentAdapter()
                {
                    @Override public void componentResized(ComponentEvent e)
                    {
                        updatePageBorder(e);
                    }
                });
        page.setOpaque(true);
        page.setFocusable(false);
        borderPanel.setLayout(outerLayout);
        borderPanel.setOpaque(false);
        pagePanel.setLayout(pageLayout);
        pagePanel.setOpaque(false);
        // Null layout so each hotspot keeps the absolute position set in loadHotspots.
        hotspotPanel.setLayout(null);
        hotspotPanel.setOpaque(false);
        this.setLayout(rootLayout);
        topPanel.setLayout(topLayout);
        bottomPanel.setLayout(bottomLayout);
        topPanel.setOpaque(false);
        bottomPanel.setOpaque(false);
        titleLabel.setForeground(Color.white);
        titleLabel.setText("title");
        titlePanel.setLayout(titleLayout);
        titleBar.setLayout(titleBarLayout);
        titleBar.setBorder(titleBorder);
        titleBar.setOpaque(false);
        titlePanel.setOpaque(false);
        
        // Goes through the overridden setVisible, so closing is animated.
        closeButton.addActionListener(new ActionListener()
                {
                    @Override public void actionPerformed(ActionEvent e)
                    {
                        setVisible(false);
                    }
                });
        
        this.add(titlePanel);
        this.add(hotspotPanel);
        this.add(borderPanel);
        this.add(pagePanel);
        
        pagePanel.add(page, BorderLayout.CENTER);
        borderPanel.add(bottomPanel, BorderLayout.SOUTH);
        
        topPanel.add(topHandle, BorderLayout.CENTER);
        topPanel.add(topLeftHandle, BorderLayout.WEST);
        topPanel.add(topRightHandle, BorderLayout.EAST);
    
        bottomPanel.add(bottomHandle, BorderLayout.CENTER);
        bottomPanel.add(bottomLeftHandle, BorderLayout.WEST);
        bottomPanel.add(bottomRightHandle, BorderLayout.EAST);
        
        borderPanel.add(leftHandle, BorderLayout.WEST);
        borderPanel.add(rightHandle, BorderLayout.EAST);
        borderPanel.add(topPanel, BorderLayout.NORTH);
        
        titlePanel.add(titleBar, BorderLayout.NORTH);
        titleBar.add(titleLabel, BorderLayout.CENTER);
        titleBar.add(closeButton, BorderLayout.EAST);
    }
    
    /**
     * Needs hotspots to be non-null, that is, loadHotspots must have run since the last
     * clearHotspots.
     */
    private void setHotspotsVisible(boolean b)
    {
        for(int x=0;x<hotspots.length;x++)
            hotspots[x].setVisible(b);
    }
    /**
     * Used as the close callback of viewers opened from hotspots; clearing tabsHidden lets the
     * viewer close again.
     */
    private void showHotspots() 
    {
        this.tabsHidden = false;
        this.setHotspotsVisible(true);
        this.requestFocus();
    }
    private void hideHotspots() 
    {
        this.tabsHidden = true;
        this.setHotspotsVisible(false);
    }
    
    /**
     * Routes a clicked hotspot by kind: pictures and audio hide the hotspots and pass showHotspots
     * as the close callback, video opens at once, and pages open as a nested viewer, through the
     * dispatcher or in an external browser by subtype. Consuming the mouse event keeps it from
     * reaching other handlers.
     */
    private void handleHotspot(HtmlButton v)
    {
        if(v.getOwner()!=this.page)
            return;
        
        v.getLastMouseEvent().consume();
        URL url = v.getUrl();
        Point startingPoint = v.getCenterPoint();
        Point center = context.getSkinDecorator().getCenter();
        int subKind = v.getSubtype();
        
        if(v.getKind() == HtmlButton.KIND_PICTURE)
        {
            this.hideHotspots();
            context.getPictureViewer().showPicture(url, this.getName(), startingPoint, center, new ActionListener()
                    {
                        @Override public void actionPerformed(ActionEvent e)
                        {
                            showHotspots();
                        }
                    });
        }
        if(v.getKind() == HtmlButton.KIND_VIDEO)
        {
            context.getVideoPlayerLauncher().open(url, v.getCustomSize());
        }


            if(v.getKind() == HtmlButton.KIND_AUDIO)
            {
                this.hideHotspots();
                if(subKind == HtmlButton.SUB_AUDIO_RECORDER)
                {
                    context.getAudioRecorderPanel().openWithCallback(v.getPlaybackUrl(), v.getName(), 
                            startingPoint, center, new ActionListener()
                        {
                            @Override public void actionPerformed(ActionEvent e)
                            {
                                showHotspots();
                            }
                        });
                }
                else
                {
                    context.getFeaturePanel().showWithCallback(url, v.getPlaybackUrl(), v.getName(),
                            startingPoint, center, new ActionListener()
                        {
                            @Override public void actionPerformed(ActionEvent e)
                            {
                                showHotspots();
                            }
                        });
                }
            }
            if(v.getKind() == HtmlButton.KIND_PAGE)
            {
                if(subKind == HtmlButton.SUB_HTML)
                {
                    // Shifts the nested viewer's end point 16 pixels right and down from the skin
                    // center, so it does not land exactly on top of this one.
                    center.translate(16,16);
                    context.createPanel().show(url, this.getName(), startingPoint, center);
                }
                else if (subKind == HtmlButton.SUB_BOOK)
                {
                    context.getEventDispatcher().openUrl(url);
                }
                else
                {
                    new BrowserLauncher(null).openUrl(url);
                }
            }
    }
    
    /**
     * Each hotspot is hidden, removed from the skin overlay and disposed before the array is
     * dropped.
     */
    private void clearHotspots()
    {
        if(hotspots==null)
            return;
        
        for(int x=0;x<hotspots.length;x++)
        {
            HtmlButton hs = hotspots[x];
            hs.setVisible(false);
            theme.removeOverlay(hs);
            hs.dispose();
        }
        hotspots=null;
    }

    /**
     * Places each hotspot from its page coordinates into the viewer: shifted by the left handle
     * width and top handle height, plus half its own size, minus the overlap offsets (and 15 more
     * on x). Example: a 30x20 button at (100,50) with a 20-wide left handle and a 40-high top
     * handle lands at x=100+20+15-2-15=118, y=50+40+10-17=83.
     */
    private void loadHotspots() 
    {
        this.clearHotspots();
        
        hotspots = this.page.getPageViews();
        // An empty array is kept, so later hide and show calls just loop zero times.
        if(hotspots.length==0)
            return;
        
        for(int x=0;x<hotspots.length;x++)
        {
            HtmlButton hs = hotspots[x];
            hotspotPanel.add(hs);
            hs.setLocation(
                    hs.getX() + leftHandle.getWidth() + hs.getWidth()/2 - offsetX - 15,
                    hs.getY() + topHandle.getHeight() + hs.getHeight()/2 - offsetY);
            hs.setVisible(true);
        }
    }

    private void onViewerEvent(ViewEvent e) 
    {

    }
    
    /**
     * Only the "page" property leads to any action.
     */
    private void onPropertyChange(PropertyChangeEvent e)
    {
        if(e.getPropertyName().equalsIgnoreCase("HyperlinkEvent"))
        {
        }
        else if(e.getPropertyName().equalsIgnoreCase("page"))
        {
            refreshPage();
        }
    }

    /**
     * Page size comes from the page definitions, 200 when missing, plus the current icon sizes of
     * the side handles. Example: a 400x300 page with 20-wide left and right icons, a 40-high top
     * and a 10-high bottom gives content of 440x350.
     */
    private void refreshPage()
    {
        pageHeight = page.getPageDefinitions().getInt("pageHeight", 200);
        pageWidth = page.getPageDefinitions().getInt("pageWidth", 200);
        
        // Update the page size according to the page attributes
        this.setContentSize(
                pageWidth + leftHandle.getIcon().getIconWidth() + rightHandle.getIcon().getIconWidth(),
                pageHeight + topHandle.getIcon().getIconHeight() + bottomHandle.getIcon().getIconHeight());
        // Show the page between its anchor points
        this.setAnchors(startPoint, endPoint);
        setVisible(true);
    }

    /**
     * Treats progress as a percentage and moves the bounds' center from origin to target while
     * width and height move from the start size to the content size. Example: start 0x0, content
     * 440x350, progress 50 gives 220x175 centered halfway between origin and target.
     */
    private void animateStep()
    {
        // animates either open or closing
        int startHeight = this.startHeight;
        int startWidth = this.startWidth;
        int dh = contentHeight - startHeight;
        int dw = contentWidth - startWidth;
        
        int p = animator.getProgress();
        
        // Only on the first opening tick with no origin set: the current location becomes the
        // origin and the frame's center the target.
        if(p==0 && opening && this.originX==Integer.MAX_VALUE)
        {
            // set origin and target points
            originX = this.getX();
            originY = this.getY();
            targetX = frame.getX() + frame.getWidth()/2;
            targetY = frame.getY() + frame.getHeight()/2;
        }
        
        // when closing, invert progress number
        if(!opening) p = 100-p;
        
        // Multiplying before dividing keeps precision; dividing first would truncate p/100 to 0
        // for every p below 100.
        int h = startHeight + dh*p/100;
        int w = startWidth + dw*p/100;
        
        Rectangle r = new Rectangle(originX-w/2, originY-h/2,w,h);
        r.translate((targetX-originX)*p/100, (targetY-originY)*p/100);
        this.setBounds(r);
        
        revalidate();
        repaint();
        
        // Hotspots are loaded only once opening has finished, because their positions depend on
        // the final handle sizes.
        if(animator.isComplete())
        {
            if(!opening)
            {
                theme.removeOverlay(this);
                super.setVisible(false);
                this.dispose();
            }
            else
            {
                this.closeButton.setVisible(true);
                loadHotspots();
                context.getEventDispatcher().dispatch(page, page.getPage(), ViewEvent.TYPE_JUMP);
                this.requestFocus();
            }
         
        }
    }
    
    private void setOrigin(int x, int y)
    {
        originX = x;
        originY = y;
    }
    
    private void setTarget(int x, int y)
    {
        targetX = x;
        targetY = y;
    }
    
    /**
     * start becomes the center the animation grows from and target the center it ends on.
     */
    private void setAnchors(Point start, Point target)
    {
        setOrigin(start.x, start.y);
        setTarget(target.x, target.y);
    }

    private void setContentSize(int width, int height)
    {
        // sets the outer page size including margins
        contentHeight = height;
        contentWidth = width;
    }
    
    private JPanel pagePanel = new JPanel();
    
    /**
     * One piece of the frame: a label that stretches its image to its own size and moves its
     * target panel when dragged.
     */
    private class Handle extends JLabel
    {
        /**
         * Press point relative to the handle; each drag event is measured from it.
         */
        private Point dragStart;
        private JPanel target;
        private Icon icon;
        
        public Handle(JPanel target)
        {
            this.target = target;
            this.addComponentListener(new ComponentAdapter()
                    {
                        @Override public void componentResized(ComponentEvent e)
                        {
                            scaleIcon();
                        }
                    });
            this.addMouseListener(new MouseAdapter()
                    {
                        @Override
                        public void mousePressed(MouseEvent e)
                        {
                            dragStart = e.getPoint();
                        }
                        });
            this.addMouseMotionListener(new MouseMotionAdapter()
                    {
                        @Override
                        public void mouseDragged(MouseEvent e)
                        {
                            dragHandle(e);
                        }
                    });
        }
        
        /**
         * Moves the target by the mouse movement since the press, then clamps it inside the frame.
         * Example: a target at (10,10) dragged by (-20,5) goes to (0,15). When the target is wider
         * than the frame, the upper clamp runs last and can leave x negative.
         */
        private void dragHandle(MouseEvent e)
        {
            Point loc = target.getLocation();
            loc.translate(e.getX()-dragStart.x, e.getY()-dragStart.y);
            loc.x = Math.max(loc.x, 0);
            loc.y = Math.max(loc.y, 0);
            loc.x = Math.min(loc.x, frame.getWidth()-target.getWidth());
            loc.y = Math.min(loc.y, frame.getHeight()-target.getHeight());
            target.setLocation(loc);
        }
        
        /**
         * Always scales from the original icon kept in the field, not from the last scaled copy,
         * so repeated resizes don't blur the image; it returns early for a zero size, no icon or
         * an unchanged size. The icon must be an ImageIcon or the cast throws.
         */
        private void scaleIcon()
        {
            
            int newWidth = this.getWidth();
            int newHeight = this.getHeight();
            
            if((newWidth <= 0) | (newHeight <= 0)) return;
            
            ImageIcon imgIcon = (ImageIcon)icon;
            
            if(imgIcon == null) return;
            
            int imgWidth  = imgIcon.getIconWidth();
            int imgHeight = imgIcon.getIconHeight();

            // Check size
            if((newWidth == imgWidth) && (newHeight == imgHeight))
            {
                return;
            }
            
            // Scale image
            
            Image scaledImg = imgIcon.getImage().getScaledInstance(newWidth, newHeight, Image.SCALE_DEFAULT);

            // Set as actual icon of type ImageIcon

            super.setIcon(new ImageIcon(scaledImg));
        }
        
        /**
         * Records the icon as the original for later scaling.
         */
        @Override
        public void setIcon(Icon icon)
        {
            this.icon = icon;
            super.setIcon(icon);
        }
    }    
    
    /**
     * The event is not read, so applySkin can pass null. Top and left insets are cut by the
     * overlap offsets and clamped at zero: a 40-high top handle gives a 23-pixel inset, a 10-high
     * one gives 0.
     */
    private void updatePageBorder(ComponentEvent e)
    {
        //section height     width + offset                      squash to zero
        Border b = BorderFactory.createEmptyBorder(
                Math.max(topHandle.getHeight()-offsetY, 0),
                Math.max(leftHandle.getWidth()-offsetX, 0),
                bottomHandle.getHeight(),
                rightHandle.getWidth());
        pagePanel.setBorder(b);
    }
    
    /**
     * Loads all eight handle images by name from the skin and recomputes the page border for them.
     */
    public void applySkin(SkinDecorator v)
    {
        this.setBackground(v.colorScheme);
        page.setBackground(v.colorScheme.darker());
        this.topHandle .setIcon(v.getImageIcon("viewer.top.png"));
        this.topLeftHandle.setIcon(v.getImageIcon("viewer.topLeft.png"));
        this.topRightHandle.setIcon(v.getImageIcon("viewer.topRight.png"));
        this.bottomHandle.setIcon(v.getImageIcon("viewer.bottom.png"));
        this.bottomLeftHandle.setIcon(v.getImageIcon("viewer.bottomLeft.png"));
        this.bottomRightHandle.setIcon(v.getImageIcon("viewer.bottomRight.png"));
        this.leftHandle.setIcon(v.getImageIcon("viewer.left.png"));
        this.rightHandle.setIcon(v.getImageIcon("viewer.right.png"));
        this.closeButton.setImageSource(v);
        
        updatePageBorder((ComponentEvent)null);
    }
    
    /**
     * A call that matches the current state does nothing. Opening starts the animator and joins
     * the skin overlay while animateStep grows the panel. Closing moves the target to the panel's
     * current center; with progress reversed the panel starts there and shrinks back to the
     * origin. Closing is ignored while tabsHidden is set.
     */
    @Override
    public void setVisible(boolean b)
    {
        // Change to full animation if state is different
        if(b==this.isVisible()) return;
        if(b)
        {
            // opening
            opening = true;
            animator.start();
            theme.addOverlay(this);
            super.setVisible(b);
        }
        else
        {
            //closing
            if(tabsHidden) 
                return;

            opening = false;
            setTarget(this.getX()+this.getWidth()/2, this.getY()+this.getHeight()/2);
            animator.start();
        }
    }
    
    /**
     * Ignored while an animation is still running. Anchors and title are stored and the close
     * button hidden until opening ends; the viewer opens only after the page reports its "page"
     * property, so a null URL updates the state without opening anything.
     */
    public void show(URL url, String title, Point startPoint, Point endPoint)
    {
        if(!animator.isComplete())
            return;
        
        this.startPoint =  startPoint;
        this.endPoint = endPoint;
        tabsHidden = false;
        
        titleLabel.setText(title);
        closeButton.setVisible(false);
        applySkin(theme);
        
        context.getHelpLinks().selectHelp("HTMLViewer");

        if(url != null)
        {
            try
            {
                page.setPage(url);
            }
            catch(IOException x)
            {
                x.printStackTrace();
            }
        }
    }
    
    /**
     * Runs at the end of the closing animation; releases the hotspots, the dispatcher listener,
     * the page and the animator.
     */
    public void dispose()
    {
        clearHotspots();
        context.getEventDispatcher().removeListener(linkListener);
        page.dispose();
        animator.dispose();
    }
}
