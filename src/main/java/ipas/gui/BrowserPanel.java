/*
 * Shows either a web page rendered in a scrollable text pane or a "Launching your browser..."
 * notice, as two cards of one CardLayout. showPage loads a URL into the text pane, and
 * showBrowserView picks which card is visible. The page card is added first, so it is the one
 * shown until showBrowserView is called.
 */
package ipas.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import ipas.licensing.SkinDecorator;
import ui.layout.AlignedLayout;
import app.gauge.ShadowLabel;

public class BrowserPanel extends JPanel {
  JScrollPane scrollPane = new JScrollPane();
  JTextPane browserText = new JTextPane();
  JPanel httpPanel = new JPanel();
  JPanel browserPanel = new JPanel();
  BorderLayout httpLayout = new BorderLayout();
  CardLayout cardLayout = new CardLayout();
  ShadowLabel launchLabel = new ShadowLabel();
  AlignedLayout browserLayout = new AlignedLayout();

  /** Inner browser component. */
  public BrowserPanel() {
    try {
      // A failure while building the components is printed rather than thrown, so the constructor
      // always returns, possibly with a partly built panel.
      initComponents();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    this.setLayout(cardLayout);
    httpPanel.setLayout(httpLayout);
    browserPanel.setLayout(browserLayout);
    browserLayout.setAlignment(1);
    browserPanel.setOpaque(false);
    this.setOpaque(false);
    httpPanel.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(browserText);
    // The card names given here are the ones showBrowserView passes to CardLayout.show, so both
    // places must match.
    this.add(httpPanel, "httpPage");
    this.add(browserPanel, "seeBrowser");
    browserPanel.add(launchLabel);
    launchLabel.setText("Launching your browser...");
    launchLabel.setFont(new java.awt.Font("Dialog", 0, 18));
  }

  /** Show the URL. */
  public void showPage(URL url) throws Exception {
    // Loading errors from setPage reach the caller through the throws clause; the visible card is
    // not changed here.
    browserText.setPage(url);
  }

  /** Colour the launch label from the skin. */
  public void setStatusColor(SkinDecorator skin) {
    launchLabel.setForeground(skin.colorScheme);
  }

  /** Switch between the page view and the browser notice. */
  public void showBrowserView(boolean showBrowser) {
    if (showBrowser) {
      cardLayout.show(this, "seeBrowser");
    } else {
      cardLayout.show(this, "httpPage");
    }
  }

}
