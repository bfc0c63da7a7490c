/*
 * Hosts the activation and purchase cards in a CardLayout under a title header and switches
 * between them. The constructor creates each card, lays it out, registers it (giving it this
 * container as context and applying the session skin) and attaches a listener. Each card reports
 * its outcome through property-change events, mostly "PanelState". The handlers react by showing
 * another card through showPanel, which tracks the visible card in currentPanel, or by firing
 * "Activation" or "MarchPadPurchase" from this container.
 */
package ipas.purchase;

import app.gauge.ShadowLabel;

import app.util.LicenseKey;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import ui.layout.AlignedLayout;

//Activation('completed')
//			Buy
//Flow Parms 	Buy ('cancelled','completed')
//from WelcomePanel Activate ('cancelled', 'completed_install', 'completed_reinstall', 'completed_group_install', 'goto_ezSetupPanel')
//			EzSetup ('continue')
//			GroupInstall ('cancelled', 'completed')
//               OnlineOrder 'completed', 'cancelled'

public class ActivationPanel2 
		extends JPanel {

	// class memberaccessors
	private Frame parentFrame;
	/**
	 * Read by registerPanel and handed to cards through getHost; the no-argument constructor
	 * leaves it null.
	 */
	private AnalyzerSession host;

	// siblings
	private Vector panels = new Vector();
  /**
   * Stays null until the first showPanel call, so the card that CardLayout shows first receives no
   * onShow.
   */
  private BasePanel currentPanel = null;
	private ActivationPanel  welcomePanel;
	private PurchasePanel2  buyPanel;
	private ActivationPanel3  activatePanel;
	private EzSetupPanel  ezSetupPanel;
	private GroupRegistrationPanel  groupInstallPanel;
	private PurchasePanel  onlineOrderPanel;
  /**
   * Holds each card under the name returned by its getId(), which showPanel later uses to select
   * it.
   */
  private JPanel cardPanel = new JPanel();
  
  private ShadowLabel  titleLabel = new ShadowLabel();
  private ShadowLabel  subtitleLabel = new ShadowLabel();
  private JPanel headerPanel = new JPanel();

  private AlignedLayout headerLayout = new AlignedLayout();
  private CardLayout cardLayout = new CardLayout();
  private BorderLayout borderLayout = new BorderLayout();
  private JPanel divider = new JPanel();
  private JPanel spacer = new JPanel();
  /**
   * default constructor
   */

  public ActivationPanel2() {
    try {
    		buildLayout();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public ActivationPanel2(AnalyzerSession host) {
    try {
    	// cards must exist before the layout is built
    	welcomePanel = new ActivationPanel();
    	// The buy card and the online order card are the only ones built with the session.
    	buyPanel = new PurchasePanel2(host);
    	activatePanel = new ActivationPanel3();
    	ezSetupPanel = new EzSetupPanel();
    	groupInstallPanel = new GroupRegistrationPanel();
    	onlineOrderPanel = new PurchasePanel(host);
        buildLayout();
        parentFrame = host.getSkinDecorator().getFrame();
        // Must be assigned before the registerPanel calls below, because registerPanel reads host
        // to get the skin.
        this.host = host;
        
        registerPanel(welcomePanel);
			  registerPanel(buyPanel);
			  registerPanel(activatePanel);
			  registerPanel(ezSetupPanel);
			  registerPanel(groupInstallPanel);
			  registerPanel(onlineOrderPanel);
			  // This card reports through "UserInput" rather than "PanelState", so it gets its own
			  // handler instead of one wired in buildLayout.
			  onlineOrderPanel.addPropertyChangeListener(
						new PropertyChangeListener() {
							public void propertyChange(PropertyChangeEvent e) {
								onUserInput( e);
							}
			});
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  // relay changes from online order
  private void onUserInput(PropertyChangeEvent e) {
		// A JPanel also fires Swing's own property changes, such as font or ancestor changes, so
		// any other property name is ignored.
		if (!e.getPropertyName().equalsIgnoreCase( "UserInput")) return;
		// The new value is taken to be a String; a null value throws NullPointerException at the
		// comparison below.
		String value = (String)e.getNewValue();
		if (value.equalsIgnoreCase( "cancelled"))
				// cancel order panel
				firePropertyChange( "MarchPadPurchase", "", "cancelled");
		if (value.equalsIgnoreCase( "completed"))
				firePropertyChange( "MarchPadPurchase", "", "completed");
   }

	/**
   * adds a panel to list of panels
   */
  private void registerPanel(BasePanel panel) 
    throws Exception {
    
    // Appends in registration order; each card can reach this container through setContext.
    panels.add( panel);
    panel.setContext(this);
    panel.applyTheme(host.getSkinDecorator());
  }
  private void buildLayout()
    throws Exception {

    setLayout( borderLayout);
    setOpaque( false);
    headerLayout.setHgap( 0);
    headerLayout.setVgap( 0);
    headerPanel.setLayout( headerLayout);
    headerPanel.setOpaque( false);
    cardPanel.setOpaque( false);

    // Style 1 is bold, so the header shows two bold 24-point lines.
    titleLabel.setFont( new java.awt.Font("Dialog", 1, 24));
    titleLabel.setText( ipas.AppConstants.fullProgramName);

    subtitleLabel.setFont( new java.awt.Font("Dialog", 1, 24));
    subtitleLabel.setText( "Activate \"Full Featured\" Version");
		// Listeners are attached to the card fields here, so those fields must already hold cards
		// when buildLayout runs.
		welcomePanel.addPropertyChangeListener(
					new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent e) {
							onWelcomeState( e);
						}
		});


    divider.setBorder( BorderFactory.createRaisedBevelBorder());
    // Draws a raised bevel bar 4 pixels high beneath the titles.
    divider.setPreferredSize( new Dimension(14, 4));

    spacer.setOpaque( false);
    spacer.setPreferredSize( new Dimension(10, 10));

		buyPanel.addPropertyChangeListener(
						new PropertyChangeListener() {
							public void propertyChange(PropertyChangeEvent e) {
								onBuyState( e);
							}
			});
		activatePanel.addPropertyChangeListener(
						new PropertyChangeListener() {
							public void propertyChange(PropertyChangeEvent e) {
								onActivateState( e);
							}
			});
		  ezSetupPanel.addPropertyChangeListener(
						new PropertyChangeListener() {
							public void propertyChange(PropertyChangeEvent e) {
								onEzSetupState( e);
							}
							});
		  groupInstallPanel.addPropertyChangeListener(
						new PropertyChangeListener() {
							public void propertyChange(PropertyChangeEvent e) {
								onGroupInstallState( e);
							}
			});

    //
    // layout form
    //
    headerPanel.add( titleLabel);
    headerPanel.add( subtitleLabel);
    headerPanel.add( spacer);
    headerPanel.add( divider);
    cardPanel.setLayout( cardLayout);
		// CardLayout displays the first card added, so the welcome card is visible before any
		// showPanel call.
		cardPanel.add( welcomePanel, welcomePanel.getId());
		cardPanel.add( buyPanel, buyPanel.getId());
		cardPanel.add( activatePanel, activatePanel.getId());
		cardPanel.add( ezSetupPanel, ezSetupPanel.getId());
		cardPanel.add( groupInstallPanel, groupInstallPanel.getId());
		cardPanel.add( onlineOrderPanel, onlineOrderPanel.getId());
    this.add( headerPanel, BorderLayout.NORTH);
    this.add( cardPanel, BorderLayout.CENTER);

  }
	/**
	 * shows a panel and hides the current
	 * panel
	 *
	 * panel should be added using registerPanel first.
	 *
	 * @param panel
	 */
	private void showPanel(BasePanel panel) 
	{
    // Notifies the outgoing card first. Showing the card that is already current still calls
    // onHide and then onShow on it.
    if ( currentPanel != null)
       currentPanel.onHide();
    
    currentPanel = panel;
		cardLayout.show( cardPanel, currentPanel.getId());
    currentPanel.onShow();
	}

	private void onWelcomeState( PropertyChangeEvent e) {
		if ( !e.getPropertyName().equalsIgnoreCase( "PanelState"))
			 return;
		String value = (String)e.getNewValue();
		// Values are compared ignoring case, and any value other than these two leaves the current
		// card unchanged.
		if (value.equalsIgnoreCase( "Buy"))
			showPanel( buyPanel);
		if (value.equalsIgnoreCase( "Activate"))
			showPanel( activatePanel);
	}

	private void onBuyState( PropertyChangeEvent e) {
		if ( !e.getPropertyName().equalsIgnoreCase( "PanelState"))
			 return;
		String value = (String)e.getNewValue();
		if (value.equalsIgnoreCase( "cancelled"))
			// cancel buy panel
			showPanel( welcomePanel);
		// A finished purchase leaves this container directly, without returning to the welcome
		// card.
		if (value.equalsIgnoreCase( "completed"))
			firePropertyChange( "Activation", "", "completed");
			
	}

	private void onActivateState( PropertyChangeEvent e) {
		if ( !e.getPropertyName().equalsIgnoreCase( "PanelState"))
			 return;
		String value = (String)e.getNewValue();
		if (value.equalsIgnoreCase( "cancelled"))
			// cancel activate panel
			this.showPanel( welcomePanel);
		// A group install continues on the group registration card rather than finishing.
		if (value.equalsIgnoreCase( "completed_group_install"))
			this.showPanel( groupInstallPanel);
		if (value.equalsIgnoreCase( "goto_ezSetupPanel"))
			this.showPanel( ezSetupPanel);
		// A reinstall and a first install both produce the same outward "completed" event.
		if (value.equalsIgnoreCase( "completed_reinstall"))
			firePropertyChange( "Activation", "", "completed");
		if (value.equalsIgnoreCase( "completed_install"))
			firePropertyChange( "Activation", "", "completed");
	}

	private void onEzSetupState( PropertyChangeEvent e) {
		if ( !e.getPropertyName().equalsIgnoreCase( "PanelState"))
			 return;
		String value = (String)e.getNewValue();
		if (value.equalsIgnoreCase( "cancelled"))
			this.showPanel( welcomePanel);
		// The EzSetup card has no completion value of its own; "continue" finishes activation.
		if (value.equalsIgnoreCase( "continue"))
			// continue installation
			firePropertyChange( "Activation", "", "completed");
	}

	private void onGroupInstallState( PropertyChangeEvent e) {
		if ( !e.getPropertyName().equalsIgnoreCase( "PanelState"))
			 return;
		String value = (String)e.getNewValue();
		if (value.equalsIgnoreCase( "cancelled"))
			// cancel panel
			this.showPanel( welcomePanel);
		// Finishing a group install ends the flow just as a direct install does.
		if (value.equalsIgnoreCase( "completed"))
			// install completed
			firePropertyChange( "Activation", "", "completed");
	}

	/**
	 * Colours both titles and the spacer with the skin's colour scheme; the cards are themed
	 * separately in registerPanel.
	 */
	public void applyTheme(SkinDecorator skin) {
				this.titleLabel.setForeground( skin.colorScheme);
				this.subtitleLabel.setForeground( skin.colorScheme);
				this.spacer.setBackground( skin.colorScheme);

	}

	/**
	 * shows the Welcome Panel
	 */
	public synchronized void showWelcomePanel() {
		// Does not reset the header text, so titles set by showOnlineOrder stay in place after
		// returning here.
		this.showPanel( welcomePanel);
	}

	/**
	 * Keeps no state to release; currentPanel and the visible card are left as they are.
	 */
	public synchronized void onHide() {

		}

	Frame getParentFrame() {
		return parentFrame;
	}

	AnalyzerSession getHost() {
		return host;
	}

	/**
	 * Passes the code straight from the activate card, whatever that card currently holds.
	 */
	LicenseKey getActivateContent() {
			return activatePanel.getActivationCode();
	}

	// order item panel
	public synchronized void showOnlineOrder() {
		// Swaps the header text before switching cards, so the online order card appears with its
		// own titles.
		titleLabel.setText( "Stepline Tablet");
		subtitleLabel.setText( "Online Order");
		this.showPanel( onlineOrderPanel);
	}
} // end of file
