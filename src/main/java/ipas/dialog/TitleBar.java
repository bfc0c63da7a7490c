/*
 * Draws a custom window title bar, made of a coloured header row (icon, title, and
 * minimize/toggle/close buttons) above a strip that paints a fading shadow. Pressing and dragging
 * on it moves the dialog or panel it was built with, or else the theme's frame. The close button
 * only notifies registered ActionListeners with the command "closeButton". The toggle button
 * switches between maximize and restore. Both set savedBounds, targetBounds and the maximized
 * flag, then start an FxWorker whose ticks run animateBounds.
 */
package ipas.dialog;

import app.util.SwingUtils;

import ipas.licensing.FxWorker;
import ipas.licensing.SkinDecorator;
import ipas.licensing.AnalyzerSession;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class TitleBar extends JPanel
{
    /**
     * Pixels added to the maximized top edge when the screen's top lies on the theme's title bar
     * region.
     */
    private static int titleOffset = 22;
    /**
     * Header row height; BorderLayout gives the shadow strip the remaining 14 of the 32-pixel
     * preferred height.
     */
    private static int headerHeight = 18;
    /**
     * Number of one-pixel lines ShadowPanel paints, which also sets how fast the alpha falls per
     * line.
     */
    private static int shadowSize = 10;
    private SkinDecorator theme;
    private Frame frame = null;
    private JDialog dialog = null;
    private JPanel panel = null;
    /**
     * ActionListeners notified by fireAction, in the order they were added.
     */
    private Vector listeners = new Vector();
    /**
     * Initial header colour only; applyTheme replaces it with the skin's colour.
     */
    private Color barColor = new Color(0xAA0000);
    /**
     * Only the session constructor creates this; the no-argument constructor leaves it null.
     */
    private FxWorker animator = null;
    /**
     * Start and end rectangles of the bounds animation, both assigned by maximize or restore
     * before the animator starts.
     */
    private Rectangle targetBounds;
    private Rectangle savedBounds;
    /**
     * Top-left corner that restore returns the frame to; set by maximize, or by a drag while
     * maximized.
     */
    private Point restoreLocation = new Point();
    private boolean maximized = false;
    /**
     * Press point in this component's coordinates; dragWindow needs a mousePressed first.
     */
    private Point dragOffset;
    private BorderLayout rootLayout = new BorderLayout();
    private JLabel iconLabel = new JLabel();
    private JLabel titleLabel = new JLabel();
    private JPanel headerPanel = new JPanel();
    private BorderLayout headerLayout = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private JButton closeButton = new JButton();
    private JButton toggleButton = new JButton();
    private JButton minimizeButton = new JButton();
    private GridLayout buttonLayout = new GridLayout();
    private Border buttonBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    private ShadowPanel shadow = new ShadowPanel();
    /**
     * Handed to the animator, so every animation tick recomputes the frame bounds.
     */
    private ActionListener toggleListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            animateBounds();
        }
    };

    public TitleBar()
    {
        try
        {
            initComponents();
            setOpaque(false);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public TitleBar(AnalyzerSession context)
    {
        try
        {
            // The frame comes from the skin decorator, so applyTheme and the animation always act
            // on that frame.
            this.theme = context.getSkinDecorator();
            this.frame = theme.getFrame();
            initComponents();
            iconLabel.setIcon(new ImageIcon(context.getPathConfig().getImage("AppIcon.png")));
            applyTheme(theme);
            // toggleListener is the callback run by this worker.
            animator = context.getFXWorkerPool().newWorkerWithRange("Maximize/Normalize", 20, 1, 25, toggleListener);
            animator.setCosineCurve(true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public TitleBar(AnalyzerSession context, JDialog dialog)
    {
        // The dialog is stored after the chained constructor, so theming still targets the theme's
        // frame. The dialog only changes dragging and setTitle.
        this(context);
        this.dialog = dialog;
    }

    public TitleBar(AnalyzerSession context, JPanel panel)
    {
        this(context);
        this.panel = panel;
    }

    private void initComponents() throws Exception
    {
        // Calls the superclass directly so only this panel turns transparent; the shadow's opacity
        // is left as it is.
        super.setOpaque(false);
        // Height 32 is split as 18 for the header plus 14 for the shadow strip.
        this.setPreferredSize(new Dimension(10, 32));
        this.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                recordDragStart(e);
            }
        });
        this.addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseDragged(MouseEvent e)
            {
                dragWindow(e);
            }
        });

        this.setLayout(rootLayout);

        titleLabel.setFont(new Font("Tahoma", 1, 11));
        titleLabel.setForeground(Color.white);
        titleLabel.setText("Untitled");
        headerPanel.setLayout(headerLayout);

        closeButton.setPreferredSize(new Dimension(20, 16));
        closeButton.setFocusable(false);
        closeButton.setFocusPainted(false);
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fireAction("closeButton");
            }
        });

        toggleButton.setPreferredSize(new Dimension(20, 16));
        toggleButton.setFocusable(false);
        toggleButton.setFocusPainted(false);
        toggleButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                toggleMaximize(e);
            }
        });

        minimizeButton.setPreferredSize(new Dimension(20, 16));
        minimizeButton.setFocusable(false);
        minimizeButton.setFocusPainted(false);
        minimizeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                minimizeWindow(e);
            }
        });

        // GridLayout defaults to one row, so the three buttons get equal widths, ordered minimize,
        // toggle, close from left to right.
        buttonPanel.setLayout(buttonLayout);
        buttonPanel.setBorder(buttonBorder);
        buttonPanel.setOpaque(false);
        buttonPanel.add(minimizeButton);
        buttonPanel.add(toggleButton);
        buttonPanel.add(closeButton);
        buttonLayout.setHgap(2);

        headerPanel.setBackground(barColor);
        headerPanel.add(iconLabel, BorderLayout.WEST);
        headerPanel.add(buttonPanel, BorderLayout.EAST);
        headerPanel.setPreferredSize(new Dimension(10, headerHeight));
        headerPanel.add(titleLabel, BorderLayout.CENTER);

        this.add(headerPanel, BorderLayout.NORTH);
        this.add(shadow, BorderLayout.CENTER);
    }

    private void fireAction(String event)
    {
        // The id is 0 and the command string tells listeners which button fired.
        ActionEvent action = new ActionEvent(this, 0, event);
        for (int i = 0; i < listeners.size(); i++)
            ((ActionListener) listeners.elementAt(i)).actionPerformed(action);
    }

    // Interpolates the frame bounds between savedBounds and targetBounds by the animation progress (0-100).
    private void animateBounds()
    {
        int percent = animator.getProgress();
        // Integer interpolation, e.g. saved x 100, target x 0, progress 50: 100 + 50*(-100)/100 =
        // 50. Division truncates toward zero.
        int x = savedBounds.x + percent * (targetBounds.x - savedBounds.x) / 100;
        int y = savedBounds.y + percent * (targetBounds.y - savedBounds.y) / 100;
        int w = savedBounds.width + percent * (targetBounds.width - savedBounds.width) / 100;
        int h = savedBounds.height + percent * (targetBounds.height - savedBounds.height) / 100;
        frame.setBounds(new Rectangle(x, y, w, h));
    }

    private void dragWindow(MouseEvent e)
    {
        Point p = e.getPoint();
        // Converted to screen coordinates only for the title-bar test; the move itself uses
        // component coordinates.
        SwingUtilities.convertPointToScreen(p, this);
        // Drags whose pointer lies in the theme's title bar region are ignored.
        if (theme.isOnTitleBar(p))
            return;
        if (dialog != null)
        {
            Point loc = dialog.getLocation();
            // The bar moves with its window, so the pointer's offset from the press point equals
            // the distance still to move on each event.
            loc.translate(e.getX() - dragOffset.x, e.getY() - dragOffset.y);
            dialog.setLocation(loc);
        }
        else if (panel != null)
        {
            Point loc = panel.getLocation();
            loc.translate(e.getX() - dragOffset.x, e.getY() - dragOffset.y);
            panel.setLocation(loc);
        }
        else
        {
            Point loc = frame.getLocation();
            loc.translate(e.getX() - dragOffset.x, e.getY() - dragOffset.y);
            frame.setLocation(loc);
            // Dragging a maximized frame leaves the maximized state without resizing. The new spot
            // becomes the restore location, and applyTheme swaps the toggle icon back.
            if (maximized)
            {
                restoreLocation = loc;
                maximized = false;
                applyTheme(theme);
            }
        }
    }

    private void recordDragStart(MouseEvent e)
    {
        dragOffset = e.getPoint();
    }

    private void minimizeWindow(ActionEvent e)
    {
        // Always iconifies the frame, even when this bar was built for a dialog or panel.
        frame.setState(java.awt.Frame.ICONIFIED);
    }

    private void toggleMaximize(ActionEvent e)
    {
        if (!maximized)
            maximize();
        else
            restore();
    }

    /**
     * Needs a non-null frame, since it also sets the frame's icon image.
     */
    public void applyTheme(SkinDecorator skin)
    {
        closeButton.setIcon(skin.getImageIcon("close.png"));
        // The toggle icon follows the maximized flag, so calling this after a state change keeps
        // the icon in step.
        if (maximized)
            toggleButton.setIcon(skin.getImageIcon("normalize.png"));
        else
            toggleButton.setIcon(skin.getImageIcon("maximize.png"));
        minimizeButton.setIcon(skin.getImageIcon("minimize.png"));
        headerPanel.setBackground(skin.theaterTitleBarColor);
        Image image = skin.getImage("AppIcon.png");
        frame.setIconImage(image);
    }

    public void setTitle(String title)
    {
        titleLabel.setText(title);
        // The window title only changes when the bar belongs to the frame itself.
        if (frame != null && dialog == null && panel == null)
            frame.setTitle(title);
    }

    public String getTitle()
    {
        return titleLabel.getText();
    }

    public void setButtonsVisible(boolean min, boolean max, boolean close)
    {
        minimizeButton.setVisible(min);
        toggleButton.setVisible(max);
        closeButton.setVisible(close);
    }

    public void addActionListener(ActionListener listener)
    {
        listeners.add(listener);
    }

    public void removeActionListener(ActionListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void setOpaque(boolean isOpaque)
    {
        // The null check covers calls that arrive before field initializers have run, such as
        // during superclass construction.
        if (shadow != null)
            shadow.setOpaque(isOpaque);
        super.setOpaque(isOpaque);
    }

    public void setShadowColor(Color color)
    {
        // The shadow colour comes from the background, but paint draws the fading lines in black
        // on top of it.
        shadow.setBackground(color);
    }

    /**
     * Targets the screen's top (plus 22 when that is on the theme's title bar), the current x from
     * theme.getLocation, and the theme's maximum size. For example, with a screen top of 0 on the
     * title bar, y becomes 22.
     */
    public void maximize()
    {
        toggleButton.setIcon(theme.getImageIcon("normalize.png"));
        restoreLocation = theme.getLocation();
        Rectangle rect = theme.getScreenBounds();
        savedBounds = frame.getBounds();
        Point location = new Point();
        location.y = rect.y;
        if (theme.isOnTitleBar(location))
            location.y += titleOffset;
        location.x = restoreLocation.x;
        targetBounds = new Rectangle(location, theme.getMaxSize());
        // The flag is set before the animation runs, so a drag during the animation already counts
        // as leaving maximized.
        maximized = true;
        // Animates only when the bounds actually change; on macOS it jumps straight to the final
        // state.
        if (!frame.getBounds().equals(targetBounds))
        {
            if (SwingUtils.isMacOs())
                animator.skipToEnd();
            else
                animator.start();
        }
    }

    /**
     * Returns the frame to restoreLocation at the theme's minimum size, starting from wherever the
     * frame is now.
     */
    public void restore()
    {
        toggleButton.setIcon(theme.getImageIcon("maximize.png"));
        savedBounds = frame.getBounds();
        targetBounds = new Rectangle(restoreLocation, theme.getMinSize());
        maximized = false;
        if (!frame.getBounds().equals(targetBounds))
        {
            if (SwingUtils.isMacOs())
                animator.skipToEnd();
            else
                animator.start();
        }
    }

    /**
     * Paints a black gradient that fades downward from the top edge of the strip.
     */
    private class ShadowPanel extends JPanel
    {
        public ShadowPanel()
        {
        }

        @Override
        public void paint(Graphics g)
        {
            super.paint(g);
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(Color.black);
            for (int i = 0; i < shadowSize; i++)
            {
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(1.0f - (float) i / shadowSize - 0.35f, 0)));
                g2.drawLine(0, i, this.getWidth(), i);
            }
            // Resets the composite to opaque so later painting with the same Graphics is not
            // faded.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        }
    }
}
