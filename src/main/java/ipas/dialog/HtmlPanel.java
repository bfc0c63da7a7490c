/*
 * Shows an HTML page in a read-only, transparent editor pane and builds clickable HtmlButtons from
 * the page's image-map areas. setPage stores the URL and then either asks the optional CacheWorker
 * to start, whose listener calls startLoading on success, or calls startLoading directly. run sets
 * the page on a background thread, and the pane's "page" property change then triggers
 * loadPageDefinitions. loadPageDefinitions parses the custom tags and the image map, applies the
 * skin, builds the buttons and re-fires "page" to outside listeners. The flag loadedFromCache is
 * shared: getStream in the pane sets it, and each image view reads it to decide whether image URLs
 * point at the cache.
 */
package ipas.dialog;

import app.browser.BrowserLauncher;
import app.util.CacheListener;
import app.util.CacheWorker;
import app.util.TypedValue2;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import ui.layout.BorderedLayout;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

public class HtmlPanel extends JPanel implements Runnable {
	private AnalyzerSession host;
	private CacheWorker cacheSession;
	private Thread loadThread;
	private CachingEditorPane htmlPane;
	private JPanel htmlHolder;
	private BrowserLauncher cacheManager;
	private BorderedLayout pageLayout;
	private CustomTags pageDefinitions;
	private ImageMap imageMap;
	private HtmlButton[] pageViews;
	private URL pageUrl;
	/**
	 * True only while the current page stream came from the cache copy after the online read
	 * failed; it is reset at the start of every getStream call.
	 */
	private boolean loadedFromCache;
	/**
	 * Passed to ImageMap.findAreas as the level filter. It stays Integer.MAX_VALUE until
	 * initialize sets it.
	 */
	private int maxWidth;
	private VersionTag pageInfo;
	private CacheListener pageListener;

	public HtmlPanel() {
		this.cacheSession = null;
		this.htmlPane = new CachingEditorPane(this);
		this.htmlHolder = new JPanel();
		this.cacheManager = new BrowserLauncher(null);
		this.pageLayout = new BorderedLayout();
		this.loadedFromCache = false;
		this.maxWidth = Integer.MAX_VALUE;
		this.pageInfo = null;
		// onChange starts the load thread only when the result has CODE_6 and is enabled. onStart
		// shows an error dialog only when the result is not enabled, and chooses the text by its
		// index (LEVEL_5, LEVEL_4, anything else).
		this.pageListener = new CacheListener() {
			@Override
			public void onChange(final TypedValue2 obj) {
				if (obj.hasIntValue(TypedValue2.CODE_6) && obj.isEnabled()) {
					HtmlPanel.this.startLoading();
				}
			}

			@Override
			public void onStart(final TypedValue2 obj) {
				if (obj.isEnabled()) {
					return;
				}
				if (obj.getIndex() == TypedValue2.LEVEL_5) {
					HtmlPanel.this.host.getDialogManager().showMessageWithListener("Unable to find server...", "Sorry, there is not a cached copy of this page on your computer.  It will be necessary to connect to the internet to get the page.\n\nCheck your internet connection and try again.", null);
				} else if (obj.getIndex() == TypedValue2.LEVEL_4) {
					HtmlPanel.this.host.getDialogManager().showMessageWithListener("Unable to find page link...", "This page link is missing online at\n" + obj.getUrl(), null);
				} else {
					HtmlPanel.this.host.getDialogManager().showMessageWithListener("Problem with page link...", "There is a problem downloading this page.\n\n" + obj.getString(), null);
				}
			}

			@Override
			public void onEnd(final TypedValue2 obj) {
			}
		};
		try {
			// The custom kit must be installed before any page is set, so that documents use the
			// caching view factory and the pane's caching stream.
			this.htmlPane.setEditorKit(new CachingEditorKit());
			CachingEditorPane.registerEditorKitForContentType("text/html", "CachableHTMLEditorKit ");
			this.setupComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public HtmlPanel( final AnalyzerSession host, final boolean b, final int n) {
		// host is null until initialize runs. The cache listener, run and loadPageDefinitions all
		// dereference it, so no page may be loaded before this call.
		this();
		this.initialize(host, b, n);
	}

	private void setupComponents() throws Exception {
		this.htmlPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(final HyperlinkEvent ev) {
				HtmlPanel.this.handleHyperlink(ev);
			}
		});
		this.htmlPane.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(final MouseEvent me) {
			}
		});
		this.setLayout(this.pageLayout);
		this.setOpaque(false);
		this.setBorder(null);
		// Style 1 is Font.BOLD.
		this.htmlPane.setFont(new Font("Tahoma", 1, 14));
		this.htmlPane.setOpaque(false);
		this.htmlPane.setEditable(false);
		this.htmlPane.setBorder(null);
		this.htmlPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent evt) {
				HtmlPanel.this.onPropertyChange(evt);
			}
		});
		this.htmlHolder.setOpaque(false);
		// With a null layout, anything added to htmlHolder appears only where its bounds are set
		// explicitly.
		this.htmlHolder.setLayout(null);
		this.htmlHolder.setBorder(null);
		this.add(this.htmlHolder);
		this.add(this.htmlPane);
	}

	/**
	 * JEditorPane.setPage with the URL it already shows does not reload the document or fire a
	 * "page" change, so in that case the definitions are rebuilt directly. Any failure is reported
	 * both as an "ExceptionThrown" property change and as a host broadcast.
	 */
	public void run() {
		try {
			if (this.pageUrl.equals(this.htmlPane.getPage())) {
				this.loadPageDefinitions();
			} else {
				this.htmlPane.setPage(this.pageUrl);
			}
		} catch (Exception ex) {
			this.firePropertyChange("ExceptionThrown", "", ex);
			this.host.broadcastMessage(this, "Unable to load page " + this.pageUrl.getPath() + " (" + ex + ")");
		}
		this.loadThread = null;
	}

	private void handleHyperlink(final HyperlinkEvent hle) {
		final URL url = hle.getURL();
		final String o = hle.getDescription();
		String s;
		if (hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			s = "MOUSE CLICKED...";
		} else if (hle.getEventType() == HyperlinkEvent.EventType.ENTERED) {
			s = "MOUSE ENTERED...";
			if (o != null && !o.endsWith(".wav") && !o.endsWith(".mov")) {
				this.host.getSkinDecorator().setCursor(Cursor.getPredefinedCursor(12));
			}
		} else {
			s = "MOUSE EXITED....";
			this.host.getSkinDecorator().setCursor(Cursor.getPredefinedCursor(0));
		}
		final String string = s + o;
		if (hle.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
			return;
		}
		if (o == null) {
			this.firePropertyChange("HyperlinkEvent", "", "ACTIVATED");
		} else if (o.toLowerCase().startsWith("http:") || o.toLowerCase().startsWith("https:")) {
			// Links marked with ?browser or @browser open in the external browser
			boolean b = o.toLowerCase().indexOf("?browser") != -1;
			// The |= sends the link to the browser when either marker appears anywhere in the
			// description, in any letter case.
			if (b |= (o.toLowerCase().indexOf("@browser") != -1)) {
				this.cacheManager.openUrl(url);
			} else {
				this.firePropertyChange("HyperlinkEvent", "http", o);
			}
		} else {
			this.firePropertyChange("HyperlinkEvent", "", "ACTIVATED");
		}
	}

	private void onPropertyChange(final PropertyChangeEvent evt) {
		if (evt.getPropertyName().equalsIgnoreCase("page")) {
			this.loadPageDefinitions();
		}
	}

	/**
	 * Frame areas are turned into buttons first and button areas second, in that order. An
	 * exception in either pass throws away every button built so far and returns an empty array.
	 * getLocationOnScreen throws when the panel is not showing, so views are only built for a
	 * visible panel.
	 */
	private HtmlButton[] createPageViews() {
		final Vector<HtmlButton> dst = new Vector<HtmlButton>();
		try {
			final Hotspot[] areas = this.imageMap.findAreas(Hotspot.KIND_FRAME, this.maxWidth);
			final Robot robot = new Robot();
			for (int i = 0; i < areas.length; ++i) {
				final Hotspot hotspot = areas[i];
				// Frame areas show a screen capture of the area they cover
				Rectangle bounds = hotspot.getBounds();
				// Example: hotspot (10,10,100,50) with the panel at screen (200,300) gives a
				// capture rectangle of (214,330,98,48).
				final Point location = this.getLocationOnScreen();
				bounds.translate(location.x, location.y);
				bounds.translate(4, 20);
				bounds.setSize(bounds.width - 2, bounds.height - 2);
				final BufferedImage screenCapture = robot.createScreenCapture(bounds);
				final ImageIcon icon = new ImageIcon(screenCapture);
				final HtmlButton htmlButton = new HtmlButton(this, this.host, areas[i].getDisplayText(), icon);
				htmlButton.setGlowColor(Color.yellow);
				htmlButton.setState(HtmlButton.STATE_RECT);
				htmlButton.setSource(hotspot.getHref());
				// Continuing the example: the location (10,10) with the 98x48 icon size, moved by
				// (2,2) and grown by 20 on each side, gives button bounds of (-8,-8,138,88).
				bounds = new Rectangle(hotspot.getBounds().getLocation(), new Dimension(icon.getIconWidth(), icon.getIconHeight()));
				bounds.translate(2, 2);
				bounds.grow(20, 20);
				htmlButton.setBoundsAndOrigin(bounds);
				dst.addElement(htmlButton);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return new HtmlButton[0];
		}
		try {
			final Hotspot[] areas2 = this.imageMap.findAreas(Hotspot.KIND_BUTTON, this.maxWidth);
			for (int j = 0; j < areas2.length; ++j) {
				final Hotspot hotspot2 = areas2[j];
				final HtmlButton htmlButton2 = new HtmlButton(this, this.host, hotspot2.getButtonName());
				htmlButton2.setName(hotspot2.getDisplayText());
				htmlButton2.setGlowColor(Color.yellow);
				Rectangle bounds;
				(bounds = hotspot2.getBounds()).translate(2, 2);
				bounds.grow(5, 5);
				htmlButton2.setBoundsAndOrigin(bounds);
				htmlButton2.setState(HtmlButton.STATE_GLOW);
				htmlButton2.setSource(hotspot2.getHref());
				htmlButton2.setCustomSize(hotspot2.getSize());
				htmlButton2.setToolTipText(hotspot2.getDisplayText());
				dst.addElement(htmlButton2);
			}
		} catch (Exception ex2) {
			ex2.printStackTrace();
			return new HtmlButton[0];
		}
		final HtmlButton[] dst2 = new HtmlButton[dst.size()];
		dst.copyInto(dst2);
		return dst2;
	}

	/**
	 * CustomTags and ImageMap both read this panel's current page, so they are rebuilt on each
	 * load. createPageViews needs the new imageMap. "page" is fired last so that listeners see the
	 * new definitions, views and version tag. This runs on whichever thread delivered the event:
	 * the pane's property-change thread, or the load thread when the URL was unchanged.
	 */
	private void loadPageDefinitions() {
		this.pageDefinitions = new CustomTags(this);
		this.imageMap = new ImageMap(this);
		this.host.getSkinDecorator().setSkin(this.host.getPathConfig().getSkinDir(this.pageDefinitions.getString("skin", null)));
		this.host.getHelpLinks().loadLinks(this.pageDefinitions.getTagsNamed(CommentTag.helpKey));
		this.pageInfo = (VersionTag) this.pageDefinitions.findTag(CommentTag.versionKey);
		this.pageViews = this.createPageViews();
		this.firePropertyChange("page", "", this.htmlPane.getPage());
	}

	/**
	 * Each call starts a new thread named "HTMLPanel" that runs run() for the current pageUrl.
	 */
	private void startLoading() {
		(this.loadThread = new Thread(this)).setName("HTMLPanel");
		this.loadThread.start();
	}

	public void applySkin(final SkinDecorator skinDecorator) {
	}

	public void setPageText(final String text) throws IOException {
		final URL url = new URL(text);
		this.setPage(url);
	}

	/**
	 * When b is true, a cache worker is created with completion notification. Otherwise
	 * cacheSession stays as it was (null after construction), and pages load directly without the
	 * cache.
	 */
	public void initialize( final AnalyzerSession host, final boolean b, final int maxWidth) {
		this.host = host;
		this.maxWidth = maxWidth;
		if (b) {
			this.cacheSession = this.host.getCacheManagerInstance().createEmptyWorker(true);
			this.cacheSession.setNotifyOnComplete(true);
		}
	}

	/**
	 * pageUrl is stored before either path starts, because run reads it later on the load thread.
	 */
	public void setPage( final URL pageUrl) throws IOException {
		this.pageUrl = pageUrl;
		if (this.cacheSession != null) {
			this.cacheSession.startForUrl(this.pageListener, pageUrl);
		} else {
			this.startLoading();
		}
	}

	public URL getPage() {
		return this.htmlPane.getPage();
	}

	/**
	 * Turns U+201D and U+0094 into ASCII double quotes, so that ImageMap's searches for '"' also
	 * find closing quotes written with these characters.
	 */
	public String getPageText() {
		return this.htmlPane.getText().replace('\u201d', '\"').replace('\u0094', '\"');
	}

	public CommentTag[] getAreas(final String s) {
		return this.pageDefinitions.getTagsNamed(s);
	}

	public CustomTags getPageDefinitions() {
		return this.pageDefinitions;
	}

	public ImageMap getImageMap() {
		return this.imageMap;
	}

	public HtmlButton[] getPageViews() {
		return this.pageViews;
	}

	/**
	 * Releases the cache worker and every page view, then clears both fields. A second call finds
	 * them null and does nothing more.
	 */
	public void dispose() {
		if (this.cacheSession != null) {
			this.cacheSession.notifyDone();
		}
		this.cacheSession = null;
		if (this.pageViews != null) {
			for (int i = 0; i < this.pageViews.length; ++i) {
				this.pageViews[i].dispose();
			}
		}
		this.pageViews = null;
	}

	public int getStatusCode() {
		// Returns -1 when the page has no version tag; otherwise returns the tag's major number.
		return (this.pageInfo == null) ? -1 : this.pageInfo.getMajor();
	}

	/**
	 * With auto form submission off, HTMLEditorKit reports form submits as hyperlink events
	 * instead of posting them itself.
	 */
	private class CachingEditorKit extends HTMLEditorKit {
		@Override
		public Document createDefaultDocument() {
			this.setAutoFormSubmission(false);
			return (HTMLDocument) super.createDefaultDocument();
		}

		@Override
		public ViewFactory getViewFactory() {
			// Wraps the standard HTML factory so that image views are replaced with cache-aware
			// views.
			return new CachingViewFactory(super.getViewFactory());
		}
	}

	private class CachingEditorPane extends JEditorPane {
		CachingEditorPane( final HtmlPanel htmlPanel) {
			this.setEditable(false);
		}

		@Override
		protected InputStream getStream(final URL fetchURL) throws IOException {
			HtmlPanel.this.loadedFromCache = false;
			if (HtmlPanel.this.cacheSession == null) {
				return super.getStream(fetchURL);
			}
			final URL cacheUrl = HtmlPanel.this.cacheSession.toCacheUrl(fetchURL);
			try {
				final InputStream stream = super.getStream(fetchURL);
				if (fetchURL.equals(cacheUrl)) {
					return stream;
				}
				return cacheUrl.openConnection().getInputStream();
			} catch (IOException ex) {
				// The page could not be read online, so the cached copy is used
				HtmlPanel.this.loadedFromCache = true;
				return super.getStream(cacheUrl);
			}
		}
	}

	private class CachingViewFactory implements ViewFactory {
		ViewFactory delegate;

		CachingViewFactory( final ViewFactory delegate) {
			this.delegate = delegate;
		}

		/**
		 * Only ImageView results are replaced; every other view from the delegate is returned
		 * unchanged.
		 */
		public View create(final Element elem) {
			View imageView = this.delegate.create(elem);
			if (imageView != null && imageView instanceof ImageView) {
				final ImageView imageView2 = (ImageView) imageView;
				imageView = new CachingImageView(imageView2);
			}
			return imageView;
		}
	}

	private class CachingImageView extends ImageView {
		/**
		 * Builds a new image view for the same element; the view passed in is not used after this.
		 */
		public CachingImageView( final ImageView view) {
			super(view.getElement());
		}

		@Override
		public URL getImageURL() {
			final URL imageURL = super.getImageURL();
			if (HtmlPanel.this.cacheSession == null) {
				return imageURL;
			}
			if (!HtmlPanel.this.loadedFromCache) {
				return imageURL;
			}
			return HtmlPanel.this.cacheSession.toCacheUrl(imageURL);
		}
	}
}
