/*
 * Builds the purchase and activation choices of a panel flow: a Buy box, an Activate box and a
 * More Info box, each with a button beside wrapped link labels. Each label, and the panels holding
 * the labels, forwards a mouse click to its box's button through doClick, so every click ends in
 * one of three action handlers. Buy and Activate fire a PanelState property change whose new value
 * is "Buy" or "Activate" for a listener to act on. More Info opens the enhancement information
 * address from the host's settings store in a browser, and applyTheme recolours the six link
 * labels.
 */
package ipas.purchase;

import app.browser.UriOpener;
import app.gauge.ShadowLabel;
import app.ui.ActionButton;

import ipas.licensing.SkinDecorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Displays activation code prompts and links to purchase Store.
 */ 
public class ActivationPanel extends BasePanel { 
    private ShadowLabel activateLink = new ShadowLabel();
    private ActionButton buyButton = new ActionButton();
    private ActionButton activateButton = new ActionButton();
    private ShadowLabel purchaseLink = new ShadowLabel();
    private JPanel buyPanel = new JPanel();
	private BorderLayout buyLayout = new BorderLayout();
    private JPanel activatePanel = new JPanel();
    private BorderLayout activateLayout = new BorderLayout();
    private JPanel buyWrapper = new JPanel();
    private JPanel activateWrapper = new JPanel();
    private ShadowLabel onlineLink = new ShadowLabel();
    private ShadowLabel codeLink = new ShadowLabel();
    private JPanel purchasePanel = new JPanel();
    private ui.layout.AlignedLayout purchaseLayout = new ui.layout.AlignedLayout();
    private ui.layout.AlignedLayout mainLayout = new ui.layout.AlignedLayout();
    private JPanel codePanel = new JPanel();
    private ui.layout.AlignedLayout codeLayout = new ui.layout.AlignedLayout();
    /**
     * The three box borders are built alike but as separate objects, one per box. Each pairs a
     * white-highlight bevel with 3 pixels of inner padding.
     */
    private Border buyBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(0, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)),  BorderFactory.createEmptyBorder(3,3,3,3));
    private Border activateBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(0, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)),  BorderFactory.createEmptyBorder(3,3,3,3));
    private JPanel outerPanel = new JPanel();
    private JPanel learnBox = new JPanel();
    private ShadowLabel learnLink = new ShadowLabel();
    private ActionButton moreInfoButton = new ActionButton();
    private BorderLayout learnBoxLayout = new BorderLayout();
    private JPanel learnPanel = new JPanel();
    private ShadowLabel toolsLink = new ShadowLabel();
    private ui.layout.AlignedLayout learnLayout = new ui.layout.AlignedLayout();
    private Border learnBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(0, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)),  BorderFactory.createEmptyBorder(3,3,3,3));
    private JPanel spacer = new JPanel();

    /**
      * Constructs the panel and its user interface.
      */
    public ActivationPanel() {
    	super();
    	
    	// Build errors are printed and swallowed, so the panel is still created if buildUi throws.
    	try {
    		buildUi();
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		
    	}
    }

    /** Constructs user interface components. */
    private void buildUi() throws Exception { 
        setOpaque(false);
        setLayout(mainLayout);
        mainLayout.setAlignment(1);
        purchaseLayout.setAlignment(1);
        codeLayout.setAlignment(1);
        
        buyButton.setText("Buy!");
        buyButton.setFont(new java.awt.Font("Dialog", 1, 14));
        buyButton.setPreferredSize(new Dimension(100, 30));
        // The Buy button is the single action path for purchase. Every purchase label and panel
        // reaches onBuy only through buyButton.doClick.
        buyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onBuy(e);
                }
            });
        activateButton.setText("Activate");
        activateButton.setFont(new java.awt.Font("Dialog", 1, 14));
        activateButton.setPreferredSize(new Dimension(100, 30));
        activateButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onActivate(e);
                }
            });
        activateLink.setFont(new java.awt.Font("Dialog", 0, 20));
        activateLink.setText("click here to activate this software.");
        // codeLink and activateLink read as one sentence split over two labels, so both route to
        // clickActivate.
        activateLink.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    clickActivate(e);
                }
            });
        codeLink.setFont(new java.awt.Font("Dialog", 0, 20));
        codeLink.setText("If you already have an Activation Code,");
        codeLink.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    clickActivate(e);
                }
            });
        purchaseLink.setFont(new java.awt.Font("Dialog", 0, 20));
        purchaseLink.setText("Click here to purchase this software");
        // purchaseLink and onlineLink likewise form one two-line sentence, and both route to
        // clickBuy.
        purchaseLink.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    clickBuy(e);
                }
            });
        onlineLink.setFont(new java.awt.Font("Dialog", 0, 20));
        onlineLink.setText("online with a credit card.");
        onlineLink.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    clickBuy(e);
                }
            });
        buyPanel.setLayout(buyLayout);
        buyPanel.setBorder(buyBorder);
        buyPanel.setPreferredSize(new Dimension(500, 80));
        // Swing sends a click to the deepest component under the pointer that has a mouse
        // listener. Clicks on the labels go to their own listeners, so this one catches the box's
        // border and padding, and the inner panels' listeners catch their gaps.
        buyPanel.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    clickBuy(e);
                }
            });
        codePanel.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    clickActivate(e);
                }
            });
        moreInfoButton.setFont(new java.awt.Font("Dialog", 1, 14));
        moreInfoButton.setPreferredSize(new Dimension(100, 30));
        moreInfoButton.setText("More Info.");
        moreInfoButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onMoreInfo(e);
                }
            });
        learnBox.setLayout(learnBoxLayout);
        learnBox.setBorder(learnBorder);
        learnBox.setPreferredSize(new Dimension(500, 60));
        learnLink.setFont(new java.awt.Font("Dialog", 0, 18));
        learnLink.setText("Click here to learn more about");
        // learnLink and toolsLink make up the More Info sentence, and both route to clickMoreInfo.
        learnLink.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    clickMoreInfo(e);
                }
            });
        toolsLink.setFont(new java.awt.Font("Dialog", 0, 18));
        toolsLink.setText("Performer's Practice Tools");
        toolsLink.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    clickMoreInfo(e);
                }
            });
        learnPanel.setLayout(learnLayout);
        outerPanel.setOpaque(false);
        purchasePanel.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    clickBuy(e);
                }
            });
        learnPanel.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    clickMoreInfo(e);
                }
            });
        spacer.setOpaque(false);
        // A transparent gap of 20 pixels' preferred height separates the two action boxes from the
        // More Info box below.
        spacer.setPreferredSize(new Dimension(10, 20));
        learnLayout.setHgap(0);
        learnLayout.setVgap(0);
        // The button sits at the east edge and the two-label panel fills the rest of each box.
        buyPanel.add(buyButton, BorderLayout.EAST);
        buyPanel.add(purchasePanel, BorderLayout.CENTER);
        activatePanel.setBorder(activateBorder);
        activatePanel.setLayout(activateLayout);
        activatePanel.add(activateButton, BorderLayout.EAST);
        activatePanel.setPreferredSize(new Dimension(500, 80));
        activatePanel.add(codePanel, BorderLayout.CENTER);
        buyWrapper.add(buyPanel);
        buyWrapper.setOpaque(false);
        activateWrapper.add(activatePanel);
        activateWrapper.setOpaque(false);
        purchasePanel.setLayout(purchaseLayout);
        purchasePanel.add(purchaseLink);
        purchasePanel.add(onlineLink);
        codePanel.setLayout(codeLayout);
        codePanel.add(codeLink);
        codePanel.add(activateLink);
        learnPanel.add(learnLink);
        learnPanel.add(toolsLink);
        outerPanel.add(learnBox);
        learnBox.add(learnPanel, BorderLayout.CENTER);
        learnBox.add(moreInfoButton, BorderLayout.EAST);
        
        // Adds the top-level rows in order: Buy, Activate, spacer, then More Info.
        add(buyWrapper, null);
        add(activateWrapper, null);
        add(spacer);
        add(outerPanel);
    }

    /**
     * Signals that activation was requested.
     * @param e event source.
     */
    private void onActivate(ActionEvent e) {
    	// The old value "" never equals the new value, so a PanelState event goes out on every
    	// click rather than being suppressed as unchanged.
    	firePropertyChange("PanelState", "", "Activate");
    }
    
    /**
     * Signals that a purchase was requested.
     * @param e event source.
     */
    private void onBuy(ActionEvent e) {
    	firePropertyChange("PanelState", "", "Buy");
    }
    
    /**
     * Launches enhancement info web page in user browser.
     * @param e event source.
     */
    private void onMoreInfo(ActionEvent e) {
    	
    	try {
    		// The opener is parented to the context's frame, and the address comes from the host's
    		// settings store. context is inherited from BasePanel, so this needs it to be set.
    		new UriOpener(context.getParentFrame()).openString(context.getHost().getSettingsStore().getEnhancementInfoUrl());
    		
    	} catch (Exception ex) {
    		// Any failure, including an exception while fetching the address, ends in a message
    		// dialog. That dialog fetches the address again to show it.
    		JOptionPane.showMessageDialog(context.getParentFrame(), 
    			"Problem launching your browser to site: " + context.getHost().getSettingsStore().getEnhancementInfoUrl());
    	}
    }
    
    private void clickBuy(MouseEvent e) {
    	// doClick runs the button's action listeners as a real press would, so the label click and
    	// the button share onBuy.
    	buyButton.doClick();
    }

    private void clickActivate(MouseEvent e) {
    	activateButton.doClick();
    }
    
    private void clickMoreInfo(MouseEvent e) {
    	moreInfoButton.doClick();
    }
   
    
    /**
     * Applies current theme to interface controls.
     * @param info appearance defaults.
     */
    @Override
    public void applyTheme(SkinDecorator info) {
        // Takes the scheme colour and applies it only to the six link labels. Buttons and panel
        // borders keep their own colours.
        Color color = info.colorScheme;
        learnLink.setForeground(color);
        toolsLink.setForeground(color);
        activateLink.setForeground(color);
        codeLink.setForeground(color);
        onlineLink.setForeground(color);
        purchaseLink.setForeground(color);
    }

	/**
	 * Nothing here starts or stops on show or hide.
	 */
	@Override
	public synchronized void onShow() {}

	@Override
	public synchronized void onHide() {}
}
