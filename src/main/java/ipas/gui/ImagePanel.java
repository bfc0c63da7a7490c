package ipas.gui;

import app.util.SwingUtils;
import ipas.AppConstants;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Provides a JPanel implementation which can display an image
 * as the background.
 * @see ImagePanel#setBackgroundImage(String)
 */
public class ImagePanel extends JPanel {
	private BorderLayout layout = new BorderLayout();
	private Image backgroundImage = null;
	
	/**
	 * Constructs the panel.
	 */
	public ImagePanel() {
		try { initLayout(); }
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Initializes layout details.
	 */
	void initLayout() throws Exception { 
		this.setOpaque(false);
		this.setLayout(this.layout);
		this.setBackground(AppConstants.grayColor);
		this.setOpaque(true);
	}
	
	/**
	 * Paints the background.
	 */
	@Override
	public void paint(Graphics g) {
		// The image is stretched to the full panel size and drawn before super.paint, so the
		// border and child components land on top of it.
		if (this.backgroundImage != null)
			g.drawImage(this.backgroundImage, 0, 0, getWidth(), getHeight(), this);
		super.paint(g);
	}
	
	/**
	 * Sets the background image from resources; null removes it.
	 */
	public synchronized void setBackgroundImage(String imageName) {
		// Dropping the image turns opacity back on, so the gray background is filled again.
		if (imageName == null) { this.backgroundImage = null; this.setOpaque(true); return; }
		this.backgroundImage = SwingUtils.loadImage(this, imageName);
		// Non-opaque keeps super.paint from filling the gray background over the image just drawn.
		this.setOpaque(false);
	}
}
