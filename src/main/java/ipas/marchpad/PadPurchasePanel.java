/*
 * Shows a card-layout screen for when no pad is found: an info card with three labels and a
 * purchase button, and a purchase wizard card. Clicking the button hides the step's buttons,
 * switches to the wizard card and opens the online order. When the wizard fires a
 * "MarchPadPurchase" property change, the step's buttons return and this panel re-fires the
 * outcome as its own "MarchPadPurchase" change with "cancelled" or "completed". A Swing timer,
 * driven by startFlash and stopFlash, alternates the headline between red and the theme color.
 */
package ipas.marchpad;

import ui.layout.AlignedLayout;

import app.gauge.ShadowLabel;
import app.ui.ActionButton;

import ipas.AppConstants;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;
import ipas.plugins.PadTestStep;
import ipas.purchase.ActivationPanel2;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * PadPurchasePanel.java
 *
 * Wiz screen if user has to purchase a march pad.
 */

public class PadPurchasePanel extends JPanel {

  private PadTestStep controller;
  /**
   * Normal text color; toggleColor compares the headline's foreground to it by reference, so
   * applyTheme sets this field and the label together.
   */
  private Color textColor = Color.black;

  private ShadowLabel noPadLabel = new ShadowLabel();
  private ShadowLabel useKeypadLabel = new ShadowLabel();
  private ShadowLabel onceLabel = new ShadowLabel();
  private ActionButton purchaseButton = new ActionButton();

  /**
   * Built only by the full constructor, before buildUi, because buildUi adds it as the
   * "purchasePanel" card.
   */
  private ActivationPanel2 purchaseWizard = null;
  private JPanel infoPanel = new JPanel();
  private JPanel purchasePanel = new JPanel();

  private AlignedLayout infoLayout = new AlignedLayout();
  private CardLayout cardLayout = new CardLayout();


  public PadPurchasePanel() {
    try {
      buildUi();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public PadPurchasePanel(Frame f, AnalyzerSession context,
                          PadTestStep controller) {
    try {
      this.controller = controller;
      purchaseWizard = new ActivationPanel2(context);
      buildUi();
      // purchaseListener is a field initializer, so it is already set when the constructor body
      // runs.
      purchaseWizard.addPropertyChangeListener(purchaseListener);
      // The button row is shown only when AppConstants.checkForUpdates is true; the labels stay
      // visible either way.
      purchasePanel.setVisible(AppConstants.checkForUpdates);
      applyTheme(context.getSkinDecorator());
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  private void buildUi() throws Exception {
    this.setLayout(cardLayout);
    this.setOpaque(false);
    purchaseButton.setFont(new java.awt.Font("Dialog", 1, 14));
    purchaseButton.setPreferredSize(new Dimension(300, 30));
    purchaseButton.setText("Click Here To Purchase A March Pad");
    purchaseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onPurchaseClicked(e);
      }
    });
    infoPanel.setLayout(infoLayout);
    infoPanel.setOpaque(false);
    infoLayout.setAlignment(1);
    infoLayout.setVgap(20);
    purchasePanel.setOpaque(false);
    infoPanel.add(noPadLabel);
    infoPanel.add(useKeypadLabel);
    infoPanel.add(onceLabel);
    infoPanel.add(purchasePanel);

    purchasePanel.add(purchaseButton);

    noPadLabel.setText("No Northfield March Pad Found!");
    useKeypadLabel.setText("Use your numeric keypad instead.");
    onceLabel.setText("This message will only be displayed once.");
    noPadLabel.setFont(new java.awt.Font("Dialog", 1, 24));
    useKeypadLabel.setFont(new java.awt.Font("Dialog", 1, 20));
    onceLabel.setFont(new java.awt.Font("Dialog", 2, 16));

    // Card names here must match the names passed to cardLayout.show; the info card is added
    // first, so it is the one shown at the start.
    this.add(infoPanel, "infoPanel");
    this.add(purchaseWizard, "purchasePanel");

  }

/**
 * toggleColor
 *
 * Toggle text back and forth between red and normal.
 */
  private void toggleColor() {
    // With a black theme color, the ticks give red, black, red and so on; stopping the timer
    // leaves whichever color the last tick set.
    if (noPadLabel.getForeground() == textColor) {
      noPadLabel.setForeground(Color.red);
    }
    else {
      noPadLabel.setForeground(textColor);
    }
  }

/**
 * applyTheme
 *
 * Set the text color from the theme.
 */
  public void applyTheme(SkinDecorator theme) {
    textColor = theme.stageFontColor;
    noPadLabel.setForeground(textColor);
    useKeypadLabel.setForeground(textColor);
    onceLabel.setForeground(textColor);
  }

  /**
   * Fires every 500 ms once started, so one red-and-back cycle takes one second.
   */
  private Timer flashTimer = new Timer(500,
          new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      toggleColor();
    }
  });

  public synchronized void startFlash() {
    flashTimer.start();
  }

  public synchronized void stopFlash() {
    flashTimer.stop();
  }

/**
 * onPurchaseClicked
 *
 * The purchase button was clicked. Show the purchase wizard.
 */
  private void onPurchaseClicked(ActionEvent e) {
    // The step's buttons stay hidden until the wizard reports back through purchaseListener.
    controller.setButtonsVisible(false);
    cardLayout.show(this, "purchasePanel");
    purchaseWizard.showOnlineOrder();
  }

/**
 * purchaseListener
 *
 * Response to purchase wizard firing a property change when the user completes
 * or cancels the purchase.
 */

  private PropertyChangeListener purchaseListener = new
          PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent e) {
      if (!e.getPropertyName().equalsIgnoreCase("MarchPadPurchase")) {
        return;
      }
      // Buttons return for any MarchPadPurchase value, but only "cancelled" or "completed" are
      // passed on; the panel stays on the wizard card either way.
      controller.setButtonsVisible(true);
      String action = (String) e.getNewValue();
      if (action.equalsIgnoreCase("cancelled")) {
        // The old value "" differs from the new one, so the change is always delivered to this
        // panel's listeners.
        firePropertyChange("MarchPadPurchase", "", "cancelled");
      }
      if (action.equalsIgnoreCase("completed")) {
        firePropertyChange("MarchPadPurchase", "", "completed");
      }
    }
  };

}
