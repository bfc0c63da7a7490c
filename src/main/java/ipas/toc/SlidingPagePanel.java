/*
 * A clipping panel shows an HtmlPanel page and moves it with one FxWorker animator. It can slide
 * the page in or out on either side, or slide it vertically between its top and bottom when the
 * page is taller than the frame. Each tick runs slideListener, which turns the progress percentage
 * and slideMode into x and y offsets and places pageView and any attached panel there. While the
 * animation runs it hides the overlay scrollBarHolder, and at the end it fires
 * "SlideEffectFinished". onPageChanged reads the offsets and height from the loaded page's
 * definitions and computes overflow, which decides whether the scroll links appear; hotspot
 * buttons and an attached panel sit on the overlay above the page.
 */
package ipas.toc;

import ipas.dialog.CommentTag;
import ipas.dialog.CustomTags;
import ipas.dialog.HtmlButton;
import ipas.dialog.HtmlPanel;
import ipas.dialog.TheaterButton;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.FxWorker;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JPanel;

public class SlidingPagePanel extends JPanel {
	
	/**
	 * Added to each page's topOffset so the page starts this many pixels lower.
	 */
	private static int topMargin = 18;	
	/**
	 * These values are stored in slideMode, and slideListener picks its position formula from
	 * them.
	 */
	public static int SLIDE_IN_FROM_RIGHT = 0;
	public static int SLIDE_IN_FROM_LEFT = 1;
	public static int SLIDE_OUT_TO_RIGHT = 2;
	public static int SLIDE_OUT_TO_LEFT = 3;

	public static int SLIDE_UP = 4;
	public static int SLIDE_DOWN = 5;
	
	
	private PageContainer navigator;
	private AnalyzerSession reader;
	private HtmlButton[] pageComponents;

	private JPanel attachedPanel = null;
	private URL pageUrl = null;
	private boolean animated;
	
	private int overflow = 0;  // pixels left off the bottom of the display
	private int topOffset = 0;
	/**
	 * Is 0 while the top of the page is shown and equals overflow while the bottom is shown;
	 * toggleSlide picks the direction from it.
	 */
	private int slideOffset = 0;
	/**
	 * leftOffset and topOffset come from the page definitions and are subtracted from every
	 * computed position.
	 */
	private int leftOffset = 0;
	private int pageHeight = 0;
	
	int slideMode = SLIDE_IN_FROM_RIGHT;
	private FxWorker slideAnimator = null;
	
	HtmlPanel pageView = new HtmlPanel();
	private TheaterButton scrollUpLink;
	private TheaterButton scrollDownLink;
	private JPanel pageClip = new JPanel();
	private JPanel scrollBarHolder = new JPanel();
	private ui.layout.BorderedLayout clipLayout = new ui.layout.BorderedLayout();
	
	public SlidingPagePanel() {
		try {
			JbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public SlidingPagePanel(PageContainer navigator, AnalyzerSession reader, boolean animated) {
		try {
			this.navigator = navigator;
			this.reader = reader;
			this.animated = animated;
			this.scrollUpLink = new TheaterButton(reader, "scrollBarUp", "Scroll the page up");
			this.scrollDownLink = new TheaterButton(reader, "scrollBarDown", "Scroll the page down");
			JbInit();
			pageView.initialize(reader, true, reader.getActivePlan().getUserLevel());
			// Every tick of this worker runs slideListener.
			slideAnimator = reader.getFXWorkerPool().newWorkerWithRange("SlidingPage", 20, 1, 50, slideListener);
			slideAnimator.setCosineCurve(true);		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private ActionListener slideListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			int y = 0;
			int x = 0;
			// The extra 60 pixels let a sliding page clear the edge completely; with a width of
			// 800, w is 860.
			int w = SlidingPagePanel.this.getWidth() + 60;
			
			if (slideMode == SLIDE_UP) {
				// SLIDE_UP with overflow 200 moves y from -200 at progress 0 to 0 at progress 100,
				// and slideOffset is 0, so the page ends at its top.
				y = - (100 - slideAnimator.getProgress()) * overflow / 100;
				if (slideAnimator.isComplete() && overflow > 0) {
					scrollUpLink.setVisible(false);
					scrollDownLink.setVisible(true);
				}
			} else {
				if (slideMode == SLIDE_DOWN) {
					// SLIDE_DOWN has slideOffset equal to overflow, so with 200 the combined y -
					// slideOffset runs from 0 to -200, ending at the bottom of the page.
					y = (100 - slideAnimator.getProgress()) * slideOffset / 100;
					if (slideAnimator.isComplete() && overflow > 0) {
						scrollDownLink.setVisible(false);
						scrollUpLink.setVisible(true);
					}
				}
			}

			if (slideMode == SLIDE_IN_FROM_RIGHT) {
				// Before the panel has a width, the page is parked at -4096 instead of being
				// computed from a zero width.
				if (SlidingPagePanel.this.getWidth() == 0)
					x = - 4096;
				else
					x = (100 - slideAnimator.getProgress()) * w / 100;
			}
			if (slideMode == SLIDE_IN_FROM_LEFT) {
				if (SlidingPagePanel.this.getWidth() == 0)
					x = - 4096;
				else
					x = slideAnimator.getProgress() * w / 100 - w;
			}
			if (slideMode == SLIDE_OUT_TO_LEFT)
				x = (100 - slideAnimator.getProgress()) * w / 100 - w; 
			if (slideMode == SLIDE_OUT_TO_RIGHT)
				x = slideAnimator.getProgress() * w / 100;
			
			pageView.setLocation(x - leftOffset, y - topOffset - slideOffset);
			if (attachedPanel != null)
				attachedPanel.setLocation(x - leftOffset, y - topOffset - slideOffset);
			// The overlay is hidden on the first tick and restored on the last, when the property
			// change carries slideMode as its new value.
			if (slideAnimator.hasJustStarted()) {
				scrollBarHolder.setVisible(false);
			} 
			else if (slideAnimator.isComplete())  {
				scrollBarHolder.setVisible(true);
				SlidingPagePanel.this.firePropertyChange("SlideEffectFinished", -1, slideMode);				
			}
		}
	};
	
	private void JbInit() throws Exception {
		this.setOpaque(false);
		this.setLayout(clipLayout);
		this.setBorder(null);
		// Both scroll links share the same 60 by 240 bounds near the right edge, vertically
		// centred, and only one is shown at a time.
		scrollUpLink.setBounds(reader.getSkinDecorator().getFrameWidth() - 80, reader.getSkinDecorator().getFrameHeight() / 2 - 120, 60, 240);
		scrollUpLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleSlide();
			}
		});
		scrollDownLink.setBounds(reader.getSkinDecorator().getFrameWidth() - 80, reader.getSkinDecorator().getFrameHeight() / 2 - 120, 60, 240);
		scrollDownLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleSlide();
			}
		});
		// pageView is 5 pixels wider than the frame and 1024 high; pageClip has no layout, so only
		// setLocation positions it.
		pageView.setBounds(new Rectangle(0, 0, reader.getSkinDecorator().getFrameWidth() + 5, 1024));
		pageView.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				SlidingPagePanel.this.onPageChanged(evt);
			}
		});
		pageClip.setOpaque(false);
		pageClip.setLayout(null);
		pageClip.add(pageView);
		
		scrollBarHolder.setOpaque(false);
		scrollBarHolder.setLayout(null);
		scrollBarHolder.add(scrollDownLink);
		scrollBarHolder.add(scrollUpLink);
		this.add(scrollBarHolder);
		this.add(pageClip);
	}
	
	private void onPageChanged(PropertyChangeEvent e) {
		e.getPropertyName().equalsIgnoreCase("HyperlinkEvent");
		if (e.getPropertyName().equalsIgnoreCase("page")) {
		    // The warning is only advisory; the page's offsets are still applied below.
		    if (!reader.getActivePlan().isVisibleAtViewerVersion(pageView)) {
		    	reader.getDialogManager().showMessageWithListener("Update needed...",
		    			"The page you have selected may not be compatible with this version of the program.\n\n" +
		    			"To update your program, go to Settings and click on \"Check for Available Updates\".",
		    			null);
		    }
			leftOffset = pageView.getPageDefinitions().getInt("leftOffset", 0) + 2;
			topOffset = pageView.getPageDefinitions().getInt("topOffset", 0) + topMargin;
			pageHeight = pageView.getPageDefinitions().getInt("pageHeight", 0);
			// A page 1300 high in a 1000-high frame gives an overflow of 300; shorter pages give 0
			// and no down link.
			overflow = Math.max(pageHeight - reader.getSkinDecorator().getFrameHeight(), 0);
			// Each newly loaded page starts at its top.
			slideOffset = 0;
			scrollUpLink.setVisible(false);
			scrollDownLink.setVisible(overflow > 0);
		}
	}
	
	/**
	 * Moves all the components of the page (other than the entire rendered page
	 * itself) from the currently rendered buffer to the overlay panel that also
	 * holds the scroll links.
	 */
	synchronized void attachPageComponents() {
		// Skipped while sliding; otherwise the hotspots move onto the overlay and shift up by
		// slideOffset to match the scrolled page.
		if (slideAnimator.isRunning())	
			return;
		detachPageComponents();
		pageComponents = pageView.getPageViews();
		if (pageComponents.length == 0)
			return;
		for (int i = 0; i < pageComponents.length; i++) {
			HtmlButton hotspot = pageComponents[i];
			scrollBarHolder.add(hotspot);
			hotspot.moveRelative(0, -slideOffset);
			hotspot.setVisible(true);			
		}
	}
	synchronized void detachPageComponents() {
		// A no-op when nothing is attached; otherwise each hotspot is hidden and removed from the
		// overlay.
		if (pageComponents == null) 
			return;
		for (int i = 0; i < pageComponents.length; i++) {
			HtmlButton hotspot = pageComponents[i];
			hotspot.setVisible(false);
			scrollBarHolder.remove(hotspot);			
		}
		pageComponents = null;
	}
	/*
	 * Slides the currently loaded page in from the left side of the
	 * screen.
	 */
	void slideInFromLeft() {
		// The page is parked off screen so it is not seen at its old position before the first
		// tick places it.
		moveOffscreen();
		slideMode = SLIDE_IN_FROM_LEFT;
		// Only the slide in from the left clears the "rightArrow" flag.
		reader.getEventDispatcher().setFlag("rightArrow", false);
		slideAnimator.start();
	}
	/**
	 * Slides the currently loaded page in from the right side of the
	 * screen.
	 */
	void slideInFromRight() {
		moveOffscreen();
		slideMode = SLIDE_IN_FROM_RIGHT;
		slideAnimator.start();
	}

	/*
	 * Slides the currently visible content out to the left.
	 */
	void slideOutToLeft() {
		// Hotspots are removed first because they live on the overlay, which slideListener does
		// not move.
		detachPageComponents();
		slideMode = SLIDE_OUT_TO_LEFT;
		slideAnimator.start();
	}
	/**
	 * Slides the currently visible content out to the right.
	 */
	void slideOutToRight() {
		detachPageComponents();
		slideMode = SLIDE_OUT_TO_RIGHT;
		slideAnimator.start();
	}
	/**
	 * Indicates whether a slide animation is currently in-process.
	 */
	boolean isAnimating() {
		return slideAnimator.isRunning();
	}
	
	void slideUp() {
		slideMode = SLIDE_UP;
		slideOffset = 0;
		slideAnimator.start();
	}
	void slideDown() {
		slideMode = SLIDE_DOWN;
		slideOffset = overflow;
		slideAnimator.start();
	}
	void toggleSlide() {
		// Both links are hidden here, and slideListener shows the opposite one when the slide
		// completes with overflow above zero.
		scrollUpLink.setVisible(false);
		scrollDownLink.setVisible(false);
		if (this.slideOffset == 0) {
			slideDown();
		} else {
			slideUp();
		}
	}
	/**
	 * Moves the current page off screen, but maintains all values
	 * relative to the current size and position of the page, so
	 * that the page can be "restored" to its former position once
	 * it has been moved.
	 */
	void moveOffscreen() {
		pageView.setLocation(4096, 4096);
	}
	void restorePosition() {
		// Places the page at its definition offsets and ignores slideOffset, so it shows the top
		// of the page.
		pageView.setLocation( - leftOffset, - topOffset);
	}
	boolean isAnimated() {
		return animated;
	}
	
	CommentTag[] getPropertyValues(String name) {
		return pageView.getPageDefinitions().getTagsNamed(name);
	}
	Object getProperty(String name) {
		return pageView.getPageDefinitions().getObject(name);
	}
	String getTitle() {
		return pageView.getPageDefinitions().getString("title", "");
	}
	void addPageChangeListener(PropertyChangeListener listener) {
		this.pageView.addPropertyChangeListener(listener);
	}
	
	CustomTags getPageDocument() {
		return pageView.getPageDefinitions();
	}
	
	String getPageName() {
		// The name comes from the first tag named panelKey, or null when there is none.
		CommentTag[] tags = pageView.getPageDefinitions().getTagsNamed(CommentTag.panelKey);
		if (tags.length == 0)
			return null;
		return tags[0].getName();
	}	
	void setAttachedPanel(JPanel panel) {
		attachedPanel = panel;
		// The panel must not be null; it starts parked at 4096 and slideListener then moves it
		// together with pageView.
		Dimension dim = attachedPanel.getPreferredSize();
		attachedPanel.setBounds(4096, 4096, dim.width, dim.height);
		scrollBarHolder.add(panel);
	}
	void detachPanel() {
		if (attachedPanel == null)
			return;
		scrollBarHolder.remove(attachedPanel);
		attachedPanel = null;
	}
	void setAttachedPanelVisible(boolean visible) {
		if (attachedPanel != null) {
			attachedPanel.setVisible(visible);
		}
	}
	
	void loadPage(URL url) throws IOException {
		// Loading the URL already shown is skipped, using URL.equals for the comparison.
		if (url.equals(pageUrl)) 
			return;
		this.pageUrl = url;
		pageView.setPage(this.pageUrl);
	}
	URL getPageUrl() {
		return this.pageUrl;
	}
	void navigate(URL url, boolean addToHistory) {
		navigator.openUrl(url, addToHistory);
	}
	void dispose() {
		// Every animator and reference is released, so no other method of this panel can be used
		// afterwards.
		pageView.dispose();
		pageView = null;
		scrollUpLink.releaseAnimators();
		scrollUpLink = null;
		scrollDownLink.releaseAnimators();
		scrollDownLink = null;
		slideAnimator.dispose();
		slideAnimator = null;
		detachPanel();
		pageComponents = null;
		navigator = null;
	}

}
