/*
 * Shows a picture in a framed overlay panel that grows out of an origin point toward a center
 * point when opened and shrinks back when closed. showPicture records the positions and asks the
 * cache worker to load the URL. loadCallback then calls showImage, which sets the icon, sizes the
 * target from the image plus the frame edge icons, and calls setVisible(true) to start the
 * transition. Each tick of the transition worker runs animateStep, which interpolates size and
 * position from the shared open flag, origin, center and sizes. When a close finishes, animateStep
 * removes the overlay, notifies the close listener and replays any request queued while the viewer
 * was showing.
 */
package ipas.dialog;

import app.util.CacheListener;
import app.util.CacheWorker;
import app.util.TypedValue2;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.EventAdapter;
import ipas.licensing.FxWorker;
import ipas.licensing.SkinDecorator;
import ipas.licensing.ViewEvent;

import ui.layout.BorderedLayout;

import java.awt.AWTEvent;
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
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class PictureViewer extends JPanel {
	private AnalyzerSession context;
	private SkinDecorator skin;
	private Frame frame;
	/**
	 * Loads asynchronously; its results arrive through loadCallback, not from startForUrl.
	 */
	private CacheWorker loader;		// loads the pictures
	private FxWorker transition = null;

	// current transition positions
	private int targetWidth, targetHeight;
	private int startWidth, startHeight;
	/**
	 * Integer.MAX_VALUE is a sentinel for "no origin yet"; animateStep then takes the panel's own
	 * location on the first opening frame.
	 */
	private int originX = Integer.MAX_VALUE;
	private int originY = 0;
	private int centerX = Integer.MAX_VALUE;
	private int centerY = 0;
	/**
	 * Direction of the current or last transition: true while opening or open, false from the
	 * start of a close.
	 */
	private boolean open = true;
	private ActionListener closeListener = null;
	/**
	 * A showPicture call that arrives while the viewer is visible is held here and replayed by
	 * animateStep once the close animation ends.
	 */
	private PendingRequest pendingRequest = null;

	// Layouts and Components
	private JPanel centerPanel = new JPanel();
	private JPanel imagePanel = new JPanel();
	private JLabel placeholderLabel = new JLabel();
	private BorderLayout imageLayout = new BorderLayout();
	private BorderLayout centerLayout = new BorderLayout();
	private BorderedLayout mainLayout = new BorderedLayout();
	private JPanel topPanel = new JPanel();
	private JPanel bottomPanel = new JPanel();
	private BorderLayout topLayout = new BorderLayout();
	private BorderLayout bottomLayout = new BorderLayout();
	/**
	 * Each frame piece drags this whole viewer, not itself, so the user can move the panel by any
	 * edge or corner.
	 */
	private DraggableLabel topEdge = new DraggableLabel(this);
	private DraggableLabel bottomEdge = new DraggableLabel(this);
	private DraggableLabel leftEdge = new DraggableLabel(this);
	private DraggableLabel rightEdge = new DraggableLabel(this);
	private DraggableLabel topRightCorner = new DraggableLabel(this);
	private DraggableLabel topLeftCorner = new DraggableLabel(this);
	private DraggableLabel bottomRightCorner = new DraggableLabel(this);
	private DraggableLabel bottomLeftCorner = new DraggableLabel(this);
	private Border captionBorder = BorderFactory.createEmptyBorder(20, 25, 0, 20);
	private JPanel outerPanel = new JPanel();
	private BorderLayout outerLayout = new BorderLayout();
	private JPanel captionPanel = new JPanel();
	private TheaterButton closeButton = new TheaterButton();
	private JLabel titleLabel = new JLabel();
	private BorderLayout captionLayout = new BorderLayout();

	/**
	 * 
	 * Create a new picture viewer.
	 */
	public PictureViewer() {
		// Builds only the layout; context, skin, loader and transition stay null, so setVisible,
		// showPicture and animateStep need the other constructor.
		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Create a new picture viewer
	 * 
	 * @param context
	 *            top level shared object
	 */
	public PictureViewer(AnalyzerSession context) {
		try {
			// Enabling mouse events makes clicks on the overlay go to this panel instead of to the
			// components beneath it.
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
			enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);

			this.context = context;
			skin = context.getSkinDecorator();
			loader = context.getCacheManagerInstance().createEmptyWorker(true);
			frame = skin.getFrame();
			closeButton = new TheaterButton(context, "close");
			loader.setNotifyOnComplete(false);
			// viewListener feeds idle view events to handleViewEvent, which closes the viewer on a
			// click outside it.
			context.getEventDispatcher().addListener(viewListener, "PictureViewer");

			initComponents();
			applyTheme(skin);

			// Setup the popup mechanics
			transition = context.getFXWorkerPool().newWorkerWithRange("PictureViewer", 20, 1, 25, animationListener);
			transition.setCosineCurve(true);
			// Calls the superclass directly so the overridden setVisible does not start a close
			// animation on a viewer that was never shown.
			super.setVisible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialize components.
	 * 
	 * @exception Exception
	 *                default
	 */
	private void initComponents() throws Exception {
		setOpaque(false);
		// Keeps the image panel's inset in step with the edge labels whenever the panel is
		// resized; see updateBorder.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				updateBorder(e);
			}
		});

		setLayout(mainLayout);
		centerPanel.setLayout(centerLayout);
		centerPanel.setOpaque(false);
		placeholderLabel.setForeground(Color.white);
		placeholderLabel.setHorizontalAlignment(SwingConstants.CENTER);
		placeholderLabel.setText("Picture Goes Here");
		imagePanel.setOpaque(false);
		// A press anywhere on the picture closes the viewer.
		imagePanel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				setVisible(false);
			}
		});
		imagePanel.setLayout(imageLayout);
		topPanel.setLayout(topLayout);
		topPanel.setOpaque(false);
		bottomPanel.setOpaque(false);
		bottomPanel.setLayout(bottomLayout);
		outerPanel.setOpaque(false);
		outerPanel.setLayout(outerLayout);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		titleLabel.setForeground(Color.white);
		titleLabel.setText("title");
		captionPanel.setBorder(captionBorder);
		captionPanel.setOpaque(false);
		captionPanel.setLayout(captionLayout);
		imagePanel.add(placeholderLabel, BorderLayout.CENTER);
		outerPanel.add(captionPanel, BorderLayout.NORTH);
		topPanel.add(topLeftCorner, BorderLayout.WEST);
		centerPanel.add(bottomPanel, BorderLayout.SOUTH);
		topPanel.add(topEdge, BorderLayout.CENTER);
		topPanel.add(topRightCorner, BorderLayout.EAST);
		bottomPanel.add(bottomEdge, BorderLayout.CENTER);
		bottomPanel.add(bottomRightCorner, BorderLayout.EAST);
		bottomPanel.add(bottomLeftCorner, BorderLayout.WEST);
		centerPanel.add(leftEdge, BorderLayout.WEST);
		centerPanel.add(rightEdge, BorderLayout.EAST);
		// All three panels are added to the BorderedLayout without constraints.
		add(outerPanel);
		add(centerPanel);
		add(imagePanel);
		captionPanel.add(closeButton, BorderLayout.EAST);
		captionPanel.add(titleLabel, BorderLayout.CENTER);
		centerPanel.add(topPanel, BorderLayout.NORTH);
	}

	/**
	 * Initialize the inner panel a sized according to the border
	 * 
	 * @param e
	 *            component event
	 */
	private void updateBorder(ComponentEvent e) {
		// The inset on each side equals the current size of that side's edge label, so the picture
		// sits inside the frame instead of under it.
		Border b = BorderFactory.createEmptyBorder(topEdge.getHeight(), leftEdge.getWidth(), bottomEdge.getHeight(),
				rightEdge.getWidth());
		imagePanel.setBorder(b);
	}

	/**
	 * Frame edge or corner label that stretches its icon to its own size and moves the drag target
	 * when the mouse drags it.
	 */
	private class DraggableLabel extends JLabel {
		private Point dragStart;
		private JPanel dragTarget;
		private Icon baseIcon;

		public DraggableLabel(JPanel dragTarget) {
			this.dragTarget = dragTarget;

			addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					rescaleIcon();
				}
			});
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					dragStart = (e.getPoint());
				}
			});
			addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseDragged(MouseEvent e) {
					dragTo(e);
				}
			});
		}

		/**
		 * Drag this component to the mouse position.
		 * 
		 * @param e
		 *            mouse event
		 */
		private void dragTo(MouseEvent e) {
			// New location is the target's location plus the mouse offset from the press point.
			// E.g. target at (100,50), press at (5,5), drag event at (15,2) gives (110,47);
			// dragStart stays fixed because the label moves with the target.
			Point p = dragTarget.getLocation();
			p.translate(e.getX() - dragStart.x, e.getY() - dragStart.y);
			p.x = Math.max(p.x, 0);
			p.y = Math.max(p.y, 0);
			// The min checks run after the max checks, so a target wider or taller than the frame
			// ends at a negative coordinate rather than at 0.
			p.x = Math.min(p.x, frame.getWidth() - dragTarget.getWidth());
			p.y = Math.min(p.y, frame.getHeight() - dragTarget.getHeight());
			dragTarget.setLocation(p);
		}

		/**
		 * Scale this components icon to the current size.
		 */
		private void rescaleIcon() {
			// Scales from baseIcon, the icon as set, so repeated resizes never scale an already
			// scaled copy. Returns early until the label has a positive size or if no icon is set.
			int w = this.getWidth();
			int h = this.getHeight();
			if (w <= 0 | h <= 0)
				return;
			// Assumes every icon passed to setIcon is an ImageIcon; any other Icon type throws
			// ClassCastException here.
			ImageIcon ii = (ImageIcon) baseIcon;
			if (ii == null)
				return;
			int prevW = ii.getIconWidth();
			int prevH = ii.getIconHeight();
			if (w != prevW || h != prevH) {
				Image img = ii.getImage();
				Image newImg = img.getScaledInstance(w, h, Image.SCALE_DEFAULT);
				super.setIcon(new ImageIcon(newImg));
			}
		}

		/**
		 * Set the icon being used by this label.
		 * 
		 * @param icon
		 *            icon to show
		 */
		public void setIcon(Icon icon) {
			// Remembers the unscaled icon for rescaleIcon before showing it; rescaleIcon uses
			// super.setIcon so this copy is kept.
			baseIcon = icon;
			super.setIcon(icon);
		}
	}

	/**
	 * Handle mouse click events.
	 * 
	 * @param e
	 *            view event
	 */
	private void handleViewEvent(ViewEvent e) {
		// Events are ignored while a transition runs and while the viewer is closed or closing;
		// only a mouse click outside the panel starts a close.
		if (!transition.isComplete())
			return;
		if (!open)
			return;
		if (!e.isMouseClick())
			return;
		if (!e.isInside((JComponent) this)) {
			setVisible(false);
		}
	}

	/**
	 * Smoothly animate the box sliding out into the center.
	 */
	private void animateStep() {
		// Progress is read as a percentage from 0 to 100 by the arithmetic below.
		int dw = targetWidth - startWidth;
		int dh = targetHeight - startHeight;
		int step = transition.getProgress();
		// Takes the origin from the panel's current location only on the first opening frame and
		// only if setPositions has not supplied one.
		if (step == 0 && open && originX == Integer.MAX_VALUE) {
			originX = getX();
			originY = getY();
			centerX = frame.getX() + frame.getWidth() / 2;
			centerY = frame.getY() + frame.getHeight() / 2;
		}
		// Closing plays the same path backwards, so a close starts at the center with the target
		// size and ends at the origin.
		if (!open)
			step = 100 - step;
		int h = startHeight + dh * step / 100;
		int w = startWidth + dw * step / 100;
		// The box is centered on the origin, then shifted by step percent of the origin-to-center
		// distance. E.g. origin (100,100), center (500,300), startWidth 0, target 400x200, step
		// 50: w=200, h=100, box at (0,50), shifted by (200,100) to (200,150), centered at
		// (300,200), halfway.
		Rectangle bounds = new Rectangle(originX - w / 2, originY - h / 2, w, h);
		bounds.translate((centerX - originX) * step / 100, (centerY - originY) * step / 100);
		this.setBounds(bounds);
		this.revalidate();
		this.repaint();
		if (transition.isComplete()) {
			if (!open) {
				// Hides through the superclass so the overridden setVisible does not restart the
				// transition; pendingRequest is replayed only after the panel is invisible, so
				// showPicture loads it instead of queuing it again.
				skin.removeOverlay(this);
				super.setVisible(false);
				if (closeListener != null) {
					closeListener.actionPerformed(new ActionEvent(this, 0, "closed"));
				}
				if (pendingRequest != null) {
					showPendingRequest(pendingRequest);
				}
				pendingRequest = null;
			} else {
				// The close button was hidden by showPicture and appears only once the opening
				// animation has finished.
				closeButton.setVisible(true);
				this.requestFocus();
			}
		}
	}

	/**
	 * Set the origin of this component.
	 * 
	 * @param x
	 *            x value of point
	 * @param y
	 *            y value of point
	 */
	private void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	/**
	 * Set the center at the specified position.
	 * 
	 * @param x
	 *            x value
	 * @param y
	 *            y value
	 */
	private void setCenter(int x, int y) {
		centerX = x;
		centerY = y;
	}

	/**
	 * Set the center and relative to the specified point.
	 * 
	 * @param origin
	 *            position of origin
	 * @param center
	 *            position of center
	 */
	private void setPositions(Point origin, Point center) {
		setOrigin(origin.x, origin.y);
		setCenter(center.x, center.y);
	}

	/**
	 * Set the target dimensions of the window.
	 * 
	 * @param w
	 *            target width
	 * @param h
	 *            target height
	 */
	private void setTargetSize(int w, int h) {
		targetWidth = w;
		targetHeight = h;
	}

	/**
	 * Load the specified image, then set some initial screen properties.
	 * 
	 * @param url
	 *            source of image
	 */
	private void showImage(URL url) {
		// ImageIcon waits for the image to load, so its size is known on the next lines; it is -1
		// if loading failed.
		ImageIcon icon = new ImageIcon(url);
		placeholderLabel.setText(null);
		placeholderLabel.setIcon(icon);
		// Target size is the picture plus the left/right and top/bottom edge icons, e.g. a 300x200
		// image with 10-pixel edges gives 320x220. It relies on applyTheme having given each edge
		// an icon.
		setTargetSize(icon.getIconWidth() + leftEdge.getIcon().getIconWidth() + rightEdge.getIcon().getIconWidth(), icon
				.getIconHeight()
				+ topEdge.getIcon().getIconHeight() + bottomEdge.getIcon().getIconHeight());
		setVisible(true);
	}

	/**
	 * Update the current theme of this component.
	 * 
	 * @param s
	 *            decorator with new theme parameters
	 */
	public void applyTheme(SkinDecorator s) {

		setBackground(s.colorScheme);

		imagePanel.setBackground(s.colorScheme);

		// DraggableLabel.setIcon keeps each of these as the base icon, which rescaleIcon stretches
		// to the label size.
		topEdge.setIcon(s.getImageIcon("viewer.top.png"));
		topLeftCorner.setIcon(s.getImageIcon("viewer.topLeft.png"));
		topRightCorner.setIcon(s.getImageIcon("viewer.topRight.png"));
		bottomEdge.setIcon(s.getImageIcon("viewer.bottom.png"));
		bottomLeftCorner.setIcon(s.getImageIcon("viewer.bottomLeft.png"));
		bottomRightCorner.setIcon(s.getImageIcon("viewer.bottomRight.png"));
		leftEdge.setIcon(s.getImageIcon("viewer.left.png"));
		rightEdge.setIcon(s.getImageIcon("viewer.right.png"));

		closeButton.setImageSource(s);
	}

	/**
	 * Set the visibility of this component.
	 * 
	 * @param visible
	 *            true= appear, false= disappear
	 */
	public void setVisible(boolean visible) {
		// While a close animation runs the panel is still visible, so setVisible(true) is ignored
		// then, and setVisible(false) restarts the close.
		if (visible == isVisible())
			return;
		if (visible) {
			// open is set before transition.start() so the first animateStep tick already runs in
			// the opening direction.
			open = true;
			transition.start();
			skin.addOverlay(this);
			super.setVisible(visible);
		} else {
			open = false;
			// The close heads back from wherever the viewer now is, including after a drag, since
			// the reversed animation starts at this center.
			setCenter(this.getX() + getWidth() / 2, this.getY() + getHeight() / 2);
			transition.start();
		}
	}

	/**
	 * Load and show a picture, sliding the viewer from the origin to the center.
	 * 
	 * @param url
	 *            target location
	 * @param s
	 *            title
	 * @param p
	 *            origin point
	 * @param pt2
	 *            center point
	 * @param closeListener
	 *            notified when the viewer has closed
	 */
	public void showPicture(URL url, String s, Point p, Point pt2, ActionListener closeListener) {
		// Calls made during a transition are dropped, not queued.
		if (!transition.isComplete()) {
			return;
		}

		// Test if the main component is visible
		if (isVisible()) {
			pendingRequest = new PendingRequest(url, s, p, pt2, closeListener);
			setVisible(false);
			return;
		}
		this.closeListener = closeListener;
		closeButton.setVisible(false);
		titleLabel.setText(s);
		setPositions(p, pt2);
		context.getHelpLinks().selectHelp("PictureViewer");
		applyTheme(skin);
		// Nothing is shown yet; loadCallback calls showImage when the cache worker reports the
		// picture.
		loader.startForUrl(loadCallback, url);
	}

	private CacheListener loadCallback = new CacheListener() {

		@Override
		public void onChange(TypedValue2 value) {
			// Only a change carrying TypedValue2.CODE_6 with isEnabled true shows the image, and
			// it uses getAltUrl, not the URL passed to showPicture.
			if (value.hasIntValue(TypedValue2.CODE_6) && value.isEnabled()) {
				showImage(value.getAltUrl());
			}
		};

		@Override
		public void onEnd(TypedValue2 value) {

		}

		@Override
		public void onStart(TypedValue2 value) {
			// A start value that is not enabled reports a failure; its index selects one of three
			// messages.
			if (!value.isEnabled()) {
				if (value.getIndex() == TypedValue2.LEVEL_5) {
					context.getDialogManager().showMessageWithListener("Unable to find server...",
							"Sorry, there is not a cached copy of this picture on your computer.  It will be necessary to connect to the internet to get the picture.\n\nCheck your internet connection and try again.",
							null);
				} else if (value.getIndex() == TypedValue2.LEVEL_4) {
					context.getDialogManager().showMessageWithListener("Missing picture file online...",
							"This picture link is missing online at \n" + value.getUrl(), null);
				} else {
					context.getDialogManager().showMessageWithListener("Download error...",
							"There is a problem downloading this picture file.\n\n" + value.getString(), null);
				}
			}
		}

	};

	/**
	 * Each tick of the transition worker moves the animation one step.
	 */
	private ActionListener animationListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			animateStep();
		}
	};

	private EventAdapter viewListener = new EventAdapter() {

		@Override
		public void onIdle(ViewEvent e) {
			handleViewEvent(e);
		}
	};

	/**
	 * Goes through showPicture, so the same guards against a running transition and a visible
	 * viewer apply.
	 */
	public void showPendingRequest(PendingRequest pendingRequest) {
		showPicture(pendingRequest.url, pendingRequest.text, pendingRequest.origin, pendingRequest.center,
				pendingRequest.listener);
	}

	public void showPictureWithoutListener(URL url, String s, Point p, Point pt2) {
		showPicture(url, s, p, pt2, null);
	}

	/**
	 * Holds the arguments of a showPicture call deferred until the current picture has closed.
	 */
	public class PendingRequest {
		URL url;
		String text;
		Point origin, center;
		ActionListener listener;

		public PendingRequest(URL url, String text, Point origin, Point center, ActionListener l) {
			this.url = url;
			this.text = text;
			this.origin = origin;
			this.center = center;
			this.listener = l;
		}
	}

}
