/*
 * Shows book pages as a stack of sliding panels, with child index 0 as the page in view. Swing
 * paints children in reverse index order, so index 0 is also the topmost. Navigation events,
 * table-of-contents picks and hyperlinks all end in openUrl. openUrl builds a SlidingPagePanel,
 * loads the URL into it and records that URL on the book and the profile. The page's "page" event
 * then places it in front of or behind the current pages and applies its title, logo, about link
 * and buttons. Its "SlideEffectFinished" event removes and disposes whichever panel has slid away.
 * reloadBook picks the first page from the selected book's expiry state and saved location.
 */
package ipas.toc;

import ui.layout.BorderedLayout;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.EventAdapter;
import ipas.licensing.SkinDecorator;
import ipas.licensing.ViewEvent;
import ipas.vbook.PublisherUrls;
import ipas.vbook.UserProfile;
import ipas.vbook.VBookCoordinator;
import ipas.dialog.CommentTag;
import ipas.dialog.TheaterButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * manages pages as they slide in and out of view
 */

public class PageContainer extends JPanel {

  /**
   * Set only by the single-argument constructor; the no-argument constructor leaves book,
   * settings, app and tocPanel null, so the navigation and asset methods need the other
   * constructor.
   */
  VBookCoordinator book;
  PublisherUrls settings;
  AnalyzerSession app;
  /**
   * Assigned only in reloadBook, while openUrl writes notes to it and saves it, so reloadBook has
   * to run before any page is opened.
   */
  private UserProfile.ProfileProduct currentBook = null;
  private BorderedLayout layout = new BorderedLayout();
  private TocPanel tocPanel;

  /**
   * One listener per page created in openUrl; it tidies the stack once that page's slide animation
   * ends.
   */
  private class SlideFinishedListener implements PropertyChangeListener {

    private SlidingPagePanel page;

    public SlideFinishedListener(SlidingPagePanel slidingPagePanel_) {
      page = slidingPagePanel_;
    }

    public void propertyChange(PropertyChangeEvent e_) {
      // Waiting for the owner to have finished its transition, then to release its resources.
      if (e_.getPropertyName().equalsIgnoreCase("SlideEffectFinished")) {
        int slideType = (Integer) e_.getNewValue();
        removeFinishedPage(slideType, page);
        // With the finished page removed, index 0 is the page left in view; it gets its components
        // back and a backward view event.
        SlidingPagePanel current = getCurrentPage();
        current.attachPageComponents();
        app.getEventDispatcher().dispatch(current.pageView, current.pageView.getPage(), ViewEvent.DIRECTION_BACKWARD);
        repaint();
        // After a slide-out the listener's own page has been removed and disposed, so only its
        // reference is dropped; after a slide-in the page in view shows its attached panel.
        boolean canDispose = (slideType == SlidingPagePanel.SLIDE_OUT_TO_LEFT | slideType == SlidingPagePanel.SLIDE_OUT_TO_RIGHT);
        if (canDispose) {
          page = null;
        } else {
          current.setAttachedPanelVisible(true);
        }
        // A page that came in from the left sets the dispatcher's rightArrow flag to true.
        if (slideType == SlidingPagePanel.SLIDE_IN_FROM_LEFT) {
          app.getEventDispatcher().setFlag("rightArrow", true);
        }
      }
    }
  }

  /**
   * Synchronized with the add methods, so adding and removing children do not interleave on this
   * container.
   */
  private synchronized void removeFinishedPage(int slideType_, SlidingPagePanel page_) {
    if (slideType_ == SlidingPagePanel.SLIDE_OUT_TO_LEFT | slideType_ == SlidingPagePanel.SLIDE_OUT_TO_RIGHT) {
      remove(page_);
      page_.dispose();
    }
    if (slideType_ == SlidingPagePanel.SLIDE_IN_FROM_LEFT | slideType_ == SlidingPagePanel.SLIDE_IN_FROM_RIGHT) {
      // A slide-in leaves the newcomer at index 0 and the page it covered at the last index, so
      // that last child goes once more than one page remains; a lone page that slid in stays.
      if (getComponentCount() > 1) {
        SlidingPagePanel toClose = (SlidingPagePanel) getComponent(getComponentCount() - 1);
        remove(toClose);
        toClose.dispose();
      }
    }
  }


  /**
   * Pushes the page's own properties to the dispatcher; logo and about values are paths appended
   * to a URL prefix, and every CommentTag stored under buttonKey is added as a tag.
   */
  private void applyPageAssets(SlidingPagePanel current) {
    if (current == null) return;
    String title = current.getTitle();
    app.getEventDispatcher().setTitle(title);
    Object logo = current.getProperty("logo");
    if (logo != null) {
      app.getEventDispatcher().setLogo(settings.getProductUrl() + (String) logo);
    }
    Object about = current.getProperty("about");
    if (about != null) {
      // The about path is joined to the product URL when a product code is set, and to the base
      // URL otherwise.
      if (settings.hasProductCode()) {
        app.getEventDispatcher().setAbout(settings.getProductUrl() + (String) about);
      } else {
        app.getEventDispatcher().setAbout(settings.getBaseUrl() + (String) about);
      }
    }
    CommentTag[] buttons = current.getPropertyValues(CommentTag.buttonKey);
    for (int i = 0; i < buttons.length; i++) {
      app.getEventDispatcher().addTag(buttons[i]);
    }
  }

  public PageContainer() {
    try {
      initLayout();
    } catch (Exception e_) {
      e_.printStackTrace();
    }
  }

  public PageContainer(VBookCoordinator book_) {
    try {
      book = book_;
      app = book.getSettings();
      settings = book.getInitTrigger();
      // TocPanel's constructor reads app and book from this container, so both must be assigned
      // before this line.
      tocPanel = new TocPanel(this);

      initLayout();
      applyTheme(app.getSkinDecorator());
      // arrowListener is a field initializer, which Java runs before this constructor body, so it
      // is never null here.
      app.getEventDispatcher().addListener(arrowListener, "BookViewer");
    } catch (Exception e_) {
      e_.printStackTrace();
    }
  }

  /**
   * Reset events are routed to the toc and arrow buttons; move events open the event's link as a
   * forward slide.
   */
  private EventAdapter arrowListener = new EventAdapter() {
    @Override
    public void onReset(ViewEvent viewEvent_) {
      handleNavigation(viewEvent_);
    }
    @Override
    public void onMove(ViewEvent viewEvent_) {
      openUrl(viewEvent_.getLink(), true);
    }
  };

  private void initLayout() throws Exception {
    setLayout(layout);
  }

  /**
   * returns the page at the top of the view
   */

  private SlidingPagePanel getCurrentPage() {
    return getComponentCount() == 0 ? null : (SlidingPagePanel) getComponent(0);
  }

  private void handleNavigation(ViewEvent viewEvent_) {
    final TheaterButton event = viewEvent_.getEvent();
    if (event.nameEquals("tocButton")) {
      // TocPanel calls this listener only after its close animation ends, so the selection is read
      // once the panel is gone.
      tocPanel.open(new ActionListener() {
        public void actionPerformed(ActionEvent e_) {
          app.getHelpLinks().selectHelp("BookViewer");
          openLink(tocPanel.getSelectedUrl(), tocPanel.hasEntries());
        }
      });
    } else if (event.nameEquals("leftArrow")) {
      // Arrow targets are relative to the product URL; the left arrow slides backward and the
      // right arrow slides forward.
      openLink(settings.getProductUrl() + event.getTarget(), false);
    } else if (event.nameEquals("rightArrow")) {
      openLink(settings.getProductUrl() + event.getTarget(), true);
    }
  }

  /**
   * URL.sameFile ignores the "#" fragment, so a link to another anchor on the shown file still
   * counts as showing.
   */
  private boolean isShowing(URL url_) {
    SlidingPagePanel current = getCurrentPage();
    return current == null ? false : (current.getPageUrl().sameFile(url_));
  }

  /**
   * With no pages, the new page just slides in from the right. Otherwise it is appended at the
   * highest index, so it is painted beneath the others. Every page above it that is not already
   * animating then slides out to the left and is removed when its slide ends.
   */
  private synchronized void addPageBehind(SlidingPagePanel page_) {
    if (getComponentCount() == 0) {
      add(page_, 0);
      page_.slideInFromRight();
    } else {                                        // new page slides in behind the current one
       page_.restorePosition();
       int newPageIndex = getComponentCount();
       add(page_, newPageIndex);
       for (int i = newPageIndex - 1; i >= 0; i--) {
         SlidingPagePanel slider = (SlidingPagePanel)getComponent(i);
         if (!slider.isAnimating()) slider.slideOutToLeft();
       }
    }
  }

  /**
   * Adds the page in front of the current ones and slides it in.
   */

  private synchronized void addPageFront(SlidingPagePanel page_) {
    // Index 0 puts the page on top; when other pages exist it first moves offscreen so the slide
    // from the left starts outside the view.
    if (getComponentCount() == 0) {
      add(page_, 0);
      page_.slideInFromLeft();
    } else {
      add(page_, 0);
      page_.moveOffscreen();
      page_.slideInFromLeft();
    }
  }

  /**
   * A null name is ignored and a malformed one is only printed, so a bad link leaves the current
   * page in place.
   */
  void openLink(String pageName_, boolean forward_) {
    if (pageName_ == null) return;
    try {
      URL url = new URL(pageName_);
      openUrl(url, forward_);
    } catch (MalformedURLException e_) {
      e_.printStackTrace();
    }
  }

  /**
   * Takes the text after the last "/", e.g. "/books/ch1/p4.htm" gives "p4.htm"; getFile keeps any
   * query, and "/" splits to no parts, so "/" itself is returned.
   */
  String fileNameOf(URL url_) {
    String s = url_.getFile();
    String[] parts = s.split("/");
    if (parts.length == 0) return s;
    return parts[parts.length - 1];
  }

  /**
   * The new page is not added to the container here; that happens when it fires its "page" event
   * and PageChangeListener places it.
   */
  synchronized void openUrl(URL url_, boolean forward_) {

    final SlidingPagePanel newPage = new SlidingPagePanel(this, app, forward_);
    newPage.addPropertyChangeListener(new SlideFinishedListener(newPage));
    newPage.addPageChangeListener(new PageChangeListener(newPage));

    try {
      app.getEventDispatcher().dispatch(newPage.pageView, newPage.getPageUrl(), ViewEvent.DIRECTION_FORWARD);
      newPage.loadPage(url_);
      book.setDownloadUrl(url_);
      // The intro page is never stored as the reading position, but the profile is still saved.
      if (!url_.getFile().endsWith("intro.htm")) currentBook.setNotes(fileNameOf(url_));
      currentBook.saveProfile(true);
    } catch (IOException e) {
      // A load failure only shows a dialog with the exception message; no page is added.
      JOptionPane.showMessageDialog(app.getSkinDecorator().getFrame(), "Unable to find link: " + e.getMessage());
    }
  }

  /**
   * applies the theme's stage background
   */

  public void applyTheme(SkinDecorator theme_) {
    setBackground(theme_.stageBackground);
  }

  /**
   * Places a page on screen once it reports it is loaded, and turns plain http hyperlinks into
   * backward slides.
   */
  private class PageChangeListener implements PropertyChangeListener {

    private SlidingPagePanel page;

    public PageChangeListener(SlidingPagePanel slidingPagePanel_) {
      page = slidingPagePanel_;
    }

    public void propertyChange(PropertyChangeEvent e_) {
      if (e_.getPropertyName().equalsIgnoreCase("page")) {
        // Animated pages slide in from behind, pushing the current ones out left; others are put
        // in front and slide in from the left.
        if (page.isAnimated()) {
          addPageBehind(page);
        } else {
          addPageFront(page);
        }
        applyPageAssets(page);
        String name = page.getPageName();
        if (name != null && name.equalsIgnoreCase("selectPage"))
          page.setAttachedPanel(new PageSelectPanel(book, page));
        page = null;
      }
      // For this event the old value carries the protocol and the new value the address; only
      // "http" links, compared case-insensitively, are followed.
      if (e_.getPropertyName().equalsIgnoreCase("HyperlinkEvent")) {
        String protocol = (String) e_.getOldValue();
        if (protocol.equalsIgnoreCase("http")) {
          String address = (String) e_.getNewValue();
          openLink(address, false);
        }
      }
    }
  }

  /**
   * The YES action command, meaning Renew Now, opens the almost-expired page; Continue does
   * nothing more.
   */
  private void warnExpiration() {
    app.getDialogManager().showFormDialog("Expiration Warning",
    "Access to this online publication will expire on " + currentBook.getExpiryDateText() + ".",
    "Renew Now", null, "Continue", new ActionListener() {
      public void actionPerformed(ActionEvent e_) {
        if (e_.getActionCommand().equalsIgnoreCase("YES")) {
          openLink (settings.getAlmostExpiredUrl(), false);
        }
      }
    });
  }

  /**
   * This opens the selected profile book. It checks to see
   * what state that book is in, and opens the right read location based on that book's
   * state, thus handling cases where access is expired or about to expire.
   */

  public void reloadBook() {
    app.getHelpLinks().selectHelp("BookViewer");
    currentBook = book.getSelectedBook();
    URL url = book.getDownloadUrl();
    // The warning and the redirect test different checks, so a book can show the warning and still
    // open at its saved page. Expired access, or the ForceExpiredBooks test flag, always wins over
    // the saved URL.
    if (currentBook.isExpired()) warnExpiration();
    if (currentBook.hasExpired() | app.getSettingsStore().isTestFlagSet("ForceExpiredBooks")) {
      openLink(settings.getExpiredUrl(), false);
    } else if (url == null) {
      openLink(settings.getIntroUrl(), false);
    } else if (!isShowing(url)) {
      openUrl(url, true);
    } else {
      applyPageAssets(getCurrentPage());
    }
  }

  /**
   * Clears the title and sends a "hide" button tag for each of the toc, left and right page
   * buttons.
   */
  public void hideNavButtons() {
    app.getEventDispatcher().setTitle((String) null);
    try {
      app.getEventDispatcher().addTag(new CommentTag(null, "tocPageButton", CommentTag.buttonKey, "hide"));
      app.getEventDispatcher().addTag(new CommentTag(null, "leftPageButton", CommentTag.buttonKey, "hide"));
      app.getEventDispatcher().addTag(new CommentTag(null, "rightPageButton", CommentTag.buttonKey, "hide"));
    } catch (Exception e_) {
      e_.printStackTrace();
    }
  }

}
