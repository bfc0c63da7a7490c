/*
 * A Swing button placed on an HTML panel that pops into view with a scaling animation, can pulse
 * with an outline or glow, and on a press sends its media URL to a picture viewer, video player,
 * audio panel or recorder, new panel, book view, external browser or exercise download, chosen by
 * its kind and subtype. setSource turns a source string into the URL, kind and subtype and picks
 * the hover cursor. setProvider loads the skin images from a SkinDecorator and fixes the button's
 * size to the deselected image. Two FxWorker timers drive the animations: their listeners rescale
 * the image or update glowLevel and repaint, and paint chooses what to draw from which timer is
 * running. dispose releases both workers and clears the fields, so it belongs at the end of the
 * button's life.
 */
package ipas.dialog;

import app.browser.BrowserLauncher;
import app.util.FileUtil;
import app.util.SwingUtils;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.FxWorker;
import ipas.licensing.SkinDecorator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/*
 * contains buttons created by HTML
 * 
 */
public class HtmlButton extends JButton {
	/**
	 * Visual states for setState: STATE_RECT paints a fading outline and STATE_GLOW a glow, each
	 * only while the glow timer runs.
	 */
	public static int STATE_OFF = 0;
	public static int STATE_RECT = 1;
	public static int STATE_GLOW = 2;

	/**
	 * Media kinds set by setSource from the path's extension; onMousePressed dispatches on them.
	 */
	public static int KIND_NONE = 0;
	public static int KIND_AUDIO = 1;
	public static int KIND_PICTURE = 2;
	public static int KIND_VIDEO = 3;
	public static int KIND_PAGE = 4;
	public static int KIND_MWT_ZIP = 5;

	// Page sub-types:
	public static int SUB_NONE = 0;
	/**
	 * Subtypes come from the options after '?' in the source string; several of them are also
	 * checked for audio kinds.
	 */
	public static int SUB_BROWSER = 1;
	public static int SUB_BOOK = 2;
	public static int SUB_HTML = 3;
	public static int SUB_AUDIO_PLAYER = 4;
	public static int SUB_AUDIO_RECORDER = 5;
	public static int SUB_MWT = 6;

	// The media to send to the associated player windows
	private int kind = KIND_NONE;
	/**
	 * Base URL joined with the source path, or the bare path when the browser option is given;
	 * null when the joined form is malformed.
	 */
	private URL url = null;
	private int subtype = SUB_NONE;
	private boolean sticky = false;

	/**
	 * Pop-in and glow timers, created only by the session constructor; paint, setVisible and
	 * scaleImage all read them.
	 */
	private FxWorker popInAnimation = null;
	private FxWorker glowAnimation = null;

	// Whether it looks active ( pulsing )
	private int state = STATE_OFF;

	// Where this started relative to main chrome
	private int originX;
	/**
	 * Set by setBoundsAndOrigin and used as the fixed base for moveRelative offsets.
	 */
	private int originY;

	// If we use a custom size
	private Dimension customSize = null;

	// A reference back to the view manager and other context
	private AnalyzerSession context;
	private SkinDecorator resources;

	// The owner for this button
	private HtmlPanel owner;

	// The name assigned to this button; empty or null falls back to baseName
	private String name = "";

	// The base name of this button's skin images
	private String baseName = "";
	/**
	 * Skin file name last loaded; setProvider compares against it, ignoring case, to skip
	 * reloading, and null forces the first load.
	 */
	private String skinName = null;
	/**
	 * True once setText receives non-null text; it makes the text fade in during pop-in and turn
	 * gray while hovered.
	 */
	private boolean hasText = false;

	// The image icons loaded for each state
	private ImageIcon[] normalIcons;
	private ImageIcon glowIcon = null;
	/**
	 * Current pop-in frame, rebuilt on each timer tick by scaleImage.
	 */
	private Image scaledImage;

	// If the mouse has entered in rollover mode
	private boolean hovered = false;

	// The last event, if any
	private MouseEvent lastMouseEvent = null;

	// Hover effects
	private float glowAlpha = 0.0f;
	/**
	 * Used only by paintGlint when no glint image exists.
	 */
	private Color glowColor = Color.white;
	/**
	 * Pulse level from 0 to 1, copied from the glow timer's progress divided by 100.
	 */
	private float glowLevel = 0;
	private ImageIcon glintIcon = null;

	// The special cursor for this button type
	private Cursor cursor = null;

	// Whether we overlay a check on top to indicate something
	private ImageIcon checkIcon;
	private boolean checked = false;

	/**
	 * Only hides the button and attaches mouse listeners; context, resources and both timers stay
	 * unset here.
	 */
	public HtmlButton() {
		try {
			addMouseHandlers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates with a null name, so baseName is null and setProvider skips loadIcons; the given
	 * name and icon are then set directly.
	 */
	public HtmlButton(HtmlPanel event, AnalyzerSession session, String name, ImageIcon image) {
		this(event, session, null);
		setName(name);
		setIcon(image);
	}

	/**
	 * baseName is the prefix of every skin image looked up in loadIcons.
	 */
	public HtmlButton(HtmlPanel event, AnalyzerSession session, String name) {
		try {
			context = session;
			owner = event;
			resources = session.getSkinDecorator();
			baseName = name;
			setName(name);
			setBorderPainted(false);
			setContentAreaFilled(false);
			setFocusable(false);

			addMouseHandlers();

			popInAnimation = context.getFXWorkerPool().newWorkerWithRange("HTMLButton.popIn", 20, 1, 16, popInListener);
			popInAnimation.setCosineCurve(true);
			glowAnimation = context.getFXWorkerPool().newWorkerWithRange("HTMLButton.glow", 100, 1, 20, glowListener);
			glowAnimation.setSineCurve(true);
			glowAnimation.setTestMode(true);
			// A random delay of 0 to 2000 spreads the start of the pulses across buttons created
			// together.
			glowAnimation.setInitialDelay((int) Math.round(Math.random() * 2000));

			// Loads the icons and fixes the sizes for this skin.
			setProvider(resources);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addMouseHandlers() throws Exception {
		// Starts hidden; later showing goes through setVisible, which runs the pop-in instead of
		// showing at once.
		super.setVisible(false);

		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				lastMouseEvent = e;
				onMouseEntered(e);
			}

			public void mouseExited(MouseEvent e) {
				lastMouseEvent = e;
				onMouseExited(e);
			}

			public void mousePressed(MouseEvent e) {
				lastMouseEvent = e;
				onMousePressed(e);
			}

			public void mouseReleased(MouseEvent e) {
				lastMouseEvent = e;
				onMouseReleased(e);
			}
		});
	}

	/**
	 * Each frame scales to the pop-in fraction p = progress / 100, with a floor of 1 pixel; for a
	 * 40-pixel icon at progress 25 the height is 10, and width -1 keeps the aspect ratio.
	 */
	private void scaleImage() {
		if (normalIcons != null) {
			try {
				float p = popInAnimation.getProgress() / 100.0f;
				int height = (int) Math.max(Math.round(normalIcons[0].getIconHeight() * p), 1);
				scaledImage = normalIcons[0].getImage().getScaledInstance(-1, height, Image.SCALE_FAST);
				// When selected, the selected icon is scaled instead, so the frame matches what
				// will appear after the pop-in.
				if (isSelected())
					scaledImage = ((ImageIcon) getSelectedIcon()).getImage().getScaledInstance(-1, height, Image.SCALE_FAST);
				// Waits until the scaled image is fully prepared so the repaint draws a complete
				// frame.
				MediaTracker tracker = new MediaTracker(this);
				tracker.addImage(scaledImage, 0);
				tracker.waitForID(0);
			} catch (Exception e) {
			}
		}

		// Calls super.setVisible directly because this class's setVisible would restart the pop-in
		// rather than show the button.
		if (!isVisible())
			super.setVisible(true);
		repaint();
	}

	/*
	 * Load the various states of the button
	 */
	private void loadIcons() {
		// The deselected image is the one required image; its size later sets the button's size.
		normalIcons = new ImageIcon[1];
		normalIcons[0] = resources.getImageIcon(baseName + ".deselected.png");
		setIcon(normalIcons[0]);

		if (resources.hasImage(baseName + ".selected.png")) {
			setSelectedIcon(resources.getImageIcon(baseName + ".selected.png"));
			// The selected image also serves as the pressed image.
			setPressedIcon(resources.getImageIcon(baseName + ".selected.png"));
		}
		if (resources.hasImage(baseName + ".rollover.png"))
			setRolloverIcon(resources.getImageIcon(baseName + ".rollover.png"));
		// Glow and glint fall back to shared htmlButton images; null makes paintGlow and
		// paintGlint draw ovals instead.
		if (resources.hasImage(baseName + ".glow.png"))
			glowIcon = resources.getImageIcon(baseName + ".glow.png");
		else if (resources.hasImage("htmlButton.glow.png"))
			glowIcon = resources.getImageIcon("htmlButton.glow.png");
		else
			glowIcon = null;
		if (resources.hasImage(baseName + ".glint.png"))
			glintIcon = resources.getImageIcon(baseName + ".glint.png");
		else if (resources.hasImage("htmlButton.glint.png"))
			glintIcon = resources.getImageIcon("htmlButton.glint.png");
		else
			glintIcon = null;
		if (resources.hasImage("checkMark.png"))
			checkIcon = resources.getImageIcon("checkMark.png");
		else
			checkIcon = null;
	}

	/**
	 * Hover is ignored while hidden, including during the pop-in before the first frame shows the
	 * button.
	 */
	private void onMouseEntered(MouseEvent event) {
		if (!isVisible())
			return;

		if (cursor != null)
			resources.setCursor(cursor);

		hovered = true;
	}

	private void onMouseExited(MouseEvent event) {
		if (!isVisible())
			return;

		hovered = false;
		resources.setCursor(Cursor.getDefaultCursor());
	}

	private Point rightAnchor(Point point) {
		return new Point(125, point.y);
	}

	/**
	 * The button becomes the active one before the consumed check, so even a consumed press
	 * changes activation.
	 */
	private synchronized void onMousePressed(MouseEvent event) {
		if (!isVisible())
			return;
		// Button center in layered-pane coordinates, the start point for viewers that animate out
		// from the button.
		Point point = getCenterPoint();

		// Change the activation
		context.getEventDispatcher().setActiveButton(this);

		if (event.isConsumed()) {
			return;
		}

		// location where this starts, if we animate from it
		Point center = resources.getCenter();

		// Send the new media to the appropriate displays:
		if (kind == KIND_PICTURE)
			context.getPictureViewer().showPictureWithoutListener(getUrl(), getName(), point, center);
		if (kind == KIND_VIDEO)
			context.getVideoPlayerLauncher().open(getUrl(), customSize);
		// The recorder receives only the playback URL; the other audio subtypes get both the
		// source and playback URLs.
		if (kind == KIND_AUDIO) {
			if (subtype == SUB_AUDIO_RECORDER) {
				context.getAudioRecorderPanel().open(getPlaybackUrl(), getName(), point, rightAnchor(point));
			} else {
				context.getFeaturePanel().show(getUrl(), getPlaybackUrl(), getName(), point, rightAnchor(point));
			}
		}
		// Only SUB_HTML and SUB_BOOK are routed inside the program; every other page subtype,
		// including none and browser, shows a notice and opens the URL externally.
		if (kind == KIND_PAGE) {
			if (subtype == SUB_HTML) {
				context.createPanel().show(getUrl(), getName(), point, center);
			} else if (subtype == SUB_BOOK) {
				context.getEventDispatcher().openUrl(getUrl());
			} else {
				context.getDialogManager().showAutoClosingDialog("Starting browser...", "One moment...  Opening the media in your browser.", 10000, null);
				try {
					BrowserLauncher bl = new BrowserLauncher(null);
					bl.openUrl(getUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
				;
			}
		}

		// The download is saved under the publisher base URL with a sanitized name of the form
		// "(key) tooltip by full name.mw1".
		if (kind == KIND_MWT_ZIP) {
			String folder = context.getActivePlan().getInitTrigger().getPublisherBaseUrl();
			String name = FileUtil.sanitizeFileName("(" + context.getActivePlan().getSelectedBook().getKey() + ") " + getToolTipText() + " by " + context.getActivePlan().getCurrentUser().getFullName() + ".mw1");
			context.getMwtLauncher().downloadExercise(getUrl(), folder, name);
		}
	}

	private void onMouseReleased(MouseEvent event) {
	}

	/*
	 * Paint the glint for the button
	 */
	private void paintGlint(Graphics g) {
		// Without a glint image, 21 concentric ovals grow from nothing to full size; each has
		// alpha ((20 - i) / 20 + 0.3) times glowAlpha, capped at 1, so overlap makes the center
		// brightest.
		if (glintIcon == null) {
			Graphics2D g2 = (Graphics2D) g;
			g.setColor(glowColor);

			int cx = getWidth() / 2;
			int cy = getHeight() / 2;
			int count = 20;
			for (int i = 0; i <= count; i++) {
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(((float) (count - i) / (float) count + 0.3f) * glowAlpha, 1.0f)));
				int w = getWidth() * i / count;
				int h = getHeight() * i / count;
				g.fillOval(cx - w / 2, cy - h / 2, w, h);
			}
			// Restores full opacity so later painting on this Graphics is unaffected.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		} else {
			Graphics2D g2 = (Graphics2D) g;
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(glowAlpha, 1.0f)));
			int x = (getWidth() - glintIcon.getIconWidth()) / 2;
			int y = (getHeight() - glintIcon.getIconHeight()) / 2;
			glintIcon.paintIcon(this, g, x, y);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		}
	}

	/*
	 * Paint the glow for the button
	 */
	private void paintGlow(Graphics g) {
		// The oval alpha is (20 - i) / 20 times (1 - glowLevel), clamped to 0..1, so this form is
		// strongest at the low point of the pulse; at glowLevel 0.5 and i = 10 it is 0.25.
		if (glowIcon == null) {
			Graphics2D g2 = (Graphics2D) g;
			g.setColor(Color.MAGENTA);

			// Draw a radial gradient that fades with the glow level
			int cx = getWidth() / 2;
			int cy = getHeight() / 2;
			int count = 20;
			for (int i = 0; i <= count; i++) {
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(Math.max((float) (count - i) / (float) count * (1 - glowLevel), 0), 1)));
				int w = getWidth() * i / count;
				int h = getHeight() * i / count;
				g.fillOval(cx - w / 2, cy - h / 2, w, h);
			}
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		} else {
			Graphics2D g2 = (Graphics2D) g;
			// With a glow image, the image's opacity follows glowLevel directly.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(glowLevel, 1)));
			int x = (getWidth() - glowIcon.getIconWidth()) / 2;
			int y = (getHeight() - glowIcon.getIconHeight()) / 2;
			glowIcon.paintIcon(this, g, x, y);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		}
	}

	/*
	 * Paint the border for the button
	 */
	private void paintOutline(Graphics g) {
		// Draws 21 rectangles, starting at the icon size shifted 4 pixels up and left and growing
		// by one pixel per side each pass.
		Graphics2D g2 = (Graphics2D) g;
		g.setColor(Color.MAGENTA);

		// Display an outline around the button
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		int px = cx - getIcon().getIconWidth() / 2 - 4;
		int py = cy - getIcon().getIconHeight() / 2 - 4;
		Rectangle rect = new Rectangle(px, py, getIcon().getIconWidth(), getIcon().getIconHeight());

		float amp = glowLevel;
		int count = 20;
		for (int i = count; i >= 0; i--) {
			float t = (float) i / (float) count;
			// Alpha is glowLevel * t - 0.5, clamped, with t falling from 1 to 0, so the outline
			// shows only above half glow; at glowLevel 1 the innermost is 0.5 and rings from t =
			// 0.5 outward are invisible.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(Math.max((amp * t - 0.5f), 0), 1)));
			g.drawRect(rect.x, rect.y, rect.width, rect.height);
			rect.grow(1, 1);
		}
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
	}

	/**
	 * Draws the current pop-in frame centered; any text fades in with the same progress fraction.
	 */
	private void paintImage(Graphics g) {
		Image image = scaledImage;
		if (image != null) {
			g.drawImage(image, getWidth() / 2 - image.getWidth(this) / 2, getHeight() / 2 - image.getHeight(this) / 2, this);
		}
		if (hasText) {
			// If we have a text label
			Graphics2D g2 = ((Graphics2D) g);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, popInAnimation.getProgress() / 100.0f));
			super.paint(g);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		}
	}

	/**
	 * During the pop-in only the scaled frame and text are drawn; afterward any outline or glow is
	 * painted beneath the normal button, and the check mark is drawn on top at the corner.
	 */
	public void paint(Graphics g) {
		if (popInAnimation.isRunning()) {
			paintImage(g);
		} else {
			if (glowAnimation.isRunning()) {
				if (state == STATE_RECT) {
					paintOutline(g);
				}
				if (state == STATE_GLOW) {
					paintGlow(g);
				}
			}
			// The foreground is switched to gray only for this paint call and set back to white
			// afterward.
			if (hovered && hasText)
				setForeground(Color.gray);
			super.paint(g);
			if (hovered && hasText)
				setForeground(Color.white);
			if (checked && checkIcon != null)
				g.drawImage(checkIcon.getImage(), 2, 0, null);
		}
	}

	/*
	 * Calculate a default cursor
	 */
	private void updateCursor() {
		// Page subtypes other than browser, book and HTML leave whatever cursor was already set; a
		// null cursor means entering the button leaves the cursor alone.
		if (kind == KIND_AUDIO) {
			cursor = resources.getCursor("audio.png.cur");
		} else if (kind == KIND_VIDEO) {
			cursor = resources.getCursor("video.png.cur");
		} else if (kind == KIND_PICTURE) {
			cursor = resources.getCursor("picture.png.cur");
		} else if (kind == KIND_PAGE) {
			if (subtype == SUB_BROWSER)
				cursor = resources.getCursor("link.png.cur");
			if (subtype == SUB_BOOK)
				cursor = resources.getCursor("page.png.cur");
			if (subtype == SUB_HTML)
				cursor = resources.getCursor("link.png.cur");
		} else {
			cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		}
	}

	/**
	 * equalsIgnoreCase with a null skinName is false, so the first call always loads; the same
	 * skin name later returns early after only storing the provider.
	 */
	public void setProvider(SkinDecorator provider) {
		resources = provider;
		if (provider.getSkinFileName().equalsIgnoreCase(skinName))
			return;
		skinName = provider.getSkinFileName();
		if (baseName != null) {
			loadIcons();
			// Preferred, minimum and maximum sizes are all pinned to the deselected image so
			// layouts cannot stretch the button.
			setPreferredSize(new Dimension(normalIcons[0].getIconWidth(), normalIcons[0].getIconHeight()));
			setMinimumSize(new Dimension(normalIcons[0].getIconWidth(), normalIcons[0].getIconHeight()));
			setMaximumSize(new Dimension(normalIcons[0].getIconWidth(), normalIcons[0].getIconHeight()));
		}
		updateCursor();
		repaint();
	}

	public MouseEvent getLastMouseEvent() {
		return lastMouseEvent;
	}

	// Pop in a button on the screen
	private ActionListener popInListener = new ActionListener() {
		// Each timer tick rescales until the pop-in completes.
		public void actionPerformed(ActionEvent e) {
			if (!popInAnimation.isComplete())
				scaleImage();
		}
	};

	// Pulses the glow level
	private ActionListener glowListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Progress 0..100 becomes 0..1 for the paint methods.
			glowLevel = ((float) glowAnimation.getProgress()) / 100;
			repaint();
		}
	};

	public void setGlowColor(Color color) {
		this.glowColor = color;
	}

	/*
	 * Set the visual state
	 */
	public void setState(int newState) {
		// Repeated states are ignored; switching between RECT and GLOW keeps the running timer and
		// only changes what paint draws.
		if (state == newState)
			return;
		state = newState;
		if (state == STATE_OFF) {
			glowAnimation.stop();
		} else {
			// On a Mac PowerPC the timer is never started, so no pulse is painted there.
			if (!SwingUtils.isMacPowerPc())
				glowAnimation.startTimer();
		}
	}

	/**
	 * For "media/clip.ogg?audioRecorder" the URL becomes base + "media/clip.ogg", the kind
	 * KIND_AUDIO and the subtype SUB_AUDIO_RECORDER.
	 */
	public void setSource(String string) {
		// Extract the options from the end of the url string
		String options = null;
		String string2 = string;
		int trim = string.indexOf('?');
		if (trim != -1) {
			string2 = string.substring(0, trim);
			options = string.substring(trim + 1);
		}

		// Check and create the URL
		try {
			url = new URL(context.getActivePlan().getInitTrigger().getBaseUrl() + string2);
		} catch (MalformedURLException e) {
			url = null;
		}

		// Check and set the kind
		if (FileUtil.hasExtension(string2, "png"))
			kind = KIND_PICTURE;
		;
		if (FileUtil.hasExtension(string2, "jpg"))
			kind = KIND_PICTURE;
		;
		if (FileUtil.hasExtension(string2, "ogg"))
			kind = KIND_AUDIO;
		;
		if (FileUtil.hasExtension(string2, "ogv"))
			kind = KIND_VIDEO;
		;
		if (FileUtil.hasExtension(string2, "ogm"))
			kind = KIND_VIDEO;
		;
		if (FileUtil.hasExtension(string2, "htm"))
			kind = KIND_PAGE;
		;
		if (FileUtil.hasExtension(string2, "html"))
			kind = KIND_PAGE;
		;
		if (FileUtil.hasExtension(string2, "com"))
			kind = KIND_PAGE;
		;
		if (FileUtil.hasExtension(string2, "pdf"))
			kind = KIND_PAGE;
		;

		if (FileUtil.hasExtension(string2, "mw1.zip"))
			kind = KIND_MWT_ZIP;
		;

		// Check for options:
		subtype = SUB_NONE;
		// subtype is reset first, so a source without options clears an earlier subtype.
		if (options != null) {
			// Options are split on '&' and matched ignoring case; when several match, the last one
			// wins.
			String[] items = options.split("&");
			for (int i = 0; i < items.length; i++) {
				if (items[i].equalsIgnoreCase("audioPlayer"))
					subtype = SUB_AUDIO_PLAYER;
				if (items[i].equalsIgnoreCase("audioRecorder"))
					subtype = SUB_AUDIO_RECORDER;
				if (items[i].equalsIgnoreCase("bookViewer"))
					subtype = SUB_BOOK;
				if (items[i].equalsIgnoreCase("htmlViewer"))
					subtype = SUB_HTML;
				if (items[i].equalsIgnoreCase("browser")) {
					// The browser option treats the path as an absolute URL; if that fails, the
					// joined URL stays.
					try {
						url = new URL(string2);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					;
					subtype = SUB_BROWSER;
				}
				if (items[i].equalsIgnoreCase("mwt"))
					subtype = SUB_MWT;
			}
		}

		// update the cursor
		updateCursor();
	}

	public int getKind() {
		return kind;
	}

	public URL getUrl() {
		return url;
	}

	// Maps ".both" media urls to their ".acc" variants
	public URL getPlaybackUrl() {
		// A URL ending ".both.ogg" becomes ".acc.ogg" by cutting the 9 characters of ".both.ogg";
		// the mp3 form changes only when the AllowMP3 test flag is set, and other URLs pass
		// through.
		String s = url.toExternalForm();
		if (s.endsWith(".both.mp3") && context.getSettingsStore().isTestFlagSet("AllowMP3"))
			s = s.substring(0, s.length() - 9) + ".acc.mp3";
		if (s.endsWith(".both.ogg"))
			s = s.substring(0, s.length() - 9) + ".acc.ogg";
		try {
			URL url2 = new URL(s);
			return url2;
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * The center is computed in parent coordinates and then converted into the skin's layered
	 * pane.
	 */
	public Point getCenterPoint() {
		Point point = getLocation();
		point.translate(getWidth() / 2, getHeight() / 2);
		return SwingUtilities.convertPoint(getParent(), point.x, point.y, resources.getLayeredPane());
	}

	public void setCustomSize(Dimension dimension) {
		customSize = dimension;
	}

	public Dimension getCustomSize() {
		return customSize;
	}

	public void setSticky(boolean b) {
		sticky = b;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setName(String name) {
		this.name = name;
		super.setName(name);
	}

	/**
	 * A null name falls back to baseName.
	 */
	public String getName() {
		if (name == null)
			return baseName;
		return (name == "") ? baseName : name;
	}

	/**
	 * Matching ignores case and uses the fallback name from getName.
	 */
	public boolean matchesName(String name2) {
		return getName().equalsIgnoreCase(name2);
	}

	public void setText(String text) {
		hasText = (text != null);
		super.setText(text);
	}

	/**
	 * Showing a hidden button starts the pop-in, and scaleImage makes it visible on the first
	 * frame; hiding, or showing an already visible button, goes straight to Swing.
	 */
	public void setVisible(boolean visible) {
		if (visible && !isVisible())
			popInAnimation.startTimer();
		else
			super.setVisible(visible);
	}

	/**
	 * Repaints only when the flag actually changes.
	 */
	public void setChecked(boolean b) {
		if (checked == b)
			return;
		checked = b;
		repaint();
	}

	public int getSubtype() {
		return subtype;
	}

	public HtmlPanel getOwner() {
		return owner;
	}

	public void setBoundsAndOrigin(Rectangle bounds) {
		setBounds(bounds);
		originX = bounds.x;
		originY = bounds.y;
	}

	/**
	 * Offsets are always from the stored origin, so repeated calls do not accumulate.
	 */
	public void moveRelative(int i, int j) {
		setLocation(originX + i, originY + j);
	}

	/**
	 * Shares the monitor with onMousePressed, so a press in progress finishes before the timers
	 * are released.
	 */
	public synchronized void dispose() {
		if (popInAnimation != null)
			popInAnimation.dispose();
		if (glowAnimation != null)
			glowAnimation.dispose();
		popInAnimation = null;
		glowAnimation = null;
	}
}
