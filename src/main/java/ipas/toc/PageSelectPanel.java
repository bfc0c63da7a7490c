/*
 * A drop-down panel lets the user pick a table-of-contents entry with a scroll bar and then sends
 * the sliding page view to that entry's page. The constructor loads the entries from the current
 * user's recent product and sizes the scroll bar to them. It preselects the entry whose text
 * matches the selected book's notes and creates an FxWorker whose ticks call updateHeight.
 * setVisible never shows or hides directly: it records the direction in expanded and starts the
 * worker, and updateHeight grows or shrinks pagePanel from the worker's progress. When a collapse
 * completes, the chosen page's URL goes to the reader and the SlidingPagePanel, and the worker is
 * released.
 */
package ipas.toc;

import ipas.dialog.ShadowBorder;
import ipas.dialog.TheaterButton;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.FxWorker;
import ipas.vbook.UserProfile;
import ipas.vbook.VBookCoordinator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

	class PageSelectPanel extends JPanel {
		private SlidingPagePanel slidePanel = null;
		private VBookCoordinator reader = null;
		private AnalyzerSession document = null;
		private FxWorker slideControl = null;
		private boolean expanded = false;
		/**
		 * HEIGHT and WIDTH are pagePanel's fully expanded size; updateHeight scales HEIGHT by the
		 * animation progress while WIDTH stays fixed.
		 */
		private static int HEIGHT = 280;
		private static int WIDTH = 500;
		/**
		 * Holds TocEntry objects, and a scroll-bar value is used directly as an index into it.
		 */
		private Vector entries = null;
		private ShadowBorder frameBorder = new ShadowBorder(10);
		private ui.layout.AlignedLayout titleLayout = new ui.layout.AlignedLayout();
		private ui.layout.AlignedLayout subtitleLayout = new ui.layout.AlignedLayout();
		private ui.layout.AlignedLayout mainLayout = new ui.layout.AlignedLayout();
		private JLabel questionLabel = new JLabel();
		private JScrollBar pageScrollBar = new JScrollBar();
		private JPanel questionPanel = new JPanel();
		private ui.layout.AlignedLayout questionLayout = new ui.layout.AlignedLayout();
		private JPanel spacerPanel = new JPanel();
		private JPanel navPanel = new JPanel();
		private JPanel scrollBarPanel = new JPanel();
		private TheaterButton goButton;
		private JPanel contentPanel = new JPanel();
		private ui.layout.FormLayout listLayout = new ui.layout.FormLayout();
		private JPanel pageBox = new JPanel();
		private ui.layout.AlignedLayout contentLayout = new ui.layout.AlignedLayout();
		private JPanel pagePanel = new JPanel();
		private FlowLayout  navLayout = new FlowLayout();
		private Border topBorder = BorderFactory.createEmptyBorder(5, 0, 0, 0);
		/**
		 * The 300-pixel top inset on navPanel pushes the sliding page frame down inside this
		 * panel.
		 */
		private Border bottomBorder = BorderFactory.createEmptyBorder(300, 0, 0, 0);
		private JPanel goPanel = new JPanel();
		private BorderLayout goLayout = new BorderLayout();
		private JLabel pageTitleLabel = new JLabel();
		private BorderLayout pageLayout = new BorderLayout();
		private BorderLayout titleLabelLayout = new BorderLayout();
		private JPanel labelPanel = new JPanel();
		
		
		/**
		 * Only lays out components, so reader, entries and slideControl stay null, and the
		 * scrolling, navigation and animation methods depend on the two-argument constructor.
		 */
		public PageSelectPanel() {
			try {
				layoutComponents();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		public PageSelectPanel(VBookCoordinator reader, SlidingPagePanel slidePanel) {
			
			try {
				this.reader = reader;
				this.document = reader.getSettings();
				this.slidePanel = slidePanel;
				// goButton has to exist before layoutComponents, which registers its listener and
				// adds it to goPanel.
				goButton = new TheaterButton(document, "enter", "Go to the selected page");
				UserProfile.ProfileProduct product = reader.getCurrentUser().getRecentProductEntry();
				entries = product.getTocEntries();
				pageScrollBar.setMinimum(0);
				// With a visible amount of 1, the value can run from 0 to size minus 1, one
				// position per entry; for 12 entries the values are 0 to 11.
				pageScrollBar.setMaximum(entries.size());
				pageScrollBar.setVisibleAmount(1);
				pageScrollBar.setBlockIncrement(1);
				layoutComponents();
				// Set after layoutComponents because that method writes placeholder text into the
				// same label.
				questionLabel.setText(product.getInstruction());

				updateSelectedTitle();
				
				// goListener receives every tick of this worker, and each tick calls updateHeight.
				slideControl = this.document.getFXWorkerPool().newWorkerWithRange("PnlPageSelect", 20, 1, 25, goListener);
				slideControl.setCosineCurve(true);

				// Calling super bypasses the overridden setVisible, so the panel is hidden at once
				// without starting the animation, and a later setVisible(true) begins the
				// expansion.
				super.setVisible(false);
				selectCurrentEntry();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		private void layoutComponents() throws Exception {
			this.setLayout(mainLayout);
			this.setOpaque(false);
			this.setPreferredSize(new Dimension(900, 600));
			questionLayout.setAlignment(1);
			titleLayout.setAlignment(1);
			subtitleLayout.setAlignment(1);
			pagePanel.setBorder(frameBorder);
			pagePanel.setOpaque(false);
			pagePanel.setPreferredSize(new Dimension(WIDTH, HEIGHT));
			pagePanel.setLayout(pageLayout);
			questionLabel.setFont(new java.awt.Font("Tahoma", 1, 16));
			questionLabel.setPreferredSize(new Dimension(240, 19));
			questionLabel.setHorizontalAlignment(SwingConstants.CENTER);
			questionLabel.setText("question here...");
			pageTitleLabel.setFont(new java.awt.Font("Tahoma", 1, 18));
			pageTitleLabel.setPreferredSize(new Dimension(10, 35));
			pageTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
			pageTitleLabel.setText("Select a page.");
			questionPanel.setLayout(questionLayout);
			questionPanel.setOpaque(false);
			questionPanel.setPreferredSize(new Dimension(450, 150));
			questionPanel.setMaximumSize(new Dimension(450, 150));
			questionPanel.setMinimumSize(new Dimension(450, 150));
			questionPanel.add(questionLabel, null);
			questionPanel.add(labelPanel, null);
			spacerPanel.setOpaque(false);
			navPanel.setBorder(bottomBorder);
			navPanel.setOpaque(false);
			navPanel.setLayout(navLayout);
			pageScrollBar.setBorder(javax.swing.BorderFactory.createRaisedBevelBorder());
			pageScrollBar.setPreferredSize(new Dimension(30, 48));
			// Every scroll-bar change refreshes the title label through onScroll.
			pageScrollBar.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent e) {
					PageSelectPanel.this.onScroll(e);
				}
			});
			scrollBarPanel.setOpaque(false);
			scrollBarPanel.setPreferredSize(new Dimension(20, 100));
			contentPanel.setLayout(listLayout);
			contentPanel.setOpaque(false);
			contentPanel.setPreferredSize(new Dimension(278, 150));
			pageBox.setLayout(contentLayout);
			pageBox.setBorder(topBorder);
			pageBox.setBounds(new Rectangle(0, 0, 500, 300));
			goButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					PageSelectPanel.this.onGoPressed(e);
				}
			});
			goPanel.setOpaque(false);
			goPanel.setPreferredSize(new Dimension(80, 80));
			goPanel.setLayout(goLayout);
			mainLayout.setAlignment(1);
			labelPanel.setBorder(BorderFactory.createLineBorder(Color.black));
			this.add(navPanel, null);
			navPanel.add(pagePanel, null);
			pageBox.add(contentPanel, null);
			pageBox.add(scrollBarPanel, null);
			scrollBarPanel.add(goPanel, null);
			contentPanel.add(questionPanel, null);
			labelPanel.setLayout(titleLabelLayout);
			labelPanel.add(pageTitleLabel, java.awt.BorderLayout.CENTER);
			contentPanel.add(pageScrollBar, null);
			contentPanel.add(spacerPanel, null);
			goPanel.add(goButton, java.awt.BorderLayout.CENTER);
			pagePanel.add(pageBox, java.awt.BorderLayout.CENTER);
		}
		
		
		/**
		 * Returns null for an index past the end of entries, and updateSelectedTitle then leaves
		 * the label unchanged.
		 */
		private UserProfile.ProfileProduct.TocEntry entryAt(int scrollValue) {
			if (scrollValue >= entries.size())
				return null;
			else
				return (UserProfile.ProfileProduct.TocEntry)entries.elementAt(scrollValue);
		}
		private void updateSelectedTitle() {
			UserProfile.ProfileProduct.TocEntry entry = entryAt(pageScrollBar.getValue());
			if (entry != null)
				pageTitleLabel.setText(entry.getTitle());
			goButton.setVisible(true);
		}
		private int getSelectedPage() {
			return pageScrollBar.getValue();
		}
		private String buildPageUrl() {
			// The address is the reader's base URL with the selected entry's text appended; a base
			// "B/" and text "p3" give "B/p3".
			String url = reader.getInitTrigger().getBaseUrl() + entryAt(getSelectedPage()).getText();
			return url;
		}
		private URL getPageUrl() {
			try {
				// On a malformed string the stack trace is printed and null is returned.
				return new URL(buildPageUrl());
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
			return null;
		}
				
		/**
		 * When the user moves the scrollbar, this method must be
		 * called to update the various other data on the screen
		 * that is dependent on the scrollbar's position.
		 */
		private void onScroll(AdjustmentEvent ev) {
			updateSelectedTitle();
		}
		
		
		/**
		 * Every entry is checked, so the last one whose text equals the selected book's notes
		 * (ignoring case) wins. With no match, -1 is passed, which the scroll bar's range model
		 * clamps to its minimum of 0.
		 */
		private void selectCurrentEntry() {
			int selected = -1;
			UserProfile.ProfileProduct product = reader.getSelectedBook();
			for (int i = 0; i < entries.size(); i++)
				if (product.getNotes().equalsIgnoreCase(entryAt(i).getText()))
					selected = i;
			pageScrollBar.setValue(selected);
		}
		
		private void onGoPressed(ActionEvent ev) {
			// Pressing go only starts the collapse; navigation happens in updateHeight once that
			// animation completes.
			this.setVisible(false);
		}
		
		
		private ActionListener goListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PageSelectPanel.this.updateHeight();
			}
		};
		
		/**
		 * Each worker tick sets the frame height from the progress percentage. Expanding at
		 * progress 25 gives 280*25/100 = 70 pixels, and collapsing at progress 25 gives 280*75/100
		 * = 210.
		 */
		private void updateHeight() {
			
			if (expanded) {
				int height = HEIGHT * slideControl.getProgress() / 100;
				pagePanel.setPreferredSize(new Dimension(WIDTH, height));
				pagePanel.setSize(new Dimension(WIDTH, height));
				this.revalidate();
				if (slideControl.hasJustStarted())
					super.setVisible(true);
				if (slideControl.isComplete()) {
					// goButton is hidden when expansion starts and shown only once it completes,
					// so it cannot be pressed mid-slide.
					goButton.setVisible(true);
				}
				this.repaint();
			} 
			else {
				int height = HEIGHT * (100 - slideControl.getProgress()) / 100;
				pagePanel.setPreferredSize(new Dimension(WIDTH, height));
				pagePanel.setSize(new Dimension(WIDTH, height));
				this.revalidate();
				this.repaint();
				if (slideControl.isComplete()) {
					super.setVisible(false);
					// The download URL is set before navigating, and dispose then releases the
					// worker, so this panel cannot animate again after a completed collapse.
					reader.setDownloadUrl(getPageUrl());
					slidePanel.navigate(getPageUrl(), true);
					this.dispose();
				}
			}
		}

		
		@Override
		public void setVisible(boolean visible) {
			// A request matching the current visibility is ignored; isVisible only changes through
			// the super calls in updateHeight.
			if (visible == isVisible()) 
				return;

			if (visible) {
				// expanded tells updateHeight which direction the running animation goes.
				expanded = true;
				goButton.setVisible(false);
				slideControl.startTimer();
			} 
			else  {
				expanded = false;
				slideControl.startTimer();
			}
		}
		
		public void dispose() {
			// setVisible and updateHeight both use slideControl, so they need it before this runs.
			slideControl.dispose();
			slideControl = null;
		}	
	}
